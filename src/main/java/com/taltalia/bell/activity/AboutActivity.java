/*
 * Shows the about screen: the app version with a build date, a link out to the privacy policy, and
 * a hidden tap sequence that opens DebugActivity. initData fills the version label and resets the
 * tap counter. onViewClicked receives taps on the five bound views and uses them to update or
 * check that counter.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.common.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.tantos.vhOme.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tv_about)
    TextView tvAbout;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_app_name)
    TextView tvAppName;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        showVersion();
        // Starts the hidden tap sequence from zero.
        clickCount = 0;
    }

    /**
     * Builds the label as "versionName (yyyy-MM-dd)". The version comes from the installed
     * package, while the date comes from a fixed millisecond constant, so it changes with neither
     * the install nor the device clock. A failure such as the package not being found is printed
     * and leaves the label unchanged.
     */
    private void showVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            Date buildDate = new Date(1609292436671L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date =  sdf.format(buildDate);
            tvVersion.setText(version + " (" + date + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListeners() {

    }

    // Hidden entry to DebugActivity: opens when the counter is -18 on an app name click
    private int clickCount ;
    @OnClick({R.id.iv_back_about, R.id.bt_privacy_policy,R.id.tv_app_name
    ,R.id.iv_icon,R.id.tv_version})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back_about:
                finish();
                break;
            case R.id.bt_privacy_policy:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // ACTION_VIEW on the URL from resources lets the system choose an app to open it;
                // if none can, the exception is only logged.
                Uri uri =  Uri.parse(getString(R.string.ST_Privacy_Policy_URL));
                intent.setData(uri);
                try{
                    startActivity(intent);
                }catch(Exception e){
                    Logger.info("Exception: " + e.getMessage());
                }
                break;
            case R.id.iv_icon:
                // Each icon tap subtracts one from the counter.
                clickCount--;
                break;
            case R.id.tv_app_name:
                // An app name tap always ends the sequence: it opens DebugActivity only when the
                // counter matches, and resets it to zero either way.
                if(clickCount == -18){
                    startActivity(new Intent(this, DebugActivity.class));
                }
                clickCount=0;
                break;
            case R.id.tv_version:
                // Multiplying lets icon and version taps combine: six icon taps give -6, one
                // version tap turns that into -18, and an app name tap then opens DebugActivity.
                clickCount*=3;
                break;
            default:
                clickCount=0;
                break;
        }
    }
}
