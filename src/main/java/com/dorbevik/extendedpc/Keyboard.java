/*
 * Remote keyboard screen: each button, the text field's Enter key and, optionally, the hardware
 * volume keys become a short text command sent over a new TCP connection to the configured host.
 * Connection settings and options are read from shared preferences once, in onCreate. Shift, Ctrl
 * and Alt are sticky toggles that exclude one another, and key handlers read them to choose
 * between a plain command and a kb_write_text command carrying a modifier prefix.
 * makeServerConnection adds the password and starts a serverConnection task, whose worker thread
 * calls connectSocket and whose UI-thread callback shows a toast on failure.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.net.Socket;

public class Keyboard extends Activity {
	
	/**
	 * Modifier flags, 1 for on and 0 for off; the toggle handlers keep at most one of them at 1,
	 * and onSaveInstanceState carries them across recreation.
	 */
	int isShift=0;
	int isCtrl=0;
	int isAlt=0;
	/**
	 * Full wire line for the next task; makeServerConnection writes it and each serverConnection
	 * copies it when it is constructed.
	 */
	String cmdToBeSent="";
	/**
	 * Result of the most recent connectSocket call, "1" or "0"; every task shares it, and
	 * onPostExecute reads it.
	 */
	String ansReceived="";
	/**
	 * Defaults used when the matching preference is absent or empty.
	 */
	String IP="192.168.43.203";
	String PASSWORD="";
	/**
	 * Option strings compared with "1": the volume-key override and vibration on button presses.
	 */
	String OVERRIDE_VOLUME="1";
	String HAPTIC_FEEDBACK="1";
	int PORT=17683;
	ImageButton cut,copy,paste,delete,backspace,undo,left,right,up,down;
	Button shift,ctrl,alt,esc,tab,home,end,pgup,pgdn,enter;
	EditText textContent;
	SharedPreferences prefs;
	TextView textStatus;
	/**
	 * Most recently started task, cancelled when this screen is left; it stays null until the
	 * first command is sent.
	 */
	serverConnection conn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboard);
		// Setup preferences object
	    prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", MODE_PRIVATE);
	    // Each preference is applied only when it is non-empty, so an empty stored value keeps the
	    // field default; the stored port must be a decimal integer for parseInt to succeed.
	    if(prefs != null)
	    {
	    	if( !prefs.getString("ip", "").equals("")){
	   			IP=prefs.getString("ip","");
	   	   	}
	   	   	if( !prefs.getString("port", "").equals("")){
	   	    	PORT=Integer.parseInt(prefs.getString("port",""));
	   	    }
	   	   	if( !prefs.getString("pwd", "").equals("")){
	   	    	PASSWORD=prefs.getString("pwd","");
	   	    }
	   	   	if( !prefs.getString("override_volume", "").equals("")){
	   	   		OVERRIDE_VOLUME=prefs.getString("override_volume","");
	   	    }
	   	   	if( !prefs.getString("haptic_feedback", "").equals("")){
	   	   		HAPTIC_FEEDBACK=prefs.getString("haptic_feedback","");
	   	    }
	    }
	    textStatus=(TextView) findViewById(R.id.textViewStatus);
	    Button mouseSwitchLayout;
	    mouseSwitchLayout=(Button) findViewById(R.id.buttonMouseSwitch);
	    // Long-pressing this button opens MousePad and finishes this screen; this vibration
	    // ignores the haptic option.
	    mouseSwitchLayout.setOnLongClickListener(new View.OnLongClickListener() 
	    {  
	    	public boolean onLongClick(View v) 
		    {  
	    		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        	vibrator.vibrate(50);
		        Intent intentMouse = new Intent(getApplicationContext(), MousePad.class);
		        startActivity(intentMouse);
		        try{
		        	// The empty catch also absorbs the NullPointerException raised when no command
		        	// has been sent yet and conn is still null.
		        	conn.cancel(true);
		        }catch( Exception ee ) {}
		        finish();
		        return true;
		    }  
		});
	    TableLayout tableMain=(TableLayout)findViewById(R.id.tableMain);
	    // Same switch to MousePad, triggered by a long press on the table itself.
	    tableMain.setOnLongClickListener(new View.OnLongClickListener()
	    {  
	    	public boolean onLongClick(View v) 
		    {  
	    		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        	vibrator.vibrate(50);
		        Intent intentMouse = new Intent(getApplicationContext(), MousePad.class);
		        startActivity(intentMouse);
		        try{
		        	conn.cancel(true);
		        }catch( Exception ee ) {}
		        finish();
		        return true;
		    }  
		});
	    textContent=(EditText)findViewById(R.id.editTextContent);
	    textContent.setOnKeyListener(new View.OnKeyListener() {
    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	        // Only the key-down of Enter is consumed; other keys and all key-ups return false,
    	        // so the EditText handles them normally.
    	        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
    	            switch (keyCode)
    	            {
    	                case KeyEvent.KEYCODE_ENTER:
    	                	String textToSend=textContent.getText().toString();
    	                    // The active modifier wraps the whole text in parentheses after its
    	                    // prefix (+ Shift, ^ Ctrl, % Alt); e.g. text "s" with Ctrl on gives
    	                    // "kb_write_text`^(s)", which goes out as the password, "~", then that
    	                    // command.
    	                    if(isShift==1)
    	        			{
    	        				textToSend="+("+textToSend+")";
    	        			}
    	                    else if(isCtrl==1)
    	        			{
    	        				textToSend="^("+textToSend+")";
    	        			}
    	                    else if(isAlt==1)
    	        			{
    	        				textToSend="%("+textToSend+")";
    	        			}
    	        			makeServerConnection("kb_write_text`"+textToSend);
    	        			// Clearing the field after sending keeps the next Enter from resending
    	        			// the same text.
    	        			textContent.setText("");
    	                    return true;
    	                default:
    	                    break;
    	            }
    	        }
    	        return false;
    	    }	
    	});
	    cut=(ImageButton)findViewById(R.id.buttonCut);
	    copy=(ImageButton)findViewById(R.id.buttonCopy);
	    paste=(ImageButton)findViewById(R.id.buttonPaste);
	    delete=(ImageButton)findViewById(R.id.buttonDelete);
	    backspace=(ImageButton)findViewById(R.id.buttonBackspace);
	    undo=(ImageButton)findViewById(R.id.buttonUndo);
	    left=(ImageButton)findViewById(R.id.buttonKbLeft);
	    right=(ImageButton)findViewById(R.id.buttonKbRight);
	    up=(ImageButton)findViewById(R.id.buttonKbUp);
	    down=(ImageButton)findViewById(R.id.buttonKbDown);
	    esc=(Button)findViewById(R.id.buttonEsc);
	    tab=(Button)findViewById(R.id.buttonTab);
	    alt=(Button)findViewById(R.id.buttonAlt);
	    ctrl=(Button)findViewById(R.id.buttonCtrl);
	    shift=(Button)findViewById(R.id.buttonShift);
	    home=(Button)findViewById(R.id.buttonKbHome);
	    end=(Button)findViewById(R.id.buttonKbEnd);
	    pgup=(Button)findViewById(R.id.buttonPgUp);
	    pgdn=(Button)findViewById(R.id.buttonPgDn);
	    enter=(Button)findViewById(R.id.buttonKbEnter);
	    // Restores the modifier flags after recreation and repaints their buttons so the UI
	    // matches; if several flags were set, the status line shows the last one checked.
	    if(savedInstanceState != null ){
	    	isAlt=savedInstanceState.getInt("ALT");
	    	isCtrl=savedInstanceState.getInt("CTRL");
	    	isShift=savedInstanceState.getInt("SHIFT");
	    	if(isAlt==1)
	    	{
	    		alt.setBackgroundColor(Color.parseColor("#33b5e5"));
	    		textStatus.setText("ALT is ON");
	    	}
	    	if(isCtrl==1)
	    	{
	    		ctrl.setBackgroundColor(Color.parseColor("#33b5e5"));
	    		textStatus.setText("CTRL is ON");
	    	}
	    	if(isShift==1)
	    	{
	    		shift.setBackgroundColor(Color.parseColor("#33b5e5"));
	    		textStatus.setText("SHIFT is ON");
	    	}
	    }
	    // Listeners are attached only after every button field has been looked up, because
	    // setClicks dereferences each of them.
	    setClicks();
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// These keys must match the ones read back in onCreate.
		savedInstanceState.putInt("SHIFT", isShift);
		savedInstanceState.putInt("CTRL", isCtrl);
		savedInstanceState.putInt("ALT", isAlt);
		super.onSaveInstanceState(savedInstanceState);
	}
	/**
	 * Binds every key button. Each handler vibrates for 50 ms when HAPTIC_FEEDBACK is "1", then
	 * sends one command. The arrow, Delete, Tab and Enter keys check Shift, then Ctrl, then Alt.
	 * They send kb_write_text with the matching prefix and a braced key name, or the plain kb_
	 * command when no modifier is on.
	 */
	public void setClicks()
	{
		cut.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_cut");
			}
		});
		copy.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_copy");
			}
		});
		paste.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_paste");
			}
		});
		delete.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				// e.g. with Shift on this sends "kb_write_text`+{DEL}"; with no modifier the
				// dedicated kb_delete command is used.
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{DEL}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{DEL}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{DEL}");
				}
				else{
					makeServerConnection("kb_delete");
				}
			}
		});
		backspace.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_backspace");
			}
		});
		undo.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_undo");
			}
		});
		left.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				// Modifiers are not cleared after a key is sent, so they stay on for every
				// following key until they are toggled off.
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{LEFT}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{LEFT}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{LEFT}");
				}
				else
				{
					makeServerConnection("kb_left");
				}
			}
		});
		right.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{RIGHT}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{RIGHT}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{RIGHT}");
				}
				else{
					makeServerConnection("kb_right");
				}
			}
		});
		up.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{UP}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{UP}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{UP}");
				}
				else{
					makeServerConnection("kb_up");
				}
			}
		});
		down.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{DOWN}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{DOWN}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{DOWN}");
				}
				else
				{
					makeServerConnection("kb_down");
				}
			}
		});
		esc.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_esc");
			}
		});
		tab.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{TAB}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{TAB}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{TAB}");
				}
				else{
					makeServerConnection("kb_tab");
				}
			}
		});
		alt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				// Turning Alt on or off first clears Shift and Ctrl, which keeps the three flags
				// exclusive; #33b5e5 marks the active button and #444444 the inactive ones.
				if(isShift==1)
				{
					isShift=0;
					shift.setBackgroundColor(Color.parseColor("#444444"));
				}
				if(isCtrl==1)
				{
					isCtrl=0;
					ctrl.setBackgroundColor(Color.parseColor("#444444"));
				}
				if(isAlt==0)
				{
					isAlt=1;
					alt.setBackgroundColor(Color.parseColor("#33b5e5"));
					textStatus.setText("ALT is ON");
				}
				else
				{
					isAlt=0;
					alt.setBackgroundColor(Color.parseColor("#444444"));
					textStatus.setText("");
				}
			}
		});
		ctrl.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					isShift=0;
					shift.setBackgroundColor(Color.parseColor("#444444"));
				}
				if(isAlt==1)
				{
					isAlt=0;
					alt.setBackgroundColor(Color.parseColor("#444444"));
				}
				// Tapping the active modifier again turns it off and clears the status line.
				if(isCtrl==0)
				{
					isCtrl=1;
					ctrl.setBackgroundColor(Color.parseColor("#33b5e5"));
					textStatus.setText("CTRL is ON");
				}
				else
				{
					isCtrl=0;
					ctrl.setBackgroundColor(Color.parseColor("#444444"));
					textStatus.setText("");
				}
			}
		});
		shift.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isCtrl==1)
				{
					isCtrl=0;
					ctrl.setBackgroundColor(Color.parseColor("#444444"));
				}
				if(isAlt==1)
				{
					isAlt=0;
					alt.setBackgroundColor(Color.parseColor("#444444"));
				}
				if(isShift==0)
				{
					isShift=1;
					shift.setBackgroundColor(Color.parseColor("#33b5e5"));
					textStatus.setText("SHIFT is ON");
				}
				else
				{
					isShift=0;
					shift.setBackgroundColor(Color.parseColor("#444444"));
					textStatus.setText("");
				}
			}
		});
		home.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				// Only Shift changes Home and End; with Ctrl or Alt on, the plain kb_home or
				// kb_end is sent.
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{HOME}");
				}
				else
				{
					makeServerConnection("kb_home");
				}
			}
		});
		end.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{END}");
				}
				else
				{
					makeServerConnection("kb_end");
				}
			}
		});
		pgup.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				// The page keys ignore the modifier flags, as do Cut, Copy, Paste, Backspace, Undo
				// and Esc.
				makeServerConnection("kb_pgup");
			}
		});
		pgdn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				makeServerConnection("kb_pgdn");
			}
		});
		enter.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HAPTIC_FEEDBACK.equals("1")){
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				if(isShift==1)
				{
					makeServerConnection("kb_write_text`+{ENTER}");
				}
				else if(isCtrl==1)
				{
					makeServerConnection("kb_write_text`^{ENTER}");
				}
				else if(isAlt==1)
				{
					makeServerConnection("kb_write_text`%{ENTER}");
				}
				else{
					makeServerConnection("kb_enter");
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_keyboard, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Preferences are read only in onCreate, so changes made on the settings screens take
		// effect when this activity is next created.
		switch (item.getItemId()) {
			case R.id.menu_server:
				Intent iServer = new Intent(getApplicationContext(), ServerSetting.class);
				startActivity(iServer);
				return true;
			case R.id.menu_settings:
				Intent iSettings = new Intent(getApplicationContext(), GeneralSetting.class);
				startActivity(iSettings);
				return true;
			case R.id.menu_help:
				Intent i = new Intent(getApplicationContext(), Help.class);
				startActivity(i);
				return true;
			// Up navigation returns to the parent activity declared for this one.
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
	    		}
	 }
			
	/**
	 * Builds the wire line as PASSWORD + "~" + cmd; e.g. password "pw" and "kb_copy" give
	 * "pw~kb_copy". An AsyncTask can run only once, so each command starts a fresh task.
	 * cmdToBeSent must be set before the task is constructed, because the task copies it in its
	 * field initializer.
	 */
	public void makeServerConnection(String cmd)
	{
		cmdToBeSent=PASSWORD+"~"+cmd;
		 conn = new serverConnection();
		conn.execute();	
	}
	/**
	 * Opens a new socket for each command, writes cmd as one line and closes it; no reply is read.
	 * Returns "1" once the line is written, and "0" if connecting or writing throws, for example
	 * when the host is unreachable.
	 */
	private String connectSocket(String cmd)
	{
		 String newReply;
		 try
	        { // attempt to open socket
				Socket sock = new Socket( IP, PORT );
				// create pw object
				PrintWriter sock_out = new PrintWriter( sock.getOutputStream(), true );
				// send data
				sock_out.println( cmd );
				sock_out.flush();
				// report success
				newReply="1";
				sock.close();
	        }
	        catch( Exception e )
	        { // bad socket closed/unavailable
	        	newReply="0";
	        }
		 
		 return newReply;
	}
	@Override
	public void onBackPressed()
	{
		// Cancels the latest task before finishing; the catch also covers conn still being null.
		try{
        	conn.cancel(true);
        }catch( Exception ee ) {}
        finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // When OVERRIDE_VOLUME is "1", the volume keys send pc_vol_up or pc_vol_down on key-down
	    // only. Both down and up events are consumed, so the phone's own volume does not change.
	    // All other keys go to the default dispatch.
	    if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
	    boolean b;
	    switch(event.getKeyCode()){
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        if(event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	        	makeServerConnection("pc_vol_up");	
	        }
	        b=true;
	        break;

	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        if(event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	        	makeServerConnection("pc_vol_down");	
	        }
	        b=true;
	        break;

	    default: b=super.dispatchKeyEvent(event); break;
	    }
	    return b;
	}
	/**
	 * One-shot background send. The cmd field is copied from cmdToBeSent at construction, so a
	 * later makeServerConnection call cannot change what an already created task sends.
	 */
	class serverConnection extends AsyncTask<Void, Void, Void> {     
		String cmd = cmdToBeSent;
   	 
	    /**
	     * Runs on the UI thread after doInBackground, so showing a toast is allowed here; a
	     * cancelled task skips this callback, and only a "0" result produces feedback.
	     */
	    @Override
	    protected void onPostExecute(Void result) {
	    	// check status
			if( ansReceived.equals( "0" ))
			{ // failed
				Toast.makeText( getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT).show();
			}
		}
	 
		/**
		 * Runs on a worker thread, because Android does not allow socket I/O on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// perform socket connection			
			ansReceived = connectSocket(cmd);
			return null;
		}
   }
}
