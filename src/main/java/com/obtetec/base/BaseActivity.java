package com.obtetec.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obtetec.base.util.DensityUtils;
import com.obtetec.base.util.ScreenUtil;
import com.obtetec.base.util.StatusBarUtils;

import com.kaopiz.kprogresshud.KProgressHUD;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base screen. onCreate sets the layout from getLayoutId, then calls restoreState, initToolbar,
 * initView, initData, initPresenter and processLogic in that order. Screens that name the steps
 * getContentId, initData(Bundle), initWidget and initClick get them through getLayoutId,
 * restoreState and initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final int NONE = -1;

    public CompositeDisposable disposables;
    public Toolbar toolbar;

    public KProgressHUD progressHud;

    /**
     * The container is created on the first add, so it stays null for screens that never add one.
     */
    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void dismissProgress() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }

    /**
     * Pads the view with id action_bar by the status bar height. Does nothing if the layout has no
     * such view.
     */
    public void applyStatusBarPadding() {
        final View actionBar = findViewById(R.id.action_bar);
        if (actionBar != null) {
            final int statusBarHeight = ScreenUtil.getStatusBarHeight(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The work is posted because getRootWindowInsets returns null until the decor view
                // is attached. With a 120 px cutout inset and an 80 px status bar, the top padding
                // is 120.
                final View decorView = getWindow().getDecorView();
                // Keep the action bar below a display cutout if it is taller than the status bar.
                decorView.post(() -> {
                    android.view.DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null) {
                        actionBar.setPadding(0, Math.max(cutout.getSafeInsetTop(), statusBarHeight), 0, 0);
                    } else {
                        actionBar.setPadding(0, statusBarHeight, 0, 0);
                    }
                });
            } else {
                // Below API 28 there are no cutout insets, so only the status bar height is used.
                actionBar.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    /**
     * Init toolbar.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // setupActionBar runs before onToolbarCreated, so overrides see the action bar already
            // set.
            setupActionBar(toolbar);
            onToolbarCreated(toolbar);
        }
        // The translucent status bar and the padding are applied even when the layout has no
        // toolbar.
        StatusBarUtils.setTranslucent(this);
        applyStatusBarPadding();
    }

    /**
     * Sets status bar color.
     *
     * @param color Status bar color resource.
     */
    public void setStatusBarColor(int color) {
        ScreenUtil.setStatusBarColor(this, ContextCompat.getColor(this, color));
    }

    /**
     * On toolbar created.
     *
     * @param toolbar Toolbar.
     */
    public void onToolbarCreated(Toolbar toolbar) {

    }

    /**
     * Gets layout id.
     *
     * @return Layout id.
     */
    @LayoutRes
    public int getLayoutId() {
        return getContentId();
    }

    /**
     * Gets layout id, for screens that name it so.
     */
    @LayoutRes
    public int getContentId() {
        return NONE;
    }

    /**
     * Init data.
     */
    public void initData() {
    }

    /**
     * Restores the state of UI.
     *
     * @param savedInstanceState state.
     */
    public void restoreState(Bundle savedInstanceState) {
        initData(savedInstanceState);
    }

    /**
     * Reads the extras, before the views are bound.
     */
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Init view.
     */
    public void initView() {
        initWidget();
        initClick();
    }

    public void initWidget() {
    }

    public void initClick() {
    }

    /**
     * Runs the first query, once the presenter is attached.
     */
    public void processLogic() {
    }

    /**
     * Init presenter.
     */
    public void initPresenter() {
    }

    /**
     * Show loading
     *
     * @param message message.
     */
    public void showLoading(String message) {
        // The HUD is built once and reused. Whichever of showLoading or showProgress runs first
        // fixes its style.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
        progressHud.setLabel(message)
                .show();
    }

    /**
     * Show progress.
     */
    public void showProgress(String message, int max) {
        // The message and max are only applied when the HUD is built here. Later calls keep the
        // first ones.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setLabel(message)
                    .setMaxProgress(max);
        }
        // Progress restarts at 0 on every call.
        progressHud.setProgress(0);
        progressHud.show();
    }

    public void navigateTo(Class<? extends AppCompatActivity> cls) {
        startActivity(new Intent(this, cls));
    }

    public ActionBar setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.toolbar.setNavigationOnClickListener((v) -> finish());
        return actionBar;
    }

    public void setProgressValue(int value) {
        // Does nothing until a HUD has been built.
        if (progressHud != null)
            progressHud.setProgress(value);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the init steps below look up views in it.
        setContentView(getLayoutId());
        restoreState(savedInstanceState);
        initToolbar();
        initView();
        initData();
        initPresenter();
        processLogic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
        dismissProgress();
        // Cleared so that the next show call builds a fresh HUD.
        progressHud = null;
    }
}
