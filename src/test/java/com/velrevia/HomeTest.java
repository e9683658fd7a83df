/*
 * Checks the home screen against BackendStub's data. home() signs in, starts MainActivity and
 * waits for the user name to appear, and the other tests read the screen only after that. The
 * tests cover the counters and badge, push registration, the first-load feedback prompt, leaving
 * and retrying, and two DataStore calls made directly with callbacks. Some tests edit the stored
 * games or stop the backend before the screen starts, to steer what it loads.
 */
package com.velrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.readystatesoftware.viewbadger.BadgeView;
import com.velrevia.activity.FeedbackActivity;
import com.velrevia.activity.MainActivity;
import com.velrevia.activity.MainLoginActivity;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.PrizeDto;
import com.velrevia.helpers.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubhost.BackendStub;

public class HomeTest extends AppTest {
	private MainActivity home() {
		signIn();
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		TextView name = main.findViewById(R.id.selection_user_name);
		// An empty name means the user data has not arrived yet. Counters are read only after it
		// is set.
		waitFor(() -> name.getText().length() > 0);
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startWithoutSessionOpensSignIn() {
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		// There is no signIn here, so the preferences hold no session and MainActivity starts
		// sign-in without loading anything.
		assertEquals(MainLoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void homeShowsCountersBadgeAndRegistersForPush() throws Exception {
		MainActivity main = home();
		assertEquals("Anna", text(main, R.id.selection_user_name));
		assertEquals("3", text(main, R.id.prize_nmb));
		assertEquals("2", text(main, R.id.visit_nmb));
		assertEquals("50%", text(main, R.id.win_nmb));
		assertEquals("3", text(main, R.id.place_nmb));
		assertEquals("2", text(main, R.id.feedback_nmb));
		// The badge sits beside the winnings view, as child 1 of its parent. The no-games test
		// checks that this parent is not a FrameLayout when no badge is shown.
		ViewGroup badged = (ViewGroup) main.findViewById(R.id.winnings).getParent();
		assertEquals("1", ((BadgeView) badged.getChildAt(1)).getText().toString());

		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("APA91-" + Constants.GCM_ID));
		JSONObject user = BackendStub.data().getJSONArray("users").getJSONObject(0);
		// The screen sends the registration id to the backend, which stores it as the first user's
		// token. waitFor polls until that save lands.
		waitFor(() -> regId.equals(user.optString("token")));

		List<Boolean> answered = new ArrayList<Boolean>();
		// saveToken is called directly to check its callback: failed must be false and the stored
		// token must be replaced.
		DataStore.saveToken("u1", "token2", (result, failed) -> answered.add(failed));
		waitFor(() -> !answered.isEmpty());
		assertFalse(answered.get(0));
		assertEquals("token2", user.optString("token"));
	}

	@Test
	public void noGamesShowNoWinsAndNoBadge() throws Exception {
		// Removing from the highest index down keeps the lower indices valid. Removing 0 first
		// would shift items 2 and 3 down to 1 and 2.
		BackendStub.data().getJSONArray("games").remove(3);
		BackendStub.data().getJSONArray("games").remove(2);
		BackendStub.data().getJSONArray("games").remove(0);
		MainActivity main = home();
		assertEquals("0%", text(main, R.id.win_nmb));
		assertEquals("1", text(main, R.id.prize_nmb));
		assertFalse(main.findViewById(R.id.winnings).getParent() instanceof android.widget.FrameLayout);
	}

	@Test
	public void initialFeedbackLaterIsSkippedAndYesOpensTheForm() {
		MainActivity main = home();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent form = next(main);
		assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("f1", form.getStringExtra("feedback_id"));
		assertEquals("Cafe Aurora", form.getStringExtra("venue_title"));

		// The same prompt's No makes the backend clear the feedback's initial flag.
		click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
		waitFor(() -> !BackendStub.data().optJSONArray("feedbacks").optJSONObject(0).optBoolean("initial"));
		// reset drops the recorded dialogs. After the second home(), the latest dialog can then
		// only be its progress dialog, which shows that no prompt came up.
		ShadowAlertDialog.reset();
		home();
		assertTrue(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void logoutClearsTheSessionAndOpensSignIn() {
		MainActivity main = home();
		// Resetting here makes getLatestDialog below return the logout confirmation rather than
		// the earlier feedback prompt.
		ShadowAlertDialog.reset();
		click(main.findViewById(R.id.btnLogout));
		click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(new SessionManager(app).isLoggedIn());
		assertEquals(MainLoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void failedLoadShowsRetryAndRetryLoads() throws Exception {
		// Stopping the backend before the activity starts makes its first load fail and shows
		// failed_layout.
		BackendStub.stop();
		signIn();
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		View failed = main.findViewById(R.id.failed_layout);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		// The retry button reloads from the restarted backend, and success hides the failure view
		// again.
		BackendStub.start("stubs/backend.json");
		click(main.findViewById(R.id.retry_button));
		waitFor(() -> text(main, R.id.selection_user_name).equals("Anna"));
		assertEquals(View.GONE, failed.getVisibility());
	}

	@Test
	public void retrievePrizesAnswersActiveGames() {
		List<PrizeDto> prizes = new ArrayList<PrizeDto>();
		// Only one game comes back, g3, with its title, time left and venue title filled in from
		// the stored data.
		DataStore.retrievePrizes("u1", (result, failed) -> prizes.addAll((List<PrizeDto>) result));
		waitFor(() -> !prizes.isEmpty());
		assertEquals(1, prizes.size());
		assertEquals("g3", prizes.get(0).getGame_id());
		assertEquals("Free beer", prizes.get(0).getTitle());
		assertEquals("10", prizes.get(0).getTime_left());
		assertEquals("Empty Bar", prizes.get(0).getVenue_title());
	}
}
