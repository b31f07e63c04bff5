/*
 * Indeterminate progress dialog with an optional info line, which is shown only if
 * setInfoVisible(true) was called before the dialog was created.
 */
package com.taltalia.bell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tantos.vhOme.R;

public class CustomProgressDialog extends Dialog {
    private TextView infoView;
    private String infoText;
    private boolean infoVisible = false;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publico_custom_progress);

        infoView = findViewById(R.id.tv_info);
        // If the layout has no info view, the visibility and text steps are skipped.
        if (null == infoView) {
            return;
        }

        // Visibility is read only once, here, so calling setInfoVisible on a dialog that is
        // already showing has no effect.
        infoView.setVisibility(infoVisible ? View.VISIBLE : View.GONE);
        if (null != infoText) {
            infoView.setText(infoText);
        }
    }

    public void setInfoVisible(boolean infoVisible) {
        this.infoVisible = infoVisible;
    }

}
