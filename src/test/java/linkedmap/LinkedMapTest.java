/*
 * Tests HashLinkedMap, a map that keeps insertion order and lets iteration go on while entries are
 * added or removed. Iterators registered in the map's iterators map are adjusted on removal, so a
 * walk skips removed entries and, going forward, also sees entries added during it;
 * AscendingIterator with mode 1 walks from tail to head. Equality follows the entries in order,
 * while the hash code does not depend on order.
 */
package linkedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkedMapTest {
    /**
     * Each key maps to its upper-case form, in the order given.
     */
    private static HashLinkedMap map(String... keys) {
        HashLinkedMap m = new HashLinkedMap();
        for (String k : keys) m.put(k, k.toUpperCase());
        return m;
    }

    @Test
    public void walkWhileRemovingSkipsRemovedEntries() {
        HashLinkedMap m = map("a", "b", "c");
        // put never overwrites: the old value is returned and kept
        assertEquals("A", m.put("a", "X"));
        StringBuilder visited = new StringBuilder();
        for (Object o : m) {
            Map.Entry e = (Map.Entry) o;
            visited.append(e.getKey());
            if ("a".equals(e.getKey())) {
                assertEquals("A", m.remove("a"));
                // Removing b while the walk stands on a means the loop next reaches c.
                m.remove("b");
            }
        }
        assertEquals("ac", visited.toString());
        assertEquals("[c=C]", m.toString());
        // size is the count kept by the map, which is now 1.
        assertEquals(1, m.size);
        assertNull(m.getEntry("b"));
    }

    @Test
    public void registeredIteratorsSurviveRemovalsBothWays() {
        // head to tail, seeing entries added during the walk
        HashLinkedMap m = map("x", "y", "z");
        IteratorWithAdditions additions = new IteratorWithAdditions(m);
        // Registering the iterator is what lets the map adjust it on put and remove.
        m.iterators.put(additions, Boolean.FALSE);
        StringBuilder visited = new StringBuilder();
        while (additions.hasNext()) {
            Object key = ((Map.Entry) additions.next()).getKey();
            visited.append(key);
            if ("x".equals(key)) m.put("w", "W");
            if ("y".equals(key)) m.remove("y");
        }
        // w, put while the walk was on x, is reached at the end; y, removed after it was visited,
        // does not disturb the rest of the walk.
        assertEquals("xyzw", visited.toString());

        // tail to head (mode 1), removing entries around the current one
        HashLinkedMap r = map("a", "b", "c", "d");
        // Starts at the tail and walks toward the head.
        AscendingIterator back = new AscendingIterator(r.tail, r.head, 1);
        r.iterators.put(back, Boolean.FALSE);
        visited.setLength(0);
        while (back.hasNext()) {
            Object key = ((Map.Entry) back.next()).getKey();
            visited.append(key);
            if ("d".equals(key)) {
                r.remove("c");
                r.remove("a");
            }
        }
        // c and a are removed while the walk is on d, so only b is left to visit.
        assertEquals("db", visited.toString());
        assertEquals("[b=B, d=D]", r.toString());
    }

    @Test
    public void equalityFollowsEntriesInOrder() {
        HashLinkedMap ab = map("a", "b");
        HashLinkedMap ba = map("b", "a");
        assertFalse(ab.equals(ba));
        // Both orders give the same hash code, even though equals tells them apart.
        assertEquals(ab.hashCode(), ba.hashCode());
        ba.remove("b");
        ba.put("b", "B");
        assertTrue(ab.equals(ba));
        assertEquals(ab.hashCode(), ba.hashCode());
        // An empty LinkedMap equals an empty HashLinkedMap.
        assertTrue(new LinkedMap().equals(new HashLinkedMap()));
        Iterator it = ab.iterator();
        it.next();
        // Entries print as key=value.
        assertEquals("b=B", it.next().toString());
    }
}
