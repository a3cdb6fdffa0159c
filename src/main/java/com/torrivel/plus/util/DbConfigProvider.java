/*
 * Builds one shared xUtils DaoConfig on first request and returns that same instance afterwards.
 * It opens the database in write-ahead-logging mode. On upgrade it adds one column to each of
 * three bean tables.
 */
package com.torrivel.plus.util;

import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.db.WxBean;

import org.xutils.DbManager;

public class DbConfigProvider {

    private static DbManager.DaoConfig daoConfig;

    public static DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {

            daoConfig = new DbManager.DaoConfig()
                    .setDbName("virtualcall.db")
                    .setDbVersion(7)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        // Runs the same three column additions on every upgrade and never looks at
                        // oldVersion. Each sits in its own try block, so a failure such as a
                        // column that already exists is logged and the next table is still
                        // processed.
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                            try {
                                db.addColumn(WxBean.class, "wxbgpath");
                                // Once the column is added, every row of the table is read and
                                // written back with saveOrUpdate.
                                db.saveOrUpdate(db.findAll(WxBean.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                db.addColumn(IncomingTaskBean.class, "addThjl");
                                db.saveOrUpdate(db.findAll(IncomingTaskBean.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                db.addColumn(SmsTaskBean.class, "smsTime");
                                db.saveOrUpdate(db.findAll(SmsTaskBean.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

        }
        return daoConfig;
    }

}
