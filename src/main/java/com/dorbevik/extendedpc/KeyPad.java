/*
 * Turns the phone into a remote keypad by sending keyboard and volume commands to a PC server over
 * a new TCP socket per key press. onCreate loads connection and behaviour settings from shared
 * preferences into fields, builds two tabs (digits and navigation keys), and attaches a click
 * listener to every key. Each listener optionally vibrates, then calls makeServerConnection, which
 * builds a password-prefixed command in cmdToBeSent and starts a serverConnection task. That task
 * copies the command when it is constructed, writes it to the socket on a worker thread, and shows
 * a toast if the write failed. When volume override is on, dispatchKeyEvent also turns the
 * hardware volume keys into PC volume commands.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class KeyPad extends Activity {
	
	/**
	 * Last command built by makeServerConnection, already prefixed with the password; each new
	 * serverConnection copies it when constructed.
	 */
	String cmdToBeSent = "";
	/**
	 * Outcome of the most recent send: "1" after the command was written, "0" after any exception.
	 * It is shared by all tasks and read by onPostExecute.
	 */
	String ansReceived = "";
				
	/**
	 * Connection defaults; onCreate replaces each one only when its stored preference is a
	 * non-empty string.
	 */
	String IP = "192.168.43.203";
	String PASSWORD = "";
	/**
	 * "1" enables the feature; any other value disables it. HAPTIC_FEEDBACK follows the same rule.
	 */
	String OVERRIDE_VOLUME = "1";
	String HAPTIC_FEEDBACK = "1";
	int PORT = 17683;
	
	/**
	 * Most recently started task, kept so onBackPressed can cancel it; it stays null until the
	 * first key press.
	 */
	serverConnection conn;
	
	SharedPreferences prefs;
	
	TabHost tabHost;
	TabHost.TabSpec spec1;
	TabHost.TabSpec spec2;
	
	//Nav Pad
	ImageButton backspace;
	ImageButton left;
	ImageButton up;
	ImageButton right;
	ImageButton down;
	Button esc;
	Button tab;
	Button pgup;
	Button pgdn;
	Button enter;
	
	//Num Pad
	Button one;
	Button two;
	Button three;
	Button four;
	Button five;
	Button six;
	Button seven;
	Button eight;
	Button nine;
	Button zero;
	Button comma;
	Button colon;
	Button hyphen;
	Button dot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_pad);
		String tabIndex = getIntent().getStringExtra(AllControls.TAB_INDEX);
		
		// Preferences are read only here, so changes made in the settings screens apply only when
		// this activity is created again.
		prefs = this.getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (!prefs.getString("ip", "").equals("")) {
				IP = prefs.getString("ip", "");
			}
			if (!prefs.getString("port", "").equals("")) {
				// The port is stored as a string and parsed, so a stored "17683" becomes the int
				// 17683.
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
		
        tabHost=(TabHost)findViewById(R.id.tabHostKeypad);
        // setup() must run before tabs are added because this TabHost is found by id rather than
        // hosted by a TabActivity.
        tabHost.setup();
        
        spec1 = tabHost.newTabSpec("Num Pad");
        spec1.setContent(R.id.tabNumPad);
        spec1.setIndicator("Num Pad");

        spec2=tabHost.newTabSpec("Navigation");
        spec2.setContent(R.id.tabNavPad);
        spec2.setIndicator("Navigation");
        
        // The tab order sets the indices: Num Pad is tab 0 and Navigation is tab 1, matching the
        // tabIndex check below.
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        // The indicator views exist only after addTab, so their title text can be turned white
        // only at this point.
        for (int index=0; index<tabHost.getTabWidget().getChildCount(); index++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        
    	// The calling screen passes the tab as a string extra: "0" opens Num Pad, and any other
    	// value opens Navigation.
    	if (tabIndex.equals("0")) {
    		tabHost.setCurrentTab(0);
    	} else {
    		tabHost.setCurrentTab(1);
    	}
    	
    	backspace = (ImageButton) findViewById(R.id.buttonPadBackspace);
    	left = (ImageButton) findViewById(R.id.buttonPadLeft);
    	right = (ImageButton) findViewById(R.id.buttonPadRight);
    	up = (ImageButton) findViewById(R.id.buttonPadUp);
    	down = (ImageButton) findViewById(R.id.buttonPadDown);
    	esc = (Button) findViewById(R.id.buttonPadEsc);
    	tab = (Button) findViewById(R.id.buttonPadTab);
    	pgup = (Button) findViewById(R.id.buttonPadPgUp);
    	pgdn = (Button) findViewById(R.id.buttonPadPgDown);
    	enter = (Button) findViewById(R.id.buttonPadEnter);
    	
    	one = (Button) findViewById(R.id.buttonPad1);
    	two = (Button) findViewById(R.id.buttonPad2);
    	three = (Button) findViewById(R.id.buttonPad3);
    	four = (Button) findViewById(R.id.buttonPad4);
    	five = (Button) findViewById(R.id.buttonPad5);
    	six = (Button) findViewById(R.id.buttonPad6);
    	seven = (Button) findViewById(R.id.buttonPad7);
    	eight = (Button) findViewById(R.id.buttonPad8);
    	nine = (Button) findViewById(R.id.buttonPad9);
    	zero = (Button) findViewById(R.id.buttonPad0);
    	comma = (Button) findViewById(R.id.buttonPadComma);
    	colon = (Button) findViewById(R.id.buttonPadColon);
    	hyphen = (Button) findViewById(R.id.buttonPadMinus);
    	dot = (Button) findViewById(R.id.buttonPadDot);
    	
    	// Every navigation listener follows one pattern: an optional 50 ms vibration, then one
    	// fixed command name sent without an argument.
    	backspace.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        // The vibration runs on the UI thread before the network task starts, so the
    	        // feedback does not wait for the send.
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_backspace");
    	      }
    	    });
    	
    	left.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_left");
    	      }
    	    });
    	
    	right.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_right");
    	      }
    	    });
    	
    	up.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_up");
    	      }
    	    });
    	
    	down.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_down");
    	      }
    	    });
    	
    	esc.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_esc");
    	      }
    	    });
    	
    	tab.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_tab");
    	      }
    	    });
    	
    	pgup.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_pgup");
    	      }
    	    });
    	
    	pgdn.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_pgdn");
    	      }
    	    });
    	
    	enter.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_enter");
    	      }
    	    });
    	
    	
    	// Number-pad keys all send kb_write_text with the character after a backtick; with
    	// password "abc", pressing 1 sends "abc~kb_write_text`1".
    	one.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`1");
    	      }
    	    });
    	
    	two.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`2");
    	      }
    	    });
    	
    	three.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`3");
    	      }
    	    });
    	
    	four.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`4");
    	      }
    	    });
    	
    	five.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`5");
    	      }
    	    });
    	
    	six.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`6");
    	      }
    	    });
    	
    	seven.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`7");
    	      }
    	    });
    	
    	eight.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`8");
    	      }
    	    });
    	
    	nine.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`9");
    	      }
    	    });
    	
    	zero.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`0");
    	      }
    	    });
    	
    	comma.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        // Punctuation keys use the same backtick form, carrying ",", ":", "-" or "." as
    	        // the text to type.
    	        makeServerConnection("kb_write_text`,");
    	      }
    	    });
    	
    	colon.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`:");
    	      }
    	    });
    	
    	hyphen.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`-");
    	      }
    	    });
    	
    	dot.setOnClickListener(new View.OnClickListener() {
    	      public void onClick(View v) {
    	        if (HAPTIC_FEEDBACK.equals("1")) {
    				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    				vibe.vibrate(50);
    			}
    	        makeServerConnection("kb_write_text`.");
    	      }
    	    });
    	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_key_pad, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each menu case returns true to mark the item handled; unmatched ids go to the
	    // superclass.
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button

	        case android.R.id.home:
	            // Up goes to the parent activity declared for this screen rather than simply
	            // finishing.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;

	        case R.id.menu_server:
	            // Settings screens are launched on top of this one, which stays on the back stack.
	            Intent intent1= new Intent(this.getApplicationContext(), ServerSetting.class);
	    		startActivity(intent1);
	            return true;
	            
	        case R.id.menu_settings:
	            Intent intent2= new Intent(this.getApplicationContext(), GeneralSetting.class);
	    		startActivity(intent2);
	            return true;
	        
	        case R.id.menu_help:
	            Intent intent3= new Intent(this.getApplicationContext(), Help.class);
	    		startActivity(intent3);
	            return true;

	    }

	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called on the UI thread. cmdToBeSent must be set before the task is constructed, because the
	 * task copies it in its field initializer. A new AsyncTask is made for every press, since one
	 * instance cannot be executed twice.
	 */
	public void makeServerConnection(String cmd) {
		// The server receives "password~command"; with the default empty password, Enter is sent
		// as "~kb_enter".
		cmdToBeSent = PASSWORD + "~" + cmd;
		conn = new serverConnection();
		conn.execute();
	}
	
	/**
	 * Runs on the worker thread and opens a fresh socket for each command. It returns "1" once the
	 * line is written and "0" if connecting or writing throws. No reply is read from the server.
	 */
	private String connectSocket(String cmd) {
		String newReply = "";
		try {
			Socket s = new Socket(IP, PORT);
			
			// Autoflush is on, so println pushes the command out at once; the line terminator
			// marks the end of the command.
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			out.println(cmd);
			out.flush();
			
			// Success means only that the write did not throw; the server's handling of the
			// command is not checked.
			newReply = "1";
			
			s.close();

		} catch (Exception e) {
			// Any failure, such as an unreachable host or a refused connection, collapses to "0",
			// which triggers the toast.
			newReply = "0";
		}
		return newReply;
	}
	
	/**
	 * Cancels the latest send before closing the screen, then finishes instead of calling the
	 * superclass.
	 */
	@Override
	public void onBackPressed() {
		try {
			// Before any key is pressed conn is null; the catch absorbs the resulting exception so
			// finish() still runs.
			conn.cancel(true);
		} catch (Exception e) {

		}

		finish();
	}
	
	/**
	 * An inner class, so it reaches the outer fields and connectSocket directly. Its only result
	 * is passed through the shared ansReceived field.
	 */
	class serverConnection extends AsyncTask<Void, Void, Void> {
		/**
		 * Captured when the task is created, so a later press that overwrites cmdToBeSent does not
		 * change what this task sends.
		 */
		String cmd = cmdToBeSent;
		 
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, where a Toast may be shown; "1" produces
			// no message.
			if (ansReceived.equals("0")) {
				Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT).show();
			}
		}
		 
		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Void doInBackground(final Void ... params) {
			ansReceived = connectSocket(cmd);
			return null;
		}
	 
	}
	
	/**
	 * Volume keys are intercepted at dispatch, before views or the system handle them, but only
	 * when override is "1".
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
        int keyCode = event.getKeyCode();
        switch (keyCode) {
    	    case KeyEvent.KEYCODE_VOLUME_UP:
    	        // Only key-down events send a command, so one press and release sends once;
    	        // auto-repeat while a key is held produces extra down events and extra sends.
    	        if (event.getAction() == KeyEvent.ACTION_DOWN) {
    	        	makeServerConnection("pc_vol_up");
    	        }
    	        // Returning true for both down and up events consumes the key, so the phone's own
    	        // volume does not change while override is on.
    	        return true;
    	    case KeyEvent.KEYCODE_VOLUME_DOWN:
    	    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    	    		makeServerConnection("pc_vol_down");
    	        }
    	        return true;
    	    default:
    	    	// All other keys, and every key when override is off, go through normal dispatch.
    	    	return super.dispatchKeyEvent(event);
        }
    }

}
