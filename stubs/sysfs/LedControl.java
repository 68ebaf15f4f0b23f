// Stand-in for the Chameleon phone's LED driver files (/sys/class/leds/...), a device that can't be
// had here: it keeps the last brightness written to each path.
package sysfs;

import java.util.HashMap;

public final class LedControl {
    public static final HashMap<String, Integer> brightness = new HashMap<>();

    public static void write(int on, int level, String path) {
        brightness.put(path, on != 0 ? level : 0);
    }
}
