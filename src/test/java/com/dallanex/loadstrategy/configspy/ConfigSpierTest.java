package com.dallanex.loadstrategy.configspy;

import static org.junit.Assert.assertEquals;

import com.dallanex.loadstrategy.info.ConnInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConfigSpierTest {

	private static File write(String _content) throws IOException {
		File file = File.createTempFile("urls", ".properties");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(_content);
		writer.close();
		return file;
	}

	private static ConfigSpier start(String _fileName, ConfigChangeInf _handler) {
		ConfigSpier spier = new ConfigSpier();
		spier.setConfigFileName(_fileName);
		spier.setChangeHandler(_handler);
		spier.setCacheSeconds(5);
		spier.start();
		return spier;
	}

	/**
	 * Waits up to 200 × 10 ms, about 2 s, for the count; on timeout it returns quietly and the
	 * assertion that follows reports the failure.
	 */
	private static void waitFor(AtomicInteger _calls, int _count) throws InterruptedException {
		for (int i = 0; i < 200 && _calls.get() < _count; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void loadsTheFileIntoConnInfo() throws Exception {
		File file = write("cs1=http://a,http://b\ncs2=http://c\n");
		ConfigSpier spier = start(file.getPath(), new ConfigHandler());
		try {
			// cs2 is the last entry in the file, so its backup list being present is used as the
			// sign that loading finished.
			for (int i = 0; i < 200 && ConnInfo.getInstance().getBackupUrlSource("cs2") == null; i++) {
				Thread.sleep(10);
			}
			assertEquals(new HashSet<String>(Arrays.asList("http://a", "http://b")), ConnInfo.getInstance().getUrlSource("cs1"));
			assertEquals(new HashSet<String>(Arrays.asList("http://c")), ConnInfo.getInstance().getUrlSource("cs2"));
		} finally {
			spier.stopWork();
			spier.join(1000);
		}
	}

	@Test
	public void callsOncePerChangeAndNeverForAMissingFile() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		ConfigChangeInf counter = new ConfigChangeInf() {
			public void onData(String configPath) {
				calls.incrementAndGet();
			}
		};
		File file = write("cs3=http://a\n");
		// This watcher points at a path that does not exist but shares the counter, so any call
		// from it would push the count past 1.
		ConfigSpier missing = start(file.getPath() + ".missing", counter);
		ConfigSpier spier = start(file.getPath(), counter);
		try {
			waitFor(calls, 1);
			// The extra sleep gives any duplicate call time to show up before the exact count is
			// checked.
			Thread.sleep(100);
			assertEquals(1, calls.get());
			// Moves the modified time forward 2 s without changing the content; this should cause
			// exactly one more call.
			file.setLastModified(file.lastModified() + 2000);
			waitFor(calls, 2);
			Thread.sleep(100);
			assertEquals(2, calls.get());
		} finally {
			missing.stopWork();
			spier.stopWork();
			missing.join(1000);
			spier.join(1000);
		}
	}
}
