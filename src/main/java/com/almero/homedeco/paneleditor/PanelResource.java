/*
 * Central table of the panel editor's Android resource IDs (drawables, strings, view IDs and
 * colour resources), kept as static constants so other classes can index them by list position.
 * Several arrays are parallel and share positions, such as the frame thumbnails and the four
 * frame-edge arrays, the shape thumbnails, fills and outlines, and the four live-sticker arrays.
 * getResourceID reads an entry and returns 0 for a position outside the array instead of throwing.
 * getColor turns a colour resource ID from one of these arrays into an actual colour value through
 * a Context.
 */
package com.almero.homedeco.paneleditor;

import android.content.Context;

import com.almero.homedeco.R;

/**
 * Holds only static members, so its constants and helpers are used without creating an instance.
 */
public class PanelResource {

    /**
     * Points at the same drawable as entry 0 of PANEL_FRAME_THUMB_IDS, so the "no image"
     * background and the first frame thumbnail look identical.
     */
    public static final int PANEL_BACKGROUND_NO_IMAGE_ID        = R.drawable.frame_preview_img_00;
    /**
     * Drawable for the "view all" thumbnail tile.
     */
    public static final int PANEL_BACKGROUND_VIEW_ALL_ID        = R.drawable.thumb_viewall_img;
    /**
     * Drawable for the tile that opens the gallery.
     */
    public static final int PANEL_BACKGROUND_VIEW_GALLERY_ID    = R.drawable.thumb_view_gallery;

    /**
     * Transparent drawable used for panel objects.
     */
    public static final int PANEL_OBJECT_TRANCEPARENT_ID        = R.drawable.transparent;

    /**
     * 16 background thumbnails, paired by position with the 16 full-size images in
     * PANEL_BACKGROUND_PRESET_IDS, so reordering one array needs the same change in the other.
     */
    public static final int [] PANEL_BACKGROUND_THUMB_IDS = new int[] {

        R.drawable.bg_image_01_01,  R.drawable.bg_image_01_02,
        R.drawable.bg_image_01_03,  R.drawable.bg_image_01_04,
        R.drawable.bg_image_01_05,  R.drawable.bg_image_01_06,
        R.drawable.bg_image_01_07,  R.drawable.bg_image_01_08,
        R.drawable.bg_image_01_09,  R.drawable.bg_image_01_10,
        R.drawable.bg_image_01_11,  R.drawable.bg_image_01_12,
        R.drawable.bg_image_02_01,  R.drawable.bg_image_02_02,
        R.drawable.bg_image_02_03,  R.drawable.bg_image_02_04,
    };

    /**
     * Full-size backgrounds matching PANEL_BACKGROUND_THUMB_IDS entry for entry.
     */
    public static final int [] PANEL_BACKGROUND_PRESET_IDS = new int [] {

        R.drawable.bg_01_01,  R.drawable.bg_01_02,
        R.drawable.bg_01_03,  R.drawable.bg_01_04,
        R.drawable.bg_01_05,  R.drawable.bg_01_06,
        R.drawable.bg_01_07,  R.drawable.bg_01_08,
        R.drawable.bg_01_09,  R.drawable.bg_01_10,
        R.drawable.bg_01_11,  R.drawable.bg_01_12,
        R.drawable.bg_02_01,  R.drawable.bg_02_02,
        R.drawable.bg_02_03,  R.drawable.bg_02_04,
    };

