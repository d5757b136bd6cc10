/*
 * Converts the panel editor's in-memory cell and object models to and from DecoItemInfo rows kept
 * through DecoApplication.getDb(), and renders the same models as "<favorite" attribute blocks and
 * as plain-text dumps for export. A cell is stored as up to five rows, one per sub-info kind
 * (layout, background, frame, live sticker or widget area, launcher): the parseCell* methods build
 * them, saveCellInfo writes them, and getCellInfoList merges them back into one CellInfo by
 * sub-info. Objects are stored one row each, with the attributes that have no row column packed as
 * JSON by makeJSONObjString and restored by parseJSONObjString. Further helpers create export
 * directories, build image file names and make or read the JSON for margins, app launch targets
 * and folders. The only shared static state is the counter that gives each new ObjectInfo its
 * uniqueId.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.almero.homedeco.Debug;
import com.almero.homedeco.DecoApplication;
import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.paneleditor.AppEntry;
import com.almero.homedeco.paneleditor.DesignShareConst;
import com.almero.homedeco.paneleditor.PanelConst;
import com.almero.homedeco.paneleditor.PanelUtil;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.utils.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelDbUtil {

	private static final String LOG_TAG = "PanelDbUtil";

	// Launcher Database
	public final static int LAUNCHER_DB_VERSION = 1;

	/**
	 * Key for the format version in every JSON string made here; each parser reads it with getInt
	 * and discards the value, so it acts only as a required field and a string without it fails at
	 * that point, before any other field is read.
	 */
	public final static String JSON_VERSION = "version";
	/* for folder save */
	public final static String JSON_FOLDER_STRING = "jsonfolderstring";
	/**
	 * The folder name is stored Base64-encoded under this key so any characters survive;
	 * parseJSONFolderNameBase64Data decodes it and getCellInfoList prefers it over the row's own
	 * title.
	 */
	public final static String JSON_FOLDER_NAME_BASE64_DATA = "jsonfoldername";
	/* for margin save */
	public final static String MARGIN_X  = "marginX";
	/**
	 * Keys for the four MarginXY fields, written by makeJSONMarginString and read back by
	 * parseJSONMarginString.
	 */
	public final static String MARGIN_Y  = "marginY";
	public final static String MARGIN_XX = "marginXX";
	public final static String MARGIN_YY = "marginYY";
	/* for shortCut save */
	public final static String APP_PACKAGE			= "packageName";
	public final static String APP_CLASS			= "ClassName";
	public final static String SHORTCUT_INTENT		= "intent";
	/**
	 * Written in place of a null intent; parseJSONAppString leaves the entry's intent unset when
	 * it reads this value, and getCellInfoList relies on that to tell an app (no intent) from a
	 * shortcut (intent present).
	 */
	public final static String NO_INTENT			= "no intent";

	// ObjectsInfo Database
	public final static int OBJECTS_DB_VERSION 				= 1;
	/**
	 * Keys of the object JSON; type, pivot and degree are written for every object, the text keys
	 * only for text objects.
	 */
	public final static String OBJECTS_TYPE 				= "type";
	public final static String OBJECTS_PIVOTX 				= "pivotX";
	public final static String OBJECTS_PIVOTY 				= "pivotY";
	public final static String OBJECTS_DEGREE 				= "degree";
	public final static String OBJECTS_TEXT 				= "text";
	/**
	 * Text is stored twice: plainly under OBJECTS_TEXT after emoji handling, and as Base64 of the
	 * raw bytes here; the parser prefers this key and falls back to OBJECTS_TEXT when it is
	 * missing or fails to decode.
	 */
	public final static String OBJECTS_TEXT_BASE64_DATA 	= "text_base64_data";
	public final static String OBJECTS_TEXTSIZE 			= "textsize";
	public final static String OBJECTS_TEXTCOLOR 			= "textColor";
	/**
	 * The font index is the fallback for OBJECTS_TEXTTYPE_FILENAME: parseJSONObjString uses it
	 * when the file name is missing or the named font file is not present.
	 */
	public final static String OBJECTS_TEXTTYPE 			= "textType";
	public final static String OBJECTS_TEXTTYPE_FILENAME 	= "textTypeFileName";
	public final static String OBJECTS_TEXTALIGN 			= "textAlign";
	public final static String OBJECTS_TEXTBOLD 			= "textbold";
	public final static String OBJECTS_TEXTUNDERLINE 		= "textunderline";
	public final static String OBJECTS_TEXTSHADOW 			= "textshadow";
	public final static String OBJECTS_TEXTITALIC 			= "textitalic";

	/**
	 * Pairs a cell id with the id it is changed to; both are set once in the constructor.
	 */
	public static class ChangedCellInfo {
		public int originId;
		public int changeId;

		public ChangedCellInfo(int origin, int changeTo){
			originId = origin;
			changeId = changeTo;
		}
	}

	/**
	 * Static counter behind ObjectInfo.uniqueId; it restarts at 0 each time the process starts and
	 * uniqueId is not written to the row, so ids only tell objects apart within one run.
	 */
	private static int mUnique = 0;
	private static int getUniqueSeq(){
		return mUnique++;
	}

	/**
	 * One grid cell of a panel with everything its sub-info rows carry: geometry, background,
	 * frame, launch target, live sticker and cached bitmaps.
	 */
	public static class CellInfo {
		public int cellId;
		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;
		public int cellPadding;
		public int bgColor;
		public int bgIndex;
		public Bitmap bgImage;
		public int frameIndex;
		public int type; /* none = 0, app = 1, folder = 2, live sticker = 3, shortcut = 4, widget area = 5 */

		/**
		 * -1 means no live sticker; parseCellLiveSticker and getCellLiveStickerString only emit a
		 * live-sticker row when this is 0 or more.
		 */
		public int liveIndex;
		/**
		 * livePosX/livePosY and liveWidth serve both the live sticker and the launcher icon: both
		 * kinds of row store them as cellX/cellY (and spanX for the launcher), and getCellInfoList
		 * reads them back from whichever row comes.
		 */
		public int livePosX;
		public int livePosY;
		public int liveWidth;
		/**
		 * Only persisted when cellPadding is greater than 0, as JSON in the layout row's itemInfo.
		 */
		public MarginXY liveMargin;
		public int imageColor;
		public int iconIndex;
		public String title;
		public String action;
		public int skipDraw;

		public Bitmap iconImage;
		/**
		 * init leaves frameImage untouched and neither clone variant sets it, so a clone starts
		 * with frameImage null.
		 */
		public Bitmap frameImage;

		/**
		 * Image stored with the layout row; getCellInfoList fills it from that row's bitmap.
		 */
		public Bitmap captureImage;

		public CellInfo(){
			// -1 marks a cell without an id; getCellInfoList only sets cellId from a layout row.
			init(-1);
		}

		public CellInfo(int cellid){
			init(cellid);
		}

		/**
		 * Resets every field except frameImage to its empty value; bitmaps held before are dropped
		 * without being recycled, so call recycle first if they are no longer needed elsewhere.
		 */
		public void init(int cellid){
			cellId = cellid;
			cellX = 0;
			cellY = 0;
			// Spans start at 1, so a fresh cell covers one grid square rather than none.
			spanX = 1;
			spanY = 1;
			cellPadding = 0;
			bgColor = 0;
			bgIndex = -1;
			bgImage = null;
			frameIndex = -1;
			type = PanelLayoutConst.PANEL_LAUNCH_TYPE_NONE;

			liveIndex = -1;
			livePosX = 0;
			livePosY = 0;
			liveWidth = 0;
			// A new MarginXY on each init keeps cells from sharing one margin object.
			liveMargin = new MarginXY();
			imageColor = 0;
			iconIndex = -1;
			title = "";
			action = "";
			skipDraw = 0;
			iconImage = null;
			captureImage = null;
		}

		@Override
		public CellInfo clone() {
			// The default clone makes its own copy of the background bitmap.
			return clone(true);
		}

		/**
		 * iconImage and captureImage are shared by reference, so recycling them on one cell breaks
		 * the other; the background bitmap is copied only when copyBg is true. Only liveMargin X
		 * and Y are copied, while XX and YY stay 0 in the clone.
		 */
		public CellInfo clone(boolean copyBg) {

			CellInfo cell = new CellInfo();

			cell.cellId = cellId;
			cell.cellX = cellX;
			cell.cellY = cellY;
			cell.spanX = spanX;
			cell.spanY = spanY;
			cell.cellPadding = cellPadding;
			cell.bgColor = bgColor;
			cell.bgIndex = bgIndex;
			cell.bgImage = bgImage;
			if(bgImage!=null && copyBg){
				// A mutable ARGB_8888 copy, so recycling or editing the original bitmap later
				// leaves the clone's background intact.
				cell.bgImage= bgImage.copy(Bitmap.Config.ARGB_8888, true);
			}
			cell.frameIndex = frameIndex;
			cell.type = type;
			cell.liveIndex = liveIndex;
			cell.livePosX = livePosX;
			cell.livePosY = livePosY;
			cell.liveWidth = liveWidth;
			cell.liveMargin.X = liveMargin.X;
			cell.liveMargin.Y = liveMargin.Y;
			cell.imageColor = imageColor;
			cell.iconIndex = iconIndex;
			cell.title = title;
			cell.action = action;
			cell.skipDraw = skipDraw;

			cell.captureImage = captureImage;
			cell.iconImage = iconImage;

			return cell;
		}

		/**
		 * Like clone(true) but also gives the clone its own copies of captureImage and iconImage,
		 * so either cell can be recycled without harming the other; frameImage and the margin's
		 * XX/YY are still not carried over.
		 */
		public CellInfo cloneAll() {

			CellInfo cell = new CellInfo();

			cell.cellId = cellId;
			cell.cellX = cellX;
			cell.cellY = cellY;
			cell.spanX = spanX;
			cell.spanY = spanY;
			cell.cellPadding = cellPadding;
			cell.bgColor = bgColor;
			cell.bgIndex = bgIndex;
			cell.bgImage = bgImage;
			if(bgImage!=null){
				cell.bgImage= bgImage.copy(Bitmap.Config.ARGB_8888, true);
			}
			cell.frameIndex = frameIndex;
			cell.type = type;
			cell.liveIndex = liveIndex;
			cell.livePosX = livePosX;
			cell.livePosY = livePosY;
			cell.liveWidth = liveWidth;
			cell.liveMargin.X = liveMargin.X;
			cell.liveMargin.Y = liveMargin.Y;
			cell.imageColor = imageColor;
			cell.iconIndex = iconIndex;
			cell.title = title;
			cell.action = action;
			cell.skipDraw = skipDraw;

			cell.captureImage = captureImage;
			if(captureImage!=null){
				cell.captureImage = captureImage.copy(Bitmap.Config.ARGB_8888, true);
			}

			cell.iconImage = iconImage;
			if(iconImage!=null){
				cell.iconImage= iconImage.copy(Bitmap.Config.ARGB_8888, true);
			}

			return cell;
		}

		/**
		 * Frees the background and icon bitmaps only; captureImage and frameImage are left alone.
		 * The isRecycled check avoids recycling twice, and nulling the fields makes a second call
		 * a no-op.
		 */
		public void recycle(){
			if(bgImage!=null){
				if(bgImage.isRecycled()==false){
					bgImage.recycle();
				}
			}
			bgImage = null;

			if(iconImage!=null){
				if(iconImage.isRecycled()==false){
					iconImage.recycle();
				}
			}
			iconImage = null;
		}

		/**
		 * Always returns null so a caller can recycle and clear a field in one statement, as in x
		 * = cell.recycle(x).
		 */
		public Bitmap recycle(Bitmap image){
			if(image!=null){
				if(image.isRecycled()==false){
					image.recycle();
				}
			}

			return null;
		}

		/**
		 * Slash-separated debug dump; a "//" comes before imageColor, and bitmaps print as their
		 * object strings.
		 */
		public String toString(){
			return cellId + "/" + cellX + "/" + cellY + "/" + spanX + "/" + spanY + "/" + cellPadding + "/"
					+ bgColor + "/" + bgIndex + "/" + bgImage + "/" + frameIndex + "/" + frameImage + "/"
					+ type + "/" + liveIndex+ "/" + livePosX + "/" + livePosY + "/" + liveWidth + "/" + iconIndex
					+ "//" + imageColor + "/" + title + "/" + action + "/" + skipDraw + "/ "
					+ iconImage + "/ " + captureImage;
		}

		/**
		 * Compact geometry and type only, e.g. a cell at 1,2 spanning 2x1 of type 1 gives
		 * "1/2/2/1/1 ".
		 */
		public String toAreaInfoString(){
			return cellX + "/" + cellY + "/" + spanX + "/" + spanY + "/" + type + " ";
		}

		/**
		 * Logs every field through Debug.LogD; a null item logs a line instead of throwing.
		 */
		public static void showInfo(CellInfo item){

			if(item!=null){
				Debug.LogD(LOG_TAG, " CellInfo " +
						"cellId " + item.cellId +
						" cellX " + item.cellX +
						" cellY " + item.cellY +
						" spanX " + item.spanX +
						" spanY " + item.spanY +
						" cellPadding " + item.cellPadding +
						" bgColor " + item.bgColor +
						" bgIndex " + item.bgIndex +
						" bgImage " + item.bgImage +
						" frameIndex " + item.frameIndex +
						" frameImage " + item.frameImage +
						" type " + item.type +
						" liveIndex " + item.liveIndex +
						" livePosX " + item.livePosX +
						" livePosY " + item.livePosY +
						" liveWidth " + item.liveWidth +
						" imageColor " + item.imageColor +
						" iconIndex " + item.iconIndex +
						" title " + item.title +
						" action " + item.action +
						" skipDraw " + item.skipDraw +
						" iconImage " + item.iconImage +
						" captureImage " + item.captureImage
						);
			}
			else{
				Debug.LogD(LOG_TAG, " item is null");
			}
		}
	}

	/**
	 * Four margin values; XX and YY are written to JSON along with X and Y, though the clone
	 * methods copy only X and Y.
	 */
	public static class MarginXY{
		public int X;
		public int Y;
		public int XX;
		public int YY;

		public MarginXY(){
			X = 0;
			Y = 0;
			XX = 0;
			YY = 0;
		}
	}

	/**
	 * A freely placed object (image, text or shape) tied to a cell, saved as one row whose
	 * sequence is its position in the object list.
	 */
	public static class ObjectInfo {
		/**
		 * Given by init from the static counter and not saved, so objects read back from the DB
		 * get new ids.
		 */
		public int  uniqueId;

		public int  cellId;
		public int  type;	/* image = 1 , text = 2 shape = 3 */

		public int  posX;
		public int  posY;
		public int  width;
		public int  height;
		public int  pivotX;
		public int  pivotY;
		public int  degree;

		/* for image */
		public int  imageIndex;
		public int  imageColor;
		public Bitmap imageBitmap;

		/* for text */
		public String  text;
		public int	textSize;
		public int	textColor;
		public String textTypeFileName;
		public int	textAlign;
		public boolean  textBold;
		public boolean  textUnderline;
		public boolean	textShadow;
		public boolean	textItalic;

		/**
		 * Unlike CellInfo, the default cell id here is 0, not -1.
		 */
		public ObjectInfo(){
			/* for clear value */
			this.init(0);
		}

		public ObjectInfo(int cellid){
			/* for clear value */
			this.init(cellid);
		}

		/**
		 * Every call, including re-initialising an existing object, draws a fresh uniqueId from
		 * the counter.
		 */
		public void init(int cellid){
			this.cellId				= cellid;
			this.type				= PanelLayoutConst.PANEL_OBJECT_TYPE_NONE;

			this.posX			= 0;
			this.posY			= 0;
			this.width			= 0;
			this.height			= 0;
			this.pivotX			= 0;
			this.pivotY			= 0;
			this.degree			= 0;

			/* for image */
			this.imageIndex			= -1;
			this.imageColor			= 0;

			/* for text */
			this.text				= "";
			this.textSize			= 0;
			this.textColor			= 0;
			this.textTypeFileName   = null;
			this.textAlign			= 3;
			this.imageBitmap		= null;
			this.textBold			= false;
			this.textUnderline		= false;
			this.textShadow			= false;
			this.textItalic			= false;

			this.uniqueId			= getUniqueSeq();
		}

		@Override
		public ObjectInfo clone() {
			// The default clone copies the bitmap and keeps the fresh uniqueId the constructor
			// drew.
			return clone(true, false);
		}

		/**
		 * The constructor always draws a new uniqueId, even when copyId then overwrites it with
		 * this object's id. Without copyImage both objects share one bitmap, so recycling either
		 * one affects the other.
		 */
		public ObjectInfo clone(boolean copyImage, boolean copyId) {
			ObjectInfo obj = new ObjectInfo();

			obj.cellId			= this.cellId;
			obj.type			= this.type;

			obj.posX			= this.posX;
			obj.posY			= this.posY;
			obj.width			= this.width;
			obj.height			= this.height;
			obj.pivotX			= this.pivotX;
			obj.pivotY			= this.pivotY;
			obj.degree			= this.degree;

			obj.imageIndex		= this.imageIndex;
			obj.imageColor		= this.imageColor;

			obj.text			= this.text;
			obj.textSize		= this.textSize;
			obj.textColor		= this.textColor;
			obj.textTypeFileName= this.textTypeFileName;
			obj.textAlign		= this.textAlign;

			obj.imageBitmap		= this.imageBitmap;
			if(copyImage && this.imageBitmap!=null){
				obj.imageBitmap= this.imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}

			obj.textBold		= this.textBold;
			obj.textUnderline	= this.textUnderline;
			obj.textShadow		= this.textShadow;
			obj.textItalic		= this.textItalic;

			if(copyId){
				obj.uniqueId	= this.uniqueId;
			}
			return obj;
		}

		/**
		 * Frees the object's bitmap unless it is already recycled, then clears the field so later
		 * calls do nothing.
		 */
		public void recycle(){
			if(imageBitmap!=null){
				if(imageBitmap.isRecycled()==false){
					imageBitmap.recycle();
				}
			}
			imageBitmap = null;
		}

		/**
		 * Slash-separated dump of every field in declaration order, ending with textAlign.
		 */
		public String toString(){
			return this.uniqueId + "/" + this.cellId + "/" + this.type + "/" +
					this.posX + "/" + this.posY + "/" + this.width + "/" + this.height + "/" +
					this.pivotX + "/" + this.pivotY + "/" + this.degree + "/" +
					this.imageIndex+ "/" + this.imageColor + "/" + this.imageBitmap + "/" +
					this.text + "/" + this.textSize + "/" + this.textColor + "/" + this.textTypeFileName + "/" + this.textBold + "/" +
					this.textUnderline + "/" + this.textShadow + "/" + this.textItalic + "/" + this.textAlign ;
		}

		/**
		 * Logs every field; a null item logs a line instead of throwing.
		 */
		public static void showInfo(ObjectInfo item){
			if(item!=null){
				Debug.LogD(LOG_TAG, " ObjectInfo " +
						" uniqueId " + item.uniqueId +
						" cellId " + item.cellId +
						" type " + item.type +
						" posX " + item.posX +
						" posY " + item.posY +
						" width " + item.width +
						" height " + item.height +
						" pivotX " + item.pivotX +
						" pivotY " + item.pivotY +
						" degree " + item.degree +
						" imageIndex " + item.imageIndex +
						" imageColor " + item.imageColor +
						" text " + item.text +
						" textSize " + item.textSize +
						" textColor " + item.textColor +
						" textTypeFileName " + item.textTypeFileName +
						" textAlign " + item.textAlign +
						" textBold " + item.textBold +
						" textUnderline " + item.textUnderline +
						" textShadow " + item.textShadow +
						" textItalic " + item.textItalic +
						" imageBitmap " + item.imageBitmap
						);
			}
			else{
				Debug.LogD(LOG_TAG, " item is null");
			}
		}

		/**
		 * Logs only identity and geometry, for quick tracing of moves and resizes.
		 */
		public static void showShortInfo(ObjectInfo item){
			if(item!=null){
				Debug.LogD(LOG_TAG, " ObjectInfo " +
						" uniqueId " + item.uniqueId +
						" cellId " + item.cellId +
						" type " + item.type +
						" posX " + item.posX +
						" posY " + item.posY +
						" width " + item.width +
						" height " + item.height
						);
			}
			else{
				Debug.LogD(LOG_TAG, " item is null");
			}
		}
	}

	/**
	 * Any existing file is replaced. Returns false for a null bitmap, a failed compress or an
	 * IOException; PNG is lossless, so the quality of 100 has no effect.
	 */
	public static boolean saveImageToExportPath(String filename, Bitmap bitmap) {

		// Stays false unless compress reports success, so a null bitmap returns false with nothing
		// written.
		boolean rValue = false;
		FileOutputStream fos = null;
		if (bitmap != null) {
			try {
				File file = new File(filename);
				if(file.exists()){
					file.delete();
				}
				fos = new FileOutputStream(file);
				rValue = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				// The stream is closed here too so a failed write does not leak it; if that close
				// also fails the method returns false at once, without logging.
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e1) {
						return false;
					}
				}
				Log.e(LOG_TAG, "Cannot store image to data field from saveBitmapsToPNG");
			}
		}
		return rValue;
	}

	/**
	 * Builds PANEL_PATH_EXPORT/preset/dbid_<dbid>, e.g. dbid 7 gives ".../preset/dbid_7". Each
	 * level is made with mkdir, which creates one directory only, so the levels are made top down;
	 * mkdir results are not checked and dbtype does not affect the path.
	 */
	public static String getDbExportPath(int dbtype, long dbid){

		String path=null;
		path = PanelConst.PANEL_PATH_EXPORT;

		File pathfile = new File(path);
		if(pathfile.isDirectory() == false){
			pathfile.mkdir();
		}

		path += "/" + "preset";

		pathfile = new File(path);
		if(pathfile.isDirectory() == false){
			pathfile.mkdir();
		}

		path += "/"+ "dbid_" + dbid;
		pathfile = new File(path);
		if(pathfile.isDirectory() == false){
			pathfile.mkdir();
		}
		return path;
	}

	/**
	 * Makes PANEL_PATH_DB_EXPORT before DESIGN_FILE_UPLOAD_PATH because mkdir creates only the
	 * last level, so if the upload path lies below the export path the parent must exist first;
	 * the upload path is returned whether or not creation worked.
	 */
	public static String getDesignFileUploadPath(){

		String path = null;
		path = DesignShareConst.PANEL_PATH_DB_EXPORT;
		File pathfile = new File(path);
		if(pathfile.isDirectory() == false){
			pathfile.mkdir();
		}

		path = DesignShareConst.DESIGN_FILE_UPLOAD_PATH;
		pathfile = new File(path);
		if(pathfile.isDirectory() == false){
			pathfile.mkdir();
		}

		return path;
	}

	/**
	 * Picks the SD-card or the default export directory, creates it if missing (one level only)
	 * and returns it either way.
	 */
	public static String getDecoDbExportPath(boolean onlysdcard){

		String path=null;

		if(onlysdcard){
			path = DesignShareConst.PANEL_PATH_DB_EXPORT_SDCARD;
		}else{
			path = DesignShareConst.PANEL_PATH_DB_EXPORT;
		}

		File pathfile = new File(path);
		if(pathfile.isDirectory() == false){
			pathfile.mkdir();
		}

		return path;
	}

	/**
	 * Plain concatenation with a "/" separator; "a.png" gives EX_MEM_PATH + "/a.png" and no check
	 * is made for an existing slash.
	 */
	public static String addExMemPath(String filename){

		String path;
		path = PanelConst.EX_MEM_PATH + "/" +	filename;
		return path;
	}

