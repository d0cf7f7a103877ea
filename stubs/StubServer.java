/*
 * Stub server: a small stand-in for the app's backend server, which is not part of this project
 * and can't be had here. It uses the JDK alone and keeps everything in memory while it runs.
 *
 *   java stubs/StubServer.java [port] [data folder]      (defaults: 8765 and stubs)
 *
 * Koneksi posts every request to http://127.0.0.1:PORT/gan: a form with jenis=N and user_imei,
 * or, for the profile photo, multipart form data. Replies are text ending in one line end, with
 * "|" between fields and "#" between the items of a list. Photos are served at /foto/IMEI.
 * kategori.txt holds the three category descriptions, provinsi.txt the provinces with their
 * cities ("Provinsi: Kota, Kota").
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Keeps accounts and photos in in-memory maps keyed by IMEI and answers the app from them. The
 * constructor reads the category lines and the province-to-city map from the data folder and draws
 * a plain grey 96×96 PNG, which kirimFoto serves for any IMEI without an uploaded photo.
 * permintaan picks multipart or form parsing by the Content-Type header, then calls unggah or
 * jawab while holding the stub's lock, and kirimFoto reads under the same lock. jawab switches on
 * jenis. An account must first be created with jenis 2 before jenis 1, 5 and 6 answer with its
 * data. Rotating a photo with jenis 8 always stores it again as PNG.
 */
public class StubServer {

	static class Akun {
		String nama, hp, email, kategori, gender, alamat = "", kelurahan = "", kecamatan = "",
				kota = "", provinsi = "", password = "", keepLogin = "0", latitude, longitude;
		long saldo = 0;
		boolean login = true;
	}

	final Map<String, Akun> akun = new HashMap<>();
	final Map<String, byte[]> foto = new HashMap<>();
	final Map<String, List<String>> provinsi = new LinkedHashMap<>();
	final List<String> kategori;
	final byte[] fotoKosong;

