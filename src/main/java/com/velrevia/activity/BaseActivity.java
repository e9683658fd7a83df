package com.velrevia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import com.velrevia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Common base of the screens: the shared image loader, a progress dialog while a request runs,
 * and the retry layout that a failed request shows. Subclasses load their data in loadData and
 * say where back goes in navigateBack.
 */
public class BaseActivity extends Activity {
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

	private ProgressDialog progress;
	private View failedLayout;

	/**
	 * Sets up the image loader once for the whole process, before any screen or adapter uses it.
	 */
	protected void init() {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_list_image)
				.showImageForEmptyUri(R.drawable.default_list_image)
				.showImageOnFail(R.drawable.default_list_image)
				.cacheInMemory()
				.cacheOnDisc().build();
	}

	/**
	 * Adds the retry layout over the content, hidden. Its button hides it and calls loadData
	 * again.
	 */
	protected void setRetryLayout() {
		View retry = getLayoutInflater().inflate(R.layout.retry, null);
		addContentView(retry, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		failedLayout = retry.findViewById(R.id.failed_layout);
		failedLayout.setVisibility(View.GONE);
		retry.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failedLayout.setVisibility(View.GONE);
				loadData();
			}
		});
	}

	protected void showProgress(String message) {
		hideDialog();
		progress = ProgressDialog.show(this, "", message, true);
	}

	/**
	 * Closes the progress dialog; when success is false the retry layout shows.
	 */
	protected void hideProgress(boolean success) {
		hideDialog();
		if (failedLayout != null) {
			failedLayout.setVisibility(success ? View.GONE : View.VISIBLE);
		}
	}

	private void hideDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		progress = null;
	}

	protected void loadData() {
	}

	protected void navigateBack() {
		finish();
	}
}