    /**
     * 54 entries, where positions 0 and 1 are the sketch and my-icon icons and positions 2 to 53
     * are the sticker images. Any code that maps a position to a sticker therefore has to allow
     * for those first two slots.
     */
    public static final int [] PANEL_STICKER_IDS = new int [] {

        R.drawable.icon_sticker_sketch,     R.drawable.icon_sticker_myicon,
        R.drawable.sticker_01_01,           R.drawable.sticker_01_02,
        R.drawable.sticker_01_03,           R.drawable.sticker_01_04,
        R.drawable.sticker_01_05,           R.drawable.sticker_02_01,
        R.drawable.sticker_02_02,           R.drawable.sticker_02_03,
        R.drawable.sticker_02_04,           R.drawable.sticker_02_05,
        R.drawable.sticker_02_06,           R.drawable.sticker_02_07,
        R.drawable.sticker_03_01,           R.drawable.sticker_03_02,
        R.drawable.sticker_03_03,           R.drawable.sticker_03_04,
        R.drawable.sticker_03_05,           R.drawable.sticker_03_06,
        R.drawable.sticker_03_07,           R.drawable.sticker_03_08,
        R.drawable.sticker_03_09,           R.drawable.sticker_03_10,
        R.drawable.sticker_03_11,           R.drawable.sticker_04_01,
        R.drawable.sticker_04_02,           R.drawable.sticker_04_03,
        R.drawable.sticker_04_04,           R.drawable.sticker_04_05,
        R.drawable.sticker_04_06,           R.drawable.sticker_04_07,
        R.drawable.sticker_04_08,           R.drawable.sticker_04_09,
        R.drawable.sticker_04_10,           R.drawable.sticker_05_01,
        R.drawable.sticker_05_02,           R.drawable.sticker_05_03,
        R.drawable.sticker_05_04,           R.drawable.sticker_05_05,
        R.drawable.sticker_05_06,           R.drawable.sticker_05_07,
        R.drawable.sticker_05_08,           R.drawable.sticker_05_09,
        R.drawable.sticker_05_10,           R.drawable.sticker_05_11,
        R.drawable.sticker_05_12,           R.drawable.sticker_05_13,
        R.drawable.sticker_05_14,           R.drawable.sticker_05_15,
        R.drawable.sticker_05_16,           R.drawable.sticker_05_17,
        R.drawable.sticker_05_18,           R.drawable.sticker_05_19,
    };

    /**
     * 19 shape thumbnails, parallel with the 19 entries of PANEL_SHAPE_IDS and
     * PANEL_SHAPE_OUTLINE_IDS, so one position picks the same shape in all three arrays.
     */
    public static final int [] PANEL_SHAPE_THUMB_IDS = new int [] {

        R.drawable.shape_preview_img_01,    R.drawable.shape_preview_img_02,
        R.drawable.shape_preview_img_03,    R.drawable.shape_preview_img_04,
        R.drawable.shape_preview_img_05,    R.drawable.shape_preview_img_06,
        R.drawable.shape_preview_img_07,    R.drawable.shape_preview_img_08,
        R.drawable.shape_preview_img_09,    R.drawable.shape_preview_img_10,
        R.drawable.shape_preview_img_11,    R.drawable.shape_preview_img_12,
        R.drawable.shape_preview_img_13,    R.drawable.shape_preview_img_14,
        R.drawable.shape_preview_img_15,    R.drawable.shape_preview_img_16,
        R.drawable.shape_preview_img_17,    R.drawable.shape_preview_img_18,
        R.drawable.shape_preview_img_19,
    };

    /**
     * Shape drawables from the shape_01 series, one for each thumbnail position.
     */
    public static final int [] PANEL_SHAPE_IDS = new int [] {

        R.drawable.shape_01_1,      R.drawable.shape_01_2,
        R.drawable.shape_01_3,      R.drawable.shape_01_4,
        R.drawable.shape_01_5,      R.drawable.shape_01_6,
        R.drawable.shape_01_7,      R.drawable.shape_01_8,
        R.drawable.shape_01_9,      R.drawable.shape_01_10,
        R.drawable.shape_01_11,     R.drawable.shape_01_12,
        R.drawable.shape_01_13,     R.drawable.shape_01_14,
        R.drawable.shape_01_15,     R.drawable.shape_01_16,
        R.drawable.shape_01_17,     R.drawable.shape_01_18,
        R.drawable.shape_01_19,
    };

