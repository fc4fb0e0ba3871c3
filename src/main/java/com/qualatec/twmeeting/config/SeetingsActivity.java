/*
 * Shows the settings screen. It points the preference manager at the shared-preferences file
 * "meeting_3.1.xml" and fills the screen from an XML resource. It then walks the loaded preference
 * tree to give every item a custom layout. A back button closes the activity.
 */
package com.qualatec.twmeeting.config;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;

import com.qualatec.twmeeting.R;

public class SeetingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsview);
		Button back = (Button)findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSharedPreferences("meeting_3.1.xml",0);
		// The name and mode are set before addPreferencesFromResource, so the loaded preferences
		// read and write this file and not the default one.
		getPreferenceManager().setSharedPreferencesName("meeting_3.1.xml");
		getPreferenceManager().setSharedPreferencesMode(0);
		addPreferencesFromResource(R.xml.settings);
		// This runs after the resource is loaded, so the whole tree exists when it is walked.
		setLayoutResource(getPreferenceScreen());
		

	}

	/**
	 * Walks the tree depth-first. Screens and plain preferences get the preferencescreen layout,
	 * and categories get the transparent layout. Children of screens and categories are visited
	 * recursively.
	 */
	protected void setLayoutResource(Preference preference) {
		if (preference instanceof PreferenceScreen) {
			PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
			preferenceScreen.setLayoutResource(R.layout.preferencescreen);// preferencescreen.xml是配置的自定义preferenceScreen布局　
			for (int i = 0, len = preferenceScreen.getPreferenceCount(); i < len; i++) {
				setLayoutResource(preferenceScreen.getPreference(i));
			}
		} else if (preference instanceof PreferenceCategory) {
			PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
			preferenceCategory.setLayoutResource(R.layout.transparent);
			for (int i = 0, len = preferenceCategory.getPreferenceCount(); i < len; i++) {
				setLayoutResource(preferenceCategory.getPreference(i));
			}
		} else {
			preference.setLayoutResource(R.layout.preferencescreen);
		}
	}
}
