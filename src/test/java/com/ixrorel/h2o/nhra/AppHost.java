package com.ixrorel.h2o.nhra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixrorel.h2o.nhra.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app in its host as Android would, waits for the splash to hand over to
 * Home, then opens each drawer item named in -Ditems (all by default), printing each screen's
 * shown text and saving it as target/screens/NN-name.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private int shot;

	@Test
	public void start() throws Exception {
		AndroidHost host = new AndroidHost();
		host.launch(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		host.run(1500);
		show(host, "Splash");
		host.awaitHome();
		host.run(3000);
		show(host, "Home");
		String all = "Live Timing,Home,Videos,Schedule & Results,Points,News,Sportsman News,Drivers,Shop,NHRA 101";
		for (String name : System.getProperty("items", all).split(",")) {
			host.open(name.trim());
			host.run(3000);
			show(host, name.trim());
		}
	}

	private void show(AndroidHost host, String name) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Activity a = host.top();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
		System.out.println("=== " + name + " (" + a.getClass().getSimpleName() + ")");
		for (String t : AndroidHost.texts(root)) System.out.println("    " + t.replace('\n', ' '));
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("\\W+", "_"))))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
