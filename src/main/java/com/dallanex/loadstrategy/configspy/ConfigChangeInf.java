/*
 * Callback that receives the path of a configuration file that has changed.
 */
package com.dallanex.loadstrategy.configspy;

public interface ConfigChangeInf {
	public void onData(String configPath);
}
