package android.support.v4.c;

/**
 * Container that j walks: the map that uses j hands in its own, as rows of a key column (0) and a
 * value column (1).
 */
abstract class f {
    /** The number of entries. */
    abstract int a();

    /** The key (column 0) or value (column 1) at index. */
    abstract Object a(int index, int column);

    /** Removes the entry at index. */
    abstract void a(int index);

    /** Sets the value at index and returns the old one. */
    abstract Object a(int index, Object value);
}
