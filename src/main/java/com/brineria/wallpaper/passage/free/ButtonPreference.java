package com.brineria.wallpaper.passage.free;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A preference shown as one button, which hands its clicks to the settings screen.
 */
public class ButtonPreference extends Preference {
	WallpaperSettings parentSettings;
	
	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.button_preference);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		final Button button = (Button) view;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentSettings.showContent(button);
			}
		});
	}
}