/**
 * Returns null unless the cell is an app, folder or shortcut with a non-null action. For a folder
 * the row's action becomes a JSON target that opens FolderPopupActivity and the folder's own JSON
 * moves to itemInfo; getCellInfoList undoes this by treating any non-empty itemInfo as a folder.
 * Launcher position and width come from livePosX, livePosY and liveWidth.
 */
public static DecoItemInfo parseCellLauncher(CellInfo cellinfo, int groupid){

	DecoItemInfo objItem = null;
	if((cellinfo==null)
			||
			(	(cellinfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_APP)
			  &&(cellinfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER)
			  &&(cellinfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT)
			)
			||
			(cellinfo.action==null)
			){
		return null;
	}

	objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group		= groupid;
		objItem.type 		= DecoItemInfo.TYPE_CELL;
		objItem.cellId 		= cellinfo.cellId;
		objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_LAUNCHER;
		objItem.title		= cellinfo.title;

		if(cellinfo.action!=null){
			if(cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER){
				// A null intent is written as NO_INTENT, so this target reads back as an app entry
				// rather than a shortcut.
				objItem.action		= makeJSONAppString("com.almero.homedeco",
														"com.almero.homedeco.folderpopup.FolderPopupActivity",
														null);
				objItem.itemInfo	= cellinfo.action;
			}else{
				objItem.action		= cellinfo.action;
			}
		}
		objItem.skipDraw    = cellinfo.skipDraw;

		// The icon bitmap is passed by reference, not copied.
		objItem.imageBitmap = cellinfo.iconImage;
		objItem.color       = cellinfo.imageColor;

		objItem.cellX		= cellinfo.livePosX;
		objItem.cellY		= cellinfo.livePosY;

		objItem.spanX		= cellinfo.liveWidth;
	}

	return objItem;

}

