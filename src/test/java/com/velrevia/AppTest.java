package com.velrevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velrevia.helpers.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubhost.BackendStub;

/** Each test runs against a fresh backend stand-in, as a user of the app would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		BackendStub.start("stubs/backend.json");
		app = RuntimeEnvironment.getApplication();
	}

	/** Lets the app's requests answer, running what they post to the main thread, until done. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Clicks as a user would, then runs what the click posted. */
	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void signIn() {
		new SessionManager(app).createLoginSession("u1", "Anna", "anna@example.com");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity that the given one starts, and takes it. */
	protected static Intent waitForNext(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return next(activity);
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
