package com.bridatia.gan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone that the app runs on in the tests and in Start: the stub server from stubs/ up, the
 * permissions that the manifest asks granted, an IMEI and a last known location.
 */
final class Ponsel {
	static final String ALAMAT = Koneksi.alamat;
	static final int PORT = URI.create(ALAMAT).getPort();

	/** Sets the phone up with a new IMEI, which it returns, and points Koneksi at the stub server. */
	static String siapkan() throws Exception {
		String imei = "35" + (System.nanoTime() % 10000000000000L);
		stubServer();
		Koneksi.alamat = ALAMAT;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-6.2);
		location.setLongitude(106.8);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		return imei;
	}

	/** Registers the device through Koneksi, as Registrasi does. */
	static void daftar(String imei) {
		new Koneksi().connPost("jenis=2&user_imei=" + imei + "&user_name=Budi&user_hp=0812&user_email=budi@gan.id"
				+ "&kategori_name=Siswa/Anak&gender_name=Pria");
	}

	/** Points Koneksi at a server that answers every request with balasan; returns what was posted. */
	static List<String> server(String balasan) throws Exception {
		List<String> posted = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] isi = (balasan + "\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, isi.length);
			ex.getResponseBody().write(isi);
			ex.close();
		});
		server.start();
		Koneksi.alamat = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return posted;
	}

	/** Starts the stub server unless one is listening already; it stops with this JVM. */
	static synchronized void stubServer() throws Exception {
		if (listening()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(PORT), "stubs")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
