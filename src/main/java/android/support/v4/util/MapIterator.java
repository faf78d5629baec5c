/*
 * Walks the entries of a MapCollections backing store by position and serves as its own Map.Entry.
 * next() advances an index and returns this object, so getKey, getValue, setValue, equals and
 * hashCode read or write the slot at that index. They use colGetEntry(index, 0) for the key and
 * colGetEntry(index, 1) for the value. The entryValid flag ties these entry methods to the latest
 * next(): after construction or after remove() they throw IllegalStateException until next() is
 * called again.
 */
package android.support.v4.util;

import java.util.Iterator;
import java.util.Map;

final class MapIterator
implements Iterator, Map.Entry {
    final MapCollections collections;
    /**
     * True between a next() and the following remove(); every entry accessor checks it before
     * touching the store.
     */
    boolean entryValid;
    int end;
    int index;

    MapIterator(MapCollections collections) {
        this.collections = collections;
        this.entryValid = false;
        // end holds the last valid index; iteration stops once index reaches it.
        this.end = collections.colGetSize() - 1;
        // Starts before the first slot so the first next() lands on index 0.
        this.index = -1;
    }

    public Map.Entry nextEntry() {
        this.index = this.index + 1;
        this.entryValid = true;
        return this;
    }

    @Override
    public final boolean equals(Object object) {
        boolean equal;
        if (this.entryValid) {
            if (object instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry)object;
                equal = ContainerHelpers.equal(entry.getKey(), this.collections.colGetEntry(this.index, 0)) && ContainerHelpers.equal(entry.getValue(), this.collections.colGetEntry(this.index, 1));
            } else {
                equal = false;
            }
            return equal;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getKey() {
        if (this.entryValid) {
            return this.collections.colGetEntry(this.index, 0);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getValue() {
        if (this.entryValid) {
            return this.collections.colGetEntry(this.index, 1);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public boolean hasNext() {
        // With a size of 3, end is 2, so hasNext is true for index -1, 0 and 1 and false at 2,
        // giving exactly three next() calls; a size of 0 makes end -1 and ends iteration at once.
        return this.index < this.end;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        if (this.entryValid) {
            Object key = this.collections.colGetEntry(this.index, 0);
            Object value = this.collections.colGetEntry(this.index, 1);
            // A null key or value counts as hash 0, and the two hashes are XORed, which is the
            // hash rule of Map.Entry.
            int keyHash = key == null ? 0 : key.hashCode();
            hash = value == null ? hash : value.hashCode();
            return hash ^ keyHash;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object next() {
        return this.nextEntry();
    }

    @Override
    public void remove() {
        if (this.entryValid) {
            // Removes the current entry, then steps back one slot and shrinks the end so the
            // element that shifts into the removed position is visited next; the flag is cleared
            // so a second remove() throws.
            this.collections.colRemoveAt(this.index);
            this.index = this.index - 1;
            this.end = this.end - 1;
            this.entryValid = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public Object setValue(Object value) {
        if (this.entryValid) {
            return this.collections.colSetValue(this.index, value);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final String toString() {
        return this.getKey() + "=" + this.getValue();
    }
}
