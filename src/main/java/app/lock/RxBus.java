/*
 * Provides one process-wide event bus built on a serialized PublishSubject, created lazily with
 * double-checked locking. Posted events reach only the observers subscribed at that moment.
 * postSticky also stores the event under its exact runtime class, and toObservableSticky replays
 * it to new subscribers. CodeEvent pairs a payload with an int code, so subscribers can filter on
 * both the code and the payload type.
 */
package app.lock;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An event bus using RxJava.
 */
public class RxBus {

    /**
     * volatile is required for double-checked locking, so that no thread sees a partly constructed
     * instance.
     */
    public static volatile RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * Entries are keyed by the event's exact runtime class, so a lookup by a supertype or an
     * interface finds nothing.
     */
    public final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    /**
     * toSerialized lets onNext be called from several threads at once without breaking the
     * Observable contract.
     */
    public final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static class CodeEvent {

        public int code;
        public Object data;

        public CodeEvent(int code, Object data) {
            this.code = code;
            this.data = data;
        }

    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    public void postWithCode(int code, Object data) {
        CodeEvent event = new CodeEvent(code, data);
        bus.onNext(event);
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable asObservable() {
        return bus;
    }

    public <T> Observable<T> toObservableWithCode(final int code, final Class<T> eventType) {
        // isInstance is false for null, so a CodeEvent with null data never reaches subscribers.
        return bus.ofType(CodeEvent.class)
                .filter(event -> (event.code == code) && eventType.isInstance(event.data))
                .map(event -> (T) event.data);
    }

    public <T> Observable<T> toObservable(final Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public <T> Observable<T> toObservableSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            final Observable<T> observable = bus.ofType(eventType);
            // The sticky value is read when this method is called, not when a subscriber
            // subscribes later.
            final Object event = stickyEvents.get(eventType);

            if (event != null) {
                return Observable.merge(
                        observable,
                        Observable.create(new ObservableOnSubscribe<T>() {
                            @Override
                            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                                // Emits the stored event once for each subscription and never
                                // completes, so the merged stream stays open with the live bus.
                                emitter.onNext(eventType.cast(event));
                            }
                        }
                        )
                );
            } else {
                return observable;
            }
        }
    }

    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            // A later sticky event of the same class replaces the earlier one.
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public <T> T getSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            // cast accepts null, so an absent entry returns null rather than throwing.
            return eventType.cast(stickyEvents.get(eventType));
        }
    }

    public <T> T removeSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            return eventType.cast(stickyEvents.remove(eventType));
        }
    }

    public void removeAllStickyEvents() {
        synchronized (stickyEvents) {
            stickyEvents.clear();
        }
    }

    public void reset() {
        // Only the static reference is cleared. The next getInstance builds a fresh bus, while
        // holders of the old one keep it along with its subscribers and sticky events.
        instance = null;
    }
}
