/*
 * Opens the app's SQLite database through OrmLite and hands out one shared, reference-counted
 * helper. getHelper creates the instance on first use and increments a usage counter, and every
 * close decrements it. Only the close that brings the count to zero really closes the database and
 * clears the static instance, so the next getHelper builds a fresh one. onCreate builds the
 * LocalUserInfo table, and getLocalUserDataDao caches that table's DAO on the instance. Callers
 * must pair each getHelper with exactly one close.
 */
package com.raldadex.permit.db.helper;

import android.database.sqlite.SQLiteDatabase;

import com.raldadex.permit.db.model.LocalUserInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import quabelia.architecture.common.Common;
import quabelia.architecture.utils.LogUtils;

public class LocalUserDataHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 指定数据库文件名
     */
    private static final String DATABASE_NAME = "permitappcustomer.db";

    /**
     * 定义数据库版本，这项很有必要，因为在升级时如果没有版本差异就不会回调onUpgrade方法
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The single live instance, guarded by the class lock that getHelper and close both take.
     */
    private static LocalUserDataHelper helper = null;

    /**
     * Number of getHelper calls not yet matched by close; for example, two callers give 2, and the
     * first close leaves the database open.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Built lazily per instance, so a helper recreated after the final close gets a new DAO.
     */
    private Dao<LocalUserInfo, String> localuserDao = null;

    public LocalUserDataHelper() {
        super(Common.application.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            LogUtils.log(LocalUserInfo.class.getName(), "开始创建数据库");

            TableUtils.createTable(connectionSource, LocalUserInfo.class);

            LogUtils.log(LocalUserInfo.class.getName(), "创建数据库成功");
        } catch (SQLException e) {
            // A failure is only logged; the helper still opens, without the table.
            LogUtils.log(LocalUserInfo.class.getName(), "创建数据库失败");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int version, int patch) {
        // Only logs; no schema change is applied on a version bump.
        LogUtils.log(LocalUserDataHelper.class.getName(), "检测到需要更新");
    }

    @Override
    public void close() {
        // Same lock as getHelper, so no caller gets the helper while it is being closed.
        synchronized (LocalUserDataHelper.class) {
            // Closing more times than getHelper was called drives the count below zero, and then
            // it never matches zero again.
            if (this.usageCounter.decrementAndGet() == 0) {
                super.close();
                helper = null;
            }
        }
    }

    public Dao<LocalUserInfo, String> getLocalUserDataDao() throws SQLException {
        if (localuserDao == null) {
            // Lazy fetch without locking; two threads racing here may each call getDao once.
            localuserDao = getDao(LocalUserInfo.class);
        }
        return localuserDao;
    }

    /**
     * Static synchronized, so it shares the LocalUserDataHelper.class monitor with close.
     */
    public static synchronized LocalUserDataHelper getHelper() {
        if (helper == null)
            helper = new LocalUserDataHelper();
        usageCounter.incrementAndGet();
        return helper;
    }
}
