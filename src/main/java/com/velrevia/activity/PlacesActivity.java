/*
 * Lists venues returned by DataStore.retrievePlaces, nearest first, and opens PlaceActivity for a
 * tapped row. The adapter is kept in DataStore, sorted there and then attached to the ListView.
 * Each tap passes on the venue_id text from the row's own view. A scan button opens ScanActivity
 * with a slide animation, and back brings MainActivity to the front without finishing this screen.
 */
package com.velrevia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.PlaceDto;

import java.util.Comparator;
import java.util.List;

public class PlacesActivity extends BaseActivity{

    ListView place_list;

    /**
     * Holds the activity for the callback, where this refers to the anonymous listener, not to the
     * activity.
     */
    Context contextThis;

    TextView emptyList;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.place_list);

        init();

        this.contextThis = this;

        // Assigned before loadData so the callback can attach the adapter to it.
        place_list = (ListView) findViewById(R.id.place_listview);

        setHandlers();

        setRetryLayout();

        loadData();


    }

    protected void loadData(){

        showProgress(getString(R.string.loading));

        // DataStore is given this context before the request is made.
        DataStore.setContext(this);

        DataStore.retrievePlaces(new DataStore.OnResultReady() {
            @Override
            public void onReady(final Object result, boolean failed) {

                if(failed){

                    hideProgress(false);

                }else {

                    hideProgress(true);

                    List<PlaceDto> places = (List<PlaceDto>) result;

                    // The adapter gets an array copy of the result, and it is stored in DataStore
                    // before being sorted and attached.
                    DataStore.setPlaceAdapter(new PlaceAdapter(contextThis, R.layout.place_list_item, places.toArray(new PlaceDto[places.size()])));

                    // The sort is ascending by distance, so 2.5, 0.8 and 1.1 are shown as 0.8,
                    // 1.1, 2.5.
                    DataStore.getPlaceAdapter().sort(new Comparator<PlaceDto>() {
                        @Override
                        public int compare(PlaceDto lhs, PlaceDto rhs) {
                            return Double.compare(lhs.getDistance(), rhs.getDistance());
                        }
                    });

                    place_list.setAdapter(DataStore.getPlaceAdapter());

                    place_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // getting values from selected ListItem

                            String  venue_id = ((TextView) view.findViewById(R.id.venue_id)).getText().toString();

                            Intent in = new Intent(getApplicationContext(), PlaceActivity.class);

                            in.putExtra("venue_id", venue_id);

                            startActivity(in);

                        }
                    });

                }

            }
        });


    }

    private void setHandlers(){

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");

        Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");

        final Button scan_button = (Button) findViewById(R.id.scan_button);

        scan_button.setTypeface(typeface_bold);

        // With the plain float form of setTextSize, the 30 is in scaled pixels (sp).
        scan_button.setTextSize(30);

        scan_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in = new Intent(getApplicationContext(), ScanActivity.class);

                startActivity(in);

                overridePendingTransition(R.anim.move_on_bottom, R.anim.move_on_top);
            }
        });


        final TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setTypeface(typeface);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            navigateBack();
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Unlike PlaceActivity, this does not call finish, so this screen stays in the back stack
     * under MainActivity.
     */
    protected void navigateBack(){

        Intent intent = new Intent(PlacesActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }



}
