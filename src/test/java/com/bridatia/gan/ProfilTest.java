/*
 * Tests Profil against the stub server that Ponsel.siapkan brings up. A device with no account is
 * sent to Registrasi; a member sees the form filled from the server; a new province reloads the
 * city list; Simpan checks the required fields, then posts jenis=6 with encoded fields and the
 * location; a photo from the camera or the gallery is uploaded, with a retry after no reply. Each
 * test gets a new IMEI, so accounts made by other tests do not leak in.
 */
package com.bridatia.gan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProfilTest {
	String imei;

	@Before
	public void setUp() throws Exception {
		// Every AsyncTask runs on the thread that starts it, so a server call started by a click
		// has finished before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		imei = Ponsel.siapkan();
	}

	/** A member who lives in Kota Bogor, Jawa Barat, opening Profil. */
	private Profil anggota() {
		// Registers the device first, because the jenis=6 update below needs an existing account
		// for this IMEI.
		Ponsel.daftar(imei);
		// The address fields posted here are the values memberProfileFillsTheForm expects to find
		// in the form.
		new Koneksi().connPost("jenis=6&user_name=Budi&user_hp=0812&user_email=budi@gan.id&gender_name=Pria"
				+ "&member_alamat=Jl. Merdeka 1&member_kelurahan=Tegallega&member_kecamatan=Bogor Tengah"
				+ "&kota_name=Kota Bogor&provinsi_name=Jawa Barat&user_imei=" + imei);
		// setup() runs onCreate, onStart and onResume, so Profil's load of the profile has
		// finished when this returns.
		return Robolectric.buildActivity(Profil.class).setup().get();
	}

	private static String teks(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String pesan() {
		// Message of the newest AlertDialog made so far, whether or not it is still showing.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceWithoutAccountGoesToRegistrasi() {
		// A new IMEI with no daftar call has no account on the server, so Profil sends the user on
		// to Registrasi.
		Profil p = Robolectric.buildActivity(Profil.class).setup().get();
		assertEquals(Registrasi.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberProfileFillsTheForm() {
		Profil p = anggota();
		assertEquals("Budi", teks(p, R.id.ETNama));
		assertEquals("0812", teks(p, R.id.ETHP));
		assertEquals("budi@gan.id", teks(p, R.id.ETEmail));
		assertEquals("Jl. Merdeka 1", teks(p, R.id.ETAlamat));
		assertEquals("Tegallega", teks(p, R.id.ETKelurahan));
		assertEquals("Bogor Tengah", teks(p, R.id.ETKecamatan));
		Spinner provinsi = p.findViewById(R.id.SpProvinsi), kota = p.findViewById(R.id.SpKota);
		assertEquals("Jawa Barat", provinsi.getSelectedItem());
		// The stub server's lists give 6 provinces, and 4 cities for Jawa Barat.
		assertEquals(6, provinsi.getCount());
		assertEquals("Kota Bogor", kota.getSelectedItem());
		assertEquals(4, kota.getCount());
		assertTrue(((RadioButton) p.findViewById(R.id.RbPria)).isChecked());
		assertTrue(((ImageView) p.findViewById(R.id.IVFoto)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anotherProvinceRefillsTheCities() throws Exception {
		Profil p = anggota();
		Spinner provinsi = p.findViewById(R.id.SpProvinsi), kota = p.findViewById(R.id.SpKota);
		// Index 5 is the last province; its city list has a single entry.
		provinsi.setSelection(5);
		idle();
		assertEquals(1, kota.getCount());
		assertEquals("Kota Yogyakarta", kota.getSelectedItem());

		// From here on every request is answered with this text, so the city request for province
		// 0 gets it back.
		Ponsel.server("Provinsi tidak dikenal");
		provinsi.setSelection(0);
		idle();
		// Profil shows that reply in a dialog titled Kota/Kab instead of filling the spinner.
		assertEquals("Kota/Kab", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Provinsi tidak dikenal", pesan());
	}

	@Test
	public void simpanNeedsNameHpAndEmailThenSaves() throws Exception {
		Profil p = anggota();
		((EditText) p.findViewById(R.id.ETHP)).setText("");
		// Ponsel.server records each request body; an empty HP must stop Simpan before any post,
		// so the list stays empty.
		List<String> posted = Ponsel.server("Sukses");
		p.findViewById(R.id.BSimpan).performClick();
		assertEquals("Nama, HP, dan Email tidak boleh kosong", pesan());
		assertTrue(posted.isEmpty());

		((EditText) p.findViewById(R.id.ETHP)).setText("0899");
		((EditText) p.findViewById(R.id.ETPassword)).setText("ra&ha=sia");
		((CheckBox) p.findViewById(R.id.CBAuto)).setChecked(false);
		p.findViewById(R.id.BSimpan).performClick();
		// The save runs inline, but idle() is still needed for the result dialog posted to the
		// main looper.
		idle();
		assertEquals("Profil berhasil disimpan", pesan());
		// Name, HP, email and address fields go through URL encoding (@ as %40, space as %20, &
		// and = in the password as %26 and %3D), while kota_name and provinsi_name go as they are;
		// user_keep_login is 0 because CBAuto is unchecked; the coordinates are the ones Ponsel
		// set.
		assertEquals(List.of("jenis=6&user_name=Budi&user_hp=0899&user_email=budi%40gan.id&gender_name=Pria"
				+ "&member_alamat=Jl.%20Merdeka%201&member_kelurahan=Tegallega&member_kecamatan=Bogor%20Tengah"
				+ "&kota_name=Kota Bogor&provinsi_name=Jawa Barat&user_imei=" + imei
				+ "&user_password=ra%26ha%3Dsia&user_keep_login=0&user_latitude=-6.2&user_longitude=106.8"), posted);

		((RadioGroup) p.findViewById(R.id.RGender)).clearCheck();
		p.findViewById(R.id.BSimpan).performClick();
		idle();
		// With no gender checked the field is still sent, empty; posted.get(1) is the second save.
		assertTrue(posted.get(1).contains("&gender_name=&"));
	}

	@Test
	public void newMemberOpensProfil() {
		// Registers with category and gender only, so the profile has no address, province or
		// photo yet.
		new Koneksi().connPost("jenis=2&user_imei=" + imei + "&user_name=Rina Wulandari&user_hp=0813"
				+ "&user_email=rina@gan.id&kategori_name=Official/Pembina&gender_name=Wanita");
		Profil p = Robolectric.buildActivity(Profil.class).setup().get();
		idle();
		// Whatever dialog Profil showed while loading is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Rina Wulandari", teks(p, R.id.ETNama));
		assertEquals("0813", teks(p, R.id.ETHP));
		assertEquals("rina@gan.id", teks(p, R.id.ETEmail));
		assertTrue(((RadioButton) p.findViewById(R.id.RbWanita)).isChecked());
		// A member with no photo still gets a bitmap in IVFoto, 96 pixels wide.
		assertEquals(96, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.IVFoto)).getDrawable()).getBitmap().getWidth());
		Spinner kota = p.findViewById(R.id.SpKota);
		assertEquals(4, kota.getCount());
		// With no province saved, the city spinner still holds 4 cities, with Kota Serang
		// selected.
		assertEquals("Kota Serang", kota.getSelectedItem());
	}

	/** The member takes a 40x20 photo with the camera. */
	private static void foto(Profil p) {
		p.findViewById(R.id.BKamera).performClick();
		// The request Profil made with startActivityForResult; receiveResult below returns the
		// reply to onActivityResult with that request's code.
		Intent kamera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.getAction());
		Bitmap foto = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		foto.eraseColor(0xFF2E7D32);
		// The camera sends its picture as the data extra; Profil writes it to the file named by
		// sFoto, which must not be empty.
		shadowOf(p).receiveResult(kamera, Activity.RESULT_OK, new Intent().putExtra("data", foto));
		assertTrue(new File(p.sFoto).length() > 0);
	}

	@Test
	public void photoUploadWithoutReplyIsRetried() {
		Profil p = anggota();
		foto(p);
		// Nothing listens on port 1, so Koneksi returns an empty reply and Profil shows the Sinyal
		// dialog.
		Koneksi.alamat = "http://127.0.0.1:1/gan";
		p.findViewById(R.id.BSimpan).performClick();
		idle();
		assertEquals("Sinyal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Koneksi.alamat = Ponsel.ALAMAT;
		// With the address restored, the positive button sends the upload again, and this time it
		// succeeds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Profil berhasil disimpan", pesan());
	}

	@Test
	public void cameraPhotoIsUploadedThenTurned() {
		Profil p = anggota();
		foto(p);
		p.findViewById(R.id.BSimpan).performClick();
		idle();
		assertEquals("Profil berhasil disimpan", pesan());
		// IVLeft turns the 40x20 photo a quarter turn, so it becomes 20 wide and 40 high.
		p.findViewById(R.id.IVLeft).performClick();
		idle();
		Bitmap diputar = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.IVFoto)).getDrawable()).getBitmap();
		assertEquals(20, diputar.getWidth());
		assertEquals(40, diputar.getHeight());
	}

	/** The gallery: MediaStore's images with the DATA column. */
	public static class Galeri extends ContentProvider {
		/**
		 * Static, so the test sets the path before Robolectric creates the provider.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] kolom, String s, String[] a, String o) {
			// The row holds one value, the file path, so this works only for a one-column
			// projection: addRow needs as many values as there are columns.
			MatrixCursor c = new MatrixCursor(kolom);
			c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void galleryPhotoIsShownAndUploaded() throws Exception {
		File file = File.createTempFile("galeri", ".jpg");
		Bitmap foto = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			foto.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Galeri.path = file.getAbsolutePath();
		Robolectric.buildContentProvider(Galeri.class).create(MediaStore.AUTHORITY);

		Profil p = anggota();
		p.findViewById(R.id.BBrowse).performClick();
		Intent pilih = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pilih.getAction());
		shadowOf(p).receiveResult(pilih, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// The path from the DATA column becomes sFoto unchanged; no copy is made.
		assertEquals(file.getAbsolutePath(), p.sFoto);
		assertEquals(30, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.IVFoto)).getDrawable()).getBitmap().getWidth());

		p.findViewById(R.id.BSimpan).performClick();
		idle();
		assertEquals("Profil berhasil disimpan", pesan());
		// A reply to the jenis=8 turn request for this IMEI that starts with Sukses| follows the
		// upload.
		assertTrue(new Koneksi().connPost("jenis=8&degrees=90&user_imei=" + imei).startsWith("Sukses|"));
	}

	@Test
	public void galleryPhotoWithoutAFilePathIsCopiedAndUploaded() {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// An authority with no provider behind it, so there is no DATA path; registerInputStream
		// gives the resolver only the bytes, which Profil copies to a file before upload.
		Uri uri = Uri.parse("content://galeri.lain/foto/1");
		Profil p = anggota();
		shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		p.findViewById(R.id.BBrowse).performClick();
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(30, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.IVFoto)).getDrawable()).getBitmap().getWidth());
		p.findViewById(R.id.BSimpan).performClick();
		idle();
		assertEquals("Profil berhasil disimpan", pesan());
	}

	@Test
	public void backOpensUtama() {
		Profil p = anggota();
		p.findViewById(R.id.IBBack).performClick();
		Intent utama = shadowOf(p).getNextStartedActivity();
		assertEquals(Utama.class.getName(), utama.getComponent().getClassName());
		// Back starts Utama as the root of a new task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, utama.getFlags());
	}
}
