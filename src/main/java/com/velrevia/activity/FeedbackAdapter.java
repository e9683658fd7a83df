/*
 * Turns an array of feedback records into list rows showing a venue title, venue id, feedback id
 * and a venue avatar fetched in the background. The constructor keeps the array and builds one
 * image-display setup that every row shares. getView inflates a row only when the list offers no
 * recycled view, keeps its child views in a holder stored as the row's tag, then fills it from
 * data[position]. The context must be an Activity, since getView casts it to get a layout
 * inflater.
 */
package com.velrevia.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.datasource.FeedbackDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FeedbackAdapter extends ArrayAdapter<FeedbackDto> {

	Context context;
	int layoutResourceId;
	/**
	 * getView and getFeedbackById read this array directly, so positions and lookups follow the
	 * order given to the constructor.
	 */
	FeedbackDto data[] = null;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();
	
	public FeedbackAdapter(Context context, int layoutResourceId, FeedbackDto[] data) {
		super(context, layoutResourceId, data);
		
		this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        
        imageLoader = ImageLoader.getInstance();
        // The default list image shows while an avatar loads, when its URL is empty and when
        // loading fails; images are cached in memory and on disc so rows scrolled back into view
        // can reuse them.
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_list_image)
		.showImageForEmptyUri(R.drawable.default_list_image)
		.showImageOnFail(R.drawable.default_list_image)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        FeedbackItemHolder holder = null;
       
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            // Fonts are loaded from assets for each newly inflated row; only the bold one is
            // applied, to the venue title.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans.ttf");
            Typeface typeface_bold = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans-bold.ttf");
            
            holder = new FeedbackItemHolder();
            holder.avatar = (ImageView)row.findViewById(R.id.avatar);
            holder.venue_title = (TextView)row.findViewById(R.id.venue_title);
            holder.venue_title.setTypeface(typeface_bold);
            holder.venue_id = (TextView)row.findViewById(R.id.venue_id);
            holder.feedback_id = (TextView)row.findViewById(R.id.feedback_id);
            
            row.setTag(holder);
        }
        else
        {
            // A recycled row already carries its holder, so its child views are not looked up
            // again.
            holder = (FeedbackItemHolder)row.getTag();
        }
        
        FeedbackDto feedback = data[position];
        holder.venue_title.setText(feedback.getVenue_title());
        holder.venue_id.setText(feedback.getVenue_id());
        holder.feedback_id.setText(feedback.getFeedback_id());
        holder.avatar.setTag(feedback.getVenue_avatar());
        
        imageLoader.displayImage(feedback.getVenue_avatar(), holder.avatar, options, animateFirstListener);
       
        return row;
    }
	
	/**
	 * Scans in order and returns the first record whose feedback id equals id ignoring case, so
	 * "AB12" finds "ab12"; null when nothing matches or the array is empty.
	 */
	public FeedbackDto getFeedbackById(String id){
		FeedbackDto result = null;
		
		for (int i=0;i<data.length;i++){
			if (data[i].getFeedback_id().equalsIgnoreCase(id)){
				result = data[i];
				break;
			}
		}
		
		return result;
	}
    
    static class FeedbackItemHolder
    {
        ImageView avatar;
		TextView venue_title;
		TextView venue_id;
		TextView feedback_id;
    }
}