	StubServer(Path data) throws IOException {
		kategori = Files.readAllLines(data.resolve("kategori.txt"), StandardCharsets.UTF_8);
		for (String baris : Files.readAllLines(data.resolve("provinsi.txt"), StandardCharsets.UTF_8)) {
			int titik = baris.indexOf(':');
			if (titik > 0) {
				provinsi.put(baris.substring(0, titik).trim(), List.of(baris.substring(titik + 1).trim().split("\\s*,\\s*")));
			}
		}
		BufferedImage kosong = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = kosong.createGraphics();
		g.setColor(new Color(0x9E9E9E));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		fotoKosong = gambar(kosong);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		StubServer stub = new StubServer(Path.of(args.length > 1 ? args[1] : "stubs"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gan", stub::permintaan);
		server.createContext("/foto/", stub::kirimFoto);
		server.start();
		System.out.println("Stub server on http://127.0.0.1:" + port + "/gan");
	}

	void permintaan(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String balas;
		synchronized (this) {
			if (type.startsWith("multipart/form-data")) {
				balas = unggah(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
			} else {
				balas = jawab(form(new String(body, StandardCharsets.UTF_8)),
						"http://" + ex.getRequestHeaders().getFirst("Host") + "/foto/");
			}
		}
		kirim(ex, 200, "text/plain; charset=utf-8", (balas + "\n").getBytes(StandardCharsets.UTF_8));
	}

	String jawab(Map<String, String> p, String urlFoto) {
		String imei = p.getOrDefault("user_imei", "");
		Akun a = akun.get(imei);
		switch (p.getOrDefault("jenis", "")) {
		case "1":
			if (a == null) {
				return "Belum punya akun? Buat Akun di sini";
			}
			posisi(a, p);
			a.login = true;
			return a.nama + "|" + urlFoto + imei + "|" + a.saldo;
		case "2":
			if (a != null) {
				return "Perangkat ini sudah punya akun";
			}
			a = new Akun();
			a.nama = p.getOrDefault("user_name", "");
			a.hp = p.getOrDefault("user_hp", "");
			a.email = p.getOrDefault("user_email", "");
			a.kategori = p.getOrDefault("kategori_name", "");
			a.gender = p.getOrDefault("gender_name", "");
			if (a.nama.isEmpty() || a.hp.isEmpty() || a.email.isEmpty() || a.kategori.isEmpty()) {
				return "Nama, HP, Email dan Kategori harus diisi";
			}
			posisi(a, p);
			akun.put(imei, a);
			return "Sukses";
		case "3":
			if (a != null) {
				a.login = false;
				posisi(a, p);
			}
			return "Sukses";
		case "5":
			if (a == null) {
				return "Gagal";
			}
			posisi(a, p);
			return String.join("|", a.nama, a.hp, a.email, a.alamat, a.kelurahan, a.kecamatan, a.provinsi,
					String.join("#", provinsi.keySet()), a.kota, String.join("#", provinsi.getOrDefault(a.provinsi, List.of())),
					a.gender, urlFoto + imei);
		case "6":
			if (a == null) {
				return "Gagal";
			}
			a.nama = p.getOrDefault("user_name", a.nama);
			a.hp = p.getOrDefault("user_hp", a.hp);
			a.email = p.getOrDefault("user_email", a.email);
			a.gender = p.getOrDefault("gender_name", a.gender);
			a.alamat = p.getOrDefault("member_alamat", a.alamat);
			a.kelurahan = p.getOrDefault("member_kelurahan", a.kelurahan);
			a.kecamatan = p.getOrDefault("member_kecamatan", a.kecamatan);
			a.kota = p.getOrDefault("kota_name", a.kota);
			a.provinsi = p.getOrDefault("provinsi_name", a.provinsi);
			a.password = p.getOrDefault("user_password", a.password);
			a.keepLogin = p.getOrDefault("user_keep_login", a.keepLogin);
			posisi(a, p);
			return "Sukses";
		case "7":
			List<String> kota = provinsi.get(p.getOrDefault("provinsi_name", ""));
			if (kota == null) {
				return "Provinsi tidak dikenal";
			}
			return String.join("|", kota) + "|";
		case "8":
			byte[] lama = foto.get(imei);
			if (lama == null) {
				return "Foto belum ada";
			}
			try {
				foto.put(imei, putar(lama, Integer.parseInt(p.getOrDefault("degrees", "0"))));
			} catch (Exception e) {
				return "Foto tidak bisa diputar";
			}
			return "Sukses|" + urlFoto + imei;
		case "9":
			return String.join("|", kategori);
		default:
			return "Permintaan tidak dikenal";
		}
	}

	String unggah(Map<String, Object> p) {
		Object isi = p.get("foto");
		if (!(isi instanceof byte[]) || ((byte[]) isi).length == 0) {
			return "Foto tidak ada";
		}
		foto.put(String.valueOf(p.get("user_imei")), (byte[]) isi);
		return "Sukses";
	}

	void kirimFoto(HttpExchange ex) throws IOException {
		byte[] isi;
		synchronized (this) {
			isi = foto.getOrDefault(ex.getRequestURI().getPath().substring("/foto/".length()), fotoKosong);
		}
		kirim(ex, 200, isi[0] == (byte) 0xFF ? "image/jpeg" : "image/png", isi);
	}

	static void posisi(Akun a, Map<String, String> p) {
		a.latitude = p.getOrDefault("user_latitude", a.latitude);
		a.longitude = p.getOrDefault("user_longitude", a.longitude);
	}

	/** Turns the photo by the degrees given, counter-clockwise for positive degrees. */
	static byte[] putar(byte[] asal, int derajat) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(asal));
		boolean tegak = Math.abs(derajat) % 180 == 90;
		int w = tegak ? img.getHeight() : img.getWidth(), h = tegak ? img.getWidth() : img.getHeight();
		BufferedImage hasil = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = hasil.createGraphics();
		g.translate(w / 2.0, h / 2.0);
		g.rotate(Math.toRadians(-derajat));
		g.drawImage(img, -img.getWidth() / 2, -img.getHeight() / 2, null);
		g.dispose();
		return gambar(hasil);
	}

	static byte[] gambar(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pasangan : body.split("&")) {
			int sama = pasangan.indexOf('=');
			if (sama > 0) {
				String nilai = pasangan.substring(sama + 1);
				try {
					nilai = URLDecoder.decode(nilai, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// a stray "%" is kept as it was sent
				}
				p.put(pasangan.substring(0, sama), nilai);
			}
		}
		return p;
	}

	/** Fields as strings, files as bytes. */
	static Map<String, Object> multipart(byte[] body, String boundary) {
		Map<String, Object> p = new HashMap<>();
		String teks = new String(body, StandardCharsets.ISO_8859_1);
		for (String bagian : teks.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int kepala = bagian.indexOf("\r\n\r\n");
			int nama = bagian.indexOf("name=\"");
			if (kepala < 0 || nama < 0 || nama > kepala) {
				continue;
			}
			String key = bagian.substring(nama + 6, bagian.indexOf('"', nama + 6));
			String isi = bagian.substring(kepala + 4, Math.max(kepala + 4, bagian.length() - 2));
			boolean berkas = bagian.substring(0, kepala).contains("filename=");
			p.put(key, berkas ? isi.getBytes(StandardCharsets.ISO_8859_1)
					: new String(isi.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static void kirim(HttpExchange ex, int status, String type, byte[] isi) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, isi.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(isi);
		}
	}
}
