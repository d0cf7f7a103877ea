/*
 * Registers the user with a server from a form holding name, phone, email, one of three categories
 * and a gender. onCreate reads the device id and, where it can, a location, then posts a jenis=9
 * query through GrabURL whose '|'-separated reply fills the category descriptions. funAnak,
 * funPembina and funPenyelenggara make the three category groups act as one choice. The register
 * button confirms a jenis=2 query and posts it through GrabURL2, which opens ChatIsi on "Sukses".
 * Both tasks read the shared params field, not their argument, so it must be set before each
 * execute.
 */
package com.bridatia.gan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Registrasi extends Activity {
	// Konstruktor
	Koneksi conn = new Koneksi();
	StringProcess sp = new StringProcess();
	Posisi po = new Posisi();

	// Variabel
	RadioGroup rgAnak, rgPembina, rgPenyelenggara, rgGender;
	RadioButton rbAnak, rbPembina, rbPenyelenggara, rbPria, rbWanita;
	TextView tvDeskripsi;
	EditText etUserName, etUserHP, etUserEmail;
	Button bDaftar;

	/**
	 * One dialog instance is shared by GrabURL and GrabURL2; each shows it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog;
	InputMethodManager imm;
	ImageButton ibBack;
	/**
	 * params holds the query currently being sent; the "Ulangi" retry buttons re-send whatever it
	 * holds when pressed. kategori_name and gender_name stay "" until a button is checked, so an
	 * untouched group sends an empty value such as "&kategori_name=".
	 */
	String params = null, user_imei = null, kategori_name = "", gender_name = "";
	/**
	 * Replaced as a whole when the jenis=9 reply contains "|"; funAnak, funPembina and
	 * funPenyelenggara read indexes 0, 1 and 2.
	 */
	String[] deskripsi = new String[3];

	// Location
	TelephonyManager tm = null;
	Location location;
	/**
	 * Both queries send these; they stay 0.0 when no location is obtained.
	 */
	double latitude = 0.0, longitude = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the form opens, even though it has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.registrasi);

		etUserName     = (EditText) findViewById(R.id.ETNama);
		etUserHP       = (EditText) findViewById(R.id.ETHP);
		etUserEmail    = (EditText) findViewById(R.id.ETEmail);
		rgAnak         = (RadioGroup) findViewById(R.id.RGAnak);
		rbAnak         = (RadioButton) findViewById(R.id.RbAnak);
		rgPembina      = (RadioGroup) findViewById(R.id.RGPembina);
		rbPembina      = (RadioButton) findViewById(R.id.RbPembina);
		rgPenyelenggara= (RadioGroup) findViewById(R.id.RGPenyelenggaraEvent);
		rbPenyelenggara= (RadioButton) findViewById(R.id.RbPenyelenggaraEvent);
		tvDeskripsi    = (TextView) findViewById(R.id.TVDeskripsi);
		rgGender       = (RadioGroup) findViewById(R.id.RGender);
		rbPria         = (RadioButton) findViewById(R.id.RbPria);
		rbWanita       = (RadioButton) findViewById(R.id.RbWanita);
		bDaftar        = (Button) findViewById(R.id.BSimpan);
		pDialog        = new ProgressDialog(this);
		imm            = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		ibBack         = (ImageButton) findViewById(R.id.IBBack);

		// Location
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Sent as user_imei in both the jenis=9 and jenis=2 queries.
		user_imei = tm.getDeviceId();
		// If getLocation returns null, the getLatitude call throws and lands in the catch, so
		// latitude and longitude are not half-set.
		try {
			location  = po.getLocation(getApplicationContext());
			latitude  = location.getLatitude();
			longitude = location.getLongitude();
		} catch (Exception er) {
			// no location available; keep default coordinates
		}

		// Fields and groups are cleared before any listener is attached, so these clearCheck calls
		// trigger no handler.
		etUserName.setText("");
		etUserHP.setText("");
		etUserEmail.setText("");
		rgAnak.clearCheck();
		rgPembina.clearCheck();
		rgPenyelenggara.clearCheck();
		tvDeskripsi.setText("");
		rgGender.clearCheck();

		rgAnak.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck reports checkedId -1; the check keeps a cleared group from selecting
				// its category.
				if (checkedId != -1) funAnak();
			}
		});

		rgPembina.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1) funPembina();
			}
		});

		rgPenyelenggara.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1) funPenyelenggara();
			}
		});

		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A group is only cleared before this listener is set, so checkedId is a real
				// button here. Any text other than "Pria" counts as "Wanita".
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if (radioButton.getText().toString().equals("Pria")) {
					gender_name = "Pria";
				} else {
					gender_name = "Wanita";
				}
			}
		});


		bDaftar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etUserEmail.getWindowToken(), 0);
				final String nama  = etUserName.getText().toString();
				final String hp    = etUserHP.getText().toString();
				final String email = etUserEmail.getText().toString();

				// Only name, phone and email pass through urlEncoding; the other values are
				// appended as they are.
				params = "jenis=2";
				params += "&user_imei="+user_imei;
				params += "&user_name="     +sp.urlEncoding(nama);
				params += "&user_hp="       +sp.urlEncoding(hp);
				params += "&user_email="    +sp.urlEncoding(email);
				params += "&kategori_name=" +kategori_name;
				params += "&gender_name="   +gender_name;
				params += "&user_latitude=" +String.valueOf(latitude);
				params += "&user_longitude="+String.valueOf(longitude);

				AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
				aDialog.setTitle(R.string.buat_akun);
				// The confirmation shows the values that were just put into params, as typed.
				String confirm = "Kategori: "+kategori_name;
				confirm += "\nNama: "+nama;
				confirm += "\nHP: "+hp;
				confirm += "\nEmail: "+email;
				confirm += "\nGender: "+gender_name;
				aDialog.setMessage(confirm);
				aDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// GrabURL2 reads the params field, which at this point still holds the
						// jenis=2 query built for this dialog.
						new GrabURL2().execute(params);
					}});

				aDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}});
				AlertDialog alert = aDialog.create();
				alert.show();
			}
		});

		// Runs at the end of onCreate, after the listeners are in place, to load the descriptions
		// for the three categories.
		params = "jenis=9&user_imei="+user_imei;
		params += "&user_latitude=" +String.valueOf(latitude);
		params += "&user_longitude="+String.valueOf(longitude);
		new GrabURL().execute(params);
	}

	/**
	 * Selects the first category. deskripsi is filled from the jenis=9 reply, with index 0 to 2
	 * matching the three groups; until then, or for a description the reply lacks, it is empty.
	 */
	public void funAnak() {
		kategori_name = "Siswa/Anak";
		tvDeskripsi.setText(deskripsi[0]);

		// The listener is removed before clearCheck so the clear does not call funPembina, which
		// would clear rgAnak again and overwrite kategori_name. The replacement handler has no -1
		// guard because clearCheck only runs here while no listener is set.
		rgPembina.setOnCheckedChangeListener(null);
		rgPembina.clearCheck();
		rgPembina.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				funPembina();
			}
		});

		rgPenyelenggara.setOnCheckedChangeListener(null);
		rgPenyelenggara.clearCheck();
		rgPenyelenggara.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				funPenyelenggara();
			}
		});
	}

	/**
	 * Selects the second category and description index 1, clearing the other two groups the same
	 * way funAnak does.
	 */
	public void funPembina() {
		kategori_name = "Official/Pembina";
		tvDeskripsi.setText(deskripsi[1]);

		rgAnak.setOnCheckedChangeListener(null);
		rgAnak.clearCheck();
		rgAnak.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				funAnak();
			}
		});

		rgPenyelenggara.setOnCheckedChangeListener(null);
		rgPenyelenggara.clearCheck();
		rgPenyelenggara.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				funPenyelenggara();
			}
		});
	}

	/**
	 * Selects the third category and description index 2, clearing rgAnak and rgPembina with their
	 * listeners detached.
	 */
	public void funPenyelenggara() {
		kategori_name = "Pengelola Event";
		tvDeskripsi.setText(deskripsi[2]);

		rgAnak.setOnCheckedChangeListener(null);
		rgAnak.clearCheck();
		rgAnak.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				funAnak();
			}
		});

		rgPembina.setOnCheckedChangeListener(null);
		rgPembina.clearCheck();
		rgPembina.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				funPembina();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Goes back to Utama in a new task and clears this one, instead of calling super, so
		// Registrasi does not stay on the back stack.
		Intent intent = new Intent(getApplicationContext(), Utama.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private class GrabURL extends AsyncTask<String, Void, Void> {
		/**
		 * Stays "No Network" unless the reply is longer than one character, so an empty or
		 * one-character reply is treated as a failed connection.
		 */
		private String Content = "No Network";

		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Loading...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Reads params at run time. The last character is dropped, so a 7-character reply
			// keeps its first 6.
			String hasil = conn.connPost(params);
			int pjg = hasil.length();
			if (pjg > 1) {
				Content = hasil.substring(0, pjg-1);
			}
		return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			pDialog.dismiss();
			if (Content.equals("Gagal")) {
				// On "Gagal" the screen restarts as a fresh Registrasi task, which runs onCreate
				// and the jenis=9 query again.
				Intent intent = new Intent(getApplicationContext(), Registrasi.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (Content.equals("No Network")) {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
				aDialog.setTitle("Sinyal");
				aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
				aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
						new GrabURL().execute(params);
					}});

				aDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}});
				AlertDialog alert = aDialog.create();
				alert.show();
			} else {
				if (Content.contains("|")) {
					try {
						int jum_konten = sp.jumProcessString(Content, "|");
						if (jum_konten > 0) {
							// The size passed is never below 3, matching the three indexes read: a
							// count of 2 gives 3, a count of 5 gives 5. If this throws, deskripsi
							// keeps its previous contents and the message is shown.
							deskripsi = sp.processString(Content, "|", Math.max(jum_konten, 3));
						}
					} catch(Exception e) {
						AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
						aDialog.setTitle("Error");
						aDialog.setMessage(String.valueOf(e.getMessage()));
						aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}});
						AlertDialog alert = aDialog.create();
						alert.show();
					}
				} else {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
					aDialog.setTitle(R.string.buat_akun);
					// A reply with no "|" is shown to the user as it came.
					aDialog.setMessage(Content);
					aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}});
					AlertDialog alert = aDialog.create();
					alert.show();
				}
			}
		}
	}

	private class GrabURL2 extends AsyncTask<String, Void, Void> {
		private String Content = "No Network";

		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Proses...");
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			String hasil = conn.connPost(params);
			int pjg = hasil.length();
			if (pjg > 1) {
				Content = hasil.substring(0, pjg-1);
			}
		return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			pDialog.dismiss();
			// Only the exact reply "Sukses" clears the text fields; the radio choices and params
			// keep their values.
			if (Content.equals("Sukses")) {
				etUserName.setText("");
				etUserHP.setText("");
				etUserEmail.setText("");
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
				aDialog.setTitle(R.string.buat_akun);
				aDialog.setMessage(Content);
				aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();

						// The ChatIsi screen starts in a new task with pelaku_id set to "gan",
						// closing this form.
						Intent intent = new Intent(getApplicationContext(), ChatIsi.class);
						intent.putExtra("pelaku_id", "gan");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}});
				AlertDialog alert = aDialog.create();
				alert.show();
			} else if (Content.equals("No Network")) {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
				aDialog.setTitle("Sinyal");
				aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
				aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
						new GrabURL2().execute(params);
					}});

				aDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}});
				AlertDialog alert = aDialog.create();
				alert.show();
			} else {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Registrasi.this);
				aDialog.setTitle(R.string.buat_akun);
				// Any other reply is shown as it came, and the form keeps its input for another
				// attempt.
				aDialog.setMessage(Content);
				aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}});
				AlertDialog alert = aDialog.create();
				alert.show();
			}
		}
	}
}
