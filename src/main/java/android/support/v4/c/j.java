package android.support.v4.c;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterator that is also its own Map.Entry, so next() hands back this same object; entry methods
 * work only between next() and remove().
 */
final class j
implements Iterator, Map.Entry {
    final f d;
    boolean c_2;
    int a;
    int b;

    j(f container) {
        this.d = container;
        this.c_2 = false;
        // a holds the last valid index; iteration stops once b reaches it.
        this.a = container.a() - 1;
        this.b = -1;
    }

    public Map.Entry a() {
        this.b = this.b + 1;
        this.c_2 = true;
        return this;
    }

    @Override
    public final boolean equals(Object object) {
        boolean equal;
        if (this.c_2) {
            if (object instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry)object;
                // Index 0 is the key column and 1 the value column of the current position.
                equal = c.a(entry.getKey(), this.d.a(this.b, 0)) && c.a(entry.getValue(), this.d.a(this.b, 1));
            } else {
                equal = false;
            }
            return equal;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getKey() {
        if (this.c_2) {
            return this.d.a(this.b, 0);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object getValue() {
        if (this.c_2) {
            return this.d.a(this.b, 1);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public boolean hasNext() {
        return this.b < this.a;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        if (this.c_2) {
            Object key = this.d.a(this.b, 0);
            Object value = this.d.a(this.b, 1);
            int keyHash = key == null ? 0 : key.hashCode();
            // Follows the Map.Entry contract: null key or value hashes to 0, result is keyHash ^
            // valueHash.
            hash = value == null ? hash : value.hashCode();
            return hash ^ keyHash;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public Object next() {
        return this.a();
    }

    @Override
    public void remove() {
        if (this.c_2) {
            // Removes the current entry, then steps back one slot and shrinks the end so the
            // element that shifts into the removed position is visited next; the flag is cleared
            // so a second remove() throws.
            this.d.a(this.b);
            this.b = this.b + -1;
            this.a = this.a + -1;
            this.c_2 = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public Object setValue(Object value) {
        if (this.c_2) {
            return this.d.a(this.b, value);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final String toString() {
        return this.getKey() + "=" + this.getValue();
    }
}
