package com.dallanex.loadstrategy.base;

import java.util.Set;

/**
 *	备份策略接口
 */
public interface RebackStrategyInf {
	
	/**
	 * 更新url的返回状态 为正常返回
	 * @param _url	- 要更新的URL
	 */
	void addUpNormalBack(String _url);
	
	/**
	 * 更新url的返回状态为异常返回
	 * @param _url		- 要更新的URL
	 */
	void addUpExceptionBack(String _url);
	
	/**
	 * 获取备份策略可用的URL
	 * @return 			可用url
	 */
	Set<String> getUseableUrl();
	
	/**
	 * 设置备份策略所属的系统ID
	 * @param _sysId		- 系统ID
	 */
	void setSysId(String _sysId);
	
}
