/*
 * Acts as the start menu. It normalises two flag preferences, then offers buttons for the remotes,
 * server settings, general settings and help. Opening the remotes is gated on a stored server IP,
 * so the control screens are reached only after one has been saved. It uses the same preference
 * file the remote screens read their settings from.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ExtendedPC extends Activity {

	Context context = this;
	Button remotes, server, settings, help;
	SharedPreferences prefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extended_pc);

		prefs = this.getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", Context.MODE_PRIVATE);

		// Any stored value other than "0", including a missing key, is rewritten as "1", so both
		// flags default to on from the first launch. commit writes synchronously before the
		// buttons are set up.
		if (!prefs.getString("override_volume", "").equals("0")) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("override_volume", "1");
			edit.commit();
		}

		if (!prefs.getString("haptic_feedback", "").equals("0")) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("haptic_feedback", "1");
			edit.commit();
		}

		remotes = (Button) findViewById(R.id.buttonRemote);
		server = (Button) findViewById(R.id.buttonServer);
		settings = (Button) findViewById(R.id.buttonSettings);
		help = (Button) findViewById(R.id.buttonHelp);

		remotes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty IP or the one placeholder value shown here brings up a dialog instead
				// of the remotes. Any other string, even one that is not a valid address, opens
				// AllControls.
				if (prefs.getString("ip", "").equals("") || prefs.getString("ip", "").equals("192.168.0.0")) {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
					alertbox.setTitle("Configure Server");
					alertbox.setMessage("Enter server IP and Port in server settings");
					alertbox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					alertbox.show();
				} else {
					Intent intent = new Intent(getApplicationContext(), AllControls.class);
					startActivity(intent);
				}
			}
		});

		server.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ServerSetting.class);
				startActivity(intent);
			}
		});

		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(getApplicationContext(), GeneralSetting.class);
				startActivity(intent2);
			}
		});

		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Help.class);
				startActivity(intent);
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_extended_pc, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_about:
			// Shows a fixed about text as a long toast; no screen or dialog is opened.
			String message = "Extended PC - Remote Control\n(c) Jordan Vale 2013";
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			break;

		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Ends this activity directly, so the app leaves this screen without any further handling.
		finish();
	}
}
