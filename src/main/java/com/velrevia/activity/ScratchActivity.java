/*
 * Shows the venue and either the prize or the loser message, all read from the opening intent.
 * With show_cover, the scratch view hides the result until the first finger move. That move
 * reveals the result, shows the actions to a winner and, for a gift, asks DataStore to open it.
 * Without show_cover the result, and a winner's actions, show at once. "Use now" goes through
 * askStaffCode when the venue confirms by staff; usePrize then reports the use and passes the
 * intent's venue and prize extras on to UseNowActivity.
 */
package com.velrevia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrevia.R;
import com.velrevia.datasource.DataStore;
import com.velrevia.helpers.LocationHelper;
import com.velrevia.helpers.SessionManager;

/**
 * Shows a won prize, or the loser text, under a cover that the guest scratches off when
 * show_cover is set. Scratching an unopened gift opens it. "Use now" asks for the staff code
 * where the venue confirms by staff, then starts using the prize; "use later" leaves.
 */
public class ScratchActivity extends BaseActivity {
	/**
	 * Kept so that usePrize can copy the venue and prize extras into the UseNowActivity intent
	 * after use_prize answers.
	 */
	private Intent in;
	private boolean is_winner, is_gift, confirm_by_staff;
	private String game_id, gift_id, confirm_code;
	private View cover, actions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_scratch);
		init();

		in = getIntent();
		is_winner = in.getBooleanExtra("is_winner", false);
		is_gift = in.getBooleanExtra("is_gift", false);
		confirm_by_staff = in.getBooleanExtra("confirm_by_staff", false);
		game_id = in.getStringExtra("game_id");
		gift_id = in.getStringExtra("gift_id");
		confirm_code = in.getStringExtra("confirm_code");

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");
		Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");
		TextView venue_title = (TextView) findViewById(R.id.venue_title);
		venue_title.setTypeface(typeface_bold);
		venue_title.setText(in.getStringExtra("venue_title"));
		TextView venue_address = (TextView) findViewById(R.id.venue_address);
		venue_address.setTypeface(typeface);
		venue_address.setText(in.getStringExtra("venue_address"));
		imageLoader.displayImage(in.getStringExtra("venue_avatar"), (ImageView) findViewById(R.id.venue_avatar),
				options, animateFirstListener);

		TextView prize_title = (TextView) findViewById(R.id.prize_title);
		prize_title.setTypeface(typeface_bold);
		TextView prize_condition = (TextView) findViewById(R.id.prize_condition);
		prize_condition.setTypeface(typeface);
		TextView prize_desc = (TextView) findViewById(R.id.prize_desc);
		prize_desc.setTypeface(typeface);
		if (is_winner) {
			prize_title.setText(in.getStringExtra("prize_title"));
			String condition = in.getStringExtra("prize_condition");
			// A missing or empty condition leaves the layout's text; a non-empty one is shown with
			// a leading asterisk.
			if (condition != null && condition.length() > 0) {
				prize_condition.setText("*" + condition);
			}
			// For example, days_left "7" gives a first line of "7", a space and the days label.
			String desc = in.getStringExtra("days_left") + " " + getString(R.string.days);
			// A gift from the list says how long it stays active once used; a scanned game does not.
			String duration = in.getStringExtra("duration");
			if (duration != null) {
				// duration is divided by 60 with integer division and shown with the min label, so
				// "5400" gives 90 and "90" gives 1; text that is not a number throws
				// NumberFormatException.
				desc += "\n" + getString(R.string.active_time) + ": " + Long.parseLong(duration) / 60 + " " + getString(R.string.min);
			}
			prize_desc.setText(desc);
		} else {
			prize_title.setText(getString(R.string.loser));
			prize_condition.setText(getString(R.string.loser_try_more));
		}

		actions = findViewById(R.id.actions);
		cover = findViewById(R.id.scratch_view);
		if (in.getBooleanExtra("show_cover", false)) {
			// The actions stay hidden while the cover is up and appear only in reveal.
			actions.setVisibility(View.GONE);
			cover.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only a move reveals, not a tap. The visibility check makes reveal run once
					// even though moves keep coming, since the cover is gone after the first.
					if (event.getAction() == MotionEvent.ACTION_MOVE && cover.getVisibility() == View.VISIBLE) {
						reveal();
					}
					// Returning true consumes the down event, which is needed for the following
					// move events to reach this listener.
					return true;
				}
			});
		} else {
			cover.setVisibility(View.GONE);
			// Without the cover, a loser sees no actions at all.
			actions.setVisibility(is_winner ? View.VISIBLE : View.GONE);
		}

		setHandlers();
	}

	/** The guest has scratched the cover: the prize shows, and an unopened gift is opened. */
	private void reveal() {
		cover.setVisibility(View.GONE);
		actions.setVisibility(is_winner ? View.VISIBLE : View.GONE);
		if (is_gift) {
			// The open_gift answer is ignored, and the prize stays shown whatever it is.
			DataStore.open_gift(gift_id, new DataStore.OnResultReady() {
				@Override
				public void onReady(Object result, boolean failed) {
				}
			});
		}
	}

	private void setHandlers() {
		findViewById(R.id.used).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With staff confirmation the prize is used only after the typed code matches;
				// otherwise it is used at once and confirmed is sent as false.
				if (confirm_by_staff) {
					askStaffCode();
				} else {
					usePrize(false);
				}
			}
		});
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void askStaffCode() {
		View view = getLayoutInflater().inflate(R.layout.confirm_code, null);
		final EditText code_text = (EditText) view.findViewById(R.id.code_text);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text must match the intent's code exactly, including case; a null
				// confirm_code never matches, so the dialog stays open.
				if (code_text.getText().toString().equals(confirm_code)) {
					dialog.dismiss();
					usePrize(true);
				} else {
					Toast.makeText(ScratchActivity.this, getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void usePrize(final boolean confirmed) {
		String user_id = new SessionManager(this).getUserDetails().get("id");
		String loc = LocationHelper.getCurrentLocationText(this);
		showProgress(getString(R.string.loading));
		// A gift is used by its gift_id and a game by its game_id.
		DataStore.use_prize(user_id, is_gift ? gift_id : game_id, is_gift, loc, new DataStore.OnResultReady() {
			@Override
			public void onReady(Object result, boolean failed) {
				hideProgress(true);
				if (failed) {
					Toast.makeText(ScratchActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
					return;
				}
				// Any answer that did not fail counts as a use; the result object is not read.
				Intent use = new Intent(getApplicationContext(), UseNowActivity.class);
				// Missing extras are copied as null; for example, a scanned game has no gift_id.
				for (String extra : new String[] {"venue_id", "venue_title", "venue_avatar", "game_id", "gift_id",
						"prize_title", "prize_condition"}) {
					use.putExtra(extra, in.getStringExtra(extra));
				}
				use.putExtra("is_gift", is_gift);
				// Tells UseNowActivity whether staff confirmed, which is true only after
				// askStaffCode matched the code.
				use.putExtra("confirm_by_staff", confirmed);
				startActivity(use);
				finish();
			}
		});
	}
}
