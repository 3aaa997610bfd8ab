package app.lock.adapter

import d.a.i0
import d.a.o0
import d.a.p0

/**
 * Forwards a() to the wrapped lambda unchanged.
 */
class ObservableFunctionWrapper(private val function: (i0) -> o0) : p0 {
    override fun a(upstream: i0): o0 {
        return function(upstream)
    }
}
