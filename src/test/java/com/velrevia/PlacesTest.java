/*
 * Exercises the venue list and venue screens with the device at a fixed position. placeTheDevice
 * grants fine location and sets a fresh GPS fix, which LocationHelper.getCurrentLocation picks up
 * as the newest fix. Shown distances and the route link are all measured from that fix. list()
 * waits for PlacesActivity to fill its list, and tap() follows a row to the PlaceActivity Intent
 * it launches.
 */
package com.velrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.activity.PlaceActivity;
import com.velrevia.activity.PlacesActivity;

import org.junit.Before;
import org.junit.Test;

import stubhost.BackendStub;

public class PlacesTest extends AppTest {
	@Before
	public void placeTheDevice() {
		// Without this permission, getLastKnownLocation can throw SecurityException.
		// LocationHelper catches it and then reports no position, which would blank the distances.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.75);
		here.setLongitude(37.6);
		// The time matters because getCurrentLocation keeps the fix with the latest getTime across
		// providers.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private ListView list() {
		PlacesActivity places = start(PlacesActivity.class, new Intent(app, PlacesActivity.class));
		ListView list = places.findViewById(R.id.place_listview);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	/** Taps the venue in the list and gives the screen it opens. */
	private Intent tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		Intent in = next((PlacesActivity) list.getContext());
		assertEquals(PlaceActivity.class.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void placesAreListedNearestFirstWithTheirDistance() {
		ListView list = list();
		assertEquals("Empty Bar", text(list.getChildAt(0), R.id.venue_title));
		assertEquals("Cafe Aurora", text(list.getChildAt(1), R.id.venue_title));
		assertEquals("North Bank", text(list.getChildAt(2), R.id.venue_title));
		// Under 1 km a distance prints as whole metres, so 0.35 km becomes 350 m. From 1 km on it
		// prints one decimal, such as 1.3 km, and String.format uses the default locale's decimal
		// mark, hence [.,].
		assertTrue(text(list.getChildAt(0), R.id.distance_text).matches("\\d{3} m"));
		assertTrue(text(list.getChildAt(1), R.id.distance_text).matches("1[.,]\\d km"));

		// Tapping the nearest row passes its venue id as the venue_id extra.
		assertEquals("v3", tap(list, 0).getStringExtra("venue_id"));
	}

	@Test
	public void placeShowsItsDetailsAndCallsAndRoutes() {
		PlaceActivity place = start(PlaceActivity.class, tap(list(), 1));
		waitFor(() -> text(place.getWindow().getDecorView(), R.id.venue_title).length() > 0);
		View screen = place.getWindow().getDecorView();
		assertEquals("Cafe Aurora", text(screen, R.id.venue_title));
		assertEquals("Tverskaya 1", text(screen, R.id.venue_address));
		assertEquals("- Free coffee\n*weekdays\n", text(screen, R.id.prize_list));
		assertTrue(text(screen, R.id.distance_text).endsWith(" km"));

		click(place.findViewById(R.id.phone_button));
		Intent call = next(place);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+74950000001", call.getDataString());
		click(place.findViewById(R.id.map));
		Intent route = next(place);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route starts at the device fix from placeTheDevice, written as lat,lng, and ends at
		// the venue's stored lat and lon.
		assertTrue(route.getDataString().endsWith("saddr=55.75,37.6&daddr=55.7558,37.6173"));
	}

	@Test
	public void mapTapBeforeThePlaceLoadsDoesNothing() throws Exception {
		Intent in = tap(list(), 1);
		// The Intent is taken while the backend is up. The backend is then stopped so that only
		// PlaceActivity's own load fails.
		BackendStub.stop();
		PlaceActivity place = start(PlaceActivity.class, in);
		View failed = place.findViewById(R.id.failed_layout);
		waitFor(() -> failed.getVisibility() == View.VISIBLE);
		click(place.findViewById(R.id.map));
		// A null here means the map tap launched nothing, because no place was loaded.
		assertNull(next(place));
	}
}
