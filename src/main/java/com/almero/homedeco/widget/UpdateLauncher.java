/*
 * Builds the view for one launcher shortcut: an icon and title layout, offset by the given pixels,
 * with visibility chosen by skipDraw.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.panellayout.PanelLayoutLaunch;

public
class UpdateLauncher {

	private static final String TAG = "UpdateLauncher";

	/**
	 * Returns null for a null item or for LAUNCH_NONE. Offsets are applied only when positive.
	 */
	static RemoteViews UpdateView(Context context, DecoItemInfo item, int offsetX, int offsetY) {

		RemoteViews itemView = null;

		if (item != null && item.skipDraw != PanelLayoutLaunch.LAUNCH_NONE) {
			itemView = new RemoteViews(context.getPackageName(),R.layout.widget_launcher);
			if(offsetX > 0)
				itemView.setFloat(R.id.launch_title_wrapper, "setTranslationX", offsetX);
			if(offsetY > 0)
				itemView.setFloat(R.id.launch_title_wrapper, "setTranslationY", offsetY);

			if (item.title != null) {
				// Title-only hides the icon. Title text is set for icon-and-title and title-only,
				// so icon-only keeps the layout's own text. With a null title, only placement is
				// set.
				if (item.skipDraw == PanelLayoutLaunch.LAUNCH_TITLEONLY || 
						item.skipDraw == PanelLayoutLaunch.LAUNCH_NONE) {
					itemView.setViewVisibility(R.id.launch_icon, View.GONE);
				}

				if (item.skipDraw == PanelLayoutLaunch.LAUNCH_ICONTITLE || 
						item.skipDraw == PanelLayoutLaunch.LAUNCH_TITLEONLY ) {
					itemView.setTextViewText(R.id.launch_title, item.title);
				}
				
			 	// spanX is passed to setWidth as it is, without scaling to pixels.
			 	itemView.setInt(R.id.launch_title, "setWidth", item.spanX);
			}
		}
		return itemView;
	}
	
}
