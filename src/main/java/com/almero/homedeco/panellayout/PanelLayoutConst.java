/*
 * Shared constants for the panel layout code. These are alignment and move flags, edit modes,
 * object and launch type codes, grid sizes and limits, undo key strings, and touch tolerances. The
 * align and move flags are single bits, so one int can hold several of them, while modes and types
 * are plain sequential codes. The two touch tolerances are the only mutable fields, and setDensity
 * scales them.
 */
package com.almero.homedeco.panellayout;

public class PanelLayoutConst {
    /**
     * Alignment uses bits 0x01 to 0x20, and movement continues at 0x40 to 0x200, so the two groups
     * share no bit; for example, TOP|LEFT is 0x09.
     */
    public static final int     PANEL_ALIGN_NONE                = 0x00000000;
    public static final int     PANEL_ALIGN_TOP                 = 0x00000001;
    public static final int     PANEL_ALIGN_VCENTER             = 0x00000002;
    public static final int     PANEL_ALIGN_BOTTOM              = 0x00000004;
    public static final int     PANEL_ALIGN_LEFT                = 0x00000008;
    public static final int     PANEL_ALIGN_HCENTER             = 0x00000010;
    public static final int     PANEL_ALIGN_RIGHT               = 0x00000020;

    public static final int     PANEL_MOVE_UP                   = 0x00000040;
    public static final int     PANEL_MOVE_DOWN                 = 0x00000080;
    public static final int     PANEL_MOVE_LEFT                 = 0x00000100;
    public static final int     PANEL_MOVE_RIGHT                = 0x00000200;

    /**
     * Edit modes are consecutive values, not bits, so only one can be in effect at a time. PREVIEW
     * is 0, like the NONE constants of the other groups.
     */
    public static final int     PANEL_EDIT_MODE_PREVIEW         = 0x00000000;
    public static final int     PANEL_EDIT_MODE_BACKGROUND      = 0x00000001;
    public static final int     PANEL_EDIT_MODE_DECOR           = 0x00000002;
    public static final int     PANEL_EDIT_MODE_LAUNCH          = 0x00000003;
    public static final int     PANEL_EDIT_MODE_CELLEDIT        = 0x00000004;


    /**
     * Object types are exclusive codes 0 to 3, and 0 means no object.
     */
    public static final int     PANEL_OBJECT_TYPE_NONE          = 0x00000000;
    public static final int     PANEL_OBJECT_TYPE_IMAGE         = 0x00000001;
    public static final int     PANEL_OBJECT_TYPE_TEXT          = 0x00000002;
    public static final int     PANEL_OBJECT_TYPE_SHAPE         = 0x00000003;

    /**
     * Launch types are exclusive codes 0 to 5, and 0 means no launch target.
     */
    public static final int     PANEL_LAUNCH_TYPE_NONE          = 0x00000000;
    public static final int     PANEL_LAUNCH_TYPE_APP           = 0x00000001;
    public static final int     PANEL_LAUNCH_TYPE_FOLDER        = 0x00000002;
    public static final int     PANEL_LAUNCH_TYPE_LIVE          = 0x00000003;
    public static final int     PANEL_LAUNCH_TYPE_SHORTCUT      = 0x00000004;
    public static final int     PANEL_LAUNCH_TYPE_WIDGETAREA    = 0x00000005;

    public static final int     PANEL_EDIT_TEXT_DISABLE_ID      = 0;
    public static final int     PANEL_EDIT_TEXT_ENABLE_ID       = 1;

    /**
     * The grid is 6 columns by 8 rows, 48 cells in all.
     */
    public static final int     PANEL_LAYOUT_COL_COUNT          = 6;
    public static final int     PANEL_LAYOUT_ROW_COUNT          = 8;
    public static final int     PANEL_OBJECT_COUNT_MAX          = 30;
    public static final int     PANEL_ICON_WIDHT                = 100;
    public static final int     PANEL_OBJECT_MIN_WIDTH          = 29;

    public static final int     PANEL_FONT_COUNT_MAX            = 14;
    public static final int     PANEL_DEFAULT_TEXT_PADDING      = 5;
    public static final int     PANEL_OBJECT_TEXT_PADDING       = 20;
    public static final int     PANEL_DEFAULT_TEXT_SIZE         = 15;

    /**
     * All the undo strings are distinct, so no key or type can be mistaken for another when it is
     * stored or compared.
     */
    public static final String  PANEL_UNDO_TAG_TYPE             = "undo_type";
    public static final String  PANEL_UNDO_TAG_INFO             = "undo_info";
    public static final String  PANEL_UNDO_TAG_SKIPDRAW             = "undo_skipdraw";
    public static final String  PANEL_UNDO_TAG_OBJECT           = "undo_obj";
    public static final String  PANEL_UNDO_TYPE_FRAME           = "undo_frm";
    public static final String  PANEL_UNDO_TYPE_ADD             = "undo_add";
    public static final String  PANEL_UNDO_TYPE_REMOVE          = "undo_rem";
    public static final String  PANEL_UNDO_TYPE_CHANGE          = "undo_chg";

    public static final String  PANEL_UNDO_TAG_LIVEX = "undo_live_x";
    public static final String  PANEL_UNDO_TAG_LIVEY = "undo_live_y";
    public static final String  PANEL_UNDO_TYPE_LAUNCH_MOVE = "undo_launch_move";
    public static final String  PANEL_UNDO_TYPE_LAUNCH_WIDGETAREA = "undo_launch_widgetarea";
    public static final String  PANEL_UNDO_TYPE_LAUNCH_ADD = "undo_launch_add";
    public static final String  PANEL_UNDO_TYPE_LAUNCH_DELETE = "undo_launch_delete";
    public static final String  PANEL_UNDO_TYPE_LAUNCH_VISIBILITY = "undo_launch_visibility";
    public static final String  PANEL_UNDO_TYPE_BG_IMAGE = "undo_bg_image";
    public static final String  PANEL_UNDO_TYPE_BG_COLOR = "undo_bg_color";
    public static final String  PANEL_UNDO_TYPE_BG_INDEX            = "undo_bg_index";
    public static final String  PANEL_UNDO_TYPE_OUTLINE_FALSE           = "undo_outline_false";
    public static final String  PANEL_UNDO_TYPE_OUTLINE_TRUE            = "undo_outline_true";

    /**
     * -1 cannot be a real pointer id, because Android pointer ids start at 0.
     */
    public static final int     INVALID_POINTER_ID              = -1;
    /**
     * A scale factor of 0.9, which is 90 percent of full size.
     */
    public static final float   SHRINK_PERCENTAGE               = 0.9f;

    /**
     * 0.3 alpha draws an object at 30 percent opacity.
     */
    public static final float   PANEL_OBJECT_DIM_ALPHA          = .3f;
    public static final float   PANEL_TOUCH_MOVE_TOLERANCE      = 3.5f;

    /**
     * These are not final, because setDensity rescales them in place from the base value of 15.
     */
    public static float         PANEL_TOUCH_TOLERANCE           = 15f;
    public static float         PANEL_FIRST_TOUCH_TOLERANCE     = 15f;

    /**
     * Multiplies the current values, so every call compounds: calling it twice with density 2
     * turns 15 into 60, not 30. It must run once before the tolerances are read.
     */
    public static void setDensity(float density) {
        PANEL_TOUCH_TOLERANCE *= density;
        PANEL_FIRST_TOUCH_TOLERANCE *= density;
    }
}
