/*
 * Checks the launch path of the app: the manifest's launcher intent starts MainActivity, whose
 * splash shows the logo and a Pengaturan options item, then hands over to Utama on a timer. The
 * main looper is advanced with idleFor so the hand-over can be pinned between two and three
 * seconds and shown to happen once.
 */
package com.bridatia.gan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensUtamaOnTheThirdTickInAFreshTask() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bridatia.gan");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertNotNull(splash.findViewById(R.id.logo));
		Menu menu = new RoboMenu(splash);
		assertTrue(splash.onCreateOptionsMenu(menu));
		assertEquals("Pengaturan", menu.getItem(0).getTitle().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Nothing has started after two seconds, so the delay is longer than that.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second, three in all, and Utama has been started.
		Intent utama = shadowOf(splash).getNextStartedActivity();
		assertEquals(Utama.class.getName(), utama.getComponent().getClassName());
		// Exactly these two flags start Utama as the root of a new task, so Back from Utama cannot
		// return to the splash.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, utama.getFlags());
		// Five more seconds with no second start shows the timer does not fire again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull("Utama is opened once", shadowOf(splash).getNextStartedActivity());
	}
}
