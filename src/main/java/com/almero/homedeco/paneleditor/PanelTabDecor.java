/*
 * Drives a decoration tab for a panel editor. It has a four-page gallery of stickers, frames,
 * shapes and text, and each item tap adds or changes content through a PanelLayoutGroup. Two
 * slide-up trays edit the selected shape or text: color, opacity, outline, font, size, alignment
 * and style. Every edit goes through mPanel; onPrepareUndo runs before a gesture, and a pushUndo
 * flag lets live drags commit one undo step on release. Touch handling, show/hide and the
 * animators share mColorTabOpen, mForceCloseColorTab, the static mColorViewVisible and
 * mAnimationColorLayout. init(panel) must run first.
 */
package com.almero.homedeco.paneleditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.panellayout.PanelLayoutCover;
import com.almero.homedeco.panellayout.PanelLayoutDecor;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.panellayout.PanelLayoutMain;
import com.almero.homedeco.panellayout.PanelLayoutObject;
import com.almero.homedeco.panelview.PanelViewAdapter;
import com.almero.homedeco.panelview.PanelViewColor;
import com.almero.homedeco.panelview.PanelViewColorPalette;
import com.almero.homedeco.panelview.PanelViewConst;
import com.almero.homedeco.panelview.PanelViewGallery;
import com.almero.homedeco.panelview.PanelViewTab;
import com.almero.homedeco.utils.CommonAlertDialog;
import com.almero.homedeco.utils.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens for its own button clicks, gallery item taps, cover spoid events, palette and swatch
 * events. Most of these callbacks branch on getSelectedObjectType, acting for a selected text or
 * shape object.
 */
