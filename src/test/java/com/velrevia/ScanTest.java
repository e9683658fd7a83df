/*
 * Robolectric tests of the QR scanner screen. A test signs in, fixes the device location and shows
 * the camera a QR code holding a venue id. It then expects the scratch game to open with the prize
 * and venue, and the newest game in the backend data to hold the user, the location and the device
 * key. A second scan of the same venue only shows a toast. showCode feeds its frame to the preview
 * callback the scanner registered, so the scanner must be started before showCode is called.
 */
package com.velrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrevia.activity.ScanActivity;
import com.velrevia.activity.ScratchActivity;
import com.velrevia.datasource.DataStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubhost.BackendStub;

public class ScanTest extends AppTest {
	/** Shows the scanner's camera a QR code holding the text, as an NV21 preview frame. */
	private static void showCode(ScanActivity scan, String text) throws Exception {
		// The scanner keeps its camera in a private field, so the field is read by reflection to
		// size the frame to the scanner's preview.
		Field field = ScanActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds one luma byte per pixel, then half as many chroma bytes, so a 640 by 480
		// preview needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the loop below overwrites only the luma plane, so the colour
		// bytes stay grey.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// A dark QR module becomes luma 0 and a light one 255, which gives a
				// black-on-white picture for the decoder.
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private ScanActivity scanner() {
		return start(ScanActivity.class, new Intent(app, ScanActivity.class));
	}

	@Test
	public void scanningAVenuePlaysOnceADay() throws Exception {
		signIn();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.75);
		here.setLongitude(37.6);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ScanActivity scan = scanner();
		showCode(scan, "v1");
		Intent game = waitForNext(scan);
		assertEquals(ScratchActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("is_winner", false));
		assertEquals("Free coffee", game.getStringExtra("prize_title"));
		assertEquals("weekdays", game.getStringExtra("prize_condition"));
		assertEquals("7", game.getStringExtra("days_left"));
		assertEquals("Cafe Aurora", game.getStringExtra("venue_title"));
		assertEquals("Tverskaya 1", game.getStringExtra("venue_address"));
		assertFalse(game.getBooleanExtra("is_gift", true));
		assertTrue(game.getBooleanExtra("show_cover", false));

		JSONArray games = BackendStub.data().getJSONArray("games");
		JSONObject played = games.getJSONObject(games.length() - 1);
		assertEquals(game.getStringExtra("game_id"), played.getString("game_id"));
		assertEquals("u1", played.getString("user"));
		// The backend records the last known location as latitude and longitude joined by a comma.
		assertEquals("55.75,37.6", played.getString("loc"));
		assertEquals(DataStore.getUniqueKey(), played.getString("device_id"));

		ScanActivity again = scanner();
		showCode(again, "v1");
		waitFor(() -> app.getString(R.string.only_one_scan).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(again));
		// A fixed count of games shows that the refused scan stored no new play.
		assertEquals(5, games.length());
	}

	@Test
	public void cancelLeaves() {
		ScanActivity scan = scanner();
		click(scan.findViewById(R.id.cancel_button));
		assertTrue(scan.isFinishing());
	}
}
