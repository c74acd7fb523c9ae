package com.dallanex.loadstrategy.base;

/**
 * 负载策略接口，控制查找做备份策略，将查找操作分开
 * 
 */
public interface LoadStrategyInf {
	/**
	 * 负载策略返回一个可用的url
	 * @return			可用的URL
	 */
	public String lookup();
	
	/**
	 * 完成一次返回，之后在此处由备份策略根据返回码更新其状态，
	 * 并调用完成正常或错误返回，由负载策略对象更新自己的状态信息
	 * @param _url			- 要更新的URL
	 * @param _retCode		- 返回值	
	 */
	public void finish(String _url , String _retCode);
}
