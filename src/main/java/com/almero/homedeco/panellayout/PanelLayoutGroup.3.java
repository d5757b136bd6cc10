package com.almero.homedeco.panellayout;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.almero.homedeco.Debug;
import com.almero.homedeco.paneldb.PanelDbUtil;
import com.almero.homedeco.paneldb.PanelDbUtil.CellInfo;
import com.almero.homedeco.paneldb.PanelDbUtil.ObjectInfo;
import com.almero.homedeco.paneleditor.PanelResource;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelLayoutGroup extends RelativeLayout {

    private PanelLayoutCover mCoverLayout;
    private List<PanelDbUtil.CellInfo> mEditCellList;
    private List<PanelDbUtil.ObjectInfo> mEditObjectList;
    private int mSelectedCellId;
    private Callback mCallback;

    /**
     * Null by default. Until assigned, the bitmap checks find no match, so recycleBimapIfneed
     * recycles the bitmap.
     */
    private List<PanelDbUtil.CellInfo> mOrigCellList = null;
    private List<PanelDbUtil.ObjectInfo> mOrigObjectList = null;

    /**
     * Stacks of entries whose newest element is last. Each entry is keyed by "undo_type",
     * "undo_obj" and "undo_info". Launch entries may also carry "undo_skipdraw", "undo_live_x" and
     * "undo_live_y".
     */
    private List<Map<String, Object>> mUndoList;
    private List<Map<String, Object>> mRedoList;

    /**
     * Restores the newest undo entry. Before applying it, a mirror entry holding the current state
     * is pushed to mRedoList, so popRedo can reapply the change. Nothing happens when either list
     * is null, mCallback is null or the list is empty.
     */
    public void popUndo() {
        if (mUndoList == null || mCallback == null)
            return;

        int listSize = mUndoList.size();
        if (listSize == 0) {
            return;
        }
        releaseObject();

        Map<String, Object>  m = mUndoList.get(listSize - 1);
        String  undoType = (String) m.get("undo_type");
        // set when the entry changes nothing, so the next one is popped as well
        boolean mode_skip = false;

        if(undoType.equals("undo_frm")){
            Map<String, Object>  m_frame = new HashMap<String, Object>();

            PanelLayoutDecor undoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo undoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            int id = undoObj.getId();
            int frameIndex = undoInfo.frameIndex;
            // The snapshot must be taken before setFrameIndex runs. Taken after it, the redo entry
            // would hold the restored frame instead of the one being undone.
            m_frame.put("undo_type", undoType);
            m_frame.put("undo_obj", getDecor(id));
            m_frame.put("undo_info", mEditCellList.get(id).clone(false));
            mRedoList.add(m_frame);

            // Applied after the redo entry is queued, so the entry keeps the pre-undo frame.
            setFrameIndex(id, frameIndex, false);

        } else if(undoType.equals("undo_bg_color") ||
                  undoType.equals("undo_bg_index") ||
                  undoType.equals("undo_bg_image")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutDecor undoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo undoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            int id = undoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getDecor(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));

            // Read before any setter runs. The colour callback then fires only when the cell's
            // colour really ends up different.
            int oldBgColor = mEditCellList.get(id).bgColor;
            if(undoInfo.bgIndex != (int)mEditCellList.get(id).bgIndex){
                setBackgroundIndex(id, undoInfo.bgIndex);
            }
            if(undoInfo.bgImage != (Bitmap) mEditCellList.get(id).bgImage){
                setBackgroundImage(id, undoInfo.bgImage, false);
            }
            if(undoInfo.bgColor != (int) mEditCellList.get(id).bgColor){
                // The whole cell info already matches this entry, so restoring would change
                // nothing. The entry is dropped and the next one is popped.
                if(undoInfo.toString().equals(mEditCellList.get(id).toString())){
                    mode_skip = true;
                } else {
                    setBackgroundColor(id, undoInfo.bgColor);
                }
            }
            if (oldBgColor != mEditCellList.get(id).bgColor &&
                    mCallback != null) {
                mCallback.onBackgroundColorChanged();
            }
            mRedoList.add(m_bg);

        } else if(undoType.equals("undo_launch_move") ||
                  undoType.equals("undo_launch_add") ||
                  undoType.equals("undo_launch_delete") ||
                  undoType.equals("undo_launch_visibility") ||
                  undoType.equals("undo_launch_widgetarea")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutLaunch undoObj = (PanelLayoutLaunch) m.get("undo_obj");
            PanelDbUtil.CellInfo undoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            int id = undoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getLaunch(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));
            // The current skipDraw is kept so that the opposite operation can restore the title's
            // visibility.
            m_bg.put("undo_skipdraw", mEditCellList.get(id).skipDraw);

            if (undoType.equals("undo_launch_move")) {
                // Type 3 cells are restored from their image info. Other types are restored
                // through the title position.
                if (undoInfo.type == 3) {
                    setLaunchImageInfo(id, undoInfo);
                } else {
                    // The edit list is updated first, so the cell info and the title layout agree
                    // on the restored position.
                    if(undoInfo.livePosX != (int)mEditCellList.get(id).livePosX || undoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                        mEditCellList.get(id).livePosX = undoInfo.livePosX;
                        mEditCellList.get(id).livePosY = undoInfo.livePosY;
                    }
                    setLaunchTitleLayout(id, undoInfo.livePosX, undoInfo.livePosY);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_add")) {
                // The position is read from mSelectedCellId, not from id. popRedo's
                // "undo_launch_add" branch reads these keys back from this entry.
                m_bg.put("undo_live_x", mEditCellList.get(mSelectedCellId).livePosX);
                m_bg.put("undo_live_y", mEditCellList.get(mSelectedCellId).livePosY);
                setLaunchClear(id);
            } else if (undoType.equals("undo_launch_delete")) {
                if (undoInfo.type == 3) {
                    setLaunchImageInfo(id, undoInfo);
                } else if(undoInfo.type == 5){
                    getLaunch(id).setWidgetArea(true);
                    setLaunchWidgetArea(id);
                } else if (isLayoutCreated()){
                    // The position and skipDraw values come from the entry that popRedo's
                    // "undo_launch_delete" branch wrote. skipdraw may be absent and is tested for
                    // null.
                    Integer skipdraw = (Integer) m.get("undo_skipdraw");
                    Integer x = (Integer) m.get("undo_live_x");
                    Integer y = (Integer) m.get("undo_live_y");

                    if (skipdraw != null) {
                        invisibleLaunchTitle(id, skipdraw);
                    }

                    if(undoInfo.iconImage != null){
                        setLaunchIconBitmap(id, undoInfo.iconImage);
                    } else {
                        setLaunchIconResource(PanelResource.PANEL_LAUNCH_ICON_DEFAULT_ID);
                    }

                    if(undoInfo.livePosX != (int)mEditCellList.get(id).livePosX || undoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                        mEditCellList.get(id).livePosX = x;
                        mEditCellList.get(id).livePosY = y;
                    }

                    setLaunchTitle(id, undoInfo.type, undoInfo.title, undoInfo.action, false);
                    setLaunchTitleLayout(id, x, y);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_visibility")) {
                Integer skipdraw = (Integer) m.get("undo_skipdraw");

                if (skipdraw != null) {
                    invisibleLaunchTitle(id, skipdraw);
                    setLaunchTitleLayout(id, undoInfo.livePosX, undoInfo.livePosY);
                }
            } else if (undoType.equals("undo_launch_widgetarea")) {
                setLaunchClear(id);
            }
            mRedoList.add(m_bg);

        } else {
            // Every other type is an object entry. Add and remove are undone by performing the
            // opposite operation on the owning decor. The entry map itself then moves to the redo
            // list unchanged, because the type already says which way to go.
            PanelLayoutObject undoObj = (PanelLayoutObject) m.get("undo_obj");
            PanelDbUtil.ObjectInfo undoInfo = (ObjectInfo) m.get("undo_info");

            PanelLayoutDecor pl = getDecor(undoInfo.cellId);
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(undoInfo.cellId);

            if (undoType.equals("undo_add")) {
                if (pl != null) {
                    pl.removeObject(undoObj, false);
                }
            } else if (undoType.equals("undo_rem")) {
                if (pl != null) {
                    pl.addObject(undoObj, false, false);
                }
            } else if (undoType.equals("undo_outline_true")) {
                setShapeOutlineImage(undoObj, false);
            } else if (undoType.equals("undo_outline_false")) {
                setShapeOutlineImage(undoObj, true);
            } else if (undoInfo.toString().equals(undoObj.getObjectInfo().toString())) {
                mode_skip = true;
            } else {
                Debug.LogE(false, "UNDO"," remove it  " + undoInfo.uniqueId);
                undoObj.setObjectInfo(undoInfo);
                // Type 2 objects are raised in the view, and their info is moved to the end of
                // mEditObjectList.
                if(undoInfo.type == 2){
                    undoObj.bringToFront();
                    setObjectInfoAtLast(undoInfo);
                } else {
                    replaceEditObject(undoInfo);
                }
            }
            mRedoList.add(m);
        }

        /* menu layer enable */
        mCallback.enableRedo();
        mUndoList.remove(listSize - 1);
        // This holds whenever the remove above shrank the list, which re-enables the undo, redo
        // and align menus.
        if (listSize != mUndoList.size()) {
            mCallback.enableUndo();
            mCallback.enableRedo();
            mCallback.enableAlign();
        }

        // The entry changed nothing, so the next one is undone as well. Each call removes one
        // entry and stops at an empty list, so the recursion ends. Its depth grows with the number
        // of consecutive no-op entries.
        if(mode_skip){
            popUndo();
        }

        Debug.LogE(false, "UNDO"," popUndo  size " + mUndoList.size());
    }

    /**
     * Mirror of popUndo. It reapplies the newest redo entry and pushes a snapshot of the current
     * state back to mUndoList. It has the same null and empty guards.
     */
    public void popRedo() {
        if (mRedoList == null || mCallback == null)
            return;

        int listSize = mRedoList.size();
        if (listSize == 0) {
            return;
        }
        releaseObject();

        Map<String, Object>  m = mRedoList.get(listSize - 1);
        String  undoType = (String)m.get("undo_type");
        // set when the entry changes nothing, so the next one is popped as well
        boolean mode_skip = false;

        if(undoType.equals("undo_frm")){
            Map<String, Object>  m_frame = new HashMap<String, Object>();

            PanelLayoutDecor redoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo redoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            int id = redoObj.getId();
            int frameIndex = redoInfo.frameIndex;

            m_frame.put("undo_type", undoType);
            m_frame.put("undo_obj", getDecor(id));
            m_frame.put("undo_info", mEditCellList.get(id).clone(false));
            mUndoList.add(m_frame);

            setFrameIndex(id, frameIndex, false);

        } else if(undoType.equals("undo_bg_color") ||
                  undoType.equals("undo_bg_index") ||
                  undoType.equals("undo_bg_image")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutDecor redoObj = (PanelLayoutDecor) m.get("undo_obj");
            PanelDbUtil.CellInfo redoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            int id = redoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getDecor(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));

            int oldBgColor = mEditCellList.get(id).bgColor;
            if(redoInfo.bgIndex != (int)mEditCellList.get(id).bgIndex){
                setBackgroundIndex(id, redoInfo.bgIndex);
            }
            if(redoInfo.bgImage != (Bitmap) mEditCellList.get(id).bgImage){
                setBackgroundImage(id, redoInfo.bgImage, false);
            }
            if(redoInfo.bgColor != (int) mEditCellList.get(id).bgColor){
                if(redoInfo.toString().equals(mEditCellList.get(id).toString())){
                    mode_skip = true;
                } else {
                    setBackgroundColor(id, redoInfo.bgColor);
                }
            }
            if (oldBgColor != mEditCellList.get(id).bgColor &&
                    mCallback != null) {
                mCallback.onBackgroundColorChanged();
            }
            mUndoList.add(m_bg);

        } else if(undoType.equals("undo_launch_move") ||
                  undoType.equals("undo_launch_add") ||
                  undoType.equals("undo_launch_delete") ||
                  undoType.equals("undo_launch_visibility") ||
                  undoType.equals("undo_launch_widgetarea")){
            Map<String, Object>  m_bg = new HashMap<String, Object>();

            PanelLayoutLaunch redoObj = (PanelLayoutLaunch) m.get("undo_obj");
            PanelDbUtil.CellInfo redoInfo = (CellInfo) m.get("undo_info");
            if (mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            int id = redoObj.getId();
            m_bg.put("undo_type", undoType);
            m_bg.put("undo_obj", getLaunch(id));
            m_bg.put("undo_info", mEditCellList.get(id).clone(true));
            m_bg.put("undo_skipdraw", mEditCellList.get(id).skipDraw);

            if (undoType.equals("undo_launch_move")) {
                if (redoInfo.type == 3) {
                    setLaunchImageInfo(id, redoInfo);
                } else if(redoInfo.livePosX != (int)mEditCellList.get(id).livePosX || redoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                    mEditCellList.get(id).livePosX = redoInfo.livePosX;
                    mEditCellList.get(id).livePosY = redoInfo.livePosY;
                    setLaunchTitleLayout(id, redoInfo.livePosX, redoInfo.livePosY);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_add")) {
                if (redoInfo.type == 3) {
                    setLaunchImageInfo(id, redoInfo);
                } else if (isLayoutCreated()){
                    Integer skipdraw = (Integer) m.get("undo_skipdraw");
                    Integer x = (Integer) m.get("undo_live_x");
                    Integer y = (Integer) m.get("undo_live_y");

                    if (skipdraw != null) {
                        invisibleLaunchTitle(id, skipdraw);
                    }

                    if(redoInfo.iconImage != null){
                        setLaunchIconBitmap(id, redoInfo.iconImage);
                    } else {
                        setLaunchIconResource(PanelResource.PANEL_LAUNCH_ICON_DEFAULT_ID);
                    }

                    if(redoInfo.livePosX != (int)mEditCellList.get(id).livePosX || redoInfo.livePosY != (int)mEditCellList.get(id).livePosY){
                        mEditCellList.get(id).livePosX = x;
                        mEditCellList.get(id).livePosY = y;
                    }

                    setLaunchTitle(id, redoInfo.type, redoInfo.title, redoInfo.action, false);
                    setLaunchTitleLayout(id, x, y);
                }
                changeEdge(id);
            } else if (undoType.equals("undo_launch_delete")) {
                m_bg.put("undo_live_x", mEditCellList.get(mSelectedCellId).livePosX);
                m_bg.put("undo_live_y", mEditCellList.get(mSelectedCellId).livePosY);
                setLaunchClear(id);
            } else if (undoType.equals("undo_launch_visibility")) {
                Integer skipdraw = (Integer) m.get("undo_skipdraw");
                if (skipdraw != null) {
                    invisibleLaunchTitle(id, skipdraw);
                    setLaunchTitleLayout(id, redoInfo.livePosX, redoInfo.livePosY);
                }
            } else if (undoType.equals("undo_launch_widgetarea")) {
                getLaunch(id).setWidgetArea(true);
                setLaunchWidgetArea(id);
            }
            mUndoList.add(m_bg);
        } else {
            PanelLayoutObject redoObj = (PanelLayoutObject) m.get("undo_obj");
            PanelDbUtil.ObjectInfo redoInfo = (ObjectInfo) m.get("undo_info");

            PanelLayoutDecor pl = getDecor(redoInfo.cellId);
            if(mCoverLayout != null)
                mCoverLayout.setSelectedCellId(redoInfo.cellId);

            if (undoType.equals("undo_add")) {
                if (pl != null) {
                    pl.addObject(redoObj, false, false);
                }
            } else if (undoType.equals("undo_rem")) {
                if (pl != null) {
                    pl.removeObject(redoObj, false);
                }
            } else if (undoType.equals("undo_outline_true")) {
                setShapeOutlineImage(redoObj, true);
            } else if (undoType.equals("undo_outline_false")) {
                setShapeOutlineImage(redoObj, false);
            } else if (redoInfo.toString().equals(redoObj.getObjectInfo().toString())) {
                mode_skip = true;
            } else {
                Debug.LogE(false, "REDO"," remove it  " + redoInfo.uniqueId);
                redoObj.setObjectInfo(redoInfo);
                if(redoInfo.type == 2) {
                    redoObj.bringToFront();
                    replaceEditObject(redoInfo);
                } else {
                    setObjectInfoAtLast(redoInfo);
                }
            }
            // This is the same map as m. Object entries move between the stacks as they are.
            mUndoList.add(mRedoList.get(listSize - 1));
        }
        mRedoList.remove(listSize - 1);
        if (listSize != mRedoList.size()) {
            mCallback.enableUndo();
            mCallback.enableRedo();
            mCallback.enableAlign();
        }

        // Same chained skip as in popUndo. The entry has already been removed, so the recursion
        // moves on to the next one.
        if(mode_skip){
            popRedo();
        }
        Debug.LogE(false, "REDO"," popRedo  size " + mRedoList.size());
    }

    /**
     * Recycles Info's bitmap unless the same Bitmap instance is still referenced by
     * mOrigObjectList. It returns the kept bitmap, or null when the bitmap was recycled or there
     * was none. A null mOrigObjectList finds no match, so the bitmap is recycled.
     */
    private Bitmap recycleBimapIfneed(ObjectInfo Info){
        Bitmap b= null;

        if (Info != null) {
            if (Info.imageBitmap != null) {
                if (isSameBitmapExist(Info, mOrigObjectList) == false) {
                    Info.recycle();
                } else
                    b = Info.imageBitmap;
            }
        }

        return b;
    }

    /**
     * Matches by reference, not by equals, and skips null entries. If Info's bitmap is null, any
     * entry whose bitmap is also null counts as a match. Null arguments give false.
     */
    private boolean isSameBitmapExist(ObjectInfo Info, List<ObjectInfo> objectInfo) {
        if (Info != null && objectInfo != null) {
            for (int i = 0; i < objectInfo.size(); i++) {
                if (objectInfo.get(i) != null) {
                    if (objectInfo.get(i).imageBitmap == Info.imageBitmap) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same reference test, applied to a cell's bgImage.
     */
    private boolean isSameBitmapExist(CellInfo Info, List<CellInfo> cellInfo) {
        if (Info != null && cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i) != null) {
                    if (cellInfo.get(i).bgImage == Info.bgImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reference test on bgImage. Null entries are skipped and null arguments give false.
     */
    private boolean isSameBgImegeExist(CellInfo Info, List<CellInfo> cellInfo) {
        if (Info != null && cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i) != null) {
                    if (cellInfo.get(i).bgImage == Info.bgImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reference test on iconImage, with the same null rules.
     */
    private boolean isSameIconImageExist(CellInfo Info, List<CellInfo> cellInfo) {
        if (Info != null && cellInfo != null) {
            for (int i = 0; i < cellInfo.size(); i++) {
                if (cellInfo.get(i) != null) {
                    if (cellInfo.get(i).iconImage == Info.iconImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the first entry with the same uniqueId and appends objInfo, so it ends up last.
     * Later duplicates stay in the list. The break is needed because remove shifts the remaining
     * indices. With no match, objInfo is simply appended.
     */
    public void setObjectInfoAtLast(ObjectInfo objInfo) {
        if (mEditObjectList == null || objInfo == null)
            return;

        for (int i = 0; i < mEditObjectList.size(); i++) {
            if (mEditObjectList.get(i) != null) {
                if (objInfo.uniqueId == mEditObjectList.get(i).uniqueId) {
                    Debug.LogE(false, "UNDO", " setObjectInfoAtLast removed " + objInfo.uniqueId);
                    mEditObjectList.remove(i);
                    break;
                }
            }
        }
        mEditObjectList.add(objInfo);
    }

    /**
     * Behaves like setObjectInfoAtLast: the replaced info is also moved to the end of the list.
     */
    public void setObjectInfo(ObjectInfo objInfo) {
        if (mEditObjectList == null || objInfo == null)
            return;

        for (int i = 0; i < mEditObjectList.size(); i++) {
            if (mEditObjectList.get(i) != null) {
                if (objInfo.uniqueId == mEditObjectList.get(i).uniqueId) {
                    mEditObjectList.remove(i);
                    break;
                }
            }
        }
        mEditObjectList.add(objInfo);
    }

    /**
     * Returns the field itself, so changes made by the caller change this group's state. It is
     * null until assigned.
     */
    public List<CellInfo> getOriginalCellList() {
        return mOrigCellList;
    }

    /**
     * The live edit list, which undo and redo index by cell id.
     */
    public List<CellInfo> getCellInfoList() {
        return mEditCellList;
    }

    /**
     * The live object list, which setObjectInfo and setObjectInfoAtLast reorder.
     */
    public List<ObjectInfo> getObjectInfoList() {
        return mEditObjectList;
    }

}