    /**
     * Outline drawables from the shape_02 series, aligned with PANEL_SHAPE_IDS by position.
     */
    public static final int [] PANEL_SHAPE_OUTLINE_IDS = new int [] {

        R.drawable.shape_02_1,      R.drawable.shape_02_2,
        R.drawable.shape_02_3,      R.drawable.shape_02_4,
        R.drawable.shape_02_5,      R.drawable.shape_02_6,
        R.drawable.shape_02_7,      R.drawable.shape_02_8,
        R.drawable.shape_02_9,      R.drawable.shape_02_10,
        R.drawable.shape_02_11,     R.drawable.shape_02_12,
        R.drawable.shape_02_13,     R.drawable.shape_02_14,
        R.drawable.shape_02_15,     R.drawable.shape_02_16,
        R.drawable.shape_02_17,     R.drawable.shape_02_18,
        R.drawable.shape_02_19,
    };

    /**
     * 6 text thumbnails, the same count as PRESET_TEXT_COLOR_VALUES.
     */
    public static final int [] PANEL_TEXT_THUMB_IDS = new int [] {

        R.drawable.text_preview_img_01,     R.drawable.text_preview_img_02,
        R.drawable.text_preview_img_03,     R.drawable.text_preview_img_04,
        R.drawable.text_preview_img_05,     R.drawable.text_preview_img_06,
    };

    /**
     * 23 frame thumbnails, whose entry 0 is the same drawable as PANEL_BACKGROUND_NO_IMAGE_ID. The
     * four frame-edge arrays below also hold 23 entries each, so any position valid here is also
     * valid in them.
     */
    public static final int [] PANEL_FRAME_THUMB_IDS = new int [] {

        R.drawable.frame_preview_img_00,    R.drawable.frame_preview_img_01,
        R.drawable.frame_preview_img_02,    R.drawable.frame_preview_img_03,
        R.drawable.frame_preview_img_04,    R.drawable.frame_preview_img_05,
        R.drawable.frame_preview_img_06,    R.drawable.frame_preview_img_07,
        R.drawable.frame_preview_img_08,    R.drawable.frame_preview_img_09,
        R.drawable.frame_preview_img_10,    R.drawable.frame_preview_img_11,
        R.drawable.frame_preview_img_12,    R.drawable.frame_preview_img_13,
        R.drawable.frame_preview_img_14,    R.drawable.frame_preview_img_15,
        R.drawable.frame_preview_img_16,    R.drawable.frame_preview_img_17,
        R.drawable.frame_preview_img_18,    R.drawable.frame_preview_img_19,
        R.drawable.frame_preview_img_20,    R.drawable.frame_preview_img_21,
        R.drawable.frame_preview_img_22,
    };

    /**
     * Top frame pieces (the _01 drawables), 23 entries, with frame_22_01 appearing in the last two
     * slots so the length matches PANEL_FRAME_THUMB_IDS.
     */
    public static final int [] PANEL_FRAME_TOP_IDS = new int [] {

        R.drawable.frame_01_01,     R.drawable.frame_02_01,
        R.drawable.frame_03_01,     R.drawable.frame_04_01,
        R.drawable.frame_05_01,     R.drawable.frame_06_01,
        R.drawable.frame_07_01,     R.drawable.frame_08_01,
        R.drawable.frame_09_01,     R.drawable.frame_10_01,
        R.drawable.frame_11_01,     R.drawable.frame_12_01,
        R.drawable.frame_13_01,     R.drawable.frame_14_01,
        R.drawable.frame_15_01,     R.drawable.frame_16_01,
        R.drawable.frame_17_01,     R.drawable.frame_18_01,
        R.drawable.frame_19_01,     R.drawable.frame_20_01,
        R.drawable.frame_21_01,     R.drawable.frame_22_01,
        R.drawable.frame_22_01,
    };

