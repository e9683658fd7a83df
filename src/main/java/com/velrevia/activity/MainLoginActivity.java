/*
 * Signs a user in by one of four routes and, on success, keeps the user with SessionManager and
 * opens MainActivity. Email login and registration replace the content view with their own form.
 * Facebook opens a session and sends the Graph "me" profile to DataStore.loginByFb. VK runs
 * VkLoginActivity for a token, asks the backend whether that VK id is known, and otherwise fetches
 * the VK profile on a background thread for DataStore.loginByVk. Every backend answer ends in
 * signInOrSay, which turns a failure or a null user into a toast.
 */
package com.velrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.velrevia.Constants;
import com.velrevia.R;
import com.velrevia.VK.Account;
import com.velrevia.VK.VkLoginActivity;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.UserDto;
import com.velrevia.helpers.SessionManager;
import com.perm.kate.api.Api;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Sign-in screen: Facebook, VK, email and password, or registration by email. Every way ends with
 * the user kept by SessionManager and MainActivity opened.
 */
public class MainLoginActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to recognise the VK sign-in result among any
	 * others.
	 */
	private static final int REQUEST_VK = 1;

	private SessionManager session;
	/**
	 * Filled from the VK result and saved to preferences before use; loginByVk later reads its
	 * token and id from a background thread.
	 */
	private Account account = new Account();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		session = new SessionManager(getApplicationContext());
		setHandlers();
	}

	private void setHandlers() {
		findViewById(R.id.login_by_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmailLogin();
			}
		});
		findViewById(R.id.reg_by_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegistration();
			}
		});
		findViewById(R.id.login_fb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginByFb();
			}
		});
		findViewById(R.id.login_vk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MainLoginActivity.this, VkLoginActivity.class), REQUEST_VK);
			}
		});
	}

	private void showEmailLogin() {
		// Swapping the whole content view drops the first screen's buttons; the fields read below
		// exist only in activity_email.
		setContentView(R.layout.activity_email);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress(getString(R.string.loading));
				DataStore.login(text(R.id.txtUsername), text(R.id.txtPassword), new DataStore.OnResultReady() {
					@Override
					public void onReady(Object result, boolean failed) {
						// A wrong email or password comes as a null user that has not failed.
						signInOrSay(result, failed, R.string.pass_incorrect);
					}
				});
			}
		});
	}

	private void showRegistration() {
		setContentView(R.layout.activity_reg);
		final Spinner gender = (Spinner) findViewById(R.id.gender);
		gender.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] {getString(R.string.male), getString(R.string.female)}));
		findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = text(R.id.name_text).trim();
				String email = text(R.id.email_text).trim();
				String password = text(R.id.password_text);
				String dob = text(R.id.dob_text).trim();
				// The checks run in order and only the first failure is shown: an empty name, then
				// an email not matching the platform's EMAIL_ADDRESS pattern, then a password
				// under six characters (not trimmed), then an invalid date.
				int error = 0;
				if (name.isEmpty()) {
					error = R.string.name_incorrect;
				} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					error = R.string.email_incorrect;
				} else if (password.length() < 6) {
					error = R.string.pass_incorrect;
				} else if (!isDate(dob)) {
					error = R.string.dob_incorrect;
				}
				if (error != 0) {
					Toast.makeText(MainLoginActivity.this, getString(error), Toast.LENGTH_SHORT).show();
					return;
				}
				showProgress(getString(R.string.loading));
				// Position 0 is the first spinner entry, the male label, so any other position
				// sends "female".
				DataStore.register(email, name, gender.getSelectedItemPosition() == 0 ? "male" : "female", password, dob,
						new DataStore.OnResultReady() {
							@Override
							public void onReady(Object result, boolean failed) {
								// The backend refuses a taken email with a null user that has not failed.
								signInOrSay(result, failed, R.string.email_exists);
							}
						});
			}
		});
	}

	/** The date of birth as dd.MM.yyyy, a real day. */
	private static boolean isDate(String dob) {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		// Strict parsing rejects days that do not exist, such as 31.02.1990, which lenient parsing
		// would roll over into March.
		format.setLenient(false);
		try {
			format.parse(dob);
			// parse also accepts short fields and trailing text, so the length check adds the
			// demand of exactly ten characters: 01.02.1990 passes, while 1.2.1990 parses but has
			// eight characters and fails.
			return dob.length() == 10;
		} catch (Exception e) {
			return false;
		}
	}

	private void loginByFb() {
		// Each tap makes a new session the active one, replacing any earlier one.
		Session fb = new Session(this);
		Session.setActiveSession(fb);
		fb.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email", "user_birthday"))
				.setCallback(new Session.StatusCallback() {
					@Override
					public void call(final Session session, SessionState state, Exception exception) {
						// The callback runs on each state change. It does nothing until the
						// session is open, and removing it then keeps the profile request from
						// being sent again on later changes.
						if (!session.isOpened()) {
							return;
						}
						session.removeCallback(this);
						new RequestAsyncTask(new Request(session, "me", null, HttpMethod.GET, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								// optString gives an empty string for any missing field, for
								// example an email or birthday the user did not grant; a missing
								// location is sent as null.
								JSONObject me = response.getGraphObject().getInnerJSONObject();
								JSONObject location = me.optJSONObject("location");
								DataStore.loginByFb(me.optString("first_name"), me.optString("email"), me.optString("id"),
										session.getAccessToken(), me.optString("gender"), me.optString("birthday"),
										location == null ? null : location.optString("name"), signIn());
							}
						})).execute();
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or refused VK sign-in is ignored here, and the screen stays as it was.
		if (requestCode != REQUEST_VK || resultCode != RESULT_OK) {
			return;
		}
		account.access_token = data.getStringExtra("token");
		// The user id is 0 when the extra is missing.
		account.user_id = data.getLongExtra("user_id", 0);
		account.save(this);
		showProgress(getString(R.string.loading));
		DataStore.retrieveUserByVk(String.valueOf(account.user_id), new DataStore.OnResultReady() {
			@Override
			public void onReady(Object result, boolean failed) {
				// There are three outcomes. A failed request reports no connection, and a returned
				// user signs in. A null user that did not fail means the backend does not know
				// this VK id, so loginByVk is tried with the VK profile.
				if (failed || result != null) {
					signInOrSay(result, failed, R.string.no_connection);
				} else {
					loginByVk();
				}
			}
		});
	}

	/** A VK user the backend does not know yet signs in with the profile that VK gives. */
	private void loginByVk() {
		// The VK API call runs off the UI thread, and each outcome is posted back with
		// runOnUiThread before DataStore or any view is touched.
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject profile = new Api(account.access_token, Constants.VK_API_ID).getProfile(account.user_id);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// VK sex 1 maps to female, and anything else, including a missing
							// value, maps to male; missing strings become empty.
							DataStore.loginByVk(profile.optString("first_name"), profile.optString("email"),
									String.valueOf(account.user_id), profile.optString("photo_medium"), account.access_token,
									profile.optInt("sex") == 1 ? "female" : "male", profile.optString("bdate"),
									profile.optString("city"), signIn());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any exception from the profile request is reported as no connection
							// by passing failed as true.
							signInOrSay(null, true, R.string.no_connection);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * The callback shared by the Facebook and VK logins, where a null user also shows the
	 * no-connection message.
	 */
	private DataStore.OnResultReady signIn() {
		return new DataStore.OnResultReady() {
			@Override
			public void onReady(Object result, boolean failed) {
				signInOrSay(result, failed, R.string.no_connection);
			}
		};
	}

	/**
	 * Keeps the user and opens the home screen; a failed request says there is no connection, and
	 * a missing user shows the given message.
	 */
	private void signInOrSay(Object result, boolean failed, int message) {
		// Dismisses the dialog in every case; the flag has no other effect, because this screen
		// adds no retry layout.
		hideProgress(true);
		if (failed || result == null) {
			Toast.makeText(this, getString(failed ? R.string.no_connection : message), Toast.LENGTH_SHORT).show();
			return;
		}
		UserDto user = (UserDto) result;
		session.createLoginSession(user.getId(), user.getName(), user.getEmail());
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// The login screen finishes right after, so back from MainActivity does not return to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
