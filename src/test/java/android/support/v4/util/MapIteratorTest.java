/*
 * Drives MapIterator over a map held as two parallel lists, keys and values, which the anonymous
 * MapCollections reads and shrinks together. The tests check that removing during iteration still
 * visits each entry once. They also check that the entry view is unusable between remove() and the
 * next next().
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class MapIteratorTest {

	/**
	 * JUnit 4 creates a new test instance for each test, so each test starts from these three
	 * entries.
	 */
	private final ArrayList<Object> keys = new ArrayList<Object>(Arrays.asList("a", "b", "c"));
	private final ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(1, 2, 3));

	// The collections as the map that uses MapIterator hands them in; the iterator calls only the
	// first four.
	private final MapCollections container = new MapCollections() {
		protected int colGetSize() {
			return keys.size();
		}

		protected Object colGetEntry(int index, int column) {
			// Column 0 reads keys and any other column reads values.
			return (column == 0 ? keys : values).get(index);
		}

		protected void colRemoveAt(int index) {
			// Both lists shrink at the same index, so keys and values stay paired by position.
			keys.remove(index);
			values.remove(index);
		}

		protected Object colSetValue(int index, Object value) {
			return values.set(index, value);
		}

		protected int colIndexOfKey(Object key) {
			throw new UnsupportedOperationException();
		}

		protected int colIndexOfValue(Object value) {
			throw new UnsupportedOperationException();
		}

		protected Map colGetMap() {
			throw new UnsupportedOperationException();
		}

		protected void colPut(Object key, Object value) {
			throw new UnsupportedOperationException();
		}

		protected void colClear() {
			throw new UnsupportedOperationException();
		}
	};

	@Test
	public void removeTakesTheCurrentEntryAndVisitsEveryOtherOnce() {
		MapIterator iterator = new MapIterator(container);
		ArrayList<Object> visited = new ArrayList<Object>();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			visited.add(entry.getKey());
			if (!entry.getKey().equals("b")) {
				iterator.remove();
			}
		}
		// Trace: end starts at 2. "a" at 0 is removed, index goes to -1 and end to 1. "b" at 0 is
		// kept. "c" at 1 is removed, index goes to 0 and end to 0, so hasNext is false.
		assertEquals(Arrays.asList("a", "b", "c"), visited);
		assertEquals(Arrays.asList("b"), keys);
		assertEquals(Arrays.asList(2), values);
	}

	@Test
	public void entryMethodsAndASecondRemoveThrowAfterARemove() {
		MapIterator iterator = new MapIterator(container);
		iterator.next();
		iterator.remove();
		// After remove() the entry view is invalid, so each entry method throws until next() is
		// called again.
		try {
			iterator.getKey();
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			iterator.setValue(9);
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			iterator.remove();
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
