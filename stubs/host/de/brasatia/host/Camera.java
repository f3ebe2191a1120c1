/*
 * Stand-in for the phone's camera app, which Robolectric does not have. It answers
 * MediaStore.ACTION_IMAGE_CAPTURE: taking a picture writes a small JPEG to the request's
 * EXTRA_OUTPUT URI and answers RESULT_OK; backing out answers RESULT_CANCELED.
 */
package de.brasatia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

public final class Camera {
	static final ComponentName APP = new ComponentName("com.android.camera", "com.android.camera.Capture");

	private Camera() {
	}

	static void install() throws PackageManager.NameNotFoundException {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addActivityIfNotPresent(APP);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT); // Intent.resolveActivity asks for default activities
		packageManager.addIntentFilterForActivity(APP, capture);
	}

	/**
	 * Answers the capture that the activity asked for: with a picture, or, when the user backs
	 * out, cancelled.
	 */
	public static void answer(Activity requester, boolean takePicture) throws IOException {
		// The phone keeps every started intent in order: skip those before the capture and take
		// the capture off the list of started activities, as the camera app took it.
		ShadowActivity.IntentForResult request;
		do {
			request = shadowOf(requester).getNextStartedActivityForResult();
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
		ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
		if (phone.peekNextStartedActivity() == request.intent) {
			phone.getNextStartedActivity();
		}
		if (!takePicture) {
			shadowOf(requester).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
			return;
		}
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				picture.setRGB(x, y, (x < 32 ? Color.ORANGE : Color.GRAY).getRGB());
			}
		}
		try (OutputStream out = requester.getContentResolver().openOutputStream(output)) {
			ImageIO.write(picture, "jpg", out);
		}
		shadowOf(requester).receiveResult(request.intent, Activity.RESULT_OK, null);
	}
}
