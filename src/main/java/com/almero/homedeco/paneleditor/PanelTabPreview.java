/*
 * Tab strip of the panel editor: after init wires its buttons, tapping one either opens the panel
 * maker or switches the panel's edit mode. While a cling is showing, the mode buttons dismiss it
 * with the chosen mode instead of setting the mode. While the panel maker is visible, the strip
 * swallows every touch and sends child focus requests on to the panel maker. Each handler casts
 * the view's context to PanelEditorMain, so the strip must be inflated inside that activity.
 */
package com.almero.homedeco.paneleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.almero.homedeco.R;
import com.almero.homedeco.panellayout.PanelLayoutConst;
import com.almero.homedeco.panellayout.PanelLayoutGroup;

public class PanelTabPreview extends LinearLayout {

    /**
     * Panel whose edit mode the tab buttons change; it stays null until init runs.
     */
    private PanelLayoutGroup mPanel;

    public PanelTabPreview(Context context) {
        super(context);
    }

    public PanelTabPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelTabPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called after the layout has inflated its children, because it looks up the buttons
     * with findViewById; a button missing from the layout just gets no listener.
     */
    public void init(PanelLayoutGroup panel) {
        mPanel = panel;

        // The panel-maker button is an ImageButton and the mode buttons are plain Buttons, so the
        // layout must use those widget types for the casts to succeed.
        ImageButton panelMakerButton =
            (ImageButton) findViewById(R.id.button_panelmaker);
        Button backgroundButton =
            (Button) findViewById(R.id.button_background);
        Button decorButton =
            (Button) findViewById(R.id.button_decor);
        Button launchButton =
            (Button) findViewById(R.id.button_launch);

        if(panelMakerButton != null) {
            // Opens the panel maker with the flags true and false; it does not touch mPanel, so
            // this works even before a panel is set.
            panelMakerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PanelEditorMain)getContext()).showPanelMaker(true, false);
                }
            });
        }
        // Edit modes: 1 = background, 2 = decor, 3 = launch
        if(backgroundButton != null) {
            backgroundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanelEditorMain panelEditor = (PanelEditorMain)getContext();
                    // An open cling takes priority: the chosen mode goes to dismissCling instead
                    // of mPanel, so this tap does not change the mode here.
                    if (panelEditor.isClingShown() == true) {
                        panelEditor.dismissCling(PanelLayoutConst.PANEL_EDIT_MODE_BACKGROUND);
                    } else {
                        // Relies on init having received a non-null panel.
                        mPanel.setEditMode(PanelLayoutConst.PANEL_EDIT_MODE_BACKGROUND);
                    }
                }
            });
        }
        // Same cling-or-mode logic as the background button, using the decor mode.
        if(decorButton != null) {
            decorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanelEditorMain panelEditor = (PanelEditorMain)getContext();
                    if (panelEditor.isClingShown() == true) {
                        panelEditor.dismissCling(PanelLayoutConst.PANEL_EDIT_MODE_DECOR);
                    } else {
                        mPanel.setEditMode(PanelLayoutConst.PANEL_EDIT_MODE_DECOR);
                    }
                }
            });
        }
        // Same cling-or-mode logic, using the launch mode.
        if(launchButton != null) {
            launchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PanelEditorMain panelEditor = (PanelEditorMain)getContext();
                    if (panelEditor.isClingShown() == true) {
                        panelEditor.dismissCling(PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH);
                    } else {
                        mPanel.setEditMode(PanelLayoutConst.PANEL_EDIT_MODE_LAUNCH);
                    }
                }
            });
        }
    }

    /**
     * Blocks touches for the whole strip, including its children, while the panel maker is
     * visible.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PanelEditorMain panelEditor = (PanelEditorMain)getContext();
        if(panelEditor != null &&
            panelEditor.isPanelMakerVisible() == true) {
            // Returning true marks the event as handled, so no child button receives it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Keeps keyboard focus out of the tab strip while the panel maker is visible.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // Lets the normal focus change happen first; focus is then moved on to the panel maker.
        super.requestChildFocus(child, focused);
        // Unlike the click and touch handlers, this checks the context type first, so a different
        // context just keeps the default focus behaviour.
        if(!(getContext() instanceof PanelEditorMain)) {
            return;
        }
        PanelEditorMain panelEditor = (PanelEditorMain)getContext();
        if(panelEditor != null && panelEditor.isPanelMakerVisible() == true) {
            panelEditor.requestFocusOnPanelMaker();
        }
    }

}
