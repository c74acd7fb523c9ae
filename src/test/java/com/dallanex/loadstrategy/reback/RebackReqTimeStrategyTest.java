package com.dallanex.loadstrategy.reback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallanex.loadstrategy.info.ConnInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class RebackReqTimeStrategyTest {

	private static void load(String _sysId, String... _urls) {
		Map<String, Set<String>> source = new HashMap<String, Set<String>>();
		source.put(_sysId, new HashSet<String>(Arrays.asList(_urls)));
		ConnInfo.getInstance().reloadUrlSource(source);
	}

	/**
	 * The setters must run before init, which starts the strategy for the system.
	 */
	private static RebackReqTimeStrategy reback(String _sysId, int _maxUrlLostNum, int _urlLostTime) {
		RebackReqTimeStrategy reback = new RebackReqTimeStrategy();
		reback.setSysId(_sysId);
		reback.setMaxUrlLostNum(_maxUrlLostNum);
		reback.setUrlLostTime(_urlLostTime);
		reback.init();
		return reback;
	}

	@Test
	public void failingUrlLeavesAfterMaxLostNumAndComesBackAfterLostTime() throws InterruptedException {
		load("rb", "http://a", "http://b", "http://c");
		RebackReqTimeStrategy reback = reback("rb", 2, 100);
		// One exception out of a limit of two keeps a usable.
		reback.addUpExceptionBack("http://a");
		assertTrue(reback.getUseableUrl().contains("http://a"));
		reback.addUpExceptionBack("http://a");
		assertFalse(reback.getUseableUrl().contains("http://a"));
		// 150 ms exceeds the 100 ms lost time, so a is restored.
		Thread.sleep(150);
		assertTrue(reback.getUseableUrl().contains("http://a"));
	}

	@Test
	public void urlDroppedByReloadIsNotPutBack() throws InterruptedException {
		load("rd", "http://a", "http://b");
		RebackReqTimeStrategy reback = reback("rd", 1, 50);
		reback.addUpExceptionBack("http://a");
		// The reload removes a while it is out; after the 50 ms lost time has passed, it is not
		// restored because the config no longer lists it.
		load("rd", "http://b");
		Thread.sleep(80);
		assertEquals(new HashSet<String>(Arrays.asList("http://b")), reback.getUseableUrl());
	}

	@Test
	public void wholeBackupListComesBackWhenEveryUrlIsOut() {
		load("ra", "http://a", "http://b");
		// A 60 s lost time rules out a restore by time.
		RebackReqTimeStrategy reback = reback("ra", 1, 60000);
		reback.addUpExceptionBack("http://a");
		reback.addUpExceptionBack("http://b");
		// With both URLs out, the whole backup list comes back, so the usable set does not end up
		// empty.
		assertEquals(new HashSet<String>(Arrays.asList("http://a", "http://b")), reback.getUseableUrl());
	}
}
