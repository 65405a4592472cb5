/*
 * Shows the news feed as rows through NewsHolder, filled by setItems from TabletCategoriesView's
 * parsed items. Each row forwards taps to the NewsAdapterListener given at construction, and its
 * mute box casts the row's context to PlayerControllerInstance, so the adapter only works inside
 * an activity that implements it.
 */
package com.bradanor.mobilemet.views.rss;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.mobilemet.Controllers.PlayerControllerInstance;
import com.bradanor.mobilemet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of news items. A tap on a row goes to the listener, and a row's mute box to the host
 * activity's ToggleMute.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsHolder> {
	
	/**
	 * One item of the feed. pubDate is kept as the feed gives it.
	 */
	public static class Item {
		public String title;
		public String description;
		public String pubDate = "";
		public String url;
		public String urlMimetype;
		public String guid;
		public String imageUrl;
	}
	
	/**
	 * Replaced as a whole by setItems; the adapter never edits it piecemeal.
	 */
	public final List<Item> items = new ArrayList<>();
	public final NewsAdapterListener listener;
	
	
	public NewsAdapter(NewsAdapterListener listener) {
		this.listener = listener;
	}
	
	
	public void setItems(List<Item> items) {
		this.items.clear();
		this.items.addAll(items);
		// Every row is rebound, since the adapter does not track which items changed.
		notifyDataSetChanged();
	}
	
	
	@NonNull
	@Override
	public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
		NewsHolder holder = new NewsHolder(itemView, parent);
		
		// The holder, not a position, is passed, so the listener can move the player into this
		// row's media container.
		itemView.setOnClickListener(v -> listener.onItemClick(holder, true));
		// Throws unless the row's context implements PlayerControllerInstance.
		holder.getMuteButton().setOnClickListener(v -> ((PlayerControllerInstance) holder.context).ToggleMute());
		
		return holder;
	}
	
	
	@Override
	public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
		Item item = items.get(position);
		// Every image of the feed is a network image; without one the row's image is cleared.
		holder.onBind(item.title, item.description, item.pubDate, item.url, item.urlMimetype, position,
				item.imageUrl, null, true, item.guid);
	}
	
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	
	/**
	 * Glide must not start a load for an activity that is destroyed or finishing.
	 */
	public static boolean isValidContextForGlide(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			// Contexts that are not an Activity, such as an application context, always pass.
			return !activity.isDestroyed() && !activity.isFinishing();
		}
		return true;
	}
}
