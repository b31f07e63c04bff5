/*
 * Lists Wi-Fi scan results sorted strongest first. Each row shows the network's SSID and one of
 * four signal icons, chosen from the absolute level. The constructor and updateResults both sort
 * the given list in place, so the caller's own list is reordered. updateResults also redraws the
 * list.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiInfoAdapter extends BaseAdapter {
    protected List<ScanResult> scanResults;
    protected Context context;
    private LayoutInflater inflater;

    public WifiInfoAdapter(Context context, List<ScanResult> results) {
        super();

        this.context = context;
        scanResults = results;
        inflater = LayoutInflater.from(context);
        // The cast requires an ArrayList; another List type throws ClassCastException.
        sortBySignal((ArrayList<ScanResult>) scanResults);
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
            convertView = inflater.inflate(R.layout.item_wifi_info, null);
            viewHolder.ssidText = convertView.findViewById(R.id.tvSSID);
            viewHolder.signalText = convertView.findViewById(R.id.tvSign);
            viewHolder.signalIcon = convertView.findViewById(R.id.lvSign);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.ssidText.setText(scanResults.get(position).SSID);
        // Levels are negative dBm values, so the absolute value makes stronger signals smaller
        // numbers, for example -45 becomes 45.
        int lvl = Math.abs(scanResults.get(position).level);

        setSignalIcon(lvl, viewHolder.signalIcon);

        return convertView;
    }

    /**
     * Bands on the absolute level: up to 50 gives wifi_4, 51 to 60 wifi_3, 61 to 70 wifi_2 and
     * above 70 wifi_1, so -65 dBm maps to 65 and wifi_2.
     */
    private void setSignalIcon(int lvl, ImageView vw) {
        if (lvl <= 50)
            vw.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.wifi_4));
        else if (50 < lvl && lvl <= 60)
            vw.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.wifi_3));
        else if (60 < lvl && lvl <= 70)
            vw.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.wifi_2));
        else if (lvl > 70)
            vw.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.wifi_1));
    }

    static class ViewHolder {
        TextView ssidText;
        TextView signalText;
        ImageView signalIcon;
    }

    private void sortBySignal(ArrayList<ScanResult> sortedResult) {

        Collections.sort(sortedResult, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareBySignal((ScanResult) lhs, (ScanResult) rhs);
            }

            public int compareBySignal(ScanResult lhs, ScanResult rhs) {
                // Subtracting lhs from rhs puts higher, less negative levels first; comparing -40
                // with -70 gives -30, so -40 sorts ahead.
                return rhs.level - lhs.level;
            }
        });
    }

    /**
     * Keeps the given list itself rather than a copy, sorts it in place and then redraws.
     */
    public void updateResults(List<ScanResult> scanResult) {

        scanResults = scanResult;

        sortBySignal((ArrayList<ScanResult>) scanResults);

        notifyDataSetChanged();

    }
}
