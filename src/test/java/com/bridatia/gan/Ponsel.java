package com.bridatia.gan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Socket;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone that the app runs on in the tests and in Start: the stub server from stubs/ up, the
 * permissions that the manifest asks granted, an IMEI and a last known location.
 */
final class Ponsel {
	static final int PORT = 8765;

	static void siapkan(String imei) throws Exception {
		stubServer();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-6.2);
		location.setLongitude(106.8);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Starts the stub server unless one is listening already; it stops with this JVM. */
	static synchronized void stubServer() throws Exception {
		if (listening()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process server = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(PORT), "stubs")
				.inheritIO().start();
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
