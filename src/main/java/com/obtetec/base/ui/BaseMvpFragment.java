/*
 * Fragment that creates its presenter after its views are set up, attaches itself as the
 * presenter's view, and detaches it in onDestroy.
 */
package com.obtetec.base.ui;

public abstract class BaseMvpFragment<T extends BaseContracts.PresenterContract>
    extends BaseFragment implements BaseContracts.ViewContract {

  public T presenter;

  /**
   * onDestroy calls presenter.detachView(), so createPresenter must not return null.
   */
  @Override public void initPresenter() {
    this.presenter = this.createPresenter();
    presenter.attachView(this);
  }

  public abstract T createPresenter();

  @Override public void onDestroy() {
    super.onDestroy();
    presenter.detachView();
  }
}
