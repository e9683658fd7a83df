/*
 * Collects three star ratings and a text for one venue and sends them with DataStore.saveFeedback
 * under the feedback_id from the opening intent. onCreate fills the header from the extras and
 * swaps the rating labels for a bank. The send button calls send, which shows a progress dialog,
 * rounds each RatingBar to a whole number, and closes the screen only when the backend answers
 * "ok".
 */
package com.velrevia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.velrevia.datasource.DataStore;

/**
 * Rates one venue: kitchen, personal and place from one to five, and a text. A bank is rated with
 * the bank labels. Opened with the extras feedback_id, venue_title, venue_avatar and venue_type.
 */
public class FeedbackActivity extends BaseActivity {
	/**
	 * Id of the feedback request, read once from the intent and passed unchanged to
	 * DataStore.saveFeedback; it is null if the extra is missing.
	 */
	private String feedback_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		init();

		Intent in = getIntent();
		feedback_id = in.getStringExtra("feedback_id");
		Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");
		TextView venue_title = (TextView) findViewById(R.id.venue_title);
		venue_title.setTypeface(typeface_bold);
		venue_title.setText(in.getStringExtra("venue_title"));
		imageLoader.displayImage(in.getStringExtra("venue_avatar"), (ImageView) findViewById(R.id.venue_avatar),
				options, animateFirstListener);

		// Calling equalsIgnoreCase on the literal keeps a missing venue_type (null) from throwing;
		// any type other than bank keeps the layout's default labels.
		if ("bank".equalsIgnoreCase(in.getStringExtra("venue_type"))) {
			((TextView) findViewById(R.id.rate_kitchen_label)).setText(R.string.rate_kitchen_bank);
			((TextView) findViewById(R.id.rate_personal_label)).setText(R.string.rate_personal_bank);
			((TextView) findViewById(R.id.rate_place_label)).setText(R.string.rate_place_bank);
		}

		findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		showProgress(getString(R.string.loading));
		DataStore.saveFeedback(feedback_id, rate(R.id.kitchen_rate), rate(R.id.personal_rate), rate(R.id.place_rate),
				((EditText) findViewById(R.id.description)).getText().toString(), new DataStore.OnResultReady() {
					@Override
					public void onReady(Object result, boolean failed) {
						// Passing true only dismisses the dialog, because this screen never adds
						// the retry layout; both outcomes are reported by toast instead.
						hideProgress(true);
						// The form stays, with what was typed, unless the backend took the feedback.
						if (failed || !"ok".equalsIgnoreCase((String) result)) {
							Toast.makeText(FeedbackActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FeedbackActivity.this, getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	/**
	 * Rounds the bar's float rating to the nearest whole star and sends it as text, so 3.5 stars
	 * becomes "4" and 2.4 becomes "2"; an untouched bar sends whatever rating the layout gave it.
	 */
	private String rate(int id) {
		return String.valueOf(Math.round(((RatingBar) findViewById(id)).getRating()));
	}
}
