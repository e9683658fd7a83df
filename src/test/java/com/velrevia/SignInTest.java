/*
 * Robolectric tests of the login screen's email, registration, Facebook and VK paths against the
 * backend. A sign-in counts as done when the screen starts MainActivity and SessionManager holds
 * the user's email. A refusal shows a toast, starts nothing and leaves the backend's users list as
 * it was. Registration checks its fields before sending anything. A second VK sign-in finds the
 * user the first one created.
 */
package com.velrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.velrevia.VK.Account;
import com.velrevia.VK.VkLoginActivity;
import com.velrevia.activity.MainActivity;
import com.velrevia.activity.MainLoginActivity;
import com.velrevia.helpers.SessionManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubhost.BackendStub;

public class SignInTest extends AppTest {
	private MainLoginActivity login() {
		return start(MainLoginActivity.class, new Intent(app, MainLoginActivity.class));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void assertSignedIn(Activity login, String email) {
		assertEquals(MainActivity.class.getName(), waitForNext(login).getComponent().getClassName());
		assertEquals(email, new SessionManager(app).getUserDetails().get("email"));
	}

	private MainLoginActivity emailSignIn(String password) {
		MainLoginActivity login = login();
		click(login.findViewById(R.id.login_by_email));
		type(login, R.id.txtUsername, "anna@example.com");
		type(login, R.id.txtPassword, password);
		click(login.findViewById(R.id.btnLogin));
		return login;
	}

	@Test
	public void emailSignInKeepsTheUser() {
		assertSignedIn(emailSignIn("secret1"), "anna@example.com");
		// u1 is the id the backend data gives to this email's user.
		assertEquals("u1", new SessionManager(app).getUserDetails().get("id"));
	}

	@Test
	public void wrongPasswordShowsAMessageAndStays() {
		MainLoginActivity login = emailSignIn("wrong");
		waitFor(() -> app.getString(R.string.pass_incorrect).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new SessionManager(app).isLoggedIn());
		assertNull(next(login));
	}

	private MainLoginActivity register(String name, String email, String password, String dob) {
		MainLoginActivity login = login();
		click(login.findViewById(R.id.reg_by_email));
		type(login, R.id.name_text, name);
		type(login, R.id.email_text, email);
		type(login, R.id.password_text, password);
		type(login, R.id.dob_text, dob);
		click(login.findViewById(R.id.reg_btn));
		return login;
	}

	@Test
	public void registrationRefusesBadFieldsWithoutSending() throws Exception {
		// Each row holds a name, email, password, date of birth and the name of the string the
		// toast must show: a blank name, an email without a domain ending, a five-character
		// password and 31 February.
		String[][] cases = {
				{" ", "new@example.com", "secret1", "01.02.1990", "name_incorrect"},
				{"Ivan", "new@example", "secret1", "01.02.1990", "email_incorrect"},
				{"Ivan", "new@example.com", "12345", "01.02.1990", "pass_incorrect"},
				{"Ivan", "new@example.com", "secret1", "31.02.1990", "dob_incorrect"}};
		for (String[] c : cases) {
			register(c[0], c[1], c[2], c[3]);
			// The string is looked up by its resource name, so each row can name its expected
			// message.
			int message = app.getResources().getIdentifier(c[4], "string", app.getPackageName());
			// The toast is checked without waiting, so each of these refusals must happen during
			// the click itself.
			assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
		}
		// The pause gives any request that was sent time to reach the backend before the users are
		// counted.
		Thread.sleep(200);
		// A single user, the one already in the backend data, shows that none of the four
		// registrations was sent.
		assertEquals(1, BackendStub.data().getJSONArray("users").length());
	}

	@Test
	public void registrationSignsInAndATakenEmailIsRefused() throws Exception {
		assertSignedIn(register("Ivan", "ivan@example.com", "secret2", "01.02.1990"), "ivan@example.com");
		JSONArray users = BackendStub.data().getJSONArray("users");
		// The new user is appended after the existing one and stored with gender male.
		assertEquals("Ivan", users.getJSONObject(1).getString("first_name"));
		assertEquals("male", users.getJSONObject(1).getString("gender"));

		new SessionManager(app).logoutUser();
		MainLoginActivity again = register("Anna", "anna@example.com", "secret2", "01.02.1990");
		waitFor(() -> app.getString(R.string.email_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(again));
		assertEquals(2, users.length());
	}

	@Test
	public void facebookSignInUsesTheProfile() throws Exception {
		MainLoginActivity login = login();
		click(login.findViewById(R.id.login_fb));
		assertSignedIn(login, "boris@example.com");
		assertEquals("100004", BackendStub.data().getJSONArray("users").getJSONObject(1).getString("fb_id"));
	}

	/** Signs in through the VK login screen, handing its WebView the page's redirect. */
	private MainLoginActivity vkSignIn() {
		MainLoginActivity login = login();
		click(login.findViewById(R.id.login_vk));
		Intent request = next(login);
		assertEquals(VkLoginActivity.class.getName(), request.getComponent().getClassName());
		VkLoginActivity vk = Robolectric.buildActivity(VkLoginActivity.class, request).setup().get();
		WebView web = vk.findViewById(R.id.vkontakteview);
		// The redirect's fragment carries the token and the user id that the login screen reads.
		shadowOf(web).getWebViewClient().onPageStarted(web,
				"https://oauth.vk.com/blank.html#access_token=tok42&expires_in=0&user_id=5551234", null);
		assertEquals(Activity.RESULT_OK, shadowOf(vk).getResultCode());
		// The VK screen's result is handed back as the answer to the request the login screen made
		// on the click.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(vk).getResultIntent());
		return login;
	}

	@Test
	public void vkSignInRegistersAnUnknownUserThenFindsThem() throws Exception {
		assertSignedIn(vkSignIn(), "vera@example.com");
		Account account = new Account();
		account.restore(app);
		assertEquals("tok42", account.access_token);
		assertEquals(5551234L, account.user_id);
		JSONArray users = BackendStub.data().getJSONArray("users");
		assertEquals("5551234", users.getJSONObject(1).getString("vk_id"));
		// The first VK sign-in creates a user carrying the VK id from the redirect and gender
		// female.
		assertEquals("female", users.getJSONObject(1).getString("gender"));
		// The id is kept to check that the second sign-in reaches the same user.
		String id = new SessionManager(app).getUserDetails().get("id");

		new SessionManager(app).logoutUser();
		assertSignedIn(vkSignIn(), "vera@example.com");
		assertEquals(id, new SessionManager(app).getUserDetails().get("id"));
		// Still two users: the second sign-in found the existing user instead of registering
		// another.
		assertEquals(2, users.length());
	}
}