    /**
     * Left frame pieces (the _05 drawables), laid out like PANEL_FRAME_TOP_IDS, with the last
     * drawable also repeated at the end.
     */
    public static final int [] PANEL_FRAME_LEFT_IDS = new int [] {

        R.drawable.frame_01_05,     R.drawable.frame_02_05,
        R.drawable.frame_03_05,     R.drawable.frame_04_05,
        R.drawable.frame_05_05,     R.drawable.frame_06_05,
        R.drawable.frame_07_05,     R.drawable.frame_08_05,
        R.drawable.frame_09_05,     R.drawable.frame_10_05,
        R.drawable.frame_11_05,     R.drawable.frame_12_05,
        R.drawable.frame_13_05,     R.drawable.frame_14_05,
        R.drawable.frame_15_05,     R.drawable.frame_16_05,
        R.drawable.frame_17_05,     R.drawable.frame_18_05,
        R.drawable.frame_19_05,     R.drawable.frame_20_05,
        R.drawable.frame_21_05,     R.drawable.frame_22_05,
        R.drawable.frame_22_05,
    };

    /**
     * Right frame pieces (the _02 drawables), 23 entries in the same order as the other edge
     * arrays.
     */
    public static final int [] PANEL_FRAME_RIGHT_IDS = new int [] {

        R.drawable.frame_01_02,     R.drawable.frame_02_02,
        R.drawable.frame_03_02,     R.drawable.frame_04_02,
        R.drawable.frame_05_02,     R.drawable.frame_06_02,
        R.drawable.frame_07_02,     R.drawable.frame_08_02,
        R.drawable.frame_09_02,     R.drawable.frame_10_02,
        R.drawable.frame_11_02,     R.drawable.frame_12_02,
        R.drawable.frame_13_02,     R.drawable.frame_14_02,
        R.drawable.frame_15_02,     R.drawable.frame_16_02,
        R.drawable.frame_17_02,     R.drawable.frame_18_02,
        R.drawable.frame_19_02,     R.drawable.frame_20_02,
        R.drawable.frame_21_02,     R.drawable.frame_22_02,
        R.drawable.frame_22_02,
    };

    /**
     * Bottom frame pieces (the _04 drawables), 23 entries in the same order as the other edge
     * arrays.
     */
    public static final int [] PANEL_FRAME_BOTTOM_IDS = new int [] {

        R.drawable.frame_01_04,     R.drawable.frame_02_04,
        R.drawable.frame_03_04,     R.drawable.frame_04_04,
        R.drawable.frame_05_04,     R.drawable.frame_06_04,
        R.drawable.frame_07_04,     R.drawable.frame_08_04,
        R.drawable.frame_09_04,     R.drawable.frame_10_04,
        R.drawable.frame_11_04,     R.drawable.frame_12_04,
        R.drawable.frame_13_04,     R.drawable.frame_14_04,
        R.drawable.frame_15_04,     R.drawable.frame_16_04,
        R.drawable.frame_17_04,     R.drawable.frame_18_04,
        R.drawable.frame_19_04,     R.drawable.frame_20_04,
        R.drawable.frame_21_04,     R.drawable.frame_22_04,
        R.drawable.frame_22_04,
    };

    /**
     * Frame pieces from the _03 drawables, 23 entries in the same order as the other edge arrays.
     */
    public static final int [] PANEL_FRAME_END_IDS = new int [] {

        R.drawable.frame_01_03,     R.drawable.frame_02_03,
        R.drawable.frame_03_03,     R.drawable.frame_04_03,
        R.drawable.frame_05_03,     R.drawable.frame_06_03,
        R.drawable.frame_07_03,     R.drawable.frame_08_03,
        R.drawable.frame_09_03,     R.drawable.frame_10_03,
        R.drawable.frame_11_03,     R.drawable.frame_12_03,
        R.drawable.frame_13_03,     R.drawable.frame_14_03,
        R.drawable.frame_15_03,     R.drawable.frame_16_03,
        R.drawable.frame_17_03,     R.drawable.frame_18_03,
        R.drawable.frame_19_03,     R.drawable.frame_20_03,
        R.drawable.frame_21_03,     R.drawable.frame_22_03,
        R.drawable.frame_22_03,
    };

