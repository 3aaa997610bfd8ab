/*
 * Shared contracts: views signal start, completion and errors; presenters attach and detach views.
 */
package com.obtetec.base.ui;

public interface BaseContracts {

  interface ViewContract {
    default void start() {
    }

    void complete();

    default void showError() {
    }
  }

  interface PresenterContract<T> {
    void attachView(T t);

    void detachView();
  }
}
