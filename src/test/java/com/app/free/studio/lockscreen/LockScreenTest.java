/*
 * Drives the lock screen under Robolectric. Each test writes settings to the default preferences,
 * launches LockScreenActivity and sends touches through the Activity's window, so the PageSwitcher
 * sees every gesture too. Helpers work out painted key centres from dimension resources, count lit
 * PIN steps by the drawable each was created from, read vibration time, and advance the paused
 * main looper so delayed unlocks and resets run. Recorder is a Canvas that logs circles, texts and
 * bitmaps instead of painting them. Every launch reassigns the static activity and view, and tests
 * read them only after launching.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.spring.locker.R;
import com.app.free.studio.view.LockManagerView;
import com.app.free.studio.view.PasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The PIN keypad, through the launcher Activity; the stored PIN is 1234. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * FontHelper ignores an unreadable path, so the test expecting a changed typeface needs this
	 * file on the machine.
	 */
	static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf";
	static Activity activity;
	static PasswordView view;

	static SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	static void launch() {
		// setup() runs create, start, resume and visible, so the view is laid out before tests
		// measure it.
		activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		view = activity.findViewById(R.id.password_view);
	}

	void launchPin() {
		settings().putString("key_password", "1234").commit();
		launch();
	}

	static void advance(long millis) {
		// The paused looper runs posted tasks only as its clock moves; advance(199) then
		// advance(1) brackets a 200 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Sends one touch event at the view's point (x, y), through the Activity's window. */
	static void touch(View target, int action, float x, float y) {
		int[] at = new int[2];
		// Window coordinates are needed because the Activity dispatches the event from the decor
		// view downwards.
		target.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The centre of the painted key at a position, at PIN size 1. */
	static float[] key(int position) {
		// Positions 1 to 9 form a 3x3 grid around the view's centre, with 0 two gaps below it; a
		// gap is a key diameter plus the side padding.
		int radius = view.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
		int gap = radius * 2 + view.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
		float x = view.getWidth() / 2, y = view.getHeight() / 2;
		if (position == 0) {
			return new float[]{x, y + 2 * gap};
		}
		// Position 7: (7-1)%3-1 is -1 and (7-1)/3-1 is 1, so one gap left of centre and one below.
		return new float[]{x + ((position - 1) % 3 - 1) * gap, y + ((position - 1) / 3 - 1) * gap};
	}

	static void tap(String positions) {
		for (char c : positions.toCharArray()) {
			// Digits are key positions, not labels; in number mode the same position can show a
			// different label.
			float[] at = key(c - '0');
			touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
			// A down and an up at the same point make one tap.
			touch(view, MotionEvent.ACTION_UP, at[0], at[1]);
		}
	}

	static String cancelText() {
		return ((TextView) view.findViewById(R.id.cancel)).getText().toString();
	}

	static int stepsOn() {
		int[] ids = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4};
		int on = 0;
		for (int id : ids) {
			ImageView step = view.findViewById(id);
			// The resource a step's drawable came from tells whether it is lit.
			if (shadowOf(step.getDrawable()).getCreatedFromResId() == R.drawable.pin_step_on) {
				on++;
			}
		}
		return on;
	}

	static PageSwitcher pager() {
		// The first test checks that the keypad's parent is the pager.
		return (PageSwitcher) view.getParent();
	}

	static long vibrated() {
		// The test with vibration off expects 0 here after its taps.
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Records what the view paints itself: circles, texts and bitmaps. */
	static class Recorder extends Canvas {
		/**
		 * Circles hold x, y, radius, colour, Xfermode and style; texts hold text and colour;
		 * bitmaps hold bitmap, alpha and, for the point overload, the centre x.
		 */
		final List<Object[]> circles = new ArrayList<>(), texts = new ArrayList<>(), bitmaps = new ArrayList<>();

		Recorder() {
			// The small backing bitmap only gives the Canvas a target; the overridden calls never
			// paint on it.
			super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			circles.add(new Object[]{x, y, radius, paint.getColor(), paint.getXfermode(), paint.getStyle()});
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(new Object[]{text, paint.getColor()});
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			// x plus half the bitmap's width is its horizontal centre, which the tests compare
			// with a key's centre.
			bitmaps.add(new Object[]{bitmap, paint.getAlpha(), x + bitmap.getWidth() / 2f});
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			bitmaps.add(new Object[]{bitmap, paint.getAlpha()});
		}

		/** The colours of the plain rings (no cut-through) drawn at a key. */
		List<Integer> ringsAt(int position) {
			float[] at = key(position);
			List<Integer> colours = new ArrayList<>();
			for (Object[] c : circles) {
				// Matches circles centred exactly on key()'s point; a null Xfermode marks a plain
				// ring rather than a cut-through.
				if ((float) c[0] == at[0] && (float) c[1] == at[1] && c[4] == null) {
					colours.add((Integer) c[3]);
				}
			}
			return colours;
		}

		int cuts() {
			int n = 0;
			for (Object[] c : circles) {
				n += c[4] != null ? 1 : 0;
			}
			return n;
		}
	}

	static Recorder draw() {
		Recorder canvas = new Recorder();
		view.draw(canvas);
		return canvas;
	}

	@Test
	public void startShowsLockScreenWithPinKeypadOnPage0() {
		launchPin();
		// The hierarchy is LockManagerView, then PageSwitcher, then the keypad as page 0 of two.
		assertTrue(pager().getParent() instanceof LockManagerView);
		assertEquals(view, pager().getChildAt(0));
		assertEquals(2, pager().getChildCount());
		assertEquals(0, pager().getScrollX());
		assertEquals(View.VISIBLE, view.findViewById(R.id.pin_keypad).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.lock_pattern_layout).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.pin_step_4).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.pin_step_5).getVisibility());
		// Ten painted texts, one for each key position.
		assertEquals(10, draw().texts.size());
	}

	@Test
	public void tapEntersKeyTurnsStepOnAndCancelReadsDelete() {
		launchPin();
		assertEquals("Cancel", cancelText());
		tap("1");
		assertEquals(1, stepsOn());
		assertEquals("Delete", cancelText());
	}

	@Test
	public void correctPinUnlocks200msAfterLastKey() {
		launchPin();
		tap("1234");
		// At 199 ms the Activity is still open; one more millisecond lets the unlock run.
		advance(199);
		assertFalse(activity.isFinishing());
		advance(1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void wrongPinShakesVibratesThenResets() {
		launchPin();
		tap("1235");
		assertNotNull(view.findViewById(R.id.pin_step_group).getAnimation());
		// A wrong PIN vibrates for 500 ms, and all four steps stay lit until the reset after 1000
		// ms.
		assertEquals(500, vibrated());
		assertEquals(4, stepsOn());
		advance(1000);
		assertEquals(0, stepsOn());
		assertEquals("Cancel", cancelText());
		tap("1234");
		advance(200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesLastKeyDownToNone() {
		launchPin();
		tap("19");
		// Deleting from "19" leaves "1", so tapping 234 afterwards makes 1234.
		view.findViewById(R.id.cancel).performClick();
		assertEquals(1, stepsOn());
		assertEquals("Delete", cancelText());
		tap("234");
		advance(200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteToNoneThenCancelTurnsPageAndDragTurnsBack() {
		launchPin();
		tap("1");
		View cancel = view.findViewById(R.id.cancel);
		cancel.performClick();
		assertEquals(0, stepsOn());
		assertEquals("Cancel", cancelText());
		// With nothing entered, Cancel turns to page 1, so scrollX equals one width.
		cancel.performClick();
		assertEquals(view.getWidth(), pager().getScrollX());
		View page1 = pager().getChildAt(1);
		touch(page1, MotionEvent.ACTION_DOWN, 20, 100);
		// 40 px passes the slop, so the pager takes the gesture; the next move scrolls back 190
		// px, under half this page, and the up rounds to page 0.
		touch(page1, MotionEvent.ACTION_MOVE, 60, 100);
		touch(page1, MotionEvent.ACTION_MOVE, 250, 100);
		touch(page1, MotionEvent.ACTION_UP, 250, 100);
		assertEquals(0, pager().getScrollX());
	}

	@Test
	public void dragStartingOnKeyTurnsPageWithoutEnteringKey() {
		launchPin();
		float[] at = key(5);
		touch(view, MotionEvent.ACTION_DOWN, at[0], at[1]);
		// Once the pager takes the gesture, the keypad gets a cancel, so the key pressed on down
		// is never entered.
		touch(view, MotionEvent.ACTION_MOVE, at[0] - 30, at[1]);
		touch(view, MotionEvent.ACTION_MOVE, at[0] - 200, at[1]);
		touch(view, MotionEvent.ACTION_UP, at[0] - 200, at[1]);
		assertEquals(view.getWidth(), pager().getScrollX());
		assertEquals(0, stepsOn());
		assertEquals("Cancel", cancelText());
	}

	@Test
	public void pendingActionsRunTheirHandlerOnCorrectEntry() {
		int[] expected = {LockManagerView.RESULT_LOCKOUT, LockManagerView.RESULT_RESET,
				LockManagerView.RESULT_CHANGE, LockManagerView.RESULT_PENDING_UNLOCK, Activity.RESULT_OK};
		// Round i sets only the pending flag matching expected[i]; the last round sets none and
		// gets a plain RESULT_OK.
		for (int i = 0; i < expected.length; i++) {
			launchPin();
			view.setLockoutPending(i == 0);
			view.setResetPending(i == 1);
			view.setChangePending(i == 2);
			view.setUnlockPending(i == 3);
			tap("1234");
			advance(200);
			assertTrue(activity.isFinishing());
			assertEquals(expected[i], shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void emergencyPendingDialsThenUnlocks() {
		launchPin();
		view.setEmergencyPending(true);
		// With emergency pending as well, a correct PIN dials and then returns RESULT_OK rather
		// than the lockout code.
		view.setLockoutPending(true);
		tap("1234");
		advance(200);
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void clearedPendingActionsUnlockPlainly() {
		launchPin();
		view.setLockoutPending(true);
		view.setResetPending(true);
		view.clearPendingActions();
		tap("1234");
		advance(200);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void emergencyButtonOpensEmergencyDialerAndLockStays() {
		// The emergency button needs the telephony feature as well as the key_eme setting.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		settings().putBoolean("key_eme", true).commit();
		launchPin();
		View eme = view.findViewById(R.id.eme);
		assertEquals(View.VISIBLE, eme.getVisibility());
		eme.performClick();
		assertEquals("com.android.phone.EmergencyDialer.DIAL",
				shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emergencyButtonHiddenWhenSettingOff() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launchPin();
		assertEquals(View.GONE, view.findViewById(R.id.eme).getVisibility());
	}

	@Test
	public void lookComesFromSettings() {
		settings().putInt("key_pin_pattern_color", Color.YELLOW).putString("key_pin_pattern_font", FONT).putInt("key_pin_num_color", Color.GREEN)
				.putFloat("key_pin_size", 0.5f).putBoolean("key_vibration", false).commit();
		launchPin();
		assertEquals(Color.YELLOW, ((TextView) view.findViewById(R.id.cancel)).getCurrentTextColor());
		assertEquals(Color.YELLOW, ((TextView) view.findViewById(R.id.enter_passcode)).getCurrentTextColor());
		assertNotSame(new TextView(activity).getTypeface(), ((TextView) view.findViewById(R.id.cancel)).getTypeface());
		Recorder canvas = draw();
		assertEquals(Color.GREEN, canvas.texts.get(0)[1]);
		int radius = view.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
		// PIN size 0.5 halves the first circle's radius, checked to within 1 px.
		assertEquals(radius / 2, (float) canvas.circles.get(0)[2], 1);
		tap("5555");
		assertEquals(0, vibrated());
	}

	@Test
	public void keyPhotosDrawOnTheirKeysAndPhotoOnlyDrawsNoRing() throws Exception {
		File photo = File.createTempFile("key", ".png");
		Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Position 3 gets a readable photo and position 4 a missing file; number mode swaps the
		// labels of positions 3 and 5.
		settings().putString("key_photo_index3", photo.getPath()).putString("key_photo_index4", "/no/such.png")
				.putBoolean("key_number", true).putString("key_number_label3", "5").putString("key_number_label5", "3")
				.putInt("key_default", 1).commit();
		launchPin();
		Recorder canvas = draw();
		assertEquals(2, canvas.bitmaps.size());
		// The photo is scaled to the key's diameter less 3 px and drawn centred on key 3.
		assertEquals(view.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) - 3,
				((Bitmap) canvas.bitmaps.get(1)[0]).getWidth());
		assertEquals(key(3)[0], (float) canvas.bitmaps.get(1)[2], 1);
		assertTrue(canvas.ringsAt(3).isEmpty());
		// Key 3's photo replaces its plain ring; the missing photo at key 4 leaves one ring there.
		assertEquals(1, canvas.ringsAt(4).size());
		touch(view, MotionEvent.ACTION_DOWN, key(3)[0], key(3)[1]);
		assertTrue(draw().ringsAt(3).isEmpty());
	}

	@Test
	public void photoRingColourStaysAfterPressedKeyHighlight() {
		settings().putInt("key_default", 2).putInt("key_photo_color", 0xFF3366CC).commit();
		launchPin();
		float[] key = key(5);
		touch(view, MotionEvent.ACTION_DOWN, key[0], key[1]);
		// A pressed key's ring uses the photo colour's RGB with alpha 0xAA.
		assertTrue(draw().ringsAt(5).contains(0xAA3366CC));
		touch(view, MotionEvent.ACTION_UP, key[0], key[1]);
		// After release, other keys still carry the full photo colour.
		assertEquals(List.of(0xFF3366CC), draw().ringsAt(1));
	}

	@Test
	public void numberModeShowsAndComparesLabelsFromSettings() {
		SharedPreferences.Editor editor = settings().putBoolean("key_number", true).putString("key_password", "8765");
		for (int i = 0; i < 10; i++) {
			editor.putString("key_number_label" + i, String.valueOf(9 - i));
		}
		editor.commit();
		launch();
		Recorder canvas = draw();
		assertEquals("9", canvas.texts.get(0)[0]);
		assertEquals("8", canvas.texts.get(1)[0]);
		// Positions 1 to 4 carry labels 8, 7, 6 and 5, which match the stored PIN 8765.
		tap("1234");
		advance(200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pagerDimsUnlockPageByTheShareThatShows() {
		launchPin();
		Recorder shown = draw();
		assertEquals(255, shown.bitmaps.get(0)[1]);
		assertEquals(10, shown.cuts());
		pager().scrollTo(view.getWidth() * 3 / 4, 0);
		Recorder quarter = draw();
		// Scrolling 3/4 of a width leaves 0.25 of the page showing; 0.25 of 255 truncates to 63,
		// and no cut-through circles are drawn.
		assertEquals(63, quarter.bitmaps.get(0)[1]);
		assertEquals(0, quarter.cuts());
		pager().switchToPage(1);
		// On page 1 the keypad is a whole width away, so its alpha is 0.
		assertEquals(0, draw().bitmaps.get(0)[1]);
	}
}