    /**
     * 10 live-sticker thumbnails, parallel by position with the preview image, title and size
     * arrays below.
     */
    public static final int [] PANEL_LIVE_THUMB_IDS = new int [] {

        R.drawable.livesticker_dummy_img_01,    R.drawable.livesticker_dummy_img_02,
        R.drawable.livesticker_dummy_img_03,    R.drawable.livesticker_dummy_img_04,
        R.drawable.livesticker_dummy_img_05,    R.drawable.livesticker_dummy_img_06,
        R.drawable.livesticker_dummy_img_07,    R.drawable.livesticker_dummy_img_08,
        R.drawable.livesticker_dummy_img_09,    R.drawable.livesticker_dummy_img_10,
    };

    /**
     * Preview images, one for each live-sticker thumbnail position.
     */
    public static final int [] PANEL_LIVE_PREVIEW_IMAGE_IDS = new int [] {

        R.drawable.livesticker_preview_01,      R.drawable.livesticker_preview_02,
        R.drawable.livesticker_preview_03,      R.drawable.livesticker_preview_04,
        R.drawable.livesticker_preview_05,      R.drawable.livesticker_preview_06,
        R.drawable.livesticker_preview_07,      R.drawable.livesticker_preview_08,
        R.drawable.livesticker_preview_09,      R.drawable.livesticker_preview_10,
    };

    /**
     * String resources for the preview titles. Positions 0 to 3 and 4 to 7 follow the same analog
     * clock, digital clock, weather, calendar order, and positions 8 and 9 are both Google search.
     */
    public static final int [] PANEL_LIVE_PREVIEW_TITLE_IDS = new int [] {

        R.string.panellaunch_live_analogclock,  R.string.panellaunch_live_digitalclock,
        R.string.panellaunch_live_weather,      R.string.panellaunch_live_calendar,
        R.string.panellaunch_live_analogclock,  R.string.panellaunch_live_digitalclock,
        R.string.panellaunch_live_weather,      R.string.panellaunch_live_calendar,
        R.string.panellaunch_live_googlesearch, R.string.panellaunch_live_googlesearch,
    };

    /**
     * String resources for the size labels. Positions 1 and 5 (the digital clocks) use the digital
     * size, positions 8 and 9 use the Google search size, and all other positions use the default
     * size.
     */
    public static final int [] PANEL_LIVE_PREVIEW_SIZE_IDS = new int [] {

        R.string.panellaunch_live_size,             R.string.panellaunch_live_size_digital,
        R.string.panellaunch_live_size,             R.string.panellaunch_live_size,
        R.string.panellaunch_live_size,             R.string.panellaunch_live_size_digital,
        R.string.panellaunch_live_size,             R.string.panellaunch_live_size,
        R.string.panellaunch_live_size_googlesearch,R.string.panellaunch_live_size_googlesearch,
    };

    /**
     * Two launch-icon presets: the default icon at 0 and the folder icon at 1.
     */
    public static final int [] PANEL_LAUNCH_ICON_PRESET_IDS = new int [] {

        R.drawable.dummy_launch_icon_default,       R.drawable.dummy_launch_icon_folder,
    };

    /**
     * Nine alignment button view IDs in row-major 3×3 order (top row, centre row, bottom row, each
     * left to right), so index = row × 3 + column. For example, bottom-centre is 2 × 3 + 1 = 7.
     */
    public static final int [] PANEL_ALIGN_BUTTON_IDS = new int [] {

        R.id.align_button_tl,   R.id.align_button_tc,   R.id.align_button_tr,
        R.id.align_button_cl,   R.id.align_button_cc,   R.id.align_button_cr,
        R.id.align_button_bl,   R.id.align_button_bc,   R.id.align_button_br,
    };

