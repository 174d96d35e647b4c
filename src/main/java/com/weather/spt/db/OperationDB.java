package com.weather.spt.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.a.a_2;
import org.a.b.c.d;
import org.a.b_2;

/**
 * Each operation queues its work through b_2.c().b. After that work ends or fails, it queues the
 * callback through b_2.c().a.
 */
public class OperationDB {

    org.a.a_2.a_3 daoConfig;
    a_2 db;

    List<Area> areaList;
    Object object = new Object();
    DBCallback dbCallback;

    public interface DBCallback {
        void DBOperationFinish(List<Area> list);
    }

    public OperationDB(DBCallback dbCallback) {

        // Starts empty, so a select that fails before any success hands the callback an empty
        // list, not null.
        areaList = Collections.synchronizedList(new ArrayList<Area>());

        this.dbCallback = dbCallback;
        daoConfig = new a_2.a_3().a("area.db").a(1).a(new a_2.b_2() {
            @Override
            public void onDbOpened(a_2 db) {
                // 开启WAL
                db.b().enableWriteAheadLogging();
            }
        }).a(new a_2.c_2() {
            @Override
            public void onUpgrade(a_2 db, int oldVersion, int newVersion) {
            }
        });
        db = b_2.a(daoConfig);
    }

    public void addAreaItem(final Area item, final Boolean isFinish) {
        b_2.c().b(new Runnable() {
            @Override
            public void run() {
                try {
                    // All work holds the same lock, so operations from one instance never overlap;
                    // the callback is queued outside the lock.
                    synchronized (object) {
                        db.a(item);
                        System.out.println("   addAreaItem" + item.getName());
                    }
                } catch (org.a.c.b_2 e) {
                    e.printStackTrace();
                }
                b_2.c().a(new Runnable() {
                    @Override
                    public void run() {
                        // isFinish is unboxed here, so null throws. When it is true, dbCallback
                        // must be non-null.
                        if (isFinish) {
                            dbCallback.DBOperationFinish(null);
                        }
                    }
                });
            }


        });


    }


    public void selectAreaItem(final Boolean isFinish) {
        b_2.c().b(new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    try {
                        areaList = db
                                .b(Area.class).a();
                    } catch (org.a.c.b_2 e) {
                        e.printStackTrace();
                    }
                }

                b_2.c().a(new Runnable() {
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

    public void deleteAreaItem(final String areaCode, final Boolean isFinish) {
        b_2.c().b(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (object) {
                        // Column names are the @a_2 names declared in Area, so "areacode" here
                        // follows that annotation, not the Java field.
                        db.a(Area.class, d.a("areacode", "=", areaCode));
                        System.out.println(areaCode + " deleteAreaItem    ");
                    }
                } catch (org.a.c.b_2 e) {
                    e.printStackTrace();
                }
                b_2.c().a(new Runnable() {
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
        b_2.c().b(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (object) {
                        // Column names match the @a_2 names in Area.
                        db.a(Area.class, d.a("id", "=", 1),
                                new org.a.a.b.b_2("areaname", areaname), new org.a.a.b.b_2("areacode", areaCode));
                        System.out.println(areaname + "  updateAreaItem ");
                    }
                } catch (org.a.c.b_2 e) {
                    e.printStackTrace();
                }
                b_2.c().a(new Runnable() {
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
        b_2.c().b(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (object) {
                        db.a(Area.class);
                    }
                } catch (org.a.c.b_2 e) {
                    e.printStackTrace();
                }
                b_2.c().a(new Runnable() {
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

        b_2.c().b(new Runnable() {
            @Override
            public void run() {
                try {

                    synchronized (object) {
                        // The lock is held for the whole list. An exception on one item stops the
                        // loop and skips the remaining items.
                        for (Area ares : list) {
                            db.a(ares);
                        }
                    }
                } catch (org.a.c.b_2 e) {
                    e.printStackTrace();
                }

                b_2.c().a(new Runnable() {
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
