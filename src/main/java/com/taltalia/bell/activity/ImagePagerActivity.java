/*
 * Shows a full-screen pager over a list of image files passed in the intent, one
 * ImageDetailFragment per page, with a bar to share, delete or save the image on the current page.
 * currentPosition is the shared index: it comes from the intent or saved state, follows page
 * swipes, and is what every toolbar action reads. A confirmed single tap switches between a white
 * layout with title and edit bars and a black bare layout. Landscape goes full screen and hides
 * the bars after two seconds. The edit bar's height is recomputed from the screen height on start
 * and on each orientation change.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.taltalia.common.util.FileSaver;
import com.taltalia.common.util.Logger;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.common.util.ScreenUtils;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.FileItem;
import com.taltalia.bell.fragment.ImageDetailFragment;
import com.taltalia.bell.utils.DeviceUtils;
import com.taltalia.bell.utils.FileIntents;
import com.taltalia.bell.utils.HackyViewPager;
import com.taltalia.bell.utils.SystemUtils;
import com.tantos.vhOme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {

    private int screenHeight;
    /**
     * white means the title and edit bars show on a white background; black means both are hidden
     * on black. toggleBars switches between the two.
     */
    public enum BarColor {
        white,
        black
    }

    private HackyViewPager viewPager;
    /**
     * Replaced in initData by the list from the intent extras; the adapter is given this same
     * list.
     */
    private List<FileItem> images = new ArrayList<>();
    /**
     * Index into images for the page on screen; share, delete and save all act on this entry.
     */
    private int currentPosition;
    private TextView indicatorText;
    private BarColor barColor;
    private GestureDetector gestureDetector;
    private RelativeLayout rootLayout;
    private ImageView saveButton;
    private ImageView deleteButton;
    private ImageView backButton;
    private ImageView shareButton;
    private ViewGroup.LayoutParams layoutParams;
    private LinearLayout editLayout;
    private RelativeLayout titleLayout;
    private int screenWidth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionEnabled(true);
        setContentView(R.layout.image_detail_pager);
        // The restored position becomes the intent's IMAGE_INDEX, which initData reads.
        if (savedInstanceState != null) {
            getIntent().putExtra(IMAGE_INDEX, savedInstanceState.getInt(STATE_POSITION));
        }
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.pager);
        editLayout = findViewById(R.id.ll_edit);
        shareButton = findViewById(R.id.iv_file_share);
        deleteButton = findViewById(R.id.iv_file_delete);
        rootLayout = findViewById(R.id.rl);
        backButton = findViewById(R.id.iv_back);
        titleLayout = findViewById(R.id.rl_title);
        saveButton = findViewById(R.id.iv_file_save);
        // The save button only appears when DeviceUtils reports Android 10 or later.
        saveButton.setVisibility(DeviceUtils.isAndroid10OrLater() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListeners() {
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Pager positions are zero-based, so the indicator adds one: on the first of five
                // pages it formats 1 and 5 into the string.
                CharSequence text = getString(R.string.viewpager_indicator, pos + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(text);
                // Keeping currentPosition in step here is what makes the toolbar actions target
                // the visible image.
                currentPosition = pos;
            }

        });
    }

    @Override
    protected void initData() {
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);
        Intent intent = getIntent();
        if(intent != null) {
            Bundle args = intent.getExtras();
            if(args != null) {
                // Read with an unchecked cast from the IMAGE_URLS extra; if that entry is absent,
                // images is null and the adapter reports zero pages.
                images = (List<FileItem>) args.get(IMAGE_URLS);
                // Defaults to the first page when no index was passed.
                currentPosition = getIntent().getIntExtra(IMAGE_INDEX,0);

                ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
                viewPager.setAdapter(mAdapter);

                indicatorText = findViewById(R.id.indicator);
                CharSequence text = getString(R.string.viewpager_indicator, currentPosition + 1, viewPager.getAdapter().getCount());
                indicatorText.setText(text);

                gestureDetector = new GestureDetector(this, new TapGestureListener());
                // The pager feeds its touches to this detector, so a confirmed single tap reaches
                // TapGestureListener.
                viewPager.setGestureDetector(gestureDetector);
                viewPager.setCurrentItem(currentPosition);

                // Pages start in the white state, matching the bars that are visible at first.
                barColor = BarColor.white;

                // In portrait the edit bar takes 23/264 of the screen height. The multiplication
                // comes before the division so integer math keeps precision: a height of 2640 px
                // gives 230 px.
                layoutParams = editLayout.getLayoutParams();
                //设置控件高
                layoutParams.height = screenHeight*23/264;
                editLayout.setLayoutParams(layoutParams);
            } else {
                // Without extras there are no images to show, so the screen closes.
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_file_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is guessed from the file path and set before FileIntents attaches
                // the file. The send intent starts only when some app resolves it.
                File file = new File(images.get(currentPosition).getPath());
                String type = SystemUtils.getMimeType(file.getAbsolutePath());
                intent.setType(type);

                FileIntents.attachFile(this, intent, images.get(currentPosition).getPath());

                if (SystemUtils.isIntentResolvable(getApplicationContext(), intent)) {
                    startActivity(intent);
                }
                break;

            case R.id.iv_file_delete:
                new AlertDialog.Builder(ImagePagerActivity.this).setTitle(getString(R.string.DM_Confirm_to_delete))
                        .setPositiveButton(getString(R.string.FM_DeleteFile), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Deletion waits for the permission callback. Only on a grant is
                                // the file removed, result code 200 with a marker extra set, and
                                // the screen closed.
                                PermissionUtil.requestPermissions(ImagePagerActivity.this, new PermissionUtil.PermissionResultCallback(ImagePagerActivity.this) {
                                    @Override
                                    public void onPermissionGranted() {
                                        File file = new File(images.get(currentPosition).getPath());
                                        file.delete();
                                        final Intent intent = new Intent();
                                        intent.putExtra("key", "value");
                                        setResult(200, intent);
                                        finish();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create().show();

                break;

            case R.id.iv_file_save:
                File f = new File(images.get(currentPosition).getPath());
                // saveToAlbum returns false on failure, which picks the failure message.
                boolean ret = FileSaver.saveToAlbum(this, f);
                Logger.info("save ret " + ret);
                showMessageById(ret ? R.string.DM_Device_Save : R.string.DM_Operation_Fail);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int orientation = getResources().getConfiguration().orientation;
        // Reapplied on each resume so the window flags and bar height match the orientation the
        // activity comes back in.
        adjustForOrientation(orientation);
    }

    /**
     * Only confirmed single taps toggle the bars, not the first tap of a double tap; returning
     * true consumes the event.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleBars();
            return true;
        }
    }

    /**
     * Flips between the two BarColor states, changing the background and both bars. When
     * immersionBar is set, it also changes the status bar colour to match.
     */
    public void toggleBars() {
        if ( barColor == BarColor.white ) {
            barColor = BarColor.black;
            rootLayout.setBackgroundColor(Color.BLACK);
            editLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            if (immersionBar != null) {
                immersionBar.statusBarColor(R.color.black_bg).init();
            }
        } else if (barColor == BarColor.black) {
            barColor = BarColor.white;
            rootLayout.setBackgroundColor(Color.WHITE);
            editLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            if (immersionBar != null) {
                immersionBar.statusBarColor(R.color.app_title_bg).init();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustForOrientation( newConfig.orientation );
    }

    public void adjustForOrientation( int orientation ){
        switch ( orientation ) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN so the
                // status bar is hidden.
                getWindow().setFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN),
                        (WindowManager.LayoutParams.FLAG_FULLSCREEN));
                getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
                // In landscape the edit bar takes a seventh of screenHeight, the value measured
                // once in initData; a height of 1080 gives 154.
                layoutParams = editLayout.getLayoutParams();
                //设置控件高
                layoutParams.height = screenHeight/7;
                editLayout.setLayoutParams(layoutParams);

                // Two seconds after turning landscape the bars hide, but only if they are still in
                // the white state at that moment.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (barColor == BarColor.white) {
                            toggleBars();
                        }
                    }
                }, 2000);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait only clears the fullscreen flag and restores the 23/264 height; the
                // bars keep whatever state the user left them in.
                getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
                layoutParams = editLayout.getLayoutParams();
                //设置控件高
                layoutParams.height = screenHeight*23/264;
                editLayout.setLayoutParams(layoutParams);

                break;
        }
    }

    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String IMAGE_URLS = "image_urls";
    /**
     * IMAGE_URLS and IMAGE_INDEX are the extras this screen reads; STATE_POSITION carries the page
     * across recreation.
     */
    private static final String IMAGE_INDEX = "image_index";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pager's own current item, which onCreate copies back into the intent's index
        // extra.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fresh ImageDetailFragment for each page from its FileItem; getCount reports zero
     * for a null list.
     */
    private class ImagePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public List<FileItem> images;

        public ImagePagerAdapter(FragmentManager fm, List<FileItem> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(images.get(position));
        }

    }
}
