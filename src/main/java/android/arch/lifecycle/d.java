package android.arch.lifecycle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class d extends b {
    static class a {
        b.b_2 state;
        android.arch.lifecycle.a observer;

        /**
         * While the callback runs, state holds the lower of the old and new state, and takes the
         * target only after the callback returns. Going up from CREATED with ON_START, state reads
         * CREATED during the call and STARTED after it.
         */
        void dispatchEvent(c owner, b.a event) {
            b.b_2 newState = d.stateAfter(event);
            this.state = d.min(this.state, newState);
            this.observer.a(owner, event);
            this.state = newState;
        }
    }

    private android.arch.a.a.a<Object, d.a> observerMap = new android.arch.a.a.a<>();
    private final c owner;
    private b.b_2 state;

    private int addingCount = 0;
    private boolean handlingEvent = false;
    private boolean newEventOccurred = false;
    private ArrayList<b.b_2> parentStates = new ArrayList<>();

    public d(@NonNull c owner) {
        this.owner = owner;
        this.state = b.b_2.INITIALIZED;
    }

    /**
     * A null second argument returns the first, so min(s, null) is s.
     */
    static b.b_2 min(@NonNull b.b_2 state1, @Nullable b.b_2 state2) {
        return (state2 != null && state2.compareTo(state1) < 0) ? state2 : state1;
    }

    /**
     * Only the eldest and newest entries are compared with this lifecycle's state. This relies on
     * observers being kept in state order.
     */
    private boolean isSynced() {
        if (observerMap.a() == 0) {
            return true;
        }
        b.b_2 eldestObserverState = ((d.a) observerMap.d().getValue()).state;
        b.b_2 newestObserverState = ((d.a) observerMap.e().getValue()).state;
        return eldestObserverState == newestObserverState && state == newestObserverState;
    }

    /**
     * ON_START and ON_PAUSE both end in STARTED. ON_CREATE and ON_STOP both end in CREATED. Any
     * other event throws.
     */
    static b.b_2 stateAfter(b.a event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return b.b_2.CREATED;
            case ON_START:
            case ON_PAUSE:
                return b.b_2.STARTED;
            case ON_RESUME:
                return b.b_2.RESUMED;
            case ON_DESTROY:
                return b.b_2.DESTROYED;
        }
        throw new IllegalArgumentException("Unexpected event value " + event);
    }

    private void popParentState() {
        this.parentStates.remove(this.parentStates.size() - 1);
    }

    private void pushParentState(b.b_2 state) {
        this.parentStates.add(state);
    }

    /**
     * Returns the event one step below the given state. INITIALIZED and DESTROYED have no lower
     * step and throw.
     */
    private static android.arch.lifecycle.b.a downEventFor(b.b_2 state) {
        switch (state) {
            case INITIALIZED:
                throw new IllegalArgumentException();
            case CREATED:
                return b.a.ON_DESTROY;
            case STARTED:
                return b.a.ON_STOP;
            case RESUMED:
                return b.a.ON_PAUSE;
            case DESTROYED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    /**
     * Raises each observer one event at a time until it reaches this.state. It stops early when
     * handleLifecycleEvent was called during a callback, or when observerMap.a(key) is false for
     * the entry.
     */
    private void forwardPass() {
        Iterator<Map.Entry<Object, d.a>> ascendingIterator = this.observerMap.c();
        while (ascendingIterator.hasNext() && !this.newEventOccurred) {
            Map.Entry<Object, d.a> entry = ascendingIterator.next();
            d.a observer = (d.a) entry.getValue();
            while (observer.state.compareTo(this.state) < 0 && !this.newEventOccurred && this.observerMap.a(entry.getKey())) {
                // The observer's current state is pushed for the callback and popped after it, so
                // parentStates acts as a stack.
                pushParentState(observer.state);
                observer.dispatchEvent(this.owner, upEventFor(observer.state));
                popParentState();
            }
        }
    }

    /**
     * DESTROYED restarts with ON_CREATE, as INITIALIZED does. RESUMED is the top state and throws.
     */
    private static android.arch.lifecycle.b.a upEventFor(b.b_2 state) {
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return b.a.ON_CREATE;
            case CREATED:
                return b.a.ON_START;
            case STARTED:
                return b.a.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    private void backwardPass() {
        Iterator<Map.Entry<Object, d.a>> descendingIterator = this.observerMap.b();
        while (descendingIterator.hasNext() && !this.newEventOccurred) {
            Map.Entry<Object, d.a> entry = descendingIterator.next();
            d.a observer = (d.a) entry.getValue();
            while (observer.state.compareTo(this.state) > 0 && !this.newEventOccurred && this.observerMap.a(entry.getKey())) {
                android.arch.lifecycle.b.a event = downEventFor(observer.state);
                // Going down, the state after the event is pushed, not the observer's current
                // state.
                pushParentState(stateAfter(event));
                observer.dispatchEvent(this.owner, event);
                popParentState();
            }
        }
    }

    /**
     * Loops until isSynced holds. The backward pass runs first, so observers above the target drop
     * before any are raised. A new event during a pass starts a fresh round.
     */
    private void sync() {
        while (!isSynced()) {
            this.newEventOccurred = false;
            if (this.state.compareTo(((d.a) this.observerMap.d().getValue()).state) < 0) {
                backwardPass();
            }
            Map.Entry<Object, d.a> newest = this.observerMap.e();
            if (!this.newEventOccurred) {
                if (newest != null) {
                    if (this.state.compareTo(((d.a) newest.getValue()).state) > 0) {
                        forwardPass();
                    }
                }
            }
        }
        this.newEventOccurred = false;
    }

    public void handleLifecycleEvent(android.arch.lifecycle.b.a event) {
        this.state = stateAfter(event);
        // A nested call, or one made while addingCount is nonzero, only stores the new state and
        // sets the flag. The sync loop already running picks it up.
        if (this.handlingEvent || this.addingCount != 0) {
            this.newEventOccurred = true;
            return;
        }
        this.handlingEvent = true;
        sync();
        this.handlingEvent = false;
    }

    /**
     * Sets the state without syncing observers.
     */
    public void setState(b.b_2 state) {
        this.state = state;
    }
}
