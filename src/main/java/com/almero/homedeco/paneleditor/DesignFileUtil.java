/*
 * Converts deco panel designs to and from JSON for design files. Every export array starts with a
 * version header holding the format number, the device model, the cell and widget frame dimensions
 * and, where available, a Base64 preview. The item objects from makeJSONObjectByDecoItemInfo
 * follow the header, and makeJSONArrayByEditList also puts the group row, read from the content
 * provider, second. On import, checkVersion compares a header against this device when checking is
 * switched on. addItemToDbFromJSONObject then rebuilds each item object as a DecoItemInfo and
 * writes it through DecoDb. The only shared mutable state is the static flag that turns the header
 * comparison on.
 */
package com.almero.homedeco.paneleditor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.almero.homedeco.DecoDb;
import com.almero.homedeco.DecoItemInfo;
import com.almero.homedeco.DecoProvider;
import com.almero.homedeco.R;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.panellayout.PanelLayoutGroup;
import com.almero.homedeco.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignFileUtil {

	private static final String TAG = "DesignFileUtil";
	
	/**
	 * Format number written into every header; when checking is on, an imported header must match
	 * it exactly.
	 */
	private static final int EXPORT_PANEL_VERSION = 2;
	/**
	 * Header keys shared by the three writers and by checkVersion, so a renamed key must change in
	 * both places.
	 */
	private static final String EXPORT_VERSION = "version";
	private static final String EXPORT_PHONE_MODEL = "phone_model";
	private static final String EXPORT_CELL_WIDTH = "cell_width";
	private static final String EXPORT_CELL_HEIGHT = "cell_height";
	private static final String EXPORT_WIDGET_FRAME_WIDTH = "widget_frame_width";
	private static final String EXPORT_WIDGET_FRAME_HEIGHT = "widget_frame_height";
	public  static final String EXPORT_PREVIEW = "preview";
	
	// Compatibility check of imported design files against this device; currently disabled.
	private static boolean mIsEnableVersionCheck = false;
	
	/**
	 * Builds the header for the design now being edited, taking its preview from
	 * PanelLayoutGroup's static preview bitmap. If that bitmap yields no bytes, the preview key is
	 * left out. Dimensions are stored as getDimension floats, and checkVersion reads them back
	 * with getInt, which truncates them.
	 */
	public static JSONObject makeVersionInfo(final Resources resources) {
		
		JSONObject jsonVersionInfo = new JSONObject();
		
		try {	
			jsonVersionInfo.put(EXPORT_VERSION, EXPORT_PANEL_VERSION);
			jsonVersionInfo.put(EXPORT_PHONE_MODEL, Build.MODEL);			
			jsonVersionInfo.put(EXPORT_CELL_WIDTH, resources.getDimension(R.dimen.cell_width));
			jsonVersionInfo.put(EXPORT_CELL_HEIGHT, resources.getDimension(R.dimen.cell_height));
			jsonVersionInfo.put(EXPORT_WIDGET_FRAME_WIDTH, resources.getDimension(R.dimen.widget_frame_width));
			jsonVersionInfo.put(EXPORT_WIDGET_FRAME_HEIGHT, resources.getDimension(R.dimen.widget_frame_height));
			byte[] previewByteArray = Utilities.getByteArrayFromBitmap(PanelLayoutGroup.getPreviewBitmap());
			if(previewByteArray != null) {
				jsonVersionInfo.put(EXPORT_PREVIEW, Base64.encodeToString(previewByteArray, Base64.DEFAULT));
			}
		} catch (JSONException e) {
			// JSON errors are only printed, so a header missing its later keys can still be
			// returned.
			e.printStackTrace();
		}
		
		return jsonVersionInfo;
	}
	
	/**
	 * Same header as above, but the preview comes from the bitmap the caller passes in.
	 */
	public static JSONObject makeVersionInfo(final Resources resources, final Bitmap preview) {
		
		JSONObject jsonVersionInfo = new JSONObject();
		
		try {
			jsonVersionInfo.put(EXPORT_VERSION, EXPORT_PANEL_VERSION);
			jsonVersionInfo.put(EXPORT_PHONE_MODEL, Build.MODEL);			
			jsonVersionInfo.put(EXPORT_CELL_WIDTH, resources.getDimension(R.dimen.cell_width));
			jsonVersionInfo.put(EXPORT_CELL_HEIGHT, resources.getDimension(R.dimen.cell_height));
			jsonVersionInfo.put(EXPORT_WIDGET_FRAME_WIDTH, resources.getDimension(R.dimen.widget_frame_width));
			jsonVersionInfo.put(EXPORT_WIDGET_FRAME_HEIGHT, resources.getDimension(R.dimen.widget_frame_height));			
			
			byte[] previewByteArray = Utilities.getByteArrayFromBitmap(preview);
			if(previewByteArray != null) {
				jsonVersionInfo.put(EXPORT_PREVIEW, Base64.encodeToString(previewByteArray, Base64.DEFAULT));	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonVersionInfo;
	}
	
	/**
	 * Takes a preview that is already encoded, and always writes the preview key, using "" for
	 * null.
	 */
	public static JSONObject makeVersionInfo(final Resources resources, final String preview) {
		
		JSONObject jsonVersionInfo = new JSONObject();
		
		try {
			jsonVersionInfo.put(EXPORT_VERSION, EXPORT_PANEL_VERSION);
			jsonVersionInfo.put(EXPORT_PHONE_MODEL, Build.MODEL);			
			jsonVersionInfo.put(EXPORT_CELL_WIDTH, resources.getDimension(R.dimen.cell_width));
			jsonVersionInfo.put(EXPORT_CELL_HEIGHT, resources.getDimension(R.dimen.cell_height));
			jsonVersionInfo.put(EXPORT_WIDGET_FRAME_WIDTH, resources.getDimension(R.dimen.widget_frame_width));
			jsonVersionInfo.put(EXPORT_WIDGET_FRAME_HEIGHT, resources.getDimension(R.dimen.widget_frame_height));			
			jsonVersionInfo.put(EXPORT_PREVIEW, preview==null?"":preview);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonVersionInfo;
	}
	
	/**
	 * Returns true unless checking is on and a mismatch is found. It tests the version first, then
	 * the cell size, then the widget frame size, and the first mismatch logs and ends the
	 * comparison. Current sizes are cast to int to match getInt's truncation: a stored 80.5 reads
	 * as 80, which equals a device value of 80.5 cast to 80.
	 */
	public static boolean checkVersion(final Resources resources, final JSONObject versionInfo) {
		boolean ret = true;
		
		if(mIsEnableVersionCheck) {
			int curCellWidth = (int)resources.getDimension(R.dimen.cell_width);
			int curCellHeight = (int)resources.getDimension(R.dimen.cell_height);
			int curWidgetFrameWidth = (int)resources.getDimension(R.dimen.widget_frame_width);
			int curWidgetFrameHeight = (int)resources.getDimension(R.dimen.widget_frame_height);
			
			try {
				int version = versionInfo.getInt(EXPORT_VERSION);
				if(version != EXPORT_PANEL_VERSION) {
					ret = false;
					Log.i(TAG, "Current Version : " + EXPORT_PANEL_VERSION + ", File Version : " + version);
				}
				else {
					int cellWidth = versionInfo.getInt(EXPORT_CELL_WIDTH);
					int cellHeight = versionInfo.getInt(EXPORT_CELL_HEIGHT);
					if(cellWidth != curCellWidth || cellHeight != curCellHeight) {
						ret = false;
						Log.i(TAG, "Current CellWidth : " + curCellWidth + ", CellHeight : " + curCellHeight 
								+ ", File CellWidth : " + cellWidth + ", CellHeight : " + cellHeight);
					}
					else {
						int widgetFrameWidth = versionInfo.getInt(EXPORT_WIDGET_FRAME_WIDTH);
						int widgetFrameHeight = versionInfo.getInt(EXPORT_WIDGET_FRAME_HEIGHT);
						if(widgetFrameWidth != curWidgetFrameWidth || widgetFrameHeight != curWidgetFrameHeight) {
							ret = false;
							Log.i(TAG, "Current WidgetFrameWidth : " + curWidgetFrameWidth + ", WidgetFrameHeight : " + curWidgetFrameHeight
									+ ", File WidgetFrameWidth : " + widgetFrameWidth + ", WidgetFrameHeight : " + widgetFrameHeight);
						}
					}
				}
			} catch (JSONException e) {
				// A missing or non-numeric key throws here, ret stays true, and an incomplete
				// header therefore passes.
				e.printStackTrace();
			}			
		}
		
		return ret;
	}
	
	/**
	 * Rebuilds one exported item under the import target's groupId, whatever group the file held.
	 * It adds the item to decoDb and returns true only when the item is a text item whose font
	 * file is not found on this device. With a null decoDb nothing is added and false is returned.
	 */
	public static boolean addItemToDbFromJSONObject(final Context context, final DecoDb decoDb, final int groupId, final JSONObject object) {
		DecoItemInfo info;
		boolean fontCheck = false;
		boolean isNeedToModify = false;
		
		if(decoDb != null) {
			info = new DecoItemInfo(); 
			info.group = groupId;			
			
			try {
				info.type = object.getInt("type");
				info.cellId = object.getInt("cellId");
				info.sequence = object.getInt("sequence");
				info.subInfo = object.getInt("subInfo");			
				info.cellX = object.getInt("cellX");
				info.cellY = object.getInt("cellY");
				info.spanX = object.getInt("spanX");
				info.spanY = object.getInt("spanY");
				info.padding = object.getInt("padding");
				info.skipDraw = object.getInt("skipDraw");
				info.title = Utilities.getJSONString(object.getString("title"));
				info.action = Utilities.getJSONString(object.getString("action"));
				
				// itemInfo is a JSON document nested as a string inside the item object, so it is
				// parsed a second time below.
				String strItemInfo = Utilities.getJSONString(object.getString("itemInfo"));			
				if(strItemInfo != null) {
					JSONObject itemInfoObject = new JSONObject(strItemInfo);
					try {
						int type = itemInfoObject.getInt("type");
						// text item: restore the text from its Base64 copy
						if(type == 2) {
							try {									
								String oldText, newText;
								// getString throws when the key is absent, and the catch below
								// then keeps the raw itemInfo unchanged.
								String textBase64Data = itemInfoObject.getString("text_base64_data");
								if(textBase64Data != null) {
									oldText = itemInfoObject.getString("text");
									byte[] textBase64DecodedData = Base64.decode(textBase64Data, Base64.DEFAULT);
									newText = new String(textBase64DecodedData);
									// String.replace substitutes every occurrence of the stored
									// text anywhere in the raw itemInfo string with the decoded
									// text. new String uses the platform default charset.
									info.itemInfo = strItemInfo.replace(oldText, newText);
								}
							}catch (Exception e) {
								info.itemInfo = strItemInfo;
							}
						}
						else {
							info.itemInfo = strItemInfo;
						}
					} catch (JSONException e1) {
						// An itemInfo lacking a numeric type is kept as it is and logged, and the
						// item is still imported.
						info.itemInfo = strItemInfo;
						Log.e("", "Data json err : " + e1.getMessage());
					}
				}
				else {
					info.itemInfo = strItemInfo;
				}
				
				// cell layout item holding text: check that its font is present
				if(info.type == DecoItemInfo.TYPE_ITEM 
						&& info.itemInfo != null && !isNeedToModify) {
					
					// Parses the possibly rewritten itemInfo; a JSONException here jumps to the
					// outer catch, so color, imageRes and imageBitmap are never read for this
					// item.
					JSONObject object2 = new JSONObject(info.itemInfo);
					int type = object2.getInt("type");			
					if(type == 2) {
						String textTypeFileName;
						try {
							// Files without a stored font file name throw here, and the name is
							// rebuilt from the numeric font index instead.
							textTypeFileName = object2.getString("textTypeFileName");
						}catch (Exception e) {
							// no file name stored: derive it from the font index
							int textType = object2
									.getInt("textType");
							// The index is passed through the import correction before it is
							// mapped to a font path.
							textType = PanelUtil
									.getCorrectionFontIndexForImport(textType);
							textTypeFileName = PanelUtil.getFontPathName(
									context, textType);
						}
						fontCheck = PanelUtil.hasFontFile(context,
								textTypeFileName);
						if(!fontCheck) {								
							isNeedToModify = true;
						}
					}
				}
				
				info.color = object.getInt("color");
				info.imageRes = object.getInt("imageRes");
				
				String strImageBitmap = Utilities.getJSONString(object.getString("imageBitmap"));
				if(strImageBitmap != null) {
					// The bitmap travels as Base64 of the bytes from
					// Utilities.getByteArrayFromBitmap, the inverse of
					// makeJSONObjectByDecoItemInfo.
					byte[] imageBitmapByteArray = Base64.decode(strImageBitmap, Base64.DEFAULT);
					info.imageBitmap = Utilities.getBitmapFromByteArray(imageBitmapByteArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Reached even after a JSONException, so fields not yet read keep their DecoItemInfo
			// defaults.
			decoDb.addItemToDb(info);
		}
		
		return isNeedToModify;
	}
	
	/**
	 * Builds the export array for a group being edited. Element 0 is the header with the live
	 * preview and element 1 is the group row. Each non-null cell then adds up to five objects in
	 * fixed order: layout, background, frame, live sticker, launcher. Any parser returning null
	 * adds nothing. Each object in objectList then becomes one TYPE_ITEM entry.
	 */
	public static JSONArray makeJSONArrayByEditList(final Context context, final int groupId, final List<PanelDbUtil.CellInfo> cellList, final List<PanelDbUtil.ObjectInfo> objectList) {
		
		JSONArray jsonArray = new JSONArray();
		
		jsonArray.put(makeVersionInfo(context.getResources()));
		jsonArray.put(getGroupInfo(context, groupId));
		
		JSONObject jsonObject;
		
		for(int i = 0; i < cellList.size(); i++) {
			PanelDbUtil.CellInfo info = cellList.get(i);
			if(info != null) {
				jsonObject = makeJSONObjectByDecoItemInfo(PanelDbUtil.parseCellLayout(info, groupId));
				if(jsonObject!=null)
					jsonArray.put(jsonObject);
				jsonObject = makeJSONObjectByDecoItemInfo(PanelDbUtil.parseCellBg(info, groupId));
				if(jsonObject!=null)
					jsonArray.put(jsonObject);
				jsonObject = makeJSONObjectByDecoItemInfo(PanelDbUtil.parseCellFrame(info, groupId));
				if(jsonObject!=null)
					jsonArray.put(jsonObject);
				jsonObject = makeJSONObjectByDecoItemInfo(PanelDbUtil.parseCellLiveSticker(info, groupId));
				if(jsonObject!=null)
					jsonArray.put(jsonObject);
				jsonObject = makeJSONObjectByDecoItemInfo(PanelDbUtil.parseCellLauncher(info, groupId));
				if(jsonObject!=null)
					jsonArray.put(jsonObject);
			}		
		}
		
		for(int i = 0; i < objectList.size(); i++) {
			PanelDbUtil.ObjectInfo info = objectList.get(i);
			if(info != null) {
				DecoItemInfo decoItemInfo = new DecoItemInfo();
				if(decoItemInfo != null) {
					decoItemInfo.type = DecoItemInfo.TYPE_ITEM;
					decoItemInfo.cellId = info.cellId;
					// The sequence is the list index, so null entries still use up a number: for
					// objectList [a, null, b], a gets sequence 0 and b gets 2.
					decoItemInfo.sequence = i;
					decoItemInfo.cellX = info.posX;
					decoItemInfo.cellY = info.posY;
					decoItemInfo.spanX = info.width;
					decoItemInfo.spanY = info.height;
					decoItemInfo.imageRes = info.imageIndex;
					decoItemInfo.color = info.imageColor;
					decoItemInfo.imageBitmap = info.imageBitmap;
					// The item's detailed settings are serialized by PanelDbUtil into the nested
					// itemInfo string.
					decoItemInfo.itemInfo = PanelDbUtil.makeJSONObjString(context, info);
					jsonArray.put(makeJSONObjectByDecoItemInfo(decoItemInfo));
				}
			}
		}	
		
		return jsonArray;
	}
	
	/**
	 * Writes the header with the given preview, then one object per info in list order.
	 */
	public static JSONArray makeJSONArrayByDecoItemInfos(final Context context, final ArrayList<DecoItemInfo> infos, final Bitmap preview) {
		
		JSONArray jsonArray = new JSONArray();			
		jsonArray.put(makeVersionInfo(context.getResources(), preview));		
			
		for(DecoItemInfo info: infos) {
			jsonArray.put(makeJSONObjectByDecoItemInfo(info));
		}
		
		return jsonArray;
	}
	
	/**
	 * Returns null for null input. Null strings are written as "" and a missing bitmap as "" so
	 * every key is present, because the reader uses getString, which throws on an absent key. Any
	 * exception is printed and the object filled so far is returned.
	 */
	public static JSONObject makeJSONObjectByDecoItemInfo(final DecoItemInfo info) {
		
		JSONObject object = null;
			
		if(info == null) {
			return object;
		}
		
		object = new JSONObject();
		
		try {
			object.put("type", info.type);
			object.put("cellId", info.cellId);
			object.put("subInfo", info.subInfo);
			object.put("sequence", info.sequence);
			object.put("cellX", info.cellX);
			object.put("cellY", info.cellY);
			object.put("spanX", info.spanX);
			object.put("spanY", info.spanY);
			object.put("padding", info.padding);
			object.put("skipDraw", info.skipDraw);
		
			String strTitle = info.title;
			if(strTitle == null) {
				strTitle = "";
			}
			object.put("title", strTitle);
			
			String action = info.action;
			if(action == null) {
				action = "";
			}
			object.put("action", action);
			
			String itemInfo = info.itemInfo;
			if(itemInfo == null) {
				itemInfo = "";
			}
			object.put("itemInfo", itemInfo);
			object.put("color", info.color);
			object.put("imageRes", info.imageRes);
			
			if(info.imageBitmap != null) {
				// Encoded here and decoded in addItemToDbFromJSONObject.
				object.put("imageBitmap", Base64.encodeToString(Utilities.getByteArrayFromBitmap(info.imageBitmap), Base64.DEFAULT));		
			}
			else {
				object.put("imageBitmap", "");
			}		
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return object;
	}

	/**
	 * Reads the TYPE_GROUP row for groupId from DecoProvider into the same key layout as an item
	 * object. If several rows match, each overwrites the same keys and the last one wins. With no
	 * rows, or when the query or a column lookup fails, the result is empty or partly filled and
	 * the failure is logged.
	 */
	public static JSONObject getGroupInfo(final Context context, final int groupId) {
		
		Cursor c = null;
		JSONObject object = new JSONObject();
		
		try {			
			ContentResolver cr = context.getContentResolver();	
			// type 0: group item
			c = cr.query(DecoProvider.CONTENT_URI, null, "groupId=? and type=?", new String[]{String.valueOf(groupId), String.valueOf(DecoItemInfo.TYPE_GROUP)}, null);
			try {				
				final int typeIndex = c.getColumnIndexOrThrow("type");			
				final int idIndex = c.getColumnIndexOrThrow("cellId");				
				final int subInfoIndex = c.getColumnIndexOrThrow("subInfo");
				final int sequenceIndex = c.getColumnIndexOrThrow("sequence");				
				final int cellXIndex = c.getColumnIndexOrThrow("cellX");
				final int cellYIndex = c.getColumnIndexOrThrow("cellY");
				final int spanXIndex = c.getColumnIndexOrThrow("spanX");
				final int spanYIndex = c.getColumnIndex("spanY");
				final int paddingIndex = c.getColumnIndex("padding");
				final int skipDrawIndex = c.getColumnIndexOrThrow("skipDraw");
				final int titleIndex = c.getColumnIndexOrThrow("title");
				final int actionIndex = c.getColumnIndexOrThrow("action");
				final int itemInfoIndex = c.getColumnIndexOrThrow("itemInfo");
				final int colorIndex = c.getColumnIndexOrThrow("color");
				final int imageResIndex = c.getColumnIndexOrThrow("imageRes");
				final int imageBitmapIndex = c.getColumnIndexOrThrow("imageBitmap");			
				
				while (c.moveToNext()) {
			        // A failing row is logged and the loop goes on to the next row, keeping any
			        // keys already put.
			        try {
			        	object.put("type", c.getInt(typeIndex));
			        	object.put("cellId", c.getInt(idIndex));
			        	object.put("subInfo", c.getInt(subInfoIndex));
			        	object.put("sequence", c.getInt(sequenceIndex));
			        	object.put("cellX", c.getInt(cellXIndex));
			        	object.put("cellY", c.getInt(cellYIndex));
			        	object.put("spanX", c.getInt(spanXIndex));
			        	object.put("spanY", c.getInt(spanYIndex));
			        	object.put("padding", c.getInt(paddingIndex));
			        	object.put("skipDraw", c.getInt(skipDrawIndex));
			        	
			        	String strTitle = c.getString(titleIndex);
			        	if(strTitle == null) {
			        		strTitle = "";
			        	}
			        	object.put("title", strTitle);
			        	
			        	String action = c.getString(actionIndex);
			        	if(action == null) {
			        		action = "";
			        	}
			        	object.put("action", action);
			        	
			        	String itemInfo = c.getString(itemInfoIndex);
			        	if(itemInfo == null) {
			        		itemInfo = "";
			        	}
			        	object.put("itemInfo", itemInfo);
			        	object.put("color", c.getInt(colorIndex));
			        	object.put("imageRes", c.getInt(imageResIndex));
			        	// A null bitmap string from the cursor helper is stored as "" so the key
			        	// is always present.
			        	String imageBitmap = Utilities.getBitmapStringFromCursor(c, imageBitmapIndex);
			        	if(imageBitmap == null) {
			        		imageBitmap = "";
			        	} 	        	
			        	object.put("imageBitmap", imageBitmap);
			        	
				    } catch (Exception e) {
				        Log.w(TAG, "Deco items loading interrupted: " + e);
				    }					
				}
			}finally {				
				// If the query returned null, the first column lookup throws and the outer catch
				// logs it; this check keeps finally from failing on close.
				if(c != null) {
					c.close();	
				}				
			}
		} catch (Exception e) {
			Log.w(TAG, "Deco loading cursor interrupted: " + e);
		}
		
		return object;
	}
}
