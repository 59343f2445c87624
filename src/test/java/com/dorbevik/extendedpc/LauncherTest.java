/*
 * Checks the launcher screen: the first-start defaults for volume override and haptic feedback,
 * that the remote button opens the dashboard only once an IP is set, that the other buttons open
 * their screens and that the about entry shows a toast.
 */
package com.dorbevik.extendedpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class LauncherTest extends AppTest {

	@Test
	public void firstStartTurnsOnVolumeOverrideAndHaptics() {
		launcher();
		// With nothing stored, launching is expected to write "1" for both options.
		assertEquals("1", prefs.getString("override_volume", ""));
		assertEquals("1", prefs.getString("haptic_feedback", ""));
	}

	@Test
	public void firstStartKeepsOptionsTheUserTurnedOff() {
		// Values already stored as "0" must survive a launch, so the defaults apply only where
		// nothing is stored.
		prefs.edit().putString("override_volume", "0").putString("haptic_feedback", "0").commit();
		launcher();
		assertEquals("0", prefs.getString("override_volume", ""));
		assertEquals("0", prefs.getString("haptic_feedback", ""));
	}

	@Test
	public void remoteAsksToConfigureTheServerUntilAnIpIsSet() {
		for (String ip : new String[] { "", "192.168.0.0" }) {
			prefs.edit().putString("ip", ip).commit();
			ExtendedPC launcher = launcher();
			launcher.findViewById(R.id.buttonRemote).performClick();
			assertEquals("Configure Server", shadowOf(dialog()).getTitle());
			assertNull(shadowOf(launcher).getNextStartedActivity());
		}
	}

	@Test
	public void remoteOpensTheDashboardOnceAnIpIsSet() {
		dashboard();
	}

	@Test
	public void serverSettingsAndHelpOpenTheirScreens() {
		ExtendedPC launcher = launcher();
		open(launcher, R.id.buttonServer, ServerSetting.class);
		open(launcher, R.id.buttonSettings, GeneralSetting.class);
		open(launcher, R.id.buttonHelp, Help.class);
	}

	@Test
	public void aboutShowsAToast() throws Exception {
		shadowOf(launcher()).clickMenuItem(R.id.menu_about);
		waitForToast("Extended PC - Remote Control\n(c) Jordan Vale 2013");
	}
}
