package com.bridatia.gan;

import android.app.Activity;
import android.os.Bundle;

/**
 * Chat screen, opened with the extra pelaku_id. It shows the chat_isi layout.
 */
public class ChatIsi extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_isi);
	}
}
