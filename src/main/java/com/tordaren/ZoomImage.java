/*
 * Displays one image file full screen: the toolbar shows the "title" extra, the picture is decoded
 * at full size from the path in the "image" extra, and the up arrow acts as back.
 */
package com.tordaren;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

/**
 * Shows one picture full screen. Expects the extras "title" (like "3 OF 20"), "image" (the file's
 * path) and "position".
 */
public class ZoomImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);

        Toolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView ivZoom = findViewById(R.id.ivZoom);
        // decodeFile returns null for a missing path or a file it cannot decode, such as a video,
        // and the view then shows nothing.
        ivZoom.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
