package com.bridatia.gan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Koneksi ke server aplikasi. Every request is a POST to one address, and the reply body comes
 * back as the server sent it, line end included. A server that can't be reached gives an empty
 * reply, which the callers treat as "No Network".
 */
public class Koneksi {
	// Alamat server: the stub server from stubs/ listens here, on this machine.
	static String alamat = "http://127.0.0.1:8765/gan";

	public String connPost(String params) {
		try {
			HttpURLConnection conn = buka("application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			return baca(conn);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Uploads the file at sFile as multipart form data, with the imei, the jenis and the three
	 * data fields beside it.
	 */
	public String connPostFile(String sFile, String sIMEI, int jenis, String data1, String data2, String data3) {
		String batas = "----gan" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = buka("multipart/form-data; boundary=" + batas);
			OutputStream out = conn.getOutputStream();
			String isi = field(batas, "user_imei", sIMEI) + field(batas, "jenis", String.valueOf(jenis))
					+ field(batas, "data1", data1) + field(batas, "data2", data2) + field(batas, "data3", data3)
					+ "--" + batas + "\r\nContent-Disposition: form-data; name=\"foto\"; filename=\""
					+ new File(sFile).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			out.write(isi.getBytes("UTF-8"));
			InputStream in = new FileInputStream(sFile);
			salin(in, out);
			in.close();
			out.write(("\r\n--" + batas + "--\r\n").getBytes("UTF-8"));
			out.close();
			return baca(conn);
		} catch (Exception e) {
			return "";
		}
	}

	private HttpURLConnection buka(String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(alamat).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private String field(String batas, String nama, String nilai) {
		return "--" + batas + "\r\nContent-Disposition: form-data; name=\"" + nama + "\"\r\n\r\n" + nilai + "\r\n";
	}

	private String baca(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream hasil = new ByteArrayOutputStream();
		salin(in, hasil);
		in.close();
		conn.disconnect();
		return hasil.toString("UTF-8");
	}

	void salin(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
