/*
 * Small working replacement for xUtils3's task runner (not served here): run() works on a
 * background thread, post() on the main thread.
 */
package org.xutils.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskController {
    public static final TaskController INSTANCE = new TaskController();

    private final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-task");
        t.setDaemon(true);
        return t;
    });

    private TaskController() {
    }

    public void run(Runnable runnable) {
        background.execute(runnable);
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
