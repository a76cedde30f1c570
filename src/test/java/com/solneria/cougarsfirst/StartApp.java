/*
 * Boots the app as a launcher would and records its first screen. start() starts Backend, resolves
 * the manifest's launcher intent, loads that activity by reflection, drives it to visible and
 * drains the main looper. print() then lists every shown TextView depth first, and the same decor
 * view is drawn into a bitmap saved as PNG, which needs the native graphics mode.
 */
package com.solneria.cougarsfirst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: the manifest's launcher intent, with the backend replacement
 * running. Prints what the home screen shows and saves a picture of it to target/home.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the activity is built, so the activity's setup already meets the running
		// backend.
		Backend.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solneria.cougarsfirst");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// visible() attaches the window so the decor view is laid out; createBitmap below throws
		// on a zero width or height.
		Activity home = Robolectric.buildActivity(cls, launch).setup().visible().get();
		// Runs the tasks posted to the main looper, so views filled in after setup are printed and
		// drawn too.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + home.getClass().getSimpleName() + " (" + home.getTitle() + ")");
		print(home.getWindow().getDecorView());
		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// isShown() also fails when any ancestor is hidden; TextView subclasses such as buttons
		// and edit fields are printed too.
		if (v instanceof TextView && v.isShown()) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
