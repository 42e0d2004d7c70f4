/*
 * Runs the app's first start as a walk through its screens and records each one. start loads
 * Robolectric's test config, then firstRun carries the app to the home screen and calls onScreen
 * for each screen it reaches. onScreen waits a fixed time, prints the screen's visible texts
 * gathered by collect, and draws the window into a numbered PNG. The screens folder sits beside
 * the resource package named in that config.
 */
package com.welnelio.restaurant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the stand-in server, launches the app from its
 * launcher intent and walks the first run as a user does (the guide, then 广州 on the city screen) to the home
 * screen, printing the visible texts of each screen it reaches and writing a PNG of it to screens/ in the build
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends AppTestCase {

	/**
	 * Numbers the PNGs in the order the screens are reached.
	 */
	private int mCount;

	/** The test config Robolectric reads, written into the build folder beside resources.ap_. */
	private Properties mConfig = new Properties();

	@Test
	public void start() throws Exception {
		// Must be loaded before firstRun, because onScreen reads android_resource_apk from it.
		mConfig.load(StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties"));
		firstRun("广州");
	}

	@Override
	protected void onScreen(Activity screen) {
		// let the screen's other requests (pictures, ads) finish
		long end = System.currentTimeMillis() + 1500;
		// idleUntil keeps running the screen's queued work until 1500 ms of wall-clock time have
		// passed.
		idleUntil(() -> System.currentTimeMillis() > end);
		View decor = screen.getWindow().getDecorView();
		File dir = new File(new File(mConfig.getProperty("android_resource_apk")).getParentFile(), "screens");
		// The count is raised before it is used, so the first screen's file starts with 1-.
		File png = new File(dir, ++mCount + "-" + screen.getClass().getSimpleName() + ".png");
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")" + texts);
		try {
			dir.mkdirs();
			// The bitmap takes the decor's laid-out size; in NATIVE graphics mode, draw produces
			// real pixels in it.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// Wrapped because onScreen cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/** The texts (or hints) of the views under view that are on the screen, one a line. */
	private static void collect(View view, StringBuilder texts) {
		// A view that is hidden or has no area on the screen is skipped together with all its
		// children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty TextView, such as an input field, prints its hint instead.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.append("\n  ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
