package com.dallanex.loadstrategy.base;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 负载策略基类,提供一些常用的方法
 *
 */
public abstract class BaseLoadStrategy implements LoadStrategyInf {
	private static final long serialVersionUID = 4857277392553877340L;
	
	private static Logger logger = Logger.getLogger("hfLoadStrategy");
	
	protected RebackStrategyInf rsi;
	
	/* 例外的返回码,默认为空:非空返回码都按正常返回处理*/
	protected String exCode = "";
	
	/*
	 * 完成一次调用，根据返回码做如下操作
	 * 1.备份策略对象根据返回码更新当前url状态
	 * 2.更新当前url连接数
	 * 
	 */
	public void finish(String _url, String _retCode){
		// Both sides are wrapped in commas so only whole codes match. With exCode "500,503", "503"
		// is an exception but "50" is not.
		if(("," + exCode + ",").indexOf("," + _retCode + ",") == -1){
			// The reback strategy is updated before the connection count, on both branches.
			rsi.addUpNormalBack(_url);
			finishNormal(_url);//update connection
			logInfo("back N,strategy type[%s]|retCode[%s]|url[%s]", this.getClass().getSimpleName(),_retCode,_url);
		}else{
			logInfo("back E,strategy type[%s]|retCode[%s]|url[%s]", this.getClass().getSimpleName(),_retCode,_url);
			rsi.addUpExceptionBack(_url);
			finishException(_url);//update connection
		} 
	}
	
	/*
	 * 查找一个可用的url
	 *  返回:	url
	 */
	public String lookup() {
		// rsi must be set first, by setRsi or the one-argument constructor; otherwise this call
		// throws NullPointerException.
		Set<String> url_list = rsi.getUseableUrl();
		String url = lookup(url_list);
		logInfo("get url:%s ", url);
		return url;
	}


	/**
	 * 当前下查找一个地址
	 * @param _urlList 		- 当前下的列表
	 * @return 		查找到的URL
	 */
	protected abstract String lookup(Set<String> _urlList);
	
	/**
	 * 正常返回 更新连接信息
	 * @param _url		- 已经查找过可用url
	 */
	protected abstract void finishNormal(String _url);

	/**
	 * 异常返回 更新连接信息
	 * @param _url			- 已经查找过可用url
	 */
	protected abstract void finishException(String _url);
	
	/*
	 * 输出log信息
	 * 	_message 	格式化的信息
	 * 	args 		格式化参数
	 */
	protected void logInfo(String _message , Object ...args){
		// The message is formatted even when info logging is turned off.
		logger.info(String.format(_message , args));
	}

	/**
	 * 设置例外编码
	 * @param _exCode		-例外编码
	 */
	public void setExCode(String _exCode) {
		this.exCode = _exCode;
	}

	/**
	 * 设置备份策略
	 * @param _rsi	-备份策略 
	 */
	public void setRsi(RebackStrategyInf _rsi) {
		this.rsi = _rsi;
	}
}
