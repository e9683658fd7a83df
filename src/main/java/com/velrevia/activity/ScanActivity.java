/*
 * Shows the camera preview in a SurfaceView and gives each preview frame to a ZXing QR reader
 * until one decodes. The camera is opened in onResume and released in onPause, and surfaceCreated
 * attaches it to the surface and starts the preview. The first decoded text is taken as the venue
 * id. The scanned flag then stops further frames, and DataStore.play is called with the session's
 * user id, a unique key and the current location. Its answer opens ScratchActivity with the game's
 * details or shows a toast; a failed request clears the flag so that scanning resumes.
 */
package com.velrevia.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velrevia.R;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.PlayDto;
import com.velrevia.helpers.LocationHelper;
import com.velrevia.helpers.SessionManager;

/**
 * Shows the camera and reads its preview frames until one holds a venue's QR code, whose text is
 * the venue id; then plays there and opens the scratch screen with the game.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * Set once a code decodes, so frames that arrive while the play request runs are ignored; it
	 * is cleared only when that request fails.
	 */
	private boolean scanned = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_scan);
		init();
		DataStore.setContext(this);
		((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateBack();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open takes the first back-facing camera, and onPause releases it each time.
		camera = Camera.open();
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The preview callback is removed before release, so no frame is delivered for a released
		// camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview starts only here, so frames arrive once the surface exists.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A frame is NV21: its first width*height bytes are the luminance that the QR reader needs. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (scanned) {
			return;
		}
		// The preview size is read on each frame so the luminance source covers the whole frame;
		// for example, 640 by 480 uses the first 307200 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			String venue_id = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			scanned = true;
			play(venue_id);
		} catch (Exception e) {
			// No readable code in this frame; the next one is tried.
		}
	}

	private void play(String venue_id) {
		String user_id = new SessionManager(this).getUserDetails().get("id");
		String loc = LocationHelper.getCurrentLocationText(this);
		showProgress(getString(R.string.loading));
		DataStore.play(user_id, DataStore.getUniqueKey(), venue_id, loc, new DataStore.OnResultReady() {
			@Override
			public void onReady(Object result, boolean failed) {
				hideProgress(true);
				if (failed) {
					Toast.makeText(ScanActivity.this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
					// Clearing the flag lets the next readable frame try again while the screen
					// stays open.
					scanned = false;
					return;
				}
				PlayDto play = (PlayDto) result;
				// A false can_play shows the one-scan message instead of the game, and the screen
				// then closes just as it does on success.
				if (!play.isCan_play()) {
					Toast.makeText(ScanActivity.this, getString(R.string.only_one_scan), Toast.LENGTH_LONG).show();
				} else {
					Intent in = new Intent(getApplicationContext(), ScratchActivity.class);
					in.putExtra("is_winner", play.isIs_winner());
					in.putExtra("prize_title", play.getTitle());
					in.putExtra("prize_condition", play.getCondition());
					// days_left is passed as a String because ScratchActivity reads it with
					// getStringExtra.
					in.putExtra("days_left", String.valueOf(play.getDays_to_use()));
					in.putExtra("game_id", play.getGame_id());
					// A scanned game is never a gift, so ScratchActivity opens no gift on reveal
					// and uses game_id for the prize.
					in.putExtra("is_gift", false);
					in.putExtra("venue_id", play.getVenue_id());
					in.putExtra("venue_title", play.getVenue_title());
					in.putExtra("venue_avatar", play.getVenue_avatar());
					in.putExtra("venue_address", play.getVenue_address());
					// The result starts hidden under the scratch cover.
					in.putExtra("show_cover", true);
					in.putExtra("confirm_by_staff", play.isConfirm_by_staff());
					in.putExtra("confirm_code", play.getConfirm_code());
					startActivity(in);
				}
				// Both answered outcomes close the scanner; only the failure branch above keeps it
				// open.
				finish();
			}
		});
	}
}
