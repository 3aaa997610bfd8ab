/*
 * Schedules Rx sources so that their work runs on the IO scheduler and their results arrive on the
 * Android main thread. Also supplies a small immutable two-value holder.
 */
package app.lock;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Provides various utility methods
 */
public class RxUtils {

    /********************************* Rx ************************************/

    public static <T> ObservableSource<T> applyIoMainObservable(final Observable<T> source) {
        // subscribeOn decides where the upstream subscription work runs. observeOn moves every
        // downstream emission onto the main thread.
        return source
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleSource<T> applyIoMainSingle(final Single<T> source) {
        return source
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T, R> Pair<T, R> pairOf(final T first, final R second) {
        return new Pair<>(first, second);
    }

    public static class Pair<A, B> {

        public final A first;
        public final B second;

        public Pair(final A first, final B second) {
            this.first = first;
            this.second = second;
        }
    }
}
