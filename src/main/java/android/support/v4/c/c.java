package android.support.v4.c;

final class c {
    /** Null-safe equality. */
    static boolean a(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }
}
