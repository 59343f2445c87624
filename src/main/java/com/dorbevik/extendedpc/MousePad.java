/*
 * Touchpad screen that turns touches and two buttons into text commands sent to the server over
 * TCP, using the same password-prefixed, one-connection-per-command path as the media screen. A
 * single finger sends m_start on touch-down, then sends m_move commands carrying scaled offsets
 * from that starting point. A touch shorter than 150 ms becomes a click. Two fingers produce
 * scroll commands chosen by the dominant direction of the second finger's travel. A long press on
 * the left button begins a drag that the next left click or tap releases, tracked in
 * isLeftLongPress, and a long press on the right button switches to the keyboard screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class MousePad extends Activity {

	ImageView mousePad;
	Button leftButton, rightButton;

	/**
	 * Touch-down point of a one-finger gesture; every move offset is measured from here, not from
	 * the previous event.
	 */
	int xPos = 0, yPos = 0;
	/**
	 * Set to 1 after m_left_down while a left drag is held; the next left click or short tap sends
	 * m_left_up instead of a click and sets it back to 0.
	 */
	int isLeftLongPress = 0;

	/**
	 * Second-finger start and current positions used for two-finger scrolling.
	 */
	int GLOBAL_TOUCH_POSITION_X = 0;
	int GLOBAL_TOUCH_CURRENT_POSITION_X = 0;

	int GLOBAL_TOUCH_POSITION_Y = 0;
	int GLOBAL_TOUCH_CURRENT_POSITION_Y = 0;

	/**
	 * Throttle counters that alternate between 1 and 0 across move events; a command goes out only
	 * when the value is 1, and they carry over between gestures.
	 */
	int sendScrollCmd = 1;
	int sendMoveCmd = 1;
	String cmdToBeSent = "", ansReceived = "";

	serverConnection conn;

	String IP = "192.168.43.203";
	String PASSWORD = "";
	String OVERRIDE_VOLUME = "1";
	String HAPTIC_FEEDBACK = "1";
	int PORT = 17683;

	/**
	 * Multiplier for move offsets; replaced by the stored mouse_senstivity preference when that is
	 * non-empty.
	 */
	double MOUSE_SENSTIVITY = 2;

	/**
	 * Touch-down and touch-up times in milliseconds, compared to tell a tap from a drag.
	 */
	long startTime, stopTime;

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mouse_pad);

		// Same settings loading as the media screen, plus the sensitivity parsed as a double.
		prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", MODE_PRIVATE);
		if (prefs != null) {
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
			if ((!prefs.getString("mouse_senstivity", "").equals(""))) {
				MOUSE_SENSTIVITY = Double.parseDouble(
						prefs.getString("mouse_senstivity", ""));
			}
		}

		mousePad = (ImageView) findViewById(R.id.imageViewPad);
		leftButton = (Button) findViewById(R.id.buttonLeft);
		rightButton = (Button) findViewById(R.id.buttonRight);

		try {
			conn.cancel(true);
		} catch (Exception e) {

		}

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a drag is held, a left click releases it instead of clicking, and skips
				// the vibration.
				if (isLeftLongPress == 1) {
					isLeftLongPress = 0;
					makeServerConnection("m_left_up");
				} else {
					if (HAPTIC_FEEDBACK.equals("1")) {
						Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						haptic.vibrate(50);
					}

					makeServerConnection("m_left_click");
				}

			}
		});

		leftButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the press, so onClick does not also fire and send a
				// click right after m_left_down.
				isLeftLongPress = 1;

				makeServerConnection("m_left_down");

				return true;
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HAPTIC_FEEDBACK.equals("1")) {
					Vibrator haptic = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					haptic.vibrate(50);
				}

				makeServerConnection("m_right_click");
				// Clearing the flag here sends no m_left_up; the next left click is then a normal
				// click.
				isLeftLongPress = 0;
			}
		});

		rightButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isLeftLongPress = 1;

				// Switches to the keyboard screen and finishes this one, first cancelling the last
				// send; the exception from a null conn is absorbed.
				Intent i = new Intent(getApplicationContext(), Keyboard.class);
				startActivity(i);

				try {
					conn.cancel(true);
				} catch (Exception e) {

				}
				finish();

				return true;
			}
		});

		mousePad.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Exactly two pointers selects scrolling driven by the second pointer (index 1);
				// any other count is handled as one-finger movement.
				if (event.getPointerCount() == 2) {
					int action = event.getActionMasked();

					switch (action) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						GLOBAL_TOUCH_POSITION_X = (int) event.getX(1);
						GLOBAL_TOUCH_POSITION_Y = (int) event.getY(1);
						break;

					case MotionEvent.ACTION_MOVE:

						// throttle: only every other move event sends a scroll
						if (sendScrollCmd == 1) {
							GLOBAL_TOUCH_CURRENT_POSITION_X = (int) event
									.getX(1);
							GLOBAL_TOUCH_CURRENT_POSITION_Y = (int) event
									.getY(1);

							// Offsets are start minus current, so moving left or up gives a
							// positive value. Example: start (100, 200), now (60, 190) gives diffX
							// 40, diffY 10; 10 < 40 and diffX > 0, so m_scroll_left is sent. Equal
							// magnitudes or no movement send nothing, and because the start is
							// never updated, later sends keep that direction while the finger
							// stays on that side.
							int diffX = GLOBAL_TOUCH_POSITION_X
									- GLOBAL_TOUCH_CURRENT_POSITION_X;
							int diffY = GLOBAL_TOUCH_POSITION_Y
									- GLOBAL_TOUCH_CURRENT_POSITION_Y;

							if (diffX > 0
									&& Math.abs(diffY) < Math.abs(diffX)) {
								makeServerConnection("m_scroll_left");
							}

							if (diffX < 0
									&& Math.abs(diffY) < Math.abs(diffX)) {
								makeServerConnection("m_scroll_right");
							}

							if (diffY > 0
									&& Math.abs(diffX) < Math.abs(diffY)) {
								makeServerConnection("m_scroll_up");
							}

							if (diffY < 0
									&& Math.abs(diffX) < Math.abs(diffY)) {
								makeServerConnection("m_scroll_down");
							}

							sendScrollCmd = 0;
						} else {
							sendScrollCmd++;
						}

						break;

					case MotionEvent.ACTION_UP:

						GLOBAL_TOUCH_CURRENT_POSITION_X = 0;
						GLOBAL_TOUCH_CURRENT_POSITION_Y = 0;

						break;

					}
				} else {
					GLOBAL_TOUCH_POSITION_X = 0;
					GLOBAL_TOUCH_CURRENT_POSITION_X = 0;

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Starts the tap timer and sets the offset origin; m_start is sent before
						// any m_move of this gesture.
						startTime = System.currentTimeMillis();

						xPos = (int) event.getX();
						yPos = (int) event.getY();

						makeServerConnection("m_start");
						break;

					case MotionEvent.ACTION_MOVE:
						if (sendMoveCmd == 1) {

							sendMoveCmd = 0;

							// Example with sensitivity 2: down at (100, 100), now at (130, 90)
							// gives x 30 and y -10, so the command is m_move`60`-20; the int cast
							// truncates toward zero, so 1.5 becomes 1 and -1.5 becomes -1.
							int x = (int) event.getX();
							int y = (int) event.getY();

							x = x - xPos;
							y = y - yPos;

							makeServerConnection("m_move`"
									+ ((int) (MOUSE_SENSTIVITY * x)) + "`"
									+ ((int) (MOUSE_SENSTIVITY * y)));
						} else {
							sendMoveCmd++;
						}

						break;

					case MotionEvent.ACTION_UP:

						stopTime = System.currentTimeMillis();

						// a short touch counts as a tap
						if ((stopTime - startTime) < 150) {
							// Duration alone decides a tap, however far the finger moved; a held
							// drag is released by the tap instead of producing a click.
							if (isLeftLongPress == 1) {
								isLeftLongPress = 0;
								makeServerConnection("m_left_up");
							} else {
								makeServerConnection("m_left_click");
							}

						}

						break;
					}
				}

				// Consuming every event keeps the later move and up events coming to this
				// listener.
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mouse_pad, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	 * cmdToBeSent must be set before the task is built, since serverConnection copies it into its
	 * own field at construction.
	 */
	public void makeServerConnection(String cmd) {
		cmdToBeSent = PASSWORD + "~" + cmd;

		conn = new serverConnection();
		conn.execute();
	}

	/**
	 * connectSocket runs off the UI thread, and the toast appears on the UI thread only when it
	 * returned "0".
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
	 * New socket per command; writes one line and closes without reading a reply, so "1" means
	 * only that the write succeeded locally, and any exception gives "0".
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
		// conn is null until a command is sent; the empty catch lets back still finish the
		// activity.
		try {
			conn.cancel(true);
		} catch (Exception e) {

		}

		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // With override on, both volume keys are consumed for press and release, so the phone's
	    // volume stays unchanged, and only the press sends a command.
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