/**
 * Builds a live-sticker row when the type is live and liveIndex is 0 or more, a key-only
 * widget-area row for the widget-area type, and returns null otherwise; a live type with liveIndex
 * -1 also gives null.
 */
public static DecoItemInfo parseCellLiveSticker(CellInfo cellinfo, int groupid){

	DecoItemInfo objItem = null;
	if(cellinfo==null){
		return null;
	}

	if((cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE)&&(cellinfo.liveIndex >= 0)){

		objItem = new DecoItemInfo();
		if(objItem!=null){
			objItem.group		= groupid;
			objItem.type 		= DecoItemInfo.TYPE_CELL;
			objItem.cellId 		= cellinfo.cellId;
			objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_LIVE_STICKER;

			// The sticker index goes in the row's sequence column; getCellInfoList reads it back
			// from there into liveIndex.
			objItem.sequence	= cellinfo.liveIndex;
			objItem.padding		= cellinfo.cellPadding;
			objItem.cellX		= cellinfo.livePosX;
			objItem.cellY		= cellinfo.livePosY;
			objItem.color       = cellinfo.imageColor;
		}
	}
	else if(cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA){
		objItem = new DecoItemInfo();
		if(objItem!=null){
			objItem.group		= groupid;
			objItem.type 		= DecoItemInfo.TYPE_CELL;
			objItem.cellId 		= cellinfo.cellId;
			objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_WIDGET_AREA;
		}
	}
	else{
		return null;
	}

	return objItem;
}

/**
 * A frame index of 0 or less with no frame bitmap counts as no frame and gives null, so index 0 is
 * treated as empty even though init uses -1 for that.
 */
public static DecoItemInfo parseCellFrame(CellInfo cellinfo, int groupid){

	DecoItemInfo objItem = null;
	if((cellinfo==null)||((cellinfo.frameIndex <= 0)&&(cellinfo.frameImage==null))){
		return null;
	}

	objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group		= groupid;
		objItem.type 		= DecoItemInfo.TYPE_CELL;
		objItem.cellId 		= cellinfo.cellId;
		objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_FRAME;
		objItem.imageRes    = cellinfo.frameIndex;
		objItem.imageBitmap = cellinfo.frameImage;
	}

	return objItem;
}

/**
 * Returns null only when the colour is 0, the index is negative and there is no bitmap; any one of
 * the three is enough to store a background row.
 */
