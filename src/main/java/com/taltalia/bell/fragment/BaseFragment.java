/*
 * Base fragment with shared UI helpers. It fills a title bar inside a given content view and
 * switches between an edit icon and a cancel icon by a numeric type. On resume it locks the
 * activity to portrait unless portrait is cleared, and it shows short toasts.
 */
package com.taltalia.bell.fragment;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tantos.vhOme.R;

public class BaseFragment extends Fragment {

    protected TextView titleView;
    protected boolean portrait = true;
    public static BaseFragment instance = new BaseFragment();
    public ImageView backIcon;
    public ImageView editIcon;
    public ImageView cancelIcon;
    private Toast toast;

    /**
     * Type 6 shows the title and the edit icon and hides any cancel icon found by an earlier
     * type-7 call. Type 7 does the reverse and also hides backIcon if it has been set. Other types
     * only look up the title view and focus it, leaving its text as it was.
     */
    public void setupTitle(View contentView, String title, int customType) {
        titleView = contentView.findViewById(R.id.tv_app_title_text);

        titleView.requestFocus();
        switch (customType) {
            case 6:
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                editIcon = contentView.findViewById(R.id.iv_file_edit);
                editIcon.setVisibility(View.VISIBLE);
                if (cancelIcon != null)
                    cancelIcon.setVisibility(View.GONE);
                break;

            case 7:
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                cancelIcon = contentView.findViewById(R.id.iv_file_eidt_cancel);
                cancelIcon.setVisibility(View.VISIBLE);
                if (editIcon != null)
                    editIcon.setVisibility(View.GONE);
                if (backIcon != null) {
                    backIcon.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested only when the activity is not already in portrait. With portrait
        // false, any orientation is allowed.
        if (portrait) {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void showToast(String message) {
        // Null or empty messages, and calls made while the fragment is not added, show nothing.
        // The last toast shown is kept in the field.
        if (message != null && !message.equals("")) {
            if (isAdded()) {
                toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
