/*
 * Shows a full-width option list pinned to the bottom of the screen and reports which row was
 * tapped. The caller sets items, title and listener before the dialog is shown, because onCreate
 * reads those fields once to fill the title and build the adapter. A tap moves the adapter's
 * highlight to that row, closes the dialog and then passes the position to the listener.
 */
package com.taltalia.bell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalia.bell.adapter.BottomDialogAdapter;
import com.tantos.vhOme.R;

public class BottomOptionDialog extends Dialog {

    private Context context;
    private TextView mTitle, mAdd;
    private String title;
    private ListView mListView;
    private OnItemClickListener mListener;
    private int selectedIndex;
    private int[] itemIds;
    private String[] labels;
    private BottomDialogAdapter adapter;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BottomOptionDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
    }

    /**
     * Only stores the ids and the starting highlight; the adapter is built from them in onCreate,
     * so calling this after the dialog is first shown does not change the list.
     */
    public void setItems(int[] items, int selectedIndex) {
        this.itemIds = items;
        this.selectedIndex = selectedIndex;
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publico_dialog_bottom_option);
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the dialog span the
        // screen width and grow only as tall as its content; the null check covers a dialog with
        // no window.
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        mTitle = findViewById(R.id.tv_dialog_title);
        mAdd = findViewById(R.id.tv_adddev);
        mListView = findViewById(R.id.lv_adddev);
        TextView hint = findViewById(R.id.tv_8_channel_hint);
        hint.setVisibility(View.VISIBLE);

        mTitle.setText(title);
        mAdd.setOnClickListener(this::onCancelClicked);

        // When both sources are present, item ids take precedence over labels.
        if (itemIds != null) {
            adapter = new BottomDialogAdapter(context, itemIds, selectedIndex);
        } else if (labels != null) {
            adapter = new BottomDialogAdapter(context, labels, selectedIndex);
        }

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this::onItemClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * The highlight is updated before dismissing, and the listener runs after dismiss(), so the
     * callback sees the dialog already closed.
     */
    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
        dismiss();
        if (mListener != null) {
            mListener.onItemClick(position);
        }
    }

    /**
     * Relies on the adapter created in onCreate, so it may only be called once the dialog has been
     * created.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        adapter.setSelectedPosition(index);
        adapter.notifyDataSetChanged();
    }

}
