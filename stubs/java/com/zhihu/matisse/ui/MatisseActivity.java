// Stand-in for Matisse's picker activity (com.zhihu.matisse, served by no registry): lists the device's images or
// videos from MediaStore in a grid, thumbnails through the ImageEngine, newest first; a tap returns that item's Uri.
package com.zhihu.matisse.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatisseActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_MIME_TYPES = "com.zhihu.matisse.extra.MIME_TYPES";
    public static final String EXTRA_VIDEO = "com.zhihu.matisse.extra.VIDEO";
    private static final int SPAN_COUNT = 3;
    private static final int REQUEST_PERMISSION = 1;

    /**
     * Set by Matisse.SelectionCreator.imageEngine before the picker starts.
     */
    public static ImageEngine sImageEngine;

    private final List<Uri> mItems = new ArrayList<>();
    private Uri mCollection;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);
        mCollection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        int size = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(2, 2, 2, 2);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(imageView) {
                };
                imageView.setOnClickListener(v -> pick(mItems.get(holder.getAdapterPosition())));
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                sImageEngine.loadThumbnail(MatisseActivity.this, size, new ColorDrawable(0xFF424242),
                        (ImageView) holder.itemView, mItems.get(position));
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        };
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        grid.setAdapter(mAdapter);
        setContentView(grid);

        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? (video ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES)
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the permission the grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    private void load() {
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE + " IN (");
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        try (Cursor cursor = getContentResolver().query(mCollection, new String[]{MediaStore.MediaColumns._ID},
                selection.toString(), types.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                mItems.add(ContentUris.withAppendedId(mCollection, cursor.getLong(0)));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void pick(Uri uri) {
        // Only the Uri list is returned here; the library's picker also returns the picked file
        // paths, which Matisse.obtainPathResult reads.
        Intent data = new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(uri)));
        setResult(RESULT_OK, data);
        finish();
    }
}
