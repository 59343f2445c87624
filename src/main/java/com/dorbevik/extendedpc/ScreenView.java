/*
 * Shows a remote PC's screen as a stream of image snapshots fetched over sockets, and forwards the
 * phone's volume keys to that PC. onCreate loads the connection settings from shared preferences,
 * restores the last snapshot after a configuration change, and starts the first "getScreen"
 * request. Each request runs in an AsyncTask that opens a new socket, sends "password~command" and
 * reads until the server closes. onPostExecute hands each screen reply to setImage, which at once
 * requests the next one, so refreshing continues in a loop. The fields cmdToBeSent, conn and s
 * always refer to the latest request.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;

public class ScreenView extends Activity {

	Button btn;
	ImageView img;
	Socket s;
	Timer myTimer;
	/**
	 * serverConnection copies this value when it is constructed, so it must be set before each new
	 * task is created.
	 */
	String cmdToBeSent = "";
	byte [] ansReceived = new byte [0];
	serverConnection conn;
	SharedPreferences prefs;
	String IP = "192.168.43.203";
	String PASSWORD = "";
	String OVERRIDE_VOLUME = "1";
	String HAPTIC_FEEDBACK = "1";
	int PORT = 17683;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_view);
		
		prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", MODE_PRIVATE);
		if (prefs != null){
			// A setting replaces its default only when a non-empty string was saved; a missing or
			// empty key keeps the initial value.
			if (!prefs.getString("ip", "").equals("")) IP = prefs.getString("ip", "");						
    		if (!prefs.getString("port", "").equals("")) PORT = Integer.parseInt(prefs.getString("port", ""));	    		
    		if (!prefs.getString("pwd", "").equals("")) PASSWORD = prefs.getString("pwd", "");	    
    		if (!prefs.getString("override_volume", "").equals("")) OVERRIDE_VOLUME = prefs.getString("override_volume", "");
    		if (!prefs.getString("haptic_feedback", "").equals("")) HAPTIC_FEEDBACK = prefs.getString("haptic_feedback", "");
		}

		img = (ImageView)findViewById(R.id.imageViewScreen);
		
		if (savedInstanceState != null){
			// Restoring the saved bytes keeps the screen from going blank after rotation; setImage
			// also starts a request.
			ansReceived  = savedInstanceState.getByteArray("CURRENT_SNAPSHOT");
			setImage(ansReceived);
		}
		
		// On a fresh instance conn is still null, so the exception is caught and ignored.
		try{
			conn.cancel(true);
		}
		catch(Exception e){}
		makeServerConnection("getScreen");

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putByteArray("CURRENT_SNAPSHOT", ansReceived);
		super.onSaveInstanceState(savedInstanceState);
	}

	// requests the next snapshot before showing the current one, so the screen keeps refreshing
	void setImage(byte [] data){
		makeServerConnection("getScreen");
		img.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public void makeServerConnection(String cmd){
		// For example, password "abc" and cmd "getScreen" give "abc~getScreen"; onPostExecute
		// relies on the "~getScreen" suffix.
		cmdToBeSent = PASSWORD + "~" + cmd;

		// conn is overwritten on every call, so onBackPressed can cancel only the most recent
		// task.
		conn = new serverConnection();		
		conn.execute();		
	}

	private byte [] connectSocket(String cmd){
		
		byte [] newReply = null;
		try {
			s = new Socket(IP, PORT);		
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);			
			out.println(cmd);
			out.flush();

			//get reply			
			InputStream input = s.getInputStream();

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] data = new byte[1024000];

			int nRead;
			// The loop ends only at end of stream, so a reply is complete only once the server
			// closes the connection.
			while ((nRead = input.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}

			buffer.flush();
			newReply = buffer.toByteArray();
								
			s.close();			

		}
		catch(Exception e){
			// Any failure while connecting, writing or reading returns null, and onPostExecute
			// shows "Unable to connect"; partly read data is dropped.
			try { if (s != null) s.close(); } catch (Exception e2) {}
		}		
		return newReply;
		
	}	
	
	class serverConnection extends AsyncTask<Void, Void, byte []> {		
		/**
		 * Capturing the command here means a later makeServerConnection call does not change what
		 * this task sends.
		 */
		String cmd = cmdToBeSent;

		// a failed request says so; only a snapshot for a screen still shown asks for the next one
		@Override
		protected void onPostExecute(byte [] reply) {
			if (reply == null) {
				Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT).show();
			} else if (cmd.endsWith("~getScreen") && !isFinishing() && !isChangingConfigurations()) {
				ansReceived = reply;
				setImage(ansReceived);
			}
		}

		@Override
		protected byte [] doInBackground(Void... params) {			
			// Socket I/O runs on the background thread because Android forbids network calls on
			// the main thread.
			return connectSocket(cmd);			
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_screen_view, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
                case android.R.id.home:
                        NavUtils.navigateUpFromSameTask(this);
                        handled = true;
                        break;
                case R.id.menu_server:
                        intent = new Intent(getApplicationContext(), ServerSetting.class);   
                        startActivity(intent);
                        handled = true;
                        break;
                case R.id.menu_settings:
                        intent = new Intent(getApplicationContext(), GeneralSetting.class);   
                        startActivity(intent);
                        handled = true;
                        break;
                case R.id.menu_help:
                        intent = new Intent(getApplicationContext(), Help.class);   
                        startActivity(intent);
                        handled = true;
                        break;                      
        }

        if(!handled){
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
	
	}

	@Override
	public void onBackPressed() {
		try{
			// Closing the socket makes a blocked read fail, which ends the background task; finish
			// runs even if s or conn is still null.
			s.close();    			
			conn.cancel(true);    			
		}
		catch(Exception e){}    	    	
    	finish();   
	}
	
	// THIS LISTENER MAPS VOLUME UP AND DOWN BUTTONS OF MOBILE TO VOLUME ON SERVER'S PC
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Volume keys go to the PC only when the setting is "1"; otherwise the system handles
	    // them.
	    if (!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
	    int keycode = event.getKeyCode();
	 
	    switch (keycode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        // Only key-down sends a command, but key-up is consumed too, so the phone's own volume
	        // never changes; held keys repeat key-down and send more commands.
	        if (event.getAction() == KeyEvent.ACTION_DOWN) makeServerConnection("pc_vol_up");
	        return true;                
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        if (event.getAction() == KeyEvent.ACTION_DOWN) makeServerConnection("pc_vol_down");
	        return true;                
	    default:
	        return super.dispatchKeyEvent(event);
	    }         
	}

}
