/*
 * Lists the current user's gifts from DataStore.retrieveGifts and routes each tap by gift status.
 * The user is the "id" entry of SessionManager's user details. Gifts are sorted by GiftDto's
 * natural order before the adapter is built, so list positions and the sorted list line up. Status
 * "initial" or "opened" opens ScratchActivity with the full gift and venue details. Status
 * "in_use" opens UseNowActivity with fewer extras, and any other status ignores the tap. The scan
 * button and back handling match the venue list screen.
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
import com.velrevia.datasource.GiftDto;
import com.velrevia.helpers.SessionManager;

import java.util.Collections;
import java.util.List;

public class PrizesActivity extends BaseActivity{
    ListView prizes_list;

    /**
     * Lets the callback reach the activity as a Context, because there this refers to the
     * anonymous listener.
     */
    Context contextThis;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.prizes_list);

        init();

        prizes_list = (ListView) findViewById(R.id.prizes_listview);

        contextThis = this;

        setHandlers();

        setRetryLayout();

        loadData();


    }

    protected void loadData(){

        showProgress(getString(R.string.loading));

        final SessionManager sm = new SessionManager(this);

        // Map.get gives null when the session holds no "id" entry, and that null is passed
        // straight to retrieveGifts.
        final String user_id = sm.getUserDetails().get("id");

        DataStore.retrieveGifts(user_id ,  new DataStore.OnResultReady() {

            @Override
            public void onReady(final Object result, boolean failed) {

                if(failed) {

                    hideProgress(false);

                }else {

                    hideProgress(true);

                    final List<GiftDto> prizes = (List<GiftDto>) result;

                    // The sort works in place and needs GiftDto to be Comparable. It must come
                    // before the array copy below so that adapter rows and prizes.get(position)
                    // refer to the same gift.
                    Collections.sort(prizes);

                    DataStore.setPrizesAdapter(new PrizesAdapter(contextThis, R.layout.prizes_list_item,  prizes.toArray(new GiftDto[prizes.size()])));

                    prizes_list.setAdapter(DataStore.getPrizesAdapter());

                    prizes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The click position indexes the sorted list directly, which matches
                            // the adapter because both follow the same order.
                            final GiftDto gift =  prizes.get(position) ;

                            // Status checks ignore case, so "Opened" and "OPENED" both match; a
                            // null status would throw here.
                            if (gift.getStatus().equalsIgnoreCase("initial") || gift.getStatus().equalsIgnoreCase("opened")){

                                Intent in = new Intent(getApplicationContext(), ScratchActivity.class);

                                // The scratch screen is always told the user won when it is opened
                                // from this list.
                                in.putExtra("is_winner", true);

                                in.putExtra("prize_title", gift.getTitle());

                                in.putExtra("prize_condition", gift.getCondition());

                                in.putExtra("duration", gift.getGift_duration());

                                in.putExtra("game_id", gift.getGame_id());

                                in.putExtra("gift_id",gift.getGift_id());

                                in.putExtra("is_gift",gift.isIs_gift());

                                in.putExtra("venue_id", gift.getVenue_id());

                                in.putExtra("venue_title", gift.getVenue_title());

                                in.putExtra("venue_avatar", gift.getVenue_avatar());

                                in.putExtra("venue_address", gift.getVenue_address());

                                in.putExtra("days_left", gift.getDays_left());

                                // The cover is shown only for gifts not yet opened, so an unopened
                                // gift starts covered.
                                in.putExtra("show_cover",!gift.isIs_opened());

                                in.putExtra("confirm_by_staff",gift.isConfirm_by_staff());

                                in.putExtra("confirm_code",gift.getConfirm_code());


                                startActivity(in);

                            }else if(gift.getStatus().equalsIgnoreCase("in_use")){

                                Intent in = new Intent(getApplicationContext(), UseNowActivity.class);

                                in.putExtra("prize_title", gift.getTitle());

                                in.putExtra("prize_condition", gift.getCondition());

                                in.putExtra("venue_title", gift.getVenue_title());

                                in.putExtra("venue_id", gift.getVenue_id());

                                in.putExtra("game_id", gift.getGame_id());

                                in.putExtra("gift_id",gift.getGift_id());

                                in.putExtra("is_gift",gift.isIs_gift());

                                in.putExtra("venue_avatar", gift.getVenue_avatar());

                                startActivity(in);
                            }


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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            navigateBack();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Brings MainActivity forward without finishing this activity.
     */
    protected void navigateBack(){

        Intent intent = new Intent(PrizesActivity.this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);

    }


}