public static DecoItemInfo parseCellBg(CellInfo cellinfo, int groupid){

	DecoItemInfo objItem = null;
	if((cellinfo==null)||((cellinfo.bgColor == 0)&&(cellinfo.bgIndex < 0)&&(cellinfo.bgImage==null))){
		return null;
	}

	objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group		= groupid;
		objItem.type 		= DecoItemInfo.TYPE_CELL;
		objItem.cellId 		= cellinfo.cellId;
		objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_BG;

		objItem.color       = cellinfo.bgColor;
		objItem.imageRes	= cellinfo.bgIndex;
		objItem.imageBitmap = cellinfo.bgImage;
	}

	return objItem;
}

/**
 * Returns a layout row for every non-null cell, so each saved cell has at least this row. Margin
 * JSON is attached only when padding is positive, the same condition getCellInfoList checks before
 * parsing it back.
 */
public static DecoItemInfo parseCellLayout(CellInfo cellinfo, int groupid){

	DecoItemInfo objItem = null;
	if(cellinfo==null){
		return null;
	}

	objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group		= groupid;
		objItem.type 		= DecoItemInfo.TYPE_CELL;
		objItem.cellId 		= cellinfo.cellId;
		objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_LAYOUT;

		objItem.cellX		= cellinfo.cellX;
		objItem.cellY		= cellinfo.cellY;
		objItem.spanX		= cellinfo.spanX;
		objItem.spanY		= cellinfo.spanY;
		objItem.padding		= cellinfo.cellPadding;

		objItem.imageBitmap = cellinfo.captureImage;

		if(	(cellinfo.cellPadding > 0) && (cellinfo.liveMargin != null)){
			objItem.itemInfo = makeJSONMarginString(cellinfo.liveMargin);
		}
	}
	return objItem;
}

/**
 * Writes the layout row first, then background, frame, live sticker or widget area, and launcher;
 * a parse that returns null is skipped because saveToDb ignores null. A negative group id stores
 * nothing, and nothing here removes rows the cell no longer needs.
 */
public static void saveCellInfo(CellInfo cellinfo, int groupid){

	if((cellinfo==null)||(groupid<0)){
		return;
	}

	saveToDb(parseCellLayout(cellinfo, groupid));
	saveToDb(parseCellBg(cellinfo, groupid));
	saveToDb(parseCellFrame(cellinfo, groupid));
	saveToDb(parseCellLiveSticker(cellinfo, groupid));
	saveToDb(parseCellLauncher(cellinfo, groupid));
}

/**
 * Nothing is stored without an image, since the image is the whole content of a group row.
 */
public static void saveGroupInfo(int groupid, Bitmap groupImage){

	if((groupid < 0)||(groupImage==null)){
		return;
	}

	DecoItemInfo objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group	 	= groupid;
		objItem.type 		= DecoItemInfo.TYPE_GROUP;
		objItem.imageBitmap = groupImage;
		saveToDb(objItem);
	}
}

/**
 * Only the key fields (group, cell type, cell id, launcher sub-info) are set; the rest keep
 * DecoItemInfo's defaults, and the built item goes to removeItemfromDb.
 */
public static void removeEmptyFolder(int groupid, int cellId){

	DecoItemInfo objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group		= groupid;
		objItem.type 		= DecoItemInfo.TYPE_CELL;
		objItem.cellId 		= cellId;
		objItem.subInfo     = DecoItemInfo.CELL_SUBINFO_LAUNCHER;

		removeToDb(objItem);
	}
}

/**
 * Issues one removal per sub-info kind, six in all, whether or not the cell ever had that row;
 * cellinfo must not be null because removeCellSubInfo reads its cellId without a check.
 */
public static void removeCellInfo(int groupid, CellInfo cellinfo){

	removeCellSubInfo(groupid, cellinfo, DecoItemInfo.CELL_SUBINFO_LAYOUT);
	removeCellSubInfo(groupid, cellinfo, DecoItemInfo.CELL_SUBINFO_BG);
	removeCellSubInfo(groupid, cellinfo, DecoItemInfo.CELL_SUBINFO_FRAME);
	removeCellSubInfo(groupid, cellinfo, DecoItemInfo.CELL_SUBINFO_LAUNCHER);
	removeCellSubInfo(groupid, cellinfo, DecoItemInfo.CELL_SUBINFO_LIVE_STICKER);
	removeCellSubInfo(groupid, cellinfo, DecoItemInfo.CELL_SUBINFO_WIDGET_AREA);
}

public static void removeCellSubInfo(int groupid, CellInfo cellinfo, int subinfo){
	DecoItemInfo objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group		= groupid;
		objItem.type 		= DecoItemInfo.TYPE_CELL;
		objItem.cellId 		= cellinfo.cellId;
		objItem.subInfo     = subinfo;

		removeToDb(objItem);
	}
}


/**
 * The key is group, item type, cell id and sequence; pos must be the list index the object was
 * saved with by setObjectInfoList.
 */
public static void removeObjectInfo(int groupid, ObjectInfo objectinfo, int pos){

	if(objectinfo==null){
		return;
	}

	DecoItemInfo objItem = new DecoItemInfo();
	if(objItem!=null){
		objItem.group	 	= groupid;
		objItem.type 		= DecoItemInfo.TYPE_ITEM;
		objItem.cellId 		= objectinfo.cellId;
		objItem.sequence 	= pos;
		removeToDb(objItem);
	}
}

/**
 * A missing DB or a null item returns quietly, which is what lets callers hand the parse methods'
 * null results straight in.
 */
public static void saveToDb(DecoItemInfo objItem){
	DecoDb db = DecoApplication.getDb();
	if((db==null)||(objItem==null)){
		return;
	}
	db.addItemToDb(objItem);

}

/**
 * Same quiet skip as saveToDb for a missing DB or a null item.
 */
public static void removeToDb(DecoItemInfo objItem){
	DecoDb db = DecoApplication.getDb();
	if((db==null)||(objItem==null)){
		return;
	}
	db.removeItemfromDb(objItem);

}

/**
 * Hands the whole group to removeGroupItemsFromDb; nothing happens if no DB is available.
 */
public static void removeGroupToDb(int groupid){
	DecoDb db = DecoApplication.getDb();
	if(db==null){
		return;
	}
	db.removeGroupItemsFromDb(groupid);
}

public static void setGroupInfo(long groupId, Bitmap bitmap) {
	setGroupInfo(null, groupId, bitmap);
}
/**
 * A given groupItem is copied with the DecoItemInfo copy constructor, so the caller's object keeps
 * its own group, type and bitmap; the long id is cast to int, which keeps only its low 32 bits.
 */
public static void setGroupInfo(DecoItemInfo groupItem, long groupId, Bitmap bitmap) {

	DecoItemInfo objItem = null;
	if(groupItem == null){
		objItem = new DecoItemInfo();
	}else{
		objItem = new DecoItemInfo(groupItem);
	}
	if(objItem!=null){
		objItem.group	= (int)groupId;
		objItem.type	= DecoItemInfo.TYPE_GROUP;
		objItem.imageBitmap = bitmap;
		saveToDb(objItem);
	}
}
/**
 * Null entries are skipped and each cell goes through saveCellInfo; dbtype does not change what is
 * written.
 */
public static void setCellInfoList(List<CellInfo> cellList, int dbtype, long groupId) {

	DecoDb db = DecoApplication.getDb();
	if ((db == null)||(cellList==null)) {
		return;
	}

	for (int i = 0; i < cellList.size(); i++) {
		CellInfo cellinfo = cellList.get(i);
		if (cellinfo == null) {
			continue;
		}
		saveCellInfo(cellinfo, (int)groupId);
	}
}
/**
 * %02d pads to two digits, so group 3 gives "preset_group03.png" and group 123 gives
 * "preset_group123.png".
 */
public static String getGroupImageFileName(int groupid){
    return "preset_group" + String.format("%02d", groupid) + ".png";
}

public static String getCellImageFileName(int groupid, int cellid){
	return getCellImageFileName(groupid, cellid, false);
}

public static String getCellImageFileName(int groupid, int cellid, boolean forcopy){

	if (forcopy)
		return "preset_group" + String.format("%02d", groupid) + "_cell_" + String.format("%02d", cellid);
	else
		return "preset_group" + String.format("%02d", groupid) + "_cell_" + String.format("%02d", cellid) + ".png";
}

public static String getCellBgImageFileName(int groupid, int cellid){
	return getCellBgImageFileName(groupid, cellid, false);
}

/**
 * Same scheme as getCellImageFileName with "_cell_bg_", e.g. "preset_group01_cell_bg_05.png".
 */
public static String getCellBgImageFileName(int groupid, int cellid, boolean forcopy){
	if (forcopy)
		return "preset_group" + String.format("%02d", groupid) + "_cell_bg_" + String.format("%02d", cellid);
	else
		return "preset_group" + String.format("%02d", groupid) + "_cell_bg_" + String.format("%02d", cellid) + ".png";
}

public static String getCellLauncherImageFileName(int groupid, int cellid){
	return getCellLauncherImageFileName(groupid, cellid, false);
}

/**
 * Same scheme with "_cell_icon_", e.g. "preset_group01_cell_icon_05.png", or without ".png" when
 * forcopy is true.
 */
public static String getCellLauncherImageFileName(int groupid, int cellid, boolean forcopy){
	if (forcopy)
		return "preset_group" + String.format("%02d", groupid) + "_cell_icon_" + String.format("%02d", cellid);
	else
		return "preset_group" + String.format("%02d", groupid) + "_cell_icon_" + String.format("%02d", cellid) + ".png";
}

