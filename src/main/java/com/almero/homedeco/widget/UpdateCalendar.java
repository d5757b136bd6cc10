/*
 * Builds the calendar cell view, with the weekday, month and day each drawn as separate digit
 * images and tinted with the cell's color. UpdateView places the cell at its position plus the
 * fixed margin, fills it through updateDays, and attaches the calendar tap intent from
 * PendingIntentUtil. Each image is picked by adding an offset to a base drawable id, which relies
 * on those resources having consecutive ids.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.Utilities;

import java.util.Calendar;

public class UpdateCalendar {
    private static final String TAG = "UpdateCalendar";

    /**
     * Base id: digit n is drawn from DRAWABLE_NUM + n.
     */
    public static final int DRAWABLE_NUM = R.drawable.widget_calendar_num_0;

    public static final int DRAWABLE_DAYOFWEEK = R.drawable.widget_calendar_day_00;

    public static final int DRAWABLE_DOT = R.drawable.widget_calendar_dot;

    /**
     * Does nothing; DecoWidgetReceiver calls it on midnight, date and time changes.
     */
    public static void resetCalendarSchedule() {
    }

    static RemoteViews UpdateView(Context context, DecoItemInfo data, PanelDbUtil.MarginXY fixed) {
        if (data == null)
            return null;
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
        // A translation is applied only when the sum is positive; zero or less leaves the view at
        // its layout position.
        if (data.cellX + fixed.X > 0)
            view.setFloat(R.id.widget_calendar, "setTranslationX", data.cellX + fixed.X);
        if (data.cellY + fixed.Y > 0)
            view.setFloat(R.id.widget_calendar, "setTranslationY", data.cellY + fixed.Y);
        int colornized_color = ColorUtil.getCalendarColor(DecoItemInfo.getColor(data));

        UpdateCalendar.updateDays(view, context, colornized_color);
        view.setOnClickPendingIntent(R.id.widget_calendar,
            PendingIntentUtil.getCalendarIntent(context));
        return view;
    }

    public static void updateDays(RemoteViews view, Context context, int SelectedColor) {

        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Wednesday, 4, becomes offset 3 from
        // DRAWABLE_DAYOFWEEK.
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        updateCalendarImage(view, context, R.id.calendar_dayofweek, DRAWABLE_DAYOFWEEK
                + dayofweek, SelectedColor);
        // MONTH is zero-based, so November, 10, becomes 11 and shows the digits 1 and 1; for March
        // (3), the tens image is hidden.
        int month = cal.get(Calendar.MONTH) + 1;
        if (month < 10)
            view.setViewVisibility(R.id.calendar_month1, View.INVISIBLE);
        else
            updateCalendarImage(view, context, R.id.calendar_month1,
                    DRAWABLE_NUM + month / 10, SelectedColor);
        updateCalendarImage(view, context, R.id.calendar_month2, DRAWABLE_NUM + month % 10,
                SelectedColor);
        // Day 7 hides the tens image and shows 7; day 25 shows 2 and 5.
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < 10)
            view.setViewVisibility(R.id.calendar_day1, View.INVISIBLE);
        else
            updateCalendarImage(view, context, R.id.calendar_day1, DRAWABLE_NUM + day / 10,
                    SelectedColor);
        updateCalendarImage(view, context, R.id.calendar_day2, DRAWABLE_NUM + day % 10,
                SelectedColor);
        updateCalendarImage(view, context, R.id.calendar_dot, DRAWABLE_DOT, SelectedColor);
    }

    private static void updateCalendarImage(RemoteViews view, Context context, int imgId,
            int drawableId, int color) {
        // White uses the plain resource without building a bitmap; any other color gets a tinted
        // bitmap.
        if (color == Color.WHITE)
            view.setImageViewResource(imgId, drawableId);
        else {
            Bitmap colorized_bmp = Utilities.getColornizedImage(context,drawableId,color);
            view.setImageViewBitmap(imgId, colorized_bmp);
        }
    }

}
