package com.tordaren;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageVideoListTest {

    @Test
    public void opensAlbum() throws Exception {
        Intent intent = new Intent().putExtra("bucketName", "Camera").putExtra("bucketId", "1");
        ActivityController<ImageVideoList> controller = Robolectric.buildActivity(ImageVideoList.class, intent).setup();
        ImageVideoList activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.rvImageVideo);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Camera", ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle());
        assertNotNull(grid.getAdapter());
    }
}
