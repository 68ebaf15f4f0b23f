package app.util;

import java.util.List;

/**
 * List helper of the chat screens: the n-th element counted from the end (1 is the last).
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static Object fromEnd(int n, List list) {
        return list.get(list.size() - n);
    }
}
