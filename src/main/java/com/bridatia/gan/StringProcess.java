/*
 * Offers stateless text helpers: splitting on a separator, formatting numbers in Indonesian style,
 * converting month names and numbers, checking characters, and percent-encoding. Splitting takes
 * two passes that walk the string the same way: jumProcessString counts the pieces, and that count
 * sizes the array that processString fills. The two checks return 1 for pass and 0 for fail. The
 * other methods build a new string one character at a time.
 */
package com.bridatia.gan;

public class StringProcess {


	
	/**
	 * Counts the pieces that processString would produce. Each separator found adds one, and if
	 * the search then fails, the remaining tail adds one more. "a,b,c" with "," gives 2+1 = 3.
	 * "a,b," gives 2, because the loop ends with i at the length and no tail is counted. Empty
	 * data gives 0.
	 */
	public int jumProcessString(String data, String pemecah) {
		int pjg = data.length();
		
		int i = 0;
		int pos_pemecah;
		int ketemu = 0;
		int j = 0;

			while(i < pjg && ketemu == 0) {
				try {
					pos_pemecah = data.indexOf(pemecah,i);
					if(pos_pemecah > pjg || pos_pemecah < 0) {
						ketemu = 1;						
					} else {
						j++;
						// The next search starts right after the separator.
						i=pos_pemecah+pemecah.length();
					}
				} catch(Exception e) {
					ketemu = 1;
				}
			}
		
		if(ketemu == 1) {
				j++;
		}
		return j;
	}

	/**
	 * jumlah must be at least the count from jumProcessString with the same arguments, since both
	 * walks match. For example, "a,b,c" with 3 gives {"a","b","c"}. A trailing separator adds no
	 * empty piece.
	 */
	public String[] processString(String data,String pemecah, int jumlah) {

		String[] hasil = new String[jumlah];
		int pjg = data.length();

		int i = 0;
		int pos_pemecah;
		int ketemu = 0;
		int j = 0;

			while(i < pjg && ketemu == 0) {
				try {
					pos_pemecah = data.indexOf(pemecah,i);
					if(pos_pemecah > pjg || pos_pemecah < 0) {
						ketemu = 1;						
					} else {
						hasil[j] = data.substring(i, pos_pemecah);
						j++;
						i=pos_pemecah+pemecah.length();
					}
				} catch(Exception e) {
					ketemu = 1;
				}
			}
		
		// This runs only when the search stopped for lack of a separator, so it stores the text
		// after the last separator.
		if(ketemu == 1) {
				hasil[j]= data.substring(i);
		}
		
		return hasil;
	}

	/**
	 * Swaps commas and full stops, so "1,234.50" becomes "1.234,50". Every other character is
	 * copied unchanged.
	 */
	public String indonesiaFormat(String data) {
		int pjg = data.length();
		String temp = "";
		String satu_char;
		
		for(int i=0;i<pjg;i++) {
			satu_char = data.substring(i,i+1);
			if(satu_char.equals(",")) {
				temp = temp + ".";
			} else if(satu_char.equals(".")) {
				temp = temp + ",";
			} else {
				temp = temp +satu_char;
			}
		}

		return temp;
	}
	
	/**
	 * Keeps only the part before the first "." and drops the rest. It then groups digits in threes
	 * from the right, joined by ".". For example, "1234567.89" gives "1234567" with pjg 7 and j 2.
	 * The passes take "567", then "234", then "1", which gives "1.234.567". Empty input, or input
	 * that starts with ".", gives "".
	 */
	public String pisahRibuan(String data) {
		String display = "";
		String data2 = data;
		if(data.contains(".")) {
			int i = data.indexOf(".");
			data2 = data.substring(0, i);
		}
		int pjg = data2.length();
		if(pjg > 0) {
			// j+1 passes are enough to cover every group. The last one is shorter or empty when
			// the length is not a multiple of 3.
			int j = (int)Math.floor(pjg/3.0);
			String subnil;
			for(int i=0,k=pjg;i<=j;i++,k-=3) {
				if(k >= 3) {
					subnil = data2.substring(k-3,k);
				} else {
					subnil = data2.substring(0,k);
				}
				if(i==0) {
					display = subnil;
				} else {
					// When the length is a multiple of 3, the last pass has k at 0 and an empty
					// group. That group is skipped so no leading "." appears: "123456" gives
					// "123.456". A group that is only the minus sign takes no ".": "-123456" gives
					// "-123.456".
					if(k > 0) {
						display = subnil+(subnil.equals("-") ? "" : ".")+display;
					}
				}
			}
		}

		return display;
	}

