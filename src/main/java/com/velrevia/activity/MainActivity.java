/*
 * Home screen for a signed-in user: name, avatar, totals of prizes, visits, places and feedbacks,
 * a win percentage and a badge for unopened gifts, with tap targets leading to the other screens.
 * onCreate first sets up push registration through saveRegId, then leaves for MainLoginActivity
 * when no session exists; otherwise it wires handlers, finds and styles views and calls loadData.
 * loadData fetches the user by session id and, on success, fills the views, runs saveRegId again
 * and may ask the user to rate a venue. The back key shows the device home screen instead of
 * finishing this activity.
 */
package com.velrevia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.velrevia.Constants;
import com.velrevia.R;
import com.velrevia.controls.RoundedImageView;
import com.velrevia.datasource.DataStore;
import com.velrevia.datasource.UserDto;
import com.velrevia.helpers.SessionManager;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;

public class MainActivity extends BaseActivity {
	ImageButton logout_btn;

	SessionManager session;
	/**
	 * Held for dialogs and toasts built inside anonymous listeners, where `this` is the listener;
	 * set in onCreate before any of them can run.
	 */
	private Context context;

	private TextView userNameView;
	private RoundedImageView profilePictureView;

	private TextView prize_nmb;
	private TextView place_nmb;
	private TextView feedback_nmb;
	private TextView desc_text;
	private ImageView selection_profile_pic;
	private TextView win_title;
	private TextView win_nmb;
	private TextView visit_title;
	private TextView visit_nmb;
	private RelativeLayout winnings_view;
	private TextView feedbacks;
	private TextView winnings;
	private TextView places;
	
