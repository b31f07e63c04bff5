/*
 * Adapts a list of FileItem into grid cells and day headers for a sticky-header grid, and keeps a
 * selection of file paths. Edit mode shows check marks and makes each cell toggle its own path.
 * Every selection change reports the count and the path list to the listener, then redraws.
 * Headers come from each file's last-modified time on disk at the moment they are drawn.
 */
package com.taltalia.bell.widget.stickygridheaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltalia.bell.callback.ResultListener;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.FileItem;
import com.tantos.vhOme.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The file tab's grid: the files under a header for each day, each cell with its thumbnail, a mark
 * on videos and, in edit mode, a check mark. Item i is files.get(i).
 */
public class FileGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Context context;
    /**
     * Formats in the device's default time zone. Header ids and header text both use it, so they
     * always agree on the day.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * setFiles replaces this without a redraw, so callers call notifyDataSetChanged after it.
     */
    private List<FileItem> files;
    private EditMode mode;
    private ResultListener listener;
    /**
     * Selected items are kept by path, not by position. The listener gets this live list itself on
     * every change.
     */
    private final List<String> selected = new ArrayList<>();
    public boolean dirty;

    public FileGridAdapter(Context context, List<FileItem> files, StickyGridHeadersGridView grid, EditMode mode) {
        this.context = context;
        this.files = files;
        this.mode = mode;
    }

    public void setFiles(List<FileItem> files) {
        this.files = files;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(ResultListener listener) {
        this.listener = listener;
    }

    /** Checks or unchecks the item. */
    public void selectItem(int position) {
        // remove returns false when the path was not there, which turns the same call into an add,
        // so it toggles.
        String path = files.get(position).getPath();
        if (!selected.remove(path)) selected.add(path);
        changed();
    }

    public void clearSelection() {
        selected.clear();
        changed();
    }

    /** false checks every item, true unchecks them all. */
    public void checkAll(boolean clear) {
        selected.clear();
        // true leaves the list empty. false fills it with every path, in the order of files.
        if (!clear) for (FileItem f : files) selected.add(f.getPath());
        changed();
    }

    private void changed() {
        // The change is reported before the redraw. With no listener set, only the grid updates.
        if (listener != null) listener.onResult(selected.size(), selected);
        notifyDataSetChanged();
    }

    public void release() {
        // After this call, selection changes still redraw but are no longer reported.
        listener = null;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public FileItem getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so every view state below is set on each call, not
        // only when a cell is first inflated.
        View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_file_grid, parent, false);
        FileItem item = files.get(position);
        Glide.with(context).load(item.getPath()).placeholder(R.drawable.friends_sends_pictures_no)
                .into((ImageView) cell.findViewById(R.id.iv_thumbnail));
        // Type 1 items get the video mark; any other type hides it.
        cell.findViewById(R.id.iv_video_mark).setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
        View check = cell.findViewById(R.id.iv_check);
        check.setVisibility(mode == EditMode.Edit ? View.VISIBLE : View.GONE);
        check.setSelected(selected.contains(item.getPath()));
        if (mode == EditMode.Edit) {
            // The lambda captures this position. The listener is replaced on every bind, so a
            // recycled cell always toggles the item it now shows.
            cell.setOnClickListener(v -> selectItem(position));
        } else {
            // setOnClickListener makes a view clickable even when given null. setClickable(false)
            // follows so that, outside edit mode, the grid handles taps itself.
            cell.setOnClickListener(null);
            cell.setClickable(false);
        }
        return cell;
    }

    @Override
    public long getHeaderId(int position) {
        // Drops the dashes and parses the day, so yyyy-MM-dd becomes the number yyyyMMdd and all
        // files of one day share an id. The grid groups runs of equal ids, so files of one day
        // need to sit next to each other. A missing file has lastModified 0 and falls under the
        // epoch's day.
        return Long.parseLong(day.format(new Date(new File(files.get(position).getPath()).lastModified())).replace("-", ""));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_file_grid_header, parent, false));
        // Uses the same day text as getHeaderId, taken from the position the grid passes for this
        // header.
        header.setText(day.format(new Date(new File(files.get(position).getPath()).lastModified())));
        return header;
    }
}