	/**
	 * Takes a zero-based month, so 0 gives "Jan" and 11 gives "Des". Any other value gives "".
	 */
	public String ubahIntBulanKeString(int bulan) {
		String kirim = "";
		if(bulan == 0) {
			kirim = "Jan";
		} else if(bulan == 1) {
			kirim = "Feb";
		} else if(bulan == 2) {
			kirim = "Mar";
		} else if(bulan == 3) {
			kirim = "Apr";
		} else if(bulan == 4) {
			kirim = "Mei";
		} else if(bulan == 5) {
			kirim = "Jun";
		} else if(bulan == 6) {
			kirim = "Jul";
		} else if(bulan == 7) {
			kirim = "Agu";
		} else if(bulan == 8) {
			kirim = "Sep";
		} else if(bulan == 9) {
			kirim = "Okt";
		} else if(bulan == 10) {
			kirim = "Nov";
		} else if(bulan == 11) {
			kirim = "Des";
		}

		return kirim;
	}
	
	/**
	 * Returns the one-based month as a two-digit string, so "Jan" gives "01". Matching is
	 * case-sensitive, and unknown text gives "". ubahStrBulanKeInt(ubahIntBulanKeString(0)) gives
	 * "01".
	 */
	public String ubahStrBulanKeInt(String bulan) {
		String kirim = "";
		if(bulan.equals("Jan")) {
			kirim = "01";
		} else if(bulan.equals("Feb")) {
			kirim = "02";
		} else if(bulan.equals("Mar")) {
			kirim = "03";
		} else if(bulan.equals("Apr")) {
			kirim = "04";
		} else if(bulan.equals("Mei")) {
			kirim = "05";
		} else if(bulan.equals("Jun")) {
			kirim = "06";
		} else if(bulan.equals("Jul")) {
			kirim = "07";
		} else if(bulan.equals("Agu")) {
			kirim = "08";
		} else if(bulan.equals("Sep")) {
			kirim = "09";
		} else if(bulan.equals("Okt")) {
			kirim = "10";
		} else if(bulan.equals("Nov")) {
			kirim = "11";
		} else if(bulan.equals("Des")) {
			kirim = "12";
		}

		return kirim;
	}
	
	/**
	 * Returns 1 when every character is a letter A to Z (in either case, because of toUpperCase),
	 * a digit, a space or "+". It returns 0 at the first other character. Empty input gives 1.
	 */
	public int berisiAZ09(String nama) {
		int kirim = 0;

		int i = 0;
		int ketemu = 0;
		int pjg = nama.length();
		String satu;

		while(ketemu == 0 && i < pjg) {
			satu = nama.substring(i,i+1).toUpperCase();
			if(!satu.equals("A") && !satu.equals("B") &&
			   !satu.equals("C") && !satu.equals("D") &&
			   !satu.equals("E") && !satu.equals("F") &&
			   !satu.equals("G") && !satu.equals("H") &&
			   !satu.equals("I") && !satu.equals("J") &&
			   !satu.equals("K") && !satu.equals("L") &&
			   !satu.equals("M") && !satu.equals("N") &&
			   !satu.equals("O") && !satu.equals("P") &&
			   !satu.equals("Q") && !satu.equals("R") &&
			   !satu.equals("S") && !satu.equals("T") &&
			   !satu.equals("U") && !satu.equals("V") &&
			   !satu.equals("W") && !satu.equals("X") &&
			   !satu.equals("Y") && !satu.equals("Z") &&
			   !satu.equals("0") && !satu.equals("1") &&
			   !satu.equals("2") && !satu.equals("3") &&
			   !satu.equals("4") && !satu.equals("5") &&
			   !satu.equals("6") && !satu.equals("7") &&
			   !satu.equals("8") && !satu.equals("9") &&
			   !satu.equals(" ") && !satu.equals("+")) {
				ketemu = 1;
			} else {
				i++;
			}
		}

		if(ketemu == 0) {
			kirim = 1;
		}
		return kirim;
	}

