/*
 * Robolectric tests of sharing a won prize to VK and Facebook. Each test marks a prize used,
 * presses the use screen's share button, opens the share screen with the intent that button
 * started, and presses one network's button. Success shows the wall toast and sets that network's
 * shared flag on the game record in the backend data. VK either passes through its login screen
 * first or, with a saved account, posts at once. Facebook opens a publishing session or adds the
 * permission to an open one.
 */
package com.velrevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.Request;
import com.facebook.Session;
import com.perm.kate.api.Api;
import com.velrevia.VK.Account;
import com.velrevia.VK.VkLoginActivity;
import com.velrevia.activity.ShareActivity;
import com.velrevia.activity.UseNowActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubhost.BackendStub;

public class ShareTest extends AppTest {
	/**
	 * The active Facebook session and the recorded Facebook and VK posts are static, so they are
	 * reset here to keep one test's posts out of the next.
	 */
	@Before
	public void clearSocialState() {
		Session.setActiveSession(null);
		Request.POSTS.clear();
		Api.WALL_POSTS.clear();
	}

	/** Uses the prize, then opens sharing from the use screen's share button. */
	private ShareActivity share(boolean isGift, String id) {
		signIn();
		// A gift carries gift_id and the game id g1, while a game carries only game_id, put twice
		// with the same value.
		Intent in = new Intent(app, UseNowActivity.class).putExtra("venue_id", "v1").putExtra("venue_title", "Cafe Aurora")
				.putExtra("venue_avatar", "").putExtra("prize_title", "Free coffee").putExtra("is_gift", isGift)
				.putExtra(isGift ? "gift_id" : "game_id", id).putExtra("game_id", isGift ? "g1" : id);
		UseNowActivity use = start(UseNowActivity.class, in);
		click(use.findViewById(R.id.used));
		click(use.findViewById(R.id.share));
		return start(ShareActivity.class, next(use));
	}

	/**
	 * The wall text expected on VK; Facebook gets the same words split into message, venue name
	 * and link.
	 */
	private static final String TEXT = "I won 'Free coffee' from Cafe Aurora " + Constants.DOMAIN + "/home/v1/index";

	private void assertShared(String key, String network) {
		waitFor(() -> app.getString(R.string.message_added_on_wall).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> {
			// A gift share is checked on the first games record and a game share on the third, so
			// the keys must keep that order in the backend data.
			JSONObject game = BackendStub.data().optJSONArray("games").optJSONObject(key.equals("g1") ? 0 : 2);
			return game.optBoolean("shared_" + network);
		});
	}

	@Test
	public void vkShareSignsInThenPostsAndRecordsTheGift() {
		ShareActivity share = share(true, "gf1");
		click(share.findViewById(R.id.share_vk));
		// With no saved VK account, the share screen first asks VkLoginActivity for a result.
		Intent request = next(share);
		assertEquals(VkLoginActivity.class.getName(), request.getComponent().getClassName());
		VkLoginActivity vk = Robolectric.buildActivity(VkLoginActivity.class, request).setup().get();
		WebView web = vk.findViewById(R.id.vkontakteview);
		// Starting a page at the OAuth redirect, with the token and user id in its fragment, is
		// how the login screen learns them.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"https://oauth.vk.com/blank.html#access_token=tok7&expires_in=0&user_id=5551234", null);
		shadowOf(share).receiveResult(request, Activity.RESULT_OK, shadowOf(vk).getResultIntent());
		assertShared("g1", "vk");
		// A wall post is recorded as the owner id, then the text; 5551234 is the user id from the
		// redirect.
		assertArrayEquals(new String[] {"5551234", TEXT}, Api.WALL_POSTS.get(0));
		Account account = new Account();
		account.restore(app);
		assertEquals("tok7", account.access_token);
	}

	@Test
	public void vkShareWithAStoredAccountPostsAGameAtOnce() {
		Account account = new Account();
		account.access_token = "tok8";
		account.user_id = 77;
		account.save(app);
		ShareActivity share = share(false, "g3");
		click(share.findViewById(R.id.share_vk));
		assertShared("g3", "vk");
		// The saved account (token tok8, user 77) lets the post go out with no login screen
		// started.
		assertNull(next(share));
		assertArrayEquals(new String[] {"77", TEXT}, Api.WALL_POSTS.get(0));
	}

	@Test
	public void facebookShareOpensASessionForPublishingAndPosts() {
		ShareActivity share = share(true, "gf1");
		click(share.findViewById(R.id.share_fb));
		assertShared("g1", "fb");
		assertEquals(1, Request.POSTS.size());
		Bundle post = Request.POSTS.get(0);
		assertEquals(Constants.DOMAIN + "/home/v1/index", post.getString("link"));
		assertEquals("Cafe Aurora", post.getString("name"));
		assertEquals("I won 'Free coffee' from Cafe Aurora", post.getString("message"));
		assertEquals(Arrays.asList("publish_actions"), Session.getActiveSession().getPermissions());
	}

	@Test
	public void facebookShareAsksAnOpenSessionForTheMissingPermission() {
		Session open = new Session(app);
		open.openForRead(new Session.OpenRequest(null).setPermissions(Arrays.asList("email")));
		Session.setActiveSession(open);
		ShareActivity share = share(false, "g3");
		click(share.findViewById(R.id.share_fb));
		assertShared("g3", "fb");
		assertEquals(1, Request.POSTS.size());
		// The open session keeps its read permission email and gains publish_actions after it, on
		// the same session object.
		assertEquals(Arrays.asList("email", "publish_actions"), open.getPermissions());
	}
}
