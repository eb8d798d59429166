package android.arch.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lifecycle library's observer map, under its shortened name: entries kept in
 * the order they were added, walked over copies so callbacks may change the map.
 */
public class a<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>();

    /** The number of entries. */
    public int a() {
        return map.size();
    }

    /** Whether the key is held. */
    public boolean a(Object key) {
        return map.containsKey(key);
    }

    /** Newest to eldest. */
    public Iterator<Map.Entry<K, V>> b() {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        Collections.reverse(entries);
        return entries.iterator();
    }

    /** Eldest to newest. */
    public Iterator<Map.Entry<K, V>> c() {
        return new ArrayList<>(map.entrySet()).iterator();
    }

    /** The eldest entry, or null. */
    public Map.Entry<K, V> d() {
        return map.isEmpty() ? null : c().next();
    }

    /** The newest entry, or null. */
    public Map.Entry<K, V> e() {
        return map.isEmpty() ? null : b().next();
    }
}
