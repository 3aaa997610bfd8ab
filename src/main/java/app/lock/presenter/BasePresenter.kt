/*
 * Holds the attached view, a lazily created RxJava disposable set and a main-thread coroutine
 * scope that subclasses share. detachView clears the view, disposes all subscriptions and cancels
 * the scope.
 */
package app.lock.presenter

import com.obtetec.base.ui.BaseContracts
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class BasePresenter<T : BaseContracts.ViewContract> : BaseContracts.PresenterContract<T> {

    var view: T? = null

    var disposables: CompositeDisposable? = null

    // 协程作用域，跟随 View 生命周期
    val scope = MainScope()
    override fun attachView(view: T) {
        this.view = view
    }

    override fun detachView() {
        view = null
        disposeAll()
        // Once the scope is cancelled, coroutines launched on it later never run their bodies, so
        // this presenter cannot be reused after detaching.
        scope.cancel()
    }

    fun addDisposable(disposable: Disposable?) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable!!)
    }

    fun disposeAll() {
        disposables?.dispose()
    }
}
