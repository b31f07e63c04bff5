/*
 * Declares a Dialog subclass with a listener interface that reports a selected index.
 */
package com.taltalia.bell.codec;

import android.app.Dialog;

public class PickerDialog extends Dialog {

    protected PickerDialog() {
        super(null);
    }


    public interface OnIndexSelectedListener {

        void onSelected(int index);
    }

}
