package com.obtetec.base.ui;

import d.a.s0.b_2;
import d.a.s0.c_2;

public class BasePresenter<T extends BaseContracts.ViewContract> implements
    BaseContracts.PresenterContract<T> {

  public T view;
  public b_2 disposables;

  /**
   * Created on the first add, so a presenter that never subscribes allocates nothing.
   */
  public void addDisposable(c_2 disposable) {
    if (this.disposables == null) {
      this.disposables = new b_2();
    }
    this.disposables.c(disposable);
  }

  @Override public void attachView(T view) {
    this.view = view;
  }

  public void clearDisposables() {
    if(this.disposables != null) {
      this.disposables.dispose();
    }
  }

  /**
   * view is cleared before the disposables, so callbacks that run after detaching must check view
   * for null.
   */
  @Override public void detachView() {
    this.view = null;
    this.clearDisposables();
  }
}
