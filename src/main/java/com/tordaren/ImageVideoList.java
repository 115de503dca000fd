/*
 * Shows the photos and videos of one media bucket, whose display name comes in the "bucketName"
 * intent extra, in a three-column grid that has a banner cell at position 6, and lets the user
 * select items to copy, move or delete. init clears the shared GlobalVariable lists,
 * getImagesVideo fills GlobalVariable.data from MediaStore, and LoadImagesVideo turns it into
 * GlobalVariable.finalData with thumbnails before it creates the grid adapter. A long press starts
 * an ActionMode; the selection is kept as media ids in selectedIds, which the adapter reads to
 * draw marks and the tasks read to pick files. Copy and move targets come from
 * GlobalVariable.albumsArrayList, which getAlbums rebuilds. MoveCopyTask and DeleteMedia work in
 * the background and take finished items out of finalData only on the main thread.
 */
package com.tordaren;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own ActionMode.Callback, so the contextual bar's menu inflation, clicks and
 * teardown all arrive at the methods of this activity.
 */
public class ImageVideoList extends AppCompatActivity implements ActionMode.Callback {

    RecyclerView rvImageVideo;
    /**
     * bucketName is both the MediaStore filter for the grid and the name that onActionItemClicked
     * leaves out of the copy and move targets.
     */
    String bucketName, bucketId;
    ImageVideoAdapter imageVideoAdapter;
    Toolbar toolBar;
    GridLayoutManager gridLayoutManager;
    /**
     * Copy and move targets, rebuilt on each Copy or Move click. The target dialog's row positions
     * index straight into this list, and MoveCopyTask reads it again by that index.
     */
    ArrayList<ModelDirectoryList> directoryList;
    /**
     * A copy puts the content URI of the new MediaStore row here. Each copied item replaces the
     * previous clip, so after copying several items the clipboard holds only the last one.
     */
    ClipboardManager mClipboard;

    /**
     * True while the contextual bar is shown. While it is set, a tap toggles selection and does
     * not open the viewer.
     */
    private boolean isMultiSelect = false;

