/*
 * Remote-control screen whose buttons each send one fixed text command to a server over TCP.
 * onCreate loads the connection settings from shared preferences, then wires each button to
 * makeServerConnection, which adds the stored password and a tilde in front and starts a
 * serverConnection task. That task opens a fresh socket on a background thread through
 * connectSocket and writes the command as one line. Back on the UI thread it shows a toast only on
 * failure. With volume override on, the hardware volume keys send their own commands instead of
 * changing the phone's volume.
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
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class MediaPlayer extends Activity {

	
	ImageButton open, close, fullscreen;
	ImageButton mute, volup, voldown, prev, next, playPause, stop;
	
	/**
	 * cmdToBeSent hands the formatted command to the next serverConnection; ansReceived holds the
	 * last result, "1" for sent or "0" for failed, written by the background task and read on the
	 * UI thread.
	 */
	String cmdToBeSent = "", ansReceived = "";
	
	/**
	 * Most recently started task; stays null until the first command is sent.
	 */
	serverConnection conn;
	
	/**
	 * Defaults used when the matching preference is missing or empty; the two flag strings enable
	 * their feature only when equal to "1".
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
		setContentView(R.layout.activity_media_player);
		
		// Each value replaces its default only when a non-empty string is stored, and settings are
		// read only here, so changes made in the settings screens apply when this activity is
		// created again.
		prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", MODE_PRIVATE);
		if(prefs != null){
			if (!(prefs.getString("ip", "").equals(""))) {
				IP = prefs.getString("ip", "");
			}
			if (!(prefs.getString("port", "").equals(""))) {
				PORT = Integer.parseInt(prefs.getString("port", ""));
			}
			if ((!prefs.getString("pwd", "").equals(""))) {
				PASSWORD = prefs.getString("pwd", "");
			}
			if ((!prefs.getString("override_volume", "").equals(""))) {
				OVERRIDE_VOLUME = prefs.getString("override_volume", "");
			}
			if ((!prefs.getString("haptic_feedback", "").equals(""))) {
				HAPTIC_FEEDBACK = prefs.getString("haptic_feedback", "");
			}
		}
		
		open = (ImageButton) findViewById(R.id.buttonOpenMP);
		close = (ImageButton) findViewById(R.id.buttonCloseMP);
		fullscreen = (ImageButton) findViewById(R.id.buttonToggleFullScreen);
		
		mute = (ImageButton) findViewById(R.id.buttonMute);
		volup = (ImageButton) findViewById(R.id.buttonVolUp);
		voldown = (ImageButton) findViewById(R.id.buttonVolDown);
		
		prev = (ImageButton) findViewById(R.id.buttonPrevMP);
		next = (ImageButton) findViewById(R.id.buttonNextMP);
		playPause = (ImageButton) findViewById(R.id.buttonPlayPauseMP);
		stop = (ImageButton) findViewById(R.id.buttonStopMP);
		
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Optional 50 ms vibration before sending; every button below repeats this pattern
				// with only the command changed.
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_open");
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_exit");
			}
		});
		
		fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_toggle_fullscreen");
			}
		});
		
		mute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_mute");
			}
		});
		
		volup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_vol_up");
			}
		});
		
		voldown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_vol_down");
			}
		});
		
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_prev");
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_next");
			}
		});
		
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_play_pause");
			}
		});
		
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("wmp_stop");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_media_player, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items open the server, general or help screens on top of this one; home navigates
		// up to the parent, and unknown items fall through to the default handling.
		switch (item.getItemId()) {
		case R.id.menu_server:
			Intent i = new Intent(getApplicationContext(), ServerSetting.class);
			startActivity(i);
			return true;
		case R.id.menu_settings:
			i = new Intent(getApplicationContext(), GeneralSetting.class);
			startActivity(i);
			return true;
		case R.id.menu_help:
			i = new Intent(getApplicationContext(), Help.class);
			startActivity(i);
			return true;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The full command must be stored before the task is constructed, because serverConnection
	 * copies cmdToBeSent into its own field at creation, which keeps each task's command fixed
	 * even if a later press overwrites it. Every call starts a new task and connection.
	 */
	public void makeServerConnection(String cmd) {
		cmdToBeSent = PASSWORD + "~" + cmd;

		conn = new serverConnection();
		conn.execute();
	}

	/**
	 * doInBackground does the socket work off the UI thread; onPostExecute runs on the UI thread
	 * and shows the toast only when connectSocket reported "0".
	 */
	class serverConnection extends AsyncTask<Void, Void, Void> {
		String cmd = cmdToBeSent;
		@Override
		protected Void doInBackground(Void... arg0) {
			ansReceived = connectSocket(cmd);
			return null;
		}

		@Override
		protected void onPostExecute(Void feed) {

			if (ansReceived.equals("0")) {
				Toast.makeText(getApplicationContext(), "Unable to connect",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens a new TCP connection per command, writes it followed by a line separator and closes
	 * without reading a reply, so "1" only means the write completed locally; any exception, such
	 * as an unreachable host, yields "0".
	 */
	private String connectSocket(String cmd) {

		String reply = "1";
		try {
			Socket socket = new Socket(IP, PORT);
			PrintWriter t_out = new PrintWriter(socket.getOutputStream(), true);

			t_out.println(cmd);
			t_out.flush();

			reply = "1";
			socket.close();
		} catch (Exception e) {
			reply = "0";

		}
		return reply;
	}
	
	@Override
	public void onBackPressed() {
		// conn is still null if no command was sent; the empty catch absorbs that case so back
		// still finishes the activity.
		try {
			conn.cancel(true);
		} catch (Exception e) {

		}

		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // When override is on, both volume keys are consumed on press and on release so the
	    // phone's own volume stays unchanged, but only ACTION_DOWN sends a pc_vol command.
	    if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
	    int keyCode = event.getKeyCode();
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            	makeServerConnection("pc_vol_up");	
	            }
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            	makeServerConnection("pc_vol_down");	
	            }
	            return true;
	        default:
	            return super.dispatchKeyEvent(event);
	        }
	    }
}
