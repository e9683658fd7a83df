/*
 * Builds one list row per GiftDto, reading gifts by position from the array given to the
 * constructor. Each getView call inflates a new row, stores its view lookups in a PrizeItemHolder
 * set as the row tag, applies fonts and fills in the texts. It then loads the venue avatar through
 * Universal Image Loader. Unopened gifts show an "open" prompt and a new-gift label instead of the
 * title. Gifts with status "in_use" switch the countdown to time left in minutes, in red, with a
 * hurry label. The context must be an Activity, because its layout inflater is taken by a cast.
 */
package com.velrevia.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevia.R;
import com.velrevia.datasource.GiftDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class PrizesAdapter extends ArrayAdapter<GiftDto> {

    Context context;
    int layoutResourceId;
    /**
     * getView reads gifts from this array by position.
     */
    GiftDto data[] = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

    public PrizesAdapter(Context context, int layoutResourceId, GiftDto[] data) {

        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;


        imageLoader = ImageLoader.getInstance();

        // One placeholder image covers loading, an empty URI and a failed load, and the images are
        // cached in memory and on disc.
        options =  new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_list_image)          // resource or drawable
                .showImageForEmptyUri(R.drawable.default_list_image)  // resource or drawable
                .showImageOnFail(R.drawable.default_list_image)       // resource or drawable
                .cacheInMemory()
                .cacheOnDisc().build();


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The three typefaces are created from assets again on every getView call.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans.ttf");

        final Typeface typeface_bold = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans-bold.ttf");

        final Typeface typeface_italic = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans-italic.ttf");

        // Throws ClassCastException if the adapter was built with a non-Activity context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // convertView is not used, so every call gets a freshly inflated row and holder.
        View row = inflater.inflate(layoutResourceId, parent, false);

        PrizeItemHolder holder = new PrizeItemHolder();

        holder.avatar = (ImageView)row.findViewById(R.id.avatar);

        holder.venue_title = (TextView)row.findViewById(R.id.venue_title);

        holder.venue_id = (TextView)row.findViewById(R.id.venue_id);

        holder.prize_desc = (TextView)row.findViewById(R.id.prize_desc);

        holder.new_gift = (TextView)row.findViewById(R.id.new_gift);

        holder.game_id = (TextView)row.findViewById(R.id.game_id);

        holder.game_state = (TextView)row.findViewById(R.id.game_state);

        holder.days_left = (TextView)row.findViewById(R.id.days_left);

        holder.days_left_title = (TextView)row.findViewById(R.id.days_left_title);

        holder.days_left_title1 = (TextView)row.findViewById(R.id.days_left_title1);

        holder.main_area = (RelativeLayout)row.findViewById(R.id.main_area);

        holder.hurry = (TextView)row.findViewById(R.id.hurry);

        row.setTag(holder);

        holder.venue_title.setTypeface(typeface_bold);

        holder.prize_desc.setTypeface(typeface);

        holder.new_gift.setTypeface(typeface_italic);

        holder.days_left.setTypeface(typeface_bold);

        holder.days_left_title1.setTypeface(typeface);

        holder.days_left_title.setTypeface(typeface);

        holder.hurry.setTypeface(typeface);

        final GiftDto prize = data[position];

        // The game id, state and venue id are written into views the user does not read as labels,
        // and PlacesActivity reads such a venue_id view to find the tapped venue.
        holder.game_id.setText(prize.getGame_id());

        final String state = prize.getStatus();

        holder.game_state.setText(state);

        // Defaults are set first (hurry hidden, new-gift label empty, title shown) and the
        // branches below override them.
        holder.hurry.setVisibility(View.GONE);

        holder.venue_title.setText(prize.getVenue_title());

        holder.new_gift.setText("");

        holder.prize_desc.setText(prize.getTitle());

        // An unopened gift hides its real title behind the open-gift prompt.
        if(!prize.isIs_opened()){
            holder.prize_desc.setText(context.getString(R.string.open_gift));
            holder.new_gift.setText(context.getString(R.string.new_gift));
        }

        holder.venue_id.setText(prize.getVenue_id());

        // Days left is the default countdown; for "in_use" it is replaced, for example time left
        // 12 shows "12" with the minutes label in red.
        holder.days_left.setText(prize.getDays_left());

        if (state.equalsIgnoreCase("in_use")){

            holder.days_left.setText(String.valueOf(prize.getTime_left()));

            holder.days_left.setTextColor(Color.parseColor("#e91812"));

            holder.days_left_title.setTextColor(Color.parseColor("#e91812"));

            holder.days_left_title1.setTextColor(Color.parseColor("#e91812"));

            holder.hurry.setVisibility(View.VISIBLE);

            holder.days_left_title.setText(context.getString(R.string.min));
        }


        // The avatar view's tag holds the URL being loaded into it.
        holder.avatar.setTag(prize.getVenue_avatar());

        imageLoader.displayImage(prize.getVenue_avatar(), holder.avatar, options, animateFirstListener);


        return row;
    }
    /**
     * Holds the view lookups of one row; getView creates one per row and sets it as the row's tag.
     */
    static class PrizeItemHolder
    {
        ImageView avatar;
        TextView venue_title;
        TextView venue_id;
        TextView prize_desc;
        TextView new_gift;
        TextView game_id;
        TextView game_state;
        TextView days_left;
        TextView days_left_title;
        TextView days_left_title1;
        RelativeLayout main_area;
        TextView hurry;
    }

}
