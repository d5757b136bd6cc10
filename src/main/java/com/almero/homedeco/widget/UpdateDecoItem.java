/*
 * Builds no view: UpdateView returns null for every item and context.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;

public
class UpdateDecoItem {

	private static final String TAG = "UpdateItem";

	static RemoteViews UpdateView(Context context, DecoItemInfo item) 
	{
		return null;
	}
}
