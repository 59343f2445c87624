/*
 * Drives the general settings, server settings and help screens by clicking their views under
 * Robolectric, then checks both the text the screens show and the values saved in `prefs`.
 * `serverSetting` is the shared path for the two connection tests: it resets the preferences,
 * enters an address and port through the edit dialogs and presses verify, and the tests then poll
 * the status label until the outcome appears. The other tests reopen a screen from `launcher()`
 * after changing it, which proves the change was saved and not just shown.
 */
package com.dorbevik.extendedpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.NavUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

public class SettingsTest extends AppTest {

	ServerSetting serverSetting(String ip, int port) {
		prefs.edit().clear().commit();
		ServerSetting screen = open(launcher(), R.id.buttonServer, ServerSetting.class);
		assertEquals("192.168.0.0", text(screen, R.id.textViewIPAddress));
		assertEquals("17683", text(screen, R.id.TextViewPort));
		screen.findViewById(R.id.imageButtonEditIP).performClick();
		enter(ip);
		screen.findViewById(R.id.imageButtonEditPort).performClick();
		// An empty port entry must leave the port at 17683 rather than blank it, which the next
		// assert checks before the real port is entered.
		enter("");
		assertEquals("17683", text(screen, R.id.TextViewPort));
		screen.findViewById(R.id.imageButtonEditPort).performClick();
		enter("" + port);
		// Both values are saved as strings, so the port is compared as text, for example "17683",
		// not as a number.
		assertEquals(ip, prefs.getString("ip", ""));
		assertEquals("" + port, prefs.getString("port", ""));
		screen.findViewById(R.id.buttonVerifyConn).performClick();
		return screen;
	}

	/**
	 * Throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void verifyConnectsToTheServerEnteredInTheDialogs() throws Exception {
		final ServerSetting screen = serverSetting("127.0.0.1", server.port);
		// The server must have received the "connected" command before the label is checked, so a
		// success text alone does not pass the test.
		assertEquals("connected", server.next());
		idleUntil(() -> text(screen, R.id.TextViewConnecting).equals("Connected Successfully!"));
	}

	@Test
	public void verifyReportsAServerThatDoesNotAnswer() throws Exception {
		// `freePort` closes its probe socket before returning, so nothing answers on that port and
		// verify has to report a failure.
		final ServerSetting screen = serverSetting("127.0.0.1", StandInServer.freePort());
		idleUntil(() -> text(screen, R.id.TextViewConnecting).equals("Unable to connect"));
	}

	@Test
	public void labelsFlipAndSaveTheirOptions() {
		GeneralSetting screen = open(launcher(), R.id.buttonSettings, GeneralSetting.class);
		CheckBox volume = (CheckBox) screen.findViewById(R.id.CheckBoxOverrideVolume);
		CheckBox haptic = (CheckBox) screen.findViewById(R.id.CheckBoxHapticFeedback);
		// Both options start checked when no preference is saved.
		assertTrue(volume.isChecked() && haptic.isChecked());
		// The clicks go to the text labels, not the boxes, so this checks that a label toggles its
		// box and saves "0" or "1".
		screen.findViewById(R.id.TextViewOverrideVol).performClick();
		screen.findViewById(R.id.TextViewHapticLabel).performClick();
		assertFalse(volume.isChecked() || haptic.isChecked());
		assertEquals("0", prefs.getString("override_volume", ""));
		assertEquals("0", prefs.getString("haptic_feedback", ""));
		screen.findViewById(R.id.TextViewOverrideVol).performClick();
		assertEquals("1", prefs.getString("override_volume", ""));
		// Only the volume option was flipped back, so a fresh screen must still show haptic
		// feedback off, read from the saved "haptic_feedback".
		assertFalse(open(launcher(), R.id.buttonSettings, GeneralSetting.class).checkHaptic.isChecked());
	}

	@Test
	public void sensitivityStepsByHalvesBetweenOneAndThree() {
		GeneralSetting screen = open(launcher(), R.id.buttonSettings, GeneralSetting.class);
		assertEquals("2.0", text(screen, R.id.textViewSenstivity));
		// From 2.0, three increases give 2.5 and 3.0, and the third stays at 3.0, so 3.0 is the
		// upper bound.
		String[] up = { "2.5", "3.0", "3.0" };
		for (String value : up) {
			screen.findViewById(R.id.ButtonIncreaseSenstivity).performClick();
			assertEquals(value, text(screen, R.id.textViewSenstivity));
		}
		// Five decreases from 3.0 run 2.5, 2.0, 1.5, 1.0 and then hold at 1.0; this loop checks
		// the saved "mouse_senstivity" string rather than the label.
		String[] down = { "2.5", "2.0", "1.5", "1.0", "1.0" };
		for (String value : down) {
			screen.findViewById(R.id.ButtonDecreaseSenstivity).performClick();
			assertEquals(value, prefs.getString("mouse_senstivity", ""));
		}
		assertEquals("1.0", text(open(launcher(), R.id.buttonSettings, GeneralSetting.class), R.id.textViewSenstivity));
	}

	@Test
	public void helpShowsFourTabsOfText() throws Exception {
		Help help = open(launcher(), R.id.buttonHelp, Help.class);
		TabHost tabs = (TabHost) help.findViewById(R.id.tabHost);
		String[] tags = { "Start", "Remotes", "Server", "Settings" };
		int[] texts = { R.id.textViewStartHelp, R.id.textViewRemotesHelp, R.id.textViewServerHelp, R.id.textViewSettingsHelp };
		String[] headings = { "GETTING STARTED", "REMOTES", "SERVER SETTINGS", "GENERAL SETTINGS" };
		// Tab i must have tag tags[i], its content's first child must be the text view texts[i],
		// and that text must begin with a newline, the heading and a newline.
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			assertEquals(tags[i], tabs.getCurrentTabTag());
			assertEquals(texts[i], ((ViewGroup) tabs.getCurrentView()).getChildAt(0).getId());
			assertTrue(text(help, texts[i]).startsWith("\n" + headings[i] + "\n"));
		}
		shadowOf(help).clickMenuItem(R.id.menu_about);
		waitForToast("Extended PC - Remote Control\n(c) Sam Sample 2013");
	}

	@Test
	public void upFromServerSettingsReturnsToTheLauncher() {
		ServerSetting screen = open(launcher(), R.id.buttonServer, ServerSetting.class);
		shadowOf(screen).clickMenuItem(android.R.id.home);
		// Only checks the parent activity declared for ServerSetting, which is what Up navigates
		// to.
		assertEquals(ExtendedPC.class.getName(), NavUtils.getParentActivityName(screen));
	}
}
