/*
 * Small working replacement for xUtils3's entry point (org.xutils:xutils is not served here):
 * the application it was started with, the database part (getDb) and the task runner.
 */
package org.xutils;

import android.app.Application;

import org.xutils.common.TaskController;
import org.xutils.db.DbManagerImpl;

public final class x {
    private static Application app;

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static TaskController task() {
        return TaskController.INSTANCE;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