	/**
	 * Set only when a registration id exists but the device is not marked registered on the
	 * server; cleared in onPostExecute, so non-null means a task may still be pending.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws when the receiver was never registered, for example when
        // saveRegId stopped at the GCM checks; the catch lets super.onDestroy still run.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            
        }
        super.onDestroy();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.main);
        
        init();

        // GCM's device check throws UnsupportedOperationException where push is unavailable;
        // catching it lets the screen load without push.
        try {
            saveRegId();
        } catch (UnsupportedOperationException e) {

        }
        
        context = this;
        
        // User Session Manager
        session = new SessionManager(getApplicationContext());
        
        // Without a session the sign-in screen takes this one's place.
        if (session.isLoggedIn() == false) {
        	Intent i = new Intent(getApplicationContext(), com.velrevia.activity.MainLoginActivity.class);
        	startActivity(i);
        	finish();
        	// Stops setup so no views are looked up and no data is requested on an activity that
        	// is finishing.
        	return;
        }
        
        setHandlers();
        
        // This and selection_profile_pic below find the same view id; loadData draws the avatar
        // through selection_profile_pic.
        profilePictureView = (RoundedImageView)findViewById(R.id.selection_profile_pic);

  		userNameView = (TextView) findViewById(R.id.selection_user_name);

  		Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");
  		userNameView.setTypeface(typeface_bold);
  		
  		prize_nmb = (TextView) findViewById(R.id.prize_nmb);
  		place_nmb = (TextView) findViewById(R.id.place_nmb);
  		feedback_nmb = (TextView) findViewById(R.id.feedback_nmb);
  		visit_title = (TextView) findViewById(R.id.visit_title); 
  		
  		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");
  		Typeface tf_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");

  		visit_title.setTypeface(tf_bold);  		
  		visit_nmb = (TextView) findViewById(R.id.visit_nmb);
  		visit_nmb.setTypeface(tf_bold);

  		win_title = (TextView) findViewById(R.id.win_title);
  		win_title.setTypeface(tf_bold);
  		
  		win_nmb = (TextView) findViewById(R.id.win_nmb);
  		win_nmb.setTypeface(tf_bold);
  		
  		winnings = (TextView) findViewById(R.id.winnings);
  		winnings.setTypeface(tf_bold);
  		
  		feedbacks = (TextView) findViewById(R.id.feedbacks);
  		feedbacks.setTypeface(tf_bold);
  		
  		places = (TextView) findViewById(R.id.places);
  		places.setTypeface(tf_bold);
  		
  		prize_nmb.setTypeface(tf_bold);
  		place_nmb.setTypeface(tf_bold);
  		feedback_nmb.setTypeface(tf_bold);
  		
  		desc_text = (TextView) findViewById(R.id.desc_text);
  		desc_text.setTypeface(tf);
  		
  		winnings_view = (RelativeLayout)findViewById(R.id.winnings_view);
        
      	selection_profile_pic = (ImageView) findViewById(R.id.selection_profile_pic);
      	
  		setRetryLayout();
        loadData();
    }


	
	/**
	 * Checks that the device and manifest support GCM and registers the receiver for
	 * com.velrevia.DISPLAY_MESSAGE broadcasts. It then either starts GCM registration or, when an
	 * id is already stored, sends it to the server as the user's token. Runs from onCreate and
	 * again after each successful load.
	 */
	private void saveRegId() {
		GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        
        registerReceiver(mHandleMessageReceiver, new IntentFilter("com.velrevia.DISPLAY_MESSAGE"));
        final String regId = GCMRegistrar.getRegistrationId(this);
        // An empty id means the device has none yet; register asks GCM for one with the sender id
        // from Constants, and the id arrives later, outside this method.
        if (regId.equals("")) {
            GCMRegistrar.register(this, Constants.GCM_ID);
        } 
        else {
        	SessionManager sm = new SessionManager(this);
    		String user_id = sm.getUserDetails().get("id");
    		
        	// The callback ignores both outcomes, so a failed token save is neither reported nor
        	// retried here.
        	DataStore.saveToken(user_id, regId, new DataStore.OnResultReady() {
				
				@Override
				public void onReady(Object result, boolean failed) {
					
				}
			});
        	
        	
            final Context context = this;
            if (!GCMRegistrar.isRegisteredOnServer(context)) {
                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Clearing the field tells onDestroy there is no pending task to cancel.
                        mRegisterTask = null;
                    }

                };
                mRegisterTask.execute(null, null, null);
            }
        }
	}
	
	protected void loadData() {
		
		// The session map's "id" entry picks whose data is loaded.
		HashMap<String, String> user = session.getUserDetails();
		
		showProgress("Loading...");

		DataStore.retrieveUser(user.get("id"), new DataStore.OnResultReady() {
			
			@Override
			public void onReady(Object result, boolean failed) {
				if (failed){
					hideProgress(false);
				}
				else{
					hideProgress(true);
					Intent intent = getIntent();
					
					// A message handed in by the starting intent is shown only after the user data
					// has loaded successfully.
					if (intent.hasExtra("message")){
						Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
					}
					
					final UserDto user = (UserDto)result;
					
					userNameView.setText(user.getName());
					
					// Counts arrive as strings and are parsed; the prize figure is prizes plus
					// gifts, so "2" and "3" show as 5.
					Integer countOfGifts = Integer.parseInt(user.getCount_of_gifts_to_use());
					Integer countOfPrizes = Integer.parseInt(user.getCount_of_prizes_to_use());
					prize_nmb.setText(String.valueOf(countOfPrizes+countOfGifts));
					visit_nmb.setText(user.getCount_of_played_games());
					place_nmb.setText(user.getVenue_counts());
					feedback_nmb.setText(user.getCount_of_feedbacks());
					
					if (user.getAvatar() != null && !user.getAvatar().equals("")) {
						imageLoader.displayImage(user.getAvatar(), selection_profile_pic, options, animateFirstListener);
					}
					
					Integer won_games = Integer.parseInt(user.getCount_of_won_games());
					Integer played_games = Integer.parseInt(user.getCount_of_played_games());
					Integer not_opened_games = Integer.parseInt(user.getCount_of_not_opened_gifts());
					
					// Zero played games would divide by zero, so 0% is shown. Otherwise
					// multiplying before the integer division gives whole percent: 7 won of 9
					// played is 700/9 = 77, shown as 77%.
					if (played_games == 0){
						win_nmb.setText("0%");
					}
					else{
						win_nmb.setText((won_games*100/played_games)+"%");
					}
					
					// A badge appears on the winnings label only when unopened gifts exceed zero;
					// its text is the count string as received.
					if (not_opened_games > 0){
						TextView view = (TextView)MainActivity.this.findViewById(R.id.winnings);
						BadgeView badge = new BadgeView(MainActivity.this, view);
			            
			           
			            badge.setText(user.getCount_of_not_opened_gifts());
			            badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			            badge.show();
					}					
					
					try {
			            saveRegId();
			        } catch (UnsupportedOperationException e) {
			        }
					
					// A pending initial feedback brings up a prompt. Yes opens FeedbackActivity
					// with the same four extras the feedback list sends; Later tells the server to
					// skip that feedback and ignores the reply. Closing the dialog any other way
					// does neither.
					if (user.getInitial_feedback() != null){
						AlertDialog alertDialog = new AlertDialog.Builder(context)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle(getString(R.string.feedback))
				        .setMessage(getString(R.string.rate_venue)+" "+user.getInitial_feedback().getVenue_title())
				        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) 
				            {

				            	Intent in = new Intent(getApplicationContext(), FeedbackActivity.class);
								in.putExtra("feedback_id", user.getInitial_feedback().getFeedback_id());
								in.putExtra("venue_title", user.getInitial_feedback().getVenue_title());
								in.putExtra("venue_avatar", user.getInitial_feedback().getVenue_avatar());
								in.putExtra("venue_type", user.getInitial_feedback().getVenue_type());
								
								startActivity(in);
				        		
				            }
	
				        })
				        .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	DataStore.skip_feedback(user.getInitial_feedback().getFeedback_id(), new DataStore.OnResultReady() {
				        			
				        			@Override
				        			public void onReady(Object result, boolean failed) {
				        				
				        			}
				        		});
				            } 
				        }).show();
					}
				}
			}
		});
	}
	
	/**
	 * Receives the broadcasts matched by the filter in saveRegId; unregistered in onDestroy.
	 */
	final private BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        }
    };
	
	/**
	 * Wires the prizes, feedback and places panels to their screens, the scan button to
	 * ScanActivity with a slide transition, and the logout button to a confirmation dialog.
	 */
	private void setHandlers(){
		LinearLayout prizes_layout = (LinearLayout)this.findViewById(R.id.prizes_layout);
		
		prizes_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), PrizesActivity.class);
				startActivity(in);				
			}
		});
		
		LinearLayout feedbacks_layout = (LinearLayout)this.findViewById(R.id.feedback_layout);
		
		feedbacks_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), FeedbacksActivity.class);
				startActivity(in);				
			}
		});
		
		
		LinearLayout place_layout = (LinearLayout)this.findViewById(R.id.place_layout);
		
		place_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), PlacesActivity.class);
				startActivity(in);				
			}
		});
		
		Button scan_button = (Button)this.findViewById(R.id.scan_button);
		
		Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");
		scan_button.setTypeface(typeface_bold);
		scan_button.setTextSize(30);
		scan_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), ScanActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.move_on_bottom, R.anim.move_on_top);
			}
		});
		
		logout_btn = (ImageButton)this.findViewById(R.id.btnLogout);
		
		logout_btn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// Logout needs confirmation; the No button has a null listener, so it only closes
	        	// the dialog.
	        	AlertDialog alertDialog = new AlertDialog.Builder(context)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(getString(R.string.confirmation))
		        .setMessage(getString(R.string.exit_desc))
		        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

		            public void onClick(DialogInterface dialog, int which) 
		            {

		            	// Clears the session before the sign-in screen opens.
		            	session.logoutUser();
		        		
		        		Intent in = new Intent(getApplicationContext(), MainLoginActivity.class);
		        		startActivity(in);
		        		
		            }

		        })
		        .setNegativeButton(getString(R.string.no), null).show();
	        }
	    });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: true is returned without calling the superclass, so the activity is
        // not finished while navigateBack shows the home screen; other keys get the default
        // handling.
        boolean value = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	navigateBack();

        } else {
        	value = super.onKeyDown(keyCode, event);
        }
        
		return value;
    }
	
	@Override
	protected void navigateBack() {
		// ACTION_MAIN with CATEGORY_HOME opens the device's home screen; NEW_TASK starts it in its
		// own task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
