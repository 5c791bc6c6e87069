/*
 * Starts the app from the manifest's launcher intent, then follows each activity the app asks for
 * until none is requested. Each screen is passed to showScreen under its step number and simple
 * class name. The last screen reached must be SignInActivity.
 */
package com.drabelor.ebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: the stand-in server, then the manifest's launcher activity, with each screen the app
 * comes to printed and saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void startsAtTheLauncherAndReachesSignIn() {
		AppHost.server();
		Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		Activity activity = AppHost.launch(launcher);
		int step = 0;
		while (activity != null) {
			// The screen's name joins the step and the class, such as 2- followed by the second
			// screen's simple name.
			AppHost.showScreen(activity, (++step) + "-" + activity.getClass().getSimpleName());
			// Seven seconds of main-looper time let delayed messages run, so a screen that moves
			// on after a delay has already asked for the next one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			AppHost.settle(300);
			Activity next = AppHost.launchNextStarted();
			// No request means the chain has ended, and activity keeps the last screen reached.
			if (next == null) {
				break;
			}
			activity = next;
		}
		assertEquals("SignInActivity", activity.getClass().getSimpleName());
	}
}
