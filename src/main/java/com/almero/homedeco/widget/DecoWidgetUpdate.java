package com.almero.homedeco.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;

import java.util.ArrayList;

public class DecoWidgetUpdate {

    private static final String TAG = "DecoWidgetUpdate";
    
    /**
     * Builds the widget frame with one child per cell that yields a view, in database order, then an optional overlay.
     * Returns null if the group info or cell list is missing. A group that is not available gets
     * the data-cleared layout.
     */
    static RemoteViews UpdateWidget(Context context, int group_id, boolean update_notification, 
            boolean skipDescription) {

        RemoteViews DecoWdg = null;
        DecoDb db = DecoApplication.getDb();
        boolean available = db.isGroupAvailable(group_id);
        if (available) {
            DecoItemInfo group = db.getGroupInfoFromDb(group_id);
            if (group != null) {
                ArrayList<DecoItemInfo> cells = db.getCellListinGroupFromDb(group_id);
                if (cells != null) {
                    DecoWdg = new RemoteViews(context.getPackageName(),
                            R.layout.widgetframe);
                    if (DecoWdg != null) {
                        // Clears whatever the frame layout holds before the cells are added.
                        DecoWdg.removeAllViews(R.id.widget_frame_id);
                        for (int i=0; i<cells.size(); i++) {
                            DecoItemInfo info = cells.get(i);
                            RemoteViews content = UpdateCell.UpdateCellView(context,
                                    db.getCellInfosFromDb(group_id, info.cellId),group_id);
                            if (content != null) {
                                DecoWdg.addView(R.id.widget_frame_id, content);
                            }
                        }
                        // The notification overlay takes precedence. The description is added only
                        // for layout-only groups, and not when skipDescription is set.
                        if (update_notification) {
                            DecoWdg.addView(R.id.widget_frame_id, new RemoteViews(
                            context.getPackageName(), R.layout.widget_notification));
                        } else if (!skipDescription && db.isGroupLayoutOnly(group_id)) {
                            DecoWdg.addView(R.id.widget_frame_id, new RemoteViews(
                                    context.getPackageName(), R.layout.widget_description));
                        }
                    }
                }
            }
        }
        else {
            DecoWdg = new RemoteViews(context.getPackageName(), R.layout.widgetframe);
            DecoWdg.removeAllViews(R.id.widget_frame_id);
            DecoWdg.addView(R.id.widget_frame_id, 
                    new RemoteViews(context.getPackageName(), R.layout.widget_data_cleared));
        }
        return DecoWdg;
    }
}
