package com.almero.homedeco.designfilelist;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

/**
 * Drop-down menus shown from buttons (the action bar's selection menu). All menus of one
 * CustomMenu report their item clicks to the listener set with setOnMenuItemClickListener.
 */
public class CustomMenu implements PopupMenu.OnMenuItemClickListener {

    private final Context mContext;
    private PopupMenu.OnMenuItemClickListener mListener;

    /**
     * A button whose tap opens a popup of the menu resource; the button shows the title.
     */
    public static class DropDownMenu {
        private final Button mButton;
        private final PopupMenu mPopupMenu;
        private final Menu mMenu;

        DropDownMenu(Context context, Button button, int menuId) {
            mButton = button;
            mPopupMenu = new PopupMenu(context, button);
            mMenu = mPopupMenu.getMenu();
            mPopupMenu.getMenuInflater().inflate(menuId, mMenu);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupMenu.show();
                }
            });
        }

        public void setTitle(CharSequence title) {
            mButton.setText(title);
        }

        public MenuItem findItem(int id) {
            return mMenu.findItem(id);
        }
    }

    public CustomMenu(Context context) {
        mContext = context;
    }

    public DropDownMenu addDropDownMenu(Button button, int menuId) {
        DropDownMenu menu = new DropDownMenu(mContext, button, menuId);
        menu.mPopupMenu.setOnMenuItemClickListener(this);
        return menu;
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (mListener != null) {
            return mListener.onMenuItemClick(item);
        }
        return false;
    }
}
