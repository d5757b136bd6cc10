/*
 * Builds the search bar sticker, tinting its images by color type and attaching click intents for
 * text search and voice search.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.Utilities;

public
class UpdateSearch {

	private static final String TAG = "UpdateSearch";

	/**
	 * Returns null when item or xy is null. Offsets are applied only when positive.
	 */
	static RemoteViews UpdateView(Context context, DecoItemInfo item, PanelDbUtil.MarginXY xy) {
		RemoteViews searchView = null;
		if (item != null && xy != null) {
			searchView = new RemoteViews(context.getPackageName(),
					R.layout.widget_search);
			if(item.cellX + xy.X > 0)
				searchView.setFloat(R.id.widget_search, "setTranslationX", item.cellX + xy.X);
			if(item.cellY + xy.Y > 0)
				searchView.setFloat(R.id.widget_search, "setTranslationY", item.cellY + xy.Y);
			
			updateSearch(searchView, context, DecoItemInfo.getColor(item));
		}
		return searchView;
	}

	public static void updateSearch(RemoteViews searchView, Context context,int colorSet) {
		// get colorType
		int colorType = ColorUtil.getColorType(colorSet);

		// The dark color type tints only the bar background. Other types tint the two icons with
		// one color and leave the background as laid out.
		if (colorType == ColorUtil.TYPE_DARK) {
			updateSearchImage(searchView, context,
					R.id.widget_search_bg, R.drawable.widget_searchbar_bg,
					ColorUtil.getSearchBgColor(colorSet));
		} else {
			int iconColor = ColorUtil.getSearchColor(colorSet);

			updateSearchImage(searchView, context,
					R.id.widget_google,
					R.drawable.widget_searchbar_google,
					iconColor);
			updateSearchImage(searchView, context,
					R.id.widget_voice,
					R.drawable.widget_searchbar_voice,
					iconColor);
		}
		// Click targets are set for every color type.
		searchView.setOnClickPendingIntent(R.id.widget_google,PendingIntentUtil.getSearchIntent(context));
		searchView.setOnClickPendingIntent(R.id.widget_voice,PendingIntentUtil.getVoiceSearchIntent(context));
	}

	private static void updateSearchImage(RemoteViews searchView, Context context, int id, int bgDrawable, int color) {
		// A color of -1 keeps the drawable untinted.
		if (color == -1) {
			searchView.setImageViewResource(id, bgDrawable);
		} else {
			searchView.setImageViewBitmap(id,Utilities.getColornizedImage(context, bgDrawable, color));
		}
	}
}
