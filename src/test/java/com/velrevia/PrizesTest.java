/*
 * Covers the prize list, the scratch screen and the use-now countdown, checked against
 * BackendStub's games array. inUse rewrites game 1 so that its used_at falls the given number of
 * seconds before the end of a 600-second window. list() and tap() open PrizesActivity and follow a
 * row. Each test then checks the launched Intent's extras, the visible views and the state the
 * backend stored. The ordering test checks GiftDto.compareTo directly, with no screen involved.
 */
package com.velrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.activity.PrizesActivity;
import com.velrevia.activity.ScratchActivity;
import com.velrevia.activity.UseNowActivity;
import com.velrevia.datasource.GiftDto;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubhost.BackendStub;

public class PrizesTest extends AppTest {
	private static JSONObject game(int index) throws Exception {
		return BackendStub.data().getJSONArray("games").getJSONObject(index);
	}

	/** Puts gift g2 in use with the given seconds of its 600 left. */
	private static void inUse(long secondsLeft) throws Exception {
		// used_at is moved back by the seconds already spent. For 125 seconds left, that is (600 -
		// 125) * 1000 = 475000 ms before now.
		game(1).put("state", "in_use").put("used_at", System.currentTimeMillis() - (600 - secondsLeft) * 1000);
	}

	private ListView list() {
		signIn();
		PrizesActivity prizes = start(PrizesActivity.class, new Intent(app, PrizesActivity.class));
		ListView list = prizes.findViewById(R.id.prizes_listview);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row of the prizes list and gives the screen it opens. */
	private Intent tap(int position) {
		ListView list = list();
		list.performItemClick(list.getChildAt(position), position, position);
		return next((PrizesActivity) list.getContext());
	}

	@Test
	public void listShowsInUseThenUnopenedThenOpenedAndTapsOpenTheirScreens() throws Exception {
		inUse(600);
		ListView list = list();
		// With g2 in use it sorts first, ahead of the unopened g1 and the opened g3.
		assertEquals("g2", text(list.getChildAt(0), R.id.game_id));
		assertEquals("10", text(list.getChildAt(0), R.id.days_left));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.hurry).getVisibility());
		assertEquals("g1", text(list.getChildAt(1), R.id.game_id));
		assertEquals(app.getString(R.string.open_gift), text(list.getChildAt(1), R.id.prize_desc));
		assertEquals("g3", text(list.getChildAt(2), R.id.game_id));
		assertEquals("Free beer", text(list.getChildAt(2), R.id.prize_desc));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent use = next((PrizesActivity) list.getContext());
		assertEquals(UseNowActivity.class.getName(), use.getComponent().getClassName());
		assertEquals("gf2", use.getStringExtra("gift_id"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent scratch = next((PrizesActivity) list.getContext());
		assertEquals(ScratchActivity.class.getName(), scratch.getComponent().getClassName());
		// The unopened gift is opened on the scratch screen with its cover shown, and with its
		// gift id passed along.
		assertTrue(scratch.getBooleanExtra("show_cover", false));
		assertEquals("gf1", scratch.getStringExtra("gift_id"));
	}

	private static GiftDto gift(String status, boolean opened) {
		GiftDto gift = new GiftDto();
		gift.setStatus(status);
		gift.setIs_opened(opened);
		return gift;
	}

	@Test
	public void giftOrderIsConsistentForAlikeAndMissingStatuses() {
		List<GiftDto> gifts = Arrays.asList(gift("opened", true), gift("initial", false), gift("in_use", true),
				gift("opened", true), gift(null, false), gift("in_use", true), gift("initial", false));
		for (GiftDto a : gifts) {
			for (GiftDto b : gifts) {
				// This checks antisymmetry. For every pair, including equal statuses and a null
				// status, the two comparisons must have opposite signs or both be zero.
				// Collections.sort depends on that holding.
				assertEquals(Integer.signum(a.compareTo(b)), -Integer.signum(b.compareTo(a)));
			}
		}
		// After sorting, in_use gifts lead and opened ones close the list, with an is_opened gift
		// last.
		Collections.sort(gifts);
		assertEquals("in_use", gifts.get(1).getStatus());
		assertEquals("opened", gifts.get(5).getStatus());
		assertTrue(gifts.get(6).isIs_opened());
	}

	/**
	 * A down event followed by a move across the cover is enough for the scratch view to reveal
	 * the prize.
	 */
	private static void scratch(View cover) {
		long now = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
	}

	@Test
	public void scratchingAnUnopenedGiftShowsAndOpensIt() throws Exception {
		// No game is put in use here, so row 0 is game 0's unopened gift, and its screen starts
		// covered.
		ScratchActivity scratch = start(ScratchActivity.class, tap(0));
		View cover = scratch.findViewById(R.id.scratch_view);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(View.GONE, scratch.findViewById(R.id.actions).getVisibility());
		assertEquals("Free coffee", ((TextView) scratch.findViewById(R.id.prize_title)).getText().toString());
		assertEquals("*weekdays", ((TextView) scratch.findViewById(R.id.prize_condition)).getText().toString());
		assertEquals("7 days\nTime left: 15 min", ((TextView) scratch.findViewById(R.id.prize_desc)).getText().toString());
		scratch(cover);
		assertEquals(View.GONE, cover.getVisibility());
		assertEquals(View.VISIBLE, scratch.findViewById(R.id.actions).getVisibility());
		// Scratching sends the open to the backend. Once game 0 is opened, the list shows the
		// prize title in place of the open-gift text.
		waitFor(() -> "opened".equals(BackendStub.data().optJSONArray("games").optJSONObject(0).optString("state")));
		assertEquals("Free coffee", text(list().getChildAt(0), R.id.prize_desc));
	}

	@Test
	public void useNowStartsUsingThePrize() throws Exception {
		Intent gift = tap(0);
		// Overriding show_cover skips the scratch step, so the used button can be pressed at once.
		gift.putExtra("show_cover", false);
		ScratchActivity scratch = start(ScratchActivity.class, gift);
		click(scratch.findViewById(R.id.used));
		Intent use = waitForNext(scratch);
		assertEquals(UseNowActivity.class.getName(), use.getComponent().getClassName());
		assertEquals("gf1", use.getStringExtra("gift_id"));
		assertTrue(use.getBooleanExtra("is_gift", false));
		// This gift needs no staff code, so the use starts straight away with confirm_by_staff
		// false and the game moves to in_use.
		assertFalse(use.getBooleanExtra("confirm_by_staff", true));
		assertEquals("in_use", game(0).getString("state"));
		assertTrue(scratch.isFinishing());
	}

	@Test
	public void staffConfirmationNeedsTheRightCode() throws Exception {
		// Row 1's prize asks for a staff code in a dialog before its use can start.
		ScratchActivity scratch = start(ScratchActivity.class, tap(1));
		click(scratch.findViewById(R.id.used));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText code = dialog.findViewById(R.id.code_text);
		code.setText("1111");
		click(dialog.findViewById(R.id.send));
		assertEquals(app.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
		// A wrong code shows a toast and leaves the game opened. Only the right code moves it to
		// in_use and opens UseNowActivity.
		assertEquals("opened", game(1).getString("state"));
		code.setText("4321");
		click(dialog.findViewById(R.id.send));
		Intent use = waitForNext(scratch);
		assertTrue(use.getBooleanExtra("confirm_by_staff", false));
		assertEquals("in_use", game(1).getString("state"));
	}

	@Test
	public void useLaterLeaves() {
		ScratchActivity scratch = start(ScratchActivity.class, tap(2));
		click(scratch.findViewById(R.id.cancel_button));
		assertTrue(scratch.isFinishing());
	}

	@Test
	public void aLostGameShowsTheLoserText() {
		// With is_winner false and an empty prize_title, scratching reveals the loser text and
		// keeps the actions hidden.
		Intent lost = new Intent(app, ScratchActivity.class).putExtra("is_winner", false).putExtra("show_cover", true)
				.putExtra("prize_title", "");
		ScratchActivity scratch = start(ScratchActivity.class, lost);
		scratch(scratch.findViewById(R.id.scratch_view));
		assertEquals(app.getString(R.string.loser), ((TextView) scratch.findViewById(R.id.prize_title)).getText().toString());
		assertEquals(View.GONE, scratch.findViewById(R.id.actions).getVisibility());
	}

	private UseNowActivity useNow() throws Exception {
		UseNowActivity use = start(UseNowActivity.class, tap(0));
		TextView countDown = use.findViewById(R.id.count_down);
		waitFor(() -> countDown.getText().length() > 0);
		return use;
	}

	@Test
	public void usingCountsDownAndMarkingUsedEndsIt() throws Exception {
		inUse(125);
		UseNowActivity use = useNow();
		// With 125 seconds left the countdown shows 02:05, or 02:04 once a tick has passed, hence
		// the 02:0 prefix.
		assertTrue(((TextView) use.findViewById(R.id.count_down)).getText().toString().startsWith("02:0"));
		click(use.findViewById(R.id.used));
		waitFor(() -> "used".equals(BackendStub.data().optJSONArray("games").optJSONObject(1).optString("state")));
		assertEquals(View.VISIBLE, use.findViewById(R.id.share).getVisibility());
		// Once the game is used it drops out of the list, leaving two rows.
		assertEquals(2, list().getCount());
	}

	@Test
	public void theCountdownsEndMarksThePrizeUsed() throws Exception {
		inUse(2);
		useNow();
		// idleFor runs the main looper's timers past the 2 seconds left, so the countdown reaches
		// zero and marks the game used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> "used".equals(BackendStub.data().optJSONArray("games").optJSONObject(1).optString("state")));
	}

	@Test
	public void leavingTheScreenStopsTheCountdown() throws Exception {
		inUse(2);
		ActivityController<UseNowActivity> use = Robolectric.buildActivity(UseNowActivity.class, tap(0)).setup();
		TextView countDown = use.get().findViewById(R.id.count_down);
		waitFor(() -> countDown.getText().length() > 0);
		// Destroying the screen before its 2 seconds run out must stop the countdown. After 3
		// seconds of idling and another real second, the game is still in_use.
		use.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(1000);
		assertEquals("in_use", game(1).getString("state"));
	}

	@Test
	public void staffConfirmedUseIsMarkedUsedAtOnce() throws Exception {
		inUse(600);
		// With confirm_by_staff true, the screen marks the game used without waiting for the
		// countdown and shows the used stamp.
		UseNowActivity use = start(UseNowActivity.class, tap(0).putExtra("confirm_by_staff", true));
		waitFor(() -> "used".equals(BackendStub.data().optJSONArray("games").optJSONObject(1).optString("state")));
		assertEquals(View.VISIBLE, use.findViewById(R.id.used_stamp).getVisibility());
	}
}
