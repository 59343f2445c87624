/*
 * Sends power commands (shutdown, restart, lock, log off, sleep, hibernate) and volume up/down to
 * a computer over a plain TCP socket. In onCreate, stored preferences replace the default host,
 * port, password and volume-override flag. Each long press or volume key calls
 * makeServerConnection. That method puts "password~command" in a shared field and starts a
 * serverConnection task, which copies the field, sends it from a background thread through
 * connectSocket, and shows a toast if the send fails. Menu items open the settings and help
 * screens.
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class PowerControls extends Activity {

	ImageButton shutdown, restart, lock, logoff, sleep, hibernate;
	TextView txtView;

	String cmdToBeSent = "";
	String ansReceived = "";
	/**
	 * Holds only the most recently started task, which is the one onBackPressed cancels.
	 */
	serverConnection conn;

	String IP = "192.168.43.203";
	String PASSWORD = "";
	/**
	 * A value of "1" sends volume key presses to the computer instead of letting the phone handle
	 * them. Any other value leaves the keys alone.
	 */
	String OVERRIDE_VOLUME = "1";
	int PORT = 17683;

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_controls);

		prefs = getApplicationContext().getSharedPreferences(
				"com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Each setting replaces its default only when it is stored and not empty, so a missing
			// key keeps the value above.
			if (!prefs.getString("ip", "").equals(""))
				IP = prefs.getString("ip", "");
			if (!prefs.getString("port", "").equals(""))
				PORT = Integer.parseInt(prefs.getString("port", ""));
			if (!prefs.getString("pwd", "").equals(""))
				PASSWORD = prefs.getString("pwd", "");
			if (!prefs.getString("override_volume", "").equals(""))
				OVERRIDE_VOLUME = prefs.getString("override_volume", "");

		}

		shutdown = (ImageButton) findViewById(R.id.buttonShutdown);
		restart = (ImageButton) findViewById(R.id.buttonRestart);
		lock = (ImageButton) findViewById(R.id.buttonLock);
		logoff = (ImageButton) findViewById(R.id.buttonLogoff);
		sleep = (ImageButton) findViewById(R.id.buttonSleep);
		hibernate = (ImageButton) findViewById(R.id.buttonHibernate);

		txtView = (TextView) findViewById(R.id.textViewPowStatus);
		txtView.setText("PRESS AND HOLD TO ACTIVATE");

		// Taps do nothing. Commands are sent only on a long press, as the status text tells the
		// user.
		shutdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		shutdown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				makeServerConnection("pow_shutdown");
				// Returning false leaves the long press unconsumed, so the platform may still
				// deliver the click, which the empty listener ignores.
				return false;
			}
		});

		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		restart.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				makeServerConnection("pow_restart");
				return false;
			}
		});

		lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		lock.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				makeServerConnection("pow_lock");
				return false;
			}
		});

		logoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		logoff.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				makeServerConnection("pow_logoff");
				return false;
			}
		});

		sleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		sleep.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				makeServerConnection("pow_sleep");
				return false;
			}
		});

		hibernate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		hibernate.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				makeServerConnection("pow_hibernate");
				return false;
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// With the override off, every key, volume included, goes to the default handling.
		if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
		boolean consumed = true;
		int keyCode = event.getKeyCode();

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Only ACTION_DOWN sends a command. Key repeat also produces ACTION_DOWN events, so
			// holding the key sends the command repeatedly. ACTION_UP is consumed without sending,
			// so the phone's own volume never changes.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				makeServerConnection("pc_vol_up");
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				makeServerConnection("pc_vol_down");
			break;
			
		default:
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_power_controls, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings: {
			Intent newIntent = new Intent(getApplicationContext(),
					GeneralSetting.class);
			startActivity(newIntent);
			break;
		}
		case R.id.menu_server: {
			Intent newIntent = new Intent(getApplicationContext(),
					ServerSetting.class);
			startActivity(newIntent);
			break;
		}
		case R.id.menu_help: {
			Intent newIntent = new Intent(getApplicationContext(), Help.class);
			startActivity(newIntent);
			break;
		}
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	  public void makeServerConnection(String cmd){
		  // For example, password "abc" with "pow_lock" gives "abc~pow_lock". The task reads
		  // cmdToBeSent when it is constructed on the next line, so this assignment must come
		  // first.
		  cmdToBeSent = PASSWORD + "~" + cmd;
				conn = new serverConnection();
				conn.execute();
	  }
	  /**
	   * Opens a new socket for each command, writes one line and closes. "1" means only that the
	   * write finished, since no reply is read. Any exception, such as an unreachable host, gives
	   * "0".
	   */
	  private String connectSocket(String cmd) {

			String newReply = "";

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
	  @Override
	  public void onBackPressed() {
			try {
				// conn is null until a command has been sent. The catch swallows that exception so
				// finish still runs.
				conn.cancel(true);
			} catch (Exception e) {
			}
			finish();
		}
	 /***************************************/
		/*******| Socket Connection Thread|********/
		/**
		 * Here connection with the computer is made via sockets to transmit
		 * commands
		 *******************************************/
		class serverConnection extends AsyncTask<Void, Void, Void> {
			/**
			 * The initializer copies the command on the UI thread at construction, so later calls
			 * that overwrite cmdToBeSent do not change this task's command.
			 */
			String cmd = cmdToBeSent;
			@Override
			protected Void doInBackground(Void... arg0) {
				// The result goes back through the shared field ansReceived, not through the
				// task's return value, and onPostExecute reads it on the UI thread.
				ansReceived = connectSocket(cmd);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only a failure is reported. A successful send shows nothing.
				if (ansReceived.equals("0")) {
					Toast.makeText(getApplicationContext(),
							"Unable to connect", Toast.LENGTH_SHORT).show();

				}

			}
		}
}
