/*
 * A single serialised PublishSubject carries every event. Subscribers filter by class, and the
 * lifecycle variants end the stream at a chosen activity or fragment event.
 */
package com.yx.basic.common;

import android.app.Activity;

import com.trello.rxlifecycle4.LifecycleProvider;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * The app's event bus. An event reaches each subscriber of its class on the posting thread.
 */
public class RxBus {

    /**
     * toSerialized lets post be called from several threads at once. A PublishSubject gives a
     * subscriber only the events posted after it subscribed.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType keeps events that are instances of the type, so a subscriber to a superclass also
        // receives its subclasses' events.
        return bus.ofType(type);
    }

    /**
     * Events of the type until the owner (an activity or a fragment) is destroyed.
     */
    public <T> Observable<T> toAutoLifecycleObservable(LifecycleProvider<?> owner, Class<T> type) {
        return toAutoLifecycleObservable(owner, type, null);
    }

    /**
     * Events of the type until the owner reaches the lifecycle event named by until (DESTROY when
     * null).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> Observable<T> toAutoLifecycleObservable(LifecycleProvider owner, Class<T> type, Enum<?> until) {
        String name = until == null ? "DESTROY" : until.name();
        // The event is matched by name, so until may be either enum: FragmentEvent.PAUSE with an
        // Activity owner becomes ActivityEvent.PAUSE. A name missing from the chosen enum makes
        // valueOf throw IllegalArgumentException.
        Enum<?> event = owner instanceof Activity ? ActivityEvent.valueOf(name) : FragmentEvent.valueOf(name);
        return toObservable(type).compose(owner.bindUntilEvent(event));
    }
}
