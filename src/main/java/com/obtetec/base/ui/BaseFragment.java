package com.obtetec.base.ui;

import a.b.b0;
import a.b.h0;

import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obtetec.base.R;

import com.obtetec.base.util.DensityUtils;
import com.obtetec.base.util.ScreenUtil;

import d.a.s0.b_2;
import d.a.s0.c_2;

public abstract class BaseFragment extends Fragment {

  public b_2 disposables;
  public View rootView = null;

  /**
   * Order matters. applyStatusBarInset dereferences rootView, which m1 assigns, and the presenter
   * is created only after the views are set up.
   */
  @Override
  public void H1(View view, @h0 Bundle savedInstanceState) {
    super.H1(view, savedInstanceState);

    initData(savedInstanceState);
    applyStatusBarInset();
    initState(savedInstanceState);
    initViews();
    initPresenter();

  }

  public void initData(Bundle saveInstanceState) {
  }

  public void initViews() {

  }

  public void initState(Bundle savedInstanceState) {

  }

  public void initPresenter() {
  }

  /**
   * The composite is created on the first add. It stays null if nothing is added, which is why q1
   * checks for null.
   */
  public void addDisposable(c_2 disposable) {
    if (this.disposables == null) {
      this.disposables = new b_2();
    }
    this.disposables.c(disposable);
  }

  @b0 public abstract int getLayoutId();

  public String getClassName() {
    return this.getClass().getName();
  }

  /**
   * Returns null until rootView is inflated. The cast is unchecked, so a wrong VT fails at the
   * caller.
   */
  public <VT> VT findView(int viewId) {
    if (rootView == null) {
      return null;
    }
    return (VT) rootView.findViewById(viewId);
  }

  /**
   * Layouts without an action_bar view are left unpadded.
   */
  public void applyStatusBarInset() {
    final View actionBar = rootView.findViewById(R.id.action_bar);
    if(actionBar == null) {
      return;
    }
    int statusBarHeight = ScreenUtil.getStatusBarHeight(B());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      View decorView = B().getWindow().getDecorView();
      // Insets are only known once the decor view is laid out.
      decorView.post(() -> {
        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
        if (displayCutout != null) {
          // Takes the larger of the two, e.g. a 120px cutout inset with a 72px status bar gives
          // 120px.
          actionBar.setPadding(0, Math.max(displayCutout.getSafeInsetTop(), statusBarHeight),
              0, 0);
        } else {
          actionBar.setPadding(0, statusBarHeight, 0, 0);
        }
      });
    } else {
      // DisplayCutout needs API 28, so older releases use only the status bar height.
      actionBar.setPadding(0, DensityUtils.getStatusBarHeight(B()), 0, 0);
    }
  }

  @h0 @Override
  public View m1(LayoutInflater inflater, @h0 ViewGroup container,
      @h0 Bundle savedInstanceState) {
    rootView = inflater.inflate(getLayoutId(), container, false);
    return rootView;
  }

  @Override
  public void q1() {
    super.q1();
    if (this.disposables != null) {
      this.disposables.e();
    }
  }
}
