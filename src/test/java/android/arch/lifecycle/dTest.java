package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class dTest {
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void statesFollowTheEventsAsItsCommentsSay() {
        assertEquals(b.b_2.CREATED, d.stateAfter(b.a.ON_CREATE));
        assertEquals(b.b_2.CREATED, d.stateAfter(b.a.ON_STOP));
        assertEquals(b.b_2.STARTED, d.stateAfter(b.a.ON_START));
        assertEquals(b.b_2.STARTED, d.stateAfter(b.a.ON_PAUSE));
        assertEquals(b.b_2.RESUMED, d.stateAfter(b.a.ON_RESUME));
        assertEquals(b.b_2.DESTROYED, d.stateAfter(b.a.ON_DESTROY));
        assertEquals(b.b_2.CREATED, d.min(b.b_2.CREATED, null));
        assertEquals(b.b_2.INITIALIZED, d.min(b.b_2.CREATED, b.b_2.INITIALIZED));
        assertEquals(b.b_2.DESTROYED, d.min(b.b_2.DESTROYED, b.b_2.RESUMED));
        assertThrows(NullPointerException.class, () -> d.stateAfter(null));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void eventsMoveTheObserversOneStepAtATime() throws Exception {
        d lifecycle = new d(new c() { });
        List<b.a> received = new ArrayList<>();
        d.a observer = new d.a();
        observer.state = b.b_2.INITIALIZED;
        observer.observer = (owner, event) -> received.add(event);
        ((Map<Object, d.a>) field(field(lifecycle, "observerMap"), "map")).put(observer.observer, observer);

        lifecycle.handleLifecycleEvent(b.a.ON_RESUME);
        assertEquals(Arrays.asList(b.a.ON_CREATE, b.a.ON_START, b.a.ON_RESUME), received);
        received.clear();
        lifecycle.handleLifecycleEvent(b.a.ON_DESTROY);
        assertEquals(Arrays.asList(b.a.ON_PAUSE, b.a.ON_STOP, b.a.ON_DESTROY), received);
        assertEquals(b.b_2.DESTROYED, observer.state);
    }
}
