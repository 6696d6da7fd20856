/*
 * Wraps an ORMLite Dao for LocalUserInfo rows. Each method takes the Dao from its caller and keeps
 * no state, and any SQLException passes up unchanged. Lookups match the customerId and
 * customerName fields. The two setters load a row by its String id, change one field and write it
 * back with update.
 */
package com.raldadex.permit.db.dao;

import com.raldadex.permit.db.model.LocalUserInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class LocalUserInfoDao {
	/**
	 * 通过登录用户账号查找该用户
	 * 
	 * @param localUserDao
	 * @param customerId
	 *            用户账号
	 * @param customerName
	 * @return
	 * @throws SQLException
	 */
	public List<LocalUserInfo> findUser(Dao<LocalUserInfo, String> localUserDao,
			String customerId, String customerName) throws SQLException {
		// queryForFieldValues requires every entry to match by equality, so a row is found only
		// when both id and name match; no match gives an empty list.
		HashMap<String, Object> localUserMap = new HashMap<String, Object>();
		localUserMap.put("customerId", customerId);
		localUserMap.put("customerName", customerName);
		List<LocalUserInfo> localUserLists = localUserDao
				.queryForFieldValues(localUserMap);
		if (localUserLists == null) {
			localUserLists = null;
		}
		return localUserLists;
	}

	/**
	 * 插入该用户账号
	 * 
	 * @param localUserDao
	 * @throws SQLException
	 */
	public void addUser(Dao<LocalUserInfo, String> localUserDao)
			throws SQLException {
		// Inserts a blank LocalUserInfo with none of its fields set by this method.
		LocalUserInfo localUser = new LocalUserInfo();
		localUserDao.create(localUser);
	}

	/**
	 * 用customerId作为查询条件获取localUser，并且将localUser的name数据更新
	 * 
	 * @param localUserDao
	 * @param customerId
	 * @param userNickname
	 * @throws SQLException
	 */
	public void setCustomerName(Dao<LocalUserInfo, String> localUserDao,
			String customerId, String userNickname) throws SQLException {
		// queryForId gives null when no row has this id, and the next line then throws a
		// NullPointerException, so the row must already exist.
		LocalUserInfo localUser = localUserDao.queryForId(customerId);
		localUser.setCustomerName(userNickname);
		localUserDao.update(localUser);
	}

	/**
	 * 用customerId作为查询条件获取localUser，并且将localUser的picUrl数据更新
	 * 
	 * @param localUserDao
	 * @param customerId
	 * @param userPicUrl
	 * @throws SQLException
	 */
	public void setUserPicUrl(Dao<LocalUserInfo, String> localUserDao,
			String customerId, String userPicUrl) throws SQLException {
		// Same lookup as setCustomerName: the row must exist, and only the picture URL is changed
		// before the update.
		LocalUserInfo localUser = localUserDao.queryForId(customerId);
		localUser.setUserPicUrl(userPicUrl);
		localUserDao.update(localUser);
	}

	/**
	 * 添加用户信息
	 * 
	 * @param localUserDao
	 * @param customer
	 * @throws SQLException
	 */
	public void addCustomer(Dao<LocalUserInfo, String> localUserDao,
			LocalUserInfo customer) throws SQLException {
		localUserDao.create(customer);
	}

	public LocalUserInfo findCustomer(
			Dao<LocalUserInfo, String> localUserDao, String customerId)
			throws SQLException {
		HashMap<String, Object> localUserMap = new HashMap<String, Object>();
		localUserMap.put("customerId", customerId);
		// get(0) throws IndexOutOfBoundsException when no row matches, and returns only the first
		// row when several match.
		return localUserDao.queryForFieldValues(localUserMap).get(0);
	}

	/**
	 * 查找所有用户账号
	 * 
	 * @param localUserDao
	 * @return
	 * @throws SQLException
	 */
	public List<LocalUserInfo> findAllUser(
			Dao<LocalUserInfo, String> localUserDao) throws SQLException {
		List<LocalUserInfo> localUserLists = localUserDao.queryForAll();
		if (localUserLists == null) {
			localUserLists = null;
		}
		return localUserLists;
	}

	/**
	 * 删除所有用户账号
	 * 
	 * @throws SQLException
	 */
	public void deleteAllUser(Dao<LocalUserInfo, String> localUserDao)
			throws SQLException {
		List<LocalUserInfo> localUserLists = localUserDao.queryForAll();
		// Reads every row, then deletes that collection; a row added between the two calls is
		// kept.
		localUserDao.delete(localUserLists);
	}

	/**
	 * 统计所有用户
	 * 
	 * @param localUserDao
	 * @return
	 * @throws SQLException
	 */
	public long countAllUser(Dao<LocalUserInfo, String> localUserDao)
			throws SQLException {
		// countOf counts every row in the table, with no filter.
		return localUserDao.countOf();
	}
}
