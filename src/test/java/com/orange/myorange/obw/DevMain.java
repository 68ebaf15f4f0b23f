package com.orange.myorange.obw;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() for `mvn -q test-compile exec:exec@app`: runs AppLaunch under Robolectric with the host events given. */
public final class DevMain {
    public static void main(String[] args) {
        System.setProperty("app.events", String.join(" ", args).trim());
        Result result = new JUnitCore().run(AppLaunch.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // Robolectric's looper thread is not a daemon: leave explicitly, as surefire does
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
