/*
 * Per-system URL sets keyed by system ID, with a separate backup set, that can be read, replaced
 * wholesale or merged.
 */
package com.dallanex.loadstrategy.base;

import java.util.Map;
import java.util.Set;

/**
 *	连接配置信息接口 
 */
public interface ConnInfoInf {
	
	//根据系统编号获取URL列表
	Set<String> getUrlSource(String _sysId);
	
	Set<String> getBackupUrlSource(String _sysId);
	
	Set<String> getSysIds();
	
	void reloadUrlSource(Map<String, Set<String>> _urlSource);
	
	void addUrlSource(Map<String, Set<String>> _urlSource);
	
}
