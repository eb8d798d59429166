/*
 * Tests the registry's static helpers directly, then drives one observer through a full rise and
 * fall and reads its events from a list. The observer is placed in the private map by reflection,
 * so handleLifecycleEvent alone moves it, through sync and its two passes.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.arch.core.internal.FastSafeIterableMap;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LifecycleRegistryTest {
    @Test
    public void statesFollowTheEventsAsItsCommentsSay() {
        assertEquals(Lifecycle.State.CREATED, LifecycleRegistry.stateAfter(Lifecycle.Event.ON_CREATE));
        assertEquals(Lifecycle.State.CREATED, LifecycleRegistry.stateAfter(Lifecycle.Event.ON_STOP));
        assertEquals(Lifecycle.State.STARTED, LifecycleRegistry.stateAfter(Lifecycle.Event.ON_START));
        assertEquals(Lifecycle.State.STARTED, LifecycleRegistry.stateAfter(Lifecycle.Event.ON_PAUSE));
        assertEquals(Lifecycle.State.RESUMED, LifecycleRegistry.stateAfter(Lifecycle.Event.ON_RESUME));
        assertEquals(Lifecycle.State.DESTROYED, LifecycleRegistry.stateAfter(Lifecycle.Event.ON_DESTROY));
        assertEquals(Lifecycle.State.CREATED, LifecycleRegistry.min(Lifecycle.State.CREATED, null));
        assertEquals(Lifecycle.State.INITIALIZED, LifecycleRegistry.min(Lifecycle.State.CREATED, Lifecycle.State.INITIALIZED));
        // DESTROYED compares below RESUMED, so it is the minimum even against the top state.
        assertEquals(Lifecycle.State.DESTROYED, LifecycleRegistry.min(Lifecycle.State.DESTROYED, Lifecycle.State.RESUMED));
        // Switching on a null enum throws NullPointerException before any case runs, so the
        // IllegalArgumentException is never reached.
        assertThrows(NullPointerException.class, () -> LifecycleRegistry.stateAfter(null));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eventsMoveTheObserversOneStepAtATime() throws Exception {
        LifecycleRegistry lifecycle = new LifecycleRegistry(new LifecycleOwner() { });
        List<Lifecycle.Event> received = new ArrayList<>();
        LifecycleRegistry.ObserverWithState observer = new LifecycleRegistry.ObserverWithState();
        // Starting at INITIALIZED, the observer needs three events to reach RESUMED.
        observer.state = Lifecycle.State.INITIALIZED;
        observer.observer = (owner, event) -> received.add(event);
        // observerMap is private, so reflection is used to add the entry directly, keyed by the
        // callback.
        Field observerMap = LifecycleRegistry.class.getDeclaredField("observerMap");
        observerMap.setAccessible(true);
        ((FastSafeIterableMap<Object, LifecycleRegistry.ObserverWithState>) observerMap.get(lifecycle)).putIfAbsent(observer.observer, observer);

        // The registry's state goes from INITIALIZED to RESUMED, above the observer's, so
        // forwardPass steps it through upEventFor: INITIALIZED gives ON_CREATE, CREATED gives
        // ON_START, STARTED gives ON_RESUME.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME), received);
        received.clear();
        // DESTROYED is below the observer's RESUMED, so sync runs backwardPass, which steps down
        // through downEventFor: ON_PAUSE to STARTED, ON_STOP to CREATED, then ON_DESTROY.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY), received);
        assertEquals(Lifecycle.State.DESTROYED, observer.state);
    }
}
