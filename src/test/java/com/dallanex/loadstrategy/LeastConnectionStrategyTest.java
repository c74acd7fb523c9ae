package com.dallanex.loadstrategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dallanex.loadstrategy.base.LeastConnectionStrategyFactory;
import com.dallanex.loadstrategy.info.ConnInfo;
import com.dallanex.loadstrategy.reback.RebackReqTimeStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LeastConnectionStrategyTest {

	/**
	 * Loads only this system's URLs, then sets up and inits the reback strategy before wrapping
	 * it, so the strategy starts from that list.
	 */
	private static LeastConnectionStrategy strategy(String _sysId, int _maxUrlLostNum, String... _urls) {
		Map<String, Set<String>> source = new HashMap<String, Set<String>>();
		source.put(_sysId, new HashSet<String>(Arrays.asList(_urls)));
		ConnInfo.getInstance().reloadUrlSource(source);
		RebackReqTimeStrategy reback = new RebackReqTimeStrategy();
		reback.setSysId(_sysId);
		reback.setMaxUrlLostNum(_maxUrlLostNum);
		reback.init();
		return new LeastConnectionStrategy(reback);
	}

	@Test
	public void picksTheLeastLoadedUrlAndPrefersAReleasedOne() {
		LeastConnectionStrategy lcs = strategy("lc", 3, "http://a", "http://b/a%20b");
		String first = lcs.lookup();
		String second = lcs.lookup();
		// The first URL is still held because no finish was called, so the second lookup goes to
		// the other URL.
		assertNotEquals(first, second);
		lcs.finish(first, "0");
		// After finish, the first URL has 0 connections and the second has 1, so the least-loaded
		// pick is the first again.
		assertEquals(first, lcs.lookup());
	}

	@Test
	public void codesInExCodeCountAsExceptionsOthersAsNormal() {
		LeastConnectionStrategy lcs = strategy("ex", 1, "http://a", "http://b", "http://c");
		lcs.setExCode("500,503");
		Set<String> usable = ConnInfo.getInstance().getUrlSource("ex");
		lcs.finish("http://a", "0");
		// "50" is not one of the entries "500" or "503", so it counts as normal even with a lost
		// limit of 1.
		lcs.finish("http://b", "50");
		assertEquals(3, usable.size());
		// 503 is listed, and with a limit of 1 a single exception removes c from the live usable
		// set.
		lcs.finish("http://c", "503");
		assertFalse(usable.contains("http://c"));
	}

	@Test
	public void factoryGivesOneStrategyPerSystemBoundToItsUrls() {
		Map<String, Set<String>> source = new HashMap<String, Set<String>>();
		source.put("f1", new HashSet<String>(Arrays.asList("http://a", "http://b")));
		source.put("f2", new HashSet<String>(Arrays.asList("http://c")));
		ConnInfo.getInstance().reloadUrlSource(source);
		LeastConnectionStrategyFactory factory = new LeastConnectionStrategyFactory();
		LeastConnectionStrategy f1 = factory.getLoadStrategyObj("f1", "leastconn", RebackReqTimeStrategy.class);
		// A second request for the same system returns the cached instance.
		assertSame(f1, factory.getLoadStrategyObj("f1", "leastconn", RebackReqTimeStrategy.class));
		for (int i = 0; i < 4; i++) {
			assertTrue(source.get("f1").contains(f1.lookup()));
		}
		// f2 has only one URL, so every lookup must return it.
		assertEquals("http://c", factory.getLoadStrategyObj("f2", "leastconn", RebackReqTimeStrategy.class).lookup());
	}
}
