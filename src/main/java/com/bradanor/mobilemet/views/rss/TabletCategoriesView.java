/*
 * Shows the home screen's news rows in a grid whose column count follows the screen width. load
 * fetches the feed on a new thread, parse turns its XML into NewsAdapter items, and the list is
 * handed back to the main thread with post. The adapter must be a NewsAdapter and be set before
 * load is called.
 */
package com.bradanor.mobilemet.views.rss;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's news list, in numColumns columns, filled from an RSS 2.0 feed.
 */
public class TabletCategoriesView extends RecyclerView {
	
	/**
	 * 1 on a phone, 2 on a tablet.
	 */
	public static int numColumns = 1;
	
	
	public TabletCategoriesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A smallest width of 600 dp or more gives two columns, for example 720 gives 2 and 411
		// gives 1; the static field keeps the last constructed view's value.
		numColumns = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
		setLayoutManager(new GridLayoutManager(context, numColumns));
	}
	
	
	/**
	 * Fetches the feed off the main thread and hands its items to the NewsAdapter. A feed that
	 * cannot be fetched or read leaves the list as it is.
	 */
	public void load(String feedUrl) {
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
				try (InputStream in = connection.getInputStream()) {
					List<NewsAdapter.Item> items = parse(in);
					// Adapter changes must happen on the main thread, so the list is posted back
					// rather than set here.
					post(() -> ((NewsAdapter) getAdapter()).setItems(items));
				} finally {
					connection.disconnect();
				}
			} catch (IOException | XmlPullParserException e) {
				// Failures are only logged; the list keeps whatever rows it had.
				Log.e("TabletCategoriesView", "Unable to load the news feed " + feedUrl, e);
			}
		}).start();
	}
	
	
	/**
	 * Reads each item's title, description, pubDate, guid, video enclosure (url and type) and image
	 * (media:thumbnail or an image enclosure).
	 */
	public static List<NewsAdapter.Item> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser work it out from the document.
		parser.setInput(in, null);
		
		List<NewsAdapter.Item> items = new ArrayList<>();
		NewsAdapter.Item item = null;
		
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				item = new NewsAdapter.Item();
			} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
				items.add(item);
				item = null;
			} else if (event == XmlPullParser.START_TAG && item != null) {
				// Read before the switch; it is null for tags without a url attribute.
				String url = parser.getAttributeValue(null, "url");
				switch (parser.getName()) {
					case "title": item.title = parser.nextText(); break;
					case "description": item.description = parser.nextText(); break;
					case "pubDate": item.pubDate = parser.nextText(); break;
					case "guid": item.guid = parser.nextText(); break;
					case "thumbnail": item.imageUrl = url; break;
					// An enclosure of type "image/jpeg" sets the image, while "video/mp4" or a
					// missing type sets the video url and its type; where an item has several, the
					// last one wins.
					case "enclosure":
						String type = parser.getAttributeValue(null, "type");
						if (type != null && type.startsWith("image/")) {
							item.imageUrl = url;
						} else {
							item.url = url;
							item.urlMimetype = type;
						}
						break;
				}
			}
		}
		return items;
	}
}
