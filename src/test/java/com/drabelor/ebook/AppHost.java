package com.drabelor.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabelor.stub.server.StubServer;
import com.drabelor.stub.server.TwitterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part for tests and the start command: the stand-in server on this machine, the
 * services and activities the app starts, and the main looper.
 */
public final class AppHost {
	private static StubServer sServer;
	private static final List<Service> sWorking = new ArrayList<Service>();
	private static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<ActivityController<? extends Activity>>();

	private AppHost() {
	}

	/** Starts the stand-in, with the Twitter one beside it, once per class loader and points the app and twitter4j at them. */
	public static synchronized StubServer server() {
		if (sServer == null) {
			sServer = StubServer.start(0);
			System.setProperty("drabelor.server", sServer.apiBase());
			TwitterStandIn.install(sServer.httpServer());
		}
		TwitterStandIn.configure("http://127.0.0.1:" + sServer.port());
		return sServer;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs each service the app started; an IntentService works on its own thread. */
	@SuppressWarnings("unchecked")
	public static boolean runStartedServices() {
		boolean ran = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
				if (service instanceof IntentService) {
					sWorking.add(service);
				} else {
					service.onDestroy();
				}
				ran = true;
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return ran;
	}

	/** True once each IntentService the host started has done its work and stopped itself. */
	public static boolean servicesDone() {
		for (int i = sWorking.size() - 1; i >= 0; i--) {
			if (!shadowOf(sWorking.get(i)).isStoppedBySelf()) {
				return false;
			}
			sWorking.remove(i);
		}
		return true;
	}

	/** Builds, starts and shows an activity, as the system does for an intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			sActivities.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds an activity again from its saved state, as the system does when it reclaimed the screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		for (ActivityController<? extends Activity> controller : sActivities) {
			if (controller.get() == activity) {
				return (T) controller.recreate().get();
			}
		}
		throw new IllegalArgumentException("not launched here: " + activity);
	}

	/** Launches the next activity the app asked for, or gives null when there is none. */
	public static <T extends Activity> T launchNextStarted() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : AppHost.<T>launch(intent);
	}

	/** The visible texts of a view tree, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Prints the screen an activity shows and saves its picture under target/screens. */
	public static void showScreen(Activity activity, String name) {
		View decor = activity.getWindow().getDecorView();
		System.out.println("SCREEN " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + "): "
				+ visibleTexts(decor));
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File folder = new File("target/screens");
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper and runs started services until the condition holds. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				runStartedServices();
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the looper and the services for a while, for work with nothing to wait on. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