public class PanelTabDecor extends PanelViewTab implements View.OnClickListener, PanelViewAdapter.Callback,
        PanelLayoutCover.Callback, PanelViewColorPalette.Callback, PanelViewColor.Callback {

    /**
     * Page indices; each doubles as an index into TAB_TAG, so the order here and in TAB_TAG must
     * match.
     */
    private static final int TAB_STICKER = 0;
    private static final int TAB_FRAME = 1;
    private static final int TAB_SHAPE = 2;
    private static final int TAB_TEXT = 3;
    /**
     * Results of getFlingDirection after a drag on a tray handle; getFlingDirection returns -1
     * when the drag fits none of them.
     */
    private static final int FLING_UP = 1;
    private static final int FLING_DOWN = 2;
    private static final int DONE = 3;
    /**
     * Added to every size getTextSize produces and removed again by the inverse mappings, so
     * seekbar progress 0 maps to size 11 rather than 1.
     */
    private static final int TEXT_SIZE_OFFSET = 10;

    /**
     * Tags passed to each PanelViewAdapter and compared in onItemClick to tell which page an item
     * tap came from.
     */
    private static final String[] TAB_TAG = { "Stickers", "Frames", "Shapes", "Text" };

    /**
     * Static, so the path built by getIconUri is shared by every instance and kept for the life of
     * the process.
     */
    private static String mImageCaptureUri = null;
    private Uri mImageUri = null;
    /**
     * Static flag read by handleTouch to decide whether a plain tap on a tray handle hides or
     * shows the tray; show, hide and setColorTab keep it in step with mColorTabOpen.
     */
    private static boolean mColorViewVisible = false;

    private static String ACTION = "com.skp.adf.photopunch.action.PUNCHIMAGE";
    private static String IMAGEWIDTH = "com.skp.adf.photopunch.imagewidth";
    private static String IMAGEHEIGHT = "com.skp.adf.photopunch.imageheight";
    private static String MANUFACTURER = "com.skp.adf.photopunch.embed.manufacturer";
    private static String MODEL = "com.skp.adf.photopunch.embed.model";
    /**
     * Duration in milliseconds of every tray animator built in this class.
     */
    private static int ANI_DURATION = 130;
    public static int IMAGE_WIDTH = 300;
    public static int DRAWING_TOOL_IMAGE_WIDTH = 480;

    private PanelLayoutGroup mPanel;
    private PanelViewTab mTab;
    private PanelViewGallery mGallery;
    private PanelViewAdapter mAdapter;
    private View mDecorTabLayout;

    /**
     * Raw screen coordinates of the ACTION_DOWN on a tray handle; later moves and the release are
     * measured against them.
     */
    private float mOriginX;
    private float mOriginY;
    /**
     * mIsTabBarMoved turns true once a move passes the first-touch tolerance, switching
     * handleTouch from tap to drag handling; mTabClosed records whether the tray was collapsed
     * when the touch began.
     */
    private boolean mIsTabBarMoved;
    private boolean mTabClosed;
    /**
     * mColorTabOpen says a tray is currently shown open; mForceCloseColorTab makes show and clear
     * size the tray to its collapsed remain height instead of the full layout height.
     */
    private boolean mColorTabOpen;
    private boolean mForceCloseColorTab;
    private PanelViewColor mPanelColor;

    private View mTextColorLayout;
    private View mShapeColorLayout;
    private Context mContext;
    private ImageView mTextArrowBtn;
    private ImageView mShapeArrowBtn;
    private RelativeLayout sh_Outline = null;
    private TextView sh_Btn_outline_text = null;
    private TextView sh_Btn_fill_text = null;

    private View mTextAttributeLayout;
    private View mTextColorPaletteView;
    private PanelViewColorPalette mPalette;
    private View mShapeAttributeLayout;
    private View mShapeColorPaletteView;
    private PanelViewColorPalette sh_Palette;

    /**
     * These four flags are static and so shared across instances; the text ones are recomputed
     * from the panel on every click, and isOutlineMode is reread in initShapeColorLayout and
     * checkShapeColor.
     */
    private static boolean isOutlineMode = false;
    private static boolean isShadow;
    private static boolean isBold;
    private static boolean isUnderline;
    /**
     * Set when a swatch is tapped so the next palette opening resets its color circle first.
     */
    private boolean mColorViewClick = false;
    /**
     * Color waiting to be written to the history by saveColorHistory; 0 means nothing is pending.
     */
    private int mLatelyColor = 0;

    /**
     * Text tray open/close sets built in initColorTabAnimation; the mShape pair is built the same
     * way in initShapeColorTabAnimation for the shape tray.
     */
    private AnimatorSet mCloseAnimator;
    private AnimatorSet mOpenAnimator;
    private AnimatorSet mShapeCloseAnimator;
    private AnimatorSet mShapeOpenAnimator;
    /**
     * Tray most recently shown, hidden or snapped by a drag animator; show and hide compare
     * against it to skip repeat opens and to detect a switch between the two trays.
     */
    private View mAnimationColorLayout;

    private SeekBar mTextSizeSeekBar;
    private int mTextSize;
    private SeekBar mTextAlphaSeekBar;
    private ImageView mTextColorView;
    private View sh_ColorView;
    private SeekBar sh_SeekBar;
    private View sh_SeekLayout;

    private int sh_SeekMax;
    private int mTextAlpha;
    private Spinner mSpinner;
    private String mTextTypeFileName;
    private SampleAdapter adapter;

    private View mAlignLeft;
    private View mAlignCenter;
    private View mAlignRight;

    private int mTextAlign;

    private View mBold;
    private View mShadow;
    private View mUnderline;

    private PanelViewColor sh_PanelColor;

    /**
     * Drag-snap animators, rebuilt on each use by playColorTabOpenAnimator and
     * playColorTabCloseAnimator after the previous one is cancelled.
     */
    private AnimatorSet mTabCloseAnimator = null;
    private AnimatorSet mTabOpenAnimator = null;

    private final String WIDTH = "width";
    private final String HEIGHT = "height";

    /**
     * Pixel distance the tray is pushed down when collapsed: the translationY of the closed state
     * and the drag length that counts as a full swipe.
     */
    private final int COLORTAB_HIDE_HEIGHT;

    /**
     * Both constructors only read COLORTAB_HIDE_HEIGHT and keep the context; views are wired later
     * in init, once the layout is inflated.
     */
    public PanelTabDecor(Context context) {
        super(context);

        COLORTAB_HIDE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.decor_color_hide_height);
        mContext = context;
    }

    /**
     * Inflation constructor with the same setup as the single-argument one.
     */
    public PanelTabDecor(Context context, AttributeSet attrs) {
        super(context, attrs);

        COLORTAB_HIDE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.decor_color_hide_height);
        mContext = context;
    }

    /**
     * Call once with the panel before anything else. initGalleryTab runs before initTab so
     * mGallery is already found when the sticker page is activated and setTabChanged reads it.
     * Text setup ends in CheckTextInfo, which reads the panel's current text attributes into the
     * new controls, so mPanel must be set first.
     */
    public void init(PanelLayoutGroup panel) {
        mPanel = panel;

        initTextSettingLayout();
        initShapeColorLayout();
        initGalleryTab();
        initTab();

        mAnimationColorLayout = null;
    }

    /**
     * Forwards the shape opacity; pushUndo false is used for live drag updates and true for the
     * final value on release.
     */
    private void setShapeAlpha(int progress, boolean pushUndo) {
        if (mPanel != null) {
            mPanel.setShapeAlpha(progress, pushUndo);
        }
    }

    private void onPrepareUndo() {
        if (mPanel != null)
            mPanel.onPrepareUndo();
    }

    /**
     * The cover callback is registered here and again in initTextColor; both calls set the same
     * listener.
     */
    private void initShapeColorLayout() {
        assert PanelResource.PANEL_COLOR_LIST_IDS.length == PanelResource.PANEL_COLOR_LIST_VALUES.length;
        mPanel.getCover().setCallback(this);

        mShapeColorLayout = findViewById(R.id.shape_color_layout);
        mShapeColorLayout.setVisibility(View.GONE);

        if (mContext != null) {
            initShapeColorTabAnimation(mContext, mShapeColorLayout);
            mForceCloseColorTab = false;
        }

        // The shape tray's arrow handle, found inside the tray, gets the shared drag/tap touch
        // handler.
        mShapeArrowBtn = (ImageView) mShapeColorLayout.findViewById(R.id.arrow_color_tab);
        setOnTouch(mShapeArrowBtn);

        sh_Outline = (RelativeLayout) findViewById(R.id.shape_outline_btn);
        // Read before the fill/outline buttons are wired so onClick only acts when the tapped mode
        // differs from the panel's current one.
        isOutlineMode = mPanel.getShapeOutlineInfo();
        if (sh_Outline != null) {
            sh_Btn_fill_text = ((TextView) sh_Outline.findViewById(R.id.btn_fill));
            sh_Btn_outline_text = ((TextView) sh_Outline.findViewById(R.id.btn_outline));
            if (sh_Btn_fill_text != null) {
                sh_Btn_fill_text.setOnClickListener(this);
            }
            if (sh_Btn_outline_text != null) {
                sh_Btn_outline_text.setOnClickListener(this);
            }
        }

        sh_SeekBar = (SeekBar) findViewById(R.id.shape_seekbar_view);
        sh_SeekLayout = findViewById(R.id.shape_seekbar_layout);
        sh_ColorView = findViewById(R.id.shape_color_view);
        // Until checkShapeColor runs for a selected shape, the opacity bar shows full progress,
        // dimmed to half alpha and disabled.
        sh_SeekMax = sh_SeekBar.getMax();
        sh_SeekLayout.setAlpha(0.5f);
        sh_SeekBar.setProgress(sh_SeekMax);
        sh_SeekBar.setEnabled(false);
        sh_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Casts the context to PanelEditorMain, so this view must live in that activity; the
            // main layout draws the floating level popup above the thumb.
            private PanelLayoutMain mainLayout = (PanelLayoutMain) (((PanelEditorMain) mContext).getEditorMainLayout());
            private boolean inTracking = false;

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1 so the alpha sent for a shape is never 0.
                if (progress == 0) {
                    progress = 1;
                }
                PanelTabDecor.this.setShapeAlpha(progress, false);

                if (fromUser) {
                    // The popup shows a percentage of the bar's max: with max 200 and progress 50
                    // the text is 25. The multiply and divide happen in int before the float
                    // conversion, so the value is already whole.
                    float mAlphaLevel = progress * 100 / seekbar.getMax();
                    String text = "" + (int) mAlphaLevel;

                    // The final argument is true only for user changes that arrive outside a
                    // touch-tracking gesture.
                    mainLayout.drawSeekBarThumbLevelPopup(seekbar, seekbar.getMax(), progress, text,
                            inTracking ? false : true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
                // The undo snapshot is taken before the drag, so the live updates, sent with
                // pushUndo false, fold into one step committed on release.
                onPrepareUndo();
                inTracking = true;
                int progress = seekbar.getProgress();
                float mAlphaLevel = progress * 100 / seekbar.getMax();
                String text = "" + (int) mAlphaLevel;
                mainLayout.drawSeekBarThumbLevelPopup(seekbar, seekbar.getMax(), progress, text, false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int progress = seekbar.getProgress();
                if (progress == 0) {
                    progress = 1;
                }
                // The release repeats the clamp and sends the final alpha with pushUndo true.
                PanelTabDecor.this.setShapeAlpha(progress, true);
                inTracking = false;
                mainLayout.clearSeekBarThumbLevelPopup();
            }
        });

        sh_PanelColor = (PanelViewColor) mShapeColorLayout.findViewById(R.id.panel_view_color);
        sh_PanelColor.setCallback(this);

        mShapeAttributeLayout = (View) findViewById(R.id.shape_color_default_layout);
        mShapeColorPaletteView = (View) mShapeColorLayout.findViewById(R.id.shape_color_palette);
        sh_Palette = (PanelViewColorPalette) mShapeColorPaletteView.findViewById(R.id.color_palette);
        sh_Palette.setCallback(this);
        View paletteButton = (View) mShapeColorPaletteView.findViewById(R.id.color_palette_exit);
        // Leaving the palette swaps back to the attribute panel; the two views share one area and
        // only one is visible at a time.
        paletteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShapeAttributeLayout.setVisibility(View.VISIBLE);
                mShapeColorPaletteView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Called on ACTION_DOWN. The tray counts as closed unless its current height is above the
     * tab_hide_height dimension, so a tray collapsed to its remain height starts a drag in closed
     * mode.
     */
    private void resetTouch(View v, float x, float y) {
        mOriginX = x;
        mOriginY = y;
        setViewPress(v, true);

        mIsTabBarMoved = false;
        mTabClosed = true;

        View colorLayout = getColorTabLayout(v);
        // close status.
        if (colorLayout != null) {
            if (colorLayout.getHeight() > (int) getResources().getDimension(R.dimen.tab_hide_height)) {
                mTabClosed = false;
            }
        }
    }

    /**
     * Called on release or cancel. An unmoved touch is a tap that toggles the tray using the
     * static mColorViewVisible flag; a drag is resolved by getFlingDirection into snap-open,
     * snap-closed, full swipe or nothing.
     */
    private void handleTouch(View v, float x, float y) {

        if (!mIsTabBarMoved) {
            if (mColorViewVisible) {
                mForceCloseColorTab = true;
                // For the text tray, hiding also calls the panel's showKeypad with false flags.
                hide(true, getColorTabLayout(v));
                if (mTextArrowBtn == v)
                    mPanel.showKeypad(null, false, false);
            } else {
                mForceCloseColorTab = false;
                show(true, getColorTabLayout(v));
            }
        } else {
            int direction = getFlingDirection(y);
            switch (direction) {
            // FLING_UP marks the tray open and animates translationY back to 0.
            case FLING_UP:
                setColorTab(true);
                View colorTabLayout = getColorTabLayout(v);
                if (colorTabLayout != null) {
                    setArrowDrawable(mColorTabOpen, colorTabLayout);
                    playColorTabCloseAnimator(colorTabLayout);
                }
                break;
            // FLING_DOWN marks the tray closed, updates the panel tab height and animates
            // translationY to COLORTAB_HIDE_HEIGHT.
            case FLING_DOWN:
                setColorTab(false);
                colorTabLayout = getColorTabLayout(v);
                if (colorTabLayout != null) {
                    setArrowDrawable(mColorTabOpen, colorTabLayout);
                    setPanelTapHeight(colorTabLayout);
                    playColorTabOpenAnimator(colorTabLayout);
                }
                break;
            // A full-length swipe flips the state, opening if the touch began closed and closing
            // if it began open; clear resets the height without an animation.
            case DONE:
                setColorTab(mTabClosed);

                colorTabLayout = getColorTabLayout(v);
                if (colorTabLayout != null) {
                    clear(colorTabLayout);
                    setArrowDrawable(mColorTabOpen, colorTabLayout);
                    setPanelTapHeight(colorTabLayout);
                    setGroupLayoutYOffset();
                    if (!mTabClosed && mTextArrowBtn == v) {
                        mPanel.showKeypad(null, false, false);
                    }
                }
                break;
            // A drag the other way changes no state; only the tray height is reset.
            case -1:
            default:
                colorTabLayout = getColorTabLayout(v);
                clear(colorTabLayout);
                break;
            }

        }
    }

    /**
     * Once the tray is at least full layout height, the panel tab height becomes that height minus
     * COLORTAB_HIDE_HEIGHT; a 300 px tray with a 100 px hide height gives 200. The layout is
     * realigned in every case.
     */
    private void setPanelTapHeight(View colorLayout) {
        if (colorLayout != null && mPanel != null) {
            if (colorLayout.getHeight() >= getResources().getDimensionPixelSize(R.dimen.decor_color_layout_height)) {
                mPanel.setTabHeight(colorLayout.getHeight() - COLORTAB_HIDE_HEIGHT);
            }
            mPanel.setLayoutAlign(0, true);
        }
    }

    /**
     * Classifies a drag by its end point against mOriginY. With hide height 100 and a start at 500
     * on a closed tray, 470 gives FLING_DOWN, 440 gives FLING_UP, 400 or less gives DONE, and 500
     * or more gives -1. An open tray mirrors this downward: 530 gives FLING_UP, 560 gives
     * FLING_DOWN, 600 or more gives DONE.
     */
    private int getFlingDirection(float y) {
        int direction = -1;
        if (mTabClosed) {
            if (y < mOriginY && y > mOriginY - COLORTAB_HIDE_HEIGHT) {
                direction = FLING_UP;
                if (!(y <= mOriginY - (COLORTAB_HIDE_HEIGHT / 2))) {
                    direction = FLING_DOWN;
                }
                return direction;
            }

            if (y <= mOriginY - COLORTAB_HIDE_HEIGHT) {
                direction = DONE;
            }

        } else {
            if (y > mOriginY && y < mOriginY + COLORTAB_HIDE_HEIGHT) {
                direction = FLING_DOWN;
                if (y <= mOriginY + (COLORTAB_HIDE_HEIGHT / 2)) {
                    direction = FLING_UP;
                }
                return direction;
            }
            if (y >= mOriginY + COLORTAB_HIDE_HEIGHT) {
                direction = DONE;
            }
        }

        return direction;
    }

    /**
     * Keeps the three flags consistent after a drag: opening clears the force-close request and
     * closing sets it.
     */
    private void setColorTab(boolean open) {
        mForceCloseColorTab = !open;
        mColorTabOpen = open;
        mColorViewVisible = open;
    }

    /**
     * The handler always returns true, so the handle consumes the whole gesture. Raw coordinates
     * are used because the handle moves with the tray during the drag.
     */
    private void setOnTouch(View view) {
        if (view != null) {
            view.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final float x = event.getRawX();
                    final float y = event.getRawY();
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        resetTouch(v, x, y);

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        // A drag starts once either axis passes the first-touch tolerance; the
                        // flag then stays set until the next ACTION_DOWN.
                        if (Math.abs(x - mOriginX) >= PanelLayoutConst.PANEL_FIRST_TOUCH_TOLERANCE
                                || Math.abs(y - mOriginY) >= PanelLayoutConst.PANEL_FIRST_TOUCH_TOLERANCE)
                            mIsTabBarMoved = true;

                        if (mIsTabBarMoved) {
                            setViewTranslationY(getColorTabLayout(v), y - mOriginY);
                        }

                        break;
                    }
                    // Cancel is handled like a release, so an interrupted gesture still settles
                    // the tray.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        setViewPress(v, false);
                        handleTouch(v, x, y);
                        break;
                    }

                    default:
                        break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Maps a handle to its tray; any other view, or null, yields null, which the callers guard
     * against.
     */
    private View getColorTabLayout(View view) {
        View colorTabLayout = null;
        if (view != null) {
            if (mShapeArrowBtn != null && view == mShapeArrowBtn) {
                colorTabLayout = mShapeColorLayout;
            } else if (mTextArrowBtn != null && view == mTextArrowBtn) {
                colorTabLayout = mTextColorLayout;
            }
        }
        return colorTabLayout;
    }

    /**
     * Moves the tray with the finger within 0 to COLORTAB_HIDE_HEIGHT. From open with hide height
     * 100, a downward drag of 40 sets 40, one of 150 sets 100, and an upward drag sets 0.
     */
    private void setViewTranslationY(View view, float moveY) {

        if (view != null) {

            if (!mTabClosed) {
                if (moveY >= 0) {
                    if (moveY <= COLORTAB_HIDE_HEIGHT) {
                        view.setTranslationY(moveY);
                    } else {
                        view.setTranslationY(COLORTAB_HIDE_HEIGHT);
                    }
                } else { // original position
                    view.setTranslationY(0);
                }
            } else { // mTabClose status
                // From closed, an upward drag first grows a short tray to full layout height, then
                // offsets from the hidden position: moveY -30 gives 70, -150 gives 0.
                if (moveY <= 0) {
                    if (view.getHeight() < getResources().getDimensionPixelSize(R.dimen.decor_color_layout_height)) {
                        setTabMargin(false);
                        setTabDecoHeight(view, getResources().getDimensionPixelSize(R.dimen.decor_color_layout_height));
                    }
                    if (moveY >= -COLORTAB_HIDE_HEIGHT) {
                        view.setTranslationY(COLORTAB_HIDE_HEIGHT + moveY);
                    } else {
                        view.setTranslationY(0);
                    }
                } else {
                    // A downward drag from closed pins the tray at the hidden offset unless its y
                    // is already 0.
                    if (view.getY() != 0) {
                        view.setTranslationY(COLORTAB_HIDE_HEIGHT);
                    }
                }
            }
        }
    }

    private void setViewPress(View view, boolean pressed) {
        if (view != null)
            view.setPressed(pressed);
    }

    /**
     * Restyles the buttons, then sets the panel's outline flag; onClick has already updated
     * isOutlineMode.
     */
    private void setShapeOutlineMode(boolean isOutline) {

        setCurrentOutlineInfo(isOutline);

        mPanel.setShapeOutlineImage(isOutline);

    }

    /**
     * Both states keep the same text color and only swap backgrounds: in fill mode the fill button
     * gets shape_fill_btn and the outline button shape_outline_btn, and outline mode reverses
     * them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setCurrentOutlineInfo(boolean isOutline) {

        if (isOutline == false) {
            sh_Btn_fill_text.setTextColor(getResources().getColor(R.color.twin_button_text_color));
            sh_Btn_fill_text.setBackgroundResource(R.drawable.shape_fill_btn);
            sh_Btn_outline_text.setTextColor(getResources().getColor(R.color.twin_button_text_color));
            sh_Btn_outline_text.setBackgroundResource(R.drawable.shape_outline_btn);
        } else {
            sh_Btn_fill_text.setTextColor(getResources().getColor(R.color.twin_button_text_color));
            sh_Btn_fill_text.setBackgroundResource(R.drawable.shape_outline_btn);
            sh_Btn_outline_text.setTextColor(getResources().getColor(R.color.twin_button_text_color));
            sh_Btn_outline_text.setBackgroundResource(R.drawable.shape_fill_btn);
        }
    }

    /**
     * Pulls the selected shape's color, opacity and outline mode into the tray and enables the
     * bar. The swatch is painted without alpha; when the value changes, setProgress fires the bar
     * listener, which writes the same alpha back with pushUndo false.
     */
    protected void checkShapeColor() {
        if (mPanel != null) {
            int color = mPanel.getShapeColorNoAlpha();

            sh_SeekLayout.setAlpha(1.0f);
            sh_SeekBar.setEnabled(true);
            sh_ColorView.setBackgroundColor(color);

            sh_SeekBar.setProgress(mPanel.getShapeAlpha());

            sh_PanelColor.setSelectedColor(color);

            isOutlineMode = mPanel.getShapeOutlineInfo();
            setCurrentOutlineInfo(isOutlineMode);
        }
    }

    /**
     * Registers the four pages on the shared gallery view in TAB_TAG order and opens the sticker
     * page.
     */
    private void initTab() {
        setup();
        mDecorTabLayout = findViewById(R.id.decor_tap);
        addTabInfo(TAB_TAG[0], R.string.tab_sticker, R.id.tab_gallery);
        addTabInfo(TAB_TAG[1], R.string.tab_frame, R.id.tab_gallery);
        addTabInfo(TAB_TAG[2], R.string.tab_shape, R.id.tab_gallery);
        addTabInfo(TAB_TAG[3], R.string.tab_text, R.id.tab_gallery);

        activeTab(mPanel, TAB_STICKER, true);
    }

    /**
     * Wires the text tray: its handle, font spinner, alignment and style buttons, size bar and,
     * through initTextColor, the color and opacity controls. Each findViewById result is used
     * without a null check, so the inflated layout must contain all of them.
     */
    private void initTextSettingLayout() {
        if (mContext != null) {
            mTextColorLayout = findViewById(R.id.text_color_layout);
            mTextColorLayout.setVisibility(View.GONE);

            if (mContext != null) {
                initColorTabAnimation(mContext, mTextColorLayout);
                mForceCloseColorTab = false;
            }

            mTextArrowBtn = (ImageView) findViewById(R.id.text_arrow_color_tab);
            setOnTouch(mTextArrowBtn);

            mSpinner = (Spinner) findViewById(R.id.font_list);
            CharSequence[] strings = mContext.getResources().getTextArray(R.array.font_list);
            adapter = new SampleAdapter(mContext, R.layout.font_spinner_item, strings);
            mSpinner.setAdapter(adapter);
            // Touching the spinner calls the panel's showKeypad with false flags and returns
            // false, so the spinner still opens.
            mSpinner.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mPanel.showKeypad(null, false, false);
                    return false;
                }
            });

            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Resolves the font file for the chosen row and applies it with an undo step;
                    // the text layout caches are dropped so text is measured again with the new
                    // typeface.
                    mTextTypeFileName = PanelUtil.getFontPathName(mContext, position);
                    mPanel.setTextTypeFileName(mTextTypeFileName, true);
                    adapter.notifyDataSetChanged();
                    Canvas.freeTextLayoutCaches();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            mAlignLeft = findViewById(R.id.align_left);
            mAlignLeft.setOnClickListener(this);

            mAlignCenter = findViewById(R.id.align_center);
            mAlignCenter.setOnClickListener(this);

            mAlignRight = findViewById(R.id.align_right);
            mAlignRight.setOnClickListener(this);

            // The style buttons preview their effect on themselves: monospace normal, monospace
            // bold, and an underline span across the whole sample string.
            mShadow = findViewById(R.id.text_shadow);
            ((TextView) mShadow).setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            mShadow.setOnClickListener(this);
            mBold = findViewById(R.id.text_bold);
            ((TextView) mBold).setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            mBold.setOnClickListener(this);

            String tempString = getResources().getString(R.string.text_option_sample);
            SpannableString spanString = new SpannableString(tempString);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

            mUnderline = findViewById(R.id.text_underline_btn);
            ((TextView) mUnderline).setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            ((TextView) mUnderline).setText(spanString);
            mUnderline.setOnClickListener(this);

            // The size bar listener mirrors the opacity ones: undo snapshot on start, live sizes
            // with pushUndo false, and the final size with pushUndo true on release.
            mTextSizeSeekBar = (SeekBar) findViewById(R.id.text_size_seekbar_view);

            mTextSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                private PanelLayoutMain mainLayout = (PanelLayoutMain) (((PanelEditorMain) mContext)
                        .getEditorMainLayout());
                private boolean inTracking = false;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBar != null)
                        setTextSize(seekBar.getProgress(), true);
                    inTracking = false;
                    mainLayout.clearSeekBarThumbLevelPopup();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    PanelTabDecor.this.onPrepareUndo();
                    inTracking = true;
                    // The popup shows the level, which is always progress plus one, read from
                    // mTextSize as last set.
                    final int mTextSizeLevel = getTextSizeLevel();
                    String text = "" + mTextSizeLevel;
                    mainLayout.drawSeekBarThumbLevelPopup(seekBar, seekBar.getMax(), seekBar.getProgress(), text, false);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setTextSize(progress, false);
                    final int mTextSizeLevel = getTextSizeLevel();
                    if (fromUser) {
                        String text = "" + mTextSizeLevel;
                        mainLayout.drawSeekBarThumbLevelPopup(seekBar, seekBar.getMax(), progress, text,
                                inTracking ? false : true);
                    }
                }
            });
            initTextColor();
        }
    }

    private void initGalleryTab() {
        mGallery = (PanelViewGallery) findViewById(R.id.tab_gallery);
    }

    /**
     * Caches the converted size in mTextSize so checkTextSize can skip moving the bar when the
     * panel already matches.
     */
    private void setTextSize(int progress, boolean pushUndo) {
        mTextSize = getTextSize(progress);

        if (mPanel != null) {
            mPanel.setTextSize(mTextSize, pushUndo);
        }
    }

    /**
     * Maps progress to point size: one point per step up to progress 39, then five per step, plus
     * TEXT_SIZE_OFFSET. Progress 0 gives 11, 39 gives 50, 40 gives 55, and 50 gives 105.
     */
    private int getTextSize(final int seekBarProgress) {
        int size;
        if (seekBarProgress > 39) {
            size = ((seekBarProgress - 39) * 5) + 40;
        } else {
            size = seekBarProgress + 1;
        }
        size += TEXT_SIZE_OFFSET;
        return size;
    }

    /**
     * Inverse of getTextSize: 50 gives 39, 55 gives 40, 11 gives 0. Sizes between the five-point
     * steps round down, so 57 also gives 40.
     */
    private int getProgressByTextSize(int textSize) {
        int progress;
        if (textSize > 50) {
            progress = ((textSize - 40 - TEXT_SIZE_OFFSET) / 5) + 40;
        } else {
            progress = textSize - TEXT_SIZE_OFFSET;
        }
        progress -= 1;
        return progress;
    }

    /**
     * Level shown in the popup, one more than the progress for the same size: 11 gives 1, 50 gives
     * 40, 55 gives 41.
     */
    private int getTextSizeLevel() {
        return (mTextSize > 50) ? ((mTextSize - 40 - TEXT_SIZE_OFFSET) / 5) + 40 : mTextSize - TEXT_SIZE_OFFSET;
    }

    /**
     * Scales percent progress to a 0 to 255 alpha with int division: 20 gives 51, 100 gives 255.
     */
    private int getTextAlpha(int progress) {
        return progress * 255 / 100;
    }

    /**
     * Inverse scale: 51 gives 20 and 255 gives 100; values in between round down.
     */
    private int getProgressByTextAlpha(int textAlpha) {
        return textAlpha * 100 / 255;
    }

    /**
     * Caches the alpha so checkTextColor only moves the bar when the panel's value differs.
     */
    private void setTextAlpha(int progress, boolean pushUndo) {
        mTextAlpha = getTextAlpha(progress);

        if (mPanel != null)
            mPanel.setTextAlpha(mTextAlpha, pushUndo);
    }

    /**
     * Wires the text opacity bar, swatch, color view and palette; the closing CheckTextInfo loads
     * the panel's current text attributes into every text control.
     */
    private void initTextColor() {
        assert PanelResource.PANEL_COLOR_LIST_IDS.length == PanelResource.PANEL_COLOR_LIST_VALUES.length;
        mPanel.getCover().setCallback(this);

        mTextAlphaSeekBar = (SeekBar) findViewById(R.id.text_alpha_seekbar_view);
        mTextAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private PanelLayoutMain mainLayout = (PanelLayoutMain) (((PanelEditorMain) mContext)
                    .getEditorMainLayout());
            private boolean inTracking = false;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (seekBar != null) {
                    int progress = seekBar.getProgress();
                    // As with shape opacity, progress 0 is raised to 1 in both the release and
                    // live paths, so the alpha sent is never 0.
                    if (progress == 0) {
                        progress = 1;
                    }
                    setTextAlpha(progress, true);
                }
                inTracking = false;
                mainLayout.clearSeekBarThumbLevelPopup();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                PanelTabDecor.this.onPrepareUndo();
                inTracking = true;
                // This popup shows the raw progress, which getTextAlpha treats as a percentage.
                String text = "" + seekBar.getProgress();
                mainLayout.drawSeekBarThumbLevelPopup(seekBar, seekBar.getMax(), seekBar.getProgress(), text, false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    progress = 1;
                }
                setTextAlpha(progress, false);

                if (fromUser) {
                    String text = "" + progress;
                    mainLayout.drawSeekBarThumbLevelPopup(seekBar, seekBar.getMax(), progress, text,
                            inTracking ? false : true);
                }
            }
        });
        mTextColorView = (ImageView) findViewById(R.id.text_color_view);

        mPanelColor = (PanelViewColor) mTextColorLayout.findViewById(R.id.panel_view_color);
        mPanelColor.setCallback(this);

        mTextAttributeLayout = (View) findViewById(R.id.text_color_default_layout);
        mTextColorPaletteView = (View) findViewById(R.id.text_color_palette);
        mPalette = (PanelViewColorPalette) mTextColorPaletteView.findViewById(R.id.color_palette);
        mPalette.setCallback(this);
        View paletteButton = (View) mTextColorPaletteView.findViewById(R.id.color_palette_exit);
        paletteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTextColorPaletteView.setVisibility(View.INVISIBLE);
                mTextAttributeLayout.setVisibility(View.VISIBLE);
            }
        });

        CheckTextInfo();
    }

    /**
     * Fill and outline only act on a change of mode. Style toggles read the panel's current value,
     * invert it, write it back with an undo step and mirror it in the button's selected state, so
     * the button follows the object.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_fill:
            if (isOutlineMode == true) {
                isOutlineMode = false;
                setShapeOutlineMode(false);
            }
            break;
        case R.id.btn_outline:
            if (isOutlineMode == false) {
                isOutlineMode = true;
                setShapeOutlineMode(true);
            }
            break;

        // alignment values: 3 = left, 1 = center, 5 = right
        case R.id.align_left:
            mPanel.setTextAlign(3, true);
            checkTextAlign();
            break;
        case R.id.align_center:
            mPanel.setTextAlign(1, true);
            checkTextAlign();
            break;
        case R.id.align_right:
            mPanel.setTextAlign(5, true);
            checkTextAlign();
            break;
        case R.id.text_shadow:
            mPanel.showKeypad(null, false, false);
            isShadow = !mPanel.getTextShadow();
            mPanel.setTextShadow(isShadow, true);
            v.setSelected(isShadow);
            break;
        case R.id.text_bold:
            mPanel.showKeypad(null, false, false);
            isBold = !mPanel.getTextBold();
            mPanel.setTextBold(isBold, true);
            v.setSelected(isBold);
            break;
        case R.id.text_underline_btn:
            mPanel.showKeypad(null, false, false);
            isUnderline = !mPanel.getTextUnderline();
            mPanel.setTextUnderline(isUnderline, true);
            v.setSelected(isUnderline);
            break;

        default:
            break;
        }
    }

    /**
     * Lets the base class switch pages first, then swaps the gallery content.
     */
    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);

        setTabChanged(index);
    }

    /**
     * Saves the outgoing page's gallery position and leaves text mode and the spoid. For a
     * selected text object with empty text, it calls showKeypad, clears the text skip flag and
     * pops the last undo entry; any other selection is released. setPrevTab runs last so the next
     * switch saves this page's position.
     */
    private void setTabChanged(int index) {
        // All four pages save their position the same way; any other previous tab value saves
        // nothing.
        if (getPrevTab() == TAB_STICKER) {
            setContentPos(getPrevTab(), mGallery.getSelectedItemPosition());
        } else if (getPrevTab() == TAB_FRAME) {
            setContentPos(getPrevTab(), mGallery.getSelectedItemPosition());
        } else if (getPrevTab() == TAB_SHAPE) {
            setContentPos(getPrevTab(), mGallery.getSelectedItemPosition());
        } else if (getPrevTab() == TAB_TEXT) {
            setContentPos(getPrevTab(), mGallery.getSelectedItemPosition());
        }

        mAdapter = null;

        mPanel.setTextMode(false);
        mPanel.showSpoid(false);

        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            PanelLayoutDecor decor = mPanel.getDecor();
            if (decor != null) {
                PanelLayoutObject panelLayoutObject = decor.getSelectedObject();
                if (panelLayoutObject != null && TextUtils.isEmpty(panelLayoutObject.getObjectInfo().text)) {
                    mPanel.showKeypad(null, false, false);
                    mPanel.setTextSkip(false);
                    mPanel.popUndo();
                }
            }
        } else {
            mPanel.releaseObject();
        }

        if (mGallery != null) {
            mGallery.setFocusable(false);
        }

        mTab = getPanelViewTab();
        View locator = findViewById(R.id.locator);

        // Each page gets a fresh adapter over the shared gallery, restored to its saved position.
        // Stickers use the special layout with the final flag true, frames and shapes a 4x2
        // layout, and text a 3x2 layout.
        if (index == TAB_STICKER) {
            mAdapter = new PanelViewAdapter(TAB_TAG[index], mContext, this, mGallery, 4, 2,
                    R.layout.panel_view_layout_special, PanelViewConst.PANEL_VIEW_THUMB_SPECIAL_IDS, mTab, true);
            mAdapter.setItemResources(0, PanelResource.PANEL_STICKER_IDS);
            if (mGallery != null) {
                mGallery.setAdapter(mAdapter);
                mGallery.setSelection(getContentPos(index));
                mGallery.setLocator(locator);
            }
        } else if (index == TAB_FRAME) {
            mAdapter = new PanelViewAdapter(TAB_TAG[index], mContext, this, mGallery, 4, 2,
                    R.layout.panel_view_layout_4x2, PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS, mTab, false);
            mAdapter.setItemResources(0, PanelResource.PANEL_FRAME_THUMB_IDS);
            if (mGallery != null) {
                mGallery.setAdapter(mAdapter);
                mGallery.setSelection(getContentPos(index));
                mGallery.setLocator(locator);
            }
        } else if (index == TAB_SHAPE) {
            mAdapter = new PanelViewAdapter(TAB_TAG[index], mContext, this, mGallery, 4, 2,
                    R.layout.panel_view_layout_4x2, PanelViewConst.PANEL_VIEW_THUMB_4X2_IDS, mTab, false);
            mAdapter.setItemResources(0, PanelResource.PANEL_SHAPE_THUMB_IDS);
            if (mGallery != null) {
                mGallery.setAdapter(mAdapter);
                mGallery.setSelection(getContentPos(index));
                mGallery.setLocator(locator);
            }
        } else if (index == TAB_TEXT) {
            mAdapter = new PanelViewAdapter(TAB_TAG[index], mContext, this, mGallery, 3, 2,
                    R.layout.panel_view_layout_3x2, PanelViewConst.PANEL_VIEW_THUMB_3X2_IDS, mTab, false);
            mAdapter.setItemResources(0, PanelResource.PANEL_TEXT_THUMB_IDS);
            if (mGallery != null) {
                mGallery.setAdapter(mAdapter);
                mGallery.setSelection(getContentPos(index));
                mGallery.setLocator(locator);
            }

            // The text page loads the selected text's attributes before entering text mode.
            CheckTextInfo();
            mPanel.setTextMode(true);
        }
        setPrevTab(index);
    }

    /**
     * Dispatches a gallery tap by tag. Only the frames page skips the PANEL_OBJECT_COUNT_MAX
     * check; at the cap a toast is shown and the tap is ignored.
     */
    @Override
    public void onItemClick(String tag, int index) {
        if (mPanel != null) {

            if (!TAB_TAG[PanelTabDecor.TAB_FRAME].equals(tag) && mPanel.getObjectCount() >= PanelLayoutConst.PANEL_OBJECT_COUNT_MAX) {
                PanelUtil.showToast(mContext, R.string.panel_exceed_toast, Toast.LENGTH_SHORT);
                return;
            }

            if (TAB_TAG[TAB_STICKER].equals(tag)) {
                // Sticker 0 hands off to another app. When the package check passes, that app is
                // started for a result, with the cell size from PanelUtil.getDrawCellSize in the
                // width and height extras. Otherwise, unless the package is disabled, a one-button
                // dialog titled with the app's label is shown. Launch failures are swallowed.
                if (index == 0) {
                    if (Utilities.isAvailablePackageInfo(mContext.getPackageManager(),
                            "com.almero.app.skyquicknote", PackageManager.GET_UNINSTALLED_PACKAGES) == true) {

                        Intent intent = new Intent("android.intent.action.MAIN");
                        try {
                            intent.setAction("com.almero.app.skyquicknote.action.EDIT_DESIGN");
                            PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();
                            if (panelLayoutDecor != null) {
                                Point point = new Point();
                                PanelUtil.getDrawCellSize(point, panelLayoutDecor.getWidth(),
                                        panelLayoutDecor.getHeight());

                                intent.putExtra(WIDTH, point.x);
                                intent.putExtra(HEIGHT, point.y);
                                intent.setType("image/*");
                                ((Activity) mContext).startActivityForResult(intent, PanelConst.REQUEST_VNOTE);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        if (Utilities.isPackageDisabled(mContext, "com.almero.app.skyquicknote", null, null) == false) {
                            String title = PanelUtil.getApplicationLabel(mContext,
                                    "com.almero.app.skyquicknote", null);
                            String bodyText = mContext.getResources().getString(
                                    R.string.paneleditor_dialog_notinstalled);

                            CommonAlertDialog.showOneLineYesConfirm(mContext, null, null, title, bodyText,
                                    R.string.ok);
                        }
                    }
                } else if (index == 1) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    try {
                        intent.setClassName("com.almero.app.IconEditor", "com.almero.app.IconEditor.MainTabActivity");
                        intent.putExtra("IconType", 20);
                        ((Activity) mContext).startActivityForResult(intent, PanelConst.REQUEST_ICONEDITOR);
                    } catch (Exception e) {

                    }
                } else {
                    // Other stickers map the index straight into PANEL_STICKER_IDS, so the adapter
                    // items must share that order.
                    Bitmap bitmap = PanelUtil.getDrawableToBitmap(getContext(), PanelResource.PANEL_STICKER_IDS[index]);
                    mPanel.addImageBitmap(bitmap);

                    PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();
                    if (panelLayoutDecor != null && panelLayoutDecor.getSelectedObject() != null) {
                        // The selected object's group layout Y offset is recomputed 350 ms later;
                        // shape and text inserts use the same delay.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setGroupLayoutYOffset();
                            }
                        }, 350);
                    }
                }
            } else if (TAB_TAG[TAB_FRAME].equals(tag)) {
                // Frames only set the frame index.
                mPanel.setFrameIndex(index);
            } else if (TAB_TAG[TAB_SHAPE].equals(tag)) {
                mPanel.addShapeImageIndex(index);

                PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();
                if (panelLayoutDecor != null && panelLayoutDecor.getSelectedObject() != null) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setGroupLayoutYOffset();
                        }
                    }, 350);
                }
            } else if (TAB_TAG[TAB_TEXT].equals(tag)) {
                // Text presets are added, and the text controls are resynced at once.
                mPanel.addTextPresetIndex(index);
                CheckTextInfo();

                PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();
                if (panelLayoutDecor != null && panelLayoutDecor.getSelectedObject() != null) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setGroupLayoutYOffset();
                        }
                    }, 350);
                }
            }
        }
    }

    /**
     * Lazily builds a path under PHOTO_DIR, creating the directory first. The static cache means
     * later calls return the same path, named from the time of the first call.
     */
    public static String getIconUri() {

        if (mImageCaptureUri == null) {
            PanelConst.PHOTO_DIR.mkdirs();
            File f = new File(PanelConst.PHOTO_DIR, generateTempPhotoFileName());
            mImageCaptureUri = f.getAbsolutePath();
        }

        return mImageCaptureUri;
    }

    /**
     * The name is IconPhoto- followed by IMG_, date and time digits to the second, and .jpg; the
     * quotes in the pattern make IMG a literal. Two calls within the same second give the same
     * name.
     */
    public static String generateTempPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return "IconPhoto-" + dateFormat.format(date) + ".jpg";
    }

    /**
     * Syncs the text tray with the panel's color without alpha, and enables both bars. The opacity
     * bar moves only when the panel alpha differs from the cached mTextAlpha, because setProgress
     * fires the listener, which writes the alpha back.
     */
    public void checkTextColor() {
        if (mPanel != null) {
            int color = mPanel.getTextColorNoAlpha();

            mPanelColor.setSelectedColor(color);

            mTextAlphaSeekBar.setAlpha(1.0f);
            mTextAlphaSeekBar.setEnabled(true);
            mTextSizeSeekBar.setAlpha(1.0f);
            mTextSizeSeekBar.setEnabled(true);
            mTextColorView.setBackgroundColor(color);

            int textAlpha = mPanel.getTextAlpha();
            if (textAlpha != mTextAlpha) {
                int progress = getProgressByTextAlpha(textAlpha);
                mTextAlphaSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Reselects the spinner row only when no name is cached or the panel's font differs; the cache
     * is updated so a repeat call changes nothing. typefaceFileName.equals is called, so the panel
     * must return a non-null name.
     */
    public void checkTextType() {
        String typefaceFileName = mPanel.getTextTypeFileName();
        if (mTextTypeFileName == null || !typefaceFileName.equals(mTextTypeFileName)) {
            mSpinner.setSelection(PanelUtil.getFontIndex(mContext, typefaceFileName, false));
            mTextTypeFileName = typefaceFileName;
        }
    }

    /**
     * Selects exactly one alignment button; any value other than 1, 3 or 5 falls back to left.
     */
    public void checkTextAlign() {
        mTextAlign = mPanel.getTextAlign();
        switch (mTextAlign) {
        case 1: // CENTER
            mAlignLeft.setSelected(false);
            mAlignCenter.setSelected(true);
            mAlignRight.setSelected(false);
            break;
        case 3: // LEFT
            mAlignLeft.setSelected(true);
            mAlignCenter.setSelected(false);
            mAlignRight.setSelected(false);
            break;
        case 5: // RIGHT
            mAlignLeft.setSelected(false);
            mAlignCenter.setSelected(false);
            mAlignRight.setSelected(true);
            break;
        default:
            mAlignLeft.setSelected(true);
            mAlignCenter.setSelected(false);
            mAlignRight.setSelected(false);
            break;
        }
    }

    /**
     * Moves the size bar only when the panel size differs from mTextSize; the move fires the
     * listener, which sends the size again with pushUndo false.
     */
    public void checkTextSize() {
        int textsize = mPanel.getTextSize();
        if (textsize != mTextSize) {
            int progress = getProgressByTextSize(textsize);
            mTextSizeSeekBar.setProgress(progress);
        }
    }

    /**
     * Mirrors the panel's bold, underline and shadow flags in the buttons' selected state.
     */
    public void checkTextOption() {
        mBold.setSelected(mPanel.getTextBold());
        mUnderline.setSelected(mPanel.getTextUnderline());
        mShadow.setSelected(mPanel.getTextShadow());
    }

    /**
     * Full text resync in a fixed order: color and bars, font, size, alignment, then style flags.
     */
    private void CheckTextInfo() {
        checkTextColor();
        checkTextType();
        checkTextSize();
        checkTextAlign();
        checkTextOption();
    }

    /**
     * Resyncs the tray for a selected text or shape on every layout pass, so the controls follow
     * selection changes without an explicit call.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            CheckTextInfo();
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            checkShapeColor();
        }
    }

    /**
     * On a cell change with a selected text object and the text tray visible, calls the panel's
     * showKeypad with false flags.
     */
    @Override
    public void onCellIdChanged() {
        PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();

        if (panelLayoutDecor != null && panelLayoutDecor.getSelectedObject() != null) {
            if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                if (mTextColorLayout != null && mTextColorLayout.getVisibility() == View.VISIBLE) {
                    mPanel.showKeypad(null, false, false);
                }
            }
        }
    }

    /**
     * Preview mode ignores the change. With a shape or text selected, entering spoid mode hides
     * that tray if visible, with force-close set, and leaving shows it again. With no decor, no
     * selection or another object type, the whole tab is closed on entry and reopened on exit.
     */
    @Override
    public void onSpoidModeChanged(boolean spoidMode) {
        if (mPanel.getEditMode() == PanelLayoutConst.PANEL_EDIT_MODE_PREVIEW) {
            return;
        }

        PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();

        if (panelLayoutDecor == null) {
            openTab(spoidMode ? false : true, false);
            return;
        }

        if (panelLayoutDecor.getSelectedObject() != null) {
            if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
                if (spoidMode) {
                    if (mShapeColorLayout != null && mShapeColorLayout.getVisibility() == View.VISIBLE) {
                        mForceCloseColorTab = true;
                        hide(true, mShapeColorLayout);
                    }
                } else {
                    mForceCloseColorTab = false;
                    show(true, mShapeColorLayout);
                }
            } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                if (spoidMode) {
                    if (mTextColorLayout != null
                            && mTextColorLayout.getVisibility() == View.VISIBLE) {
                        mForceCloseColorTab = true;
                        hide(true, mTextColorLayout);
                    }
                } else {
                    mForceCloseColorTab = false;
                    show(true, mTextColorLayout);
                }
            } else {
                openTab(spoidMode ? false : true, false);
            }
        } else {
            openTab(spoidMode ? false : true, false);
        }
    }

    /**
     * A picked color is applied with an undo snapshot, reflected in the tray and recorded in the
     * history; any other selection goes straight to the history step.
     */
    @Override
    public void onSpoidColorChanged(int color) {
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            onPrepareUndo();

            if (mPanel != null)
                mPanel.setTextColor(color);

            checkTextColor();
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            onPrepareUndo();

            mPanel.setShapeColor(color);

            checkShapeColor();
        }
        onPaletteColorHistorySave(color);
        invalidate();
    }

    /**
     * Live palette change: text color is sent with the caller's pushUndo, and shape color keeps
     * the current alpha. The color is only noted in mLatelyColor; the history is written later by
     * onPaletteColorHistorySave.
     */
    @Override
    public void onPaletteColorChanged(int color, boolean pushUndo) {
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            mTextColorView.setBackgroundColor(color);

            if (mPanel != null)
                mPanel.setTextColor(color, pushUndo);

            checkTextColor();
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            sh_ColorView.setBackgroundColor(color);

            if (mPanel != null)
                mPanel.setShapeColorAlpha(color, mPanel.getShapeAlpha());

            checkShapeColor();
        }
        mLatelyColor = color;
    }

    @Override
    public void onPalettePrepareUndo() {
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT
                || getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            onPrepareUndo();
        }
    }

    /**
     * Called when the palette commits a color; saveColorHistory clears mLatelyColor afterwards.
     */
    @Override
    public void onPaletteColorHistorySave(int color) {
        mLatelyColor = color;
        saveColorHistory();
    }

    /**
     * Showing opens and resyncs the tray for the selected type. Hiding brings back the gallery tab
     * and, based on mForceCloseDecorTab, mForceCloseColorTab and whether the tab is opened,
     * reopens it, closes it, or restores the label height and layout offsets; mColorTabOpen ends
     * false.
     */
    public void setDecorTabColorViewVisibility(boolean colorViewVisible) {
        if (colorViewVisible) {
            if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
                show(true, mShapeColorLayout);
                checkShapeColor();
                mShapeColorLayout.invalidate();
            } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                show(true, mTextColorLayout);
                CheckTextInfo();
                mTextColorLayout.invalidate();
            }
        } else {
            mDecorTabLayout.setVisibility(View.VISIBLE);
            if (!mForceCloseDecorTab && mForceCloseColorTab && isOpened()) {
                openTab(true, false);
            } else if (mForceCloseDecorTab && !mForceCloseColorTab) {
                if (isOpened()) {
                    openTab(false, true);
                } else if (mColorTabOpen) {
                    openTab(false, true);
                } else {
                    if (mPanel != null) {
                        mPanel.setTabHeight(getLabelHeight());
                        mPanel.setLayoutAlign(0);
                        mPanel.setLayoutYOffsetWhenSelectedCell();
                    }
                }
            }
            mColorTabOpen = false;
        }

        // Only the tray for the selected type can stay visible; the other is set gone and its
        // palette hidden. With no text or shape selected, both are hidden, but only when hiding
        // was asked.
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            if (mTextColorLayout != null) {
                mTextColorLayout.setVisibility(View.GONE);
                if (mTextColorPaletteView.getVisibility() == View.VISIBLE)
                    mTextColorPaletteView.setVisibility(View.INVISIBLE);
            }
            if (mShapeColorLayout != null) {
                mShapeColorLayout.setVisibility(colorViewVisible ? View.VISIBLE : View.GONE);
                if (colorViewVisible && sh_PanelColor != null) {
                    // On show, the history and selected color are refreshed; the shape uses its
                    // color without alpha, while text uses getTextColor.
                    sh_PanelColor.historyColorChanged(mPanel.getColorHistoryList());
                    sh_PanelColor.setSelectedColor(mPanel.getShapeColorNoAlpha());
                }
            }
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            if (mShapeColorLayout != null) {
                mShapeColorLayout.setVisibility(View.GONE);
                if (mShapeColorPaletteView.getVisibility() == View.VISIBLE)
                    mShapeColorPaletteView.setVisibility(View.INVISIBLE);
            }

            if (mTextColorLayout != null) {
                mTextColorLayout.setVisibility(colorViewVisible ? View.VISIBLE : View.GONE);
                if (colorViewVisible && mTextColorLayout != null) {
                    mPanelColor.historyColorChanged(mPanel.getColorHistoryList());
                    mPanelColor.setSelectedColor(mPanel.getTextColor());
                }
            }
        } else {
            if (!colorViewVisible) {
                if (mTextColorLayout != null) {
                    mTextColorLayout.setVisibility(View.GONE);
                }
                if (mShapeColorLayout != null) {
                    mShapeColorLayout.setVisibility(View.GONE);
                }
            }
        }
        hidePaletteView();
    }

    public void decorTabColorViewAllGone() {
        openTab(false, false);
    }

    /**
     * While a tray is open, open sets mForceCloseDecorTab and opens the tab, and close clears it
     * and closes the tab. With no tray open and mIsMarginSet false, the tab opens only when asked
     * and not already open; every other request closes it.
     */
    public void decorTabOpen(boolean open) {
        if (mColorTabOpen) {
            if (!open) {
                mForceCloseDecorTab = false;
                openTab(false, false);
            } else {
                mForceCloseDecorTab = true;
                openTab(true, false);
            }
        } else if (!mIsMarginSet) {
            if (open && !isOpened()) {
                mForceCloseDecorTab = true;
                openTab(true, false);
            } else {
                mForceCloseDecorTab = false;
                openTab(false, false);
            }
        }
    }

    /**
     * True only when the tray for the selected type is visible; false when nothing or another type
     * is selected.
     */
    public boolean decorColorViewVisible() {
        boolean visible = false;
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            if (mShapeColorLayout != null && mShapeColorLayout.getVisibility() == View.VISIBLE)
                visible = true;
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            if (mTextColorLayout != null && mTextColorLayout.getVisibility() == View.VISIBLE)
                visible = true;
        }
        return visible;
    }

    public boolean getForceCloseColorTab() {
        return mForceCloseColorTab;
    }

    public boolean isOpenedDecorTab() {
        return isOpened();
    }

    // object types: 0 = none, 2 = text, 3 = shape
    private int getSelectedObjectType() {
        // Any missing link among panel, decor, selection and object info yields
        // PANEL_OBJECT_TYPE_NONE, so callers need no null checks of their own.
        if (mPanel != null) {
            PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();
            if (panelLayoutDecor != null) {
                PanelLayoutObject selectedObject = panelLayoutDecor.getSelectedObject();
                if (selectedObject != null) {
                    PanelDbUtil.ObjectInfo objectInfo = selectedObject.getObjectInfo();
                    if (objectInfo != null) {
                        return objectInfo.type;
                    }
                }
            }
        }
        return PanelLayoutConst.PANEL_OBJECT_TYPE_NONE;
    }

    /**
     * Builds the text tray's paired sets. Open fades alpha to 1 and slides translationY to 0 with
     * deceleration. Close, after a 60 ms delay, animates alpha toward 255 and slides back to
     * COLORTAB_HIDE_HEIGHT. The tray starts transparent and pushed down, and the close set ends in
     * clear, which resets the tray height.
     */
    private void initColorTabAnimation(Context context, final View colorViewLayout) {

        colorViewLayout.setAlpha(0);
        ObjectAnimator mPushInAlphaAnim = ObjectAnimator.ofFloat(colorViewLayout, "alpha", 1f);
        mPushInAlphaAnim.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mOpenAnimator = new AnimatorSet();
        AnimatorSet.Builder mPushInAnimators = mOpenAnimator.play(mPushInAlphaAnim);

        ObjectAnimator mPushOutAlphaAnim = ObjectAnimator.ofFloat(colorViewLayout, "alpha", 255f);
        mPushOutAlphaAnim.setDuration(ANI_DURATION).setInterpolator(new AccelerateInterpolator());
        mPushOutAlphaAnim.setStartDelay(60);
        mCloseAnimator = new AnimatorSet();
        AnimatorSet.Builder mPushOutAnimators = mCloseAnimator.play(mPushOutAlphaAnim);

        colorViewLayout.setTranslationY(COLORTAB_HIDE_HEIGHT);

        ObjectAnimator pushInTranslationY = ObjectAnimator.ofFloat(colorViewLayout, "translationY", 0);
        pushInTranslationY.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mPushInAnimators.with(pushInTranslationY);

        ObjectAnimator pushOutTranslationY = ObjectAnimator.ofFloat(colorViewLayout, "translationY", COLORTAB_HIDE_HEIGHT);
        pushOutTranslationY.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mPushOutAnimators.with(pushOutTranslationY);

        mCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clear(colorViewLayout);
            }
        });
    }

    /**
     * Used when a drag settles closed: cancels any previous run, slides translationY to
     * COLORTAB_HIDE_HEIGHT, and on end resets the height and the object's Y offset. The tray is
     * recorded in mAnimationColorLayout at once, before the animation ends.
     */
    private void playColorTabOpenAnimator(final View colorTab) {
        if (mTabOpenAnimator != null) {
            colorTab.clearAnimation();
            mTabOpenAnimator.cancel();
        }
        mTabOpenAnimator = new AnimatorSet();

        ObjectAnimator pushOutTranslationY = ObjectAnimator.ofFloat(colorTab, "translationY", COLORTAB_HIDE_HEIGHT);
        pushOutTranslationY.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mTabOpenAnimator.play(pushOutTranslationY);

        mTabOpenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clear(colorTab);
                setGroupLayoutYOffset();
            }
        });

        if (mTabOpenAnimator != null)
            mTabOpenAnimator.start();

        mAnimationColorLayout = colorTab;
    }

    /**
     * Used when a drag settles open: slides translationY back to 0, with the same cancel and
     * cleanup.
     */
    private void playColorTabCloseAnimator(final View colorTab) {
        if (mTabCloseAnimator != null) {
            colorTab.clearAnimation();
            mTabCloseAnimator.cancel();
        }
        mTabCloseAnimator = new AnimatorSet();

        ObjectAnimator pushInTranslationY = ObjectAnimator.ofFloat(colorTab, "translationY", 0);
        pushInTranslationY.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mTabCloseAnimator.play(pushInTranslationY);

        mTabCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clear(colorTab);
                setGroupLayoutYOffset();
            }
        });

        if (mTabCloseAnimator != null)
            mTabCloseAnimator.start();
        mAnimationColorLayout = colorTab;
    }

    /**
     * Skips when a tray is already open and this one was last animated. If it was last animated
     * with force-close set, it only sets the tab margin and hides the gallery tab. Otherwise it
     * cancels the close animation; with animate true it starts the open one and sets the panel tab
     * height to the tray height.
     */
    public void show(boolean animate, View colorViewLayout) {

        if (mAnimationColorLayout == colorViewLayout && mColorTabOpen)
            return;
        if (mAnimationColorLayout == colorViewLayout && mForceCloseColorTab) {
            setTabMargin(true);
            mDecorTabLayout.setVisibility(View.GONE);
            return;
        }
        mColorTabOpen = true;

        if (colorViewLayout == mTextColorLayout) {
            if (mCloseAnimator != null) {
                if (colorViewLayout != null)
                    colorViewLayout.clearAnimation();
                mCloseAnimator.cancel();
            }
            if (animate && mOpenAnimator != null) {
                mColorViewVisible = true;
                mDecorTabLayout.setVisibility(View.GONE);
                mOpenAnimator.start();
                mPanel.setTabHeight(colorViewLayout == null ? 0 : colorViewLayout.getHeight());
            }
        } else if (colorViewLayout == mShapeColorLayout) {

            if (mShapeCloseAnimator != null) {
                if (colorViewLayout != null)
                    colorViewLayout.clearAnimation();
                mShapeCloseAnimator.cancel();
            }
            if (animate && mShapeOpenAnimator != null) {
                mColorViewVisible = true;
                mDecorTabLayout.setVisibility(View.GONE);
                mShapeOpenAnimator.start();
                mPanel.setTabHeight(colorViewLayout == null ? 0 : colorViewLayout.getHeight());
            }
        }

        // Sizing happens even without animation: remain height when force-close is set, full
        // height otherwise.
        setGroupLayoutYOffset();

        int height;
        if (mForceCloseColorTab) {
            height = getResources().getDimensionPixelSize(R.dimen.decor_color_remain_height);
            setTabMargin(true);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.decor_color_layout_height);
            setTabMargin(false);
        }

        // Switching to a different tray while force-close is set leaves it collapsed, so both open
        // flags are cleared before the arrow is drawn.
        if (mAnimationColorLayout != colorViewLayout && mForceCloseColorTab) {
            mColorViewVisible = false;
            mColorTabOpen = false;
        }
        setArrowDrawable(mColorTabOpen, colorViewLayout);

        setTabDecoHeight(colorViewLayout, height);

        mAnimationColorLayout = colorViewLayout;

    }

    /**
     * Does nothing when no tray is open or the view is null. The panel tab height drops by
     * COLORTAB_HIDE_HEIGHT when the tray is at full height, and the open animation is cancelled.
     * With animate true, the close animation starts and mColorViewVisible is cleared. The palette
     * is swapped back and the arrow set to open.
     */
    public void hide(boolean animate, View colorViewLayout) {

        if (!mColorTabOpen || colorViewLayout == null)
            return;
        if (mAnimationColorLayout != colorViewLayout) {
            mColorViewVisible = true;
        }
        mColorTabOpen = false;

        if (colorViewLayout.getHeight() >= getResources().getDimensionPixelSize(R.dimen.decor_color_layout_height)) {
            mPanel.setTabHeight(colorViewLayout.getHeight() - COLORTAB_HIDE_HEIGHT);
        }
        mPanel.setLayoutAlign(0);
        if (colorViewLayout == mTextColorLayout) {
            if (mOpenAnimator != null) {
                colorViewLayout.clearAnimation();
                mOpenAnimator.cancel();
            }
            if (animate && mCloseAnimator != null) {
                mColorViewVisible = false;
                mDecorTabLayout.setVisibility(View.GONE);
                mCloseAnimator.start();
            }
        } else if (colorViewLayout == mShapeColorLayout) {
            if (mShapeOpenAnimator != null) {
                colorViewLayout.clearAnimation();
                mShapeOpenAnimator.cancel();
            }
            if (animate && mShapeCloseAnimator != null) {
                mColorViewVisible = false;
                mDecorTabLayout.setVisibility(View.GONE);
                mShapeCloseAnimator.start();
            }
        }

        hidePaletteView();

        setGroupLayoutYOffset();

        mColorTabOpen = false;
        mAnimationColorLayout = colorViewLayout;
        setArrowDrawable(mColorTabOpen, colorViewLayout);
    }

    /**
     * The parameter shadows the field. The arrow shows close when open and open when closed; a
     * view that is neither tray changes nothing.
     */
    private void setArrowDrawable(boolean mColorTabOpen, View colorLayout) {
        if (colorLayout == mTextColorLayout) {
            if (mColorTabOpen) {
                mTextArrowBtn.setImageResource(R.drawable.button_arrow_to_close);
            } else {
                mTextArrowBtn.setImageResource(R.drawable.button_arrow_to_open);
            }
        } else if (colorLayout == mShapeColorLayout) {
            if (mColorTabOpen) {
                mShapeArrowBtn.setImageResource(R.drawable.button_arrow_to_close);
            } else {
                mShapeArrowBtn.setImageResource(R.drawable.button_arrow_to_open);
            }
        }
    }

    /**
     * The tray's layout params must be FrameLayout params; y is reset to 0 after resizing.
     */
    private void setTabDecoHeight(View colorView, int height) {
        if (colorView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) colorView.getLayoutParams();
            params.height = height;
            colorView.setLayoutParams(params);
            colorView.setY(0);
        }
    }

    /**
     * Shape tray version of initColorTabAnimation, filling the mShape animator pair with the same
     * timings and start state.
     */
    private void initShapeColorTabAnimation(Context context, final View colorViewLayout) {
        colorViewLayout.setAlpha(0);
        ObjectAnimator mShapePushInAlphaAnim = ObjectAnimator.ofFloat(colorViewLayout, "alpha", 1f);
        mShapePushInAlphaAnim.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mShapeOpenAnimator = new AnimatorSet();
        AnimatorSet.Builder mShapePushInAnimators = mShapeOpenAnimator.play(mShapePushInAlphaAnim);

        ObjectAnimator mShapePushOutAlphaAnim = ObjectAnimator.ofFloat(colorViewLayout, "alpha", 255f);
        mShapePushOutAlphaAnim.setDuration(ANI_DURATION).setInterpolator(new AccelerateInterpolator());
        mShapePushOutAlphaAnim.setStartDelay(60);
        mShapeCloseAnimator = new AnimatorSet();
        AnimatorSet.Builder mShapeOutAnimators = mShapeCloseAnimator.play(mShapePushOutAlphaAnim);

        colorViewLayout.setTranslationY(COLORTAB_HIDE_HEIGHT);

        ObjectAnimator mShapePushInTranslationY = ObjectAnimator.ofFloat(colorViewLayout, "translationY", 0);
        mShapePushInTranslationY.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mShapePushInAnimators.with(mShapePushInTranslationY);

        ObjectAnimator mShapePushOutTranslationY = ObjectAnimator.ofFloat(colorViewLayout, "translationY", COLORTAB_HIDE_HEIGHT);
        mShapePushOutTranslationY.setDuration(ANI_DURATION).setInterpolator(new DecelerateInterpolator());
        mShapeOutAnimators.with(mShapePushOutTranslationY);

        mShapeCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clear(colorViewLayout);
            }
        });
    }

    /**
     * Resets the tray height to remain or full height according to mForceCloseColorTab and sets
     * the tab margin to match; it is the common last step of drags and close animations.
     */
    private void clear(View colorViewLayout) {
        decorColorViewVisible();
        int height;
        if (mForceCloseColorTab) {
            height = getResources().getDimensionPixelSize(R.dimen.decor_color_remain_height);
            setTabMargin(true);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.decor_color_layout_height);
            setTabMargin(false);
        }

        setTabDecoHeight(colorViewLayout, height);
    }

    /**
     * Asks the selected object, if any, to recompute its group layout Y offset; called after tray
     * or tab height changes.
     */
    private void setGroupLayoutYOffset() {
        if (mPanel != null) {
            PanelLayoutDecor panelLayoutDecor = mPanel.getDecor();
            if (panelLayoutDecor != null) {
                PanelLayoutObject selectedObject = panelLayoutDecor.getSelectedObject();
                if (selectedObject != null) {
                    selectedObject.setGroupLayoutYOffset();
                }
            }
        }
    }

    @Override
    public void onColorSpoidSelected() {
        mPanel.showSpoid(true);
    }

    /**
     * A swatch whose view id is 0 is replaced by the panel_color_preset_00_object color resource
     * before it is applied.
     */
    @Override
    public void onColorItemClick(View view, int color) {
        if (view.getId() == 0) {
            color = getResources().getColor(R.color.panel_color_preset_00_object);
        }

        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            onPrepareUndo();

            mPanel.setTextColor(color);
            mColorViewClick = true;
            checkTextColor();
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            onPrepareUndo();

            mPanel.setShapeColor(color);
            mColorViewClick = true;
            checkShapeColor();
        }
    }

    /**
     * Opens the full palette over the attribute panel of the visible tray, seeded with the current
     * color; after a swatch tap the palette's color circle is reset first.
     */
    @Override
    public void onColorPaletteSelected() {
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            if (mShapeColorLayout.getVisibility() == View.VISIBLE) {
                if (mColorViewClick) {
                    sh_Palette.initPaletteColorCircle();
                    mColorViewClick = false;
                }
                sh_Palette.setSaturShader(mPanel.getShapeColorNoAlpha());
                sh_Palette.invalidate();
                mShapeColorPaletteView.setVisibility(View.VISIBLE);
                mShapeAttributeLayout.setVisibility(View.INVISIBLE);
            }
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            if (mTextColorLayout.getVisibility() == View.VISIBLE) {
                if (mColorViewClick) {
                    mPalette.initPaletteColorCircle();
                    mColorViewClick = false;
                }
                mPalette.setSaturShader(mPanel.getTextColor());
                mPalette.invalidate();
                mTextColorPaletteView.setVisibility(View.VISIBLE);
                mTextAttributeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Swaps the palette back to the attribute panel for the selected type, only if that tray is
     * visible.
     */
    public void hidePaletteView() {
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            if (mShapeColorLayout != null && mShapeColorLayout.getVisibility() == View.VISIBLE) {
                mShapeColorPaletteView.setVisibility(View.INVISIBLE);
                mShapeAttributeLayout.setVisibility(View.VISIBLE);
            }
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            if (mTextColorLayout != null && mTextColorLayout.getVisibility() == View.VISIBLE) {
                mTextColorPaletteView.setVisibility(View.INVISIBLE);
                mTextAttributeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike the other checks, looks at both palettes regardless of selection, so both palette
     * views must have been found during init.
     */
    public boolean isPaletteViewVisible() {
        return mShapeColorPaletteView.getVisibility() == View.VISIBLE
                || mTextColorPaletteView.getVisibility() == View.VISIBLE;
    }

    public boolean isColorViewVisible() {
        boolean visible = false;
        if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
            if (mShapeColorLayout != null && mShapeColorLayout.getVisibility() == View.VISIBLE)
                visible = true;
        } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
            if (mTextColorLayout != null && mTextColorLayout.getVisibility() == View.VISIBLE)
                visible = true;
        }

        return visible;
    }

    /**
     * Adds the pending color to the history; the swatch rows are refreshed only when
     * addColorHistory returns true. The pending color is cleared in every case, so a second call
     * does nothing.
     */
    private void saveColorHistory() {
        if (mLatelyColor != 0 && mPanel.addColorHistory(mLatelyColor)) {
            if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE) {
                sh_PanelColor.historyColorChanged(mPanel.getColorHistoryList());
                sh_PanelColor.setSelectedColor(mLatelyColor);
            } else if (getSelectedObjectType() == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT) {
                mPanelColor.historyColorChanged(mPanel.getColorHistoryList());
                mPanelColor.setSelectedColor(mLatelyColor);
            }
        }
        mLatelyColor = 0;
    }

    /**
     * Spinner adapter that draws each font name in its own typeface; font_path must list a file
     * for every entry of font_list, in the same order.
     */
    public class SampleAdapter extends ArrayAdapter<CharSequence> {
        private LayoutInflater inflater = null;
        private CharSequence[] mFontList = null;
        public int mItemSelected = -1;
        private Context context;
        private final String[] mFontPath;

        private SampleAdapter(Context context, int textViewResourceId, CharSequence[] strings) {
            super(context, textViewResourceId, strings);
            this.context = context;
            mFontList = strings;
            inflater = LayoutInflater.from(context);
            mFontPath = getResources().getStringArray(R.array.font_path);
        }

        /**
         * Reuses convertView when given; a new Typeface is created from the file on each bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(R.layout.font_spinner_item, null);
            }

            TextView text = (TextView) v.findViewById(R.id.font_item);

            text.setTypeface(Typeface.createFromFile(mFontPath[position]));
            text.setText(mFontList[position]);

            return v;
        }

        /**
         * Dropdown rows use their own layout and read font_path again from the context's resources
         * before setting the typeface.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                view = inflater.inflate(R.layout.font_spinner_dropdown_item, parent, false);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(R.id.font_dropdown_item);
            String[] mFontPath = context.getResources().getStringArray(R.array.font_path);

            text.setText(mFontList[position]);
            text.setTypeface(Typeface.createFromFile(mFontPath[position]));
            return view;
        }

    }
}
