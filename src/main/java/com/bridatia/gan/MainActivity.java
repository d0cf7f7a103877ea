/*
 * Shows activity_main and, while resumed, posts a one-second tick that starts Utama in a fresh
 * task on its third run. onResume posts the tick and onPause removes it.
 */
package com.bridatia.gan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

public class MainActivity extends Activity {
	// Run main menu
	Runnable timer1;
	final Handler mHandler = new Handler();
	/**
	 * Counts ticks; onResume never resets it, so ticks before a pause still count.
	 */
	int spasi=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(timer1);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(timer1);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		timer1 = new Runnable() {
			@Override
			public void run() {
				spasi++;
				// Equals 3 only once, so later ticks keep reposting without relaunching.
				if (spasi == 3) {
					Intent intent = new Intent(getApplicationContext(),
						Utama.class);
					// Clearing the task drops this activity, so Back cannot return here.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				mHandler.postDelayed(this, 1000);
			}
		};
		mHandler.postDelayed(timer1, 1000);
	}
}
