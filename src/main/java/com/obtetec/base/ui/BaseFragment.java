/*
 * Base fragment that inflates the layout named by getLayoutId, then runs a fixed chain of setup
 * hooks once the view exists. It pads a view with id action_bar so it sits below the status bar or
 * display cutout. It also collects Rx subscriptions, which are cleared when the view is destroyed.
 */
package com.obtetec.base.ui;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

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

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {

  /**
   * Cleared rather than disposed in onDestroyView, so the same composite keeps accepting new
   * disposables if the view is created again.
   */
  public CompositeDisposable disposables;
  public View rootView = null;

  /**
   * Order matters. applyStatusBarInset dereferences rootView, which onCreateView assigns, and the presenter
   * is created only after the views are set up.
   */
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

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
   * The composite is created on the first add. It stays null if nothing is added, which is why onDestroyView
   * checks for null.
   */
  public void addDisposable(Disposable disposable) {
    if (this.disposables == null) {
      this.disposables = new CompositeDisposable();
    }
    this.disposables.add(disposable);
  }

  @LayoutRes public abstract int getLayoutId();

  public String getClassName() {
    return this.getClass().getName();
  }

  /**
   * Returns null before onCreateView has run. The cast is unchecked, so a wrong VT fails with
   * ClassCastException where the caller assigns the result, not here.
   */
  public <VT> VT getViewById(int viewId) {
    if (rootView == null) {
      return null;
    }
    return (VT) rootView.findViewById(viewId);
  }

  public void applyStatusBarInset() {
    // Does nothing unless the inflated layout contains an action_bar view.
    final View actionBar = rootView.findViewById(R.id.action_bar);
    if(actionBar == null) {
      return;
    }
    int statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
    // On API 28 and up the top padding is the larger of the cutout's safe top inset and the status
    // bar height, e.g. a 32 px bar under an 80 px cutout gives 80 px. Below 28 the height comes
    // from DensityUtils instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      View decorView = getActivity().getWindow().getDecorView();
      // Insets are only known once the decor view is laid out.
      decorView.post(() -> {
        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
        if (displayCutout != null) {
          actionBar.setPadding(0, Math.max(displayCutout.getSafeInsetTop(), statusBarHeight),
              0, 0);
        } else {
          actionBar.setPadding(0, statusBarHeight, 0, 0);
        }
      });
    } else {
      actionBar.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(getLayoutId(), container, false);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (this.disposables != null) {
      this.disposables.clear();
    }
  }
}
