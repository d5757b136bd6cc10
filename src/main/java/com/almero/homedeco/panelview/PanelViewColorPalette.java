/*
 * Draws a two-part color picker: a hue area whose rows fade from white at the top through full hue
 * to black at the bottom, and beneath it a bar whose gradient runs from white through the color
 * taken from the area to black. Dragging in the area moves a circle and repaints the bar around
 * the pixel under it, and dragging in the bar moves a thumb. Either way, the bar pixel under the
 * thumb is the picked color reported through Callback. A touch down asks the callback to prepare
 * undo, and a release or cancel saves the final color to history. Both bitmaps are recycled on
 * detach and rebuilt on attach.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.homedeco.R;

/**
 * Color palette view with a color area and a brightness slider bar.
 */
public class PanelViewColorPalette extends View {

	/**
	 * Size of the thumb drawable; its height sets the top margin, and its half-width equals
	 * mMarginL, which centres the thumb on mThumbX.
	 */
	private static final int PORT_THUMB_WIDTH = 60;
	private static final int PORT_THUMB_HEIGHT = 129;

    // MARGIN - Color Palette
    private int mMarginL;
	private int mMarginR;
	private int mMarginT;
	private int mMarginB;

	private int mColorPaletteWidth = 0;
	private int mColorPaletteHeight = 0;
	private int mColorPaletteMiddleMargin = 0;	// Color Palette Middle Padding

	private int mColorSaturWidth = 0;
	private int mColorSaturHeight = 0;

	private int mColorX; // color picker x
	private int mColorY;
	private int mColorW;
	private int mColorH;

	private int mSaturX; // slider bar x
	private int mSaturY;
	private int mSaturW;
	private int mSaturH;

	/**
	 * Which region the current drag is bound to; once set to COLOR or SATUR, the other region
	 * cannot take over until the mode returns to NONE.
	 */
	protected static final int SELECT_MODE_NONE = 0;
	protected static final int SELECT_MODE_COLOR = 1;
	protected static final int SELECT_MODE_SATUR = 2;

	private Paint mSaturPaint;
	private Paint mCirclePaint;
	private Paint mPaintSatOut;
	private Rect mRectSatOut;
	private RectF mRectFSatOut;
	private Rect mRectBaseOut;
	private RectF mRectFBaseOut;

	private Bitmap mSaturBitmap;
	private Bitmap mColorBitmap;

	private Canvas mSaturCanvas;
	private Drawable mThumbNormal;
	private Drawable mThumbPressed;

	private float mThumbX;
	private float mThumbY;
	private float mCircleX;
	private float mCircleY;

	private int mColorValue;
	private int mSaturValue;
	/**
	 * Thumb position divided by bar width; mInitSaturProgress keeps the value computed at
	 * construction.
	 */
	private float mSaturProgress, mInitSaturProgress;

	private int mSelectMode;

    private Callback mCallback;
	public interface Callback {
		public void onPaletteColorChanged(int nColor, boolean bSaveColor);
		public void onPaletteColorHistorySave(int nColor);
		public void onPalettePrepareUndo();
	}

	private boolean mbEnabledColorPalette = true;

	private Context mContext;

	public PanelViewColorPalette(Context context) {
		super(context);
		init(context);
	}

