package com.dallanex.loadstrategy.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ConnInfoTest {

	@Test
	public void holdsEachSystemsListsWithABackupCopy() {
		ConnInfo info = ConnInfo.getInstance();
		Set<String> urls = new HashSet<String>(Arrays.asList("http://a", "http://b"));
		Map<String, Set<String>> source = new HashMap<String, Set<String>>();
		source.put("ci1", urls);
		info.reloadUrlSource(source);
		Map<String, Set<String>> added = new HashMap<String, Set<String>>();
		added.put("ci2", new HashSet<String>(Arrays.asList("http://c")));
		info.addUrlSource(added);
		// addUrlSource kept ci1 from the reload alongside the new ci2.
		assertEquals(new HashSet<String>(Arrays.asList("ci1", "ci2")), info.getSysIds());
		info.increaseConnLostTime("ci1", "http://a");
		// The set returned is the live one, so this removal shows up in the next get.
		info.getUrlSource("ci1").remove("http://a");
		assertEquals(new HashSet<String>(Arrays.asList("http://b")), info.getUrlSource("ci1"));
		// The backup still holds a after it left the usable set.
		assertTrue(info.getBackupUrlSource("ci1").contains("http://a"));
		assertEquals(new HashSet<String>(Arrays.asList("http://c")), info.getBackupUrlSource("ci2"));
	}
}
