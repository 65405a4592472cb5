/*
 * Callback for a tap on a news row's holder, with a fade-in flag.
 */
package com.bradanor.mobilemet.views.rss;

import androidx.annotation.NonNull;

public interface NewsAdapterListener {
	public void onItemClick(
			@NonNull final NewsHolder holder,
			boolean fadein
	);
}
