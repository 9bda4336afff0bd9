/*
 * Has no screen of its own: onCreate starts MainActivity with the FIRST extra and TasksService
 * with the tweet-request flag.
 */
package com.solvario.chinesehln.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvario.chinesehln.services.TasksService;

/**
 * The launcher: opens the main tabs with the launch-time version check, asks for the ticker's
 * tweets, and finishes.
 */
public class LauncherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class).putExtra("FIRST", "FIRST"));
		startService(new Intent(this, TasksService.class).putExtra(TasksService.REQUSET_TWITTER, true));
		// Finishing at once keeps this empty activity off the back stack, so back from the main
		// screen does not return here.
		finish();
	}
}