	/**
	 * Returns 1 when the text has none of the characters |, #, ~, & or ;, and 0 as soon as one is
	 * found. Empty input gives 1.
	 */
	public int berisiKeyword(String nama) {

		int kirim = 0;

		int i = 0;
		int ketemu = 0;
		int pjg = nama.length();
		String satu;

		while(ketemu == 0 && i < pjg) {
			satu = nama.substring(i,i+1);
			if(satu.equals("|") || satu.equals("#") || satu.equals("~") ||
					satu.equals("&") || satu.equals(";")) {
				ketemu = 1;
			} else {
				i++;
			}
		}

		if(ketemu == 0) {
			kirim = 1;
		}

		return kirim;
	}
	
	/**
	 * Percent-encodes only the listed characters, and copies all others, including letters and
	 * non-ASCII, as they are. For example, "a b/c" gives "a%20b%2Fc". "%" is encoded too, so "%20"
	 * in the input becomes "%2520".
	 */
	public String urlEncoding(String string) {
		String kirim = "";
		int pjg = string.length();
		String satu_char;
		for(int i=0;i<pjg;i++) {
			satu_char = string.substring(i,i+1);
			if(satu_char.equals(" ")) {
				kirim = kirim + "%20";
			} else if(satu_char.equals(":")) {
				kirim = kirim + "%3A";
			} else if(satu_char.equals(",")) {
				kirim = kirim + "%2C";
			} else if(satu_char.equals(";")) {
				kirim = kirim + "%3B";
			} else if(satu_char.equals("/")) {
				kirim = kirim + "%2F";
			} else if(satu_char.equals("=")) {
				kirim = kirim + "%3D";
			} else if(satu_char.equals("+")) {
				kirim = kirim + "%2B";
			} else if(satu_char.equals("&")) {
				kirim = kirim + "%26";
			} else if(satu_char.equals("$")) {
				kirim = kirim + "%24";
			} else if(satu_char.equals("?")) {
				kirim = kirim + "%3F";
			} else if(satu_char.equals("@")) {
				kirim = kirim + "%40";
			} else if(satu_char.equals("<")) {
				kirim = kirim + "%3C";
			} else if(satu_char.equals(">")) {
				kirim = kirim + "%3E";
			} else if(satu_char.equals("#")) {
				kirim = kirim + "%23";
			} else if(satu_char.equals("%")) {
				kirim = kirim + "%25";
			} else if(satu_char.equals("/")) {
				kirim = kirim + "%2F";
			} else if(satu_char.equals("`")) {
				kirim = kirim + "%60";
			} else if(satu_char.equals("]")) {
				kirim = kirim + "%5D";
			} else if(satu_char.equals("[")) {
				kirim = kirim + "%5B";
			} else if(satu_char.equals("~")) {
				kirim = kirim + "%7E";
			} else if(satu_char.equals("^")) {
				kirim = kirim + "%5E";
			} else if(satu_char.equals("\\")) {
				kirim = kirim + "%5C";
			} else if(satu_char.equals("|")) {
				kirim = kirim + "%7C";
			} else if(satu_char.equals("{")) {
				kirim = kirim + "%7B";
			} else if(satu_char.equals("}")) {
				kirim = kirim + "%7D";
			} else {
				kirim = kirim + satu_char;
			}
		}

		return kirim;
	}

}