/**
 * Appends title, then the value in double quotes, then a newline: ("", "deco:cellX=", 4) gives
 * deco:cellX="4" on its own line. Values are not escaped, so any quotes they hold must first be
 * replaced, as convertXmlString does for JSON.
 */
public static String addStringToString(String rString, String title, int value){
    return rString + title + "\""+ Integer.toString(value) + "\"" + "\n";
}

public static String addStringToString(String rString, String title, String string){
    return rString + title + "\"" + string + "\"" + "\n";
}

/**
 * Only app cells are exported here; folder and shortcut cells return rString unchanged. The
 * attribute names follow the DecoItemInfo columns parseCellLauncher fills.
 */
public static String getCellLauncherString(String rString, CellInfo cellinfo, int groupId){

	if((rString==null)
			 ||(cellinfo==null)
			 ||(cellinfo.type != PanelLayoutConst.PANEL_LAUNCH_TYPE_APP)
			 ||(cellinfo.action==null)
			 ){
		return rString;
	}

	rString += "<favorite" + "\n";
	rString = addStringToString(rString, "deco:groupId=", groupId);
	rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_CELL);
	rString = addStringToString(rString, "deco:cellId=", cellinfo.cellId);
	rString = addStringToString(rString, "deco:subInfo=", DecoItemInfo.CELL_SUBINFO_LAUNCHER);

	rString = addStringToString(rString, "deco:cellX=", cellinfo.livePosX);
	rString = addStringToString(rString, "deco:cellY=", cellinfo.livePosY);
	rString = addStringToString(rString, "deco:spanX=", cellinfo.liveWidth);

	// The action JSON holds double quotes, which would end the attribute, so they are replaced by
	// brackets first.
	rString = addStringToString(rString, "deco:action=", convertXmlString(cellinfo.action));
	rString = addStringToString(rString, "deco:color=", cellinfo.imageColor);
	rString = addStringToString(rString, "deco:skipDraw=", cellinfo.skipDraw);
	rString += "/>" + "\n" + "\n";
	return rString;
}

/**
 * Emits a live-sticker block or a key-only widget-area block under the same conditions as
 * parseCellLiveSticker, and returns rString unchanged for any other cell.
 */
public static String getCellLiveStickerString(String rString, CellInfo cellinfo, int groupId){

	if((rString==null)
			   ||(cellinfo==null))
	{
		return rString;
	}

	if((cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE)&&(cellinfo.liveIndex >= 0))
	{
		rString += "<favorite" + "\n";
		rString = addStringToString(rString, "deco:groupId=", groupId);
		rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_CELL);
		rString = addStringToString(rString, "deco:cellId=", cellinfo.cellId);

		rString = addStringToString(rString, "deco:subInfo=", DecoItemInfo.CELL_SUBINFO_LIVE_STICKER);

		rString = addStringToString(rString, "deco:sequence=", cellinfo.liveIndex);

		rString = addStringToString(rString, "deco:cellX=", cellinfo.livePosX);
		rString = addStringToString(rString, "deco:cellY=", cellinfo.livePosY);
		rString = addStringToString(rString, "deco:padding=", cellinfo.cellPadding);

		if(cellinfo.cellPadding > 0){
			// The margin goes into itemInfo only when padding is positive, with its JSON quotes
			// replaced so it fits inside the attribute.
			String convertStr = convertXmlString(makeJSONMarginString(cellinfo.liveMargin));
			if(convertStr!=null){
				rString = addStringToString(rString, "deco:itemInfo=", convertStr);
			}
		}

		rString = addStringToString(rString, "deco:color=", cellinfo.imageColor);

		rString += "/>" + "\n" + "\n";
	}else if(cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA){

		rString += "<favorite" + "\n";
		rString = addStringToString(rString, "deco:groupId=", groupId);
		rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_CELL);
		rString = addStringToString(rString, "deco:cellId=", cellinfo.cellId);
		rString = addStringToString(rString, "deco:subInfo=", DecoItemInfo.CELL_SUBINFO_WIDGET_AREA);

		rString += "/>" + "\n" + "\n";
	}
	return rString;
}

/**
 * Only a positive frame index is exported; a frame held only as a bitmap writes no block here,
 * although parseCellFrame would store it.
 */
public static String getCellFrameString(String rString, CellInfo cellinfo, int id){

	if((rString==null)
			 ||(cellinfo==null)
			 ||(cellinfo.frameIndex <= 0))
	{
		return rString;
	}

	rString += "<favorite" + "\n";
	rString = addStringToString(rString, "deco:groupId=", id);
	rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_CELL);
	rString = addStringToString(rString, "deco:cellId=",cellinfo.cellId);
	rString = addStringToString(rString, "deco:subInfo=", DecoItemInfo.CELL_SUBINFO_FRAME);

	rString = addStringToString(rString, "deco:imageRes=", cellinfo.frameIndex);

	rString += "/>" + "\n" + "\n";

	return rString;
}

/**
 * A background bitmap is referenced by its drawable name without extension; otherwise the numeric
 * bgIndex is written, which may be -1 when only a colour is set.
 */
public static String getCellBgString(String rString, CellInfo cellinfo, int id){

	if((rString==null)
			 ||(cellinfo==null)
			 ||((cellinfo.bgColor == 0)&&(cellinfo.bgIndex < 0)&&(cellinfo.bgImage==null))){
		return rString;
	}

	rString += "<favorite" + "\n";
	rString = addStringToString(rString, "deco:groupId=", id);
	rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_CELL);
	rString = addStringToString(rString, "deco:cellId=",cellinfo.cellId);
	rString = addStringToString(rString, "deco:subInfo=", DecoItemInfo.CELL_SUBINFO_BG);

	rString = addStringToString(rString, "deco:color=", cellinfo.bgColor);
	if(cellinfo.bgImage!=null){
		rString += "deco:imageRes=" + "\"" + "@drawable/" + getCellBgImageFileName(id,cellinfo.cellId, true) + "\"" + "\n";
	}else{
		rString = addStringToString(rString, "deco:imageRes=", cellinfo.bgIndex);
	}

	rString += "/>" + "\n" + "\n";

	return rString;
}

/**
 * The drawable name uses setIndex, the cell's position in the list, rather than cellId: the third
 * cell of group 2 references preset_group02_cell_02.
 */
public static String getCellLayoutString(String rString, CellInfo cellinfo, int id, int setIndex){

	if((rString==null)
			 ||(cellinfo==null)){
		return rString;
	}

	rString += "<favorite" + "\n";
	rString = addStringToString(rString, "deco:groupId=", id);
	rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_CELL);
	rString = addStringToString(rString, "deco:cellId=",cellinfo.cellId);
	rString = addStringToString(rString, "deco:subInfo=", DecoItemInfo.CELL_SUBINFO_LAYOUT);

	rString = addStringToString(rString, "deco:cellX=", cellinfo.cellX);
	rString = addStringToString(rString, "deco:cellY=", cellinfo.cellY);
	rString = addStringToString(rString, "deco:spanX=", cellinfo.spanX);
	rString = addStringToString(rString, "deco:spanY=", cellinfo.spanY);
	rString = addStringToString(rString, "deco:padding=", cellinfo.cellPadding);

	rString += "deco:imageRes=" + "\"" + "@drawable/" + getCellImageFileName(id, setIndex, true) + "\"" + "\n";
	rString += "/>" + "\n" + "\n";
	return rString;
}

/**
 * Each cell adds its blocks in layout, background, frame, live sticker, launcher order. Null
 * entries are skipped but still use up an index, so the drawable names follow list positions.
 */
public static String getExportCellInfoListString(List<CellInfo> cellList, int dbtype, int groupId){

	String rString = new String();

	if(cellList==null){
		return rString;
	}

	for (int i = 0; i < cellList.size(); i++) {
		CellInfo cellinfo = cellList.get(i);
		if (cellinfo == null) {
			continue;
		}
		rString = getCellLayoutString(rString, cellinfo, groupId, i);
		rString = getCellBgString(rString, cellinfo, groupId);
		rString = getCellFrameString(rString, cellinfo, groupId);
		rString = getCellLiveStickerString(rString, cellinfo, groupId);
		rString = getCellLauncherString(rString, cellinfo, groupId);
	}
	return rString;
}

/**
 * A readable dump with one line per set property; padding, colour, indexes and images appear only
 * when set, and the launcher or sticker fields only for those types.
 */
