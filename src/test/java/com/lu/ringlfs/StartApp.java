/*
 * Launches the activity that the manifest marks as the launcher, under optional qualifiers taken
 * from a system property. It prints each list title and draws the whole window at 480x800 into a
 * PNG. Native graphics mode is what makes Robolectric render real pixels for the saved image.
 */
package com.lu.ringlfs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.android.providers.media.DeviceMediaStore;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as the host, as the launcher would: prints the titles the list
 * shows and saves the screen to target/start.png. Not part of the test run (README: Start).
 * -Dqualifiers=zh-rCN (or de, zh-rTW, ...) sets the device's language.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Without the property the default qualifiers apply.
		String qualifiers = System.getProperty("qualifiers");
		if (qualifiers != null) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		// The media provider is registered before launch so that anything touching MediaStore
		// finds authority "media".
		Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
		Context context = RuntimeEnvironment.getApplication();
		// The intent is resolved from the manifest's launcher entry. If there is none it is null
		// and the next line fails.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// The cast below assumes that each row view is a TextView.
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(((TextView) list.getAdapter().getView(i, null, list)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		// Measuring, laying out and drawing are done by hand because no real window exists.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or opening the file throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
