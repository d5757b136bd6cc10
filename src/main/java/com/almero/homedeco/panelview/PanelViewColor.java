/*
 * Binds a panel of fixed color swatches, a row of recent-color swatches and two buttons to a
 * Callback, so each click is reported either as a color value or as a button selection.
 * onFinishInflate finds the child views and installs the click handlers, and those handlers call
 * the callback directly, so setCallback must be called before the user can click.
 * historyColorChanged stores the caller's history list and repaints the recent swatches.
 * setSelectedColor then marks whichever fixed or recent swatch matches a given color.
 */
package com.almero.homedeco.panelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.almero.homedeco.R;
import com.almero.homedeco.paneleditor.PanelResource;

import java.util.ArrayList;

public class PanelViewColor extends LinearLayout {
    /**
     * History list as the caller keeps it; its last element is shown in the first recent swatch,
     * and its size decides which recent swatches respond to clicks.
     */
    private ArrayList<Integer> mColorHistoryList;
    /**
     * Colors shown in the recent swatches in display order, which is the reverse of
     * mColorHistoryList, so a click can read its color by slot index.
     */
    private int[] mColorHistoryColorList;

    private View mSpoidButton;
    private View mPaletteButton;
    private View[] mColorViewList;
    private View[] mColorHistoryViewList;

    private Callback mCallback;

    public interface Callback {
        public void onColorItemClick(View view, int nColor);

        public void onColorSpoidSelected();

        public void onColorPaletteSelected();
    }

    public PanelViewColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mColorHistoryList = new ArrayList<Integer>();
    }

    public PanelViewColor(Context context) {
        this(context, null);
    }

    public PanelViewColor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSpoidButton = findViewById(R.id.color_spoid);
        mSpoidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onColorSpoidSelected();
            }
        });


        mPaletteButton = findViewById(R.id.color_palette_button);
        mPaletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onColorPaletteSelected();
            }
        });

        int nSize = PanelResource.PANEL_COLOR_LIST_IDS.length;
        int i;
        mColorViewList = new View[nSize];
        for (i = 0; i < nSize; i++) {
            // The layout id is replaced by the array index so the click handler can map the view
            // straight to PANEL_COLOR_LIST_VALUES; lookup by layout id must therefore happen here,
            // before the id is overwritten.
            mColorViewList[i] = findViewById(PanelResource.PANEL_COLOR_LIST_IDS[i]);
            mColorViewList[i].setId(i);
            mColorViewList[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    int nColor = PanelResource.getColor(getContext(), PanelResource.PANEL_COLOR_LIST_VALUES[id]);
                    mCallback.onColorItemClick(view, nColor);
                }
            });
        }


        nSize = PanelResource.PANEL_COLOR_HISTORY_LIST_IDS.length;
        mColorHistoryViewList = new View[nSize];
        mColorHistoryColorList = new int[nSize];
        for (i = 0; i < nSize; i++) {
            mColorHistoryViewList[i] = findViewById(PanelResource.PANEL_COLOR_HISTORY_LIST_IDS[i]);
            // Recent swatches get ids 10, 11, and so on, so the handler recovers the slot by
            // subtracting 10: slot 2 has id 12.
            mColorHistoryViewList[i].setId(10 + i); // 10부터 사용할 것.
            mColorHistoryViewList[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    int index = id - 10;

                    // Slots beyond the current history size hold no color yet, so clicks on them
                    // are ignored; with three history entries, a click on slot 3 does nothing.
                    if (mColorHistoryList != null && (index >= 0 && index < mColorHistoryList.size())) {
                        int nColor = mColorHistoryColorList[index];
                        mCallback.onColorItemClick(view, nColor);
                    }
                }
            });
        }

    }

    public void setSelectedColor(int nColor) {
        int nSize = PanelResource.PANEL_COLOR_LIST_VALUES.length;
        int i;
        boolean bSelected;
        for (i = 0; i < nSize; i++) {
            // A swatch matches only on an exact ARGB match with its resolved resource color, and
            // every non-matching swatch is explicitly deselected.
            bSelected = nColor == PanelResource.getColor(getContext(), PanelResource.PANEL_COLOR_LIST_VALUES[i]);
            mColorViewList[i].setSelected(bSelected);
        }

        int i2 = mColorHistoryList.size() - 1;

        // Only as many slots as the history list holds are checked, the same count setHistoryColor
        // fills.
        for (i2 = 0; i2 < mColorHistoryList.size(); i2++) {
            bSelected = nColor == mColorHistoryColorList[i2];
            mColorHistoryViewList[i2].setSelected(bSelected);
        }
    }

    public void historyColorChanged(ArrayList<Integer> arrColorHistory) {
        // Keeps a reference to the caller's list rather than a copy, so later changes to its size
        // change which slots respond to clicks even before the next call.
        mColorHistoryList = arrColorHistory;
        setHistoryColor();
    }

    public void setHistoryColor() {
        int i2 = mColorHistoryList.size() - 1;

        // Walks the history from its end so the last entry lands in slot 0: a list [A, B, C]
        // paints slot 0 with C, slot 1 with B and slot 2 with A.
        for (int i = 0; i < mColorHistoryList.size(); i++) {
            mColorHistoryViewList[i].setBackgroundColor(mColorHistoryList.get(i2));
            mColorHistoryColorList[i] = mColorHistoryList.get(i2);
            i2--;
        }
    }
}