public static String getExportCellInfoListTextString(List<CellInfo> cellList, int dbtype, int groupId){

	String rString = new String();

	if(cellList==null){
		return rString;
	}
	rString = addStringToString(rString, " group = ", groupId);
	for (int i = 0; i < cellList.size(); i++) {
		CellInfo cellinfo = cellList.get(i);
		if (cellinfo == null) {
			continue;
		}
		rString += " \n";
		rString = addStringToString(rString, " cellId = ", cellinfo.cellId);
		rString = addStringToString(rString, " cellX = ", cellinfo.cellX);
		rString = addStringToString(rString, " cellY = ", cellinfo.cellY);
		rString = addStringToString(rString, " spanX = ", cellinfo.spanX);
		rString = addStringToString(rString, " spanY = ", cellinfo.spanY);
		if(cellinfo.cellPadding > 0){
			rString = addStringToString(rString, " cellPadding = ", cellinfo.cellPadding);
		}
		if(cellinfo.bgColor != 0){
			rString = addStringToString(rString, " bgColor = ", cellinfo.bgColor);
		}
		if(cellinfo.bgIndex >= 0){
			rString = addStringToString(rString, " bgIndex = ", cellinfo.bgIndex);
		}
		if(	(cellinfo.bgImage!=null)	){
			rString = addStringToString(rString, " bgImage", " use");
		}
		if(cellinfo.frameIndex >= 0){
			rString = addStringToString(rString, " frameIndex = ", cellinfo.frameIndex);
		}
		rString = addStringToString(rString, " action type = ", cellinfo.type);
		if(cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_APP){
			rString = addStringToString(rString, " liveIndex = ", cellinfo.liveIndex);
			rString = addStringToString(rString, " livePosX = ", cellinfo.livePosX);
			rString = addStringToString(rString, " livePosY = ", cellinfo.livePosY);
			rString = addStringToString(rString, " liveWidth = ", cellinfo.liveWidth);
			rString = addStringToString(rString, " title = ", cellinfo.title);
			rString = addStringToString(rString, " action = ", cellinfo.action);
			rString = addStringToString(rString, " skipDraw = ", cellinfo.skipDraw);
			if(cellinfo.iconImage==null){
				rString = addStringToString(rString, " iconImage =", " not use");
			}else{
				rString = addStringToString(rString, " iconImage = ", " use");
			}
		}else if(cellinfo.type == PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE){
			rString = addStringToString(rString, " liveIndex = ", cellinfo.liveIndex);
			rString = addStringToString(rString, " livePosX = ", cellinfo.livePosX);
			rString = addStringToString(rString, " livePosY = ", cellinfo.livePosY);
		}
	}
	return rString;
}

/**
 * The object JSON with its double quotes replaced, ready to sit inside a quoted attribute.
 */
public static String makeJSONExportString(Context context, ObjectInfo objectInfo){

	String JSONObjString = null;
	JSONObjString =	makeJSONObjString(context, objectInfo);

	String returnXmlString = null;
	returnXmlString = convertXmlString(JSONObjString);

	return returnXmlString;
}

/**
 * Replaces double quotes in turn with '(' and ')' and leaves every other character as is, so
 * {"a":1} becomes {(a):1}; an odd number of quotes ends with an unmatched '('. Null and empty
 * strings come back unchanged.
 */
public static String convertXmlString(String inString){

    boolean mfirst = true;

    if(inString==null || inString.length()<=0){
    	return inString;
    }
    char[] strArray = inString.toCharArray();
    for(int i=0; i<strArray.length; i++){
        if(strArray[i]=='"'){
            if(mfirst){
                strArray[i]='(';
            }
            else{
                strArray[i]=')';
            }

            if(mfirst){
                mfirst = false;
            }
            else
            {
                mfirst = true;
            }
        }
    }
    String convertString = new String(strArray);

	return convertString;

}

/**
 * Writes one object block whose sequence is posIndex, the object's list position; its JSON
 * attributes go into itemInfo in bracket form.
 */
public static String getObjectInfoString(Context context, String rString, ObjectInfo objectInfo, int groupId, int posIndex){

	String JSONObjString = null;

	if((rString==null)
			 ||(objectInfo==null)
			 )
	{
		return rString;
	}

	rString += "<favorite" + "\n";
	rString = addStringToString(rString, "deco:groupId=", groupId);
	rString = addStringToString(rString, "deco:type=", DecoItemInfo.TYPE_ITEM);
	rString = addStringToString(rString, "deco:cellId=", objectInfo.cellId);

	rString = addStringToString(rString, "deco:sequence=", posIndex);

	rString = addStringToString(rString, "deco:cellX=", objectInfo.posX);
	rString = addStringToString(rString, "deco:cellY=", objectInfo.posY);
	rString = addStringToString(rString, "deco:spanX=", objectInfo.width);
	rString = addStringToString(rString, "deco:spanY=", objectInfo.height);

	JSONObjString =	makeJSONExportString(context, objectInfo);

	rString = addStringToString(rString, "deco:itemInfo=", JSONObjString);
	rString = addStringToString(rString, "deco:imageRes=", objectInfo.imageIndex);
	rString = addStringToString(rString, "deco:color=", objectInfo.imageColor);

	rString += "/>" + "\n" + "\n";

	return rString;
}

/**
 * Null objects are skipped but keep their index, so each sequence matches the list position, as in
 * setObjectInfoList.
 */
public static String getExportObjectInfoListString(Context context, List<ObjectInfo> objectList, int dbtype, int groupId){

	String rString = new String();

	if(objectList==null){
		return rString;
	}

	for (int i = 0; i < objectList.size(); i++) {
		ObjectInfo objectInfo = objectList.get(i);
		if (objectInfo == null) {
			continue;
		}

		rString = getObjectInfoString(context, rString, objectInfo, groupId, i);
	}
	return rString;
}

/**
 * A readable dump of each object; the image index and colour appear for images and shapes, the
 * font and style fields only for text, and styles only when set.
 */
public static String getExportObjectInfoListTextString(Context context, List<ObjectInfo> objectList, int dbtype, int groupId){

	String rString = new String();

	if(objectList==null){
		return rString;
	}
	rString = addStringToString(rString, " group = ", groupId);
	for (int i = 0; i < objectList.size(); i++) {
		ObjectInfo objectInfo = objectList.get(i);
		if (objectInfo == null) {
			continue;
		}
		rString += " \n";
		rString = addStringToString(rString, " cellId = ", objectInfo.cellId);
		rString = addStringToString(rString, " type = ", objectInfo.type);
		rString = addStringToString(rString, " posX = ", objectInfo.posX);
		rString = addStringToString(rString, " posY = ", objectInfo.posY);
		rString = addStringToString(rString, " width = ", objectInfo.width);
		rString = addStringToString(rString, " height = ", objectInfo.height);
		rString = addStringToString(rString, " pivotX = ", objectInfo.pivotX);
		rString = addStringToString(rString, " pivotY = ", objectInfo.pivotY);
		rString = addStringToString(rString, " degree = ", objectInfo.degree);

		if(objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE){
			rString = addStringToString(rString, " imageIndex = ", objectInfo.imageIndex);
			rString = addStringToString(rString, " imageColor = ", objectInfo.imageColor);
			if(objectInfo.imageBitmap==null){
				rString = addStringToString(rString, " imageBitmap = ", "not use");
			}else{
				rString = addStringToString(rString, " imageBitmap = ", "use");
			}
		}else if(objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE){
			rString = addStringToString(rString, " imageIndex = ", objectInfo.imageIndex);
			rString = addStringToString(rString, " imageColor = ", objectInfo.imageColor);
		}else if(objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT){
			rString = addStringToString(rString, " text = ", objectInfo.text);
			rString = addStringToString(rString, " textSize = ", objectInfo.textSize);
			rString = addStringToString(rString, " textColor = ", objectInfo.textColor);
			rString = addStringToString(rString, " textType = ", PanelUtil.getFontIndex(context, objectInfo.textTypeFileName, true));
			rString = addStringToString(rString, " textTypeFileName = ", objectInfo.textTypeFileName);
			rString = addStringToString(rString, " textAlign = ", objectInfo.textAlign);
			if(objectInfo.textBold){
				rString += " Bold ";
			}
			if(objectInfo.textUnderline){
				rString += " Underline ";
			}
			if(objectInfo.textShadow){
				rString += " Shadow ";
			}
			if(objectInfo.textItalic){
				rString += " Italic ";
			}
		}
	}

	return rString;
}

/**
 * Returns null only for a null object. Text fields are added only for text objects; a
 * JSONException is logged and the JSON built so far is still returned.
 */
public static String makeJSONObjString(Context context, ObjectInfo objectInfo){

	JSONObject jObject = null;

	if(objectInfo!=null){
	    jObject = new JSONObject();
	    try {
            jObject.put(JSON_VERSION, OBJECTS_DB_VERSION);
            jObject.put(OBJECTS_TYPE, objectInfo.type);
            jObject.put(OBJECTS_PIVOTX, objectInfo.pivotX);
            jObject.put(OBJECTS_PIVOTY, objectInfo.pivotY);
            jObject.put(OBJECTS_DEGREE, objectInfo.degree);
            if(objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT){
                // The emoji-adjusted copy is stored as the plain fallback, while the Base64 below
                // keeps the exact original text.
                String emojiText = (String) Utilities.modifyEmojiIconText(
                        context, objectInfo.text.subSequence(0, objectInfo.text.length()),
                        " ", false, 0);
                jObject.put(OBJECTS_TEXT, emojiText);
                // getBytes uses the default charset, the same one the parser's new String(buf)
                // uses to decode.
                String base64_string = Base64.encodeToString(objectInfo.text.getBytes(), Base64.DEFAULT);
                jObject.put(OBJECTS_TEXT_BASE64_DATA, base64_string);
                jObject.put(OBJECTS_TEXTSIZE, objectInfo.textSize);
                jObject.put(OBJECTS_TEXTCOLOR, objectInfo.textColor);
                // The font index is stored next to the file name so a reader without that file can
                // still choose a font.
                int fontType = PanelUtil.getFontIndex(context, objectInfo.textTypeFileName, true);
                jObject.put(OBJECTS_TEXTTYPE, fontType);
                jObject.put(OBJECTS_TEXTTYPE_FILENAME, objectInfo.textTypeFileName);
                jObject.put(OBJECTS_TEXTALIGN, objectInfo.textAlign);
                jObject.put(OBJECTS_TEXTBOLD, objectInfo.textBold);
                jObject.put(OBJECTS_TEXTUNDERLINE, objectInfo.textUnderline);
                jObject.put(OBJECTS_TEXTSHADOW, objectInfo.textShadow);
                jObject.put(OBJECTS_TEXTITALIC, objectInfo.textItalic);
            }
        }
        catch (JSONException e) {
            Log.e(LOG_TAG, "Data json err : " + e.getMessage());
        }
	}
	return (jObject!=null? jObject.toString():null);
}

