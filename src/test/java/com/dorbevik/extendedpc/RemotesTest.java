/*
 * Tests the free remotes reached from the dashboard (mouse pad, keyboard, key pad, media player
 * and power) and the volume-key override on every remote screen, asserting each command string
 * that the StandInServer receives. Touch input is built with MotionEvent.obtain, for one or two
 * pointers, and dispatched straight to the pad view. The volume test installs a
 * PausedExecutorService so that it can count the connections each screen makes and check that one
 * key press sends exactly one step.
 */
package com.dorbevik.extendedpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;

public class RemotesTest extends AppTest {

	/**
	 * A single-pointer event at (x, y) with down time and event time zero.
	 */
	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/**
	 * Two pointers with ids 0 and 1; the first is fixed at (100, 100) and the second is at (x1,
	 * y1).
	 */
	static MotionEvent twoFingers(int action, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 100;
		coords[0].y = 100;
		coords[1].x = x1;
		coords[1].y = y1;
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The mouse pad, opened from the dashboard, with a finger put down at (100, 100). */
	static View touchedPad() throws Exception {
		View pad = open(dashboard(), R.id.buttonMouse, MousePad.class).findViewById(R.id.imageViewPad);
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertEquals("m_start", server.next());
		return pad;
	}

	@Test
	public void dragMovesThePointerScaledBySensitivityOnEveryOtherMove() throws Exception {
		// The expected values are the offset from the touch-down point (100, 100) times the
		// sensitivity 3: (110, 95) gives 30`-15; the move to (120, 90) sends nothing, and (130,
		// 110) gives 90`30.
		prefs.edit().putString("mouse_senstivity", "3.0").commit();
		View pad = touchedPad();
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 95));
		assertEquals("m_move`30`-15", server.next());
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 90));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 110));
		assertEquals("m_move`90`30", server.next());
	}

	@Test
	public void tapClicksAndTwoFingersScroll() throws Exception {
		View pad = touchedPad();
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		assertEquals("m_left_click", server.next());
		// ACTION_POINTER_DOWN with index 1 in the pointer-index bits means the second finger went
		// down.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		pad.dispatchTouchEvent(twoFingers(pointerDown, 200, 200));
		// The second finger moving 50 up gives m_scroll_up; the move to (200, 100) sends nothing,
		// because the next command received is the m_scroll_left that follows the move to (140,
		// 200).
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200, 150));
		assertEquals("m_scroll_up", server.next());
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200, 100));
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 140, 200));
		assertEquals("m_scroll_left", server.next());
	}

	@Test
	public void longPressOnLeftHoldsTheButtonUntilTheNextClick() throws Exception {
		MousePad mouse = open(dashboard(), R.id.buttonMouse, MousePad.class);
		View left = mouse.findViewById(R.id.buttonLeft);
		// A long press holds the left button, the next click releases it and only the click after
		// that is an ordinary click.
		left.performLongClick();
		assertEquals("m_left_down", server.next());
		left.performClick();
		assertEquals("m_left_up", server.next());
		left.performClick();
		assertEquals("m_left_click", server.next());
		// A long press on the right button opens the keyboard screen.
		mouse.findViewById(R.id.buttonRight).performLongClick();
		started(mouse, Keyboard.class);
	}

	@Test
	public void keyboardSendsTextOnEnterWrappedByTheModifier() throws Exception {
		AllControls dashboard = dashboard();
		dashboard.findViewById(R.id.buttonKeyboard).performClick();
		// Keeping the controller lets the test recreate the keyboard and check that SHIFT stays
		// on.
		ActivityController<Keyboard> controller = starting(dashboard, Keyboard.class);
		Keyboard keyboard = controller.get();
		EditText text = (EditText) keyboard.findViewById(R.id.editTextContent);
		text.setText("hello world");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("kb_write_text`hello world", server.next());
		// The field is cleared once its text has been sent.
		assertEquals("", text.getText().toString());
		keyboard.findViewById(R.id.buttonShift).performClick();
		assertEquals("SHIFT is ON", keyboard.textStatus.getText().toString());
		keyboard = controller.recreate().get();
		assertEquals("SHIFT is ON", keyboard.textStatus.getText().toString());
		text = (EditText) keyboard.findViewById(R.id.editTextContent);
		text.setText("hi");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// With SHIFT on the text is sent as "+(hi)"; with CTRL on the left key becomes "^{LEFT}",
		// and turning CTRL off again clears the status and sends a plain kb_left.
		assertEquals("kb_write_text`+(hi)", server.next());
		keyboard.findViewById(R.id.buttonCtrl).performClick();
		assertEquals("CTRL is ON", keyboard.textStatus.getText().toString());
		keyboard.findViewById(R.id.buttonKbLeft).performClick();
		assertEquals("kb_write_text`^{LEFT}", server.next());
		keyboard.findViewById(R.id.buttonCtrl).performClick();
		assertEquals("", keyboard.textStatus.getText().toString());
		keyboard.findViewById(R.id.buttonKbLeft).performClick();
		assertEquals("kb_left", server.next());
		keyboard.findViewById(R.id.buttonMouseSwitch).performLongClick();
		started(keyboard, MousePad.class);
	}

	@Test
	public void keyPadOpensOnTheTabTheDashboardAsked() throws Exception {
		AllControls dashboard = dashboard();
		// Haptics are off for the first press, leaving the vibrator at 0 ms, and on from the colon
		// press, so the later check finds 50 ms; the preference is read per press.
		prefs.edit().putString("haptic_feedback", "0").commit();
		KeyPad numPad = open(dashboard, R.id.buttonNumPad, KeyPad.class);
		ShadowVibrator vibrator = shadowOf((Vibrator) numPad.getSystemService(Context.VIBRATOR_SERVICE));
		// The num pad opens on tab 0 and the navigation pad on tab 1.
		assertEquals(0, ((TabHost) numPad.findViewById(R.id.tabHostKeypad)).getCurrentTab());
		numPad.findViewById(R.id.buttonPad7).performClick();
		assertEquals("kb_write_text`7", server.next());
		assertEquals(0, vibrator.getMilliseconds());
		prefs.edit().putString("haptic_feedback", "1").commit();
		numPad.findViewById(R.id.buttonPadColon).performClick();
		assertEquals("kb_write_text`:", server.next());
		KeyPad navPad = open(dashboard, R.id.buttonNavigationPad, KeyPad.class);
		assertEquals(1, ((TabHost) navPad.findViewById(R.id.tabHostKeypad)).getCurrentTab());
		navPad.findViewById(R.id.buttonPadLeft).performClick();
		assertEquals("kb_left", server.next());
		assertEquals(50, vibrator.getMilliseconds());
	}

	@Test
	public void mediaPlayerButtonsReachTheServer() throws Exception {
		MediaPlayer player = open(dashboard(), R.id.buttonMediaPlayer, MediaPlayer.class);
		player.findViewById(R.id.buttonPlayPauseMP).performClick();
		assertEquals("wmp_play_pause", server.next());
		player.findViewById(R.id.buttonCloseMP).performClick();
		assertEquals("wmp_exit", server.next());
	}

	@Test
	public void powerActsOnlyOnALongPress() throws Exception {
		PowerControls power = open(dashboard(), R.id.buttonPower, PowerControls.class);
		// A short tap on shutdown sends nothing; the next command received is pow_lock from the
		// long press.
		power.findViewById(R.id.buttonShutdown).performClick();
		power.findViewById(R.id.buttonLock).performLongClick();
		assertEquals("pow_lock", server.next());
	}

	/** Opens a screen as the dashboard opens it; the key pad reads the tab that the num pad button asks for. */
	static Activity opened(Class<? extends Activity> screen) {
		// The tab index is given as the string "0", so KeyPad can be opened here without the
		// dashboard.
		return Robolectric.buildActivity(screen, new Intent().putExtra(AllControls.TAB_INDEX, "0")).setup().get();
	}

	static void press(Activity remote, int key) {
		// A press is a down and an up event; the test expects a single command for it.
		remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void volumeKeysStepThePcOncePerPressOnlyWithOverrideOn() throws Exception {
		PausedExecutorService connections = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(connections);
		List<Class<? extends Activity>> screens = Arrays.asList(MousePad.class, Keyboard.class, KeyPad.class, MediaPlayer.class,
				PowerControls.class, Slideshow.class, ChromeBrowser.class, TaskManager.class, FileManager.class, ScreenView.class);
		// The request each screen sends when opened, and the one it sends after handling that
		// reply; null means none. TaskManager asks for apps and then processes, and ScreenView
		// asks for the screen again.
		String[] opening = { null, null, null, null, null, null, null, "tm_apps", "fm_home", "getScreen" };
		String[] following = { null, null, null, null, null, null, null, "tm_processes", null, "getScreen" };
		for (int i = 0; i < screens.size(); i++) {
			Activity remote = opened(screens.get(i));
			press(remote, KeyEvent.KEYCODE_VOLUME_UP);
			press(remote, KeyEvent.KEYCODE_VOLUME_DOWN);
			// One run sends the opening request and both volume steps in order; handling their
			// replies may queue the follow-up request, which runAll then counts.
			connect(connections);
			if (opening[i] != null) assertEquals(opening[i], server.next());
			assertEquals("pc_vol_up", server.next());
			assertEquals("pc_vol_down", server.next());
			assertEquals(screens.get(i).getSimpleName(), following[i] == null ? 0 : 1, connections.runAll());
			if (following[i] != null) assertEquals(following[i], server.next());
			// After the volume replies the file manager still lists the drives, so those replies
			// leave the list alone.
			if (remote instanceof FileManager) assertEquals(Arrays.asList("C:\\"), ProScreensTest.rows(((FileManager) remote).listView));
		}
		prefs.edit().putString("override_volume", "0").commit();
		for (Class<? extends Activity> screen : screens) {
			// With the override off, a volume key is not consumed and dispatchKeyEvent must return
			// false on every screen.
			assertFalse(opened(screen).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		}
	}

	@Test
	public void optionsMenuOpensServerSettingsAndHelp() {
		AllControls dashboard = dashboard();
		shadowOf(dashboard).clickMenuItem(R.id.menu_server);
		started(dashboard, ServerSetting.class);
		MousePad mouse = open(dashboard, R.id.buttonMouse, MousePad.class);
		shadowOf(mouse).clickMenuItem(R.id.menu_settings);
		started(mouse, GeneralSetting.class);
		shadowOf(mouse).clickMenuItem(R.id.menu_help);
		started(mouse, Help.class);
	}

	@Test
	public void aRemoteSaysWhenTheServerIsDown() throws Exception {
		AllControls dashboard = dashboard();
		// The port is changed after the dashboard opened; the media player must read it when
		// started, so its stop button fails to connect.
		prefs.edit().putString("port", "" + StandInServer.freePort()).commit();
		open(dashboard, R.id.buttonMediaPlayer, MediaPlayer.class).findViewById(R.id.buttonStopMP).performClick();
		waitForToast("Unable to connect");
	}
}
