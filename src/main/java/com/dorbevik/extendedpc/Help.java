/*
 * Shows a four-tab help screen where each tab holds one scrollable text view of fixed
 * instructions. onCreate sets up the tab host before adding tabs, then adds them in the order
 * Start, Remotes, Server, Settings. It restyles every tab title and fills the four text views with
 * strings built here. The menu shows an about toast or navigates up, and back finishes the
 * activity.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class Help extends Activity {

	TabHost tabHost;
	TabHost.TabSpec spec1, spec2, spec3, spec4;
	TextView start, server, setting, remote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		tabHost=(TabHost) findViewById(R.id.tabHost);
		// A TabHost taken from a layout must be set up before any tab is added to it.
		tabHost.setup();

		// Each spec pairs a tag with a content view already in the layout and a text indicator;
		// here tag and label are the same word.
		spec1=tabHost.newTabSpec("Start");
		spec1.setContent(R.id.tabGettingStarted);
		spec1.setIndicator("Start");

		spec2=tabHost.newTabSpec("Remotes");
		spec2.setContent(R.id.tabRemotes);
		spec2.setIndicator("Remotes");

		spec3=tabHost.newTabSpec("Server");
		spec3.setContent(R.id.tabServer);
		spec3.setIndicator("Server");

		spec4=tabHost.newTabSpec("Settings");
		spec4.setContent(R.id.tabSettings);
		spec4.setIndicator("Settings");

		// Add order fixes tab positions, so index 0 is Start and index 3 is Settings.
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);
		
		tabHost.setCurrentTab(0);
		// Each indicator is searched for the platform title view and cast to TextView, which
		// relies on the default indicator built by setIndicator(String). Titles become white at
		// size 10, in scaled pixels, the default unit of setTextSize.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
		    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(Color.parseColor("#ffffff"));
		    tv.setTextSize(10);
		}
		
		// fetch the ui elements
		start = (TextView)findViewById(R.id.textViewStartHelp);
		server = (TextView)findViewById(R.id.textViewServerHelp);
		setting = (TextView)findViewById(R.id.textViewSettingsHelp);
		remote = (TextView)findViewById(R.id.textViewRemotesHelp);
		
		String startStr, serverStr, settingStr, remoteStr;
		
		// Plain strings with embedded newlines: leading blank lines push each heading down and
		// double newlines separate paragraphs.
		startStr = "\nGETTING STARTED\n\n\n"
				+ "Install Extended PC Server on the computer that you wish to control.\n\n"
				+ "Start the server and configure it if you want.\n\n"
				+ "Configure the Android app with the same server settings and verify the connection.\n\n"
				+ "Open the Controls dashboard and select a remote to start controlling your computer.";
		
		serverStr = "\nSERVER SETTINGS\n\n\n"
				+ "Enter the server IP Address in the server settings.\nIt can be seen under the Server tab of the desktop application.\n\n"
				+ "Make sure you have the same port number as seen in the desktop application.\n\n"
				+ "Tap on the Verify button to verify the connection.\n\n\n"
				+ "TROUBLESHOOTING:\n\n"
				+ "  - Make sure windows firewall in not blocking the server app.\n"
				+ "  - Check any antivirus in not blocking the app.\n"
				+ "  - App is running with admin privileges.\n"
				+ "  - Close the phone app (clear memory from task manager) and restart it.";

		// Its stated default of overridden volume buttons matches the "1" the settings screen
		// writes on first run.
		settingStr = "\nGENERAL SETTINGS\n\n\n"
				+ "You can select haptic feedback (vibration on button tap).\n\n"
				+ "Volume buttons by default are overridden. These will control the PC volume " +
					"and not the device volume as long as the application is running.\n\n"
				+ "Mouse senstivity can be changed to increase the speed of mouse pointer.";
		
		remoteStr = "\nREMOTES\n\n\n"
				+ "MOUSE: Mouse movements, tap to click, use 2 fingers to scroll.\n\n"
				+ "KEYBOARD: Keystrokes with special keys like Alt, Ctrl, Tab, Esc, etc.\n\n"
				+ "SCREENVIEW: PC screen viewer.\n\n"
				+ "NUMPAD: Number keys.\n\n"
				+ "NAVIGATION PAD: Up, Down, Left, Right, Tab, Esc.\n\n"
				+ "SLIDESHOW: Start/end slideshows and navigate via slides.\n\n"
				+ "WINDOWS MEDIA PLAYER: Open, close, next, previous, volume up/down, play/pause, stop and fullscreen.\n\n"
				+ "VLC MEDIA PLAYER: Seek left/right, volume up/down, play/pause, stop and fullscreen.\n\n"
				+ "GOOGLE CHROME: Open/close tabs, search, navigate via tabs, back, forward, home, reopen closed tabs," +
					" scroll the page up/down.\n\n"
				+ "FILE MANAGER: View files and manage them. Cut, copy, paste, delete, rename, etc.\n\n"
				+ "TASK MANAGER: View and terminate processes and apps. You can start new apps, open files and websites.\n\n"
				+ "POWER: Shutdown, restart, lock, logoff, sleep, hibernate, etc.\n";
		
		start.setText(startStr);
		server.setText(serverStr);
		setting.setText(settingStr);
		remote.setText(remoteStr);
		
		// Each view gets its own movement method so a long text scrolls inside its view when
		// dragged; setText alone gives no scrolling.
		start.setMovementMethod(new ScrollingMovementMethod());
		server.setMovementMethod(new ScrollingMovementMethod());
		setting.setMovementMethod(new ScrollingMovementMethod());
		remote.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId())
		{
			case R.id.menu_about:
				Toast.makeText(getApplicationContext(), "Extended PC - Remote Control\n(c) Sam Sample 2013",
						Toast.LENGTH_LONG).show();
				break;
			// Only these two ids are consumed here; any other item goes to the default handling.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Back finishes this activity, returning to whichever screen started it.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
