/*
 * Shows and edits three settings kept in a private preferences file: the volume-override flag, the
 * haptic-feedback flag and the mouse sensitivity. onCreate fills in missing flags with "1". It
 * then reads each flag back, rewrites it as exactly "1" or "0" and sets its checkbox, and shows
 * the stored sensitivity. Only after the widgets hold their loaded state are the listeners
 * attached. From then on every checkbox change or sensitivity step is committed at once. The menu
 * opens help or navigates up.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

/**
 * Settings screen. Each option is stored as a string in the private "com.dorbevik.extendedpc"
 * preferences: "1" or "0" for the two flags and a decimal text for the sensitivity.
 */
public class GeneralSetting extends Activity {

	String isHaptic = "1";
	String isOverrideVol = "1";
	String mouseSens = "2.0";
	
	TextView tvHaptic, tvVol, tvSens;
	CheckBox checkVol, checkHaptic;
	Button sensUp, sensDown;
	
	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_setting);

		// fetch the ui elements
		tvHaptic = (TextView)findViewById(R.id.TextViewHapticLabel);
		tvVol = (TextView)findViewById(R.id.TextViewOverrideVol);
		tvSens = (TextView)findViewById(R.id.textViewSenstivity);
		sensUp = (Button)findViewById(R.id.ButtonIncreaseSenstivity);
		sensDown = (Button)findViewById(R.id.ButtonDecreaseSenstivity);
		checkVol = (CheckBox)findViewById(R.id.CheckBoxOverrideVolume);
		checkHaptic = (CheckBox)findViewById(R.id.CheckBoxHapticFeedback);
		
		prefs = getApplicationContext().getSharedPreferences("com.dorbevik.extendedpc", Context.MODE_PRIVATE);
		
		
		// An empty string stands for a missing key, so on first run both flags are written as "1"
		// (on) before the reading step below.
		if (prefs.getString("override_volume", "").equals(""))
		{
			Editor edit = prefs.edit();
			edit.putString("override_volume", "1");
			edit.commit();
			checkVol.setChecked(true);
		}
		if (prefs.getString("haptic_feedback", "").equals(""))
		{
			Editor edit = prefs.edit();
			edit.putString("haptic_feedback", "1");
			edit.commit();
			checkHaptic.setChecked(true);
		}
		
		Editor edit;
		
		// read prev settings
		if(prefs.getString("override_volume", "").equals("1"))
		{
			edit = prefs.edit();
			edit.putString("override_volume", "1");
			edit.commit();
			checkVol.setChecked(true);
		}
		else
		{
			edit = prefs.edit();
			edit.putString("override_volume", "0");
			edit.commit();
			checkVol.setChecked(false);
		}
		
		if(prefs.getString("haptic_feedback", "").equals("1"))
		{
			edit = prefs.edit();
			edit.putString("haptic_feedback", "1");
			edit.commit();
			checkHaptic.setChecked(true);
		}
		else
		{
			edit = prefs.edit();
			edit.putString("haptic_feedback", "0");
			edit.commit();
			checkHaptic.setChecked(false);
		}
		
		// A missing sensitivity shows "2.0" on the label but is not written back; it is first
		// stored on the next up or down press.
		if(!prefs.getString("mouse_senstivity", "").equals(""))
			mouseSens = prefs.getString("mouse_senstivity", "");
		else
			mouseSens = "2.0";
		
		tvSens.setText(mouseSens);
		
		// Tapping a label toggles its checkbox, which fires the checked-change listener below, so
		// the label click itself writes nothing.
		tvVol.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkVol.setChecked(!checkVol.isChecked());
			}
		});
		
		tvHaptic.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				checkHaptic.setChecked(!checkHaptic.isChecked());
			}
		});
		
		// The label text is the working value: each press parses it, steps it by 0.5 and writes
		// the new text to both the label and the store. For example, 2.5 becomes 3.0, while 3.0
		// fails the check and is stored again unchanged.
		sensUp.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				double val = Double.parseDouble(tvSens.getText().toString());
				if(val < 3.0)
					val += 0.5;
				tvSens.setText(val+"");
				Editor edit = prefs.edit();
				edit.putString("mouse_senstivity", val+"");
				edit.commit();
			}
		});
		// Mirrors the increase handler with a floor of 1.0: 1.5 becomes 1.0 and 1.0 stays. From
		// "2.0" the reachable values are 1.0 to 3.0 in 0.5 steps, stored as texts such as "1.5".
		sensDown.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				double val = Double.parseDouble(tvSens.getText().toString());
				if(val > 1.0)
					val -= 0.5;
				tvSens.setText(val+"");
				Editor edit = prefs.edit();
				edit.putString("mouse_senstivity", val+"");
				edit.commit();
			}
		});
		

		// Attached after the initial setChecked calls, so loading the saved state does not trigger
		// these writes.
		checkVol.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor edit = prefs.edit();
				
				if(checkVol.isChecked())
					edit.putString("override_volume", "1");
				else
					edit.putString("override_volume", "0");
				
				edit.commit();
			}
		});
		
		checkHaptic.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Editor edit = prefs.edit();
				
				if(checkHaptic.isChecked())
					edit.putString("haptic_feedback", "1");
				else
					edit.putString("haptic_feedback", "0");
				
				edit.commit();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_general_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Help stacks the help screen on this one; home goes up to the declared parent activity.
		switch (item.getItemId())
		{
			case R.id.menu_help:
				Intent i = new Intent(getApplicationContext(), Help.class);
				startActivity(i);
				break;
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Settings were already committed when changed, so back only finishes.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
