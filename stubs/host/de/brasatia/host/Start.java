/*
 * The app's start (host side, not app code): runs the app as the phone would, under
 * Robolectric. It starts the web-service stand-in, prepares the phone (permissions granted,
 * Wi-Fi), taps the launcher icon, follows the activities the app starts, prints what the screen
 * it lands on shows and writes a PNG of it to target/screen.png.
 */
package de.brasatia.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "startApp"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void startApp() throws Exception {
		System.out.println("Web service stand-in: " + Phone.prepare(true).baseUrl());
		Activity screen = Phone.launch();
		View content = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		print(content, "  ");
		Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/screen.png");
	}

	private static void print(View view, String indent) throws IOException {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
					: "[" + text.getHint() + "]";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + shown
					+ (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