/**
 * Fills the given object in place and returns it, or returns null when the object or the string is
 * null. On a JSONException the fields already read keep their new values and the rest keep what
 * the caller set, so a bad string gives a partly updated object, not null.
 */
public static ObjectInfo parseJSONObjString(Context context, ObjectInfo objectInfo, String jstring){

	JSONObject jObject = null;

    try {
        if((objectInfo!=null) && (jstring!=null)){
        	jObject = new JSONObject(jstring);
            jObject.getInt(JSON_VERSION);
            objectInfo.type = jObject.getInt(OBJECTS_TYPE);
            objectInfo.pivotX = jObject.getInt(OBJECTS_PIVOTX);
            objectInfo.pivotY = jObject.getInt(OBJECTS_PIVOTY);
            objectInfo.degree = jObject.getInt(OBJECTS_DEGREE);
            if(objectInfo.type == PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT){
                try {
                    // Any failure here, including a missing key, falls back to the plain text key;
                    // if that key is also missing the JSONException reaches the outer catch and
                    // the remaining text fields stay unset.
                    String encodeData = jObject.getString(OBJECTS_TEXT_BASE64_DATA);
                    if (encodeData != null) {
                        byte[] buf = Base64.decode(encodeData, Base64.DEFAULT);
                        objectInfo.text = new String(buf);
                    }
                } catch (Exception e3) {
                    objectInfo.text = jObject.getString(OBJECTS_TEXT);
                }
                objectInfo.textSize = jObject.getInt(OBJECTS_TEXTSIZE);
                objectInfo.textColor = jObject.getInt(OBJECTS_TEXTCOLOR);
                try {
                    // A missing file name or a font file that is not present both take the index
                    // path: the stored index is corrected for import and turned into a font path.
                    objectInfo.textTypeFileName = jObject.getString(OBJECTS_TEXTTYPE_FILENAME);
                    if(!PanelUtil.hasFontFile(context, objectInfo.textTypeFileName)){
                    	throw new JSONException((String) null);
                	}
                } catch (JSONException e2) {
                    int fontType = jObject.getInt(OBJECTS_TEXTTYPE);
                    fontType = PanelUtil.getCorrectionFontIndexForImport(fontType);
                    objectInfo.textTypeFileName = PanelUtil.getFontPathName(context, fontType);
                }
                objectInfo.textAlign = jObject.getInt(OBJECTS_TEXTALIGN);
                objectInfo.textBold = jObject.getBoolean(OBJECTS_TEXTBOLD);
                objectInfo.textUnderline = jObject.getBoolean(OBJECTS_TEXTUNDERLINE);
                objectInfo.textShadow = jObject.getBoolean(OBJECTS_TEXTSHADOW);
                objectInfo.textItalic = jObject.getBoolean(OBJECTS_TEXTITALIC);
            }
        }else{
        	objectInfo = null;
        }
    }
    catch (JSONException e) {
    	Log.e(LOG_TAG, "Data json err : " + e.getMessage());
    }

	return objectInfo;
}

/**
 * Layout-type databases keep no objects, so nothing is written for them. Each row's sequence is
 * the object's list index, the same key removeObjectInfo uses and the export text writes.
 */
public static void setObjectInfoList(Context context, List<ObjectInfo> objectList, int dbtype, long groupId){

	if(dbtype == PanelDbConst.DB_TYPE_LAYOUT){
		return;
	}

	DecoDb db = DecoApplication.getDb();
	if ((db == null) ||(objectList==null)) {
		return;
	}

	for (int i = 0; i < objectList.size(); i++) {
		ObjectInfo objectInfo = objectList.get(i);
		if (objectInfo == null) {
			continue;
		}

		DecoItemInfo objItem = new DecoItemInfo();
		if(objItem!=null){
			objItem.group		 = (int)groupId;
			objItem.type 		 = DecoItemInfo.TYPE_ITEM;
			objItem.cellId 		 = objectInfo.cellId;
			objItem.sequence 	 = i;
			objItem.cellX		 = objectInfo.posX;
			objItem.cellY		 = objectInfo.posY;
			objItem.spanX		 = objectInfo.width;
			objItem.spanY        = objectInfo.height;
			objItem.imageRes	 = objectInfo.imageIndex;
			objItem.color		 = objectInfo.imageColor;

			objItem.imageBitmap  = objectInfo.imageBitmap;
			objItem.itemInfo     = makeJSONObjString(context, objectInfo);
			saveToDb(objItem);
		}
	}
}

/**
 * Rebuilds cells by reading every sub-info row of each cell listed for the group and merging them
 * into one CellInfo. Returns null only when no DB is available and an empty list when the group
 * has no cells.
 */
public static List<CellInfo> getCellInfoList(int dbtype, long groupId){
	CellInfo cellInfo = null;
	DecoItemInfo decoinfo = null;
	List<CellInfo> cellList = null;

	DecoDb db = DecoApplication.getDb();
	if (db == null) {
		return null;
	}

	cellList = new ArrayList<CellInfo>();
	ArrayList<DecoItemInfo> cellInfoLists = db.getCellListinGroupFromDb((int)groupId);
	if ((cellInfoLists != null) && (cellInfoLists.size() > 0)) {

		for (int i = 0; i < cellInfoLists.size(); i++) {

			cellInfo = new CellInfo();
			decoinfo = cellInfoLists.get(i);
			if((cellInfo==null) || (decoinfo==null)){
				continue;
			}

			ArrayList<DecoItemInfo> cellinfo = db.getCellInfosFromDb((int)groupId, decoinfo.cellId);
			if((cellinfo!=null)
					 &&(cellinfo.size() > 0)){
				for (int j = 0; j < cellinfo.size(); j++) {
					DecoItemInfo objinfo = cellinfo.get(j);
					if(objinfo!=null){
						// parseCellLayout
						if(objinfo.subInfo == DecoItemInfo.CELL_SUBINFO_LAYOUT){
							cellInfo.cellId = objinfo.cellId;
							cellInfo.cellX = objinfo.cellX;
							cellInfo.cellY = objinfo.cellY;
							cellInfo.spanX = objinfo.spanX;
							cellInfo.spanY = objinfo.spanY;
							cellInfo.cellPadding = objinfo.padding;
							if((cellInfo.cellPadding > 0)&&(objinfo.itemInfo!=null)){
								cellInfo.liveMargin = parseJSONMarginString(cellInfo.liveMargin, objinfo.itemInfo);
							}
							cellInfo.captureImage = objinfo.imageBitmap;
						}
						else if(objinfo.subInfo == DecoItemInfo.CELL_SUBINFO_BG){
						// parseCellBg
							cellInfo.bgColor = objinfo.color;
							cellInfo.bgIndex = objinfo.imageRes;
							cellInfo.bgImage = objinfo.imageBitmap;
						}
						else if(objinfo.subInfo == DecoItemInfo.CELL_SUBINFO_FRAME){
						// parseCellFrame
							cellInfo.frameIndex = objinfo.imageRes;
							cellInfo.frameImage = objinfo.imageBitmap;
						}
						else if(objinfo.subInfo == DecoItemInfo.CELL_SUBINFO_LAUNCHER){
						// parseCellLauncher: folder, shortcut or app
							if(objinfo.itemInfo!=null && !TextUtils.isEmpty(objinfo.itemInfo)){
								cellInfo.action = objinfo.itemInfo;
								cellInfo.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_FOLDER;
							}else{
								cellInfo.action = objinfo.action;
								AppEntry apptmp = new AppEntry(null);
								apptmp = parseJSONAppString(apptmp, cellInfo.action);
								if(apptmp!=null && apptmp.mIntent!=null){
									cellInfo.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_SHORTCUT;
								}else{
									cellInfo.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_APP;
								}
							}
							cellInfo.title = objinfo.title;
							// Only folder JSON carries the Base64 name; for app and shortcut
							// actions this returns null and the row's title stays.
							String title = parseJSONFolderNameBase64Data(cellInfo.action);
							if(title !=null){
								cellInfo.title = title;
							}
							cellInfo.iconImage = objinfo.imageBitmap;
							cellInfo.skipDraw = objinfo.skipDraw;

							cellInfo.livePosX = objinfo.cellX;
							cellInfo.livePosY = objinfo.cellY;

							cellInfo.liveWidth = objinfo.spanX;
						}
						else if(objinfo.subInfo == DecoItemInfo.CELL_SUBINFO_LIVE_STICKER){
							// parseCellLiveSticker
							cellInfo.livePosX = objinfo.cellX;
							cellInfo.livePosY = objinfo.cellY;
							cellInfo.imageColor = objinfo.color;

							cellInfo.liveIndex = objinfo.sequence;
							cellInfo.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE;
						}
						else if(objinfo.subInfo == DecoItemInfo.CELL_SUBINFO_WIDGET_AREA){
							cellInfo.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_WIDGETAREA;
						}
					}
				}
			}
			// A cell is added even if none of its rows matched a known sub-info; it then keeps its
			// defaults, including cellId -1.
			cellList.add(cellInfo);
		}
		  return cellList;
	}
	return cellList;
}

