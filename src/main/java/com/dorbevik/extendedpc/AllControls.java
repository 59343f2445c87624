/*
 * Presents a grid of image buttons that launches the individual remote screens. onCreate inflates
 * the layout, finds each button by id and attaches a click listener. Some buttons start another
 * activity with an explicit intent. The numeric and navigation pads both start KeyPad and differ
 * only in the TAB_INDEX extra. The rest only show a dialog saying the feature needs the PRO
 * version. The options menu opens server settings, general settings, help or up-navigation, and
 * the back key simply finishes this activity.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

public class AllControls extends Activity {

	/**
	 * Kept as a field so the anonymous click listeners can build AlertDialogs against this
	 * activity, since a dialog needs an activity context rather than the application context used
	 * for the intents.
	 */
	Context context = this;

	ImageButton mouse, keyboard, mediaPlayer, power, navpad, vlc, chrome, firefox, slideshow, fileManager, screenview,
			taskManager, numpad, location, itunes;
	/**
	 * Extra key under which the pad buttons pass a string ("0" or "1"). It is public and static so
	 * other classes can refer to the same key instead of repeating the literal.
	 */
	public static final String TAB_INDEX = "com.dorbevik.pick_the_box.MESSAGE";

	
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_controls);

		// Every id looked up here must exist in activity_all_controls. Otherwise findViewById
		// returns null and the matching setOnClickListener call below throws as soon as the
		// activity opens, so a field is only given a listener after it has been looked up.
		mouse = (ImageButton) findViewById(R.id.buttonMouse);
		keyboard = (ImageButton) findViewById(R.id.buttonKeyboard);
		fileManager = (ImageButton) findViewById(R.id.buttonFileExplorer);
		mediaPlayer = (ImageButton) findViewById(R.id.buttonMediaPlayer);
		taskManager = (ImageButton) findViewById(R.id.buttonTaskManager);
		power = (ImageButton) findViewById(R.id.buttonPower);
		screenview = (ImageButton) findViewById(R.id.buttonScreenView);

		numpad = (ImageButton) findViewById(R.id.buttonNumPad);
		navpad = (ImageButton) findViewById(R.id.buttonNavigationPad);
		vlc = (ImageButton) findViewById(R.id.buttonVLC);
		chrome = (ImageButton) findViewById(R.id.buttonChrome);
		slideshow= (ImageButton) findViewById(R.id.buttonSlideshow);

		mouse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These intents carry no extras, so the started activity receives no data from
				// this screen.
				Intent intent = new Intent(getApplicationContext(), MousePad.class);
				startActivity(intent);
			}
		});

		keyboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Keyboard.class);
				startActivity(intent);
			}
		});

		fileManager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Close button's listener is empty, so pressing it only dismisses the dialog;
				// no screen is opened. The screen viewer, VLC, Chrome and slideshow buttons repeat
				// this same pattern with only the message text changed.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle("Buy PRO version");
				alertbox.setMessage("File Manager is available only in PRO version");
				alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				alertbox.show();
			}
		});
		
		mediaPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MediaPlayer.class);
				startActivity(intent);
			}
		});

		taskManager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TaskManager.class);
				startActivity(intent);
			}
		});

		power.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PowerControls.class);
				startActivity(intent);
			}
		});

		screenview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle("Buy PRO version");
				alertbox.setMessage("PC Screenviewer is available only in PRO version");
				alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {}
				});
				alertbox.show();
			}
		});
		numpad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), KeyPad.class);
				// The numeric pad and navigation pad open the same KeyPad activity and are told
				// apart only by this value: "0" here and "1" for the navigation pad. Swapping or
				// changing these strings changes what each button hands over.
				intent.putExtra(TAB_INDEX, "0");
				startActivity(intent);
			}
		});
		
		navpad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), KeyPad.class);
				intent.putExtra(TAB_INDEX, "1");
				startActivity(intent);
			}
		});
		vlc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle("Buy PRO version");
				alertbox.setMessage("VLC remote is available only in PRO version");
				alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				alertbox.show();
			}
		});

		chrome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle("Buy PRO version");
				alertbox.setMessage("Chrome remote is available only in PRO version");
				alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				alertbox.show();
			}
		});

		slideshow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
				alertbox.setTitle("Buy PRO version");
				alertbox.setMessage("PowerPoint remote is available only in PRO version");
				alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {}
						});
				alertbox.show();
			}
		});
	}

	/**
	 * Inflates the menu whose item ids are handled in onOptionsItemSelected; returning true makes
	 * the menu visible.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_all_controls, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Each handled id starts its screen and then reaches the final return true, marking the
		// event consumed. Unknown ids go to the superclass, which decides the return value.
		switch (item.getItemId()) {

		case R.id.menu_server:
			Intent intent1 = new Intent(getApplicationContext(), ServerSetting.class);
			startActivity(intent1);
			break;

		case R.id.menu_settings:
			Intent intent2 = new Intent(getApplicationContext(), GeneralSetting.class);
			startActivity(intent2);
			break;

		case R.id.menu_help:
			Intent intent3 = new Intent(getApplicationContext(), Help.class);
			startActivity(intent3);
			break;

		case android.R.id.home:
			// Navigates to the parent activity declared for this screen in the manifest, within
			// the same task.
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Ends this activity directly, so the user returns to whatever activity lies beneath it in
		// the task.
		finish();
	}
}
