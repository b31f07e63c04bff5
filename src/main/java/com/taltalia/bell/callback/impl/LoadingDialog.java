/*
 * Shows a spinner ProgressDialog while loading runs and dismisses it on any of the loading-end
 * callbacks. The dialog is built at most once per instance, by the constructor when a context is
 * given or by the first showDialog, and is then reused. Without a context no dialog is ever built,
 * so every method does nothing. A back-press cancel reaches onUserCancel, which only logs and can
 * be overridden by subclasses.
 */
package com.taltalia.bell.callback.impl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltalia.bell.callback.LoadingView;
import com.taltalia.common.util.Logger;
import com.tantos.vhOme.R;

public class LoadingDialog implements LoadingView {
    protected ProgressDialog progressDialog;
    private Context context;

    /**
     * Leaves context null, so createDialog never builds a dialog and show and dismiss both find
     * nothing to act on.
     */
    public LoadingDialog() {

    }

    public LoadingDialog(Context context) {
        this.context = context;
        if (this.context != null) {
            createDialog();
        }
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    /**
     * This and the other four end callbacks ignore their data and only dismiss, so any of them
     * closes the spinner.
     */
    @Override
    public void finishLoading(Object data) {
        dismissDialog();
    }

    @Override
    public void failLoading(Object data) {
        dismissDialog();
    }

    @Override
    public void completeLoading(Object data) {
        dismissDialog();
    }

    @Override
    public void stopLoading() {
        dismissDialog();
    }

    @Override
    public void hideLoading(Object data) {
        dismissDialog();
    }

    /**
     * Has nothing to clear; the built dialog is kept and reused by the next showDialog.
     */
    @Override
    public void reset() {
    }

    public void showDialog() {
        createDialog();
        // The isShowing check keeps a second showLoading from showing the dialog again while it is
        // already up.
        if (this.progressDialog != null && !progressDialog.isShowing()) {
            this.progressDialog.show();
            // Set after show() because the dialog builds its own layout when it is first shown,
            // and this custom layout must replace that one.
            this.progressDialog.setContentView(R.layout.publico_custom_progress_dlg);
        }
    }

    public void dismissDialog() {
        // Any exception from dismiss is printed and swallowed, so the loading callbacks never
        // throw to their caller.
        try {
            if (this.progressDialog != null && progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createDialog() {
        if (context != null && progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.CustomDialog);
            // Touching outside does not close the dialog, but the back key cancels it, which
            // dismisses it and runs the cancel listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onUserCancel();
                }
            });
        }
    }

    public void onUserCancel() {
        Logger.info("load cancel");
    }
}
