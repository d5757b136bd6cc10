/*
 * Base for preset builders: a subclass constructor fills CellInfo and ObjectInfo records through
 * these setters and hands the lists to PanelDbUtil for storage under the preset type and dbId. The
 * setters write fields in place and return the same record, passing null straight through, so
 * calls can be chained. Cell setters share the padding and margin state from setCellPadding, and
 * setCellLayout consumes the preview counter. The call order is setCellPreivewResID,
 * setCellPadding if any, then setCellLayout before setLauncher or setLiveSticker for each cell.
 * startPreview starts PanelEditorMain on the stored group.
 */
package com.almero.homedeco.paneldb;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.CellMargin;
import com.almero.homedeco.paneleditor.PanelEditorMain;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.panellayout.PanelLayoutLaunch;

public class PanelDbPreset {
	protected static final int dbType = PanelDbConst.DB_TYPE_PRESET;
	
	/**
	 * Next preview drawable ID; setCellLayout reads it and then adds one.
	 */
	private int mPreviewResID = 0;
	protected Context mContext = null;
	protected long dbId = 0;
	protected int mCellPadding = 0;
	protected final CellMargin mCellMargin = new CellMargin();
	/**
	 * True for ids below 20, which keeps the group's existing rows.
	 */
	protected boolean mInsertDB = false;

	public PanelDbPreset(Context context, int id) {
		mContext = context;
		// Ids of 20 and above, such as 1001 to 1005 from the creator list, have their group
		// removed before the subclass writes new rows. Smaller ids, such as 1 to 5 from
		// createPresetDb, are not removed.
		if(id < 20) {
			mInsertDB = true;
		}
		dbId = id;
		if(!mInsertDB) {
			PanelDbUtil.removeGroupToDb((int)dbId);
		}
	}
	
	public void setCellPreivewResID(int id) {
		mPreviewResID = id;
	}
	
	public Bitmap getCellPreviewBitmap(int id) {
		return getBitmap(id);
	}
	
	/**
	 * Returns a copy of the drawable's bitmap, which Resources shares, so that the rows own theirs;
	 * null when there is no context, the resource is missing, or the drawable is not a
	 * BitmapDrawable. Every exception is swallowed.
	 */
	public Bitmap getBitmap(int id) {
		if(mContext != null) {
			try {
				Resources r = mContext.getResources();
				BitmapDrawable drawableImage = (BitmapDrawable)r.getDrawable(id);
				return drawableImage.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			} catch(Exception e) {}
		}
		
		return null;
	}
	
	public String getString(int id) {
		// Ids of zero or less give null without touching resources.
		if(mContext != null && id > 0) {
			try {
				Resources r = mContext.getResources();
				return r.getString(id);
			} catch(Exception e) {}
		}
		
		return null;
	}
	
	public void setCellPadding(int padding) {
		mCellPadding = padding;
		// Margins are only computed for positive padding; with zero, the cell setters leave
		// liveMargin as it is.
		if(mCellPadding > 0) {
			int widgetW = mContext.getResources().getDimensionPixelSize(R.dimen.cell_dx6);
			int widgetH = mContext.getResources().getDimensionPixelSize(R.dimen.cell_dy8);
			mCellMargin.calculateCellXYMargin(mCellPadding, widgetW, widgetH);
		}
	}
	
	public CellInfo setCellLayout(CellInfo cell, 
			int x, int y, int spanX, int spanY) {
		if(cell != null) {
			cell.cellX = x;
			cell.cellY = y;
			cell.spanX = spanX;
			cell.spanY = spanY;
			cell.cellPadding = mCellPadding;
			if(mCellPadding > 0) {
				cell.liveMargin = 
					CellMargin.getMarginXY(mCellMargin, 
							cell.cellX, cell.cellY, cell.liveMargin);
			}			
			// Takes the counter and then advances it: with a start ID S, the first cell gets S,
			// the second S+1 and so on. The preview drawables must therefore have consecutive IDs
			// in cell order.
			cell.captureImage = getCellPreviewBitmap(mPreviewResID++);
		}
		
		return cell;
	}
	
	public CellInfo setLauncher(CellInfo cell, 
			int liveX, int liveY, int liveW, boolean skipTitle) {
		if(cell != null) {
			cell.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_APP;
			cell.livePosX = liveX;
			cell.livePosY = liveY;
			cell.liveWidth = liveW;
			cell.cellPadding = mCellPadding;
			// skipTitle true maps to LAUNCH_NONE and false to LAUNCH_ICONTITLE; the other overload
			// takes the value directly.
			cell.skipDraw = (skipTitle? PanelLayoutLaunch.LAUNCH_NONE: PanelLayoutLaunch.LAUNCH_ICONTITLE);
			// The margin is computed from cellX and cellY, so setCellLayout has to run on this
			// cell first.
			if(mCellPadding > 0) {
				cell.liveMargin = 
					CellMargin.getMarginXY(mCellMargin, 
							cell.cellX, cell.cellY, cell.liveMargin);
			}
		}
		
		return cell;
	}
	
