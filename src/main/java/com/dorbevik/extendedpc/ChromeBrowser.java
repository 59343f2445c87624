/*
 * Turns button taps, URL entry and volume-key presses into short text commands for browser
 * control, sent to a PC over TCP. onCreate first loads connection and feedback settings from
 * shared preferences, keeping the built-in default for any key that is missing or empty. It then
 * wires each button to makeServerConnection with a fixed command name. makeServerConnection
 * prefixes the stored password, puts the line in cmdToBeSent and starts a serverConnection
 * AsyncTask. That task sends the line on a background thread through connectSocket and shows a
 * toast on the UI thread only when the send failed; nothing is ever read back from the PC.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class ChromeBrowser extends Activity {

	EditText urlString;
	ImageButton back, forward, stop, refresh, home, closetab, reopen, newtab, nexttab, prevtab, scrolldown, scrollup;
	/**
	 * Holds only the most recently started task. Earlier tasks keep running but are no longer
	 * reachable, so onBackPressed can cancel only the latest one.
	 */
	serverConnection conn;

	/**
	 * Hand-off from makeServerConnection to serverConnection. Each task copies this field when it
	 * is constructed, so it keeps its own command even if the field is overwritten before it runs.
	 */
	String cmdToBeSent = "";
	/**
	 * Set to "1" or "0" by doInBackground and read in onPostExecute; a single field shared by
	 * every task.
	 */
	String ansReceived = "";
	/**
	 * Fallbacks used when the matching preference is absent or empty. The two flag strings count
	 * as enabled only when exactly "1".
	 */
	String IP = "192.168.43.203";
	String PASSWORD = "";
	String OVERRIDE_VOLUME = "1";
	String HAPTIC_FEEDBACK = "1";
	int PORT = 17683;
	SharedPreferences prefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chrome_browser);

		prefs = this.getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Each key is read as a string and replaces its default only when non-empty. The port
			// is stored as text, so a non-numeric value makes Integer.parseInt throw
			// NumberFormatException during onCreate.
			if (!prefs.getString("ip", "").equals("")) {
				IP = prefs.getString("ip", "");
			}
			if (!prefs.getString("port", "").equals("")) {
				PORT = Integer.parseInt(prefs.getString("port", ""));
			}
			if (!prefs.getString("pwd", "").equals("")) {
				PASSWORD = prefs.getString("pwd", "");
			}
			if (!prefs.getString("override_volume", "").equals("")) {
				OVERRIDE_VOLUME = prefs.getString("override_volume", "");
			}
			if (!prefs.getString("haptic_feedback", "").equals("")) {
				HAPTIC_FEEDBACK = prefs.getString("haptic_feedback", "");
			}
		}

		urlString = (EditText) findViewById(R.id.editTextURL);
		back = (ImageButton) findViewById(R.id.ImageButtonChromeBack);
		forward = (ImageButton) findViewById(R.id.ImageButtonChromeForward);
		stop = (ImageButton) findViewById(R.id.ImageButtonChromeStop);
		refresh = (ImageButton) findViewById(R.id.ImageButtonChromeRefresh);
		home = (ImageButton) findViewById(R.id.buttonChromeHome);
		reopen = (ImageButton) findViewById(R.id.buttonChromeReopenTab);
		newtab = (ImageButton) findViewById(R.id.buttonNewTab);
		closetab = (ImageButton) findViewById(R.id.buttonCloseTab);
		nexttab = (ImageButton) findViewById(R.id.buttonNextTab);
		prevtab = (ImageButton) findViewById(R.id.buttonPrevTab);
		scrolldown = (ImageButton) findViewById(R.id.buttonChromeDown);
		scrollup = (ImageButton) findViewById(R.id.buttonChromeUp);

		// Every navigation button follows the same pattern. It vibrates for 50 ms when
		// HAPTIC_FEEDBACK is "1", then sends one fixed command name.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_back");
			}
		});

		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_forward");
			}
		});

		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_stop");
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_refresh");
			}
		});

		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_home");
			}
		});

		reopen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_reopen");
			}
		});

		newtab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_newtab");
			}
		});

		closetab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_closetab");
			}
		});

		nexttab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_nexttab");
			}
		});

		prevtab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_prevtab");
			}
		});

		scrolldown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_scrolldown");
			}
		});

		scrollup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(50);
				}
				makeServerConnection("chrome_scrollup");
			}
		});

		// Only an ENTER key-down is consumed. The field text follows a backtick, so with PASSWORD
		// "p" and input "abc" the line sent is "p~chrome_url`abc". The field is then cleared.
		// Returning false for all other keys and actions lets the EditText handle normal typing.
		urlString.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {

					case KeyEvent.KEYCODE_ENTER:
						String textToSend = urlString.getText().toString();
						makeServerConnection("chrome_url`" + textToSend);
						urlString.setText("");
						return true;

					default:
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Inflates the menu whose ids are handled in onOptionsItemSelected; returning true shows it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_chrome_browser, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled ids start their screen and return true; unknown ids are passed to the
		// superclass.
		switch (item.getItemId()) {

		case R.id.menu_server:
			Intent intent1 = new Intent(getApplicationContext(), ServerSetting.class);
			startActivity(intent1);
			break;

		case R.id.menu_settings:
			Intent intent2 = new Intent(getApplicationContext(), GeneralSetting.class);
			startActivity(intent2);
			break;

		case R.id.menu_help:
			Intent intent3 = new Intent(getApplicationContext(), Help.class);
			startActivity(intent3);
			break;

		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Builds the line as password, tilde and command, so PASSWORD "p" with "chrome_back" gives
	 * "p~chrome_back". A new task is created per call because an AsyncTask instance can be
	 * executed only once, and execute must be called from the UI thread.
	 */
	public void makeServerConnection(String cmd) {
		cmdToBeSent = PASSWORD + "~" + cmd;
		conn = new serverConnection();
		conn.execute();
	}

	/**
	 * Opens a fresh socket for every command, writes the command as one line and closes the
	 * socket. The result is "1" when every step completes and "0" for any exception, such as an
	 * unreachable host or a refused connection. Being a network call, it runs only from
	 * doInBackground, off the main thread.
	 */
	private String connectSocket(String cmd) {

		String newReply;

		try {
			Socket s = new Socket(IP, PORT);
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			out.println(cmd);
			out.flush();
			newReply = "1";
			s.close();
		} catch (Exception e) {
			newReply = "0";
		}
		return newReply;
	}

	class serverConnection extends AsyncTask<Void, Void, Void> {
		/**
		 * This initializer runs when makeServerConnection constructs the task, capturing the
		 * command at that moment.
		 */
		String cmd = cmdToBeSent;
		@Override
		protected Void doInBackground(Void... arg0) {
			// Stores the outcome in the shared field rather than returning it, because the task's
			// result type is Void.
			ansReceived = connectSocket(cmd);
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, which is why the toast can be shown here. A
		 * successful send gives no feedback.
		 */
		protected void onPostExecute(Void feed) {
			if (ansReceived.equals("0")) {
				Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// If no command has been sent yet, conn is null. The resulting exception is ignored so
		// that finish still runs.
		try {
			conn.cancel(true);
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * When OVERRIDE_VOLUME is "1", volume up and down become PC volume commands. A command is sent
	 * only on key-down, but both down and up events return true, so the phone's own volume stays
	 * unchanged. Any other flag value, and all other keys, use the default dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
		int keyCode = event.getKeyCode();
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				makeServerConnection("pc_vol_up");
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				makeServerConnection("pc_vol_down");
			}
			break;

		default:
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
}
