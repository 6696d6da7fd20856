/*
 * Keeps a process-wide singleton that caches the current LocalUserInfo. On first read it loads the
 * user from the local ORMLite database through LocalUserInfoDao, and on write it replaces the
 * stored users. getCustomer never returns null: with no stored user it hands back a fresh empty
 * LocalUserInfo, which isLogin treats as logged out. Both getCustomerInfo overloads share the
 * cached customer field, so once it is set, a lookup by id returns it whatever id is passed.
 */
package com.raldadex.permit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.raldadex.permit.activity.login.LoginActivity;
import com.raldadex.permit.db.dao.LocalUserInfoDao;
import com.raldadex.permit.db.helper.LocalUserDataHelper;
import com.raldadex.permit.db.model.LocalUserInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

// 全局数据类
public class GlobalData {

	/**
	 * clearInstance sets this to null, so the next getInstance builds an object with an empty
	 * cache and reloads the user from the database.
	 */
	private static GlobalData instance = null;
	/** 数据库操作类 */
	private LocalUserDataHelper dataHelper = null;
	/** 当前用户 */
	private LocalUserInfo customer = null;

	/** 获取{@link LocalUserDataHelper}操作类对象 */
	private LocalUserDataHelper getHelper() {
		if (dataHelper == null) {
			dataHelper = LocalUserDataHelper.getHelper();
		}
		return dataHelper;
	}

	/** 关闭数据库资源 */
	private void closeDatabase() {
	}

	public static GlobalData getInstance() {
		if (instance == null) {
			synchronized (GlobalData.class) {
				instance = new GlobalData();
			}
		}
		return instance;
	}

	public static final void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public static final boolean isLogin() {
		// TextUtils.isEmpty is true for both null and "", so a missing customer id counts as
		// logged out.
		return !TextUtils.isEmpty(getCustomer().getCustomerId());
	}

	/**
	 * 登錄判斷
	 * @param activity
	 * @return	true: 	免登陸 
	 * 			false：	需要登陸，從登陸頁面返回
	 */
	public static final boolean isLogin(Activity activity) {
		boolean flag = true;
		if (!isLogin()) {
			Intent i = new Intent(activity, LoginActivity.class);
			// The caller receives the login result in onActivityResult with request code
			// LOGINACTIVITY.
			activity.startActivityForResult(i, LoginActivity.LOGINACTIVITY);
			flag = false;
		}
		return flag;
	}

	/** 获取当前用户信息 */
	public static LocalUserInfo getCustomer() {
		// An empty LocalUserInfo is returned but not cached, so while no user is stored, each call
		// queries the database again.
		return getInstance().getCustomerInfo() == null ? new LocalUserInfo()
				: getInstance().getCustomerInfo();
	}

	/** 获取用户信息 */
	public static LocalUserInfo getCustomer(String customerId) {
		return getInstance().getCustomerInfo(customerId) == null ? new LocalUserInfo()
				: getInstance().getCustomerInfo(customerId);
	}

	/** 设置当前用户信息 */
	public boolean setCustomerInfo(LocalUserInfo tLocalUserInfo) {
		boolean b = false;
		Dao<LocalUserInfo, String> localUserInfo = null;
		LocalUserInfoDao customerDaoInfo = new LocalUserInfoDao();
		try {
			localUserInfo = getHelper().getLocalUserDataDao();
			// Stored users are deleted before the insert, so passing null skips the insert and
			// also sets the cache to null.
			customerDaoInfo.deleteAllUser(localUserInfo);
			if (tLocalUserInfo != null) {
				customerDaoInfo.addCustomer(localUserInfo, tLocalUserInfo);
			}
			// The cache changes only after the database calls succeed; on SQLException the old
			// cached value stays and false is returned.
			customer = tLocalUserInfo;
			b = true;
		} catch (SQLException e) {
			e.printStackTrace();
			b = false;
		} finally {
			closeDatabase();
		}

		return b;
	}

	/** 获取本地用户信息 */
	public LocalUserInfo getCustomerInfo() {
		if (customer != null)
			return customer;

		LocalUserInfoDao customerDaoInfo = new LocalUserInfoDao();
		Dao<LocalUserInfo, String> localUserInfo = null;

		List<LocalUserInfo> customerInfo = new ArrayList<LocalUserInfo>();

		try {
			localUserInfo = getHelper().getLocalUserDataDao();
			customerInfo = customerDaoInfo.findAllUser(localUserInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		// If several rows exist, the first one found becomes the cached user.
		if ((customerInfo != null) && (customerInfo.size() > 0)) {
			customer = customerInfo.get(0);
			return customer;
		} else
			return null;
	}

	/** 获取用户信息 */
	public LocalUserInfo getCustomerInfo(String customerId) {
		if (customer != null)
			return customer;

		LocalUserInfoDao customerDaoInfo = new LocalUserInfoDao();
		Dao<LocalUserInfo, String> localUserInfo = null;
		try {
			localUserInfo = getHelper().getLocalUserDataDao();
			// The result is cached, so a later getCustomerInfo() with no argument returns this
			// same user.
			customer = customerDaoInfo.findCustomer(localUserInfo, customerId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}

		return customer;
	}
}
