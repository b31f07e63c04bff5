/*
 * Gives fragments one reusable spinner dialog and keeps the host activity, which subclasses use as
 * their context. The dialog is built at most once, on the first showProgress call after attach,
 * and that same instance is shown and dismissed afterward. Before attach, showProgress does
 * nothing because there is no activity.
 */
package com.taltalia.bell.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tantos.vhOme.R;

public class BaseProgressFragment extends Fragment {
    protected Activity activity;
    private Toast toast = null;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by a context that is not an
        // Activity.
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void showProgress() {
        initProgressDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            // The custom layout is set after show(), so it replaces the dialog's default content
            // each time the dialog appears.
            progressDialog.setContentView(R.layout.publico_custom_progress_dlg);
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Creates the progress dialog lazily once the fragment is attached
    private void initProgressDialog() {
        if (progressDialog == null && activity != null) {
            progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // The back key can dismiss the dialog, but a touch outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }
}
