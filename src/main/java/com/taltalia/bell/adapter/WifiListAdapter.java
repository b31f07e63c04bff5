/*
 * Lists scan results as new devices; each row shows the same fixed icon and the SSID with its
 * first three characters dropped. setScanResults swaps the list reference but does not redraw, so
 * notifyDataSetChanged is needed afterwards.
 */
package com.taltalia.bell.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tantos.vhOme.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private List<ScanResult> scanResults;
    private Context context;

    public WifiListAdapter(List<ScanResult> scanResultList, Context context) {

        super();
        scanResults = scanResultList;
        this.context = context;
    }

    /**
     * Stores the list as given; getCount and getView read it on the next redraw.
     */
    public void setScanResults(List<ScanResult> scanResultList) {
        scanResults = scanResultList;
    }

    @Override
    public int getCount() {
        return scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_device, null);
            viewHolder.ssidText = convertView.findViewById(R.id.tv_dev_name);
            viewHolder.signalIcon = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every SSID must be at least three characters long; a shorter one throws
        // StringIndexOutOfBoundsException, and one of exactly three shows an empty name. A
        // six-character SSID shows its last three characters.
        viewHolder.ssidText.setText(scanResults.get(position).SSID.substring(3));
        viewHolder.signalIcon.setImageResource(R.drawable.newdevice_list_icon);

        return convertView;
    }

    private class ViewHolder {
        private TextView ssidText;
        private ImageView signalIcon;
    }
}
