/*
 * Full-screen start screen that fires configuration and category requests, then hands off to
 * SplashNavigator after three seconds.
 */
package com.elvevik.friends;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.elvevik.fenvolin.request.CategoryRequest;
import com.elvevik.fenvolin.request.ConfigRequest;
import com.elvevik.fenvolin.util.FileStorage;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and the no-title feature are both set before setContentView, which
		// the title feature requires.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		String guid = FileStorage.getGuid(this);
		Map<String, String> configParams = new HashMap<String, String>();
		configParams.put("guid", guid);
		// Both requests take the application context and no reply message, and nothing on this
		// screen waits for them.
		ConfigRequest configRequest = new ConfigRequest(this.getApplicationContext(), configParams);
		configRequest.execute();
		Map<String, String> params = new HashMap<String, String>();
		params.put("guid", guid);
		CategoryRequest request = new CategoryRequest(this.getApplicationContext(), params);
		request.execute();
		
		Handler handler = new Handler();
		Runnable r = new SplashNavigator(this);
		// The 3000 ms delay runs whether or not the requests have finished, and the posted
		// runnable keeps this activity referenced until it runs.
		handler.postDelayed(r, 3000);
	}
}
