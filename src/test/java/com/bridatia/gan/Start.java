package com.bridatia.gan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, as a phone would: installed from its manifest, the
 * permissions granted, an IMEI and a location set, the stub server up, the launcher activity
 * started. It runs the main looper while the splash hands over to Utama and the server's first
 * reply lands, then prints the screen showing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Ponsel.siapkan();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bridatia.gan");
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int detik = 0; detik < 15; detik++) {
			Intent berikut = shadowOf(activity).getNextStartedActivity();
			if (berikut != null) {
				activity = Robolectric.buildActivity(Class.forName(berikut.getComponent().getClassName())
						.asSubclass(Activity.class), berikut).setup().get();
			}
			for (int i = 0; i < 10; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			if (activity instanceof Utama && !((Utama) activity).pDialog.isShowing() && detik >= 4) {
				break;
			}
		}
		if (activity instanceof Utama) {
			// the user opens the drawer to see what the server's reply put there
			((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		cetak(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			cetak(dialog.getWindow().getDecorView());
		}
	}

	private static void cetak(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				cetak(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
