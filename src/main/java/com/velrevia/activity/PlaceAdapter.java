/*
 * Binds PlaceDto items into list rows built from the layout resource given to the constructor. A
 * new row is inflated, its fonts are set and its views are cached in a PlaceItemHolder set as the
 * row's tag; a recycled row reuses that holder. Each call then fills the texts, the distance that
 * LocationHelper computes from the place's coordinates, and the avatar through the hosting
 * BaseActivity's image loader.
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
import com.velrevia.datasource.PlaceDto;
import com.velrevia.helpers.LocationHelper;

/**
 * Binds PlaceDto rows: title, address, avatar, the distance from the device, and the venue id
 * that a tap reads.
 */
public class PlaceAdapter extends ArrayAdapter<PlaceDto> {

	/**
	 * Must be a BaseActivity, because getView casts it to Activity for the inflater and to
	 * BaseActivity for the image loader and its options.
	 */
	Context context;
	int layoutResourceId;

	public PlaceAdapter(Context context, int layoutResourceId, PlaceDto[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PlaceItemHolder holder;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			// Both typefaces are loaded from assets once per inflated row; a recycled row keeps
			// the ones set here.
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans.ttf");
			Typeface typeface_bold = Typeface.createFromAsset(context.getAssets(), "fonts/azoft-sans-bold.ttf");

			holder = new PlaceItemHolder();
			holder.avatar = (ImageView) row.findViewById(R.id.avatar);
			holder.venue_title = (TextView) row.findViewById(R.id.venue_title);
			holder.venue_title.setTypeface(typeface_bold);
			holder.venue_address = (TextView) row.findViewById(R.id.venue_address);
			holder.venue_address.setTypeface(typeface);
			holder.venue_id = (TextView) row.findViewById(R.id.venue_id);
			holder.distance_text = (TextView) row.findViewById(R.id.distance_text);

			row.setTag(holder);
		} else {
			holder = (PlaceItemHolder) row.getTag();
		}

		// The adapter's items are sorted in place, so they are read through getItem.
		PlaceDto place = getItem(position);
		holder.venue_title.setText(place.getTitle());
		holder.venue_address.setText(place.getAddress());
		holder.venue_id.setText(place.getId());
		// lat and lon are parsed with Double.parseDouble, so a null coordinate throws
		// NullPointerException and a non-numeric one throws NumberFormatException.
		holder.distance_text.setText(LocationHelper.calculateDistanceWithTitle(context,
				Double.parseDouble(place.getLat()), Double.parseDouble(place.getLon())));

		((BaseActivity) context).imageLoader.displayImage(place.getAvatar(), holder.avatar,
				((BaseActivity) context).options, ((BaseActivity) context).animateFirstListener);

		return row;
	}

	/**
	 * Caches a row's child views so that binding a recycled row skips findViewById.
	 */
	static class PlaceItemHolder {
		ImageView avatar;
		TextView venue_title;
		TextView venue_address;
		TextView venue_id;
		TextView distance_text;
	}
}
