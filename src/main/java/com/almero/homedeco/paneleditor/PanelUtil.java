/*
 * Static helpers for the panel editor: one shared toast, screen measurements cached in static
 * fields, rounded float and bit-mask tests, lookups into the font_path string array, bitmap file
 * output, package label and launch, and view teardown. The display, density, content top and
 * status bar height are each looked up once. Density and the two heights are kept only once a
 * positive value is found and are never refreshed after that. Every showToast overload writes into
 * the same mToast, so a new message replaces the current toast instead of queuing behind it. The
 * gravity overload and the plain overloads differ in whether they reuse that toast.
 */
package com.almero.homedeco.paneleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.almero.homedeco.Model;
import com.almero.homedeco.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PanelUtil {
    /**
     * Zero means "not read yet"; getDensity fills it on first use.
     */
    private static float            mDensity;
    private static Display          mDisplay          = null;
    /**
     * Both heights stay 0 until a positive measurement is stored, so a 0 result is looked up again
     * on the next call.
     */
    private static int              mContentViewTop;
    private static int              mStatusBarHeight;

    public static final String      ANDROID_DEFAULT_FONT = "/system/fonts/Roboto-Regular.ttf";
    private static Toast            mToast  = null;

    public static void showToast(Context cxt, CharSequence msg, int duration) {
        // A toast placed at the top by the gravity overload is dropped here, while a toast with
        // any other gravity is reused and keeps the gravity it already had.
        if (mToast != null && mToast.getGravity() == Gravity.TOP) {
            mToast.cancel();
            mToast = null;
        }
        if (mToast == null) {
            // The empty text and short length are placeholders that the next lines overwrite.
            mToast = Toast.makeText(cxt, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.setDuration(duration);
        mToast.show();
    }

    public static void showToast(Context cxt, int textID, int duration) {
        showToast(cxt, cxt.getResources().getText(textID), duration);
    }

    public static void showToast(Context cxt, int textID, int duration,
            int gravity, int xOffset, int yOffset) {
        // The previous toast is always discarded so that the new gravity and offsets go onto a
        // fresh toast.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        if (mToast == null) {
            mToast = Toast.makeText(cxt, "", Toast.LENGTH_SHORT);
        }
        mToast.setGravity(gravity, xOffset, yOffset);
        mToast.setText(cxt.getResources().getText(textID));
        mToast.setDuration(duration);
        mToast.show();
    }

    /**
     * The first context's WindowManager supplies the display, and contexts passed in later calls
     * are ignored.
     */
    public static Display getDisplay(Context context) {
        return mDisplay != null ? mDisplay :
            (mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                         .getDefaultDisplay());
    }

    public static float getDensity(Context context) {
        if (mDensity > 0.0f) return mDensity;
        DisplayMetrics dm = new DisplayMetrics();
        getDisplay(context).getMetrics(dm);
        mDensity = dm.density;
        return mDensity;
    }

    public static int getContentViewTop(Activity context) {
        // If the content view has not been laid out yet, getTop gives 0, nothing is cached and the
        // lookup repeats next time.
        if(mContentViewTop > 0) return mContentViewTop;
        Window window = context.getWindow();
        if(window != null) {
            mContentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        }
        return mContentViewTop;
    }

    public static int getStatusBarHeight(Activity context) {
        if(mStatusBarHeight > 0) return mStatusBarHeight;
        Window window = context.getWindow();
        if(window != null) {
            Rect rect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top of the visible display frame is where the window's visible area starts below
            // the status bar, so it is used as that bar's height.
            mStatusBarHeight = rect.top;
        }
        return mStatusBarHeight;
    }

    public static int getTitleBarHeight(Activity context) {
        // For example, a content top of 120 and a status bar of 48 give 72.
        return PanelUtil.getContentViewTop(context)
                - PanelUtil.getStatusBarHeight(context);
    }

    public static boolean equalf(float f1, float f2) {
        // Compares to two decimals after rounding: 1.234 and 1.2349 both become 123 and match,
        // while 1.234 and 1.236 become 123 and 124. Math.round clamps to the int range, so all
        // values above about 2.1e7 compare equal.
        int i1 = Math.round(f1*100);
        int i2 = Math.round(f2*100);
        return (i1 == i2);
    }

    public static boolean containBit(int target, int bit) {
        // True only if every set bit of bit is also set in target; with target 0x09, bit 0x08 is
        // true, bit 0x18 is false, and bit 0 is always true.
        return ((target & bit) == bit);
    }

    public static boolean isValidIndex(int index, int[] resTable) {
        if (index >= 0 && index < resTable.length) {
            return true;
        }
        return false;
    }

    public static boolean isValidIndex(int index, Object[] objTable) {
        if (index >= 0 && index < objTable.length) {
            return true;
        }
        return false;
    }

    /**
     * The loop does not stop at a match, so with duplicates the last matching index is returned;
     * -1 means not found.
     */
    public static int getResIndex(int resId, int[] resTable) {
        int index = -1;
        int cntRes = resTable.length;
        for (int i = 0; i < cntRes; i++) {
            if (resTable[i] == resId) {
                index = i;
            }
        }
        return index;
    }

    public static String getFontPathName(Context context, int fontIndex) {
        String[] font_path = context.getResources().getStringArray(R.array.font_path);
        // Any out-of-range index, negative or too large, falls back to the system Roboto path.
        return (fontIndex < font_path.length && fontIndex >= 0) ? 
                font_path[fontIndex] : 
                PanelUtil.ANDROID_DEFAULT_FONT;
    }
    
    public static boolean hasFontFile(Context context, String sFontPath) {
        
        boolean bResult = false;
        
        String[] font_path = context.getResources().getStringArray(R.array.font_path);
        // Needs an exact, case-sensitive string match with an entry of font_path.
        for( String sitem : font_path){
            if( sitem.equals(sFontPath) ){
                bResult = true;
                break;
            }
        }
        
        return bResult;
    }

    /**
     * Returns the position of path in font_path, optionally remapped for export. A path that is
     * not listed returns 0, the same as the first entry.
     */
    public static int getFontIndex(Context context, String path, boolean bExport) {
        int fontIndex = 0;
        
        String[] font_path = context.getResources().getStringArray(R.array.font_path);
        for (String sitem : font_path) {
            if (sitem.equals(path)) {
                fontIndex = (bExport) ? getCorrectionFontIndex(fontIndex)
                        : fontIndex;
                return fontIndex;
            } else {
                fontIndex++;
            }
        }
        
        return 0;
    }
    
    
    // Font Index 보정
    public static int getCorrectionFontIndex(int fontIndex) {
        int correctionFontIndex = fontIndex;
        // Indices change only when Model.isOver(2048) is true; otherwise, and for index 0 or
        // indices above 3, the value passes through.
        if (Model.isOver(2048) ){
            // Export map: 1 becomes 3, 2 becomes 1, 3 becomes 2.
            switch (fontIndex) {
            case 0:
                break;
            case 1:
                correctionFontIndex = 3;
                break;
            case 2:
                correctionFontIndex = 1;
                break;
            case 3:
                correctionFontIndex = 2;
                break;
            default:
                break;
            }
            
        }
        
        return correctionFontIndex;
    }
    public static int getCorrectionFontIndexForImport(int fontIndex) {
        int correctionFontIndex = fontIndex;
        if (Model.isOver(2048) ){
            // Import map: 1 becomes 2, 2 becomes 3, 3 becomes 1, the inverse of the export map
            // (export turns 2 into 1, and import turns 1 back into 2).
            switch (fontIndex) {
            case 0:
                break;
            case 1:
                correctionFontIndex = 2;
                break;
            case 2:
                correctionFontIndex = 3;
                break;
            case 3:
                correctionFontIndex = 1;
                break;
            default:
                break;
            }
        }
        
        return correctionFontIndex;
    }

    public static void setStringTypeface(Context context, EditText et,
            String textTypeFileName) {
        // createFromFile throws a RuntimeException when the font file cannot be loaded. The
        // fallback to the default font has no catch of its own.
        try {
            et.setTypeface(Typeface
                    .createFromFile(textTypeFileName));
        } catch (RuntimeException r) {
            Log.d("PanelUtil", "native typeface cannot be made, " + "textTypeFileName : "
                    + textTypeFileName);
            et.setTypeface(Typeface
                    .createFromFile(PanelUtil.ANDROID_DEFAULT_FONT));
            
        }
    }

    /**
     * Returns false for a null bitmap, a file that cannot be opened or a failed compress. Quality
     * 100 has no effect on lossless formats such as PNG.
     */
    public static boolean compressBitmap(Bitmap bm, String fileName, Bitmap.CompressFormat format) {
        if (bm != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName);
            } catch (FileNotFoundException e) {
                return false;
            }

            // Quality 100 asks for the best quality on lossy formats such as JPEG.
            boolean bCompressed = bm.compress(format, 100, fos);
            try {
                // The compress result is returned only if closing the stream also succeeds.
                fos.close();
                return bCompressed;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
    
    public static boolean compressBitmap(Bitmap bm, String filePath, String fileName, Bitmap.CompressFormat format) {
        // The name is joined to the folder with "/". mkdir creates only the last folder level and
        // its result is ignored, so a missing parent makes the file open fail and the call returns
        // false.
        String imageName = filePath + "/" + fileName;
        
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        
        return compressBitmap(bm, imageName, format);
    }

    public static String getApplicationLabel(Context context, String packageName, String defaultStr) {
        // A null or empty package name, or a package that is not installed, yields defaultStr.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                CharSequence charSequence = ai.loadLabel(context.getPackageManager());
                return charSequence.toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return defaultStr;
    }

    public static boolean launchIntentForPackage(Context context, String packageName, String failText) {
        boolean bResult = false;

        PackageManager pm = context.getPackageManager();

        try {
            // Used only as an install check: it throws NameNotFoundException when the package is
            // absent.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            // An installed package with no launch intent still returns true without starting
            // anything.
            if (intent != null) {
                context.startActivity(intent);
            }
            bResult = true;
            
        } catch (PackageManager.NameNotFoundException e) {
            if(!TextUtils.isEmpty(failText)) {
                // Goes through the shared toast, so it replaces any toast already showing.
                PanelUtil.showToast(context, failText, Toast.LENGTH_SHORT);
            }
            e.printStackTrace();
            
        }

        return bResult;
    }

    /**
     * Walks the view tree depth-first, clearing backgrounds, image drawables and child lists so
     * the views stop holding those drawables.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackgroundDrawable(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }


            // AdapterView does not support removeAllViews and throws if it is called, so its
            // children are cleared individually but stay attached.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView)root).setImageDrawable(null);
        }
    }

    /**
     * @param context
     * @param drawable_id
     *            진행 하려는 bitmap파일 id
     * @return resource Bitmap
     */
    public static Bitmap getDrawableToBitmap(Context context, int drawable_id) {
        // Throws a ClassCastException if the resource is not a BitmapDrawable.
        BitmapDrawable src = (BitmapDrawable)context.getResources().getDrawable(drawable_id);
        return src.getBitmap();
    }

    /**
     * Writes into drawSize a size whose longer side is at most
     * PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH, keeping the aspect ratio and truncating the other
     * side. With a limit of 100, a 400x150 image gives 100x37, and smaller images keep their size.
     * Square images take the height branch.
     */
    public static void getDrawCellSize(Point drawSize, int imgWidth, int imgHeight) {
        if (imgWidth > imgHeight) {
            if (imgWidth > PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH) {
                float ratio = ((float)PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH / (float)imgWidth);
                drawSize.x = PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH;
                drawSize.y = (int)(imgHeight * ratio);
            } else {
                drawSize.x = imgWidth;
                drawSize.y = imgHeight;
            }

        } else {
            if (imgHeight > PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH) {
                float ratio = ((float)PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH / (float)imgHeight);
                drawSize.y = PanelTabDecor.DRAWING_TOOL_IMAGE_WIDTH;
                drawSize.x = (int)(imgWidth * ratio);
            } else {
                drawSize.x = imgWidth;
                drawSize.y = imgHeight;
            }
        }
    }



}
