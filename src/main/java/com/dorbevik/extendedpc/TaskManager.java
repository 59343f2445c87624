/*
 * Shows the PC's running apps and processes in two tabs and lets the user end one, start a new one
 * or reload both, by sending commands to the server over a fresh socket per request.
 * makeServerConnection stores the command and its type in fields, then starts a serverConnection
 * task that copies them when it is built, runs connectSocket off the main thread and routes the
 * one-line reply in onPostExecute by type. A reload is a chain: the "apps" reply fills the apps
 * list and then asks for "processes", and any other reply except a volume one is toasted and
 * followed by a reload. Address, port, password and the volume-override flag are read from shared
 * preferences once, in onCreate.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class TaskManager extends Activity {

	/**
	 * The most recently started task; only this one can be cancelled on back press, and earlier
	 * tasks still running carry on.
	 */
	serverConnection conn;

	/**
	 * Hand-off from makeServerConnection to the next serverConnection, which copies both in its
	 * field initializers, so they must be set before the task is constructed.
	 */
	String cmdToBeSent = "", cmdType = "";

	final Context context = this;

	SharedPreferences prefs;

	String IP = "";
	String PASSWORD = "";
	String OVERRIDE_VOLUME = "1";
	/**
	 * Defaults kept when the matching preference is missing or empty; OVERRIDE_VOLUME "1" makes
	 * the volume keys step the PC's volume instead of the phone's.
	 */
	int PORT = 17683;

	TabHost tabHost;
	ListView listApps, listProcesses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_manager);

		prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		if(prefs!=null){
			if(!prefs.getString("ip", "").equals("")){ IP = prefs.getString("ip", ""); }
			// The port is stored as a string; a non-numeric value throws NumberFormatException
			// here and aborts onCreate.
			if(!prefs.getString("port", "").equals("")){ PORT = Integer.parseInt(prefs.getString("port", "")); }
			if(!prefs.getString("pwd", "").equals("")){ PASSWORD = prefs.getString("pwd", ""); }
			if(!prefs.getString("override_volume", "").equals("")){ OVERRIDE_VOLUME = prefs.getString("override_volume", ""); }
		}

		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("Apps").setContent(R.id.tabApps).setIndicator("Apps"));
		tabHost.addTab(tabHost.newTabSpec("Processes").setContent(R.id.tabProcessess).setIndicator("Processes"));
		// Turns every tab label white; the cast expects each indicator to hold a TextView with
		// android.R.id.title.
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
		}

		listApps = (ListView) findViewById(R.id.listViewApps);
		listProcesses = (ListView) findViewById(R.id.listViewProcessess);
		// The trailing backtick separates the command from the name appended on confirmation, e.g.
		// tapping "notepad" under Apps sends "tm_kill_app`notepad".
		setUpList(listApps, "tm_kill_app`");
		setUpList(listProcesses, "tm_kill_process`");

		refresh();
	}

	void setUpList(ListView list, final String killCmd){
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The rows are plain strings, as fillList sets them, so the cast holds.
				final String name = (String) parent.getItemAtPosition(position);
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle("End " + name + "?");
				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// This reply's type is "kill", so onPostExecute toasts it and then reloads
						// both lists.
						makeServerConnection("kill", killCmd + name);
					}
				});
				alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				alertbox.show();
			}
		});
	}

	// the apps' reply asks for the processes in turn
	void refresh(){
		makeServerConnection("apps", "tm_apps");
	}

	/**
	 * Asks for free text and sends it as "tm_new`" plus the text; an empty entry is still sent, as
	 * "tm_new`".
	 */
	void newTask(){
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.user_input_prompt, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		TextView title = (TextView) promptsView.findViewById(R.id.textViewTitle);
		title.setText("Enter app, file or website");

		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextUserInputPrompt);

		alertDialogBuilder.setView(promptsView);

		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					makeServerConnection("new","tm_new`"+userInput.getText().toString());
				}
			}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog,int which) { dialog.cancel(); } });

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	void fillList(ListView list, String itemsAsString){
		// An empty reply gives no rows instead of one blank row, which split would produce;
		// "a`b`c" gives three rows.
		String [] items = itemsAsString.equals("") ? new String[0] : itemsAsString.split("[`]");
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.tm_list_item, R.id.text1, items));
	}

	public void makeServerConnection(String ctype, String cmd){
		cmdType = ctype;
		// Every command is prefixed with the password and "~", e.g. password "pw" and "tm_apps"
		// give "pw~tm_apps"; with no password the line starts with "~".
		cmdToBeSent = PASSWORD+"~"+cmd;
		conn = new serverConnection();
		// Each call builds a new task, because an AsyncTask runs only once; execute must be called
		// from the main thread.
		conn.execute();
	}

	/**
	 * Opens one connection per command, writes one line and reads one line back. Any exception,
	 * such as a refused connection or unknown host, yields "0", which onPostExecute shows as
	 * "Unable to connect".
	 */
	private String connectSocket(String cmd) {
		try {
			Socket s = new Socket(IP,PORT);
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));

			out.println(cmd);
			out.flush();

			// Waits for a whole line; if the server closes the stream without sending one, the
			// result is null.
			String newReply = in.readLine();
			s.close();

			return newReply;

		} catch (Exception e) {
			return "0";
		}
	}

	@Override
	public void onBackPressed(){
		// Cancels only the latest task; the empty catch makes sure finish runs whatever cancel
		// does.
		try { conn.cancel(true); }
		catch(Exception e){ }
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_task_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// New task and refresh send commands to the server; the other entries open settings or
		// help, and home goes up to the parent activity declared for this one.
		switch (item.getItemId()) {
			case R.id.menu_new_task:
				newTask();
				return true;

			case R.id.menu_refresh:
				refresh();
				return true;

			case R.id.menu_server:
				Intent intent1 = new Intent(getApplicationContext(), ServerSetting.class);
				startActivity(intent1);
				return true;

			case R.id.menu_settings:
				Intent intent2 = new Intent(getApplicationContext(), GeneralSetting.class);
				startActivity(intent2);
				return true;

			case R.id.menu_help:
				Intent intent3 = new Intent(getApplicationContext(), Help.class);
				startActivity(intent3);
				return true;

			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	class serverConnection extends AsyncTask<Void, Void, String> {
		/**
		 * Copied at construction, so this task keeps its own command and type even if
		 * makeServerConnection runs again before it executes.
		 */
		String cmd = cmdToBeSent, type = cmdType;
		@Override
		protected String doInBackground(Void... arg0) {
			return connectSocket(cmd);
		}

		@Override
		protected void onPostExecute(String ansReceived) {
			// volume commands get no reply line
			if("0".equals(ansReceived) || (ansReceived == null && !type.equals("vol"))) {
				Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT).show();
			} else if(type.equals("apps")) {
				fillList(listApps, ansReceived);
				makeServerConnection("processes", "tm_processes");
			} else if(type.equals("processes")) {
				fillList(listProcesses, ansReceived);
			} else if(!type.equals("vol")) {
				Toast.makeText(getApplicationContext(), ansReceived, Toast.LENGTH_LONG).show();
				refresh();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the exact string "1" turns the override on. Both volume keys are then consumed for
		// every action, but only ACTION_DOWN sends a command, so one press is one step.
		if(!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(event.getAction() == KeyEvent.ACTION_DOWN) makeServerConnection("vol", "pc_vol_down");
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(event.getAction() == KeyEvent.ACTION_DOWN) makeServerConnection("vol", "pc_vol_up");
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}
}
