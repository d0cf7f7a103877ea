/*
 * Plain JUnit tests, with no Android runner, of the StringProcess helpers: splitting on a
 * separator, Indonesian number formats, month names and numbers, character checks and URL
 * encoding.
 */
package com.bridatia.gan;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringProcessTest {
	StringProcess sp = new StringProcess();

	@Test
	public void splitCountsAndKeepsEmptyFieldsButNoTrailingOne() {
		assertEquals(3, sp.jumProcessString("a|b|c", "|"));
		assertArrayEquals(new String[] {"a", "b", "c"}, sp.processString("a|b|c", "|", 3));
		// A trailing separator adds no empty last field.
		assertEquals(2, sp.jumProcessString("Bogor|Depok|", "|"));
		assertArrayEquals(new String[] {"Bogor", "Depok"}, sp.processString("Bogor|Depok|", "|", 2));
		// An empty field between two separators is kept.
		assertEquals(3, sp.jumProcessString("a||c", "|"));
		assertArrayEquals(new String[] {"a", "", "c"}, sp.processString("a||c", "|", 3));
		assertEquals(1, sp.jumProcessString("Gagal", "|"));
		// An empty string has 0 fields, not 1.
		assertEquals(0, sp.jumProcessString("", "#"));
		// Multi-character separators work, and the count feeds processString.
		assertArrayEquals(new String[] {"a", "b", "c"}, sp.processString("a::b::c", "::", sp.jumProcessString("a::b::c", "::")));
	}

	@Test
	public void numbersInIndonesianFormat() {
		// Comma and dot swap places.
		assertEquals("1.234,5", sp.indonesiaFormat("1,234.5"));
		// pisahRibuan drops the decimals and groups by threes.
		assertEquals("1.234.567", sp.pisahRibuan("1234567.89"));
		assertEquals("123.456", sp.pisahRibuan("123456"));
		assertEquals("12", sp.pisahRibuan("12"));
		assertEquals("-123.456", sp.pisahRibuan("-123456"));
	}

	@Test
	public void monthsBothWays() {
		String[] nama = {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agu", "Sep", "Okt", "Nov", "Des"};
		for (int i = 0; i < 12; i++) {
			assertEquals(nama[i], sp.ubahIntBulanKeString(i));
			assertEquals(String.format("%02d", i + 1), sp.ubahStrBulanKeInt(nama[i]));
		}
		// An index outside 0 to 11 gives "", and the name lookup is case-sensitive.
		assertEquals("", sp.ubahIntBulanKeString(12));
		assertEquals("", sp.ubahStrBulanKeInt("jan"));
	}

	@Test
	public void characterChecksAndUrlEncoding() {
		assertEquals(1, sp.berisiAZ09("Budi 12+"));
		assertEquals(0, sp.berisiAZ09("budi@gan"));
		assertEquals(1, sp.berisiKeyword("Budi, Bogor"));
		for (String kunci : new String[] {"|", "#", "~", "&", ";"}) {
			assertEquals(0, sp.berisiKeyword("a" + kunci));
		}
		// % becomes %25, so text that is already encoded is encoded again; é is left as it is.
		assertEquals("a%20b%26c%3D%2520%7Cé", sp.urlEncoding("a b&c=%20|é"));
	}
}
