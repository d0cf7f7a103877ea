/*
 * Shows a profile form and keeps it in step with a server. On start it posts a jenis=5 request
 * with the device ID and coordinates, then fills the text fields, the province and city spinners,
 * the gender buttons and the photo from the reply. Choosing a province posts jenis=7 to reload the
 * cities, the two arrow images post jenis=8 to rotate the stored photo, and Save posts jenis=6,
 * first uploading a new photo when sFoto holds a path. Each server call runs in an AsyncTask that
 * reads the shared params field during its background run, so params is assigned just before each
 * execute. The camera or gallery result comes back through onActivityResult, which sets sFoto, and
 * all tasks share one ProgressDialog that onPause dismisses.
 */
package com.bridatia.gan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Profil extends Activity {
	
	ImageButton		ibBack;
	TextView		tvNama, tvHP, tvEmail;
	EditText		etNama, etHP, etEmail, etPassword, etAlamat, etKelurahan, etKecamatan;
	Spinner			spKota, spProvinsi;
	CheckBox		cbAuto;
	Button			bBrowse, bKamera, bSimpan;
	ImageButton		ibKalender;
	RadioGroup		rgGender;
	RadioButton		rbPria, rbWanita;
	ImageView		ivFoto, ivLeft, ivRight;
	TextView		tvReferensiNama, tvReferensiJenis;
	
	ArrayAdapter<String> 	adapterKota;
	ArrayAdapter<String> 	adapterProvinsi;
	
	InputMethodManager		imm;
	
	/**
	 * Shared by every task: connPost sends a request body, connPostFile uploads the photo, and
	 * salin copies a picked picture into a local file.
	 */
	Koneksi			conn = new Koneksi();
	StringProcess	sp = new StringProcess();
	/**
	 * One dialog serves every task: each onPreExecute sets its message and shows it, and each
	 * onPostExecute dismisses it, so overlapping tasks show and close the same dialog.
	 */
	ProgressDialog	pDialog;	
	/**
	 * params is the body of the next server call; the tasks read this field inside doInBackground
	 * and not their execute argument. sFoto is the local path of a newly chosen photo, and null or
	 * empty means there is nothing to upload. provinsi_name_old starts empty, so the first
	 * reported province always counts as a change.
	 */
	String 			params = null, sFoto = null, isBrowseOrKamera = "Browse", user_name, user_hp, user_email, gender_name, 
					member_alamat, member_kelurahan, member_kecamatan, kota_name, provinsi_name_old="", 
					provinsi_name;
	TelephonyManager tm 	= null;
	String 			sIMEI 	= null;
	
	/**
	 * requestCode is set to 1 for the gallery or 20 for the camera right before each launch, and
	 * onActivityResult compares the returned code with it.
	 */
	int				requestCode = 1, intCBAuto=0, jns=0;
	
	Posisi			po = new Posisi();
    Location 		location;
    /**
     * These stay 0.0 when no location could be read, and are then sent as "0.0".
     */
    double 			latitude = 0.0, longitude = 0.0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.profil);

		ibBack	 = (ImageButton) findViewById(R.id.IBBack);
		tvNama   = (TextView)findViewById(R.id.TVNama);
		etNama   = (EditText)findViewById(R.id.ETNama);
		tvHP     = (TextView)findViewById(R.id.TVHP);
		etHP     = (EditText)findViewById(R.id.ETHP);
		tvEmail  = (TextView)findViewById(R.id.TVEmail);
		etEmail  = (EditText)findViewById(R.id.ETEmail);
		etPassword  = (EditText)findViewById(R.id.ETPassword);
		rgGender = (RadioGroup)findViewById(R.id.RGender);
		rbPria   = (RadioButton)findViewById(R.id.RbPria);
		rbWanita = (RadioButton)findViewById(R.id.RbWanita);
		bBrowse  = (Button)findViewById(R.id.BBrowse);
		bKamera  = (Button)findViewById(R.id.BKamera);
		ivFoto   = (ImageView)findViewById(R.id.IVFoto);
		ivLeft   = (ImageView)findViewById(R.id.IVLeft);
		ivRight  = (ImageView)findViewById(R.id.IVRight);
		etAlamat = (EditText)findViewById(R.id.ETAlamat);
		etKelurahan = (EditText)findViewById(R.id.ETKelurahan);
		etKecamatan = (EditText)findViewById(R.id.ETKecamatan);
		spKota     = (Spinner)findViewById(R.id.SpKota);
		spProvinsi = (Spinner)findViewById(R.id.SpProvinsi);
		
		
		bSimpan  = (Button)findViewById(R.id.BSimpan);
		
		pDialog = new ProgressDialog(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Sent as user_imei in every request and passed to the photo upload.
		sIMEI = tm.getDeviceId();
		
		cbAuto = (CheckBox)findViewById(R.id.CBAuto);
		// Checked by default, so the save sends user_keep_login=1 unless the box is cleared.
		cbAuto.setChecked(true);
		
		// warna font requirement tag TextView
		tvNama.setText(Html.fromHtml("Nama <i><font color='#FF0000'>(harus diisi)</font></i>"));
		tvHP.setText(Html.fromHtml("HP <i><font color='#FF0000'>(harus diisi)</font></i>"));
		tvEmail.setText(Html.fromHtml("Email <i><font color='#FF0000'>(harus diisi)</font></i>"));

		// If getLocation throws, or returns null so that getLatitude throws, the empty catch
		// leaves both coordinates at 0.0 and the screen still opens.
		try {
			location = po.getLocation(getApplicationContext());
			latitude = location.getLatitude();
	        longitude= location.getLongitude();
		} catch (Exception e) { }
		
		spProvinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Object item = parent.getItemAtPosition(pos);
				provinsi_name = item.toString();
				
				// Selections made through setAdapter and setSelection are reported here as well;
				// comparing with the last province skips the city reload when the same province is
				// reported again, as happens for the one GrabURL has just restored.
				if (!provinsi_name.equals(provinsi_name_old)) {
					provinsi_name_old = provinsi_name;
					
					// Builds the city-list request for the chosen province; GrabURL2 reads it from
					// params.
					params = "jenis=7&user_imei="+sIMEI;
					params = params+"&provinsi_name="+provinsi_name;
					
					new GrabURL2().execute(params);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		spKota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Object item = parent.getItemAtPosition(pos);
				// Read by the save request; GrabURL and GrabURL2 also set it when they fill the
				// spinner.
				kota_name = item.toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		ibBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		bBrowse.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				// The flag, not the request code, decides which branch onActivityResult takes.
				requestCode = 1;
				isBrowseOrKamera = "Browse";
				startActivityForResult(photoGalleryIntent, requestCode);
			}
        });
		
		bKamera.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				requestCode = 20;
				isBrowseOrKamera = "Kamera";
				startActivityForResult(photoCaptureIntent, requestCode);
			}
        });
		
		ivLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The left arrow sends degrees=90 and the right arrow degrees=-90; GrabURL6
				// reloads the photo from the URL in its reply.
				jns = 0;
				params = "jenis=8";
				params = params+"&degrees=90";
				params = params+"&user_imei="+sIMEI;
				
				// No argument is needed because the task reads the params just assigned.
				new GrabURL6().execute();
			}
        });
		
		ivRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				jns = 0;
				params = "jenis=8";
				params = params+"&degrees=-90";
				params = params+"&user_imei="+sIMEI;
				
				new GrabURL6().execute();
			}
        });
		
		bSimpan.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
            	// Hides the keyboard so the result dialogs are not covered by it.
            	imm.hideSoftInputFromWindow(etKecamatan.getWindowToken(), 0);
            	
            	user_name  = etNama.getText().toString();
            	user_hp    = etHP.getText().toString();
            	user_email = etEmail.getText().toString();
            	
            	int selectedId = rgGender.getCheckedRadioButtonId();
            	// With no button checked the id is -1, findViewById gives null and gender_name
            	// becomes an empty string.
            	RadioButton rbGender = (RadioButton)findViewById(selectedId);
            	gender_name = rbGender == null ? "" : rbGender.getText().toString();
            	
            	member_alamat = etAlamat.getText().toString();
            	int intAuto = 0;
                if (cbAuto.isChecked()) { 
                	intAuto = 1; 
                }
            	member_kelurahan = etKelurahan.getText().toString();
            	member_kecamatan = etKecamatan.getText().toString();
            	
            	// The body is built before validation but is sent only when name, HP and email are
            	// filled in.
            	params = "jenis=6";
            	params = params+"&user_name="+sp.urlEncoding(user_name);
            	params = params+"&user_hp="+sp.urlEncoding(user_hp);
            	params = params+"&user_email="+sp.urlEncoding(user_email);
            	params = params+"&gender_name="+gender_name;
            	params = params+"&member_alamat="+sp.urlEncoding(member_alamat);
            	params = params+"&member_kelurahan="+sp.urlEncoding(member_kelurahan);
            	params = params+"&member_kecamatan="+sp.urlEncoding(member_kecamatan);
            	params = params+"&kota_name="+kota_name;
            	params = params+"&provinsi_name="+provinsi_name;
            	params = params+"&user_imei="+sIMEI;
            	params = params+"&user_password="+sp.urlEncoding(etPassword.getText().toString());
            	params = params+"&user_keep_login="+intAuto;
            	params = params+"&user_latitude="+String.valueOf(latitude);
        	    params = params+"&user_longitude="+String.valueOf(longitude);
            	
            	// Only length is tested, so text of spaces alone counts as filled; for example "
            	// " has length 3 and passes.
            	if (user_name.length() > 0 && user_hp.length() > 0 && user_email.length() > 0) {
            		boolean lanjut = true;
            		
            		// With a photo path, the upload runs first and GrabURL3 starts the save after
            		// a "Sukses" reply; without one, the save starts at once.
            		if (sFoto != null) {
            			if (sFoto.length() > 0) {
		    				lanjut = false;
		    				new GrabURL3().execute();
            			}
            		}
            		
		    		if (lanjut) {
		    			new GrabURL5().execute(params);
		    		}
               	} else {
               		// Reached when any of the three required fields is empty; nothing is sent.
               		AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
                	aDialog.setTitle(R.string.profil);
                	aDialog.setMessage("Nama, HP, dan Email tidak boleh kosong");
                	aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			dialog.dismiss();
                		}
               		});
               		
               		AlertDialog alert = aDialog.create();  
                	alert.show();
               	}
        	}
        });

		// muat data profil dari server
		params = "jenis=5&user_imei="+sIMEI;
		params = params+"&user_latitude="+String.valueOf(latitude);
	    params = params+"&user_longitude="+String.valueOf(longitude);
		
		new GrabURL().execute(params);
	}
	
	// untuk menerima return object dari photo gallery atau kamera
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // The branch follows the last button pressed; in both branches the result must match the
	    // stored code and be RESULT_OK, so a cancelled pick leaves sFoto unchanged.
	    if (isBrowseOrKamera.equals("Kamera")) {
		    if (this.requestCode == requestCode && resultCode == RESULT_OK) {
		        // Without an output location the camera returns only a small bitmap in the "data"
		        // extra, and that bitmap is what gets shown and saved.
		        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		        ivFoto.setImageBitmap(bitmap);
		        ivFoto.setAdjustViewBounds(true);
		        
		        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		        String imageFileName = "JPEG_" + timeStamp + "_";
		        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		        try {
		        	// createTempFile adds a random part after the prefix, so two captures within
		        	// the same second still get different files.
		        	File image = File.createTempFile(imageFileName, ".jpg", storageDir);
			        ByteArrayOutputStream stream = new ByteArrayOutputStream();
			        // Quality 100 is the highest JPEG setting and gives the largest file to
			        // upload.
			        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			        byte[] byteArray = stream.toByteArray();
	
		    		FileOutputStream fo = new FileOutputStream(image);
					try {
						fo.write(byteArray);
						fo.flush();
					} finally {
						fo.close();
					}
					// sFoto changes only after the write succeeds; on any failure it keeps its
					// previous value and the dialog below is shown.
					sFoto = image.getAbsolutePath();
		        } catch (Exception e) {
		        	AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
            		aDialog.setTitle("Picture");
            		aDialog.setMessage("File photo cannot be saved in gallery");
            		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					dialog.dismiss();
	    				}
           			});
            		
            		AlertDialog alert = aDialog.create();  
            		alert.show();
	    		}
		    }
	    } else {
		    if (this.requestCode == requestCode && resultCode == RESULT_OK) {
		        String[] filePathColumn = { MediaStore.Images.Media.DATA };
		        Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
		        // Cleared first so that a failed path lookup leads to the copy below instead of
		        // reusing an older path.
		        sFoto = null;
		        if (cursor != null) {
		        	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        	// moveToFirst is false for an empty cursor and getColumnIndex gives -1 for a
		        	// missing column; either way sFoto stays null.
		        	if (cursor.moveToFirst() && columnIndex >= 0) {
		        		sFoto = cursor.getString(columnIndex);
		        	}
		        	cursor.close();
		        }
		        // a provider that gives no file path: the picture is copied into a file of this app
		        if (sFoto == null) {
		        	try {
		        		// If opening or copying fails, the empty catch leaves sFoto null, so the
		        		// next save sends only the profile.
		        		File salinan = File.createTempFile("JPEG_", ".jpg", getCacheDir());
		        		InputStream in = getContentResolver().openInputStream(data.getData());
		        		FileOutputStream fo = new FileOutputStream(salinan);
		        		conn.salin(in, fo);
		        		fo.close();
		        		in.close();
		        		sFoto = salinan.getAbsolutePath();
		        	} catch (Exception e) { }
		        }
		        
		        // Default options decode the picture at full size.
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        Bitmap bm = BitmapFactory.decodeFile(sFoto, opts);
		        ivFoto.setImageBitmap(bm);
		        ivFoto.setAdjustViewBounds(true);
		    }
	    }
	}
	
	
	/**
	 * Loads the profile with jenis=5. Content starts as "No Network" and is replaced only when the
	 * reply is longer than one character, minus its last character; a 7-character reply keeps its
	 * first 6. The result is then handled as "Gagal", as "No Network", as a field list containing
	 * "|", or as any other text shown in a dialog.
	 */
	private class GrabURL extends AsyncTask<String, Void, Void> {
		private String Content = "No Network";
		
		protected void onPreExecute() {
			pDialog.setMessage("Loading...");
			pDialog.show();
	    }
		
		protected Void doInBackground(String... urls) {
			String hasil = conn.connPost(params);
			
	        int pjg = hasil.length();
	        if (pjg > 1) {
	        	Content = hasil.substring(0,pjg-1);
	        }
			return null;
	    }
	
		protected void onPostExecute(Void unused) {		
			pDialog.dismiss();
			
			if (Content.equals("Gagal")) {
				// NEW_TASK with CLEAR_TASK clears the current task before Registrasi starts, so
				// this screen is not left behind it.
				Intent registrasi = new Intent(getApplicationContext(), com.bridatia.gan.Registrasi.class);
		        registrasi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        startActivity(registrasi);
			} else if (Content.equals("No Network")){
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Sinyal");
        		aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
        		aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				// A new task is created for the retry because an AsyncTask instance can be
        				// executed only once.
        				new GrabURL().execute(params);
        			}
        		});
        		aDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			} else if (Content.contains("|")) {
				try {
					// Entries are read by position: 0 etNama, 1 etHP, 2 etEmail, 3 etAlamat, 4
					// etKelurahan, 5 etKecamatan, 6 provinsi_name, 7 province list, 8 kota_name, 9
					// city list, 10 gender, 11 photo URL; each later entry is read only once
					// jum_konten reaches it.
					int jum_konten = sp.jumProcessString(Content,"|");
					if (jum_konten > 0) {
						String[] konten = sp.processString(Content,"|",jum_konten);
						
						etNama.setText(konten[0]);
						etHP.setText(konten[1]);
						etEmail.setText(konten[2]);
						if (jum_konten >= 4) {
							if (konten[3] != null) {
								etAlamat.setText(konten[3]);
							}
						}
						if (jum_konten >= 5) {
							if (konten[4] != null) {
								etKelurahan.setText(konten[4]);
							}
						}
						if (jum_konten >= 6) {
							if (konten[5] != null) {
								etKecamatan.setText(konten[5]);
							}
						}
						if (jum_konten >= 8) {
							// The province list inside entry 7 is separated with "#", not "|".
							int jum_provinsi = sp.jumProcessString(konten[7],"#");
							String[] provinsi = sp.processString(konten[7],"#",jum_provinsi);
							adapterProvinsi = new ArrayAdapter<String>(Profil.this,android.R.layout.simple_spinner_dropdown_item,provinsi);
							spProvinsi.setAdapter(adapterProvinsi);

							if (jum_provinsi > 0) {
								if (konten[6] != null) {
									provinsi_name = konten[6];
									// Set before setSelection, so that when the listener reports
									// this province it matches and sends no jenis=7 request,
									// keeping the city list from this reply.
									provinsi_name_old = provinsi_name;
									spProvinsi.setSelection(adapterProvinsi.getPosition(provinsi_name));
								}
							}
						}
						if (jum_konten >= 10) {
							// The city list in entry 9 also uses "#"; entry 8 is then selected and
							// kept in kota_name for the save.
							int jum_kota = sp.jumProcessString(konten[9],"#");
							String[] kota = sp.processString(konten[9],"#",jum_kota);
							adapterKota = new ArrayAdapter<String>(Profil.this,android.R.layout.simple_spinner_dropdown_item,kota);
							spKota.setAdapter(adapterKota);
							
							if (jum_kota > 0) {
								if (konten[8] != null) {
									kota_name = konten[8];
									spKota.setSelection(adapterKota.getPosition(kota_name));
								}
							}
						}
						if (jum_konten >= 11) {
							// Any value other than the text of R.string.pria, including an empty
							// one, checks rbWanita.
							if (konten[10].equals(getResources().getString(R.string.pria))) {
								rbPria.setChecked(true);
								rbWanita.setChecked(false);
							} else {
								rbPria.setChecked(false);
								rbWanita.setChecked(true);
							}
						}
						if (jum_konten >= 12) {
							// The photo URL in entry 11 is fetched in a separate task, so the form
							// is filled before the picture arrives.
							new DownloadImageTask(ivFoto).execute(konten[11]);
							ivFoto.setAdjustViewBounds(true);
						}
					}
				} catch (Exception e) {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
	        		aDialog.setTitle("Error");
	        		// String.valueOf turns a null exception message into the text "null", so the
	        		// dialog always has a message.
	        		aDialog.setMessage(String.valueOf(e.getMessage()));
	        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				dialog.dismiss();
	        			}
	        		});
	        		
	        		AlertDialog alert = aDialog.create();  
	        		alert.show();
				}
			} else {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle(R.string.profil);
        		aDialog.setMessage(Content);
        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			}
	    }
	}
	
	/**
	 * Fetches the cities for the chosen province with jenis=7. A reply containing "|" fills spKota
	 * and selects its first entry, storing it in kota_name so the save has a city even if the user
	 * picks none; a reply without "|" never fills the spinner and is shown as text.
	 */
	private class GrabURL2 extends AsyncTask<String, Void, Void> {
		private String Content = "No Network";
		
		protected void onPreExecute() {
			pDialog.setMessage("Loading kota/kab...");
			pDialog.show();
	    }
		
		protected Void doInBackground(String... urls) {
			String hasil = conn.connPost(params);
			
	        int pjg = hasil.length();
	        if (pjg > 1) {
	        	Content = hasil.substring(0,pjg-1);
	        }
			return null;
	    }
	
		protected void onPostExecute(Void unused) {		
			pDialog.dismiss();
			
			if (Content.contains("|")) {
				try {
					int jum_kota = sp.jumProcessString(Content,"|");
					String[] kota = sp.processString(Content,"|",jum_kota);
					adapterKota = new ArrayAdapter<String>(Profil.this,android.R.layout.simple_spinner_dropdown_item,kota);
					spKota.setAdapter(adapterKota);
					// Only when jum_kota is above zero is the first city read and selected.
					if (jum_kota > 0) {
						if (kota[0] != null) {
							kota_name = kota[0];
							spKota.setSelection(adapterKota.getPosition(kota_name));
						}
					}
				} catch (Exception e) {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
	        		aDialog.setTitle("Error");
	        		aDialog.setMessage(String.valueOf(e.getMessage()));
	        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				dialog.dismiss();
	        			}
	        		});
	        		
	        		AlertDialog alert = aDialog.create();  
	        		alert.show();
				}
			} else if (Content.equals("No Network")){
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Sinyal");
        		aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
        		aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				new GrabURL2().execute(params);
        			}
        		});
        		aDialog.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			} else {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Kota/Kab");
        		aDialog.setMessage(Content);
        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			}
	    }
	}
	
	/**
	 * Uploads the file at sFoto with connPostFile. A reply containing "Sukses" starts GrabURL5
	 * with the profile body kept in paramsSimpan; "No Network" offers a retry, and any other reply
	 * is shown.
	 */
	private class GrabURL3 extends AsyncTask<String, Void, Void> {
		private String Content = "No Network";
		// the profile request that was built when the upload started
		private String paramsSimpan = params;
		
		protected void onPreExecute() {
			pDialog.setMessage("Upload Foto...");
			pDialog.show();
	    }
		
		protected Void doInBackground(String... urls) {
			String hasil = conn.connPostFile(sFoto,sIMEI,1,"","","");
			
	        int pjg = hasil.length();
	        if (pjg > 1) {
	        	Content = hasil.substring(0,pjg-1);
	        }
			return null;
	    }
	
		protected void onPostExecute(Void unused) {		
			pDialog.dismiss();
			
			if (Content.contains("Sukses")) {
				// params may have been replaced during the upload, for example by a province
				// change posting jenis=7, so the saved body is put back before the save reads it.
				params = paramsSimpan;
				new GrabURL5().execute(params);
			} else if (Content.equals("No Network")){
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Sinyal");
        		aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
        		aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				new GrabURL3().execute();
        			}
        		});
        		aDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			} else {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Upload Foto");
        		aDialog.setMessage(Content);
        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			}
	    }
	}
	
	/**
	 * Sends the jenis=6 save. Unlike the upload and rotate tasks it needs the reply to equal
	 * "Sukses" exactly; a longer reply that contains it is shown as a message.
	 */
	private class GrabURL5 extends AsyncTask<String, Void, Void> {
		private String Content = "No Network";
		
		protected void onPreExecute() {
			pDialog.setMessage("Simpan Profil...");
			pDialog.show();
	    }
		
		protected Void doInBackground(String... urls) {
			String hasil = conn.connPost(params);
			
	        int pjg = hasil.length();
	        if (pjg > 1) {
	        	Content = hasil.substring(0,pjg-1);
	        }
			return null;
	    }
	
		protected void onPostExecute(Void unused) {		
			pDialog.dismiss();
			
			if (Content.equals("Sukses")) {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Profil");
        		aDialog.setMessage("Profil berhasil disimpan");
        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			} else if (Content.equals("No Network")){
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Sinyal");
        		aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
        		aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				new GrabURL5().execute(params);
        			}
        		});
        		aDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			} else {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle(R.string.profil);
        		aDialog.setMessage(Content);
        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				// After a reply other than "Sukses" or "No Network", pressing Ok clears
        				// sFoto, so the next save posts only the profile without uploading the
        				// photo again.
        				sFoto = "";
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			}
	    }
	}
	
	/**
	 * Rotates the stored photo with jenis=8. A reply containing "Sukses" is read like the other
	 * lists, and entry 1, when present, is the URL the photo is reloaded from.
	 */
	private class GrabURL6 extends AsyncTask<String, Void, Void> {
		private String Content = "No Network";
		
		protected void onPreExecute() {
			pDialog.setMessage("Rotate...");
			pDialog.show();
	    }
		
		protected Void doInBackground(String... urls) {
			String hasil = conn.connPost(params);
			
	        int pjg = hasil.length();
	        if (pjg > 1) {
	        	Content = hasil.substring(0,pjg-1);
	        }
			return null;
	    }
	
		protected void onPostExecute(Void unused) {		
			pDialog.dismiss();
			
			if (Content.contains("Sukses")) {
				try {
					int jum_konten = sp.jumProcessString(Content,"|");
					if (jum_konten > 0) {
						String[] konten = sp.processString(Content,"|",jum_konten);

						// Entry 0 is not used; only entry 1 is needed, so at least two entries
						// must be present.
						if (jum_konten > 1) {
							if (konten[1] != null) {
								new DownloadImageTask(ivFoto).execute(konten[1]);
								ivFoto.setAdjustViewBounds(true);
							}
						}
					}
				} catch (Exception e) {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
	        		aDialog.setTitle("Error");
	        		aDialog.setMessage(String.valueOf(e.getMessage()));
	        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				dialog.dismiss();
	        			}
	        		});
	        		
	        		AlertDialog alert = aDialog.create();  
	        		alert.show();
				}
			} else if (Content.equals("No Network")){
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle("Sinyal");
        		aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
        		aDialog.setPositiveButton("Ulangi", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				new GrabURL6().execute(params);
        			}
        		});
        		aDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			} else {
				AlertDialog.Builder aDialog = new AlertDialog.Builder(Profil.this);
        		aDialog.setTitle(R.string.profil);
        		aDialog.setMessage(Content);
        		aDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        			}
        		});
        		
        		AlertDialog alert = aDialog.create();  
        		alert.show();
			}
	    }
	}
	
	/**
	 * Fetches an image from a URL off the main thread and places it in the ImageView given to the
	 * constructor.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	
	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap icon = null;
	        // Any failure, including a bad URL or a network error, is swallowed and leaves icon
	        // null.
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            icon = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	        }
	        return icon;
	    }
	
	    protected void onPostExecute(Bitmap result) {
	        // A null bitmap clears the image view instead of keeping the old picture.
	        bmImage.setImageBitmap(result);
	    }
	}
	
	@Override
	protected void onPause() {
		// The shared dialog is closed when the activity leaves the foreground; a task that
		// finishes later calls dismiss again on the same dialog.
		pDialog.dismiss();
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * NEW_TASK with CLEAR_TASK clears the task before Utama starts, so this screen is removed even
	 * though super.onBackPressed is not called.
	 */
	public void onBackPressed() {		
		Intent utama = new Intent(getApplicationContext(), com.bridatia.gan.Utama.class);
        utama.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(utama);
    }
}
