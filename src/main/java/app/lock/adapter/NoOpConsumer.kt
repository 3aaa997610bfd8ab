package app.lock.adapter

import c.a.b.c_2

/**
 * Ignores every value it receives. It fits where a c_2 callback is required but nothing should
 * happen.
 */
object NoOpConsumer : (c_2) -> Unit {
    override fun invoke(it: c_2) {
    }
}
