/*
 * Keeps at most one strategy per system ID in itself. The first request builds it, creating the
 * reback strategy by reflection and tagging it with the system ID. Later calls for that ID return
 * the stored instance, whatever class they pass.
 */
package com.dallanex.loadstrategy.base;

import com.dallanex.loadstrategy.LeastConnectionStrategy;

import java.util.HashMap;

/**
 * 负载策略工厂 存储系统Id和负载策略实例的HashMap
 *
 */
public class LeastConnectionStrategyFactory extends HashMap<String, LeastConnectionStrategy > {
	private static final long serialVersionUID = -2654420616117981464L;
	
	/**
	 * 根据系统ID和策略名 返回一个策略实例
	 * @param _sysId		- 系统ID
	 * @param _strategyName	- 策略名称
	 * @param _reback		- 备份策略
	 * @return				- 负载策略实例
	 */
	public LeastConnectionStrategy getLoadStrategyObj(String _sysId,String _strategyName,Class _reback) {
			if(this.get(_sysId) == null){
				LeastConnectionStrategy lsi = new LeastConnectionStrategy();
				try {
					// newInstance needs an accessible no-argument constructor. Its checked
					// failures are rethrown as IllegalArgumentException, and then nothing is
					// stored for the ID.
					RebackStrategyInf rsi = (RebackStrategyInf) _reback.newInstance();
					rsi.setSysId(_sysId);
					lsi.setRsi(rsi);
				} catch (InstantiationException e) {
					throw new IllegalArgumentException(e);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(e);
				}
				this.put(_sysId, lsi);
		    }
		    return this.get(_sysId);
	}
	
	
}
