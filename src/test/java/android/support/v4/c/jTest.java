package android.support.v4.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class jTest {

	private final ArrayList<Object> keys = new ArrayList<Object>(Arrays.asList("a", "b", "c"));
	private final ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(1, 2, 3));

	// The container as the map that uses j hands it in.
	private final f container = new f() {
		int a() {
			return keys.size();
		}

		Object a(int index, int column) {
			return (column == 0 ? keys : values).get(index);
		}

		void a(int index) {
			keys.remove(index);
			values.remove(index);
		}

		Object a(int index, Object value) {
			return values.set(index, value);
		}
	};

	@Test
	public void removeTakesTheCurrentEntryAndVisitsEveryOtherOnce() {
		j iterator = new j(container);
		ArrayList<Object> visited = new ArrayList<Object>();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			visited.add(entry.getKey());
			if (!entry.getKey().equals("b")) {
				iterator.remove();
			}
		}
		assertEquals(Arrays.asList("a", "b", "c"), visited);
		assertEquals(Arrays.asList("b"), keys);
		assertEquals(Arrays.asList(2), values);
	}

	@Test
	public void entryMethodsAndASecondRemoveThrowAfterARemove() {
		j iterator = new j(container);
		iterator.next();
		iterator.remove();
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
