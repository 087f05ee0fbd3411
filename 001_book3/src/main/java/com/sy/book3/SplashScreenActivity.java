package com.sy.book3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreenActivity extends Activity {

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Chooses the splash layout by the current orientation.
	if (GeneralUtil.isPortrait(this)) {
        setContentView(R.layout.twinsy_splash_screen); // portrait layout resource
    } else {
        setContentView(R.layout.twinsy_splash_screen_land); // landscape layout resource
    }
	// After one second opens MainActivity with "welcome" set, then finishes so Back does not
	// return to the splash; nothing is opened once the splash was closed (Back) before then.
	new Handler().postDelayed(new Runnable() {
		 
        // Using handler with postDelayed called runnable run method

        @Override
        public void run() {
            if (isFinishing()) return;
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            i.putExtra("welcome", true);
            startActivity(i);
 
            // close this activity
            finish();
        }
    }, 1000); // Here, the time is 1000 milliseconds = 1 second

	
}	

}
