/*
 * Picks a URL by least in-flight count. Lookup collects every URL tied at the lowest counter,
 * picks one at random and increments it, and the finish callbacks decrement it again. All of these
 * methods share one per-instance HashMap of counters, so each lookup should be paired with one
 * finish for the same URL.
 */
package com.dallanex.loadstrategy;

import com.dallanex.loadstrategy.base.BaseLoadStrategy;
import com.dallanex.loadstrategy.base.RebackStrategyInf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 最小连接数负载策略 类不是线程安全类
 */
public class LeastConnectionStrategy extends BaseLoadStrategy {
	
	private static final long serialVersionUID = -574770301998922030L;

	/**
	 * Leaves the reback strategy unset, so setRsi must be called before the public lookup or
	 * finish, which both use it.
	 */
	public LeastConnectionStrategy() {
	}
		
	/**
	 * 构造函数，初始化备份策略
	 * @param _rsi	备份策略
	 */
	public LeastConnectionStrategy(RebackStrategyInf _rsi) {
		setRsi(_rsi);
	}
	
	Map<String , AtomicInteger>urlConnNum = new HashMap<String , AtomicInteger>();//使用原生变量不是线程安全的
	
	/**
	 * 获取集合中当前连接数最小的对象
	 * @param _urlList			-要进行查找的URL
	 * @param _urlMap			-URL的当前连接数
	 * @return					-查找到的URL
	 */
	private static List<String> getMulMinNumUrls(Collection<String> _urlList , Map<String , AtomicInteger>_urlMap){
		List<String> cs = new ArrayList<String>();
		int min_num = Integer.MAX_VALUE;
		String[] tempList;
		// Copies the input under its lock and scans the copy. A URL with no counter gets one at 0,
		// so new URLs always join the minimum. With counts a=2, b=1, c=1 the list goes [a], [b],
		// [b, c].
		synchronized (_urlList) {
			tempList = _urlList.toArray(new String[]{});
		}
		for(String str : tempList){
			if(_urlMap.get(str) == null){_urlMap.put(str, new AtomicInteger(0));}
			if(_urlMap.get(str).get() == min_num){
				cs.add(str);
			}else if(_urlMap.get(str).get() < min_num){
				min_num = _urlMap.get(str).get();
				cs.clear();
				cs.add(str);
			}
		}
		return cs;
	}

	/**
	 * 异常返回
	 * @param _url		- 已经查找过可用url
	 */
	protected void finishException(String _url) {
		connNumDec(_url);
	}

	/**
	 * 正常返回
	 * @param _url			- 已经查找过可用url
	 */
	protected void finishNormal(String _url) {
		connNumDec(_url);
	}

	/**
	 * 查找一个当前下所有连接中连接数最小的连接
	 */
	protected String lookup(Set<String> _urlList) {
		List<String >urls = getMulMinNumUrls(_urlList , urlConnNum);
		if(urls.size() == 0){
			logInfo("get 0 url:%s", _urlList);
			return null;
		}
		String url = urls.get(new Random().nextInt(urls.size()));
		connNumAdd(url);
		logInfo("current conn state :%s", urlConnNum);
		return url;
	}

	/**
	 * url的当前连接数+1
	 * @param _url		- 要操作的URL
	 */
	private void connNumAdd(String _url) {
		if(urlConnNum.get(_url) == null){
			urlConnNum.put(_url, new AtomicInteger(1));
		}else{
			urlConnNum.get(_url).incrementAndGet();
		}
	}

	/**
	 * url的当前连接数-1
	 * @param _url 		- 要操作的URL
	 */
	private void connNumDec(String _url) {
		// A missing or negative counter is reset to 0 instead of decremented, so a count at 0 goes
		// to -1 on one call and back to 0 on the next.
		if(urlConnNum.get(_url) == null || urlConnNum.get(_url).get() < 0){
			urlConnNum.put(_url, new AtomicInteger(0));
		}else{
			urlConnNum.get(_url).decrementAndGet();
		}
	}
}
