/*
 * Shows the signed-in user's feedback list and opens FeedbackActivity for a tapped entry. onCreate
 * sets the layout and finds the list before setHandlers and loadData run, since both look up views
 * in it. loadData asks DataStore for the feedbacks of the session's user id; on success it wraps
 * them in a FeedbackAdapter, stores that adapter in DataStore and attaches it to the list. The
 * back key brings an existing MainActivity forward.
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
import com.velrevia.datasource.FeedbackDto;
import com.velrevia.helpers.SessionManager;

import java.util.List;

public class FeedbacksActivity extends BaseActivity{
	
	ListView feedbacks_list;
	Context contextThis;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
        setContentView(R.layout.feedbacks_list);
        
        init();
        
        feedbacks_list = (ListView)this.findViewById(R.id.feedbacks_listview);
        
        // Kept because inside the anonymous callbacks below `this` is the callback object;
        // FeedbackAdapter casts this context to Activity.
        contextThis = this;
        
        setHandlers();
        
        setRetryLayout();
        
        loadData();
	}
	
	protected void loadData() {
		showProgress(getString(R.string.loading));
		
		SessionManager sm = new SessionManager(this);
		String user_id = sm.getUserDetails().get("id");
		
		DataStore.retrieveFeedbacks(user_id, new DataStore.OnResultReady() {
			
			@Override
			public void onReady(Object result, boolean failed) {
				if (failed){
					hideProgress(false);
				}
				else{
					hideProgress(true);
					// The result is cast to a list; the adapter gets an array in the same order,
					// so a tapped position indexes feedbacks directly.
					final List<FeedbackDto> feedbacks = (List<FeedbackDto>)result;
					// The adapter is read back from DataStore, so the list shows the instance
					// DataStore now holds.
					DataStore.setFeedbackAdapter(new FeedbackAdapter(contextThis, R.layout.feedbacks_list_item, feedbacks.toArray(new FeedbackDto[feedbacks.size()])));
				
					feedbacks_list.setAdapter(DataStore.getFeedbackAdapter());
					feedbacks_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					        FeedbackDto feedback = feedbacks.get(position);
				
					        Intent in = new Intent(getApplicationContext(), FeedbackActivity.class);
							// Four string values of the tapped record go to FeedbackActivity as
							// extras.
							in.putExtra("feedback_id", feedback.getFeedback_id());
							in.putExtra("venue_title", feedback.getVenue_title());
							in.putExtra("venue_type", feedback.getVenue_type());
							in.putExtra("venue_avatar", feedback.getVenue_avatar());
							
							startActivity(in);
					    }
					});
				}
			}
		});
	}
	
	private void setHandlers() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans.ttf");
		Typeface typeface_bold = Typeface.createFromAsset(getAssets(), "fonts/azoft-sans-bold.ttf");
		Button scan_button = (Button)this.findViewById(R.id.scan_button);
		scan_button.setTypeface(typeface_bold);
		scan_button.setTextSize(30);
		scan_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), ScanActivity.class);
				startActivity(in);
				// Applied right after startActivity so the scan screen opens with the slide
				// animations.
				overridePendingTransition(R.anim.move_on_bottom, R.anim.move_on_top);
			}
		});
		
		TextView header_title = (TextView)this.findViewById(R.id.header_title);
		header_title.setTypeface(typeface);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and still reaches the superclass, so the default back handling
        // runs too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	navigateBack();
        }
        
		return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void navigateBack() {
		Intent intent = new Intent(FeedbacksActivity.this, com.velrevia.activity.MainActivity.class);
	    // REORDER_TO_FRONT brings an existing MainActivity forward instead of creating another.
	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(intent);
	}
}
