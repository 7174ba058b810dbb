/*
 * Renders the launcher Activity under Robolectric with native graphics and saves the screen as a
 * PNG. It first stores lock type 1 and PIN 1234 in the default preferences. It then resolves the
 * launcher class from the package's launch intent, draws the window's decor view into an ARGB
 * bitmap and compresses it.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (not part of the plain test run): stores a 4-digit PIN lock, launches the app
 * from its launch intent and writes the screen to target/lock-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LockScreenScreenshot {

	@Test
	public void writeScreenshot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the settings are stored before the Activity starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_lock_type", 1)
				.putString("key_password", "1234").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
		// setup() has laid out the decor view, so its size gives the bitmap's size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/lock-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/lock-screen.png");
	}
}
