/*
 * Asynchronous access to the Area table in the xUtils database "area.db". Each public operation
 * runs its database work on a background task while holding one shared lock, so operations from
 * this instance do not interleave. Then, when isFinish is true, it reports through the DBCallback
 * given to the constructor. Only selectAreaItem hands back rows, via the shared areaList; every
 * other operation reports null.
 */
package com.weather.spt.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

/**
 * Each operation queues its work through x.task().run. After that work ends or fails, it queues the
 * callback through x.task().post.
 */
public class OperationDB {

    DbManager.DaoConfig daoConfig;
    DbManager db;

    /**
     * Holds the latest selectAreaItem result; it starts as an empty synchronized list, is replaced
     * by the list findAll returns, and keeps its previous value if the query throws.
     */
    List<Area> areaList;
    /**
     * Guards every database call so concurrent tasks from this instance run one at a time.
     */
    Object lock = new Object();
    DBCallback dbCallback;

    /**
     * Receives the completion signal; list is the queried rows for selectAreaItem and null for all
     * other operations.
     */
    public interface DBCallback {
        void DBOperationFinish(List<Area> list);
    }

    public OperationDB(DBCallback dbCallback) {

        areaList = Collections.synchronizedList(new ArrayList<Area>());

        this.dbCallback = dbCallback;
        // Version 1 with an empty upgrade listener; opening the database turns on write-ahead
        // logging, which lets reads proceed while a write is in progress.
        daoConfig = new DbManager.DaoConfig().setDbName("area.db").setDbVersion(1).setDbOpenListener(new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                // 开启WAL
                db.getDatabase().enableWriteAheadLogging();
            }
        }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            }
        });
        // Opens or creates the database described by daoConfig; every operation below uses this
        // handle.
        db = x.getDb(daoConfig);
    }

    /**
     * Saves one row; the callback fires after the attempt whether or not the save threw, so it
     * signals completion, not success.
     */
    public void addAreaItem(final Area item, final Boolean isFinish) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        db.save(item);
                        System.out.println("   addAreaItem" + item.getName());
                    }
                } catch (org.xutils.ex.DbException e) {
                    e.printStackTrace();
                }
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinish) {
                            dbCallback.DBOperationFinish(null);
                        }
                    }
                });
            }


        });


    }


    /**
     * Loads all rows into areaList and passes that list to the callback.
     */
    public void selectAreaItem(final Boolean isFinish) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        areaList = db
                                .selector(Area.class).findAll();
                    } catch (org.xutils.ex.DbException e) {
                        e.printStackTrace();
                    }
                }

                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinish) {
                            dbCallback.DBOperationFinish(areaList);
                        }
                    }
                });


            }
        });


    }

    /**
     * Removes every row whose areacode equals the given code, so duplicates go together; a code
     * matching no row changes nothing and is not an error.
     */
    public void deleteAreaItem(final String areaCode, final Boolean isFinish) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // Column names are the @Column names declared in Area, so "areacode" here
                        // follows that annotation, not the Java field.
                        db.delete(Area.class, WhereBuilder.b("areacode", "=", areaCode));
                        System.out.println(areaCode + " deleteAreaItem    ");
                    }
                } catch (org.xutils.ex.DbException e) {
                    e.printStackTrace();
                }
                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinish) {
                            dbCallback.DBOperationFinish(null);
                        }
                    }
                });
            }
        });
    }

    /*更新 id 为 1 的地区名称和编码*/
    public void updateAreaItem(final String areaname, final String areaCode, final Boolean isFinish) {
        // Sets both columns on the row with id 1 only; if that row does not exist nothing changes
        // and the callback still fires.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // Column names match the @Column names in Area.
                        db.update(Area.class, WhereBuilder.b("id", "=", 1),
                                new org.xutils.common.util.KeyValue("areaname", areaname), new org.xutils.common.util.KeyValue("areacode", areaCode));
                        System.out.println(areaname + "  updateAreaItem ");
                    }
                } catch (org.xutils.ex.DbException e) {
                    e.printStackTrace();
                }
                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinish) {
                            dbCallback.DBOperationFinish(null);
                        }
                    }
                });
            }
        });


    }

    /*删除全部*/
    public void deleteAllItem(final Boolean isFinish) {
        // Deletes every row of the Area table, leaving the table itself in place.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        db.delete(Area.class);
                    }
                } catch (org.xutils.ex.DbException e) {
                    e.printStackTrace();
                }
                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinish) {
                            dbCallback.DBOperationFinish(null);
                        }
                    }
                });
            }
        });
    }

    /*添加全部*/
    public void addAllAreaItem(final List<Area> list, final Boolean isFinish) {

        // Saves the rows in list order under one hold of the lock; a throwing save ends the loop.
        // For three areas failing on the second, only the first is stored and the callback still
        // fires.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {

                    synchronized (lock) {
                        for (Area area : list) {
                            db.save(area);
                        }
                    }
                } catch (org.xutils.ex.DbException e) {
                    e.printStackTrace();
                }

                x.task().post(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinish) {
                            dbCallback.DBOperationFinish(null);
                        }
                    }
                });
            }
        });
    }
}
