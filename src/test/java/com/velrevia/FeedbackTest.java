/*
 * Drives the feedback screens end to end. list() signs in, starts FeedbacksActivity and waits for
 * the backend's answer to fill its list. form() taps a row and starts the FeedbackActivity Intent
 * that the tap launched. One test rates a bank venue and checks both its bank-specific labels and
 * the values BackendStub stored. The other stops the backend before sending and checks that the
 * form survives the failure.
 */
package com.velrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrevia.activity.FeedbackActivity;
import com.velrevia.activity.FeedbacksActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubhost.BackendStub;

public class FeedbackTest extends AppTest {
	private ListView list() {
		signIn();
		FeedbacksActivity feedbacks = start(FeedbacksActivity.class, new Intent(app, FeedbacksActivity.class));
		ListView list = feedbacks.findViewById(R.id.feedbacks_listview);
		waitFor(() -> list.getAdapter() != null);
		// populateItems lays out the adapter's rows so that getChildAt returns views. Without it,
		// the list has no children under Robolectric.
		shadowOf(list).populateItems();
		return list;
	}

	/** Taps the feedback in the list and opens the form it starts. */
	private FeedbackActivity form(int position) {
		ListView list = list();
		list.performItemClick(list.getChildAt(position), position, position);
		// next only yields the launched Intent, so the form activity must be started from it
		// separately.
		Intent in = next((FeedbacksActivity) list.getContext());
		assertEquals(FeedbackActivity.class.getName(), in.getComponent().getClassName());
		return start(FeedbackActivity.class, in);
	}

	private static String text(FeedbackActivity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsActiveFeedbacksAndTheFormRatesABankAsABank() throws Exception {
		ListView list = list();
		assertEquals(2, list.getCount());
		assertEquals("Cafe Aurora", ((TextView) list.getChildAt(0).findViewById(R.id.venue_title)).getText().toString());
		FeedbackActivity form = form(1);
		assertEquals("North Bank", text(form, R.id.venue_title));
		assertEquals(app.getString(R.string.rate_kitchen_bank), text(form, R.id.rate_kitchen_label));
		assertEquals(app.getString(R.string.rate_place_bank), text(form, R.id.rate_place_label));

		((RatingBar) form.findViewById(R.id.kitchen_rate)).setRating(4);
		((RatingBar) form.findViewById(R.id.personal_rate)).setRating(5);
		((RatingBar) form.findViewById(R.id.place_rate)).setRating(3);
		((EditText) form.findViewById(R.id.description)).setText("Quick and polite");
		click(form.findViewById(R.id.send_feedback));
		waitFor(() -> app.getString(R.string.thanks_for_feedback).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		// Stored entry 1 is the feedback behind list row 1. The rates come back as strings,
		// matching the star counts set on the form.
		JSONObject saved = BackendStub.data().getJSONArray("feedbacks").getJSONObject(1);
		assertEquals("done", saved.getString("status"));
		assertEquals("4", saved.getString("kitchen_rate"));
		assertEquals("5", saved.getString("personal_rate"));
		assertEquals("3", saved.getString("place_rate"));
		assertEquals("Quick and polite", saved.getString("description"));
		// A freshly loaded list has one row left, because the feedback just marked done is no
		// longer listed.
		assertEquals(1, list().getCount());
	}

	@Test
	public void aFailedSendSaysSoAndKeepsTheForm() {
		FeedbackActivity form = form(0);
		assertEquals(app.getString(R.string.rate_kitchen), text(form, R.id.rate_kitchen_label));
		// The backend is stopped only after the form has loaded, so the send request is the only
		// call that fails.
		BackendStub.stop();
		((EditText) form.findViewById(R.id.description)).setText("Tasty");
		click(form.findViewById(R.id.send_feedback));
		waitFor(() -> app.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
		// After a failed send the form stays open with the typed text intact, so the user can try
		// again.
		assertFalse(form.isFinishing());
		assertEquals("Tasty", ((EditText) form.findViewById(R.id.description)).getText().toString());
	}
}
