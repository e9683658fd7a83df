package com.velrevia.VK;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrevia.Constants;
import com.velrevia.R;

/**
 * VK sign-in in a WebView. When the authorisation page redirects back with access_token and
 * user_id, they are returned as the extras "token" (String) and "user_id" (long); an error or a
 * refusal returns RESULT_CANCELED.
 */
public class VkLoginActivity extends Activity {
	private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vk_login);
		WebView webview = (WebView) findViewById(R.id.vkontakteview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new VkontakteWebViewClient());
		webview.loadUrl("https://oauth.vk.com/authorize?client_id=" + Constants.VK_API_ID
				+ "&scope=wall,offline&redirect_uri=" + Uri.encode(REDIRECT_URL)
				+ "&display=touch&response_type=token");
	}

	private class VkontakteWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!url.startsWith(REDIRECT_URL)) {
				return;
			}
			// The token comes in the fragment: blank.html#access_token=...&expires_in=0&user_id=...
			Uri answer = Uri.parse(REDIRECT_URL + "?" + Uri.parse(url).getEncodedFragment());
			String token = answer.getQueryParameter("access_token");
			if (token != null) {
				Intent intent = new Intent();
				intent.putExtra("token", token);
				intent.putExtra("user_id", Long.parseLong(answer.getQueryParameter("user_id")));
				setResult(Activity.RESULT_OK, intent);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
	}
}
