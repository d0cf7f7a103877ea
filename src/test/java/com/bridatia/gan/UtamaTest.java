/*
 * Tests Utama with the stub server and AsyncTasks run inline: a member's drawer is filled from the
 * server's reply, a new device is offered only an account, no reply brings a Sinyal retry, the
 * headline turns every five seconds, each tap opens its screen as a new task, Home toggles the
 * drawer, and logout asks, then posts jenis=3. Each test registers, or not, with a new IMEI, which
 * decides which drawer items show.
 */
package com.bridatia.gan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UtamaTest {
	String imei;

	@Before
	public void setUp() throws Exception {
		// Server calls finish inside setup() or the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		imei = Ponsel.siapkan();
	}

	private static String teks(Utama utama, int id) {
		return ((TextView) utama.findViewById(id)).getText().toString();
	}

	private static int tampil(Utama utama, int id) {
		return utama.findViewById(id).getVisibility();
	}

	@Test
	public void memberSeesDrawerFilledFromServer() {
		Ponsel.daftar(imei);
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		assertEquals("Budi", teks(utama, R.id.BtnMenuNama));
		// The drawer shows the balance behind the label Saku Digital.
		assertEquals("Saku Digital: 0", teks(utama, R.id.BtnMenuSaldo));
		assertEquals("Versi: 1.0", teks(utama, R.id.BtnMenuVersi));
		for (int id : new int[] {R.id.BtnMenuNama, R.id.ImgMenuFoto, R.id.BtnMenuLogout, R.id.BtnMenuSaldo, R.id.BtnMenuChat}) {
			assertEquals(View.VISIBLE, tampil(utama, id));
		}
		// A member no longer sees the create-account item.
		assertEquals(View.GONE, tampil(utama, R.id.BtnMenuAkun));
		assertNotNull(((ImageView) utama.findViewById(R.id.ImgMenuFoto)).getDrawable());
	}

	@Test
	public void photoThatCannotBeFetchedInTheBackgroundIsReportedAndLeftEmpty() throws Exception {
		// Each task runs on its own thread, off the main looper, but is joined at once, so it has
		// finished before the code goes on.
		ShadowPausedAsyncTask.overrideExecutor(tugas -> {
			Thread latar = new Thread(tugas);
			latar.start();
			try {
				latar.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// The reply gives a photo address on port 1, where nothing listens, so the photo fetch
		// fails.
		Ponsel.server("Budi|http://127.0.0.1:1/foto|0");
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The failure is reported in a dialog titled Utama, while the name from the same reply is
		// still shown.
		assertEquals("Utama", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Budi", teks(utama, R.id.BtnMenuNama));
		// The drawable is set but holds no bitmap.
		assertNull(((BitmapDrawable) ((ImageView) utama.findViewById(R.id.ImgMenuFoto)).getDrawable()).getBitmap());
	}

	@Test
	public void newDeviceIsOfferedAnAccountOnly() {
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		// The action bar title starts with four spaces.
		assertEquals("    Garuda Anak Nusantara", utama.getActionBar().getTitle());
		assertTrue(teks(utama, R.id.TVSaku).contains("Buat Akun"));
		// A device without an account sees only the create-account item; the member items are
		// GONE.
		assertEquals(View.VISIBLE, tampil(utama, R.id.BtnMenuAkun));
		for (int id : new int[] {R.id.BtnMenuNama, R.id.ImgMenuFoto, R.id.BtnMenuLogout, R.id.BtnMenuSaldo, R.id.BtnMenuChat}) {
			assertEquals(View.GONE, tampil(utama, id));
		}
	}

	@Test
	public void noReplyOffersRetryThatResends() {
		// No server on port 1, so Utama's first request gets an empty reply.
		Koneksi.alamat = "http://127.0.0.1:1/gan";
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		ShadowAlertDialog sinyal = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Sinyal", sinyal.getTitle().toString());
		assertEquals("Sinyal lemah, silakan ulangi atau tekan Ok", sinyal.getMessage().toString());
		Koneksi.alamat = Ponsel.ALAMAT;
		// The positive button sends the request again, now to the stub server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(teks(utama, R.id.TVSaku).contains("Buat Akun"));
	}

	@Test
	public void headlineRotatesEveryFiveSeconds() {
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		// The headline cycles through three images and wraps around; the circle for the current
		// one is drawn with circle2_ex, the others with circle_ex.
		int[][] urutan = {{R.drawable.headline_ex, R.id.IVCircle}, {R.drawable.headline2_ex, R.id.IVCircle2},
				{R.drawable.headline3_ex, R.id.IVCircle3}, {R.drawable.headline_ex, R.id.IVCircle}};
		for (int[] langkah : urutan) {
			// Each five-second step moves the headline on by one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(langkah[0], gambar(utama, R.id.IVHeadline));
			for (int circle : new int[] {R.id.IVCircle, R.id.IVCircle2, R.id.IVCircle3}) {
				assertEquals(circle == langkah[1] ? R.drawable.circle2_ex : R.drawable.circle_ex, gambar(utama, circle));
			}
		}
	}

	private static int gambar(Utama utama, int id) {
		return shadowOf(((ImageView) utama.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapsOpenTheirScreensInAFreshTask() {
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		Object[][] tujuan = {{R.id.BtnMenuNama, Profil.class}, {R.id.ImgMenuFoto, Profil.class},
				{R.id.BtnMenuAkun, Registrasi.class}, {R.id.TVSaku, Registrasi.class}, {R.id.BtnMenuChat, ChatIsi.class},
				{R.id.BtnMenuSaldo, Saldo.class}, {R.id.IBInformasi, Informasi.class}, {R.id.IBKejuaraan, Kejuaraan.class},
				{R.id.IBSSB, SSB.class}, {R.id.IBECommerce, ECommerce.class}};
		for (Object[] t : tujuan) {
			utama.findViewById((Integer) t[0]).performClick();
			Intent intent = shadowOf(utama).getNextStartedActivity();
			assertEquals(((Class<?>) t[1]).getName(), intent.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
			// resolveActivity finds the target, so it is declared in the manifest.
			assertNotNull("in the manifest", utama.getPackageManager().resolveActivity(intent, 0));
			Activity layar = Robolectric.buildActivity(((Class<?>) t[1]).asSubclass(Activity.class), intent).setup().get();
			if (t[1] == ChatIsi.class) {
				// ChatIsi is opened with pelaku_id "gan" and shows its message field.
				assertEquals("gan", intent.getStringExtra("pelaku_id"));
				assertNotNull(layar.findViewById(R.id.EtPesan));
			}
			if (t[1] == SSB.class) {
				// SSB is told it was opened from Utama through the read extra.
				assertEquals("Utama", intent.getStringExtra("read"));
			}
		}
	}

	@Test
	public void homeButtonOpensAndClosesDrawer() {
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		android.support.v4.widget.DrawerLayout drawer = utama.findViewById(R.id.drawer_layout);
		View menu = utama.findViewById(R.id.MenuTable);
		for (boolean buka : new boolean[] {true, false}) {
			// Home is handled, returns true, and toggles the drawer: first it opens, then it
			// closes.
			assertTrue(utama.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			drawer.computeScroll(); // what the next frame does: the slide has run its course
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(buka, drawer.isDrawerOpen(menu));
		}
	}

	@Test
	public void logoutAsksThenPostsJenis3AndCloses() throws Exception {
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		// The recording server is put in after Utama has loaded, so only the logout request lands
		// in posted.
		List<String> posted = Ponsel.server("Sukses");
		utama.onBackPressed();
		AlertDialog keluar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keluar", shadowOf(keluar).getTitle().toString());
		assertEquals("Yakin mau keluar?", shadowOf(keluar).getMessage().toString());
		// Cancelling keeps Utama open and posts nothing.
		keluar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(utama.isFinishing());
		assertTrue(posted.isEmpty());

		// The logout item shows the same question.
		utama.findViewById(R.id.BtnMenuLogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(utama.isFinishing());
		// The body is exactly jenis=3 with the IMEI and the coordinates Ponsel set.
		assertEquals(List.of("jenis=3&user_imei=" + imei + "&user_latitude=-6.2&user_longitude=106.8"), posted);
	}
}
