/*
 * A background thread that polls a file's modification time and calls the change handler with the
 * path whenever that time passes the last one seen. The handler and the file name must be set
 * before start. Since lastModified starts at 0, the first poll that finds the file triggers a
 * load. stopWork ends the loop after the current sleep.
 */
package com.dallanex.loadstrategy.configspy;

import java.io.File;

import org.apache.log4j.Logger;

public class ConfigSpier extends Thread{
		private static Logger logger = Logger.getLogger("hfLoadStrategy");
		
		private Long lastModified=0L;

		/**
		 * This value is passed straight to Thread.sleep, so it is in milliseconds, and the default
		 * of 10 polls every 10 ms.
		 */
		private long cacheSeconds = 10;
		
		private ConfigChangeInf changeHandler;
		
		private String configFileName;
		
		private volatile boolean isrun = true;
		
		@Override
		public void run() {
			while (isrun) {
				try {
					Thread.sleep(cacheSeconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isFileUpdated(configFileName)){//文件更新,运行操作
					changeHandler.onData(configFileName);//调用处理方法,每次改变处理一次数据
				}
			}
		}

		private boolean isFileUpdated(String _filename){
			File file = new File(_filename);
			if(file.isFile()){
				long last_update_time = file.lastModified();
				// Only a strictly newer timestamp counts, so a rewrite that leaves the time
				// unchanged is not handled.
				if(last_update_time > lastModified){
					logger.info("file change"+_filename);
					lastModified = last_update_time;
					return true;
				}else{
					return false;
				}
			}
			logger.info(" E; file not exist:"+_filename);
			return false;
		}
		
		
		public void stopWork(){
			isrun = false;
		}
		
		
		
		public long getCacheSeconds() {
			return cacheSeconds;
		}



		public void setCacheSeconds(long _cacheSeconds) {
			this.cacheSeconds = _cacheSeconds;
		}



		public ConfigChangeInf getChangeHandler() {
			return changeHandler;
		}



		public void setChangeHandler(ConfigChangeInf _changeHandler) {
			this.changeHandler = _changeHandler;
		}



		public String getConfigFileName() {
			return configFileName;
		}



		public void setConfigFileName(String _configFileName) {
			this.configFileName = _configFileName;
		}
}
