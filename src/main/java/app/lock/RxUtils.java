package app.lock;

import d.a.c1.b_2;
import d.a.e0;
import d.a.i0;
import d.a.o0;
import d.a.q0.d.a_2;
import d.a.z;

/**
 * Provides various utility methods
 */
public class RxUtils {

    /********************************* Rx ************************************/

    public static <T> e0<T> applyIoMainObservable(final z<T> source) {
        return source
                .J5(b_2.d())
                .b4(a_2.c());
    }

    public static <T> o0<T> applyIoMainSingle(final i0<T> source) {
        return source
                .c1(b_2.d())
                .H0(a_2.c());
    }

    /**
     * Type arguments are inferred from the two values.
     */
    public static <T, R> Pair2<T, R> pairOf(final T first, final R second) {
        return new Pair2<>(first, second);
    }

    /**
     * Holds two final references. It has no equals or hashCode, so two pairs compare by identity.
     */
    public static class Pair2<A, B> {

        public final A first;
        public final B second;

        public Pair2(final A first, final B second) {
            this.first = first;
            this.second = second;
        }
    }
}
