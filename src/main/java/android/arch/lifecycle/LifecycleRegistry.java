package android.arch.lifecycle;

import android.arch.core.internal.FastSafeIterableMap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    static class ObserverWithState {
        Lifecycle.State state;
        GenericLifecycleObserver observer;

        /**
         * While the callback runs, state holds the lower of the old and new state, and takes the
         * target only after the callback returns. Going up from CREATED with ON_START, state reads
         * CREATED during the call and STARTED after it.
         */
        void dispatchEvent(LifecycleOwner owner, Lifecycle.Event event) {
            Lifecycle.State newState = LifecycleRegistry.stateAfter(event);
            this.state = LifecycleRegistry.min(this.state, newState);
            this.observer.onStateChanged(owner, event);
            this.state = newState;
        }
    }

    private FastSafeIterableMap<Object, ObserverWithState> observerMap = new FastSafeIterableMap<>();
    private final LifecycleOwner owner;
    private Lifecycle.State state;

    private int addingCount = 0;
    private boolean handlingEvent = false;
    private boolean newEventOccurred = false;
    private ArrayList<Lifecycle.State> parentStates = new ArrayList<>();

    public LifecycleRegistry(@NonNull LifecycleOwner owner) {
        this.owner = owner;
        this.state = Lifecycle.State.INITIALIZED;
    }

    /**
     * A null second argument returns the first, so min(s, null) is s.
     */
    static Lifecycle.State min(@NonNull Lifecycle.State state1, @Nullable Lifecycle.State state2) {
        return (state2 != null && state2.compareTo(state1) < 0) ? state2 : state1;
    }

    /**
     * Only the eldest and newest entries are compared with this lifecycle's state. This relies on
     * observers being kept in state order.
     */
    private boolean isSynced() {
        if (observerMap.size() == 0) {
            return true;
        }
        Lifecycle.State eldestObserverState = observerMap.eldest().getValue().state;
        Lifecycle.State newestObserverState = observerMap.newest().getValue().state;
        return eldestObserverState == newestObserverState && state == newestObserverState;
    }

    /**
     * ON_START and ON_PAUSE both end in STARTED. ON_CREATE and ON_STOP both end in CREATED. Any
     * other event throws.
     */
    static Lifecycle.State stateAfter(Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return Lifecycle.State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return Lifecycle.State.STARTED;
            case ON_RESUME:
                return Lifecycle.State.RESUMED;
            case ON_DESTROY:
                return Lifecycle.State.DESTROYED;
        }
        throw new IllegalArgumentException("Unexpected event value " + event);
    }

    private void popParentState() {
        this.parentStates.remove(this.parentStates.size() - 1);
    }

    private void pushParentState(Lifecycle.State state) {
        this.parentStates.add(state);
    }

    /**
     * Returns the event one step below the given state. INITIALIZED and DESTROYED have no lower
     * step and throw.
     */
    private static Lifecycle.Event downEventFor(Lifecycle.State state) {
        switch (state) {
            case INITIALIZED:
                throw new IllegalArgumentException();
            case CREATED:
                return Lifecycle.Event.ON_DESTROY;
            case STARTED:
                return Lifecycle.Event.ON_STOP;
            case RESUMED:
                return Lifecycle.Event.ON_PAUSE;
            case DESTROYED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    /**
     * Raises each observer one event at a time until it reaches this.state. It stops early when
     * handleLifecycleEvent was called during a callback, or when the entry has left observerMap.
     */
    private void forwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> ascendingIterator = this.observerMap.iteratorWithAdditions();
        while (ascendingIterator.hasNext() && !this.newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = ascendingIterator.next();
            ObserverWithState observer = entry.getValue();
            while (observer.state.compareTo(this.state) < 0 && !this.newEventOccurred && this.observerMap.contains(entry.getKey())) {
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
    private static Lifecycle.Event upEventFor(Lifecycle.State state) {
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return Lifecycle.Event.ON_CREATE;
            case CREATED:
                return Lifecycle.Event.ON_START;
            case STARTED:
                return Lifecycle.Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    private void backwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> descendingIterator = this.observerMap.descendingIterator();
        while (descendingIterator.hasNext() && !this.newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = descendingIterator.next();
            ObserverWithState observer = entry.getValue();
            while (observer.state.compareTo(this.state) > 0 && !this.newEventOccurred && this.observerMap.contains(entry.getKey())) {
                Lifecycle.Event event = downEventFor(observer.state);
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
            if (this.state.compareTo(this.observerMap.eldest().getValue().state) < 0) {
                backwardPass();
            }
            Map.Entry<Object, ObserverWithState> newest = this.observerMap.newest();
            if (!this.newEventOccurred) {
                if (newest != null) {
                    if (this.state.compareTo(newest.getValue().state) > 0) {
                        forwardPass();
                    }
                }
            }
        }
        this.newEventOccurred = false;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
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
    public void setState(Lifecycle.State state) {
        this.state = state;
    }
}
