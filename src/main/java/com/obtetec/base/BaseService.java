package com.obtetec.base;

import android.app.Service;

import d.a.s0.b_2;
import d.a.s0.c_2;

public abstract class BaseService extends Service {

    public b_2 disposables;

    /**
     * The container is created on the first add. onDestroy disposes it only if one was added.
     */
    public void addDisposable(c_2 disposable) {
        if (disposables == null) {
            disposables = new b_2();
        }
        disposables.c(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
