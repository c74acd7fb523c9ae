/*
 * Lazily created single holder of the current URL sets per system. Every reload or merge runs
 * init, which rebuilds, for each system, a copy of its URLs as the backup set and a new map of
 * per-URL lost-connection counters at zero. Systems missing from the new source keep their old
 * backup and counter entries, because init only puts.
 */
package com.dallanex.loadstrategy.info;

import com.dallanex.loadstrategy.base.ConnInfoInf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 连接池数据装载类 	单例方式
 */
public class ConnInfo implements ConnInfoInf{

	/**
	 * Null until setUrlSource or reloadUrlSource runs. Before then, the getters and init throw
	 * NullPointerException.
	 */
	private volatile Map<String , Set<String>>urlSource;

	/**
	 * The JVM initialises this holder once, on the first getInstance call.
	 */
	private static class SingletonHolder{
		
		private static ConnInfo instance = new ConnInfo();
	}
	
	private ConnInfo(){
		
	}
	
	public static ConnInfo getInstance(){
		return SingletonHolder.instance;
	}
	
	private void init(){
		for(String sys_id : urlSource.keySet()){
			Map<String , AtomicInteger> url_conn_lost_num = new HashMap<String , AtomicInteger>();
			for(String url_temp : urlSource.get(sys_id)){
				url_conn_lost_num.put(url_temp, new AtomicInteger(0));
			}
			Set<String> set = new HashSet<String>();
			set.addAll(urlSource.get(sys_id));
			backupUrlSource.put(sys_id, set);
			connLostTimes.put(sys_id, url_conn_lost_num);
		}
	}
	
	private Map<String , Set<String>>backupUrlSource = new ConcurrentHashMap<String , Set<String>>();
	
	/**
	 * 获取连接池列表
	 * @param _sysId        -系统编号
	 * @return           连接池列表
	 */
	public Set<String> getUrlSource(String _sysId) {
		return urlSource.get(_sysId);
	}

	/**
	 * 获取系统ID列表
	 * @return			-系统ID列表
	 */
	public Set<String> getSysIds(){
		return urlSource.keySet();
	}
	
	/**
	 * 设置连接池列表
	 * @param _urlSource	-连接池列表
	 */
	public void setUrlSource(Map<String, Set<String>> _urlSource) {
		this.urlSource = _urlSource;
	}
	
	private Map<String , Map<String , AtomicInteger>>connLostTimes = new ConcurrentHashMap<String , Map<String , AtomicInteger>>();
	
	/*
	 * 增加url的连接错误数
	 * 
	 */
	public void increaseConnLostTime(String _sysId,String _url){
		// Throws NullPointerException if the system or URL was not present at the last init. Every
		// reload resets the counts to 0.
		connLostTimes.get(_sysId).get(_url).incrementAndGet();
	}

	/**
	 * 获取备份连接列表，用于对系统设置备份连接池
	 * @param _sysId 		- 系统ID
	 * @return 				- 此系统下连接池的拷贝
	 */
	public Set<String> getBackupUrlSource(String _sysId) {
		return backupUrlSource.get(_sysId);
	}

	public void reloadUrlSource(Map<String, Set<String>> _urlSource) {
		this.urlSource = _urlSource;
		init();
	}

	public void addUrlSource(Map<String, Set<String>> _urlSource) {
		// Needs a mutable map, since it merges into the current one. init then resets the counters
		// of every system, not only the added ones.
		this.urlSource.putAll(_urlSource);
		init();
	}
}
