/*
 * Shows play-mode icons, one per drawable resource id in icons. The row whose index equals
 * selectedPosition is marked by setting its icon view to the pressed state, so the mark only
 * appears if the drawable has a pressed look. selectedPosition is fixed at construction, since the
 * class has no setter.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tantos.vhOme.R;

public class PlayModeAdapter extends BaseAdapter{
    private Context context;
    private int[] icons;
    private int selectedPosition;
    private ViewHolder holder;

    public PlayModeAdapter(Context context, int[] icons,
                            int selectedPosition) {
        super();
        this.context = context;
        this.icons = icons;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_playing_mode_item, parent, false);
            holder = new ViewHolder();

            holder.iconView = convertView.findViewById(R.id.iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (icons != null) {
            // Each icon is set as the view's background, not its image content, so the pressed
            // state applies to it.
            holder.iconView.setBackgroundDrawable(context.getResources().getDrawable(icons[position]));
        }

        // Pressed is set on every bind so a recycled view does not keep the pressed look of its
        // previous position.
        if (selectedPosition == position) {
            holder.iconView.setPressed(true);
        } else {
            holder.iconView.setPressed(false);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView iconView;        
    }
}
