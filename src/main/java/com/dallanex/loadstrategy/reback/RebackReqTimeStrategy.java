/*
 * Counts failed requests per upstream url for one system id and removes a url from the shared
 * usable set once its count reaches the limit. The removal time is recorded. When getUseableUrl
 * runs, a url removed at least the exclusion period earlier is put back if the backup set still
 * holds it. If the usable set ends up empty, the whole backup set is restored. setSysId must run
 * before init or any other call.
 */
package com.dallanex.loadstrategy.reback;

import com.dallanex.loadstrategy.base.ConnInfoInf;
import com.dallanex.loadstrategy.base.RebackStrategyInf;
import com.dallanex.loadstrategy.info.ConnInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class RebackReqTimeStrategy implements RebackStrategyInf {
	
	private static Logger logger = Logger.getLogger("hfLoadStrategy");
	
	private ConnInfoInf cii = ConnInfo.getInstance();
	
	/**
	 * Failure counts per url. A count is zeroed when its url is removed, but addUpNormalBack does
	 * not reset it.
	 */
	private Map<String,AtomicInteger> lostTimesMap = new HashMap<String,AtomicInteger>();
	
	private Map<String,Long> lostTimeMap = new HashMap<String,Long>();
	
	//允许的可容错的url丢失个数
	private int maxUrlLostNum = 3;
	
	//排除url的时间
	private int urlLostTime = 30 * 1000;
	
	//当前系统的id
	private String sysId;
	
	public void init() {
		Set<String> urlList = cii.getUrlSource(sysId);
		String[] urls;
		synchronized(urlList){
			urls = urlList.toArray(new String[0]);
		}
		for(String url : urls){
			lostTimesMap.put(url, new AtomicInteger(0));
		}
	}
	
	public void addUpExceptionBack(String upUrl) {
		//如果还没有url的连续请求记录时插入记录
		if(lostTimesMap.get(upUrl) == null){
			lostTimesMap.put(upUrl, new AtomicInteger(0));
		}
		// With the default limit of 3, the third failure reaches 3 and removes the url.
		AtomicInteger lostTimes = lostTimesMap.get(upUrl);
		//如果丢失个数超过可容错个数，则该url不可用，否则继续判断
		if(lostTimes.incrementAndGet() >= maxUrlLostNum){
			//将不可用的url从可用列表中删除
			Set<String> url_set = cii.getUrlSource(sysId);
			synchronized(url_set){
				url_set.remove(upUrl);
				logger.info(sysId+" online:"+url_set+"|offline:"+upUrl);
			}
			//重置超时个数
			lostTimes.getAndSet(0);
			//记录该url被移除的时间，用于排除一段时间后重新加入可用列表
			lostTimeMap.put(upUrl, System.currentTimeMillis());
		}
	}

	public void addUpNormalBack(String upUrl) {}

	public Set<String> getUseableUrl() {
		Set<String> url_set = cii.getUrlSource(sysId);
		//在系统运行期间排除一段时间将可用列表中当前虚拟机移除的url添加到可用列表中，为了暂时容错（如网络闪断），设为排除30秒
		for(String url : lostTimeMap.keySet()){
			// A time of 0 marks a url that was already handled, so it is skipped until a new
			// removal records a fresh time.
			if(lostTimeMap.get(url) == 0){
				continue;
			}
			long time_past = System.currentTimeMillis() - lostTimeMap.get(url);
			//如果没有超过一段时间则不进行添加
			if(time_past < urlLostTime){
				continue;
			}
			synchronized(url_set){
				if(cii.getBackupUrlSource(sysId).contains(url)){
					url_set.add(url);
				}
			}
			//如果已经添加则将该url使用时间至0，该值作为曾经移除url_set的标志
			lostTimeMap.put(url, 0L);
		}
		//如果出现所有url都已被移除可访问列表，则将备份url列表信息全部放回
		if(url_set.size() == 0){
			synchronized(url_set){
				url_set.addAll(cii.getBackupUrlSource(sysId));
			}
			logger.info(sysId+" all url failed, reload...");
		}
		return url_set;
	}
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public void setUrlLostTime(int lostTime) {
		this.urlLostTime = lostTime;
	}
	
	public void setMaxUrlLostNum(int maxLostNum) {
		this.maxUrlLostNum = maxLostNum;
	}


}