    /**
     * Holds media ids, not grid positions, so the ad cell's offset cannot shift the selection. A
     * fresh list is made when selection starts and when it ends, and setSelectedIds hands this
     * same list object to the adapter.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    /**
     * Non-null only while the contextual bar is up; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init runs, because init looks up the toolbar, the banner
        // and the grid by id.
        setContentView(R.layout.activity_image_video_list);

        init();

    }

    /**
     * Reads the intent extras first, because the toolbar title and the media query both need
     * bucketName.
     */
    void init() {
        bucketName = getIntent().getStringExtra("bucketName");
        bucketId = getIntent().getStringExtra("bucketId");
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        directoryList = new ArrayList<>();
        toolBar = findViewById(R.id.toolBar);
        toolBar.setTitle(bucketName);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // Shows the up arrow, which onOptionsItemSelected turns into a back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Ad Starts

        MobileAds.initialize(this,
                getString(R.string.admob_app_id));
        // Loads the fixed banner view of the layout. This is separate from the banner cell that
        // the grid adapter shows at position 6.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adViewBanner);
        adView.loadAd(adRequest);

        // Ad Ends

        rvImageVideo = findViewById(R.id.rvImageVideo);
        // Both lists are static and shared. Clearing them before the query keeps items from an
        // album opened earlier out of this grid.
        GlobalVariable.data.clear();
        GlobalVariable.finalData.clear();


        // Three columns. The span lookup that makes position 6 fill a whole row is installed
        // later, in LoadImagesVideo.onPostExecute.
        gridLayoutManager = new GridLayoutManager(this, 3);

        // Starts the load. The grid gets its adapter only when LoadImagesVideo finishes, so
        // imageVideoAdapter stays null until then.
        getImagesVideo();
        // Copy and Move offer the albums of this list as targets.
        getAlbums();

        // The listener reports grid positions, which can include the banner at 6. The handlers
        // turn a position into an item through getItem.
        rvImageVideo.addOnItemTouchListener(new RecyclerItemClickListener(this, rvImageVideo, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside selection mode a tap does nothing here, because the thumbnail's own
                // click listener in the adapter opens the viewer.
                if (isMultiSelect)
                    multiSelect(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The banner cell holds no item and starts no selection.
                if (imageVideoAdapter.getItem(position) == null)
                    return;
                // Only the first long press sets up selection mode. Later long presses just toggle
                // their item in the branch below.
                if (!isMultiSelect) {
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    if (actionMode == null) {
                        actionMode = startActionMode(ImageVideoList.this); //show ActionMode.
                    }
                }

                // Runs for the first long press as well, so the pressed item is already selected
                // when the bar appears.
                multiSelect(position);
            }
        }));

    }

    /**
     * Toggles one item's id and keeps the bar title equal to the count. For example, select ids 41
     * and 57 and the title is "2"; tap 41 and it becomes "1"; tap 57 and the list is empty, the
     * title is cleared and the mode finishes, which runs onDestroyActionMode.
     */
    private void multiSelect(int position) {
        MediaObject data = imageVideoAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                // The boxed Integer matters: remove(int) would remove by list index and not by id
                // value.
                if (selectedIds.contains(data.getId()))
                    selectedIds.remove(Integer.valueOf(data.getId()));
                else
                    selectedIds.add(data.getId());

                if (selectedIds.size() > 0)
                    actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                else {
                    actionMode.setTitle(""); //remove item count from action mode.
                    // finish() leads to onDestroyActionMode, which resets actionMode,
                    // isMultiSelect and the adapter's marks.
                    actionMode.finish(); //hide action mode.
                }
                // The adapter redraws every cell, so marks appear and disappear at once.
                imageVideoAdapter.setSelectedIds(selectedIds);
            }
        }
    }

    /**
     * Runs two queries on the same bucket name, photos first and then videos, each newest first.
     * The result is not merged by date: data holds every photo ahead of every video.
     */
    void getImagesVideo() {


        try {

            // A selection argument keeps album names containing quotes or other SQL characters
            // from breaking the query.
            String searchParams = "bucket_display_name = ?";
            String[] searchArgs = new String[]{bucketName};

            Cursor mPhotoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, searchParams, searchArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            // An empty cursor adds nothing. The cursor is closed in the next step either way.
            if (mPhotoCursor != null && mPhotoCursor.getCount() > 0) {
                GlobalVariable.data.addAll(Utils.extractMediaList(mPhotoCursor, MediaType.PHOTO));
            }
            if (mPhotoCursor != null)
                mPhotoCursor.close();

            Cursor mVideoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, searchParams, searchArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (mVideoCursor != null && mVideoCursor.getCount() > 0) {
                if (GlobalVariable.data == null)
                    GlobalVariable.data = new ArrayList<>();

                GlobalVariable.data.addAll(Utils.extractMediaList(mVideoCursor, MediaType.VIDEO));
            }
            if (mVideoCursor != null)
                mVideoCursor.close();

            // Starts only after both queries, so the thumbnail task sees every photo and video of
            // the bucket.
            new LoadImagesVideo().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the mode be created with the copy, move and delete menu.
        mode.getMenuInflater().inflate(R.menu.multiselect_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.copyMultiple:

                directoryList.clear();
                // Builds the targets from every known album except those whose name matches this
                // bucket's, ignoring case, so items are never offered their own album.
                for (int a = 0; a < GlobalVariable.albumsArrayList.size(); a++) {
                    if (!GlobalVariable.albumsArrayList.get(a).getAlbumName().equalsIgnoreCase(bucketName)) {
                        String fullPath = GlobalVariable.albumsArrayList.get(a).getImage();
                        // Turns the album's sample file path into its folder with the trailing
                        // slash kept. For example, "/storage/emulated/0/DCIM/Camera/IMG_1.jpg"
                        // gives "IMG_1.jpg", leaving "/storage/emulated/0/DCIM/Camera/".
                        // MoveCopyTask appends the file name straight onto this.
                        String path = fullPath.substring(fullPath.lastIndexOf("/") + 1);
                        fullPath = fullPath.replace(path, "");
                        ModelDirectoryList modelDirectoryList = new ModelDirectoryList();
                        modelDirectoryList.setName(GlobalVariable.albumsArrayList.get(a).getAlbumName());
                        modelDirectoryList.setPath(fullPath);
                        directoryList.add(modelDirectoryList);
                    }
                }
                // With no other album the click does nothing.
                if (directoryList.size() > 0)
                    onButtonShowPopupWindowClick("copy");

                break;

            case R.id.moveMultiple:
                directoryList.clear();
                // Builds the same target list as the copy case. Only the type passed to the dialog
                // differs.
                for (int a = 0; a < GlobalVariable.albumsArrayList.size(); a++) {
                    if (!GlobalVariable.albumsArrayList.get(a).getAlbumName().equalsIgnoreCase(bucketName)) {
                        String fullPath = GlobalVariable.albumsArrayList.get(a).getImage();
                        String path = fullPath.substring(fullPath.lastIndexOf("/") + 1);
                        fullPath = fullPath.replace(path, "");
                        ModelDirectoryList modelDirectoryList = new ModelDirectoryList();
                        modelDirectoryList.setName(GlobalVariable.albumsArrayList.get(a).getAlbumName());
                        modelDirectoryList.setPath(fullPath);
                        directoryList.add(modelDirectoryList);
                    }

                }
                if (directoryList.size() > 0)
                    onButtonShowPopupWindowClick("move");
                // Reports the click as handled.
                return true;

            case R.id.deleteMultiple:

                // A single listener serves both buttons. Only the positive button starts
                // DeleteMedia, and "No" just lets the dialog close.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                new DeleteMedia().execute();

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                TextView textView = new TextView(ImageVideoList.this);
                textView.setTextColor(Color.BLACK);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextSize(15);
                textView.setText("Deleting photos and videos in Gallery will also delete them from your phone permanently.");

                AlertDialog.Builder builder = new AlertDialog.Builder(ImageVideoList.this);
                builder.setMessage("Are you sure you want to continue?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).setCustomTitle(textView).show();
                break;


        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs after finish() or when the user closes the bar. It drops the mode and the selection
        // and clears every mark in the grid.
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        imageVideoAdapter.setSelectedIds(new ArrayList<Integer>());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home id is the up arrow enabled in init.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the current finalData each time the screen returns. The null check covers a
        // resume that comes before LoadImagesVideo has created the adapter.
        if (imageVideoAdapter != null)
            imageVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Kept as a field so MoveCopyTask.onPostExecute can close the target dialog after the work is
     * done.
     */
    Dialog dialog;

    /**
     * type is "copy" or "move". It picks the row adapter and decides what the new-folder button
     * runs. The dialog cannot be cancelled, so it closes only through Cancel or when a task
     * finishes.
     */
    void onButtonShowPopupWindowClick(final String type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.copy_window);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvNewFolder = dialog.findViewById(R.id.tvNewFolder);
        RecyclerView rvCopyMove = dialog.findViewById(R.id.rvCopyMove);

        // Offers a new folder under the public Pictures directory as the target. MoveCopyTask gets
        // three arguments, and the empty first one marks that the third holds the path.
        tvNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ImageVideoList.this);
                final EditText edittext = new EditText(ImageVideoList.this);
                edittext.setHint("Folder name");
                edittext.setTextColor(Color.parseColor("#212121"));
                edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
                edittext.setSingleLine();
                alert.setMessage("New Folder");
                alert.setView(edittext);

                alert.setPositiveButton("CREATE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String folderName = edittext.getText().toString();

                        // An empty name shows a toast, and the input dialog still closes, as any
                        // AlertDialog button does.
                        if (folderName.isEmpty())
                            Toast.makeText(getApplicationContext(), "Enter folder name", Toast.LENGTH_SHORT).show();
                        else {

                            File newFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                            // A folder that already exists is refused, not reused, so a new-folder
                            // target is always freshly made.
                            if (!newFolder.exists()) {
                                boolean success = newFolder.mkdirs();

                                if (success) {

                                    if (type.equalsIgnoreCase("copy"))

                                        new MoveCopyTask().execute("", "copy", newFolder.getAbsolutePath().concat("/"));

                                    else

                                        new MoveCopyTask().execute("", "move", newFolder.getAbsolutePath().concat("/"));
                                } else
                                    Toast.makeText(getApplicationContext(), "Could not create new folder", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getApplicationContext(), "Folder is already exists", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                alert.show();
            }
        });

        // Both adapters list directoryList. They differ only in the type they pass to
        // MoveCopyTask.
        if (type.equalsIgnoreCase("copy")) {
            rvCopyMove.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            CopyAdapter moveCopyAdapter = new CopyAdapter();

            rvCopyMove.setAdapter(moveCopyAdapter);

            moveCopyAdapter.notifyDataSetChanged();
        } else {
            rvCopyMove.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            MoveAdapter moveCopyAdapter = new MoveAdapter();

            rvCopyMove.setAdapter(moveCopyAdapter);

            moveCopyAdapter.notifyDataSetChanged();
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes and changes only width and height, so the other
        // attributes are kept. The result is applied after show().
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);


    }

    /**
     * Lists the target albums. A tap runs a move to that row, sending the row position as a string
     * that MoveCopyTask parses back into an index of directoryList.
     */
    class MoveAdapter extends RecyclerView.Adapter<MoveAdapter.MoveCopyHolder> {

        @Override
        public MoveCopyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_copy_move, parent, false);
            return new MoveCopyHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MoveCopyHolder holder, int position) {

            holder.tvAlbumNameMoveCopy.setText(directoryList.get(holder.getAdapterPosition()).getName());

            holder.tvAlbumNameMoveCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Two arguments select MoveCopyTask's album branch, which reads directoryList
                    // at this position.
                    new MoveCopyTask().execute(String.valueOf(holder.getAdapterPosition()), "move");

                }
            });

        }

        @Override
        public int getItemCount() {
            return directoryList.size();
        }

        class MoveCopyHolder extends RecyclerView.ViewHolder {
            TextView tvAlbumNameMoveCopy;

            MoveCopyHolder(View itemView) {
                super(itemView);
                tvAlbumNameMoveCopy = itemView.findViewById(R.id.tvAlbumNameMoveCopy);
            }
        }

    }

    /**
     * Same rows as MoveAdapter, but a tap starts a copy.
     */
    class CopyAdapter extends RecyclerView.Adapter<CopyAdapter.MoveCopyHolder> {

        @Override
        public MoveCopyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_copy_move, parent, false);
            return new MoveCopyHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MoveCopyHolder holder, int position) {

            holder.tvAlbumNameMoveCopy.setText(directoryList.get(holder.getAdapterPosition()).getName());

            holder.tvAlbumNameMoveCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new MoveCopyTask().execute(String.valueOf(holder.getAdapterPosition()), "copy");


                }
            });

        }

        @Override
        public int getItemCount() {
            return directoryList.size();
        }

        class MoveCopyHolder extends RecyclerView.ViewHolder {
            TextView tvAlbumNameMoveCopy;

            MoveCopyHolder(View itemView) {
                super(itemView);
                tvAlbumNameMoveCopy = itemView.findViewById(R.id.tvAlbumNameMoveCopy);
            }
        }

    }

    /**
     * Shows two kinds of cell: view type 0 is a media thumbnail, and type 1 is the banner at
     * position 6. Positions map to finalData through getItem, which skips the banner.
     */
    class ImageVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The ids to draw as selected. setSelectedIds replaces this reference with the activity's
         * list.
         */
        private List<Integer> selectedIds = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 0:
                    final ImageVideoHolder holder = (ImageVideoHolder) viewHolder;

                    // Video cells show an extra icon over the thumbnail. Photo cells hide it,
                    // because recycled holders keep their last state.
                    if (getItem(viewHolder.getAdapterPosition()).getMediaType().equals(MediaType.VIDEO))
                        holder.ivVideo.setVisibility(View.VISIBLE);
                    else
                        holder.ivVideo.setVisibility(View.GONE);

                    final int id = getItem(position).getId();
                    //show the selection mark on selected items
                    if (selectedIds.contains(id)) {
                        holder.ivSelected.setVisibility(View.VISIBLE);
                    } else
                        holder.ivSelected.setVisibility(View.GONE);


                    // The bitmap was made by LoadImagesVideo, so binding does no decoding.
                    holder.ivPhoto.setImageBitmap(getItem(viewHolder.getAdapterPosition()).getBitmap());

                    holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In selection mode a tap only toggles the item.
                            if (isMultiSelect)
                                return;

                            Intent intent = new Intent(ImageVideoList.this, ZoomImage.class);
                            // The title reads like "3 OF 20" for the third of twenty items. Items after
                            // the banner sit one grid position later than their index.
                            int index = GlobalVariable.finalData.indexOf(getItem(holder.getAdapterPosition()));
                            intent.putExtra("title", (index + 1) + " OF " + GlobalVariable.finalData.size());
                            intent.putExtra("image", GlobalVariable.finalData.get(index).getPath());
                            intent.putExtra("position", index + "");
                            startActivity(intent);
                        }
                    });

                    break;
                case 1:
                    AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                    // The banner cell asks for a new ad each time it is bound.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adViewHolder.adView.loadAd(adRequest);
                    break;

                default:
                    break;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view types 0 and 1 are ever produced by getItemViewType, so one of the cases
            // fills this.
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case 0:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_image_video_list, parent, false);
                    viewHolder = new ImageVideoHolder(itemView);
                    break;
                case 1:
                    View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_ad, parent, false);
                    viewHolder = new AdViewHolder(adView);
                    break;

            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 6 is the seventh cell, the first of the third row in a three-column grid,
            // and the span lookup stretches it across all three columns.
            return position == 6 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // With seven or more items the banner is an extra position, so no item is hidden.
            return GlobalVariable.finalData.size() > 6 ? GlobalVariable.finalData.size() + 1 : GlobalVariable.finalData.size();
        }


        /**
         * The item at a grid position: none at the banner, and the one before it after the banner.
         */
        MediaObject getItem(int position) {
            if (position == 6)
                return null;
            // After the banner, the index is the position minus one. For example, position 7 gives
            // finalData[6].
            return GlobalVariable.finalData.get(position > 6 ? position - 1 : position);
        }

        void setSelectedIds(List<Integer> selectedIds) {
            // Keeps the reference it is given and redraws every cell. DeleteMedia relies on this
            // redraw to show the shortened finalData.
            this.selectedIds = selectedIds;
            notifyDataSetChanged();
        }


        class ImageVideoHolder extends RecyclerView.ViewHolder {

            ImageView ivPhoto, ivVideo, ivSelected;
            LinearLayout lvImageVideoList;

            ImageVideoHolder(View itemView) {
                super(itemView);
                ivPhoto = itemView.findViewById(R.id.ivPhoto);
                ivVideo = itemView.findViewById(R.id.ivVideo);
                ivSelected = itemView.findViewById(R.id.ivSelected);
                lvImageVideoList = itemView.findViewById(R.id.lvImageVideoList);
            }
        }


        class AdViewHolder extends RecyclerView.ViewHolder {

            private AdView adView;


            AdViewHolder(View view) {
                super(view);
                adView = view.findViewById(R.id.adView);
            }
        }

    }

    /**
     * A modal spinner blocks the screen while thumbnails are built. finalData is filled in the
     * background before any adapter exists, and the adapter is created on the main thread
     * afterwards.
     */
    class LoadImagesVideo extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImageVideoList.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Makes a new MediaObject for each entry whose path is set, copying its date, type,
            // path and id and adding a thumbnail. Entries with no path, or of another type, are
            // skipped, so finalData can be shorter than data.
            for (int i = 0; i < GlobalVariable.data.size(); i++) {
                if (GlobalVariable.data.get(i).getPath() != null && !GlobalVariable.data.get(i).getPath().isEmpty()) {

                    if (GlobalVariable.data.get(i).getMediaType().equals(MediaType.VIDEO)) {
                        MediaObject mediaObject = new MediaObject();

                        // Video thumbnails are frames of the full-screen kind taken from the file.
                        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(GlobalVariable.data.get(i).getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                        mediaObject.setMediaTakenDateMillis(GlobalVariable.data.get(i).getMediaTakenDateMillis());
                        mediaObject.setMediaType(GlobalVariable.data.get(i).getMediaType());
                        mediaObject.setPath(GlobalVariable.data.get(i).getPath());
                        mediaObject.setId(GlobalVariable.data.get(i).getId());
                        mediaObject.setBitmap(thumb);


                        GlobalVariable.finalData.add(mediaObject);
                    } else if (GlobalVariable.data.get(i).getMediaType().equals(MediaType.PHOTO)) {
                        // Decodes the whole photo, then scales and centre-crops it to 150 by 150
                        // pixels.
                        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(GlobalVariable.data.get(i).getPath()), 150, 150);

                        MediaObject mediaObject = new MediaObject();
                        mediaObject.setMediaTakenDateMillis(GlobalVariable.data.get(i).getMediaTakenDateMillis());
                        mediaObject.setMediaType(GlobalVariable.data.get(i).getMediaType());
                        mediaObject.setPath(GlobalVariable.data.get(i).getPath());
                        mediaObject.setId(GlobalVariable.data.get(i).getId());
                        mediaObject.setBitmap(thumbImage);

                        GlobalVariable.finalData.add(mediaObject);
                    }


                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            imageVideoAdapter = new ImageVideoAdapter();

            // Position 6 spans all three columns, so the banner fills a whole row. Every other
            // cell takes one column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    switch (position) {
                        case 6:
                            return 3;
                        default:
                            return 1;
                    }
                }
            });

            rvImageVideo.setLayoutManager(gridLayoutManager);
            rvImageVideo.setAdapter(imageVideoAdapter);
            rvImageVideo.setHasFixedSize(true);
            // Keeps up to 30 off-screen cells bound, so scrolling back does not rebind them.
            rvImageVideo.setItemViewCacheSize(30);
            rvImageVideo.setDrawingCacheEnabled(true);
            rvImageVideo.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            imageVideoAdapter.notifyDataSetChanged();

            // Dismissed last, after the grid has its adapter.
            progressDialog.dismiss();

        }
    }


    /**
     * Copies or moves each selected item into one target folder. The arguments are either (row
     * position, type) from the album list or ("", type, folder path) from the new-folder button.
     * The file bytes are copied first; then a copy gets a new MediaStore row, and a move repoints
     * the existing row and deletes the source.
     */
    class MoveCopyTask extends AsyncTask<String, String, String> {
        /**
         * Set on the main thread when any item throws. It hides the success toast.
         */
        boolean failed = false;
        ProgressDialog progressDialog;
        /**
         * Read later by onPostExecute and by the error dialog, so it is stored when the background
         * work starts.
         */
        String type = "";
        // Moved items leave finalData only in onPostExecute, on the main thread, so the grid
        // never sees its list shrink while it lays out.
        List<MediaObject> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImageVideoList.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            int position = 0;

            // Two arguments mean an album row, and the index is parsed from the first one. With
            // three, position stays 0 and the third argument supplies the folder.
            if (strings.length == 2) {
                position = Integer.parseInt(strings[0]);
            }
            type = strings[1];
            // Scans finalData and acts only on items whose id is selected, so an id that occurs
            // more than once is handled for each occurrence.
            for (int i = 0; i < GlobalVariable.finalData.size(); i++) {


                // The selection is held as media ids, not grid positions.
                if (selectedIds.contains(GlobalVariable.finalData.get(i).getId())) {


                    String path = GlobalVariable.finalData.get(i).getPath();
                    File source = new File(path);


                    String imageName = path.substring(path.lastIndexOf("/") + 1);


                    String destinationPath = "";


                    if (strings.length == 2)
                        destinationPath = directoryList.get(position).getPath();
                    else
                        destinationPath = strings[2];


                    // Both kinds of destination end in a slash, so this gives the full new file
                    // path. For example, ".../Pictures/Trips/" plus "IMG_1.jpg".
                    File destination = new File(destinationPath.concat(imageName));


                    try {

                        // An existing file with the same name is not skipped: the FileOutputStream
                        // below truncates it and writes the copy over it.
                        if (!destination.exists()) {
                            destination.createNewFile();
                        }


                        FileChannel src = null, dst = null;

                        try {
                            src = new FileInputStream(source).getChannel();
                            dst = new FileOutputStream(destination).getChannel();
                            dst.transferFrom(src, 0, src.size());
                        } finally {

                            if (src != null) {
                                src.close();
                            }
                            if (dst != null) {
                                dst.close();
                            }
                        }


                        if (type.equalsIgnoreCase("copy")) {

                            if (GlobalVariable.finalData.get(i).getMediaType().equals(MediaType.PHOTO)) {

                                final ContentValues values = new ContentValues(2);
                                // The MIME type is guessed from the file name's extension.
                                values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imageName));
                                values.put(MediaStore.Images.Media.DATA, destination.getAbsolutePath());


                                // Adds a row for the new file. The original row and file stay as
                                // they are.
                                Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                ClipData theClip = ClipData.newUri(getContentResolver(), "Image", imageUri);

                                mClipboard.setPrimaryClip(theClip);

                                // Rescans albums after each copied file, so a new folder appears
                                // among the targets.
                                getAlbums();
                            } else {

                                final ContentValues values = new ContentValues(2);
                                // Video copies are always labelled video/mp4, whatever their
                                // extension.
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                values.put(MediaStore.Video.Media.DATA, destination.getAbsolutePath());


                                Uri videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                                ClipData theClip = ClipData.newUri(getContentResolver(), "Video", videoUri);

                                mClipboard.setPrimaryClip(theClip);

                                getAlbums();
                            }

                        } else {
                            if (GlobalVariable.finalData.get(i).getMediaType().equals(MediaType.PHOTO)) {
                                boolean successMediaStore;

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, destination.getAbsolutePath());
                                // Finds the existing row by its old path and points it at the new
                                // file. It counts as success only when exactly one row changed.
                                successMediaStore = getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Images.Media.DATA + " = ?", new String[]{path}) == 1;


                                if (successMediaStore) {
                                    // The source is deleted only after the store points at the
                                    // copy. If no row matched, the copy stays and the original
                                    // remains in place and in the grid.
                                    source.delete();
                                    // The item is collected here and taken out of finalData in
                                    // onPostExecute.
                                    removed.add(GlobalVariable.finalData.get(i));

                                    getAlbums();

                                }
                            } else {
                                boolean successMediaStore;

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.Media.DATA, destination.getAbsolutePath());
                                // The same repointing for a video row, matched by the old path in
                                // the video table.
                                successMediaStore = getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media.DATA + " = ?", new String[]{path}) == 1;

                                if (successMediaStore) {
                                    source.delete();
                                    removed.add(GlobalVariable.finalData.get(i));

                                    getAlbums();

                                }
                            }
                        }


                    } catch (final Exception e) {
                        // Dialogs must be built on the main thread. This runnable is posted before
                        // the task's result, so failed is set before onPostExecute reads it, and the
                        // success toast is suppressed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                failed = true;

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:


                                                break;

                                        }
                                    }
                                };
                                TextView textView = new TextView(ImageVideoList.this);
                                textView.setTextColor(Color.BLACK);
                                textView.setPadding(10, 10, 10, 10);
                                textView.setTextSize(15);

                                if (type.equalsIgnoreCase("copy"))
                                    textView.setText("Copying failed.");
                                else
                                    textView.setText("Moving failed.");

                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

                                AlertDialog.Builder builder = new AlertDialog.Builder(ImageVideoList.this);
                                // Each failing item posts its own dialog, so several failures show
                                // several dialogs.
                                builder.setMessage("We're sorry, but your Android version does not allow us to copy files to your SD card. Please choose a folder on your internal storage instead.")
                                        .setPositiveButton("OK", dialogClickListener)
                                        .setCustomTitle(textView).show();

                            }
                        });

                        // The trace is printed after the dialog has been queued.
                        e.printStackTrace();
                    }


                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, so the grid's list shrinks only here.
            GlobalVariable.finalData.removeAll(removed);

            progressDialog.dismiss();

            // Closes the target dialog. When a new folder was used, that dialog is still open
            // under the input dialog, so it is closed here too.
            dialog.dismiss();
            // Finishing the mode already resets the selection through onDestroyActionMode. The
            // next three steps set the same state directly.
            actionMode.finish();
            isMultiSelect = false;
            selectedIds = new ArrayList<>();
            imageVideoAdapter.setSelectedIds(new ArrayList<Integer>());

            // Only a move changes this album's contents. A new adapter is attached, so the grid
            // recounts from the shortened finalData.
            if (type.equalsIgnoreCase("move")) {
                imageVideoAdapter = new ImageVideoAdapter();
                rvImageVideo.setLayoutManager(gridLayoutManager);
                rvImageVideo.setAdapter(imageVideoAdapter);
                rvImageVideo.setHasFixedSize(true);
                rvImageVideo.setItemViewCacheSize(30);
                rvImageVideo.setDrawingCacheEnabled(true);
                rvImageVideo.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                imageVideoAdapter.notifyDataSetChanged();

                if (!failed)
                    Toast.makeText(getApplicationContext(), "Move successfully", Toast.LENGTH_SHORT).show();
            } else if (!failed)
                Toast.makeText(getApplicationContext(), "Copy successfully", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Deletes each selected item by first finding its MediaStore row id from its path and then
     * deleting by content URI. Items without a matching row stay in the grid.
     */
    class DeleteMedia extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        // As in MoveCopyTask, deleted items leave finalData only in onPostExecute.
        List<MediaObject> removed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImageVideoList.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Scans finalData in the background and reads selectedIds. Items are collected in
            // removed and not taken out of the list during the scan.
            for (int i = 0; i < GlobalVariable.finalData.size(); i++) {
                if (selectedIds.contains(GlobalVariable.finalData.get(i).getId())) {
                    if (GlobalVariable.finalData.get(i).getMediaType().equals(MediaType.PHOTO)) {
                        String[] projection = new String[]{MediaStore.Images.Media._ID};

                        String selection = MediaStore.Images.Media.DATA + " = ?";
                        String[] selectionArgs = new String[]{GlobalVariable.finalData.get(i).getPath()};

                        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = getContentResolver();

                        // Looks up the row by file path. Only the first match is deleted.
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        if (c != null && c.moveToFirst()) {
                            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                            if (contentResolver.delete(deleteUri, null, null) != -1) {
                                removed.add(GlobalVariable.finalData.get(i));
                            }
                        }
                        if (c != null)
                            c.close();
                    } else {
                        String[] projection = new String[]{MediaStore.Video.Media._ID};

                        String selection = MediaStore.Video.Media.DATA + " = ?";
                        String[] selectionArgs = new String[]{GlobalVariable.finalData.get(i).getPath()};

                        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = getContentResolver();

                        // The same lookup in the video table for non-photo items.
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        if (c != null && c.moveToFirst()) {
                            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                            if (contentResolver.delete(deleteUri, null, null) != -1) {
                                removed.add(GlobalVariable.finalData.get(i));
                            }
                        }
                        if (c != null)
                            c.close();

                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Taking items out here, on the main thread, keeps the list from shrinking under the
            // grid.
            GlobalVariable.finalData.removeAll(removed);
            progressDialog.dismiss();


            actionMode.finish();
            isMultiSelect = false;
            selectedIds = new ArrayList<>();
            // setSelectedIds also redraws the grid, which is how the deleted cells disappear,
            // because this task does not attach a new adapter.
            imageVideoAdapter.setSelectedIds(new ArrayList<Integer>());

            // Shown once per run, whatever the number of rows deleted.
            Toast.makeText(getApplicationContext(), "Delete successfully", Toast.LENGTH_SHORT).show();

            // Rebuilds the album list, so an album emptied by the delete can drop out of the copy
            // and move targets.
            getAlbums();
        }
    }

    /**
     * Rebuilds GlobalVariable.albumsArrayList: one entry per image bucket, then one for each video
     * bucket whose id is not already present. Each entry keeps one file path from its bucket,
     * which onActionItemClicked turns into the target folder.
     */
    void getAlbums() {
        // Clears the list first, so entries from earlier calls do not pile up.
        GlobalVariable.albumsArrayList.clear();
        final String[] PROJECTION_BUCKET = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA,};
        // The provider puts the selection inside WHERE ( ... ), so this text becomes WHERE (1)
        // GROUP BY 1,(2). That groups rows by the first two projected columns, bucket id and
        // bucket name, giving one row per album.
        final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
        // Albums with the newest photo come first.
        final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = getContentResolver().query(images, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

        if (cur != null && cur.moveToFirst()) {
            int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            do {
                ModelAlbums modelAlbums = new ModelAlbums();
                String bucket = cur.getString(bucketColumn);
                String date = cur.getString(dateColumn);
                String data = cur.getString(dataColumn);
                long bucketId = cur.getInt(bucketIdColumn);
                // Image buckets without a name are skipped. The video pass below has no such
                // check.
                if (bucket != null && bucket.length() > 0) {
                    Log.v("ListingImages", " bucket=" + bucket + "  date_taken=" + date + "  _data=" + data + " bucket_id=" + bucketId);
                    modelAlbums.setAlbumName(bucket);
                    modelAlbums.setImage(data);
                    modelAlbums.setBucketId(bucketId + "");
                    modelAlbums.setType("image");
                    GlobalVariable.albumsArrayList.add(modelAlbums);
                }
            } while (cur.moveToNext());
        }
        if (cur != null)
            cur.close();








        final String[] PROJECTION_BUCKET1 = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA,};
        final String BUCKET_GROUP_BY1 = "1) GROUP BY 1,(2";
        final String BUCKET_ORDER_BY1 = "MAX(datetaken) DESC";
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The same grouped query on the video table, with columns named by the image constants,
        // which have the same names there.
        Cursor cur1 = getContentResolver().query(videos, PROJECTION_BUCKET1, BUCKET_GROUP_BY1, null, BUCKET_ORDER_BY1);




        if (cur1 != null && cur1.moveToFirst()) {
            int bucketColumn1 = cur1.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataColumn1 = cur1.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdColumn1 = cur1.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            do {
                ModelAlbums modelAlbums = new ModelAlbums();
                String bucket = cur1.getString(bucketColumn1);
                String data = cur1.getString(dataColumn1);
                long bucketId1 = cur1.getInt(bucketIdColumn1);
                boolean alreadyListed=false;

                // Compares ids as strings, the form setBucketId stores. A folder holding both
                // photos and videos keeps its image entry with type "image".
                for (int i=0;i<GlobalVariable.albumsArrayList.size();i++){
                    if (GlobalVariable.albumsArrayList.get(i).getBucketId().equals(bucketId1+""))
                    {
                        alreadyListed=true;
                        break;
                    }
                }
                if (!alreadyListed)
                {
                    modelAlbums.setAlbumName(bucket);
                    modelAlbums.setImage(data);
                    // Type and id are set after the add. The list holds this same object, so the
                    // entry still gets both values.
                    GlobalVariable.albumsArrayList.add(modelAlbums);
                    modelAlbums.setType("video");
                    modelAlbums.setBucketId(bucketId1+"");
                }

            } while (cur1.moveToNext());
        }
        if (cur1 != null)
            cur1.close();

    }


}
