/*
 * Shows one venue's details, fetched by the "venue_id" intent extra through
 * DataStore.retrievePlace. The asynchronous callback stores the venue in the place field and fills
 * the title, address, phone, a static map image, a distance label and a dashed prize list. The tap
 * handler on the map image, set in onCreate, reads that field to open a route from the device's
 * current location to the venue. The call button is wired inside the callback. Back starts this
 * activity class reordered to the front and finishes the current instance.
 */
package com.velrevia.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.PlaceDto;
import com.velrevia.helpers.LocationHelper;

import java.util.List;

public class PlaceActivity  extends BaseActivity{

    /**
     * Null until retrievePlace reports success; the map tap handler checks it, so taps made before
     * loading or after a failed load do nothing.
     */
    private PlaceDto place;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadData, because the callback and the listener below look
        // their views up by id.
        setContentView(R.layout.place_details);

        init();

        setRetryLayout();

        loadData();

        // R.id.map is the same view that loadData fills with the static map, so tapping the map
        // picture asks for directions.
        final ImageView map_button = (ImageView) findViewById(R.id.map);

        final PlaceActivity activity = this;

        map_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Location location;

                location =  LocationHelper.getCurrentLocation(activity);

                // Without a current location, or before the venue has loaded, the tap does nothing
                // and no route is requested.
                if(location!=null && place!=null){

                final double currentLat = location.getLatitude();

                final double currentLon = location.getLongitude();

                // Example: a device at 52.1,4.3 and a venue with lat "52.0" and lon "4.2" give
                // saddr=52.1,4.3&daddr=52.0,4.2; the venue values are appended exactly as the
                // strings stored in PlaceDto.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse( "http://maps.google.com/maps?saddr="+ String.valueOf(currentLat ) + ","+ String.valueOf(currentLon ) +"&daddr=" + place.getLat() + "," + place.getLon()));

                startActivity(intent);
            }
            }
        });


    }

    protected void loadData(){

        final Resources resources = getResources();

        // Both typefaces are created once per load and captured by the callback for the venue
        // texts.
        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");

        final Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");

        final ImageView mapView = (ImageView) findViewById(R.id.map);

        // Width, height and zoom of the static map come from integer resources, so the requested
        // image size is fixed rather than taken from the screen.
        final int imageWidth  = resources.getInteger(R.integer.map_details_width );

        final int imageHeight = resources.getInteger(R.integer.map_details_hight );

        final int mapZoom     = resources.getInteger(R.integer.map_details_zoom  );

        showProgress(getResources().getString(R.string.loading));

        final String venue_id = getIntent().getStringExtra("venue_id");

        final PlaceActivity activity = this;

        DataStore.retrievePlace(venue_id,  new DataStore.OnResultReady() {
            @Override
            public void onReady(Object result, boolean failed) {

                if(failed) {

                    hideProgress(false);

                }else {

                    hideProgress(true);

                    // A successful result is assumed to be a PlaceDto; any other type fails this
                    // cast.
                    place = (PlaceDto) result;

                    final ImageView imageView = (ImageView) findViewById(R.id.event_icon);

                    imageLoader.displayImage(place.getAvatar(), imageView, options, animateFirstListener);

                    final TextView venue_title = (TextView) findViewById(R.id.venue_title);
                    venue_title.setTypeface(typeface_bold);
                    venue_title.setText(place.getTitle());

                    final TextView venue_address = (TextView) findViewById(R.id.venue_address);
                    venue_address.setTypeface(typeface);
                    venue_address.setText(place.getAddress());

                    final TextView phone = (TextView) findViewById(R.id.phone);

                    phone.setText(place.getPhone());

                    final Button phone_button = (Button) findViewById(R.id.phone_button);

                    // The listener exists only after a successful load, and it reads place when
                    // tapped.
                    phone_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // ACTION_CALL dials at once instead of opening the dialer, and Android
                            // requires the CALL_PHONE permission for it.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);

                            callIntent.setData(Uri.parse("tel:" + place.getPhone()));

                            startActivity(callIntent);
                        }
                    });

                    DisplayMetrics metrics = new DisplayMetrics();

                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // The coordinates arrive as strings; parseDouble throws if a value is not
                    // numeric, and the exception would escape the callback.
                    double venueLat = Double.parseDouble(place.getLat());

                    double venueLng = Double.parseDouble(place.getLon());

                    // Example: venue 52.0,4.2 with zoom 15 and size 300x200 gives
                    // center=52.0,4.2&zoom=15&size=300x200, plus one marker at the same point; %7C
                    // is the URL-encoded "|" that separates the marker icon from its location.
                    String url = "http://maps.google.com/maps/api/staticmap?"
                            + "center=" + venueLat + "," + venueLng
                            + "&zoom=" + mapZoom
                            + "&size=" + imageWidth + "x" + imageHeight
                            + "&sensor=false"
                            + "&markers=icon:http://markers.example/img/markers/animation.png%7C"
                            + venueLat + "," + venueLng;

                    imageLoader.displayImage(url, mapView, options, animateFirstListener);

                    String distance  = LocationHelper.calculateDistanceWithTitle(activity, venueLat, venueLng);

                            // Prizes are joined as "- item" lines with no trailing newline:
                            // ["A","B"] becomes "- A\n- B", and an empty list leaves an empty
                            // string.
                            List<String> prizes = place.getPrizes();

                            String prize_text = "";

                            for (int i = 0; i < prizes.size(); i++) {
                                prize_text += "- " + prizes.get(i);
                                if (i != prizes.size() - 1) {
                                    prize_text += "\n";
                                }

                            }



                    final TextView prize_list = (TextView) findViewById(R.id.prize_list);

                    prize_list.setTypeface(typeface);

                    prize_list.setText(prize_text);

                    final TextView distanceText = (TextView) findViewById(R.id.distance_text);

                    distanceText.setText(distance);


                }

            }
        });


    }

    /**
     * Back first runs navigateBack, which finishes this activity, and then still passes the key to
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            navigateBack();
        }

        return super.onKeyDown(keyCode, event);
    }


    public void onStart(){

        super.onStart();
    }

    public void onStop() {
          super.onStop();
    }

    /**
     * Starts this same activity class with REORDER_TO_FRONT and then finishes the current
     * instance.
     */
    protected void navigateBack(){

        Intent intent = new Intent(PlaceActivity.this, PlaceActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);

        finish();

    }


}
