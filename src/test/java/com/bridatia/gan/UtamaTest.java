package com.bridatia.gan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UtamaTest {

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void memberSeesDrawerFilledFromServer() throws Exception {
		Ponsel.siapkan("350000000000001");
		new Koneksi().connPost("jenis=2&user_imei=350000000000001&user_name=Budi&user_hp=0812&user_email=b@x.id&kategori_name=Siswa/Anak&gender_name=Pria");
		Utama utama = Robolectric.buildActivity(Utama.class).setup().get();
		Button nama = utama.findViewById(R.id.BtnMenuNama);
		assertEquals("Budi", nama.getText().toString());
		assertEquals(View.VISIBLE, nama.getVisibility());
		assertEquals("Saku Digital: 0", ((TextView) utama.findViewById(R.id.BtnMenuSaldo)).getText().toString());
	}
}
