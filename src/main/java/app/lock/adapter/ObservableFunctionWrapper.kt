/*
 * Wraps a lambda as an RxJava SingleTransformer over Any, so a Single can run through it with
 * compose, the same shape as ActionFunctionWrapper.
 */
package app.lock.adapter

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Forwards apply() to the wrapped lambda unchanged.
 */
class ObservableFunctionWrapper(private val function: (Single<Any>) -> SingleSource<Any>) : SingleTransformer<Any, Any> {
    override fun apply(upstream: Single<Any>): SingleSource<Any> {
        return function(upstream)
    }
}