    /**
     * View IDs of the four nudge buttons, in the order up, down, left, right.
     */
    public static final int [] PANEL_ALIGN_MOVE_BUTTON_IDS = new int [] {

        R.id.align_button_up,   R.id.align_button_down,
        R.id.align_button_left, R.id.align_button_right,
    };

    /**
     * Nine colour swatch view IDs, matched by position with PANEL_COLOR_LIST_VALUES and
     * PANEL_OBJECT_COLOR_LIST_VALUES.
     */
    public static final int [] PANEL_COLOR_LIST_IDS = new int [] {

        R.id.color_00, R.id.color_01, R.id.color_02, R.id.color_03, R.id.color_04,
        R.id.color_05, R.id.color_06, R.id.color_07, R.id.color_08,
    };

    /**
     * Nine colour-history swatch view IDs, the same count as the preset swatches.
     */
    public static final int [] PANEL_COLOR_HISTORY_LIST_IDS = new int [] {

        R.id.color_history_00, R.id.color_history_01, R.id.color_history_02,
        R.id.color_history_03, R.id.color_history_04,
        R.id.color_history_05, R.id.color_history_06, R.id.color_history_07,
        R.id.color_history_08,
    };

    /**
     * Colour resources for the nine preset swatches. These are resource IDs, not colours, so they
     * must go through getColor before use.
     */
    public static final int [] PANEL_COLOR_LIST_VALUES = new int [] {

        R.color.panel_color_preset_00, R.color.panel_color_preset_01, R.color.panel_color_preset_02,
        R.color.panel_color_preset_03, R.color.panel_color_preset_04, R.color.panel_color_preset_05,
        R.color.panel_color_preset_06, R.color.panel_color_preset_07, R.color.panel_color_preset_08,
    };

    /**
     * Same as PANEL_COLOR_LIST_VALUES except at index 0, which uses the separate _object preset.
     */
    public static final int [] PANEL_OBJECT_COLOR_LIST_VALUES = new int [] {

        R.color.panel_color_preset_00_object, R.color.panel_color_preset_01,
        R.color.panel_color_preset_02, R.color.panel_color_preset_03,
        R.color.panel_color_preset_04, R.color.panel_color_preset_05,
        R.color.panel_color_preset_06, R.color.panel_color_preset_07,
        R.color.panel_color_preset_08,
    };

    /**
     * Six text colour resources, the same count as PANEL_TEXT_THUMB_IDS.
     */
    public static final int [] PRESET_TEXT_COLOR_VALUES = new int [] {

        R.color.preset_text_color_00,
        R.color.preset_text_color_01,
        R.color.preset_text_color_02,
        R.color.preset_text_color_03,
        R.color.preset_text_color_04,
        R.color.preset_text_color_05,
    };

    /**
     * Static fields are set up in the order they are written, so this reads the preset array only
     * because it is declared earlier.
     */
    public static final int PANEL_LAUNCH_ICON_DEFAULT_ID = PANEL_LAUNCH_ICON_PRESET_IDS[0];

    /**
     * Resolves a colour resource ID to its ARGB int through the context's Resources; an ID with no
     * matching resource makes Resources throw NotFoundException.
     */
    public static int getColor(Context context, int resID) {
        return context.getResources().getColor(resID);
    }

    /**
     * Returns res[position], or 0 when position is out of range or res is null, because the
     * exception is swallowed. Android never assigns 0 as a resource ID, so callers can treat 0 as
     * "no resource". For example, getResourceID(PANEL_TEXT_THUMB_IDS, 6) returns 0 because that
     * array only has indices 0 to 5.
     */
    public static int getResourceID(int [] res, int position) {
        // Default result when the lookup fails.
        int   resId = 0;
        // Catches every exception, so a wrong index never reaches the caller as an error; it just
        // gives 0.
        try {
            resId = res[position];
        } catch(Exception e) {}
        return resId;
    }

}
