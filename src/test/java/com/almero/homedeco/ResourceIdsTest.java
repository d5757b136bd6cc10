package com.almero.homedeco;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until DecoApplication is in the build
public class ResourceIdsTest {
    @Test
    public void widgetFrameInflatesThroughCompiledR() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.widgetframe, null);
        assertNotNull(v.findViewById(R.id.widget_frame_id));
    }
}
