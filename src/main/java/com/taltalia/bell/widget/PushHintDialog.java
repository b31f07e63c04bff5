/*
 * A hint dialog about receiving push notifications, with an opt-in check box and one button.
 * initView inflates the layout, sizes it to the screen width minus 50 px by half the screen
 * height, and installs it through the superclass. The public checked field mirrors the box,
 * starting at true. Callers attach their own handlers with setOnCbListener and
 * setOnPositionListener.
 */
package com.taltalia.bell.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltalia.common.util.ScreenUtils;
import com.tantos.vhOme.R;

/**
 * 推送默认弹出提示
 */
public class PushHintDialog extends Dialog {
    private CheckBox checkBox;
    private Button positionButton;
    private TextView titleView;
    private Context context;
    public boolean checked = true;

    public PushHintDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hint_push_receive, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context)-50,(ScreenUtils.getScreenHeight(context))/2);
        view.setLayoutParams(params);

        titleView = view.findViewById(R.id.title);

        checkBox = view.findViewById(R.id.cb);
        checkBox.setChecked(true);
        // This listener keeps checked in step with the box only until setOnCbListener installs a
        // replacement.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked = true;
                } else {
                    checked = false;
                }
            }
        });

        positionButton = view.findViewById(R.id.btn_position);

        // super is called because this class's setContentView overrides do nothing. The layout
        // installed here is the only content the dialog ever gets.
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    /**
     * A check box holds one change listener, so this replaces the one that updates checked. After
     * this call, checked no longer follows the box.
     */
    public void setOnCbListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setOnPositionListener(View.OnClickListener listener) {
        positionButton.setOnClickListener(listener);
    }

}
