/*
 * Common base for the app's screens: it registers each activity with WindowHelper on create and
 * unregisters it on destroy, and it sets up the immersive status and navigation bars on first
 * resume. It also offers toast, progress dialog and full-screen helpers. When a subclass returns a
 * positive layout id, onCreate sets that layout, binds ButterKnife, restores saved state, then
 * calls initViews, setListeners and initData in that order; otherwise the subclass must make these
 * calls itself. The bar options from the setters are read only when the bar is first built in
 * onResume or on a configuration change.
 */
package com.taltalia.bell.app;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.taltalia.common.app.WindowHelper;
import com.taltalia.common.util.ToastUtil;
import com.taltalia.bell.utils.DeviceSdkManager;
import com.tantos.vhOme.R;

public abstract class BaseActivity extends AppCompatActivity {

    private boolean immersionEnabled;    // 配置变化时是否重新设置沉浸式，默认为 false
    protected ImmersionBar immersionBar;// 沉浸式工具类
    private Unbinder unbinder;
    private boolean darkStatusFont = false; // 状态栏是否使用深色字体, 默认 false
    private boolean fitsSystemWindows = true;  // 竖屏时是否 fitsSystemWindows, 默认 true
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every activity creation, before any subclass view exists, with the application
        // as context.
        DeviceSdkManager.getInstance().init(getApplication());
        WindowHelper.addActivity(this);
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            // 绑定ButterKnife
            unbinder = ButterKnife.bind(this);
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);    // 还原数据, 目前是空实现
            }
            initViews();                            // 初始化UI，目前是抽象方法
            setListeners();                            // 初始化监听事件，目前是抽象方法
            initData();                                // 初始化数据，目前是抽象方法
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is built once per activity, on the first resume at API 18 or higher, and later
        // resumes reuse it. So setFitsSystemWindows and setDarkStatusFont only take effect if
        // called before then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (immersionBar == null) {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape, content is laid out under the status bar and the title colour
                    // is not applied.
                    immersionBar = ImmersionBar.with(this).fitsSystemWindows(false);
                }else {
                    immersionBar = ImmersionBar.with(this)
                            .fitsSystemWindows(fitsSystemWindows)  // 状态栏布局是否覆盖View
                            .navigationBarColor(android.R.color.black)
                            ;
                    // Without fitsSystemWindows, the status bar colour is left at ImmersionBar's
                    // default instead of the title colour.
                    if (fitsSystemWindows) {
                        immersionBar.statusBarColor(R.color.app_title_bg);
                    }
                }
                immersionBar.statusBarDarkFont(darkStatusFont, 0.2f)
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WindowHelper.removeActivity(this);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        // Unbinder.EMPTY is what ButterKnife returns when there is nothing to bind, so it is
        // skipped. The field is cleared so a second call does nothing.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {   // 解除ButterKnife
            unbinder.unbind();
            unbinder = null;
        }
    }

    // 配置修改时的监听
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled only after setImmersionEnabled(true), once the bar exists, and only
        // for screens that fit system windows in portrait; other orientations are ignored.
        if (!immersionEnabled || immersionBar == null || !fitsSystemWindows) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            immersionBar.fitsSystemWindows(false).init();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            immersionBar.fitsSystemWindows(true)
                    .statusBarColor(R.color.app_title_bg)
                    .navigationBarColor(android.R.color.black)
                    .init();
        }
    }

    public void setImmersionEnabled(boolean immersionEnabled) {
        this.immersionEnabled = immersionEnabled;
    }

    // 竖屏时是否 fitsSystemWindows
    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    // 状态栏是否使用深色字体
    public void setDarkStatusFont(boolean darkStatusFont) {
        this.darkStatusFont = darkStatusFont;
    }


    protected void restoreState(Bundle savedInstanceState) {
    }

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void initData();

    // 获取视图布局
    protected int getLayoutId() {
        return 0;
    }

    // 设置标题栏, 目前是空实现
    public void setTitleBar(String title, int resId) {
    }

    /**
     * Shows or hides the status bar.
     */
    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lets the content lie under the status bar, or not.
     */
    protected void setLayoutFullScreen(boolean layoutFullScreen) {
        View decor = getWindow().getDecorView();
        // Only these two flags are added or removed; the OR and AND-NOT keep the decor view's
        // other system UI flags as they are.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (layoutFullScreen) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
        }
    }

    /**
     * 显示指定信息 id
     */
    public void showMessageById(int id) {
        showMessage(getString(id));
    }

    public void showMessage(String message) {
        if (message == null) return;
        ToastUtil.show(message);
    }

    // 显示等待框
    public void showProgress() {
        ensureProgressDialog();
        if (progressDialog == null) return;
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            // The custom layout is set after show(), since a ProgressDialog builds its own content
            // the first time it is shown and would replace one set earlier.
            progressDialog.setContentView(R.layout.publico_custom_progress_dlg);
        }
    }

    // 关闭等待框
    public void hideProgress() {
        if (progressDialog == null) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 创建等待框
    private void ensureProgressDialog() {
        if (progressDialog == null) {
            // Created lazily and kept for the activity's life. Back can cancel it; a touch outside
            // cannot.
            progressDialog = new ProgressDialog(this, R.style.CustomDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }
}