/**
 * Returns null for a layout-type database or when no DB is available. Objects keep the order the
 * DB returns; the sequence column is not read, and a row with null itemInfo yields a null entry
 * because parseJSONObjString returns null for it.
 */
public static List<ObjectInfo> getObjectInfoList(Context context, int dbtype, long groupId){

	if(dbtype == PanelDbConst.DB_TYPE_LAYOUT){
		return null;
	}

	DecoDb db = DecoApplication.getDb();
	if (db == null) {
		return null;
	}

	List<ObjectInfo> objectlist = new ArrayList<ObjectInfo>();
	ArrayList<DecoItemInfo> objectLists = db.getObjectItemsFromDb((int)groupId);
	if ((objectLists != null) && (objectLists.size() > 0)) {

		for (int i = 0; i < objectLists.size(); i++) {

			DecoItemInfo decoinfo = objectLists.get(i);

			ObjectInfo objectInfo = new ObjectInfo();
			if((decoinfo==null)||(objectInfo==null)){
				continue;
			}
			objectInfo.cellId		= decoinfo.cellId;

			objectInfo.posX = decoinfo.cellX;
			objectInfo.posY = decoinfo.cellY;
			objectInfo.width = decoinfo.spanX;
			objectInfo.height = decoinfo.spanY;

			objectInfo.imageIndex	= decoinfo.imageRes;
			objectInfo.imageColor	= decoinfo.color;
			objectInfo.imageBitmap  = decoinfo.imageBitmap;

			objectInfo = parseJSONObjString(context, objectInfo, decoinfo.itemInfo);
			objectlist.add(objectInfo);
		}
	}
	return objectlist;
}

/**
 * margin must not be null; e.g. all zeros gives
 * {"version":1,"marginX":0,"marginY":0,"marginXX":0,"marginYY":0}.
 */
public static String makeJSONMarginString(MarginXY margin){

	JSONObject jObject = new JSONObject();
	try {
	    jObject.put(JSON_VERSION, LAUNCHER_DB_VERSION);
	    jObject.put(MARGIN_X, margin.X);
	    jObject.put(MARGIN_Y, margin.Y);
	    jObject.put(MARGIN_XX, margin.XX);
	    jObject.put(MARGIN_YY, margin.YY);
	}
	catch (JSONException e) {
	    Log.e(LOG_TAG, "Data json err  makeJSONMarginString : " + e.getMessage());
	}
	return jObject.toString();
}

/**
 * Updates the given margin in place and returns it; on a parse error the fields read before the
 * failure keep their new values.
 */
public static MarginXY parseJSONMarginString(MarginXY margin, String jstring){

	JSONObject jObject = null;

	if((margin!=null) && (jstring!=null)){
	    try {
	        jObject = new JSONObject(jstring);
	        jObject.getInt(JSON_VERSION);
	        margin.X = jObject.getInt(MARGIN_X);
	        margin.Y = jObject.getInt(MARGIN_Y);
	        margin.XX = jObject.getInt(MARGIN_XX);
	        margin.YY = jObject.getInt(MARGIN_YY);
	    }
	    catch (JSONException e) {
	    	Log.e(LOG_TAG, "Data json err  parseJSONMarginString : " + e.getMessage());
	    }
	}
	return margin;
}


/**
 * Returns null when the package or the class is null; a null intent is stored as NO_INTENT.
 */
public static String makeJSONAppString(String packageStr, String className, String intent){

	JSONObject jObject = null;

	if((packageStr!=null) && (className!=null)){
	    jObject = new JSONObject();
	    try {
            jObject.put(JSON_VERSION, LAUNCHER_DB_VERSION);
            jObject.put(APP_PACKAGE, packageStr);
            jObject.put(APP_CLASS, className);
            if(intent==null){
            	jObject.put(SHORTCUT_INTENT, NO_INTENT);
            }else{
            	jObject.put(SHORTCUT_INTENT, intent);
            }
        }
        catch (JSONException e) {
            Log.e(LOG_TAG, "Data json err  makeJSONAppString : " + e.getMessage());
        }
	}
	return (jObject!=null)?jObject.toString():null;
}

/**
 * Returns null when the entry or the string is null. On a JSONException the entry is returned with
 * whatever was set before the failure, so a missing intent key still leaves package and class set.
 */
public static AppEntry parseJSONAppString(AppEntry app, String jstring){

	JSONObject jObject = null;

    try {
        if((app!=null) && (jstring!=null)){
        	jObject = new JSONObject(jstring);
            jObject.getInt(JSON_VERSION);
            app.setPackageName(jObject.getString(APP_PACKAGE));
            app.setClassName(jObject.getString(APP_CLASS));
            String intent = jObject.getString(SHORTCUT_INTENT);
            if(intent!=null && !intent.equals(NO_INTENT)){
                app.setIntent(intent);
            }
        }else{
        	app = null;
        }
    }
    catch (JSONException e) {
    	Log.e(LOG_TAG, "Data json err  parseJSONAppString : " + e.getMessage());
    }

	return app;
}

/**
 * Each app is stored as package and class only; an entry that fails to convert is logged and left
 * out. folderName must not be null, since its bytes are Base64-encoded.
 */
public static String makeJSONFolderString(List<AppEntry> appList, String folderName){

	JSONObject folderStr = null;
	JSONArray jArray = null;
	if(appList == null){
		return null;
	}
	folderStr = new JSONObject();
	if(folderStr!=null){
		int size = appList.size();
		jArray = new JSONArray();
		for(int i=0; i<size; i++){
			AppEntry app = appList.get(i);
			JSONObject jObj = new JSONObject();
		    try {
	            jObj.put(APP_PACKAGE, app.getPackageName());
	            jObj.put(APP_CLASS, app.getClassName());
	            jArray.put(jObj);
	        }
	        catch (JSONException e) {
	            Log.e(LOG_TAG, "Data json err  makeJSONFolderString : " + e.getMessage());
	        }
		}
		try {
			folderStr.put(JSON_VERSION, LAUNCHER_DB_VERSION);
	        folderStr.put(JSON_FOLDER_STRING, jArray);
			String base64_string = Base64.encodeToString(folderName.getBytes(), Base64.DEFAULT);
			folderStr.put(JSON_FOLDER_NAME_BASE64_DATA, base64_string);
        }
        catch (JSONException e2) {
            e2.printStackTrace();
        }
	}else{
		return null;
	}
	return folderStr.toString();
}

/**
 * Returns null for a null string. An app that is not available is kept only when
 * isVegaUpdatePackageInfo accepts it, with the names returnVegaUpdatePackageInfo gives when that
 * is non-null; an available app is dropped if its package is in hiddenapp, which must then be
 * non-null. On a JSON error the apps collected so far are returned.
 */
public static List<AppEntry> parseJSONFolderString(PackageManager pm, String jstring, ArrayList<String> hiddenapp){

	JSONObject jObject = null;
	List<AppEntry> folderList = null;

	if(jstring!=null){
		folderList = new ArrayList<AppEntry>();
	    try {
			jObject = new JSONObject(jstring);
	        jObject.getInt(JSON_VERSION);

	        JSONArray jsonData = jObject.getJSONArray(JSON_FOLDER_STRING);
	        int size = jsonData.length();
	        for (int i = 0; i < size; i++) {
	        	AppEntry appEntry = new AppEntry(null);
	        	appEntry.setPackageName(jsonData.getJSONObject(i).getString(APP_PACKAGE));
	        	appEntry.setClassName(jsonData.getJSONObject(i).getString(APP_CLASS));

	        	if (appEntry != null && !Utilities.isAvailablePackageInfo(pm, appEntry.getPackageName(), appEntry.getClassName())) {
	        		if (Utilities.isVegaUpdatePackageInfo(appEntry.getPackageName(), appEntry.getClassName())) {
	        			String tmpStr[] = Utilities.returnVegaUpdatePackageInfo(pm, appEntry.getPackageName(), appEntry.getClassName());
	        			if (tmpStr != null) {
		        			appEntry.setPackageName(tmpStr[0]);
		        			appEntry.setClassName(tmpStr[1]);
	        			}
	        			folderList.add(appEntry);
	        		}
	        		continue;
	        	} else if(appEntry != null && Utilities.isAvailablePackageInfo(pm, appEntry.getPackageName(), appEntry.getClassName())) {
	        		if(hiddenapp.contains(appEntry.getPackageName())){
	        			continue;
	        		}
	        	} else
	        		continue;
	        	folderList.add(appEntry);
	        }
	    }
	    catch (JSONException e) {
	    	Log.e(LOG_TAG, "Data json err  parseJSONFolderString : " + e.getMessage());
	    }
	}

	return folderList;
}

/**
 * Returns null for a null string, for text that is not JSON, and for JSON without the name key;
 * otherwise the Base64 name decoded with the default charset.
 */
public static String parseJSONFolderNameBase64Data(String jstringaction){

	JSONObject jObject = null;
	String jstring = null;

	if (jstringaction!=null){
	    try {
			jObject = new JSONObject(jstringaction);
    		try	{
    			jstring = jObject.getString(JSON_FOLDER_NAME_BASE64_DATA);
    			if(jstring!=null){
	            	byte[] buf = Base64.decode(jstring, Base64.DEFAULT);
	            	jstring = new String(buf);
    			}
    		} catch (Exception e3) {
    			jstring = null;
    		}
	    }
	    catch (JSONException e) {
	    	Log.e(LOG_TAG, "Data json err  parseJSONFolderNameBase64Data : " + e.getMessage());
	    }
	}
	return jstring;
}


}
