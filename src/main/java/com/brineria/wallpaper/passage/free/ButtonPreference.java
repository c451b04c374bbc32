/*
 * Shows a preference with the button_preference layout and hands any click on its whole row to
 * parentSettings.showContent, passing the clicked view.
 */
package com.brineria.wallpaper.passage.free;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preference shown as one button, which hands its clicks to the settings screen.
 */
public class ButtonPreference extends Preference {
	/**
	 * Nothing here assigns this field, so it must be set before the row is clicked, or onClick
	 * throws NullPointerException.
	 */
	WallpaperSettings parentSettings;
	
	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.button_preference);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentSettings.showContent(v);
			}
		});
	}
}
