/*
 * Runnable that hands a database outcome to a DbCallback; DatabaseTask posts it on the main
 * executor, so onResult runs on the main thread.
 */
package com.ralnevio.documentreader.api;

import errors.ErrorInfo;

public final class ConfigTask implements Runnable {
    public final int type;
    public final boolean flag;
    public final Object target;
    public final Object extra;

    public ConfigTask(int type, Object target, Object extra, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Only type 0 acts: target must be a DbCallback and extra an ErrorInfo or null. Any other
        // type returns without calling anything.
        switch (this.type) {
            case 0:
                ((DbCallback) this.target).onResult(this.flag, (ErrorInfo) this.extra);
                return;
        }
    }
}
