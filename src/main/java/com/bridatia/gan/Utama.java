/*
 * Runs the app's home screen: an action bar with a drawer toggle, four image buttons that open
 * other activities, and a drawer menu whose account rows stay hidden until a server reply decides
 * which to show. On creation it reads the device id and location, builds a "jenis=1" query into
 * the shared params field and starts GrabURL, which posts it in the background. A reply containing
 * "|" fills in the name, photo (fetched by DownloadImageTask) and balance rows, while a reply
 * containing "Buat Akun" shows the sign-up row instead. While the screen is resumed, a Handler
 * runnable rotates three headline images. Confirming the back dialog posts a "jenis=3" query
 * through GrabURLLogout and finishes the activity.
 */
package com.bridatia.gan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class Utama extends Activity {
	Koneksi conn=new Koneksi(); StringProcess sp=new StringProcess();
	TableLayout tUtama; TextView tvSaku, tvUser, tvBigSpasi; Button btnRowAkun, btnRowNama, btnRowLogout, btnRowSaldo, btnRowChat, btnRowVersi;
	ImageButton ibInformasi, ibKejuaraan, ibSSB, ibECommerce;
	TableRow trBigSpasi; DrawerLayout mDrawerLayout; ActionBarDrawerToggle mDrawerToggle; Posisi po=new Posisi();
	/**
	 * params holds the query that was built last; GrabURL and GrabURLLogout post this field rather
	 * than their execute argument, so it must be set before either task runs. pDialog is shared by
	 * GrabURL and the lifecycle methods.
	 */
	ColorDrawable cDrawable; String params=null, read=null; ProgressDialog pDialog; TelephonyManager tm=null;
	/**
	 * latitude and longitude stay 0 when the location lookup fails, so requests then carry "0.0"
	 * for both.
	 */
	String user_imei=null; Location location; double latitude=0, longitude=0; ImageView ivHeadline, ivCircle, ivCircle2, ivCircle3, ivRowFoto;
	/**
	 * spasi counts one-second ticks from 0 to 4, and headline picks the next of three headline
	 * images, cycling 1, 2, 3.
	 */
	final Handler mHandler = new Handler(); Runnable timer1; int spasi=0, headline=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.utama);
		ActionBar actionBar=getActionBar();
		actionBar.setTitle("    Garuda Anak Nusantara");
		// A transparent icon leaves only the padded title visible in the action bar.
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionBar.setDisplayHomeAsUpEnabled(true);
		cDrawable=new ColorDrawable(); cDrawable.setColor(getResources().getColor(R.color.latar));
		actionBar.setBackgroundDrawable(cDrawable);
		mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle ties the home button to the drawer; onPostCreate, onConfigurationChanged and
		// onOptionsItemSelected all forward to it so its icon state stays in step.
		mDrawerToggle=new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu_ex,
				R.string.buka, R.string.tutup);
		mDrawerLayout.setDrawerListener(mDrawerToggle); getActionBar().setDisplayHomeAsUpEnabled(true);

		tvSaku=(TextView)findViewById(R.id.TVSaku);
		btnRowAkun=(Button)findViewById(R.id.BtnMenuAkun); btnRowNama=(Button)findViewById(R.id.BtnMenuNama);
		ivRowFoto=(ImageView)findViewById(R.id.ImgMenuFoto);
		btnRowSaldo=(Button)findViewById(R.id.BtnMenuSaldo); btnRowLogout=(Button)findViewById(R.id.BtnMenuLogout);
		btnRowChat=(Button)findViewById(R.id.BtnMenuChat); btnRowVersi=(Button)findViewById(R.id.BtnMenuVersi); 
		ibInformasi=(ImageButton)findViewById(R.id.IBInformasi); ibKejuaraan=(ImageButton)findViewById(R.id.IBKejuaraan);
		ibSSB=(ImageButton)findViewById(R.id.IBSSB); ibECommerce=(ImageButton)findViewById(R.id.IBECommerce);
		pDialog=new ProgressDialog(this); 
		// The device id is read once here and sent as user_imei in both the start and the logout
		// query.
		tm=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); user_imei=tm.getDeviceId();
		// Any exception here, including a null location, is swallowed and leaves the coordinates
		// at 0.
		try {
			location=po.getLocation(getApplicationContext());
			latitude=location.getLatitude(); longitude=location.getLongitude();
		} catch (Exception e) {}
		
		ivHeadline=(ImageView)findViewById(R.id.IVHeadline); ivCircle=(ImageView)findViewById(R.id.IVCircle);
		ivCircle2=(ImageView)findViewById(R.id.IVCircle2); ivCircle3=(ImageView)findViewById(R.id.IVCircle3);

		// Account rows start hidden and only GrabURL's reply makes them visible; the version row
		// is the one row that is always shown.
		btnRowAkun.setVisibility(Button.GONE); btnRowNama.setVisibility(Button.GONE); ivRowFoto.setVisibility(ImageView.GONE); btnRowLogout.setVisibility(Button.GONE);
		btnRowSaldo.setVisibility(Button.GONE); btnRowChat.setVisibility(Button.GONE);
		// The label is rendered as HTML, with a black "Versi: " prefix and the version string in
		// blue.
		String isi="<font color='#000000'>Versi: </font><font color='#0000FF'>"+getResources().getString(R.string.versi)+"</font>";
		btnRowVersi.setText(Html.fromHtml(isi));
		
		btnRowNama.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Every navigation uses NEW_TASK with CLEAR_TASK, which clears the existing task
				// first, so this screen is not left on the back stack behind the target.
				Intent myIntent = new Intent(getApplicationContext(), Profil.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});
		
		ivRowFoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), Profil.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});

		btnRowChat.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), ChatIsi.class);
				// The chat screen receives pelaku_id set to "gan".
				myIntent.putExtra("pelaku_id", "gan");
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});

		btnRowAkun.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), Registrasi.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});
		
		// Tapping the tvSaku label opens Registrasi, just as the account row does.
		tvSaku.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), Registrasi.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});

		ibInformasi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), Informasi.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});

		ibKejuaraan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), Kejuaraan.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});
		
		ibSSB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), SSB.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// SSB receives read set to "Utama".
				myIntent.putExtra("read", "Utama");
				startActivity(myIntent);
			}
		});
		
		ibECommerce.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), ECommerce.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});

		btnRowLogout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Logout reuses the back-press confirmation, so it sends the logout query only
				// after "Ya" is pressed.
				onBackPressed();
			}
		});
		
		btnRowSaldo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent myIntent = new Intent(getApplicationContext(), Saldo.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		});
		
		// Example: device id "123" with no location gives
		// "jenis=1&user_imei=123&user_latitude=0.0&user_longitude=0.0".
		params="jenis=1&user_imei="+user_imei;
		params=params+"&user_latitude="+String.valueOf(latitude);
		params=params+"&user_longitude="+String.valueOf(longitude);
		new GrabURL().execute(params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new runnable is built on each resume, and it reposts itself every second until onPause
		// removes it.
		timer1 = new Runnable() {
			public void run() {
				spasi++;
				// On every fifth tick the image set changes and the dot highlighted with
				// circle2_ex follows the headline shown, so a full cycle of three headlines takes
				// 15 seconds.
				if (spasi==5){
					if (headline==1){
						ivHeadline.setImageResource(R.drawable.headline_ex);
						ivCircle.setImageResource(R.drawable.circle2_ex);
						ivCircle2.setImageResource(R.drawable.circle_ex);
						ivCircle3.setImageResource(R.drawable.circle_ex);
						headline++;
					}else if (headline==2){
						ivHeadline.setImageResource(R.drawable.headline2_ex);
						ivCircle.setImageResource(R.drawable.circle_ex);
						ivCircle2.setImageResource(R.drawable.circle2_ex);
						ivCircle3.setImageResource(R.drawable.circle_ex);
						headline++;
					}else if (headline==3){
						ivHeadline.setImageResource(R.drawable.headline3_ex);
						ivCircle.setImageResource(R.drawable.circle_ex);
						ivCircle2.setImageResource(R.drawable.circle_ex);
						ivCircle3.setImageResource(R.drawable.circle2_ex);
						headline=1;
					}
					spasi=0;
				}
				mHandler.postDelayed(this, 1000);
			}
		};

		// The first tick comes one second after resume. Because spasi and headline keep their
		// values across pauses, the rotation resumes where it stopped.
		mHandler.postDelayed(timer1, 1000);
	}
	
	@Override
	protected void onPause() {
		// Removing the callback stops the rotation while the screen is hidden; without this the
		// runnable would keep reposting itself.
		mHandler.removeCallbacks(timer1);
		// Dismissing the progress dialog here keeps it from staying attached to a paused or
		// destroyed window.
		pDialog.dismiss();
		super.onPause();
	}
		
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(timer1);
		pDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		mDrawerToggle.onConfigurationChanged(config);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // The toggle consumes the home button so that it opens or closes the drawer.
	  if (mDrawerToggle.onOptionsItemSelected(item)) {
	    return true;
	  }
	  return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// "Ya" sends the logout query and finishes the activity, while "Tidak" only closes the
		// dialog.
		AlertDialog.Builder aDialog=new AlertDialog.Builder(this);
		aDialog.setTitle("Keluar"); aDialog.setMessage("Yakin mau keluar?");
		aDialog.setPositiveButton("Ya",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1){
				dialog.dismiss();
				params="jenis=3&user_imei="+user_imei;
				params=params+"&user_latitude="+String.valueOf(latitude);
				params=params+"&user_longitude="+String.valueOf(longitude);
				// The task is started and the activity finishes at once without waiting for the
				// reply; the task still reads params on its background thread.
				new GrabURLLogout().execute(params);
				Utama.this.finish();
			}
		});
		aDialog.setNegativeButton("Tidak",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int arg1){
				dialog.dismiss();
			}
		});
		AlertDialog alert=aDialog.create();
		alert.show();
	}
	
	/**
	 * Fetches a bitmap from the first URL argument and sets it on the given ImageView. On an
	 * exception it shows the message in a dialog on the UI thread and returns null, which clears
	 * the image.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay=urls[0]; Bitmap icon=null;
	        try {
	            InputStream in=new URL(urldisplay).openStream();
	            // decodeStream returns null instead of throwing when the bytes cannot be decoded,
	            // so that case shows no dialog.
	            icon=BitmapFactory.decodeStream(in); in.close();
	        } catch (final Exception e) {
	        	// A dialog is built and shown on the UI thread only.
	        	runOnUiThread(new Runnable(){ public void run(){
	        	final AlertDialog.Builder aDialog=new AlertDialog.Builder(Utama.this);
	        	aDialog.setTitle("Utama"); aDialog.setMessage(String.valueOf(e.getMessage()));
				aDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int arg1){
						dialog.dismiss();
					}
				});
				AlertDialog alert=aDialog.create();
				alert.show();
	        	}});
	        }
	        return icon;
	    }
	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	    }
	}
	
	private class GrabURL extends AsyncTask<String, Void, Void> {
		/**
		 * Content keeps "No Network" unless the reply is longer than one character, and that value
		 * is what triggers the retry dialog.
		 */
		private String Content="No Network";
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Loading..."); pDialog.show();
		}
		@Override
		protected Void doInBackground(String... urls) {
			String hasil=conn.connPost(params); //Fungsi connect
			// Example: the reply "abc\n" (4 characters) becomes "abc", while a reply of 0 or 1
			// character leaves "No Network".
			int pjg=hasil.length(); //Fungsi substring karena hasil ada carriage return
			if (pjg > 1){ //Fungsi substring karena hasil ada carriage return
				Content=hasil.substring(0, pjg-1); //Fungsi substring karena hasil ada carriage return
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
			pDialog.dismiss();
			if (Content.equals("No Network")){
				AlertDialog.Builder aDialog=new AlertDialog.Builder(Utama.this);
				aDialog.setTitle("Sinyal");
				aDialog.setMessage("Sinyal lemah, silakan ulangi atau tekan Ok");
				aDialog.setPositiveButton("Ulangi",new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface dialog, int arg1){
		            	// "Ulangi" starts a fresh GrabURL with the current params; an AsyncTask
		            	// instance can only be executed once.
		            	dialog.dismiss(); new GrabURL().execute(params);
		            }
		        });
				aDialog.setNegativeButton("Ok",new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int arg1){
		                dialog.dismiss();
		            }
		        });
				AlertDialog alert=aDialog.create();
				alert.show();
			}else if (Content.contains("|")){
				try {
					int jum_konten=sp.jumProcessString(Content, "|");
					// The rows are filled and shown only when jumProcessString reports a positive
					// count for "|".
					if (jum_konten > 0){
						String[] konten=sp.processString(Content, "|", jum_konten);
						btnRowNama.setText(konten[0]);
						String isi="<font color='#000000'>Saku Digital: </font><font color='#0000FF'>"+konten[2]+"</font>";
						btnRowSaldo.setText(Html.fromHtml(isi));
						new DownloadImageTask(ivRowFoto).execute(konten[1]);
						// The sign-up row is hidden and the name, photo, logout, balance and chat
						// rows are shown.
						btnRowAkun.setVisibility(Button.GONE); btnRowNama.setVisibility(Button.VISIBLE);
						ivRowFoto.setVisibility(ImageView.VISIBLE);
						btnRowLogout.setVisibility(Button.VISIBLE); btnRowSaldo.setVisibility(Button.VISIBLE);
						btnRowChat.setVisibility(Button.VISIBLE);
					}
				} catch (Exception e) {
					final AlertDialog.Builder aDialog=new AlertDialog.Builder(Utama.this);
					aDialog.setTitle("Error"); aDialog.setMessage(String.valueOf(e.getMessage()));
					aDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int arg1){
							dialog.dismiss();
						}
					});
					AlertDialog alert=aDialog.create();
					alert.show();
				}
			}else if (Content.contains("Buat Akun")){
				tvSaku.setText(Content);
				btnRowAkun.setVisibility(Button.VISIBLE); btnRowNama.setVisibility(Button.GONE);
				ivRowFoto.setVisibility(ImageView.GONE);
				btnRowLogout.setVisibility(Button.GONE); btnRowSaldo.setVisibility(Button.GONE);
				btnRowChat.setVisibility(Button.GONE);
			}
		}
	}
	
	/**
	 * Posts the shared params and ignores the reply, with no progress dialog, because the activity
	 * is finishing while it runs.
	 */
	private class GrabURLLogout extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {}
		@Override
		protected Void doInBackground(String... urls) {
			conn.connPost(params); //Fungsi connect
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
		}
	}
}
