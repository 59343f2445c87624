/*
 * Sends slideshow commands to the configured server as one-way messages over a fresh TCP socket
 * each time. Each button gives a short vibration when haptic feedback is on, then calls
 * makeServerConnection, which builds a "password~command" line and runs it on an AsyncTask. When
 * volume override is on, the hardware volume keys send volume commands instead of changing the
 * phone volume. Address, port, password and both switches come from the shared preferences that
 * ServerSetting writes, read once in onCreate.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class Slideshow extends Activity {

	ImageButton start, stop, prev, next;

	String cmdToBeSent = "";
	String ansReceived = "";

	serverConnection conn;

	/**
	 * These defaults are used only when the matching stored preference is missing or empty.
	 */
	String IP = "192.168.43.203";
	String PASSWORD = "";
	String OVERRIDE_VOLUME = "1";
	String HAPTIC_FEEDBACK = "1";
	int PORT = 17683;

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slideshow);

		prefs = getApplicationContext().getSharedPreferences(
				"com.dorbevik.extendedpc", MODE_PRIVATE);
		if (prefs != null) {
			if (!prefs.getString("ip", "").equals(""))
				IP = prefs.getString("ip", "");
			if (!prefs.getString("port", "").equals(""))
				PORT = Integer.parseInt(prefs.getString("port", ""));
			if (!prefs.getString("pwd", "").equals(""))
				PASSWORD = prefs.getString("pwd", "");
			if (!prefs.getString("override_volume", "").equals(""))
				OVERRIDE_VOLUME = prefs.getString("override_volume", "");
			if (!prefs.getString("haptic_feedback", "").equals(""))
				HAPTIC_FEEDBACK = prefs.getString("haptic_feedback", "");
		}

		start = (ImageButton) findViewById(R.id.buttonSlideStart);
		stop = (ImageButton) findViewById(R.id.buttonSlideEnd);
		prev = (ImageButton) findViewById(R.id.buttonSlidePrev);
		next = (ImageButton) findViewById(R.id.buttonSlideNext);

		start.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only the exact stored string "1" turns on the 50 ms vibration.
				if (HAPTIC_FEEDBACK.equals("1"))
					((Vibrator) getSystemService(VIBRATOR_SERVICE))
							.vibrate(50);
				makeServerConnection("ppt_start");

			}

		});
		prev.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (HAPTIC_FEEDBACK.equals("1"))
					((Vibrator) getSystemService(VIBRATOR_SERVICE))
							.vibrate(50);
				makeServerConnection("ppt_prev");

			}

		});
		next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (HAPTIC_FEEDBACK.equals("1"))
					((Vibrator) getSystemService(VIBRATOR_SERVICE))
							.vibrate(50);
				makeServerConnection("ppt_next");

			}

		});
		stop.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (HAPTIC_FEEDBACK.equals("1"))
					((Vibrator) getSystemService(VIBRATOR_SERVICE))
							.vibrate(50);
				makeServerConnection("ppt_end");

			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_slideshow, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.menu_settings:
			Intent intent = new Intent(getApplicationContext(),
					GeneralSetting.class);
			startActivity(intent);
			return true;
		case R.id.menu_server:
			intent = new Intent(getApplicationContext(), ServerSetting.class);
			startActivity(intent);
			return true;
		case R.id.menu_help:
			intent = new Intent(getApplicationContext(), Help.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void makeServerConnection(String cmd) {
		// For example, password "abc" and a tap on Next give "abc~ppt_next".
		cmdToBeSent = PASSWORD + "~" + cmd;
		conn = new serverConnection();
		conn.execute();
	}

	private String connectSocket(String cmd) {
		String newReply;
		try {
			// A new socket is opened for every command and closed right after, so commands never
			// share a connection.
			Socket s = new Socket(IP, PORT);
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);

			out.println(cmd);
			out.flush();
			// No reply is read: "1" means only that the line was written without an exception.
			newReply = "1";
			s.close();
		} catch (Exception e) {
			// Any failure to connect or write becomes "0", which onPostExecute reports.
			newReply = "0";
		}
		return newReply;
	}

	class serverConnection extends AsyncTask<Void, Void, Void> {
		/**
		 * Captured when the task is built, so a later tap that rebuilds cmdToBeSent cannot change
		 * what this task sends.
		 */
		String cmd = cmdToBeSent;

		@Override
		protected void onPostExecute(Void result) {
			// Only "0" shows a toast; success is silent.
			if (ansReceived.equals("0")) {
				Toast.makeText(getApplicationContext(), "Unable to connect",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread because Socket connects and writes block.
			ansReceived = connectSocket(cmd);
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		try {
			// The catch covers the case where no command was ever sent and conn is still null.
			conn.cancel(true);
		} catch (Exception e) {
		}

		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With override off, volume keys keep their normal behaviour.
		if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Only ACTION_DOWN sends a command, so one press sends one command, but both down and
			// up are consumed so the phone volume does not change; key repeats while held also
			// arrive as ACTION_DOWN and each sends another command.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				makeServerConnection("pc_vol_down");
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				makeServerConnection("pc_vol_up");
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}
}
