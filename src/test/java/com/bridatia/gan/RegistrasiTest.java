/*
 * Tests Registrasi against the stub server. The category radio buttons sit in separate groups but
 * act as one choice with a description; Daftar shows a confirmation whose positive button posts
 * the registration; success clears the form and a second OK opens ChatIsi; no reply offers a
 * retry; Tidak posts nothing; a reply on opening is acted on or shown. Each test starts with a new
 * IMEI and AsyncTasks run inline.
 */
package com.bridatia.gan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RegistrasiTest {
	String imei;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		imei = Ponsel.siapkan();
	}

	private static void isi(Registrasi r, int id, String teks) {
		((EditText) r.findViewById(id)).setText(teks);
	}

	private static String teks(Registrasi r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void tekan(int tombol) {
		// Clicks a button on the newest dialog, then runs the main looper so the request it sends
		// and the dialog that follows are done before the caller asserts.
		dialog().getButton(tombol).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Fills the form, taps Daftar and returns the confirmation's message. */
	private static String daftar(Registrasi r) {
		isi(r, R.id.ETNama, "Sari");
		isi(r, R.id.ETHP, "0813");
		isi(r, R.id.ETEmail, "sari@gan.id");
		r.findViewById(R.id.RbPembina).performClick();
		r.findViewById(R.id.RbWanita).performClick();
		r.findViewById(R.id.BSimpan).performClick();
		// The returned text is the confirmation's message; nothing has been posted yet.
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void categoriesShowTheirDescriptionAndExcludeEachOther() {
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		r.findViewById(R.id.RbAnak).performClick();
		assertTrue(teks(r, R.id.TVDeskripsi).startsWith("Siswa/Anak"));
		r.findViewById(R.id.RbPenyelenggaraEvent).performClick();
		assertTrue(teks(r, R.id.TVDeskripsi).startsWith("Pengelola Event"));
		// RGAnak and RGPenyelenggaraEvent are separate RadioGroups, so a check in one does not
		// clear the other on its own; -1 means no button checked.
		assertEquals(-1, ((RadioGroup) r.findViewById(R.id.RGAnak)).getCheckedRadioButtonId());
		r.findViewById(R.id.RbPembina).performClick();
		assertTrue(teks(r, R.id.TVDeskripsi).startsWith("Official/Pembina"));
		assertEquals(-1, ((RadioGroup) r.findViewById(R.id.RGPenyelenggaraEvent)).getCheckedRadioButtonId());
	}

	@Test
	public void registrationSucceedsClearsTheFormAndOpensChat() {
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		// The confirmation lists the category, name, HP, email and gender in this order, one per
		// line.
		assertEquals("Kategori: Official/Pembina\nNama: Sari\nHP: 0813\nEmail: sari@gan.id\nGender: Wanita", daftar(r));
		tekan(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sukses", shadowOf(dialog()).getMessage().toString());
		// After success the three text fields are empty.
		assertEquals("", teks(r, R.id.ETNama) + teks(r, R.id.ETHP) + teks(r, R.id.ETEmail));
		tekan(AlertDialog.BUTTON_POSITIVE);
		Intent chat = shadowOf(r).getNextStartedActivity();
		assertEquals(ChatIsi.class.getName(), chat.getComponent().getClassName());
		// ChatIsi is given the pelaku_id extra "gan".
		assertEquals("gan", chat.getStringExtra("pelaku_id"));

		// jenis=1 asks for this IMEI's account; the reply starts with the registered name.
		assertTrue(new Koneksi().connPost("jenis=1&user_imei=" + imei).startsWith("Sari|"));
		daftar(r);
		tekan(AlertDialog.BUTTON_POSITIVE);
		// The same IMEI registering again gets this refusal from the server.
		assertEquals("Perangkat ini sudah punya akun", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void retryAfterNoReplyRegistersLikeTheFirstTry() {
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		daftar(r);
		// Nothing listens on port 1, so the first try gets an empty reply and the Sinyal dialog.
		Koneksi.alamat = "http://127.0.0.1:1/gan";
		tekan(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sinyal", shadowOf(dialog()).getTitle().toString());
		Koneksi.alamat = Ponsel.ALAMAT;
		// The retry goes to the stub server and succeeds as a first try would.
		tekan(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sukses", shadowOf(dialog()).getMessage().toString());
		assertEquals("", teks(r, R.id.ETNama));
		tekan(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ChatIsi.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryBeforeOrWithoutItsDescriptionStillCounts() throws Exception {
		// Registrasi opens with no server, so its start-up request gets no reply; the negative
		// button then dismisses the resulting dialog.
		Koneksi.alamat = "http://127.0.0.1:1/gan";
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		tekan(AlertDialog.BUTTON_NEGATIVE);
		// The category still counts in the confirmation even though no descriptions were loaded.
		assertTrue(daftar(r).startsWith("Kategori: Official/Pembina"));
		// A reply with only two fields: Event's description is missing from it, so TVDeskripsi
		// stays empty without an error.
		Ponsel.server("Anak|Pembina");
		r = Robolectric.buildActivity(Registrasi.class).setup().get();
		r.findViewById(R.id.RbPenyelenggaraEvent).performClick();
		assertEquals("", teks(r, R.id.TVDeskripsi));
	}

	@Test
	public void tidakSendsNothing() throws Exception {
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		daftar(r);
		// The recording server is put in after the confirmation, so any request Tidak sent would
		// be caught.
		List<String> posted = Ponsel.server("Sukses");
		tekan(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(posted.isEmpty());
		// The form keeps what was typed.
		assertEquals("Sari", teks(r, R.id.ETNama));
	}

	@Test
	public void gagalReopensAndOtherRepliesAreShown() throws Exception {
		// A Gagal reply on opening makes Registrasi start itself again.
		Ponsel.server("Gagal");
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		Intent lagi = shadowOf(r).getNextStartedActivity();
		assertEquals(Registrasi.class.getName(), lagi.getComponent().getClassName());
		Ponsel.server("Server sedang perbaikan");
		Robolectric.buildActivity(Registrasi.class).setup();
		// Any other reply on opening is shown as a dialog message.
		assertEquals("Server sedang perbaikan", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void backOpensUtama() {
		Registrasi r = Robolectric.buildActivity(Registrasi.class).setup().get();
		r.onBackPressed();
		Intent utama = shadowOf(r).getNextStartedActivity();
		assertEquals(Utama.class.getName(), utama.getComponent().getClassName());
		// Back starts Utama as the root of a new task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, utama.getFlags());
	}
}
