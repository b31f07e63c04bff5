/*
 * Dialog with a horizontal progress bar and a title that shows the title text followed by the
 * current value and a percent sign. The chained setters return this and must be called before the
 * dialog is shown, because onCreate reads maxValue and title once. updateProgress needs the views
 * that onCreate finds, so it can only be called after the dialog has been created.
 */
package com.taltalia.bell.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tantos.vhOme.R;

public class HorizontalProgressDialog extends androidx.appcompat.app.AlertDialog{

    private ProgressBar progressBar;
    private int progress = 0;
    private TextView titleView;
    private String title;
    private int maxValue;

    public HorizontalProgressDialog(Context context) {
        super(context, R.style.MyDialog);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_horizontal_progressbar);

        titleView = findViewById(R.id.my_progress_title);
        progressBar = findViewById(R.id.my_progress);
        // maxValue is 0 if setMaxValue was never called.
        progressBar.setMax(maxValue);
        progressBar.setProgress(0);
        if (title == null) {
        	titleView.setVisibility(View.GONE);
		} else {
			// With the title "Uploading " the label starts as "Uploading 0%".
			titleView.setText(formatProgress(title, 0));
		}
    }
    
    public HorizontalProgressDialog setMaxValue(int maxValue) {
    	this.maxValue = maxValue;
		return this;
	}

    public HorizontalProgressDialog setTitleText(String title) {
    	this.title = title;
		return this;
	}
    
    /**
     * The bar fills relative to maxValue; with max 100 and value 42 it is 42 percent full and the
     * label reads title + "42%".
     */
    public void updateProgress(int value) {
        progressBar.setProgress(value);
        titleView.setText(formatProgress(title, value));
    }

	public HorizontalProgressDialog setCancelableOption(boolean isCancelable) {
    	setCancelable(isCancelable);
    	return this;
	}

	private String formatProgress(String textStart, int progress) {
		return textStart + progress + "%";
	}
    
}
