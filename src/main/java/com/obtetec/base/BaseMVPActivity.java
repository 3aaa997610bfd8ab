package com.obtetec.base;

import com.obtetec.base.ui.BaseContracts;

/**
 * Base Activity using MVP pattern.
 */
public abstract class BaseMVPActivity<T extends BaseContracts.PresenterContract> extends BaseActivity {

    public T presenter;

    /**
     * Create a presenter.
     *
     * @return presenter.
     */
    public T createPresenter() {
        return bindPresenter();
    }

    /**
     * Create a presenter, for screens that name it so.
     */
    public T bindPresenter() {
        return null;
    }

    /**
     * Attaches the presenter to this view.
     *
     * @param presenter presenter.
     */
    private void attachPresenter(T presenter) {
        // The field is set before attachView, so the presenter can already reach it during attach.
        this.presenter = presenter;
        presenter.attachView(this);
    }

    @Override
    public void initPresenter() {
        // Runs once the views are set up in onCreate, so createPresenter can rely on them.
        attachPresenter(createPresenter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
