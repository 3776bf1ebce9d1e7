/*
 * Queues collected actions as text rows in the datainfo table and hands them out in oldest-first
 * batches for upload. getActions reads up to the batch count from PreInfo, joins each row's
 * message with UmsAgent.SPLIT, and records how many rows it read in selectSize. deleteActions then
 * removes that many oldest rows and resets the count, so the two calls pair up in that order on
 * the shared instance.
 */
package com.velvalix.frame.bigdata.db;

import android.content.Context;

import com.velvalix.frame.bigdata.ums.Action;
import com.velvalix.frame.bigdata.ums.PreInfo;
import com.velvalix.frame.bigdata.ums.UmsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionHelper {

	private Context context;
	/**
	 * One shared instance; the Context given on the first getInstance call is kept for every later
	 * caller.
	 */
	private static ActionHelper instance;

	private int uploadSize = 300;// 一次上传的条数

	/**
	 * 选取的条数
	 */
	private int selectSize = 0;

	private ActionHelper(Context context) {
		this.context = context;
	}

	/**
	 * 获取操作实例
	 */
	public static synchronized ActionHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ActionHelper(context);
		}
		return instance;
	}

	/**
	 * 增加一条动作到数据库
	 */
	public void addAction(final Action action) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("message", action.toString());
		DBHelper.getInstance(context).insert("datainfo", map);
	}

	/**
	 * 上传完成后删除
	 */
	public void deleteActions() {
		// With selectSize 0 the subquery's "limit 0,0" matches no rows, so a delete with no read
		// before it removes nothing.
		String delSQL = "delete from datainfo"
				+ " where id in ( select id from datainfo"
				+ " order by timestamp asc limit 0," + selectSize + ")";
		DBHelper.getInstance(context).execSQL(delSQL);
		selectSize = 0;
	}

	/**
	 * 获取一次批量上传动作
	 */
	public String getActions(boolean isNow) {
		try {
			StringBuilder data = new StringBuilder();
			uploadSize = PreInfo.getInstance(context).getBatchCount();
			String selectSQL = "select * from datainfo"
					+ " order by timestamp asc limit 0," + uploadSize;
			List<Map> list = DBHelper.getInstance(context).queryListMap(
					selectSQL, null);
			selectSize = 0;
			if (list != null) {
				selectSize = list.size();
				for (Map map : list) {
					// A row whose message is null throws here, and the catch returns "" for the
					// whole batch.
					data.append(map.get("message").toString()).append(UmsAgent.SPLIT);
				}
			}
			return data.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
