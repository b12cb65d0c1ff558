/*
 * Shows the splash layout, then after a short delay picks the next screen, starts it and finishes
 * itself so Back does not return here.
 */
package com.lorvivan.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorvivan.client.R;
import com.lorvivan.client.ui.main.MainActivity;
import com.lorvivan.client.user.CurrentUserManager;

/**
 * 启动页：首次启动进入引导页（WelcomeActivity 写入 first_pref/isFirstIn），
 * 之后已登录进入主页，未登录进入登录页。
 */
public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds passed to postDelayed.
	 */
	private static final int SPLASH_DELAY = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Class<?> next;
				// The default of true sends a fresh install with no stored flag to the welcome
				// screen; the login check runs only once the flag is false.
				if (getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
					next = WelcomeActivity.class;
				} else if (CurrentUserManager.getCurrentUser() != null) {
					next = MainActivity.class;
				} else {
					next = LoginActivity.class;
				}
				startActivity(new Intent(SplashActivity.this, next));
				finish();
			}
		}, SPLASH_DELAY);
	}
}