	public CellInfo setLauncher(CellInfo cell, 
			int liveX, int liveY, int liveW, int skipDraw) {
		if(cell != null) {
			cell.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_APP;
			cell.livePosX = liveX;
			cell.livePosY = liveY;
			cell.liveWidth = liveW;
			cell.cellPadding = mCellPadding;
			cell.skipDraw = skipDraw;
			if(mCellPadding > 0) {
				cell.liveMargin = 
					CellMargin.getMarginXY(mCellMargin, 
							cell.cellX, cell.cellY, cell.liveMargin);
			}
		}
		
		return cell;
	}
	
	public CellInfo setLauncherSubinfo(CellInfo cell, 
			String title, String packageName, String className, int bitmapID) {
		return setLauncherSubinfo(cell, title, packageName, className, null, bitmapID);
	}
	
	public CellInfo setLauncherSubinfo(CellInfo cell, 
			String title, String packageName, String className, String extra, int bitmapID) {
		if(cell != null) {
			cell.title = title;
			cell.action = PanelDbUtil.makeJSONAppString(packageName, className, extra);
			cell.iconImage = getBitmap(bitmapID);
			// A missing or non-bitmap icon falls back to the transparent drawable, so the cell
			// gets an icon bitmap unless that one also fails to load.
			if(cell.iconImage == null) {
				cell.iconImage = getBitmap(R.drawable.transparent);
			}
		}
		
		return cell;
	}
	
	public CellInfo setLiveSticker(CellInfo cell, 
			int livePosX, int livePosY, int sticker, int color) {
		if(cell != null) {
			cell.type = PanelLayoutConst.PANEL_LAUNCH_TYPE_LIVE;
			cell.livePosX = livePosX;
			cell.livePosY = livePosY;
			cell.liveIndex = sticker;
			cell.imageColor = color;
			cell.cellPadding = mCellPadding;
			if(mCellPadding > 0) {
				cell.liveMargin = 
					CellMargin.getMarginXY(mCellMargin, 
							cell.cellX, cell.cellY, cell.liveMargin);
			}
		}
			
			return cell;
	} 
	
	public ObjectInfo setObjectLayout(ObjectInfo object, 
			int x, int y, int spanX, int spanY) {
		if(object != null) {
			object.posX = x;
			object.posY = y;
			object.width = spanX;
			object.height = spanY;
		}
		
		return object;
	}
	
	public ObjectInfo setObjectText(ObjectInfo object, String text,
			int textSize, int color, int alignType, String textTypeName) {
		if(object != null) {
			object.type = PanelLayoutConst.PANEL_OBJECT_TYPE_TEXT;
			// text must not be null, since new String(null) throws; getString returns null for a
			// bad resource id.
			object.text = new String(text);
			object.textSize = textSize;
			object.textColor = color;
			object.textAlign = alignType;
			object.textTypeFileName = textTypeName;
		}
		
		return object;
	}
	
	public ObjectInfo setTextExtra(ObjectInfo object,
			boolean isBold, boolean isItalic, boolean isUnderline, boolean isShadow) {
		if(object != null) {
			object.textBold = isBold;
			object.textItalic = isItalic;
			object.textShadow = isShadow;
			object.textUnderline = isUnderline;
		}
		
		return object;
	}
	
	public ObjectInfo setObjectImage(ObjectInfo object, int imageIndex) {
		if(object != null) {
			object.type = PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE;
			object.imageIndex = imageIndex;
		}
		
		return object;
	}
	
	public ObjectInfo setObjectShape(ObjectInfo object, int imageIndex, int imageColor) {
		if(object != null) {
			object.type = PanelLayoutConst.PANEL_OBJECT_TYPE_SHAPE;
			object.imageIndex = imageIndex;
			object.imageColor = imageColor;
		}
		
		return object;
	}
	
	public ObjectInfo setObjectBitmapImage(ObjectInfo object, int bitmapID) {
		if(object != null) {
			object.type = PanelLayoutConst.PANEL_OBJECT_TYPE_IMAGE;
			object.imageBitmap = getCellPreviewBitmap(bitmapID);
			// An imageIndex of -1 goes with a bitmap loaded from resources, while setObjectImage
			// and setObjectShape store an index instead.
			object.imageIndex = -1;
		}
		
		return object;
	}
	
	public ObjectInfo setObjectRotation(ObjectInfo object, int pivotX, int pivotY, int degree) {
		if(object != null) {
			object.pivotX = pivotX;
			object.pivotY = pivotY;
			object.degree = degree;
		}
		
		return object;
	}
	
	public void startPreview(Context context) {
		// start preview activity
		Intent i = new Intent(context, PanelEditorMain.class);
		i.putExtra("db_type", PanelDbConst.DB_TYPE_PRESET);
		i.putExtra("db_id", dbId);
		i.putExtra("db_export", true);
		// The group id goes in twice: as a long under db_id and cast to int under group_index.
		i.putExtra("group_index", (int)dbId);
		context.startActivity(i);
	}
}
