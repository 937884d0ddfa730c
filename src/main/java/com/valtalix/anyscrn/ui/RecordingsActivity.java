/*
 * Shows finished recordings and lets them be played or deleted. loadFiles rebuilds the list the
 * adapter displays, and every delete path, single or multi-select, calls it afterwards so the
 * list, order and empty view stay current. The adapter reports taps, long-press mode changes and
 * single deletes back through the AdapterCallback methods below.
 */
package com.valtalix.anyscrn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.interfaces.AdapterCallback;
import com.valtalix.anyscrn.ui.adapter.VideoAdapter;
import com.valtalix.anyscrn.utils.AppUtil;
import com.valtalix.anyscrn.utils.RecordVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the finished recordings of the recordings folder, newest first. A tap opens a video; a
 * long press starts multi-select, where the delete button removes the selected files. Back first
 * leaves multi-select, then closes.
 */
public class RecordingsActivity extends AppCompatActivity implements AdapterCallback {
    /**
     * The adapter is built with this list; loadFiles clears and refills this same instance, then
     * notifies the adapter.
     */
    ArrayList<File> files = new ArrayList<>();
    VideoAdapter adapter;
    View delete, empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        delete = findViewById(R.id.delete);
        empty = findViewById(R.id.empty);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(this, files, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        // The selection is read before setMultiSelected(false), so the files are deleted while it
        // still holds them.
        delete.setOnClickListener(v -> confirm("Delete the selected recordings?", () -> {
            for (File file : adapter.getMultiSelected()) {
                file.delete();
            }
            adapter.setMultiSelected(false);
            loadFiles();
        }));
        loadFiles();
    }

    /**
     * Only finished recordings ("<millis>.mp4"); the encoder's "<millis>_temp.mp4" files are left
     * out.
     */
    private void loadFiles() {
        files.clear();
        // The folder is null when no external media directory is available.
        File folder = AppUtil.getPackageStorageDir(this, RecordVideo.FOLDER_NAME);
        File[] list = folder == null ? null : folder.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.getName().endsWith(".mp4") && !file.getName().endsWith("_temp.mp4")) {
                    files.add(file);
                }
            }
        }
        // Descending lastModified: a file modified at 2000 ms comes before one modified at 1000
        // ms.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.notifyDataSetChanged();
        // The empty view shows only when no finished recording was found, including when the
        // folder is missing.
        empty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirm(String message, Runnable onYes) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Yes", (dialog, which) -> onYes.run())
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onFileClicked(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs this authority to match a provider declared in the manifest and
        // throws IllegalArgumentException for a file outside its configured paths.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.valtalix.anyscrn.provider", file), "video/*");
        // The read grant lets the receiving video player open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onMultiSelectChange() {
        // The delete button follows multi-select mode, so it is visible only while items can be
        // selected.
        delete.setVisibility(adapter.isMultiSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDelete(File file) {
        // A single delete also asks first, then reloads so the list and empty view update.
        confirm("Delete this recording?", () -> {
            file.delete();
            loadFiles();
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves multi-select without closing; a second back closes.
        if (adapter.isMultiSelected()) {
            adapter.setMultiSelected(false);
        } else {
            super.onBackPressed();
        }
    }
}
