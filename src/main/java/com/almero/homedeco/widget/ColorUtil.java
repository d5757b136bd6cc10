/*
 * Maps a widget colour picked by the user to the colours used for each drawn element. Exactly
 * opaque white selects the light palette and exactly opaque black the dark one. Any other value
 * counts as custom and is usually returned unchanged. Most getters classify their argument with
 * getColorType. The weather getters take the type from the caller, and the analog centre and AM/PM
 * getters compare their argument with TYPE_LIGHT directly.
 */
package com.almero.homedeco.widget;

public class ColorUtil {

    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_DARK = 1;
    public static final int TYPE_CUSTOM = 2;

    /**
     * Only these two exact ARGB values are recognised as palettes. 0xfffefefe, or white with any
     * alpha below 0xff, is TYPE_CUSTOM.
     */
    public static final int COLOR_WHITE = 0xffffffff;
    public static final int COLOR_BLACK = 0xff000000;

    public static final int Clock_Analog_Dial_Light = 0xff8b8b8b;           // 라이트타입 아날로그 시계판 숫자 색상
    public static final int Clock_Analog_Dial_Dark = 0xffb2b2b2;
    public static final int Clock_Analog_AMPM_Light = 0xff666666;
    public static final int Clock_Analog_AMPM_Dark = 0xffa3a3a3;
    public static final int Clock_Analog_Hand_Light = 0xffffffff;
    public static final int Clock_Analog_Hand_Dark = 0xff424242;
    public static final int Clock_Analog_Center_Light = 0xff3d3d3d;
    public static final int Clock_Analog_Center_Dark = 0xffffffff;


    public static final int Clock_Digital_Light = 0xffffffff;
    public static final int Clock_Digital_Dark = 0xff191919;
    public static final int Clock_Digital_Ampm_Light = 0xffb0b0b0;
    public static final int Clock_Digital_Ampm_Dark = 0xff7b7b7b;

    public static final int Weather_Text_Light = 0xffd2d2d2;
    public static final int Weather_Text_Dark = 0xff878787;
    public static final int Weather_Icon_Light = 0xffffffff;
    public static final int Weather_Icon_Dark = 0xff7f7f7f;

    public static final int Search_Light = 0xff363636;
    public static final int Search_Dark = 0xffc9c9c9;

    public static final int Calendar_Light = 0xffffffff;
    public static final int Calendar_Dark = 0xff191919;

    /**
     * COLOR_BLACK falls through into default, which only breaks, so the type stays TYPE_DARK. For
     * example, 0xff000000 gives 1, and 0xff123456 keeps the initial 2.
     */
    public static final int getColorType (int color) {
        int type = TYPE_CUSTOM;
        switch(color) {
        case COLOR_WHITE:
            type = TYPE_LIGHT;
            break;
        case COLOR_BLACK:
            type = TYPE_DARK;
        default:
            break;
        }

        return type;
    }

    /**
     * A custom colour passes through unchanged. For example, 0xff123456 is returned as is, while
     * 0xffffffff becomes Clock_Digital_Light.
     */
    public static int getClockDigitalColor (int color) {
        int type = getColorType(color);

        if (type == TYPE_LIGHT) {
            color = Clock_Digital_Light;
        } else if (type == TYPE_DARK) {
            color = Clock_Digital_Dark;
        }

        return color;
    }

    public static int getClockDigitalAmPmColor (int color) {
        int type = getColorType(color);

        if (type == TYPE_LIGHT) {
            color = Clock_Digital_Ampm_Light;
        } else if (type == TYPE_DARK) {
            color = Clock_Digital_Ampm_Dark;
        }

        return color;
    }

    /**
     * Unlike the other getters, a custom colour does not pass through here. Anything not exactly
     * white gets the dark dial colour.
     */
    public static int getClockAnalogDialColor (int color) {
        int type = getColorType(color);
        if (type == TYPE_LIGHT) {
            color = Clock_Analog_Dial_Light;
        } else {
            color = Clock_Analog_Dial_Dark;
        }

        return color;
    }

    public static int getClockAnalogHandColor (int color) {
        int type = getColorType(color);

        if (type == TYPE_LIGHT) {
            color = Clock_Analog_Hand_Light;
        } else if (type == TYPE_DARK) {
            color = Clock_Analog_Hand_Dark;
        }

        return color;
    }

    /**
     * The argument is compared with TYPE_LIGHT (0), not classified. So 0 gives the light centre,
     * and every other value, including 1, 2 or any real ARGB colour, gives the dark one.
     */
    public static int getClockAnalogCenterColor (int color) {
        if (color == TYPE_LIGHT) {
            color = Clock_Analog_Center_Light;
        } else {
            color = Clock_Analog_Center_Dark;
        }

        return color;
    }

    /**
     * Same rule as the centre colour: only an argument equal to 0 selects the light AM/PM colour.
     */
    public static int getClockAnalogAmPmColor (int color) {
        if (color == TYPE_LIGHT) {
            color = Clock_Analog_AMPM_Light;
        } else {
            color = Clock_Analog_AMPM_Dark;
        }

        return color;
    }

    /**
     * The caller supplies the type. For TYPE_CUSTOM or any unknown type, the given colour is
     * returned untouched.
     */
    public static int getWeatherIconColor (int type, int color) {
        if (type == TYPE_LIGHT) {
            color = Weather_Icon_Light;
        } else if (type == TYPE_DARK) {
            color = Weather_Icon_Dark;
        }

        return color;
    }

    /**
     * Follows the same rule as getWeatherIconColor, but with the text constants.
     */
    public static int getWeatherTextColor (int type, int color) {
        if (type == TYPE_LIGHT) {
            color = Weather_Text_Light;
        } else if (type == TYPE_DARK) {
            color = Weather_Text_Dark;
        }

        return color;
    }

    public static int getCalendarColor (int color) {
        int type = getColorType(color);

        if (type == TYPE_LIGHT) {
            color = Calendar_Light;
        } else if (type == TYPE_DARK) {
            color = Calendar_Dark;
        }

        return color;
    }

    public static int getSearchColor (int color) {
        int type = getColorType(color);

        if (type == TYPE_LIGHT) {
            color = Search_Light;
        } else if (type == TYPE_DARK) {
            color = Search_Dark;
        }

        return color;
    }

    /**
     * Uses the same two search constants as getSearchColor, swapped. A light type gets Search_Dark
     * and a dark type gets Search_Light, while a custom colour passes through.
     */
    public static int getSearchBgColor (int color) {
        int type = getColorType(color);

        if (type == TYPE_LIGHT) {
            color = Search_Dark;
        } else if (type == TYPE_DARK) {
            color = Search_Light;
        }

        return color;
    }
}
