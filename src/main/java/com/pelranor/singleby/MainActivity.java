package com.pelranor.singleby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.AndroidApiSdk;

// The launcher: the game's activity, whose lifecycle the SDK bridge follows.
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApiSdk.Ini(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AndroidApiSdk.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidApiSdk.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AndroidApiSdk.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AndroidApiSdk.onStop();
	}

	@Override
	protected void onDestroy() {
		AndroidApiSdk.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AndroidApiSdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AndroidApiSdk.onActivityResult(requestCode, resultCode, data);
	}
}
