package utils;

import android.content.Context;

/**
 * The application context, kept when the reader sets its paths, for code called by the core.
 */
public final class ContextProvider {
    public static Context context;

    private ContextProvider() {
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
