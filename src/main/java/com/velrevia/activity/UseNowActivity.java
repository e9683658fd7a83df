/*
 * Shows a won prize with its venue, a countdown of its remaining active time, and buttons to mark
 * it used or to share it. onCreate reads the venue and prize extras, fills the views, wires the
 * handlers, and calls loadData, which asks DataStore.get_prize for the gift or the game item as
 * chosen by is_gift. On success the view is reset to the unused look and the countdown starts from
 * the server's time left. markUsed is reached from the button, from the countdown's end, or at
 * once when the launch intent carries confirm_by_staff, and it stops the timer. Share opens
 * ShareActivity with the same venue and prize extras.
 */
package com.velrevia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.GiftDto;
import com.velrevia.helpers.SessionManager;

public class UseNowActivity extends BaseActivity {
    TextView count_down, prize_details;
    TextView prize_condition_text, venue_text;
    RelativeLayout prize_layout;
    Button share, use_now;
    ImageView venue_avatar_img;
    String venue_avatar, venue_title, venue_id;
    String game_id, gift_id, prize_id, prize_title, prize_condition;
    boolean is_gift = true;
    /**
     * The running countdown, kept so markUsed and onDestroy can cancel it; each successful load
     * makes a new one.
     */
    CountDownTimer timer;
    ImageView used_stamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.use_now);
        init();
        count_down = (TextView) findViewById(R.id.count_down);
        use_now = (Button) findViewById(R.id.used);
        used_stamp = (ImageView) findViewById(R.id.used_stamp);
        share = (Button) findViewById(R.id.share);
        prize_details = (TextView) findViewById(R.id.prize_details);
        prize_condition_text = (TextView) findViewById(R.id.prize_condition);
        venue_text = (TextView) findViewById(R.id.venue_title);
        venue_avatar_img = (ImageView) findViewById(R.id.venue_avatar);
        prize_layout = (RelativeLayout) findViewById(R.id.prize_layout);


        //Fonts
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");
        Typeface typeface_italic = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-italic.ttf");

        use_now.setTypeface(typeface_bold);
        share.setTypeface(typeface_bold);
        TextView showToStaff = (TextView) findViewById(R.id.show_to_staff);
        showToStaff.setTypeface(typeface_bold);

        TextView active_time_lbl = (TextView) findViewById(R.id.active_time_lbl);
        active_time_lbl.setTypeface(typeface);
        count_down.setTypeface(typeface);

        Intent in = getIntent();
        venue_id = in.getStringExtra("venue_id");
        venue_title = in.getStringExtra("venue_title");
        venue_avatar = in.getStringExtra("venue_avatar");
        game_id = in.getStringExtra("game_id");
        gift_id = in.getStringExtra("gift_id");
        is_gift = in.getBooleanExtra("is_gift", true);
        prize_title = in.getStringExtra("prize_title");
        prize_condition = in.getStringExtra("prize_condition");
        venue_text.setTypeface(typeface);
        venue_text.setText(venue_title);
        prize_details.setTypeface(typeface);
        prize_details.setText(prize_title);
        // The condition is shown with a leading asterisk only when it is non-empty; otherwise the
        // view keeps its layout text.
        if (prize_condition != null && prize_condition.length() > 0) {
            prize_condition_text.setTypeface(typeface);
            prize_condition_text.setText("*" + prize_condition);
        }

        imageLoader.displayImage(venue_avatar, venue_avatar_img, options, animateFirstListener);
        prize_id = in.getStringExtra("prize_id");
        setHandlers();
        setRetryLayout();
        loadData();
    }

    @Override
    protected void loadData() {

        SessionManager sm = new SessionManager(this);
        // The user id comes from the stored session details under the key "id".
        String user_id = sm.getUserDetails().get("id");
        showProgress(getString(R.string.loading));
        // With is_gift true the gift_id is requested, otherwise the game_id.
        String item_id = game_id;
        if (is_gift) {
            item_id = gift_id;
        }
        DataStore.get_prize(user_id, item_id, is_gift, new DataStore.OnResultReady() {
            @Override
            public void onReady(Object result, boolean failed) {
                if (failed) {
                    hideProgress(false);
                } else {
                    hideProgress(true);
                    GiftDto gift = (GiftDto) result;
                    // The orange background, hidden stamp and visible button undo the grey used
                    // look that markUsed sets, on every successful load.
                    prize_layout.setBackgroundColor(0xFFFB9414);
                    used_stamp.setVisibility(View.GONE);
                    use_now.setVisibility(View.VISIBLE);
                    // CountDownTimer takes milliseconds, so time_left is scaled by 1000L, and the
                    // long literal keeps the product from overflowing int. For example, 90 becomes
                    // 90000 ms, shown near "01:30" at the first tick.
                    show_count_down(gift.getTime_left() * 1000L);
                    // With confirm_by_staff the prize is marked used right after the timer starts,
                    // and markUsed cancels that timer.
                    boolean confirm_by_staff = getIntent().getBooleanExtra("confirm_by_staff", false);
                    if (confirm_by_staff) {
                        markUsed();
                    }

                }
            }
        });
    }

    private void setHandlers() {
        use_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markUsed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These extras use the keys that ShareActivity reads back.
                Intent intent = new Intent(UseNowActivity.this, ShareActivity.class);
                intent.putExtra("venue_id", venue_id);
                intent.putExtra("is_gift", is_gift);
                intent.putExtra("gift_id", gift_id);
                intent.putExtra("game_id", game_id);
                intent.putExtra("prize_title", prize_title);
                intent.putExtra("prize_condition", prize_condition);
                intent.putExtra("venue_title", venue_title);
                intent.putExtra("venue_avatar", venue_avatar);
                startActivity(intent);
            }
        });

    }

    /**
     * The view switches to the used state at once. When the server fails to mark it used, the retry
     * layout shows, and retry loads the prize again.
     */
    private void markUsed() {
        // Grey is set before the server answers, so the screen shows the used state even while the
        // request is pending.
        prize_layout.setBackgroundColor(0xFF929292);
        SessionManager sm = new SessionManager(this);
        String user_id = sm.getUserDetails().get("id");
        String item_id = game_id;
        if (is_gift) {
            item_id = gift_id;
        }
        DataStore.used_prize(user_id, item_id, is_gift, new DataStore.OnResultReady() {
            @Override
            public void onReady(Object result, boolean failed) {
                if (failed) {
                    // Only failure is handled here, because the view has already switched to the
                    // used state below.
                    hideProgress(false);
                }
            }
        });


        used_stamp.setVisibility(View.VISIBLE);
        use_now.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);
        // Clearing first makes the slide restart cleanly when markUsed runs again.
        share.clearAnimation();
        // The button slides up from one of its own heights below into place, over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        share.startAnimation(animation);
        // The timer is null if no load has succeeded yet. Cancelling stops a pending onFinish from
        // calling markUsed a second time.
        if (timer != null) {
            timer.cancel();
        }
        count_down.setText("00:00");
    }


    /**
     * Results from started activities are ignored, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // A countdown left running would mark the prize used from a screen that is gone.
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Counts down the given milliseconds. Ticks come every second, and expiry marks the prize used.
     */
    private void show_count_down(long millis) {

        timer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Hours fold into minutes: 125000 ms gives "02:05", and 3700000 ms gives "61:40".
                long min = millisUntilFinished / 1000 / 60;
                long sec = (millisUntilFinished / 1000) % 60;
                count_down.setText(String.format("%02d:%02d", min, sec));
            }

            public void onFinish() {
                markUsed();
            }
        }.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void navigateBack() {
        // Back starts MainActivity without flags, and the key still goes on to the default
        // handling in super.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
