/*
 * Asserts nothing, so a run passes whenever the album opens without throwing, and the printed
 * lines are its only result; a -Dfolder that names no directory makes listFiles return null and
 * the loop throw.
 */
package mediastore;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.tordaren.GlobalVariable;
import com.tordaren.ImageVideoList;
import com.tordaren.MediaObject;
import com.tordaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), under Robolectric: adds each .jpg, .png and .mp4 file of the
 * folder -Dfolder to the media store stand-in, opens ImageVideoList on it as the app's album list
 * would, and prints the toolbar's title and each grid cell.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAlbum {

    @Test
    public void show() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreStub.register();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(System.getProperty("folder")).getAbsoluteFile();
        for (File file : folder.listFiles())
            MediaStoreStub.add(app.getContentResolver(), file);

        Intent intent = new Intent(app, ImageVideoList.class)
                .putExtra("bucketName", folder.getName()).putExtra("bucketId", MediaStoreStub.bucketId(folder));
        ImageVideoList activity = Robolectric.buildActivity(ImageVideoList.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((Toolbar) activity.findViewById(R.id.toolBar)).getTitle());
        RecyclerView.Adapter grid = ((RecyclerView) activity.findViewById(R.id.rvImageVideo)).getAdapter();
        // The ad takes a cell of its own; the items fill the others in order.
        int next = 0;
        for (int i = 0; i < grid.getItemCount(); i++) {
            MediaObject item = grid.getItemViewType(i) == 1 ? null : GlobalVariable.finalData.get(next++);
            System.out.println(i + ": " + (item == null ? "ad" : item.getPath() + " " + item.getMediaType()));
        }
    }
}
