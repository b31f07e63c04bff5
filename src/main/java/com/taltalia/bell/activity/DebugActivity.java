/*
 * Debug screen that toggles the persisted isAdm setting, reports whether a Firebase token exists,
 * and shares an exported log file. The checkbox both reflects and writes SettingsPrefs. The
 * send-log button goes through a permission request; LogManager then exports the log on a stream
 * observed on the main thread, and the emitted file name becomes a share intent for a file in
 * LogManager's log directory.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalia.common.log.LogManager;
import com.taltalia.common.util.PermissionUtil;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.SettingsPrefs;
import com.tantos.vhOme.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class DebugActivity extends BaseActivity {

    @BindView(R.id.tv_token)
    TextView tvToken;
    @BindView(R.id.cb_debug_mode)
    CheckBox cbDebugMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
        // The checkbox is set from the stored value before the listener is attached, so this
        // initial setChecked neither writes the preference back nor shows the restart message.
        cbDebugMode.setChecked(SettingsPrefs.getDefault().isAdm());
        cbDebugMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SettingsPrefs.getDefault().setAdm(isChecked);
            showMessage("Restart the application to take effect");
        });
    }

    @Override
    protected void initData() {
        // The text changes only when a non-empty token comes back; a null or empty token leaves
        // the layout's text as it is, and the token itself is never displayed.
        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(fireBaseToken)) {
            tvToken.setText("available");
        }
    }

    @OnClick({R.id.iv_back, R.id.bt_send_log})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_send_log:
                sendLog();
                break;
        }
    }

    public void sendLog() {
        /* 在点击按钮时执行 */
        PermissionUtil.requestPermission(this,
                () -> fetchAndShareLog());
    }

    private void fetchAndShareLog() {
        showProgress();
        // Results are delivered on the main thread because the callbacks hide the progress view,
        // show messages and start an activity.
        LogManager.getInstance().exportLog()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        onLogFetched(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        showMessage("error: " + e.toString());
                    }

                    @Override
                    public void onComplete() {
                    }

                    // Called from onNext, so every emitted file name hides the progress view and
                    // opens a share; the name is resolved against getLogDir().
                    public void onLogFetched(String filename) {
                        hideProgress();
                        shareLogFile(filename, LogManager.getInstance().getLogDir());
                    }
                });
    }

    private void shareLogFile(String filename, String dir) {
        Intent wechatIntent = new Intent(Intent.ACTION_SEND);
        wechatIntent.setType("application/octet-stream"); //设置分享文件类型
        // The subject drops the last four characters of the file name, e.g. "trace.txt" becomes
        // "trace"; a name shorter than four characters makes substring throw.
        wechatIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "-" + filename.substring(0, filename.length() - 4)); //设置分享主题
        if (Build.VERSION.SDK_INT >= 24) {
            File logFile = new File(dir + "/" + filename);
            if (!logFile.exists()) {
                showMessage("file not found");
                return;
            }
            wechatIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, "com.tantos.vhOme.file_provider", logFile);
            wechatIntent.putExtra(Intent.EXTRA_STREAM, uri);  //设置分享内容
        } else {
            wechatIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dir + "/" + filename));  //设置分享内容
        }
        startActivityForResult(wechatIntent, 4);
    }
}
