/*
 * Shows the lock screen's unlock panel in one of two modes chosen from settings when it is
 * inflated: a pattern grid handled by LockPatternView, or a ten-key PIN pad that this view draws
 * on the canvas and hit-tests itself. Each PIN key is appended to inputBuffer and lights one step
 * image. Once as many keys as step images are in, the buffer is compared with the stored password.
 * A mismatch shakes the step row, and the end of that animation resets the entry; a match, like a
 * correct pattern, posts checkRunnable after 200 ms, which hands off to the LockManagerView given
 * through setLockManager according to the pending flags. Key geometry is set in onSizeChanged, so
 * drawing and hit-testing rely on a laid-out view.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.crop.util.DensityUtils;
import com.app.free.studio.customer.PageSwitcher;
import com.app.free.studio.customer.PagerHost;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.lockscreen.SettingsHelper;
import com.app.free.studio.spring.locker.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * As OnClickListener it handles the cancel/delete buttons, as AnimationListener it resets the PIN
 * after the error shake, and as OnPatternListener it receives each finished pattern.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener,
		LockPatternView.OnPatternListener{

	/**
	 * Points at stepIds4 when the stored password has 4 characters and at stepIds6 otherwise; its
	 * length is the number of keys accepted before the entry is checked.
	 */
	private int[] stepViewIds;
	/**
	 * Key labels indexed by key position 0..9: numerals, or the labels from
	 * SettingsHelper.getDigitLabels in number mode. Hit-testing, drawing and photo lookup all go
	 * through this position.
	 */
	private String digits[];
	private LinearLayout stepGroup;

	/**
	 * Stored password; the PIN is accepted only when inputBuffer equals it exactly.
	 */
	private String password;
	/**
	 * PIN size factor from "key_pin_size" (default 1.0), applied to the key radius, spacing, text
	 * sizes, step images and photos.
	 */
	private float scale;
	/**
	 * Key photos keyed by key position as a string, "0" to "9"; a key with no entry here is drawn
	 * as a plain ring.
	 */
	private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
	/**
	 * usePaintDrawing switches onSizeChanged and dispatchDraw to canvas drawing; numberMode means
	 * digits holds labels from settings instead of numerals.
	 */
	private boolean usePaintDrawing, numberMode;

	private Context context;
	private ArrayList<ImageView> stepImages = new ArrayList<ImageView>();
	/**
	 * Keys typed so far: one label is appended per accepted key, the last one is removed by
	 * backspace, and it is emptied after the error shake.
	 */
	private StringBuffer inputBuffer = new StringBuffer();
	private TextView cancelButton;
	/**
	 * Count of accepted keys, from 0 up to stepViewIds.length; it also says how many step images
	 * are lit.
	 */
	private int enteredCount;
	private boolean blurAvailable, photoOnly;
	private Vibrator vibrator;

	/**
	 * A 1x1 black bitmap stretched over the whole view as the dark background; created in
	 * onSizeChanged and recycled on detach.
	 */
	private Bitmap blurBitmap;
	private Rect srcRect, dstRect;
	/**
	 * Last value from setDotAlpha; at 0.5 or above, dispatchDraw cuts the key holes through the
	 * background.
	 */
	private float alpha;
	private Paint ringPaint = new Paint(), digitPaint = new Paint(), bitmapPaint = new Paint(),
			letterPaint = new Paint();
	private Paint dotPaint = new Paint(), backgroundPaint = new Paint();
	/**
	 * letterGap is the distance from a digit's baseline to the baseline of its letter line;
	 * letterShift moves digits up to leave room for that line.
	 */
	private float letterPadding, letterGap, letterShift;
	/**
	 * textOffset and letterOffset are a quarter of each paint's font height and are used to centre
	 * text on a key; centerX and centerY are the view centre, which is also the centre of key 5.
	 */
	private int letterOffset, textOffset, centerX, centerY;

	/**
	 * pressed and pressedKey hold the key under the finger between ACTION_DOWN and ACTION_UP;
	 * showLetters turns on the letter line; blurEffect turns on cutting key holes.
	 */
	private boolean pressed = false, showLetters, blurEffect;
	/**
	 * ringColor outlines the keys and dimColor fills a pressed key that has no photo. With photo
	 * colours set, 0xFF112233 & 0xAAFFFFFF gives 0xAA112233, the same colour with its alpha
	 * limited.
	 */
	private int ringColor = 0x55FFFFFF, dimColor = ringColor;
	private String pressedKey = null;
	private int strokeWidth = 3, highlightPosition[] = new int[2];
	/**
	 * DST_OUT erases destination pixels wherever ringPaint draws, so drawing a key circle with it
	 * cuts a hole in the dark background.
	 */
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	/**
	 * Pixel defaults, replaced in onFinishInflate; gap is the distance between neighbouring key
	 * centres, which is two radii plus the spacing.
	 */
	private int radius = 115, spacing = 60, gap = radius * 2
			+ spacing;

	/**
	 * Static, so the list from Native.getIntLet is split once and shared by all instances; entries
	 * 0..7 belong to keys 2..9.
	 */
	static private String[] letters = null;
	private Animation shakeAnimation;
	private LockPatternView patternView;
	private PatternChecker patternChecker;
	private LockManagerView lockManager;
	/**
	 * Runs 200 ms after a correct PIN or pattern. The first flag that is set, in the order
	 * emergency, lockout, reset, change, unlock, picks the call. Every branch except the emergency
	 * one returns, so the emergency case calls handleEmergency(null) and then still reaches
	 * unlock(), just as the case where no flag is set does.
	 */
	private Runnable checkRunnable = new Runnable() {
		public final void run() {
			if (emergencyPending) {
				PasswordView.this.lockManager.handleEmergency(null);
			} else if (lockoutPending) {
				PasswordView.this.lockManager.handleLockout();
				return;
			} else if (resetPending) {
				PasswordView.this.lockManager.handleReset();
				return;
			} else if (changePending) {
				PasswordView.this.lockManager.handleChange();
				return;
			} else if (unlockPending) {
				PasswordView.this.lockManager.handlePendingUnlock();
				return;
			}
			PasswordView.this.lockManager.unlock();
		}
	};
	private boolean emergencyPending, lockoutPending, resetPending, changePending,
			unlockPending;
	/**
	 * Clears a wrong pattern. It is posted on patternView 2000 ms after a failed pattern and
	 * removed there when a new touch begins.
	 */
	private Runnable resetRunnable = new Runnable() {
		public final void run() {
			PasswordView.this.patternView.clearPattern();
		}
	};
	/**
	 * View ids of the ten key views, with index i for key i, used when the keypad is built from
	 * CutView children.
	 */
	private final int[] buttonIds = new int[]{R.id.pin_btn0, R.id.pin_btn1,
			R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
			R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};
	/**
	 * Step indicator ids: four for a 4-character password, six for any other length.
	 */
	private final int[] stepIds4 = new int[]{R.id.pin_step_1, R.id.pin_step_2,
			R.id.pin_step_3, R.id.pin_step_4};
	private final int[] stepIds6 = new int[]{R.id.pin_step_1, R.id.pin_step_2,
			R.id.pin_step_3, R.id.pin_step_4, R.id.pin_step_5,
			R.id.pin_step_6};

	public PasswordView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
	}

	public PasswordView(Context ctx) {
		super(ctx);
		this.context = ctx;
	}

	/**
	 * Lock type 1 builds the PIN pad; any other type shows the pattern layout and hides the
	 * keypad. Settings are read only here, so a changed setting takes effect when the view is
	 * inflated again.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int passcodeTextSize;
		float numberViewTextSize;
		int rBtnSize;
		TextView enterPasscodeView = ((TextView) findViewById(R.id.enter_passcode));
		int textColor = SettingsHelper.getInt(context,
				"key_pin_pattern_color", Color.WHITE);
		if (SettingsHelper.getLockType(context) != 1) {
			findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pattern_cancel).setOnClickListener(this);
			patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
			try {
				// The version guard keeps setLayerType from being called below API 11, where the
				// method does not exist.
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			findViewById(R.id.pin_keypad).setVisibility(View.GONE);
			patternView.setOnPatternListener(this);
			patternView.setVibrationEnabled(SettingsHelper
					.isVibrationEnabled(this.context));
			this.patternChecker = new PatternChecker(this.context);
			patternView.clearPattern();
			patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			// The pattern stays hidden unless "key_pattern_insivible" is false; its default of
			// true leaves the pattern view's own visibility setting in place.
			if (!SettingsHelper.getBoolean(this.context,
					"key_pattern_insivible", true)) {
				patternView.setPatternVisible(true);
			}
			((TextView) findViewById(R.id.pattern_cancel)).setTextColor(textColor);
			((TextView) findViewById(R.id.pattern_wrong_text)).setTextColor(textColor);
			FontHelper.applyFont(this.context, "key_pin_pattern_font",
					(TextView) findViewById(R.id.pattern_cancel), false);
			FontHelper.applyFont(this.context, "key_pin_pattern_font",
					(TextView) findViewById(R.id.pattern_wrong_text), false);
		} else {
			// In PIN mode a hardware layer is requested only when "key_enable_wake" is off; that
			// setting defaults to on from KitKat.
			if (!SettingsHelper.getBoolean(context, "key_enable_wake",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
					setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}
			this.numberMode = SettingsHelper.getBoolean(context, "key_number", false);
			if(this.numberMode){
				this.digits = SettingsHelper.getDigitLabels(10);
			}else{
				this.digits =  new String[]{"0","1","2","3","4","5","6","7","8","9"};
			}
			stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
			this.cancelButton = (TextView) findViewById(R.id.cancel);
			this.cancelButton.setOnClickListener(this);
			this.cancelButton.setTextColor(textColor);
			((TextView) findViewById(R.id.enter_passcode)).setTextColor(textColor);
			FontHelper.applyFont(this.context, "key_pin_pattern_font",
					this.cancelButton, false);
			FontHelper.applyFont(this.context, "key_pin_pattern_font",
					(TextView) findViewById(R.id.enter_passcode), false);
			this.scale = SettingsHelper.getFloat(context, "key_pin_size", 1.0f);
			boolean api11plus = (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB);
			this.password = SettingsHelper.getString(this.context, "key_password",
					"");
			this.stepViewIds = (this.password.length() == 4) ? this.stepIds4
					: this.stepIds6;
			int pinSize = this.context
					.getResources()
					.getDimensionPixelSize(R.dimen.pin_setup_size);
			for (int i = 0; i < this.stepViewIds.length; i++) {
				ImageView stepView = (ImageView) findViewById(this.stepViewIds[i]);
				// There are three sizing paths. Six steps get a layout size of
				// pin_setup_size*scale (30 px at 0.8 gives 24 px). Four steps on API 11+ keep
				// their layout size and scale the view. Older APIs get 15dp*scale.
				if (this.password.length() == 6) {
					ViewGroup.LayoutParams params = stepView.getLayoutParams();
					params.height = (int) (pinSize * this.scale);
					params.width = (int) (pinSize * this.scale);
					stepView.setLayoutParams(params);
				} else if (api11plus) {
					stepView.setScaleX(this.scale);
					stepView.setScaleY(this.scale);
				} else {
					ViewGroup.LayoutParams params = stepView.getLayoutParams();
					params.width = (int) (DensityUtils.dpToPx(context, 15.0f) * this.scale);
					params.height = params.width;
				}
				stepView.setVisibility(VISIBLE);
				this.stepImages.add(stepView);
			}
			int numColor = SettingsHelper.getInt(this.context,
					"key_pin_num_color", Color.WHITE);
			// The scaled key diameter and digit text size; the canvas keypad below works from the
			// unscaled diameter instead.
			rBtnSize = (int) (this.context.getResources().getDimensionPixelSize(
					R.dimen.pin_r_btn_size) * this.scale);
			passcodeTextSize = this.context.getResources().getDimensionPixelSize(
					R.dimen.pin_passcode_text_size);
			numberViewTextSize = passcodeTextSize * this.scale;
			this.blurAvailable = SettingsHelper.isBlurSupported(this.context);
			// usePaintDrawing also tells onSizeChanged and dispatchDraw to draw the keypad on the
			// canvas.
			this.usePaintDrawing = true;
			SettingsHelper.reload();
			// Cutting holes needs both the setting and device support reported by isBlurSupported.
			this.blurEffect = SettingsHelper.getBoolean(context, "key_blur_effect", true) && this.blurAvailable;
			if (!this.usePaintDrawing) {
				int textAppearance = SettingsHelper.getInt(this.context, "key_default", 2);
				CutView.configure(
						SettingsHelper.getBoolean(this.context,
								"key_enable_pin_photo", true), textAppearance, true, true, true);
				findViewById(R.id.password_group).setVisibility(VISIBLE);
				for (int i = 0; i < 10; i++) {
					CutView cutView = (CutView) findViewById(this.buttonIds[i]);
					ViewGroup.LayoutParams layoutParams = cutView.getLayoutParams();
					layoutParams.height = rBtnSize;
					layoutParams.width = rBtnSize;
					cutView.setScale(this.scale);
					cutView.setOnClickListener(this);
					cutView.setKeyColor(numColor);
					if(this.numberMode){
						cutView.setKeyText(this.digits[i]);
					}else{
						cutView.setKeyText(i+"");
					}
				}
			} else {
				int rBtnSizeUnscaled = context.getResources()
						.getDimensionPixelSize(R.dimen.pin_r_btn_size);
				int keypadMargin = context.getResources().getDimensionPixelSize(
						R.dimen.pin_left_right_padding);
				this.strokeWidth = getResources().getInteger(R.integer.stroke_width);
				if (SettingsHelper.getBoolean(context, "key_enable_pin_photo", true)) {
					// Photos are sized to the unscaled key diameter minus the stroke width so they
					// fit inside the ring, then scaled in loadPhotos: a 200 px key with stroke 4
					// gives 196, and about 156 at scale 0.8.
					loadPhotos(rBtnSizeUnscaled - this.strokeWidth);
					// A "key_default" value of 2 or more takes the ring colour from
					// "key_photo_color"; a value of 1 makes photo keys photo-only, so drawDot
					// skips their ring.
					int type = SettingsHelper.getInt(context, "key_default", 0);
					if (type >= 2) {
						this.ringColor = SettingsHelper.getInt(context, "key_photo_color", 0xAAFFFFFF);
						this.dimColor = this.ringColor & 0xAAFFFFFF;
					}
					this.photoOnly = (type == 1);
				}
				// The integer halving happens before scaling: a 201 px diameter gives 100, then 80
				// at scale 0.8. With a 60 px margin, gap becomes 160 + 48 = 208.
				this.radius = (int) (rBtnSizeUnscaled / 2 * this.scale);
				this.gap = this.radius * 2
						+ (int) (keypadMargin * this.scale);
				View stepGroup = findViewById(R.id.pin_step_group);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stepGroup.getLayoutParams();
				// Reduces the step row's bottom margin as the keypad shrinks. With margin 40,
				// keypadMargin 60, key 200 and scale 0.8: 40*0.8 − (60 + 300)*0.2 = 32 − 72 = −40.
				// At scale 1 the margin stays at 40.
				params.bottomMargin = (int) ((params.bottomMargin * this.scale) - (keypadMargin + 1.5 * rBtnSizeUnscaled)
						* (1.0f - this.scale));
				stepGroup.setLayoutParams(params);
				// ringPaint is only drawn with DST_OUT, where the result is Dst*(1−Sa), so only
				// its alpha matters and its colour does not.
				this.ringPaint = new Paint();
				this.ringPaint.setStyle(Paint.Style.STROKE);
				this.ringPaint.setStrokeWidth(this.strokeWidth);
				this.ringPaint.setAntiAlias(true);
				// dotPaint draws the visible key rings in ringColor; drawDot switches it between
				// outline and fill.
				this.dotPaint.setColor(this.ringColor);
				this.dotPaint.setStyle(Paint.Style.STROKE);
				this.dotPaint.setStrokeWidth(this.strokeWidth);
				this.dotPaint.setAntiAlias(true);
				this.digitPaint.setAntiAlias(true);
				this.digitPaint.setSubpixelText(true);
				this.digitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				this.digitPaint.setTextAlign(Paint.Align.CENTER);
				this.digitPaint.setColor(numColor);
				this.digitPaint.setTextSize(numberViewTextSize);
				FontHelper.applyPaintFont(this.context, "key_pin_num_font",
						this.digitPaint, true, false);
				Paint.FontMetrics pinMetric = this.digitPaint.getFontMetrics();
				// The cast applies before the division, so the division is integer: a font height
				// of 50 gives 12. That lowers the baseline so the digit sits about centred on the
				// key.
				this.textOffset = (int) Math
						.ceil(-pinMetric.top + pinMetric.bottom) / 4;
				// The letter line is drawn only when the integer stroke_width resource is above 3
				// and "key_draw_let" is on.
				if (this.strokeWidth > 3) {
					if (SettingsHelper.getBoolean(context, "key_draw_let", true)) {
						if (letters == null) {
							letters = Native.getIntLet().split(",");
						}
						this.showLetters = true;
						this.letterPaint.setAntiAlias(true);
						this.letterPaint.setSubpixelText(true);
						this.letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						this.letterPaint.setTextAlign(Paint.Align.CENTER);
						this.letterPaint.setColor(numColor);
						// 11 sp is rounded to whole pixels and then scaled: a scaledDensity of 3
						// gives 33 px at scale 1 and 26.4 px at 0.8.
						this.letterPaint
								.setTextSize((int) (context.getResources().getDisplayMetrics().scaledDensity
										* 11.0f + 0.5f) * this.scale);
						FontHelper.applyPaintFont(this.context, "key_pin_num_font", this.letterPaint, true, true);
						Paint.FontMetrics letterMetrics = this.letterPaint.getFontMetrics();
						this.letterPadding = DensityUtils.dpToPx(context, 10.0f) * this.scale;
						this.letterOffset = (int) Math.ceil(-letterMetrics.top + letterMetrics.bottom) / 4;
						this.letterShift = DensityUtils.dpToPx(context, 5.0f) * this.scale;
						this.letterGap = this.letterPadding + this.letterOffset * 2;
						this.bitmapPaint.setAntiAlias(true);
						this.bitmapPaint.setSubpixelText(true);
						this.bitmapPaint.setTextAlign(Paint.Align.CENTER);
					}
				}
			}
			// vibrator stays null when vibration is off, and showErrorShake checks for that.
			if (SettingsHelper
					.isVibrationEnabled(this.context)) {
				this.vibrator = (Vibrator) this.context
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			// The current pixel size is turned back into sp, multiplied and set again as sp, so
			// the final pixel size is the old one times scale.
			enterPasscodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.pxToSp(context, enterPasscodeView.getTextSize()) * this.scale);
			this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.pxToSp(context, this.cancelButton.getTextSize()) * this.scale);
			findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);
			try {
				PackageManager pm = this.context.getPackageManager();
				// The emergency button appears only when blur is supported, the device has
				// telephony and "key_eme" is on. Any exception here leaves the button hidden.
				if (this.blurAvailable) {
					if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
						if (SettingsHelper.getBoolean(this.context, "key_eme", false)) {
							TextView emergencyView = (TextView) findViewById(R.id.eme);
							emergencyView.setVisibility(View.VISIBLE);
							emergencyView.setTextColor(textColor);
							FontHelper.applyFont(this.context, "key_pin_pattern_font", emergencyView, false);
							emergencyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtils.pxToSp(context, emergencyView.getTextSize()) * this.scale);
							emergencyView
									.setOnClickListener(new View.OnClickListener() {
										public final void onClick(View view) {
											PasswordView.this.lockManager.openEmergencyCall(true);
										}
									});
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In pattern mode, while a finger is down the parent is asked not to intercept, so a pager
	 * does not take the strokes of a pattern; on up or cancel, interception is allowed again. A
	 * new touch also hides the wrong-pattern text and cancels the pending clear. It returns the
	 * default result, so it only watches events here.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			if (this.patternView != null) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						findViewById(R.id.pattern_wrong_text).setVisibility(View.INVISIBLE);
						this.getParent().requestDisallowInterceptTouchEvent(true);
						this.patternView.removeCallbacks(this.resetRunnable);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						this.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onInterceptTouchEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		try {
			if (this.patternView != null) {
				// Pattern mode passes every touch that reaches this view straight to patternView.
				handled = this.patternView.onTouchEvent(event);
			} else {
				float x = event.getX();
				float y = event.getY();
				// Keypad grid: 1-9 in three rows around the center, 0 below them.
				int mostLeft = this.centerX - this.gap - this.radius;
				int mostRight = this.centerX + this.gap + this.radius;
				int mostTop = this.centerY - this.gap - this.radius;
				int mostBottom = this.centerY + this.gap * 2 + this.radius;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						if (x > mostLeft
								&& x < mostRight
								&& y > mostTop
								&& y < mostBottom) {
							boolean xLeftHalf = false;
							// Centre column, x 440..640 in the example. Top row y ≤ 740 gives key
							// 2. y ≥ 1320 gives 0, and because that test comes before key 8, the
							// overlap 1320..1360 goes to 0. Middle row 800..1000 gives 5, and
							// 1160..1360 gives 8. Touches between rows leave pressedKey null.
							if (x >= this.centerX - this.radius
									&& x <= this.centerX + this.radius) {
								if (y <= this.centerY - this.gap + this.radius) {
									this.pressedKey = this.digits[2];
								} else if (y >= this.centerY + this.gap * 2
										- this.radius) {
									this.pressedKey = this.digits[0];
								} else if (y >= this.centerY - this.radius
										&& y <= this.centerY + this.radius) {
									this.pressedKey = this.digits[5];
								} else if (y >= this.centerY + this.gap
										- this.radius
										&& y <= this.centerY + this.gap
												+ this.radius) {
									this.pressedKey = this.digits[8];
								}
							} else if (x > mostLeft + this.radius * 2
									&& x < mostRight - this.radius * 2) {
								// do nothing
							} else {
								// x ≤ 380 is the left column and anything else is the right; the
								// rows use the same bands as the centre column, but there is no
								// fourth row at the sides.
								if (x <= mostLeft + this.radius * 2) {
									xLeftHalf = true;
								}
								if (y <= mostTop + this.radius * 2) {
									this.pressedKey = xLeftHalf ? this.digits[1] : this.digits[3];
								} else if (y >= this.centerY + this.gap
										- this.radius
										&& y <= this.centerY + this.gap
												+ this.radius) {
									this.pressedKey = xLeftHalf ? this.digits[7] : this.digits[9];
								} else if (y >= this.centerY - this.radius
										&& y <= this.centerY + this.radius) {
									this.pressedKey = xLeftHalf ? this.digits[4] : this.digits[6];
								}
							}
							// Only a touch that lands on a key consumes the event and starts a
							// press. The key is committed on ACTION_UP; ACTION_CANCEL (the pager
							// took the drag) ends the press without entering it.
							if (this.pressedKey != null) {
								this.pressed = true;
								this.invalidate();
								return true;
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL :
						this.pressed = false;
						this.pressedKey = null;
						this.invalidate();
						break;
					case MotionEvent.ACTION_UP :
						// Only a press that began on a key counts; the key is read from
						// pressedKey, which ACTION_DOWN set.
						if (this.pressed) {
							this.pressed = false;
							// Once the count reaches the number of steps, more keys are not stored
							// but run the check again; after a wrong full entry this only restarts
							// the shake if the last shake has ended.
							if (this.enteredCount < this.stepViewIds.length) {
								this.cancelButton
										.setText(R.string.btn_delete_text);
								this.inputBuffer.append(this.pressedKey);
								this.enteredCount++;
							}
							if (this.enteredCount >= this.stepViewIds.length) {
								if (!this.inputBuffer.toString().equals(
										this.password)) {
									this.showErrorShake();
								} else {
									// Removing first means repeated matching input leaves only one
									// checkRunnable queued.
									removeCallbacks(this.checkRunnable);
									postDelayed(this.checkRunnable, 200);
								}
							}
							// Lights the step for the newest key; a count of 4 lights index 3.
							if (this.enteredCount > 0) {
								this.stepImages.get(this.enteredCount - 1)
										.setImageResource(R.drawable.pin_step_on);
							}
							this.invalidate();
							this.pressedKey = null;
							return true;
						}
						break;
				}
				// Touches that miss every key go to the default LinearLayout handling.
				handled = super.onTouchEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel :
				// With nothing entered, cancel leaves the PIN page by moving the parent pager to
				// page 1; otherwise it deletes the last key.
				if (this.enteredCount == 0) {
					ViewParent parent = this.getParent();
					if (parent instanceof PageSwitcher) {
						( (PageSwitcher) parent).switchToPage(1);
					} else if (parent instanceof PagerHost) {
						( (PagerHost) parent).setCurrentItem(1);
					}
					return;
				}
				this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
				this.stepImages.get(this.enteredCount - 1)
						.setImageResource(R.drawable.pin_step_off);
				this.enteredCount -= 1;
				// When the entry is empty again, the button is labelled cancel once more.
				if (this.enteredCount == 0) {
					this.cancelButton.setText(R.string.cancel);
				}
				break;
			case R.id.pattern_cancel : {
				ViewParent parent = this.getParent();
				if (parent instanceof PageSwitcher) {
					( (PageSwitcher) parent).switchToPage(1);
				} else if (parent instanceof PagerHost) {
					( (PagerHost) parent).setCurrentItem(1);
				}
				return;
			}
			default :
				// Key views (CutView) follow the same accept, check and light steps as ACTION_UP
				// in onTouchEvent, with the label taken from the view's key text.
				if (this.enteredCount < this.stepViewIds.length) {
					this.cancelButton.setText(R.string.btn_delete_text);
					if (view instanceof CutView) {
						this.inputBuffer
								.append(( (CutView) view).getKeyText());
					}
					this.enteredCount++;
				}
				if (this.enteredCount >= this.stepViewIds.length) {
					if (!this.inputBuffer.toString()
							.equals(this.password)) {
						this.showErrorShake();
					} else {
						removeCallbacks(this.checkRunnable);
						postDelayed(this.checkRunnable, 200);
					}
				}
				if (this.enteredCount > 0) {
					this.stepImages.get(this.enteredCount - 1)
							.setImageResource(R.drawable.pin_step_on);
				}
				break;
		}
	}

	/**
	 * Loads up to ten key photos, one per key index, from file paths stored in settings. Keys with
	 * an empty path, an unreadable file or an undecodable image are skipped and keep the plain
	 * ring. Each photo is squared to photoSize, then scaled by the PIN scale.
	 */
	private void loadPhotos(int photoSize) {
		for (int i = 0; i < 10; ++i) {
			Bitmap bitmap = null;
			try {
				String photoPath = SettingsHelper.getString(this.context,
						"key_photo_index" + i, "");
				if (photoPath.equals("")) {
					continue;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				FileInputStream inputStream = new FileInputStream(
						photoPath);
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				inputStream.close();
				if (bitmap == null) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			if (bitmap.getWidth() != photoSize
					|| bitmap.getHeight() != photoSize) {
				bitmap = Bitmap.createScaledBitmap(bitmap, photoSize,
						photoSize, true);
			}
			// SettingsHelper.scaleBitmap gets the target width width*scale; the photo is then
			// cached under its key position i.
			bitmap = SettingsHelper.scaleBitmap(bitmap,
					(int) (bitmap.getWidth() * this.scale));
			this.photoCache.put(String.valueOf(i), bitmap);
		}
	}

	public final void setEmergencyPending(boolean pending) {
		this.emergencyPending = pending;
	}

	/**
	 * These three setters set their flag to the argument. clearPendingActions() clears them all
	 * at once but does not touch unlockPending.
	 */
	public final void setLockoutPending(boolean pending) {
		this.lockoutPending = pending;
	}

	public final void setResetPending(boolean pending) {
		this.resetPending = pending;
	}

	public final void setChangePending(boolean pending) {
		this.changePending = pending;
	}

	public final void clearPendingActions() {
		this.emergencyPending = false;
		this.lockoutPending = false;
		this.resetPending = false;
		this.changePending = false;
	}

	public final void setUnlockPending(boolean pending) {
		this.unlockPending = pending;
	}

	/**
	 * The shake animation is loaded once and reused, and it only starts when none is running, so
	 * repeated wrong input during a shake does not restart it. The vibration of 500 ms happens on
	 * every call.
	 */
	private void showErrorShake() {
		if (this.shakeAnimation == null) {
			this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
			this.shakeAnimation.setAnimationListener(this);
			this.stepGroup.startAnimation(this.shakeAnimation);
		} else if (this.shakeAnimation.hasEnded()) {
			this.stepGroup.startAnimation(this.shakeAnimation);
		}
		if (this.vibrator != null) {
			this.vibrator.vibrate(500);
		}
	}

	public void onAnimationStart(Animation animation) {}

	/**
	 * The end of the shake clears the entry: count, buffer and all step images go back to off, and
	 * the button shows the cancel text.
	 */
	public void onAnimationEnd(Animation animation) {
		this.enteredCount = 0;
		this.inputBuffer.delete(0, this.inputBuffer.length());
		for (ImageView stepView : this.stepImages) {
			stepView.setImageResource(R.drawable.pin_step_off);
		}
		this.cancelButton.setText(R.string.btn_cancel_text);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public final void setLockManager(LockManagerView manager) {
		this.lockManager = manager;
	}

	@Override
	public final void onPatternStarted() {}

	@Override
	public final void onPatternCleared() {}

	/**
	 * A null list is ignored. A correct pattern posts checkRunnable after 200 ms; a wrong one
	 * shows the error text, switches to Wrong mode and clears the grid 2000 ms later unless a new
	 * touch cancels that.
	 */
	@Override
	public final void onPatternDetected(List<LockPatternView.Cell> cells) {
		if (cells != null) {
			if (PatternChecker.checkPattern(cells)) {
				removeCallbacks(this.checkRunnable);
				postDelayed(this.checkRunnable, 200);
			} else {
				findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
				this.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				this.patternView
						.removeCallbacks(this.resetRunnable);
				this.patternView.postDelayed(this.resetRunnable, 2000);
			}
		}
	}

	/**
	 * The background bitmap and its source rect are made once; the centre and the stretched
	 * destination rect are recomputed on every real resize, because every key position depends on
	 * them.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && this.usePaintDrawing) {
			if (this.blurBitmap == null) {
				this.blurBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
				this.blurBitmap.eraseColor(Color.BLACK);
				srcRect = new Rect(0, 0, this.blurBitmap.getWidth(), this.blurBitmap.getHeight());
			}
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			this.dstRect = new Rect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Maps 0..1 to paint alpha 0..255: 0.6 gives 153 and, being at least 0.5, also turns on hole
	 * cutting.
	 */
	public final void setDotAlpha(float alpha) {
		this.alpha = alpha;
		backgroundPaint.setAlpha((int) (255.0f * alpha));
		invalidate();
	}

	/**
	 * Photo keys get a filled circle and plain keys an outline, so the paint's style is changed on
	 * each call; in photo-only mode a photo key draws nothing here.
	 */
	private void drawDot(float x, float y, float radius, Paint paint, int key, Canvas canvas) {
		try {
			boolean skipDot = false;
			if (this.photoCache.containsKey(String.valueOf(key)) && this.photoOnly) {
				skipDot = true;
			}
			if (!skipDot) {
				paint.setStyle(this.photoCache.containsKey(String.valueOf(key))
						? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
				canvas.drawCircle(x, y, radius, paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layers are drawn in this order: dark background, cut key holes, rings, pressed highlight,
	 * labels and photos, then the child views on top.
	 */
	protected void dispatchDraw(Canvas canvas) {
		if (!this.usePaintDrawing) {
			super.dispatchDraw(canvas);
			return;
		}
		if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
			canvas.drawBitmap(this.blurBitmap, this.srcRect, dstRect, backgroundPaint);
			if (this.alpha >= 0.5f) {
				ringPaint.setXfermode(this.clearMode);
				if (this.blurEffect) {
					drawDot(this.centerX, this.centerY + this.gap * 2,
							this.radius, this.ringPaint, 0, canvas);
					drawDot(this.centerX - this.gap, this.centerY
							- this.gap, this.radius, this.ringPaint, 1,
							canvas);
					drawDot(this.centerX, this.centerY - this.gap,
							this.radius, this.ringPaint, 2, canvas);
					drawDot(this.centerX + this.gap, this.centerY
							- this.gap, this.radius, this.ringPaint, 3,
							canvas);
					drawDot(this.centerX - this.gap, this.centerY,
							this.radius, this.ringPaint, 4, canvas);
					drawDot(this.centerX, this.centerY, this.radius,
							this.ringPaint, 5, canvas);
					drawDot(this.centerX + this.gap, this.centerY,
							this.radius, this.ringPaint, 6, canvas);
					drawDot(this.centerX - this.gap, this.centerY
							+ this.gap, this.radius, this.ringPaint, 7,
							canvas);
					drawDot(this.centerX, this.centerY + this.gap,
							this.radius, this.ringPaint, 8, canvas);
					drawDot(this.centerX + this.gap, this.centerY
							+ this.gap, this.radius, this.ringPaint, 9,
							canvas);
				}
				ringPaint.setXfermode(null);
			}
			drawDot(this.centerX, this.centerY + this.gap * 2, this.radius,
					this.dotPaint, 0, canvas);
			drawDot(this.centerX - this.gap, this.centerY - this.gap,
					this.radius, this.dotPaint, 1, canvas);
			drawDot(this.centerX, this.centerY - this.gap, this.radius,
					this.dotPaint, 2, canvas);
			drawDot(this.centerX + this.gap, this.centerY - this.gap,
					this.radius, this.dotPaint, 3, canvas);
			drawDot(this.centerX - this.gap, this.centerY, this.radius,
					this.dotPaint, 4, canvas);
			drawDot(this.centerX, this.centerY, this.radius, this.dotPaint, 5,
					canvas);
			drawDot(this.centerX + this.gap, this.centerY, this.radius,
					this.dotPaint, 6, canvas);
			drawDot(this.centerX - this.gap, this.centerY + this.gap,
					this.radius, this.dotPaint, 7, canvas);
			drawDot(this.centerX, this.centerY + this.gap, this.radius,
					this.dotPaint, 8, canvas);
			drawDot(this.centerX + this.gap, this.centerY + this.gap,
					this.radius, this.dotPaint, 9, canvas);
			// Only a pressed key without a photo gets the filled highlight; a pressed photo key is
			// shown instead by drawDigit at half opacity.
			if (this.pressedKey != null && this.pressed
					&& this.photoCache != null
					&& !this.photoCache.containsKey(String.valueOf(Arrays.asList(
							this.digits).indexOf(this.pressedKey)))) {
				// The highlight position comes from the key position; in number mode the label is
				// looked up in digits to find it.
				int i = Integer.valueOf(this.pressedKey);
				if (this.numberMode){
					for(int j = 0;j<this.digits.length;j++){
						if(this.pressedKey.equals(this.digits[j])){
							i = j;
							break;
						}
					}
				}
				switch (i) {
					case 0 :
						this.highlightPosition[0] = this.centerX;
						this.highlightPosition[1] = this.centerY
								+ this.gap * 2;
						break;
					case 1 :
						this.highlightPosition[0] = this.centerX - this.gap;
						this.highlightPosition[1] = this.centerY - this.gap;
						break;
					case 2 :
						this.highlightPosition[0] = this.centerX;
						this.highlightPosition[1] = this.centerY - this.gap;
						break;
					case 3 :
						this.highlightPosition[0] = this.centerX + this.gap;
						this.highlightPosition[1] = this.centerY - this.gap;
						break;
					case 4 :
						this.highlightPosition[0] = this.centerX - this.gap;
						this.highlightPosition[1] = this.centerY;
						break;
					case 5 :
						this.highlightPosition[0] = this.centerX;
						this.highlightPosition[1] = this.centerY;
						break;
					case 6 :
						this.highlightPosition[0] = this.centerX + this.gap;
						this.highlightPosition[1] = this.centerY;
						break;
					case 7 :
						this.highlightPosition[0] = this.centerX - this.gap;
						this.highlightPosition[1] = this.centerY + this.gap;
						break;
					case 8 :
						this.highlightPosition[0] = this.centerX;
						this.highlightPosition[1] = this.centerY + this.gap;
						break;
					case 9 :
						this.highlightPosition[0] = this.centerX + this.gap;
						this.highlightPosition[1] = this.centerY + this.gap;
						break;
				}
				// Cutting a full disk makes the pressed key open completely through the dark
				// background.
				if (this.blurEffect) {
					this.ringPaint.setXfermode(this.clearMode);
					this.ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawCircle(this.highlightPosition[0],
							this.highlightPosition[1], this.radius,
							this.ringPaint);
					this.ringPaint.setXfermode(null);
				}
				// drawDot resets dotPaint's style on each call; its ring colour is put back here.
				this.dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				this.dotPaint.setColor(this.dimColor);
				canvas.drawCircle(this.highlightPosition[0],
						this.highlightPosition[1], this.radius, this.dotPaint);
				this.dotPaint.setColor(this.ringColor);
			}
		}
		// Each y is the key centre + textOffset − letterShift; drawDigit adds letterShift back for
		// keys 0 and 1, which have no letter line.
		drawDigit(canvas, this.digits[0], this.centerX, this.centerY + this.textOffset
				+ this.gap * 2 - this.letterShift, this.letterPaint);
		drawDigit(canvas, this.digits[1], this.centerX - this.gap, this.centerY + this.textOffset
				- this.gap - this.letterShift, this.letterPaint);
		drawDigit(canvas, this.digits[2], this.centerX, this.centerY + this.textOffset
				- this.gap - this.letterShift, this.letterPaint);
		drawDigit(canvas, this.digits[3], this.centerX + this.gap, this.centerY
				+ this.textOffset - this.gap - this.letterShift,
				this.letterPaint);
		drawDigit(canvas, this.digits[4], this.centerX - this.gap,
				this.centerY + this.textOffset - this.letterShift,
				this.letterPaint);
		drawDigit(canvas, this.digits[5], this.centerX, this.centerY
				+ this.textOffset - this.letterShift, this.letterPaint);
		drawDigit(canvas, this.digits[6], this.centerX + this.gap, this.centerY
				+ this.textOffset - this.letterShift, this.letterPaint);
		drawDigit(canvas, this.digits[7], this.centerX - this.gap, this.centerY
				+ this.textOffset + this.gap - this.letterShift,
				this.letterPaint);
		drawDigit(canvas, this.digits[8], this.centerX, this.centerY
				+ this.textOffset + this.gap - this.letterShift,
				this.letterPaint);
		drawDigit(canvas, this.digits[9], this.centerX + this.gap, this.centerY
				+ this.textOffset + this.gap - this.letterShift,
				this.letterPaint);
		super.dispatchDraw(canvas);
	}

	/**
	 * The digit is drawn with this.digitPaint and the letters with letterPaint.
	 * letters[index - 2] maps keys 2..9 to entries 0..7.
	 */
	private void drawDigit(Canvas canvas, String key, float x, float y,
			Paint letterPaint) {
		try {
			// Worked placement: the bitmap's top y is y − offset + letterShift − textOffset, which
			// equals the key's centreY − offset, so the photo is centred on the key.
			int index = Integer.valueOf(key);
			// Photos are cached by key position; key is the key's label.
			Bitmap bitmap = this.photoCache.get(String.valueOf(Arrays.asList(
					this.digits).indexOf(key)));
			if (bitmap != null) {
				float offset = bitmap.getWidth() / 2;
				// A pressed photo key is drawn at alpha 128, and every other photo key is drawn
				// fully opaque.
				this.bitmapPaint.setAlpha(this.pressedKey != null
						&& key.equals(this.pressedKey) ? 128 : 255);
				canvas.drawBitmap(bitmap, x - offset, y - offset
						+ this.letterShift - this.textOffset, this.bitmapPaint);
			}
			// Keys 0 and 1 have no letter line, so their digit is moved back down to the key
			// centre.
			float digitShift = index > 1 ? 0 : this.letterShift;
			canvas.drawText(key, x, y + digitShift, this.digitPaint);
			if (this.showLetters && index > 1) {
				// letterGap below the digit's baseline; index 2 uses letters[0].
				canvas.drawText(letters[index - 2], x, this.letterGap + y, letterPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the bitmaps when the view leaves the window; photoCache is null afterwards.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.blurBitmap != null) {
			this.blurBitmap.recycle();
			this.blurBitmap = null;
		}
		int i = 0;
		// Recycles each cached photo by key position and stops at the first exception; the clear
		// below then drops any entries that remain.
		while (i < 10) {
			try {
				String key = String.valueOf(i);
				if (this.photoCache.containsKey(key)) {
					this.photoCache.get(key).recycle();
					this.photoCache.remove(key);
				}
				i++;
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		if (this.photoCache != null) {
			this.photoCache.clear();
			this.photoCache = null;
		}
	}
}
