/*
 * Builds and refreshes the weather widget's RemoteViews. UpdateView places the layout at the
 * item's cell position plus the margin, wires a click intent, and then calls updateWeather.
 * updateWeather picks one of three displays from the shared WeatherData and WeatherState values.
 * Icons and temperature digits are drawn through updateWeatherImage, which tints them unless the
 * color is -1.
 */
package com.almero.homedeco.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.utils.Utilities;
import com.almero.homedeco.utils.WeatherData;
import com.almero.homedeco.utils.WeatherState;

public class UpdateWeather {

    private static final String TAG = "UpdateWeather";

    public static final int DRAWABLE_TEMPERATURE = R.drawable.widget_weather_0;
    public static final int DRAWABLE_WEATHER_ID = R.drawable.widget_weather_icon_01;

    /**
     * Returns null when either the item or the margin is null, so callers must handle a missing
     * view. A translation is set only when the sum is positive; for example, cellX 0 with margin X
     * of -4 keeps the layout's own X position.
     */
    static RemoteViews UpdateView(Context context, DecoItemInfo deco_item, PanelDbUtil.MarginXY margin) {
        RemoteViews view = null;
        if (deco_item != null && margin != null) {
            view = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
            if (deco_item.cellX + margin.X > 0)
                view.setFloat(R.id.widget_weather, "setTranslationX", deco_item.cellX + margin.X);
            if (deco_item.cellY + margin.Y > 0)
                view.setFloat(R.id.widget_weather, "setTranslationY", deco_item.cellY + margin.Y);
            updateWeather(view, context, DecoItemInfo.getColor(deco_item));
            view.setOnClickPendingIntent(R.id.widget_weather, PendingIntentUtil.getWeatherIntent(context));
        }
        return view;
    }

    /**
     * Chooses the display from the shared weather state. A non-negative icon index shows the icon
     * and the temperature. An UNAVAILABLE state shows the first icon with the no-data text. Any
     * other case shows only the waiting view. Each branch hides views that the other branches
     * show, because the same layout is refreshed in place.
     */
    public static void updateWeather(RemoteViews views, Context context, int item_color) {
        int weathericon = WeatherData.getWeatherIcon();
        if (weathericon >= 0) {
            int type = ColorUtil.getColorType(item_color);
            // weather icon drawables are consecutive resource ids
            updateWeatherImage(views, context, R.id.widget_weather_icon, DRAWABLE_WEATHER_ID + weathericon,
                    ColorUtil.getWeatherIconColor(type, item_color));
            updateWeatherTemp(views, context, WeatherData.getTemperature(), ColorUtil.getWeatherIconColor(type, item_color));
            views.setViewVisibility(R.id.widget_weather_nodata, View.GONE);
            views.setViewVisibility(R.id.widget_weather_wait, View.GONE);
        } else if (WeatherState.isWeatherState(WeatherState.UNAVAILABLE)) {
            int type = ColorUtil.getColorType(item_color);
            updateWeatherImage(views, context, R.id.widget_weather_icon, R.drawable.widget_weather_icon_01, ColorUtil.getWeatherIconColor(type, item_color));
            updateWeatherText(views, true, ColorUtil.getWeatherTextColor(type, item_color));
            views.setViewVisibility(R.id.widget_weather_temp, View.GONE);
            views.setViewVisibility(R.id.widget_weather_wait, View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_weather_icon, View.GONE);
            views.setViewVisibility(R.id.widget_weather_temp, View.GONE);
            views.setViewVisibility(R.id.widget_weather_nodata, View.GONE);
            views.setViewVisibility(R.id.widget_weather_wait, View.VISIBLE);
        }
    }

    /**
     * A color of -1 keeps the drawable's own colors by setting the resource id directly; any other
     * value sets a tinted bitmap made by Utilities.getColornizedImage.
     */
    private static void updateWeatherImage(RemoteViews views, Context context, int id, int icon_type, int item_color) {
        if (item_color == -1) {
            views.setImageViewResource(id, icon_type);
        } else {
            views.setImageViewBitmap(id, Utilities.getColornizedImage(context, icon_type, item_color));
        }
    }

    /**
     * Draws up to three characters of the temperature string as images: an optional minus sign, a
     * tens digit and a units digit, followed by the widget_weather_c image. A null string leaves
     * the temperature views unchanged.
     */
    private static void updateWeatherTemp(RemoteViews views, Context context, String temp, int item_color) {
        if (temp != null) {
            int offset = 0;
            int length = temp.length();
            char tempString_xx = '0';
            char tempString_x;
            // Only the first three characters are read, which is enough for a sign and two digits,
            // such as "-12".
            if (length > 3) length = 3;

            if (temp.charAt(0) == '-') {
                views.setViewVisibility(R.id.widget_weather_minus, View.VISIBLE);
                offset = -1;
            } else {
                views.setViewVisibility(R.id.widget_weather_minus, View.GONE);
            }
            // The sign does not count as a digit. For "-5", length 2 plus offset -1 gives 1, so
            // only the units digit 5 is taken. For "23", the tens digit is 2 and the units digit
            // is 3.
            if (length + offset > 1) {
                tempString_xx = temp.charAt(length - 2);
                tempString_x = temp.charAt(length - 1);
            } else {
                tempString_x = temp.charAt(length - 1);
            }

            int type = ColorUtil.getColorType(item_color);
            int color = ColorUtil.getWeatherTextColor(type, item_color);

            // digit drawables are consecutive resource ids
            if (tempString_xx == '0') {
                // A tens digit of '0' is hidden rather than drawn, whether it was read from the
                // string or kept as the default for a one-digit value such as "7".
                views.setViewVisibility(R.id.widget_weather_xx, View.GONE);
            } else {
                views.setViewVisibility(R.id.widget_weather_xx, View.VISIBLE);
                // Character.digit turns '2' into 2, which selects the drawable two ids after
                // widget_weather_0.
                updateWeatherImage(views, context, R.id.widget_weather_xx, DRAWABLE_TEMPERATURE + Character.digit(tempString_xx, 10), color);
            }

            // The minus view was already made visible above; here it only receives its tinted
            // image.
            if (offset == -1) {
                updateWeatherImage(views, context, R.id.widget_weather_minus, R.drawable.widget_weather_minus, color);
            }

            updateWeatherImage(views, context, R.id.widget_weather_x, DRAWABLE_TEMPERATURE + Character.digit(tempString_x, 10), color);
            updateWeatherImage(views, context, R.id.widget_weather_c, R.drawable.widget_weather_c, color);
        }
    }

    /**
     * Shows the no-data text in the given color, or hides it when visible is false.
     */
    private static void updateWeatherText(RemoteViews views, boolean visible, int item_color) {
        if (visible) {
            views.setViewVisibility(R.id.widget_weather_nodata, View.VISIBLE);
            views.setTextColor(R.id.widget_weather_nodata, item_color);
        } else {
            views.setViewVisibility(R.id.widget_weather_nodata, View.GONE);
        }
    }

}
