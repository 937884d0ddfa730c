/*
 * Lists video files in a RecyclerView. Each row shows the name without its extension, a details
 * line and a Glide thumbnail, plus a popup menu for deleting or sharing. A tap opens the file
 * through the callback unless selection mode is on, and a long press selects the row and turns
 * that mode on. The row listeners and the public accessors share the selection list and the mode
 * flag. Each entry into the mode through these paths is reported through onMultiSelectChange, and
 * while the mode is on the per-row menu buttons are hidden.
 */
package com.valtalix.anyscrn.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.interfaces.AdapterCallback;
import com.valtalix.anyscrn.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    /**
     * Separator placed between the duration, size and date parts of the details line.
     */
    String divider = "   |   ";
    ArrayList<File> files;
    /**
     * Files currently selected. A row shows its selected marker when its file is in this list, and
     * File equality compares paths.
     */
    ArrayList<File> multiSelected = new ArrayList<>();
    AdapterCallback callback;
    Context context;
    /**
     * True while selection mode is on. It switches a row tap from opening to toggling, and it
     * hides every menu button.
     */
    boolean isMultiSelected = false;
    /**
     * Day-month-year followed by a 12-hour time with an AM/PM marker.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a");

    public VideoAdapter(Context context, ArrayList<File> files,
                        AdapterCallback callback) {
        this.context = context;
        this.files = files;
        this.callback = callback;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Read once per bind and captured by every listener below, so each one acts on the file
        // that was at this position when the row was bound.
        final int pos = holder.getAdapterPosition();
        holder.name.setText(getFileName(files.get(pos)));
        holder.details.setText(getDetails(files.get(pos), divider));
        Glide.with(context).load(files.get(pos)).dontAnimate().into(holder.imageView);
        // Rebinding applies the current selection state, which is why the notify calls below are
        // enough to refresh the markers and the menu buttons.
        holder.selected.setVisibility(multiSelected.contains(files.get(pos)) ? View.VISIBLE : View.GONE);
        holder.more.setVisibility(isMultiSelected ? View.GONE : View.VISIBLE);
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt from share_del on each click. Delete is handed to the
                // callback, and share is handled right here.
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.delete) {
                            callback.onDelete(files.get(pos));
                        } else if (itemId == R.id.share) {
                            // The file is exposed as a content URI from FileProvider so the
                            // receiving app can read it. The authority has to match a provider
                            // declared for the app, or getUriForFile throws.
                            Uri uri = FileProvider.getUriForFile(context,
                                    "com.valtalix.anyscrn.provider", files.get(pos));
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            context.startActivity(Intent.createChooser(share, "Share Video"));
                        }
                        return false;
                    }
                });
                inflater.inflate(R.menu.share_del, popup.getMenu());
                popup.show();
            }
        });
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode a tap toggles the row; otherwise the file is handed to the
                // host.
                if (isMultiSelected) {
                    if (multiSelected.contains(files.get(pos))) {
                        multiSelected.remove(files.get(pos));
                        // Removing the last selected file leaves selection mode, redraws every row
                        // so the menu buttons come back, and tells the host.
                        if (multiSelected.isEmpty()) {
                            isMultiSelected = false;
                            notifyDataSetChanged();
                            callback.onMultiSelectChange();
                        } else {
                            // No other row changes here, so only this row is redrawn.
                            notifyItemChanged(pos);
                        }
                    } else {
                        multiSelected.add(files.get(pos));
                        // The mode flag is already on, so the rows are redrawn but no callback is
                        // sent.
                        notifyDataSetChanged();
                    }
                } else {
                    callback.onFileClicked(files.get(pos));
                }
            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // This always enters selection mode. A second long press on a row that is already
                // selected adds the same file to the list again.
                multiSelected.add(files.get(pos));
                isMultiSelected = true;
                notifyDataSetChanged();
                callback.onMultiSelectChange();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    /**
     * Builds "duration | size | modified date" and reads file metadata on every bind. A file
     * without a duration entry shows a duration of 0.
     */
    private String getDetails(File file, String divider) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getPath());
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Duration metadata is in milliseconds and is parsed as a long before formatting.
        return Constant.getStringTime(duration == null ? 0 : Long.parseLong(duration)) + divider + Constant.getFileSize(file.length())
                + divider + simpleDateFormat.format(new Date(file.lastModified()));
    }

    /**
     * Cuts at the last dot: "clip.final.mp4" gives "clip.final", a name with no dot is returned
     * unchanged, and ".mp4" gives an empty name.
     */
    private String getFileName(File file) {
        String fileName = file.getName();
        int pos = fileName.lastIndexOf(".");
        if (pos != -1) {
            fileName = fileName.substring(0, pos);
        }
        return fileName;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the row's views, looked up once for each inflated layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, details;
        ImageView imageView;
        View parent, more, selected;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            details = itemView.findViewById(R.id.details);
            imageView = itemView.findViewById(R.id.imageView);
            parent = itemView.findViewById(R.id.parent);
            more = itemView.findViewById(R.id.more);
            selected = itemView.findViewById(R.id.selected);
        }
    }

    /**
     * Returns the live list itself, so changes the caller makes alter which rows count as
     * selected.
     */
    public ArrayList<File> getMultiSelected() {
        return multiSelected;
    }

    public boolean isMultiSelected() {
        return isMultiSelected;
    }

    /**
     * Turning the mode on only sets the flag, with no redraw. Turning it off also clears the
     * selection and redraws every row. The host is notified in both cases.
     */
    public void setMultiSelected(boolean multiSelected) {
        this.isMultiSelected = multiSelected;
        if (!multiSelected) {
            this.multiSelected.clear();
            notifyDataSetChanged();
        }
        callback.onMultiSelectChange();
    }
}