	public PanelViewColorPalette(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PanelViewColorPalette(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

	/**
	 * Builds the hue area bitmap. A hue gradient runs across the width and wraps back to red.
	 * SRC_ATOP lays over it a vertical ramp from opaque white through transparent at mid-height to
	 * opaque black, so the middle row shows pure hues and the top and bottom rows fade to white
	 * and black.
	 */
	private Bitmap getBaseColorBmp(int w, int h){

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// For detailed rainbow color
		int baseHColors[] = {
				0xFFFF0000,
				0xFFFFFF00,
				0xFF00FF00,
				0xFF00FFFF,
				0xFF0000FF,
				0xFFFF00FF,
				0xFFFF0000
		};
		float baseHPos[] = {0, 0.17f, 0.34f, 0.51f, 0.68f, 0.85f, 1};

		int baseVColors[] = {
				0xFFFFFFFF,
				0x00000000,
				0xFF000000
		};
		float baseVPos[] = {0, 0.5f, 1};

		LinearGradient gradientH = new LinearGradient(0, 0, w-1, 0, baseHColors, baseHPos, Shader.TileMode.REPEAT);
		LinearGradient gradientV = new LinearGradient(0, 0, 0, h-1, baseVColors, baseVPos, Shader.TileMode.CLAMP);
		ComposeShader shader_all = new ComposeShader(gradientH, gradientV, PorterDuff.Mode.SRC_ATOP);

		paint.setShader(shader_all);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas( bitmap);

		tmpCanvas.drawRect(0,0,w,h, paint);

		return bitmap;
	}

	private void init(Context context) {
		mContext = context;
		Resources res = this.getResources();

        // Sizes must be loaded first because every position computed below depends on them.
        loadRes();

        setSelectMode(SELECT_MODE_NONE);

		// init variables...
		{
			mMarginL = 30;
			mMarginR = mMarginL;

			int nHeight = PORT_THUMB_HEIGHT;
			int nColorHeight = mColorSaturHeight;
			// Centres the thumb drawable vertically on the bar: with a bar 49 px high, (129 - 49)
			// / 2 = 40, and onDraw shifts the thumb up by 40, so it extends 40 px above and 40 px
			// below the bar.
			mMarginT = (int)((nHeight - nColorHeight) / 2);

            mMarginB = mMarginT;

			mColorX = mMarginL;
			mColorY = 0;
			mColorW = mColorPaletteWidth;
			mColorH = mColorPaletteHeight;

			mSaturX = mColorX;
			mSaturY = mColorY + mColorH + mColorPaletteMiddleMargin;
			mSaturW = mColorSaturWidth;
			mSaturH = mColorSaturHeight;

			// The thumb starts at the bar's middle, where the gradient equals the chosen color
			// exactly.
			mThumbX = mSaturX + mSaturW / 2;
			mThumbY = mSaturY;

			mColorBitmap = getBaseColorBmp(mColorPaletteWidth, mColorPaletteHeight);
		}

		// Load Resources - Color Slider Bar...
		{
			// Get color picker bitmap

			mThumbNormal = res.getDrawable(R.drawable.v_note_black_picker_nor);
			mThumbPressed = res.getDrawable(R.drawable.v_note_black_picker_touch);
			mThumbNormal.setBounds(0, 0, PORT_THUMB_WIDTH, PORT_THUMB_HEIGHT);
			mThumbPressed.setBounds(0, 0, PORT_THUMB_WIDTH, PORT_THUMB_HEIGHT);

			mSaturValue = 0xff000000; // Black
			// Progress is measured from the view's left edge, not the bar's: with mSaturX 30 and
			// width 600, mThumbX 330 gives 0.55, and setPalette turns 0.55 back into 330.
			mSaturProgress = mThumbX / mSaturW;
			mInitSaturProgress = mSaturProgress;

			mSaturPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mSaturPaint.setStyle(Paint.Style.FILL);

			mSaturBitmap = Bitmap.createBitmap(mSaturW, mSaturH, Bitmap.Config.ARGB_8888);
			mSaturCanvas = new Canvas(mSaturBitmap);

			mCirclePaint = new Paint();
			mCirclePaint.setColor(Color.WHITE);
			mCirclePaint.setStyle(Paint.Style.STROKE);
			mCirclePaint.setStrokeWidth(10);

			// Fills the bar bitmap now so getPixel returns a gradient color before anything has
			// been picked.
			setSaturShader(0xff000000);
		}

		// init new Graphics...
		{
			mRectSatOut = new Rect(mSaturX, mSaturY, mSaturX + mSaturW, mSaturY + mSaturH);
			mRectFSatOut = new RectF(mRectSatOut);

			mPaintSatOut = new Paint();
			mRectBaseOut = new Rect(mColorX, mColorY, mColorX + mColorW, mColorY + mColorH);
			mRectFBaseOut = new RectF(mRectBaseOut);

			// Translucent black outline drawn around both the area and the bar.
			mPaintSatOut.setColor(0x40000000);
			mPaintSatOut.setStrokeWidth(2);
			mPaintSatOut.setStyle(Paint.Style.STROKE);
		}
	}

	public int getColorValue(){
		return mColorValue;
	}

	public int getSaturValue(){
		return mSaturValue;
	}

	public void setSaturValue(int nValue) {
		mSaturValue = nValue;
	}

	public float getSaturProgress(){
		return mSaturProgress;
	}

	public float getInitSaturProgress() {
		return mInitSaturProgress;
	}

	/**
	 * Restores a previous state: the bar is repainted around nColorValue, which setSaturShader
	 * records as mColorValue again, and the thumb is placed from the progress; the circle position
	 * is left unchanged.
	 */
	public void setPalette(int nColorValue, int nSaturValue, float fSaturProgress) {
		mColorValue = nColorValue;
		mSaturValue = nSaturValue;
		mSaturProgress = fSaturProgress;
		setSaturShader(mColorValue);
		mThumbX = mSaturW * mSaturProgress;
		invalidate();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Clears any drag binding so a gesture interrupted by a visibility change does not leave a
		// region locked.
		setSelectMode(SELECT_MODE_NONE);
	}

	@Override
	public void setLayoutParams( ViewGroup.LayoutParams params) {
		// Ignores the requested size and uses the drawing's extent: the margins on both sides of
		// the area for width, and from the top down to the bar plus the bottom margin for height.
		params.width = mMarginL + mColorW + mMarginR;
		params.height = mSaturY + mSaturH + mMarginB;

	    super.setLayoutParams( params);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Rebuilds what onDetachedFromWindow recycled; the bar is repainted with mColorValue so
		// the last chosen color survives detaching.
		if( mColorBitmap == null) {
			mColorBitmap = getBaseColorBmp(mColorPaletteWidth, mColorPaletteHeight);
		}

		if( mSaturBitmap == null) {
			mSaturBitmap = Bitmap.createBitmap(mSaturW, mSaturH, Bitmap.Config.ARGB_8888);
			mSaturCanvas = new Canvas(mSaturBitmap);
			setSaturShader(mColorValue);
		}
	}

	/**
	 * These bitmaps are freed here and rebuilt in onAttachedToWindow.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if( mColorBitmap != null) {
			mColorBitmap.recycle();
			mColorBitmap = null;
		}

		if( mSaturBitmap != null) {
			mSaturBitmap.recycle();
			mSaturBitmap = null;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // 1. Color Palette
		if(mColorBitmap != null){
			canvas.drawBitmap( mColorBitmap, mColorX, mColorY, null);
		}
		canvas.drawRoundRect( mRectFBaseOut, 3, 3, mPaintSatOut);
		// The circle's radius reuses its stroke width of 10.
		canvas.drawCircle( mCircleX, mCircleY, mCirclePaint.getStrokeWidth(), mCirclePaint);


		// 2. Slider Bar
		canvas.drawRect( mSaturX, mSaturY, mSaturX + mSaturW, mSaturY + mSaturH, mSaturPaint);
		canvas.drawRoundRect( mRectFSatOut, 3, 3, mPaintSatOut);
		if( mSelectMode == SELECT_MODE_SATUR){
			if(mThumbPressed != null){
				canvas.save();
				// Subtracting the margins centres the thumb drawable on mThumbX, because mMarginL
				// (30) is half of its 60 px width.
				canvas.translate( mThumbX - mMarginL, mThumbY - mMarginT);
				mThumbPressed.draw(canvas);
				canvas.restore();
			}
		}else{
			if(mThumbNormal != null){
				canvas.save();
				canvas.translate( mThumbX - mMarginL, mThumbY - mMarginT);
				mThumbNormal.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent( MotionEvent event) {
		switch (event.getAction()) {
		// When Touch Down.
		case MotionEvent.ACTION_DOWN:
			// Down only prepares undo; which region the gesture binds to is decided by the first
			// setMove call, from a move or a release.
			onPalettePrepareUndo();
			break;
		// When finish to select color.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Applies the final touch position before the mode is cleared, then reads the bar
			// pixel under the thumb as the color to store in history.
			setMove(event.getX(), event.getY());
			setSelectMode(SELECT_MODE_NONE);
			invalidate();

			int color = mSaturBitmap.getPixel((int) mThumbX - mSaturX, (int) mThumbY - mSaturY);
			onPaletteColorHistorySave(color);
			break;
		// When user move palette cursor.
		case MotionEvent.ACTION_MOVE:
			setMove(event.getX(), event.getY());
			break;
		}

		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Repaints the bar bitmap as a gradient from white at x 0 through col at the middle to black
	 * at mSaturW, and records col as mColorValue. The gradient is drawn into the bitmap so
	 * getPixel can read it back.
	 */
	public void setSaturShader(int col) {

		int colors[] = {
				0xFFFFFFFF,
				col,
				0xFF000000
		};
		float pos[] = {0, 0.5f, 1};

		Shader saturShader = new LinearGradient(0, 0, mSaturW, 0, colors, pos, Shader.TileMode.CLAMP);

		mSaturPaint.setShader(saturShader);
		mSaturCanvas.drawPaint(mSaturPaint);

		mColorValue = col;
	}

	public void initPaletteColorCircle() {
		mCircleX = 0;
		mCircleY = 0;
	}

	/**
	 * Reads the bar pixel under the thumb, so the reported color is the area color lightened
	 * toward white or darkened toward black by the thumb position. It does nothing while the bar
	 * bitmap is recycled.
	 */
	private void setPaletteColorChanged(boolean bSaveColor) {
		// Get color value
		if( mSaturBitmap != null){
			int nColor;
			nColor = mSaturBitmap.getPixel((int) mThumbX - mSaturX, (int) mThumbY - mSaturY);

			if( mCallback != null)
			    mCallback.onPaletteColorChanged(nColor, bSaveColor);

			mSaturValue = nColor;
			mSaturProgress = mThumbX / mSaturW;
		}
	}

	private void setMove(float x, float y) {
		setMove( x, y, false);
	}

	/**
	 * The region containing the touch binds the drag only if the other region has not already;
	 * once bound, positions outside it are clamped to its edges instead of switching regions.
	 */
	private void setMove(float x, float y, boolean bSaveColor) {
		//멈추거나 이동시 각 모드별 x, y값을 계산한다.
		if(getEnabledColorPalette()) {
			if( mSelectMode != SELECT_MODE_SATUR &&
					x >= mColorX && x < mColorX + mColorW &&
					y >=mColorY && y < mColorY + mColorH) {
				setSelectMode( SELECT_MODE_COLOR);
			}else if( mSelectMode != SELECT_MODE_COLOR &&
					x >= mSaturX && x < mSaturX + mSaturW &&
					y >=mSaturY && y < mSaturY + mSaturH) {
				setSelectMode( SELECT_MODE_SATUR);
			}

			if( mSelectMode == SELECT_MODE_COLOR) {
				mCircleX = x;
				mCircleY = y;

				// Clamping keeps the pixel read inside the bitmap; the last valid x is mColorX +
				// mColorW - 1.
				if( mCircleX < mColorX)
					mCircleX = mColorX;
				if( mCircleX >= mColorX + mColorW)
					mCircleX = mColorX + mColorW - 1;
				if( mCircleY < mColorY)
					mCircleY = mColorY;
				if( mCircleY >= mColorY + mColorH)
					mCircleY = mColorY + mColorH - 1;

				int nColor;
				// get color value
				nColor = mColorBitmap.getPixel((int) mCircleX - mColorX, (int) mCircleY - mColorY);
				// The area pixel becomes the bar's middle color, but the reported color is still
				// read from the bar at the unchanged thumb position.
				setSaturShader(nColor);
				setPaletteColorChanged(bSaveColor);
				invalidate();
			}
			else if( mSelectMode == SELECT_MODE_SATUR) {
				// Only x follows the touch; mThumbY stays on the bar's top row and is only
				// clamped.
				mThumbX = x;
				if( mThumbX < mSaturX)
					mThumbX = mSaturX;
				if( mThumbX >= mSaturX + mSaturW)
					mThumbX = mSaturX + mSaturW - 1;
				if( mThumbY < mSaturY)
					mThumbY = mSaturY;
				if( mThumbY >= mSaturY + mSaturH)
					mThumbY = mSaturY + mSaturH - 1;

				setPaletteColorChanged(bSaveColor);
				invalidate();
			}
		}
	}

	private void setSelectMode(int nMode) {
		mSelectMode = nMode;
	}

	private void onPalettePrepareUndo() {
        if( mCallback != null)
            mCallback.onPalettePrepareUndo();
	}

	private void onPaletteColorHistorySave(int nColor) {
		if( mCallback != null)
			mCallback.onPaletteColorHistorySave(nColor);
	}

    private void loadRes() {
        Resources res = this.getResources();

        mColorPaletteWidth = res.getDimensionPixelSize(R.dimen.color_palette_width);
        // The bar shares the area's width, so both line up under the same left margin.
        mColorSaturWidth = mColorPaletteWidth;

        mColorPaletteHeight = res.getDimensionPixelSize(R.dimen.color_palette_height);

        mColorSaturHeight =  res.getDimensionPixelSize(R.dimen.color_palette_brightness_bar_height);

        mColorPaletteMiddleMargin = res.getDimensionPixelSize(R.dimen.color_palette_padding_middle);
    }

	/**
	 * When disabled, setMove ignores touches, but touch down still prepares undo and release still
	 * saves the bar color to history.
	 */
	public void setEnabledColorPalette( boolean bEnabled) {
		mbEnabledColorPalette = bEnabled;
	}

	public boolean getEnabledColorPalette() {
		return mbEnabledColorPalette;
	}
}
