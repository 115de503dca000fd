/*
 * Drives ImageVideoList through Robolectric as a user would: setUp fills the media store provider
 * with real files dated by their modified time, open() starts the activity with an album's extras,
 * and press() sends down and up events apart in looper time so the grid's own gesture handling
 * tells taps from long presses. Results are checked three ways: in the shared list
 * GlobalVariable.finalData, in the provider's rows and in the files on disk.
 */
package com.tordaren;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mediastore.MediaStoreStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album screen's jobs, on the media store stand-in with real files: Camera (photos a, b and
 * video c), Trips (a photo) and Movies (a video).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageVideoListTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Camera and Trips lie under different parents; the first test expects files of Backup/Camera
     * in the Camera album as well, so albums go by folder name.
     */
    private final File camera = new File(storage, "DCIM/Camera"), trips = new File(storage, "Pictures/Trips");
    private ImageVideoList activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws IOException {
        // Any AsyncTask the activity starts then runs its background step inline on the calling
        // thread, so loading ends within a main looper idle instead of on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreStub.register();
        // The dates make the expected order easy to trace: in Camera, photo b (2000) is newer than
        // a (1000), and c (3000) is the only video.
        add(camera, "a.jpg", 1000);
        add(camera, "b.jpg", 2000);
        add(camera, "c.mp4", 3000);
        add(trips, "t.jpg", 4000);
        add(new File(storage, "Movies"), "m.mp4", 5000);
    }

    /** Writes a real file, dated time, and adds it to the media store. */
    private void add(File folder, String name, long time) throws IOException {
        File file = new File(folder, name);
        folder.mkdirs();
        if (name.endsWith(".jpg"))
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        else
            Files.write(file.toPath(), new byte[64]);
        // MediaStoreStub takes datetaken from lastModified, so the date must be set before the
        // file is added.
        file.setLastModified(time);
        MediaStoreStub.add(resolver, file);
    }

    /** Opens the album as the app's album list does, and lets loading end. */
    private void open(File folder) {
        // The same extras the album list passes: the folder's name and the bucket id
        // MediaStoreStub gave its rows.
        Intent intent = new Intent().putExtra("bucketName", folder.getName()).putExtra("bucketId", MediaStoreStub.bucketId(folder));
        activity = Robolectric.buildActivity(ImageVideoList.class, intent).setup().get();
        // Idling runs whatever the activity posted, so the grid is filled and bound before the
        // tests read it.
        idle();
        grid = activity.findViewById(R.id.rvImageVideo);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Presses a grid cell for holdMillis, as a finger would. */
    private void press(int position, long holdMillis) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so only
        // on-screen positions can be pressed.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        // Both events carry this down time, and the looper clock moves on by holdMillis between
        // them.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void tap(int position) {
        // 10 ms stays under the long-press timeout, so the up event completes a single tap.
        press(position, 10);
    }

    private void longPress(int position) {
        // The extra 100 ms makes sure the detector's delayed long-press message is due before the
        // up event is sent.
        press(position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private View cell(int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private ActionBarContextView actionMode() {
        // Null until an action mode has been started; after a mode ends the bar is still found but
        // not shown, which is why later checks use isShown.
        return activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
    }

    /** The views of the latest dialog that show text. */
    private static ArrayList<View> dialogViews(String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text views whose text contains the given text, ignoring
        // case, anywhere in the dialog's window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private static void click(String text) {
        dialogViews(text).get(0).performClick();
        idle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Selects the cells and picks the action mode's menu item. */
    private void select(int menuItem, int... positions) {
        longPress(positions[0]);
        for (int i = 1; i < positions.length; i++)
            tap(positions[i]);
        // The menu item is picked by calling the callback directly, with a null mode and a
        // RoboMenuItem that holds only the id.
        activity.onActionItemClicked(null, new RoboMenuItem(menuItem));
        idle();
    }

    /** Adds twelve photos to Camera, opens it, selects its first six cells and picks the menu item. */
    private void selectSixOfThirteen(int menuItem) throws IOException {
        // Dated 100 to 111, so all twelve are older than a.jpg; callers first reduce Camera to
        // a.jpg alone, giving thirteen items: a.jpg, then x11 down to x0.
        for (int i = 0; i < 12; i++)
            add(camera, "x" + i + ".jpg", 100 + i);
        open(camera);
        // Positions 0 to 5 are six items, a.jpg and x11 to x7, so seven remain once they are gone.
        select(menuItem, 0, 1, 2, 3, 4, 5);
    }

    /** The grid's paths, in order. */
    private static List<String> gridPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaObject item : GlobalVariable.finalData)
            paths.add(item.getPath());
        return paths;
    }

    /** The media store's paths in folders of that name, sorted. */
    private List<String> stored(String bucketName) {
        List<String> paths = new ArrayList<>();
        for (android.net.Uri uri : Arrays.asList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
            try (Cursor cursor = resolver.query(uri, new String[]{"_data"}, "bucket_display_name = ?", new String[]{bucketName}, null)) {
                while (cursor.moveToNext())
                    paths.add(cursor.getString(0));
            }
        Collections.sort(paths);
        return paths;
    }

    private static String path(File folder, String name) {
        return new File(folder, name).getAbsolutePath();
    }

    @Test
    public void opensAlbumWithPhotosThenVideosNewestFirstAndTheAdRow() throws IOException {
        File otherCamera = new File(storage, "Backup/Camera");
        for (int i = 0; i < 4; i++)
            add(otherCamera, "o" + i + ".jpg", 1500 + i);
        // v.mp4 is the newest file of all but still follows every photo, since photos come before
        // videos.
        add(otherCamera, "v.mp4", 9000);

        open(camera);

        assertEquals("Camera", ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle());
        assertNotNull(grid.getAdapter());
        // Photos newest first: b 2000, o3 to o0 1503 to 1500, a 1000; then videos: v 9000, c 3000.
        assertEquals(Arrays.asList(path(camera, "b.jpg"), path(otherCamera, "o3.jpg"), path(otherCamera, "o2.jpg"),
                path(otherCamera, "o1.jpg"), path(otherCamera, "o0.jpg"), path(camera, "a.jpg"),
                path(otherCamera, "v.mp4"), path(camera, "c.mp4")), gridPaths());
        // Position 6 holds the ad row, view type 1, with a span of 3, right after the six photos.
        assertEquals(1, grid.getAdapter().getItemViewType(6));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(6));
        assertNotNull(((ImageView) cell(0, R.id.ivPhoto)).getDrawable());
        assertEquals(View.GONE, cell(0, R.id.ivVideo).getVisibility());
        // Position 7 is v.mp4, because the ad row at 6 shifts every item from index 6 on by one.
        assertEquals(View.VISIBLE, cell(7, R.id.ivVideo).getVisibility());
        assertEquals(View.GONE, cell(7, R.id.ivSelected).getVisibility());

        // The ad row hides no item, and its cell selects none.
        assertEquals(9, grid.getAdapter().getItemCount());
        // Adapter position 7 maps to item index 6, v.mp4, so the title reads 7 of 8 items,
        // counting from one.
        tap(7);
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals("7 OF 8", zoom.getStringExtra("title"));
        assertEquals(path(otherCamera, "v.mp4"), zoom.getStringExtra("image"));
        longPress(6);
        assertNull(actionMode());
    }

    @Test
    public void tapOnPhotoOpensZoomImage() {
        open(camera);

        // Camera shows b, a, c, so position 1 is a.jpg.
        tap(1);

        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImage.class.getName(), zoom.getComponent().getClassName());
        assertEquals("2 OF 3", zoom.getStringExtra("title"));
        assertEquals(path(camera, "a.jpg"), zoom.getStringExtra("image"));
        // The position extra is the zero-based index as text, while the title counts from one.
        assertEquals("1", zoom.getStringExtra("position"));
        // The same intent starts ZoomImage, which decodes the real 40 by 30 JPEG that add wrote.
        ZoomImage zoomImage = Robolectric.buildActivity(ZoomImage.class, zoom).setup().get();
        assertEquals("2 OF 3", ((Toolbar) zoomImage.findViewById(R.id.toolBar)).getTitle());
        assertNotNull(((ImageView) zoomImage.findViewById(R.id.ivZoom)).getDrawable());
    }

    @Test
    public void upClosesTheScreen() {
        open(camera);
        ArrayList<View> up = new ArrayList<>();
        // The toolbar's navigation button has no text, only the content description "Navigate up",
        // hence the description search.
        activity.findViewById(R.id.toolBar).findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        up.get(0).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSelectsTapsToggleAndTheLastUnmarkOrBackEndsTheMode() {
        open(camera);

        longPress(0);
        assertEquals("1", actionMode().getTitle().toString());
        assertEquals(View.VISIBLE, cell(0, R.id.ivSelected).getVisibility());
        // The long press did not also count as a tap that opens the picture.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(2);
        assertEquals("2", actionMode().getTitle().toString());
        assertEquals(View.VISIBLE, cell(2, R.id.ivSelected).getVisibility());
        tap(0);
        assertEquals("1", actionMode().getTitle().toString());
        assertEquals(View.GONE, cell(0, R.id.ivSelected).getVisibility());
        // On a device the photo's own click can come before the grid is rebound.
        cell(1, R.id.ivPhoto).performClick();
        // While the mode is on, even the photo view's own click opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(2);
        assertFalse(actionMode().isShown());
        assertEquals(View.GONE, cell(2, R.id.ivSelected).getVisibility());

        longPress(1);
        assertTrue(actionMode().isShown());
        // Back needs both down and up events; it ends the mode and clears the marks but does not
        // finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(actionMode().isShown());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, cell(1, R.id.ivSelected).getVisibility());
    }

    @Test
    public void copyToAnotherAlbum() {
        open(camera);
        List<String> before = gridPaths();

        select(R.id.copyMultiple, 0, 2);
        assertFalse(dialogViews("Trips").isEmpty());
        assertFalse(dialogViews("Movies").isEmpty());
        // The open album is not offered as a target.
        assertTrue(dialogViews("Camera").isEmpty());
        click("Trips");

        assertEquals(Arrays.asList(path(trips, "b.jpg"), path(trips, "c.mp4"), path(trips, "t.jpg")), stored("Trips"));
        assertTrue(new File(trips, "b.jpg").exists() && new File(trips, "c.mp4").exists());
        assertTrue(new File(camera, "b.jpg").exists() && new File(camera, "c.mp4").exists());
        assertEquals(before, gridPaths());
        assertEquals("Copy successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(actionMode().isShown());
    }

    @Test
    public void moveToAnotherAlbum() throws IOException {
        open(camera);

        select(R.id.moveMultiple, 0, 2);
        click("Trips");

        assertEquals(Arrays.asList(path(trips, "b.jpg"), path(trips, "c.mp4"), path(trips, "t.jpg")), stored("Trips"));
        assertEquals(Arrays.asList(path(camera, "a.jpg")), stored("Camera"));
        assertFalse(new File(camera, "b.jpg").exists() || new File(camera, "c.mp4").exists());
        assertTrue(new File(trips, "b.jpg").exists() && new File(trips, "c.mp4").exists());
        assertEquals(Arrays.asList(path(camera, "a.jpg")), gridPaths());
        // One item and no ad row: with a single item the adapter adds none.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Move successfully", ShadowToast.getTextOfLatestToast());

        // The grid scrolls while a move runs: it keeps its items until the move has ended.
        selectSixOfThirteen(R.id.moveMultiple);
        // performClick is called directly, not through click(), so tasks the move posts to the
        // main looper have not run when the grid scrolls.
        dialogViews("Trips").get(0).performClick();
        grid.scrollBy(0, 3000);
        idle();
        // 13 items minus the 6 moved leaves 7; the adapter counts 8 with the ad row.
        assertEquals(7, gridPaths().size());
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    @Test
    public void newFolderTakesTheSelectionUnlessItsNameIsEmptyOrTaken() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        new File(pictures, "Old").mkdirs();
        open(camera);
        select(R.id.copyMultiple, 1);

        for (String name : new String[]{"", "Old", "Fresh"}) {
            // Each pass opens the name dialog again; the first two names are refused, and only
            // "Fresh" gets the copy.
            click("New folder");
            // The name dialog's EditText is the first child of the AlertDialog's custom-view
            // frame.
            ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
            ((EditText) custom.getChildAt(0)).setText(name);
            button(DialogInterface.BUTTON_POSITIVE);
            if (name.isEmpty())
                assertEquals("Enter folder name", ShadowToast.getTextOfLatestToast());
            else if (name.equals("Old"))
                assertEquals("Folder is already exists", ShadowToast.getTextOfLatestToast());
        }

        // New folders go under Pictures: Fresh gets the copy of a.jpg while Old stays empty.
        File fresh = new File(pictures, "Fresh");
        assertEquals(Arrays.asList(path(fresh, "a.jpg")), stored("Fresh"));
        assertEquals(0, new File(pictures, "Old").list().length);
        assertEquals("Copy successfully", ShadowToast.getTextOfLatestToast());
        boolean listed = false;
        for (ModelAlbums album : GlobalVariable.albumsArrayList)
            listed |= album.getAlbumName().equals("Fresh");
        assertTrue(listed);
    }

    @Test
    public void deleteAsksFirst() throws IOException {
        open(camera);

        select(R.id.deleteMultiple, 0, 2);
        // Cancelling deletes nothing and keeps the selection, so the menu item can be picked again
        // below without reselecting.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, stored("Camera").size());
        assertEquals(3, GlobalVariable.finalData.size());

        activity.onActionItemClicked(null, new RoboMenuItem(R.id.deleteMultiple));
        button(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList(path(camera, "a.jpg")), stored("Camera"));
        // MediaStoreStub deletes the files along with their rows, so both are gone from disk.
        assertFalse(new File(camera, "b.jpg").exists() || new File(camera, "c.mp4").exists());
        assertEquals(Arrays.asList(path(camera, "a.jpg")), gridPaths());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Delete successfully", ShadowToast.getTextOfLatestToast());

        // As with a move, the grid keeps its items until the delete has ended.
        selectSixOfThirteen(R.id.deleteMultiple);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the first queued main-looper task, so the delete has begun but not
        // ended when the grid scrolls.
        shadowOf(activity.getMainLooper()).runOneTask();
        grid.scrollBy(0, 3000);
        idle();
        assertEquals(7, gridPaths().size());
    }

    @Test
    public void copyOrMoveIntoAFolderThatHasGoneFails() {
        open(camera);
        List<String> before = gridPaths();

        for (int menuItem : new int[]{R.id.copyMultiple, R.id.moveMultiple}) {
            select(menuItem, 0);
            // t.jpg goes first because File.delete removes only empty directories; on the second
            // pass both calls just return false.
            new File(trips, "t.jpg").delete();
            trips.delete();
            click("Trips");

            // A failed copy or move shows a dialog instead of the success toast, and changes no
            // row, file or grid item.
            assertFalse(dialogViews(menuItem == R.id.copyMultiple ? "Copying failed." : "Moving failed.").isEmpty());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(new File(camera, "b.jpg").exists());
            assertEquals(3, stored("Camera").size());
            assertEquals(before, gridPaths());
        }
    }
}
