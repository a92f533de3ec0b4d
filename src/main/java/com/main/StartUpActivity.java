/*
 * Shows the start-up layout for one second and then opens the guide pages on the first launch or
 * FirstActivity on later ones. Whether this is the first launch comes from a "count" integer in
 * private preferences, which the first run raises from 0.
 */
package com.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.util.MStartActivity;
import com.guidepage.GuidePage;

import java.util.Timer;
import java.util.TimerTask;

public class StartUpActivity extends Activity {
	private SharedPreferences preferences; 
	private int count ;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_up);
		preferences = getSharedPreferences("count", MODE_PRIVATE);  
        // Read once here, so the timer task decides from the value at creation time.
        count = preferences.getInt("count", 0);  
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A missing key reads as 0, so a fresh install takes this branch exactly once;
				// later launches find 1.
				if(count==0){
					MStartActivity.go(StartUpActivity.this, GuidePage.class);  
					StartUpActivity.this.finish();  
					SharedPreferences.Editor editor = preferences.edit();  
					editor.putInt("count", ++count);  
					editor.commit(); 
				}else {
					MStartActivity.go(StartUpActivity.this, FirstActivity.class);
					StartUpActivity.this.finish();
				}
			}
		};
		// One-shot task: it runs on the Timer's background thread after 1000 ms.
		timer.schedule(task, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left with back before the second is up: no screen opens after this one is gone.
		timer.cancel();
	}

}
