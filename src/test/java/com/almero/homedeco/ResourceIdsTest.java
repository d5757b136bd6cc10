/*
 * Inflates the layout named by PANEL_VIEW_LAYOUT_SPECIAL_ID and checks that each id in
 * PANEL_VIEW_THUMB_SPECIAL_IDS resolves to an ImageView whose direct parent is a PanelViewLayout.
 */
package com.almero.homedeco;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import com.almero.homedeco.panelview.PanelViewConst;
import com.almero.homedeco.panelview.PanelViewLayout;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void specialPanelViewLayoutInflatesThroughNumericIds() {
        // Inflated without a root, so the page stands alone and is only searched by id.
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(PanelViewConst.PANEL_VIEW_LAYOUT_SPECIAL_ID, null);
        for (int id : PanelViewConst.PANEL_VIEW_THUMB_SPECIAL_IDS) {
            View thumb = page.findViewById(id);
            assertTrue("thumb " + id, thumb instanceof ImageView);
            assertTrue("parent of " + id, thumb.getParent() instanceof PanelViewLayout);
        }
    }
}
