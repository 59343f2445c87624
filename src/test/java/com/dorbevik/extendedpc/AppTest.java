/*
 * Base of the Robolectric tests: before each test it points the app's shared preferences at the
 * StandInServer on localhost and clears the commands it has received. Screens are reached as the
 * app reaches them, starting from the launcher intent, and each helper that follows a button reads
 * the next started intent, asserts its target class and builds that activity from it. Replies are
 * handled by running the main looper, either by polling with idleUntil while real background
 * connections finish or, with a PausedExecutorService, by running the queued tasks and then
 * idling.
 */
package com.dorbevik.extendedpc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its launcher does, with the stand-in server as the PC. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * One server shared by every test in the JVM, created on first use; its received queue is
	 * cleared per test so that earlier commands cannot satisfy later assertions.
	 */
	static StandInServer server;
	SharedPreferences prefs;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) server = new StandInServer();
		server.received.clear();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		// commit writes synchronously, so the activity built next reads this address and port;
		// other preferences are left as they are.
		prefs.edit().putString("ip", "127.0.0.1").putString("port", "" + server.port).commit();
	}

	static ExtendedPC launcher() {
		Context app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the launcher entry of the manifest is ExtendedPC before building it with
		// that same intent.
		assertEquals(ExtendedPC.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(ExtendedPC.class, start).setup().get();
	}

	/** Taps a button of one screen and opens the screen that it started. */
	static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return started(from, screen);
	}

	static <T extends Activity> T started(Activity from, Class<T> screen) {
		return starting(from, screen).get();
	}

	/**
	 * setup runs create, start and resume; the controller is returned so that a caller can
	 * recreate the screen.
	 */
	static <T extends Activity> ActivityController<T> starting(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	static AllControls dashboard() {
		return open(launcher(), R.id.buttonRemote, AllControls.class);
	}

	/** Runs the main looper until the replies of the app's background connections are handled. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds, each advancing the looper clock 10 ms and then sleeping 20 ms of real
		// time so background socket threads can progress, which is at least 10 s of real waiting
		// before it fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Makes the queued connections, then handles their replies; gives how many there were. */
	static int connect(PausedExecutorService connections) {
		// runAll runs the queued background work; the idle that follows delivers the results on
		// the main thread, which may queue further tasks for a later call.
		int made = connections.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return made;
	}

	static void waitForToast(String text) throws InterruptedException {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the shown user_input_prompt dialog and confirms it. */
	static void enter(String text) {
		AlertDialog prompt = dialog();
		((EditText) prompt.findViewById(R.id.editTextUserInputPrompt)).setText(text);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
