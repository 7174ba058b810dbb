package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.os.Bundle;

import com.app.free.studio.spring.locker.R;

/** The launcher Activity: it shows the lock screen until an entry unlocks it. */
public class LockScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LockManagerView casts its Context to Activity, so this layout must be inflated with this
		// Activity as its Context.
		setContentView(R.layout.lock_screen);
	}
}
