package com.beldelio.holomap;

import android.app.Activity;
import android.os.Bundle;

/** Hosts ThemeEditorFragment, which reads this activity's intent and finishes it with a result. */
public class ThemeEditorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_editor);
	}
}
