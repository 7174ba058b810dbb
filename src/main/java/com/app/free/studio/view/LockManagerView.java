package com.app.free.studio.view;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.app.free.studio.spring.locker.R;

/**
 * The lock screen's root. It hands itself to the PasswordView and closes the lock screen's
 * Activity when an entry is confirmed, with a result code that tells the starter what was asked.
 */
public class LockManagerView extends FrameLayout {

	/**
	 * The codes start at RESULT_FIRST_USER, so they never equal RESULT_OK or RESULT_CANCELED.
	 */
	public static final int RESULT_LOCKOUT = Activity.RESULT_FIRST_USER;
	public static final int RESULT_RESET = Activity.RESULT_FIRST_USER + 1;
	public static final int RESULT_CHANGE = Activity.RESULT_FIRST_USER + 2;
	public static final int RESULT_PENDING_UNLOCK = Activity.RESULT_FIRST_USER + 3;

	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((PasswordView) findViewById(R.id.password_view)).setLockManager(this);
	}

	public void unlock() {
		finish(Activity.RESULT_OK);
	}

	public void handleLockout() {
		finish(RESULT_LOCKOUT);
	}

	public void handleReset() {
		finish(RESULT_RESET);
	}

	public void handleChange() {
		finish(RESULT_CHANGE);
	}

	public void handlePendingUnlock() {
		finish(RESULT_PENDING_UNLOCK);
	}

	/** Opens the phone's dialer, with the number when one is given. */
	public void handleEmergency(String number) {
		// With no number, the intent has no data and the dialer opens empty.
		getContext().startActivity(new Intent(Intent.ACTION_DIAL,
				number == null ? null : Uri.parse("tel:" + number)));
	}

	/** Starts the emergency dialer over the lock screen; the lock stays. */
	public void openEmergencyCall(boolean newTask) {
		Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
		if (newTask) {
			// Starting an Activity from a Context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}

	private void finish(int resultCode) {
		// The Context must be the Activity itself; a wrapping Context fails this cast.
		Activity activity = (Activity) getContext();
		// The result must be set before finish() for the starter to receive it.
		activity.setResult(resultCode);
		activity.finish();
	}
}
