/*
 * Lets the user set and check the address, port and stored password used to reach a remote server.
 * The address and port are shown from shared preferences, edited through a reusable prompt dialog
 * and written back on OK. Verify sends one "password~connected" line over a TCP socket on an
 * AsyncTask and reads one reply line; "1" means success. Two five-second timeouts run alongside
 * the task: a Handler runnable cancels it if no reply has arrived, and a Timer tick closes the
 * socket and shows failure. The socket, task and reply fields are shared by all of these.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class ServerSetting extends Activity {

	ImageButton btnIP, btnPort;
	Button btnVerify;
	TextView ipAddr, port;
	TextView connecting;
	Timer myTimer;
	Socket s;
	int UDP_LISTENING_PORT = 17679;
	/**
	 * The line sent by connectSocket; it is rebuilt by each makeServerConnection call before the
	 * task starts.
	 */
	String cmdToBeSent = "";
	/**
	 * The reply from the background task, read by the UI-thread timeouts; it is "" while a request
	 * is in flight, "1" or "0" once done, and null when the server closes without a line.
	 */
	String ansReceived = "";
	serverConnection conn;

	String PWD = "";
	String IP;
	int PORT;

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_setting);

		btnIP = (ImageButton) findViewById(R.id.imageButtonEditIP);
		btnPort = (ImageButton) findViewById(R.id.imageButtonEditPort);
		btnVerify = (Button) findViewById(R.id.buttonVerifyConn);

		ipAddr = (TextView) findViewById(R.id.textViewIPAddress);
		port = (TextView) findViewById(R.id.TextViewPort);

		connecting = (TextView) findViewById(R.id.TextViewConnecting);

		// The same preferences file is read by Slideshow, so values saved here take effect there.
		prefs = getApplicationContext().getSharedPreferences(
				"com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		ipAddr.setText(prefs.getString("ip", ""));
		port.setText(prefs.getString("port", ""));
		// When the shown text compares equal to the empty string, a default address or port is
		// shown in its place.
		if (ipAddr.getText().equals("")) {
			ipAddr.setText("192.168.0.0");
		}
		if (port.getText().equals("")) {
			port.setText("17683");
		}

		IP = ipAddr.getText().toString();
		PWD = prefs.getString("pwd", "");
		// Only a numeric port is ever saved by the port dialog, so this parse sees either that
		// value or the default.
		PORT = Integer.parseInt(port.getText().toString());

		btnIP.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// custom dialog
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.user_input_prompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				// set title
				TextView title = (TextView) promptsView
						.findViewById(R.id.textViewTitle);
				title.setText("Enter Server IP");

				// set the prompt layout on the alert dialog builder
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextUserInputPrompt);
				// Digit-style input is requested so dotted addresses are easier to type; the text
				// is still saved unchecked.
				userInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
				userInput.setText(ipAddr.getText());

				// set dialog buttons
				alertDialogBuilder
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										ipAddr.setText(userInput.getText()
												.toString());
										// IP is updated with the shown text so the next Verify
										// uses the new address without recreating the activity.
										IP = ipAddr.getText().toString();
										Editor edit = prefs.edit();
										edit.putString("ip", IP);
										edit.commit();
									}
								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();

			}

		});

		btnPort.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// custom dialog
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.user_input_prompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						context);

				// set title
				TextView title = (TextView) promptsView
						.findViewById(R.id.textViewTitle);
				title.setText("Enter Port Number");

				// set the prompt layout on the alert dialog builder
				alertDialogBuilder.setView(promptsView);

				final EditText userInput = (EditText) promptsView
						.findViewById(R.id.editTextUserInputPrompt);
				userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				userInput.setText(port.getText());

				// set dialog buttons
				alertDialogBuilder
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										port.setText(userInput.getText()
												.toString());
										// Input that is empty, not a number or beyond int range
										// (such as "99999999999") throws here.
										try {
											PORT = Integer.parseInt(port.getText()
													.toString());
										} catch (NumberFormatException e) {
											// The field is restored to the last good port, e.g.
											// 17683, and nothing is saved.
											port.setText(PORT + "");
											return;
										}
										Editor edit = prefs.edit();
										edit.putString("port", PORT + "");
										edit.commit();
									}
								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}

		});

		btnVerify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancelling an earlier timer keeps repeated taps from leaving several timeout
				// ticks pending.
				if (myTimer != null) myTimer.cancel();
				myTimer = new Timer();
				// The first tick comes 5000 ms after the tap; Timer_Tick cancels the timer, so it
				// does not repeat.
				myTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 5000, 5000);
				connecting.setText("Connecting...");
				makeServerConnection("connected");
			}
		});

	}
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Runs on the UI thread because it changes a TextView.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			try {
				// Closing the socket unblocks a readLine still waiting in the background; the
				// catch absorbs the null socket or task when no connection was ever made.
				s.close();
				conn.cancel(true);
			} catch (Exception e) {
			}
			// A reply of "1" keeps the success text; any other value, including one still pending,
			// shows failure.
			if (!"1".equals(ansReceived)) {
				connecting.setText("Unable to connect");
			}
			myTimer.cancel();
		}
	};
	private Handler connHandler = new Handler();
	/**
	 * Set when the activity object is built, before onCreate, so the dialog listeners can use it
	 * as their Context.
	 */
	Context context = this;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_server_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.menu_help:
			Intent intent = new Intent(getApplicationContext(), Help.class);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void makeServerConnection(String cmd) {
		// If the task has still left ansReceived empty after 5000 ms, terminateConnection cancels
		// it.
		connHandler.postDelayed(terminateConnection, 5000);
		// For example, a stored password "abc" and cmd "connected" give "abc~connected".
		cmdToBeSent = PWD + "~" + cmd;
		conn = new serverConnection();
		conn.execute();
	}

	private String connectSocket() {
		String newReply;
		try {
			s = new Socket(IP, PORT);
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					s.getInputStream()));

			out.println(cmdToBeSent);
			out.flush();
			// Blocks until the server sends a line or the socket is closed; end of stream yields
			// null.
			newReply = in.readLine();
			s.close();
		} catch (Exception e) {
			// Any failure to connect, write or read is reported as "0".
			newReply = "0";
		}
		return newReply;
	}

	class serverConnection extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled AsyncTask does not reach onPostExecute, so this only runs for a task
			// that finished.
			if (ansReceived != null) {
				if (ansReceived.equals("1")) {
					// Re-arms the error message so the next failure after a success is shown once.
					showConnectionError = 1;
					connecting.setText("Connected Successfully!");
				} else if (ansReceived.equals("0")) {
					// After one failure is shown, later "0" results leave the text alone until a
					// success re-arms the flag.
					if (showConnectionError == 1) {
						showConnectionError = 0;
						connecting.setText("Unable to connect");
					}
				}
			} else {
				if (showConnectionError == 1) {
					showConnectionError = 0;
					connecting.setText("Unable to connect");
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing first lets the UI-thread timeouts tell an in-flight request from a finished
			// one.
			ansReceived = "";
			ansReceived = connectSocket();
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		// Closing the socket and cancelling the task stops a pending request; the catch covers the
		// case where neither exists yet.
		try {
			s.close();
			conn.cancel(true);
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * Starts at 1 so the first failure is shown.
	 */
	int showConnectionError = 1;

	/**
	 * Only a task that has produced no reply yet is cancelled; the catch covers a null task.
	 */
	private Runnable terminateConnection = new Runnable() {
		public void run() {
			try {
				if (ansReceived.equals(""))
					conn.cancel(true);
			} catch (Exception e) {
			}
		}
	};

}
