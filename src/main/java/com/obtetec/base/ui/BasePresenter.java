/*
 * Holds the attached view and the Rx subscriptions a presenter starts. On detach it drops the view
 * and disposes them all.
 */
package com.obtetec.base.ui;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter<T extends BaseContracts.ViewContract> implements
    BaseContracts.PresenterContract<T> {

  public T view;
  public CompositeDisposable disposables;

  public void addDisposable(Disposable disposable) {
    if (this.disposables == null) {
      this.disposables = new CompositeDisposable();
    }
    this.disposables.add(disposable);
  }

  @Override public void attachView(T view) {
    this.view = view;
  }

  public void clearDisposables() {
    if(this.disposables != null) {
      // A disposed composite disposes anything added later at once, so work started after
      // detachView never runs.
      this.disposables.dispose();
    }
  }

  @Override public void detachView() {
    this.view = null;
    this.clearDisposables();
  }
}
