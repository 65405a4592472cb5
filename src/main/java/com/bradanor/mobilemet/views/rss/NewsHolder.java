/*
 * Holds the views of one news list row and binds an item into them. onBind stores the item's
 * identifiers and shows its UTC publication time as a relative span plus a clock time. It loads
 * the image with Glide only when the URL differs from the last bind. showImage and showPlayer
 * switch the row between picture mode and player mode. In single-column layout, the mute button is
 * hidden in picture mode, and the text fields sit below the media container only in player mode.
 */
package com.bradanor.mobilemet.views.rss;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.mobilemet.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsHolder extends RecyclerView.ViewHolder {
	/**
	 * A simple struct for keeping track of the recycler view item
	 * and its corresponding visual components.
	 */
	
	public final TextView titleView;
	public final TextView descriptionView;
	public final TextView timestampView;
	public final ImageView imageView;
	
	public final View textFields;
	
	public final CheckBox muteButton;
	
	public final Context context;
	
	public final SimpleDateFormat dateFormat;
	
	public String lastImageUrl = "";
	
	public String itemTitle;
	public long id;
	public String guid;
	public String url;
	public String urlMimetype;
	
	public final FrameLayout mediaContainer;
	
	
	public NewsHolder(View itemView, @NonNull ViewGroup parent) {
		super(itemView);
		
		// For our purposes, tag this view with itself so we can access it later.
		itemView.setTag(this);
		
		context = parent.getContext();
		
		// pubDate must have the form year-month-day hour:minute:second and is read as UTC. Any
		// other form throws ParseException, which onBind catches.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		View viewItemLayout = itemView.findViewById(R.id.viewItemLayout);
		
		viewItemLayout.setClipToOutline(true);
		
		titleView = itemView.findViewById(R.id.txtTitle);
		descriptionView = itemView.findViewById(R.id.txtDescription);
		timestampView = itemView.findViewById(R.id.txtTimestamp);
		imageView = itemView.findViewById(R.id.imageView);
		
		textFields = itemView.findViewById(R.id.txtFields);
		muteButton = textFields.findViewById(R.id.muteButton);
		mediaContainer = itemView.findViewById(R.id.media_container);
		
		// Stays disabled until showPlayer switches the row to player mode.
		muteButton.setEnabled(false);
		
		// Only CHANGING stays on. Layout changes inside the text fields animate, while children
		// appearing or disappearing, such as the mute button, switch at once.
		if (TabletCategoriesView.numColumns == 1) {
			muteButton.setVisibility(View.GONE);
			
			ViewGroup cont = (ViewGroup) textFields;
			LayoutTransition transition = cont.getLayoutTransition();
			transition.enableTransitionType(LayoutTransition.CHANGING);
			transition.disableTransitionType(LayoutTransition.APPEARING);
			transition.disableTransitionType(LayoutTransition.DISAPPEARING);
			transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
			transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		}
	}
	
	
	public void onBind(String title,
	            String desc,
	            String pubDate,
	            String url,
	            String urlMimetype,
	            long id,
	            String imageUrl,
	            String imagePath,
	            boolean isNetworkImage,
	            String guid) {
		
		this.url = url;
		this.urlMimetype = urlMimetype;
		this.id = id;
		this.guid = guid;
		itemTitle = title;
		
		titleView.setText(title);
		
		if (descriptionView != null) { descriptionView.setText(desc); }
		
		// Populate the user-friendly feed item timestamp.
		Date date = null;
		
		try {
			// If parsing fails, the timestamp view keeps whatever text the recycled row last
			// showed.
			date = dateFormat.parse(pubDate);
			// Uses minute resolution and no flags. An item 90 minutes old reads roughly "1 hour
			// ago" in English; with the clock time below, this gives for example "1 hour ago,
			// 14:05" on a 24-hour device.
			String dateString = DateUtils.getRelativeTimeSpanString(date.getTime(),
					System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS,
					0).toString();
			
			SimpleDateFormat timeFormat = DateFormat.is24HourFormat(context)
					? new SimpleDateFormat("HH:mm", Locale.US)
					: new SimpleDateFormat("h:mm a", Locale.US);
			
			// No zone is set on timeFormat, so the clock time is shown in the device's default
			// zone, unlike the UTC parse.
			String timeString = timeFormat.format(date.getTime());
			
			timestampView.setText(String.format("%s, %s", dateString, timeString));
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		// With no URL, a file at imagePath is shown only when isNetworkImage is true. Otherwise
		// the view keeps the recycled row's image.
		if ((imageUrl == null) || imageUrl.isEmpty()) {
			if (isNetworkImage) { imageView.setImageDrawable(Drawable.createFromPath(imagePath)); }
		} else if (!imageUrl.equals(lastImageUrl) && NewsAdapter.isValidContextForGlide(context)) {
			// Populate the item's image if it has one and it's not already set
			// (because it's detrimental to performance to reload the already loaded RSS item image
			// each time a recycled view is rebound).
			
			imageView.setVisibility(View.VISIBLE);
			
			// Both caches are skipped, so every load fetches again. The lastImageUrl check is what
			// prevents repeat loads for the same row.
			Glide.with(context).load(imageUrl).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(imageView);
		}
		
		// Recorded even when no load was started, so a rebind with the same URL never reloads it.
		lastImageUrl = imageUrl;
	}
	
	
	/**
	 * 1 means picture mode and 2 means player mode. It starts at 1 to match the constructor's
	 * disabled mute button, so showImage on a fresh holder returns at once.
	 */
	public int viewMode = 1;
	
	
	public void showImage() {
		
		if (viewMode == 1) { return; }
		
		viewMode = 1;
		
		imageView.setVisibility(View.VISIBLE);
		// Raised above its siblings so it draws on top of them.
		imageView.bringToFront();
		
		muteButton.setEnabled(false);
		
		if (TabletCategoriesView.numColumns == 1) {
			muteButton.setVisibility(View.GONE);
			
			// The cast holds only while textFields is a child of a ConstraintLayout.
			ConstraintLayout.LayoutParams cll = (ConstraintLayout.LayoutParams) textFields.getLayoutParams();
			// UNSET clears the constraint so the text fields are no longer placed below the media.
			cll.topToBottom = ConstraintLayout.LayoutParams.UNSET;
		}
	}
	
	
	public void showPlayer() {
		if (viewMode == 2) { return; }
		
		viewMode = 2;
		
		imageView.setVisibility(View.GONE);
		
		muteButton.setEnabled(true);
		muteButton.setVisibility(View.VISIBLE);
		
		if (TabletCategoriesView.numColumns == 1) {
			ConstraintLayout.LayoutParams cll = (ConstraintLayout.LayoutParams) textFields.getLayoutParams();
			// Places the text fields below the media container, the reverse of showImage's UNSET.
			cll.topToBottom = R.id.media_container;
		}
	}
	
	
	public String getGuid() {
		return guid;
	}
	
	
	public long getId() {
		return id;
	}
	
	
	public ImageView getImageview() {
		return imageView;
	}
	
	
	public String getItemTitle() {
		return itemTitle;
	}
	
	
	public FrameLayout getMediaContainer() {
		return mediaContainer;
	}
	
	
	public CheckBox getMuteButton() {
		return muteButton;
	}
	
	
	public String getUrl() {
		return url;
	}
	
	
	public String getUrl_mimetype() {
		return urlMimetype;
	}
}
