/*
 * Browses and edits the file system of a remote computer through a one-line-per-request TCP
 * protocol. Every user action builds a backtick-separated command and calls makeServerConnection,
 * which stores the command and its type in shared fields and starts a serverConnection task. The
 * task sends one line, reads one reply line, and then onPostExecute chooses by type whether to
 * fill the list, show a toast, or refresh. currentDir is the shared navigation state: empty means
 * the top-level listing, and otherwise it ends with a backslash. back() and the failure handlers
 * trim it back to the parent. The volume keys can also be redirected to the server.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NavUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class FileManager extends Activity {

	/**
	 * Holds only the most recent task; terminateConnection cancels whatever this field points to
	 * when its timeout fires.
	 */
	serverConnection conn;		
	
	/**
	 * currentDir is empty at the top level and otherwise ends with a backslash, so a child path is
	 * simply currentDir plus a name. currentlySelectedItemTitle is set by the context menu and
	 * reused by paste, rename and delete.
	 */
	String currentDir = "", prevDir = "", destDir = "", currentlySelectedItemTitle = "";
	
	/**
	 * cmdToBeSent and cmdType are copied by serverConnection's field initializers, so they must be
	 * set before each new task is constructed. ansReceived is written by the background thread and
	 * read by terminateConnection.
	 */
	String cmdToBeSent = "", ansReceived = "", cmdType = "";
	
	/**
	 * isCopy is 0 after Cut and 1 after Copy. With any other value, paste sends nothing but still
	 * empties the clipboard.
	 */
	String clipboard = ""; int isCopy = -1;
	 
	final Context context = this; 
	 
	ImageButton backButton, homeButton, pasteButton, refreshButton, newFolderButton, favButton;

	SharedPreferences prefs;
	
	/**
	 * These defaults apply until onCreate replaces them with saved preferences; an empty saved
	 * string keeps the default.
	 */
	String IP = "192.168.43.203"; //DEFAULT
	String PASSWORD = ""; //DEFAULT
	String OVERRIDE_VOLUME = "1";
	String HAPTIC_FEEDBACK = "1";
	int PORT = 17683; //DEFAULT
	
	/**
	 * Created on the UI thread, so the delayed terminateConnection runs there too.
	 */
	private Handler	connHandler = new Handler();
	
	TextView textViewDir;
	
	ListView listView;
	String stringData;
	/**
	 * Matches the adapter row by row; onContextItemSelected indexes it with the row position.
	 */
	ListData data[];
    ListAdapter adapter; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The directory is read before setContentView, and the listing is requested again at the
		// end of onCreate.
		if(savedInstanceState != null) {
			currentDir = savedInstanceState.getString("CURRENT_DIRECTORY"); 
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
				
		prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc",Context.MODE_PRIVATE); 
		if(prefs!=null){
			if(!prefs.getString("ip", "").equals("")){ IP = prefs.getString("ip", ""); }
			if(!prefs.getString("port", "").equals("")){ PORT = Integer.parseInt(prefs.getString("port", "")); }
			if(!prefs.getString("pwd", "").equals("")){ PASSWORD = prefs.getString("pwd", ""); }	
			if(!prefs.getString("override_volume", "").equals("")){ OVERRIDE_VOLUME = prefs.getString("override_volume", ""); }			
			if(!prefs.getString("haptic_feedback", "").equals("")){ HAPTIC_FEEDBACK = prefs.getString("haptic_feedback", ""); }	
			
		}

		backButton = (ImageButton) findViewById(R.id.buttonBack);
		homeButton = (ImageButton) findViewById(R.id.buttonHome);
		newFolderButton = (ImageButton) findViewById(R.id.buttonNewFolder);
		refreshButton = (ImageButton) findViewById(R.id.buttonRefresh);
		pasteButton = (ImageButton) findViewById(R.id.buttonPaste);
		
		listView = (ListView) findViewById(R.id.listViewFiles);
	
		textViewDir = (TextView) findViewById(R.id.textViewCurrentDir);
		
		// The list and buttons are wired before the first request so that the reply has a view to
		// fill.
		setUpList();
		setUpButtons();
		
		if("".equals(currentDir)){ 
			home(); 
		} else { view(currentDir); }
	}
	
	@Override 
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putCharSequence("CURRENT_DIRECTORY", currentDir);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	void setUpList(){
        registerForContextMenu(listView);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        		// The hidden textViewIsFile holds "0" for folders. Tapping a folder appends its
        		// name plus a backslash and lists it, while tapping a file asks for its details.
        		if(((TextView)view.findViewById(R.id.textViewIsFile)).getText().toString().equals("0")){
        			currentDir +=  ((TextView)view.findViewById(R.id.textViewListRow)).getText().toString(); 
        			if(!currentDir.endsWith("\\")) currentDir += "\\";        			
					view(currentDir);
        		} else {
        			viewFile(currentDir +  ((TextView)view.findViewById(R.id.textViewListRow)).getText().toString());
        		}
        	}
        });
	}
	
	void setUpButtons(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HAPTIC_FEEDBACK.equals("1")){ Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); v1.vibrate(50); }
				back(); 
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HAPTIC_FEEDBACK.equals("1")){ Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); v2.vibrate(50); }
				home();
				}
		});
		pasteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HAPTIC_FEEDBACK.equals("1")){ Vibrator v3 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); v3.vibrate(50); }
				// The destination is the current folder plus the last item picked in the context
				// menu, not the folder alone.
				paste(currentDir.concat(currentlySelectedItemTitle));
				 }
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HAPTIC_FEEDBACK.equals("1")){ Vibrator v4 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); v4.vibrate(50); }
				refresh();
				}
		});
		newFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HAPTIC_FEEDBACK.equals("1")){ Vibrator v5 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); v5.vibrate(50); }
				newFolder();
				}
		});
	}
	
	/**
	 * Context menus are turned off at the top level, and the empty currentDir makes paste and
	 * newFolder refuse to act there.
	 */
	void home(){
		//Send data to HOME server 
		showConnectionError = 1;
		unregisterForContextMenu(listView);
		currentDir = "";
		textViewDir.setText("Computer");
    	makeServerConnection("home","fm_home");
    }

	/**
	 * Strips the trailing backslash, then keeps everything through the previous one. For example,
	 * "D:\a\b\" becomes "D:\a\b" and then "D:\a\". A path of exactly three characters goes home
	 * instead.
	 */
	void back(){
		if(currentDir != ""){
			if(currentDir.length()==3){
				home();
			} else {
				if(!currentDir.endsWith("\\")){ currentDir+="\\"; } currentDir = currentDir.substring(0, currentDir.length()-1); 
				prevDir = currentDir.substring(0, currentDir.lastIndexOf('\\')+1);
				view(prevDir);
			}
		}
	}
	
	/**
	 * currentDir changes before the reply arrives, so the empty and inaccessible cases in
	 * onPostExecute must trim it back themselves.
	 */
	void view(String path){
		showConnectionError = 1;
		registerForContextMenu(listView);
		currentDir = path; textViewDir.setText(currentDir);
    	makeServerConnection("view", "fm_view`" + path);
	}
	
	/**
	 * Sends the same fm_view command but leaves currentDir alone. A reply that starts with
	 * "FileView:" is shown as a toast.
	 */
	void viewFile(String path){
		showConnectionError = 1;
    	makeServerConnection("view", "fm_view`" + path);
	}
	
	/**
	 * Only records the path. The caller's isCopy value later decides between fm_move and fm_copy.
	 */
	void cut(String path){
		clipboard = path;
	}
	
	void copy(String path){
		clipboard = path;
	}
	
	/**
	 * Sends "fm_move`src`dest" or "fm_copy`src`dest". The clipboard is cleared after one paste
	 * attempt, so each cut or copy can be pasted only once.
	 */
	void paste(String destPath){
		if(currentDir != ""){
			if(clipboard != ""){
				if(isCopy == 0) makeServerConnection("move","fm_move`"+clipboard+"`"+destPath);
				else if(isCopy == 1) makeServerConnection("copy","fm_copy`"+clipboard+"`"+destPath);
				clipboard = "";
			} else Toast.makeText(getApplicationContext(), "No items on clipboard", Toast.LENGTH_SHORT).show();
		} else Toast.makeText(getApplicationContext(), "Can't paste here", Toast.LENGTH_SHORT).show();
	}
	
	void refresh(){
		view(currentDir);
	}
	
	/**
	 * The new path is currentDir plus the typed name, with the field pre-filled with the current
	 * title. The server's reply is shown as a toast, followed by a refresh.
	 */
	void rename(String oldPath){
		final String oldP = oldPath;
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.user_input_prompt, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		TextView title = (TextView) promptsView.findViewById(R.id.textViewTitle);
		title.setText("Enter new name");
		
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextUserInputPrompt); userInput.setText(currentlySelectedItemTitle);
		
		alertDialogBuilder.setView(promptsView);

		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog,int which) { 
					makeServerConnection("rename","fm_rename`"+oldP+"`"+currentDir.concat(userInput.getText().toString()));
				} 
			}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() { 
				@Override public void onClick(DialogInterface dialog,int which) { dialog.cancel(); } }); 
			
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	/**
	 * Refused at the top level. Otherwise it sends "fm_newfolder`" plus currentDir and the typed
	 * name, which defaults to "New Folder".
	 */
	void newFolder(){
		if(currentDir != ""){
			showConnectionError = 1;
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.user_input_prompt, null);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			
			TextView title = (TextView) promptsView.findViewById(R.id.textViewTitle);
			title.setText("Enter folder name");
			
			final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextUserInputPrompt);
			userInput.setText("New Folder");
			
			alertDialogBuilder.setView(promptsView);

			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog,int which) { 
						makeServerConnection("newfolder","fm_newfolder`"+currentDir.concat(userInput.getText().toString()));
					} 
				}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() { 
					@Override public void onClick(DialogInterface dialog,int which) { dialog.cancel(); } }); 
				
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		} else Toast.makeText(getApplicationContext(), "Can't create a new folder here", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Asks for confirmation first; only "Yes" sends "fm_delete`path", and the reply leads to a
	 * toast and a refresh.
	 */
	void delete(String path){
		final String deletePath = path;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Delete?");
		
        alertbox.setMessage("\""+currentlySelectedItemTitle+"\" will be deleted permanently!");
        
		alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				makeServerConnection("delete","fm_delete`"+deletePath);
			}
		});
		alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		
		alertbox.show();
	}
	
	/**
	 * The reply is split on backticks, and its first three fields are shown on three lines of a
	 * toast.
	 */
	void info(String path){
		makeServerConnection("info", "fm_info`"+path);
	}
	
	/**
	 * Each backtick-separated item starts with a type character: '0' means folder and anything
	 * else means file. For example, "0Docs`1a.txt" yields folder "Docs" and file "a.txt".
	 */
	void fillList(String itemsAsString){
		String [] items = itemsAsString.split("[`]");
		data = new ListData[items.length];
		
		for(int i=0; i<items.length; i++){
			if(items[i].charAt(0)=='0') data[i] = new ListData(R.drawable.ic_list_folder, items[i].substring(1), "0");
			else data[i] = new ListData(R.drawable.ic_list_file, items[i].substring(1), "1");
		}
	
        adapter = new ListAdapter(this, R.layout.custom_list_row, data);
        listView.setAdapter(adapter);
	}
	
	/**
	 * Called when the folder just entered is empty. Both buttons move currentDir back to its
	 * parent, in the same way back() trims it. Paste first targets currentDir plus the selected
	 * title.
	 */
	void pasteIntoEmpty(){
		showConnectionError=1;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Folder is empty");
        alertbox.setMessage("Cannot access empty folder. Click paste to paste files into this folder!");       
        
		alertbox.setPositiveButton("Paste", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				paste(currentDir.concat(currentlySelectedItemTitle));
				currentDir = currentDir.substring(0,currentDir.length()-1);
				currentDir = currentDir.substring(0, currentDir.lastIndexOf('\\')+1);
				textViewDir.setText(currentDir);
			}
		});
		
		alertbox.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				currentDir = currentDir.substring(0,currentDir.length()-1);
				currentDir = currentDir.substring(0, currentDir.lastIndexOf('\\')+1);
				textViewDir.setText(currentDir);			}
		});
		
		alertbox.show();
	} 
	
    /**
     * When 1, the next failure shows one "Unable to connect" toast and sets this to 0. Later
     * failures, such as repeated volume presses, stay silent until navigation or a successful
     * reply sets it back to 1.
     */
    int showConnectionError = 1; 
	
    // cancels the running request if no reply has arrived yet
    private Runnable terminateConnection = new Runnable() {
    	public void run(){
    		if("".equals(ansReceived)){
    			conn.cancel(true);
    		}
    	}
    };
    
    /**
     * Each call schedules its own 5-second timeout. The password is joined to the command by '~';
     * for example, "pw" and "fm_home" become "pw~fm_home".
     */
    public void makeServerConnection(String ctype, String cmd){
    	cmdType = ctype;
    	connHandler.postDelayed(terminateConnection, 5000); //5 secs
    	
    	cmdToBeSent = PASSWORD+"~"+cmd;
    	conn = new serverConnection();
    	conn.execute();
    }
	
    /**
     * Opens a new socket for each command, writes one line, reads one line and closes. Any
     * exception becomes "0", which onPostExecute treats as a failure. readLine gives null if the
     * server closes without replying.
     */
    private String connectSocket(String cmd) {
    	String newReply;
    	Socket s = null;
    	 
    	try { 
    		s = new Socket(IP,PORT);
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
           	
           	out.println(cmd);
           	out.flush();
           	
            newReply = in.readLine();
            s.close();
            
            return newReply;
            
    	} catch (Exception e) {
    		try { if(s != null) s.close(); } catch (Exception e2) { }
    		return "0";
    	} 
    }
	
	@Override
	public void onBackPressed(){
			if(currentDir=="") {
			try { conn.cancel(true); }
			catch(Exception e){ }
			finish();
		} else back();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_file_manager, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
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

	/**
	 * Every item shares the same id, so onContextItemSelected tells them apart by title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    menu.add(0, v.getId(), 0,"Cut");
	    menu.add(0, v.getId(), 0,"Copy");
	    menu.add(0, v.getId(), 0,"Delete");
	    menu.add(0, v.getId(), 0,"Rename");
	    menu.add(0, v.getId(), 0,"Details");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    // The long-pressed row position indexes data, which fillList built in the same order as
	    // the adapter.
	    currentlySelectedItemTitle = data[info.position].title;
	    
	    if(item.getTitle()=="Cut") {isCopy = 0; cut(currentDir.concat(currentlySelectedItemTitle));}
	    else if(item.getTitle()=="Copy") {isCopy = 1; copy(currentDir.concat(currentlySelectedItemTitle));}
	    else if(item.getTitle()=="Delete") {delete(currentDir.concat(currentlySelectedItemTitle));}
	    else if(item.getTitle()=="Rename") {rename(currentDir.concat(currentlySelectedItemTitle));}
	    else if(item.getTitle()=="Details") {info(currentDir.concat(currentlySelectedItemTitle));}
	    else {return false;}
	    return true;
	}
	
	/**
	 * Snapshots the command and type when constructed, so a later makeServerConnection call does
	 * not change a task that is already running.
	 */
	class serverConnection extends AsyncTask<Void, Void, String> {
		String cmd = cmdToBeSent, type = cmdType;
		@Override
		protected String doInBackground(Void... arg0) {
			ansReceived = connectSocket(cmd);
			return ansReceived;
        }

        @Override
        protected void onPostExecute(String ansReceived) {
        	// "0" means the socket failed. A null reply counts as success only for "vol" commands,
        	// which show nothing.
        	if(ansReceived != "0" && (ansReceived != null || type.equals("vol"))){
        		if(type.equals("home")){
        			fillList(ansReceived); 
          		} else if(type.equals("view")){
        			// View replies are a file-details string, an empty-folder notice, an access
        			// error, or a listing.
        			String [] splitAns = ansReceived.split("[:]");
        			if(splitAns[0].equals("FileView")){
        				Toast.makeText(getApplicationContext(), ansReceived.substring(ansReceived.indexOf(':')+1), Toast.LENGTH_LONG).show();
        			} else if(ansReceived.equalsIgnoreCase("Empty Folder")){
        				pasteIntoEmpty();
        			} else if(ansReceived.equalsIgnoreCase("Unable to access this folder")) {
        				Toast.makeText(getApplicationContext(), "Unable to access this folder", Toast.LENGTH_LONG).show();
        				// Undoes the folder change that view() made. For example, "D:\a\b\"
        				// becomes "D:\a\" again.
        				currentDir = currentDir.substring(0,currentDir.length()-1);
        				currentDir = currentDir.substring(0, currentDir.lastIndexOf('\\')+1);
        				textViewDir.setText(currentDir);
        			} else {
        				fillList(ansReceived); 
        			}
        		} else if(type.equals("info")){
        			String [] infoCont = ansReceived.split("[`]");
        			String detailText = infoCont[0]+"\n"+infoCont[1]+"\n"+infoCont[2];
        			Toast.makeText(getApplicationContext(), detailText, Toast.LENGTH_LONG).show();
        		} else if(type.equals("vol")) {
        			//nothing to show for volume commands
        		} else {
					// Move, copy, rename, delete and new-folder replies are shown as text, and
					// then the current folder is listed again.
					Toast.makeText(getApplicationContext(), ansReceived, Toast.LENGTH_LONG).show();
					refresh();
				}
	        	showConnectionError = 1;
        	} else {
        		if(showConnectionError == 1){
        			showConnectionError = 0;
        			Toast.makeText(getApplicationContext(), "Unable to connect", Toast.LENGTH_SHORT).show();
        		}
        	}
         }
	}
	

	
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
      // Volume presses go to the server only when the override preference is "1". Both key-down
      // and key-up are consumed, but only key-down sends a command.
      if(!OVERRIDE_VOLUME.equals("1")) return super.dispatchKeyEvent(event);
      boolean goToDefault = false;
      int keycode = event.getKeyCode();
      switch (keycode) {
      case KeyEvent.KEYCODE_VOLUME_DOWN:
    	  if(event.getAction() == KeyEvent.ACTION_DOWN){
	      	  makeServerConnection("vol", "pc_vol_down");
        }
        break;

      case KeyEvent.KEYCODE_VOLUME_UP:
    	  if(event.getAction() == KeyEvent.ACTION_DOWN){
	      	  makeServerConnection("vol", "pc_vol_up");
        }
        break;

      default:
        goToDefault = true;
      }

      if (goToDefault) {
    	  return super.dispatchKeyEvent(event);
      }
      return true;
  }
}
