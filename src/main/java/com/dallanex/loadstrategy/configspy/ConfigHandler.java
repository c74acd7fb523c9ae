/*
 * Reloads URL lists from a properties file in which each key is a system ID and each value is a
 * comma-separated URL list. It builds a complete map and then replaces the whole ConnInfo URL
 * source in one call.
 */
package com.dallanex.loadstrategy.configspy;

import com.dallanex.loadstrategy.info.ConnInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class ConfigHandler implements ConfigChangeInf {
	
	private static Logger logger = Logger.getLogger("hfLoadStrategy");

	public void onData(String configPath) {
				
				logger.info("reload url list from conf file:" + configPath);
				Properties props = new Properties();
				InputStream in = null;
				try {
					in = new BufferedInputStream(new FileInputStream(
							configPath));
					props.load(in);
					Enumeration en = props.propertyNames();
					String key = null;
					String property = null;
					Set<String> urls = null;
					// 达到最终结果的url列表
					Map<String, Set<String>> url_map = new HashMap<String, Set<String>>();
					while (en.hasMoreElements()) {
						key = (String) en.nextElement();
						property = props.getProperty(key);
						urls = new HashSet<String>();
						// The value is split on commas with no trimming, so "a, b" yields "a" and
						// " b". Repeated URLs collapse in the HashSet.
						for (String url_temp : property.split(",")) {
							urls.add(url_temp);
						}
						url_map.put(key, urls);
					}
					ConnInfo.getInstance().reloadUrlSource(url_map);
					logger.info("finish reload url list:"+url_map);
				} catch (Exception e) {
					// Any failure is only printed. Because the reload call comes after the full
					// parse, ConnInfo keeps its previous data.
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					}
				}
	}

}
