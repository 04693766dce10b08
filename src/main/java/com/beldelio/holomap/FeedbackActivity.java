/*
 * Shows the app's name and version and sends feedback by mail: the send button builds a mailto
 * intent with a fixed subject and the description field's text, and starts whichever app handles
 * it.
 */
package com.beldelio.holomap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// If the package info can't be read, the error is only printed and the version label is
		// not set, so the screen still opens.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.ver)).setText(getString(R.string.app_name) + " " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI lets only mail apps answer; the recipient
				// address comes from a string resource.
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_mailbox)));
				it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
				it.putExtra(Intent.EXTRA_TEXT, ((EditText) findViewById(R.id.desc)).getText().toString());
				startActivity(it);
			}
		});
	}
}
