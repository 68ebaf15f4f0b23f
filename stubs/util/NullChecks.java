// Stand-in for an unidentified library's null check (ContentHolder's buffer cache calls it).
package util;

public final class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
