/*
 * Runs a demo of the least-connection strategy against a URL file given as the first argument. A
 * config watcher loads the file into ConnInfo, the program waits for sysA's URLs to appear, and
 * then it asks the factory for sysA's strategy and makes 30 simulated calls. Each call does a
 * lookup followed by a finish. URLs named in the later arguments report code 500, which setExCode
 * marks as an exception, and every other URL reports "0". The program prints each pick, a count
 * per URL and the usable set, then stops the watcher.
 */
import com.dallanex.loadstrategy.LeastConnectionStrategy;
import com.dallanex.loadstrategy.base.LeastConnectionStrategyFactory;
import com.dallanex.loadstrategy.configspy.ConfigHandler;
import com.dallanex.loadstrategy.configspy.ConfigSpier;
import com.dallanex.loadstrategy.info.ConnInfo;
import com.dallanex.loadstrategy.reback.RebackReqTimeStrategy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 调用方示例: 监听URL文件, 从工厂取得sysA的负载策略, 模拟有限次调用
 * 用法: java -cp "target/classes:target/dependency/*" example/LoadStrategyExample.java example/urls.properties [返回异常码的URL...]
 */
public class LoadStrategyExample {
	public static void main(String[] args) throws Exception {
		Logger.getLogger("hfLoadStrategy").setLevel(Level.WARN);//只输出警告以上的日志
		// The rest of the arguments are the failing URLs; with no arguments at all, subList(1, 0)
		// throws.
		List<String> failing = Arrays.asList(args).subList(1, args.length);

		ConfigSpier spier = new ConfigSpier();
		spier.setConfigFileName(args[0]);
		spier.setChangeHandler(new ConfigHandler());
		spier.setCacheSeconds(100);
		spier.start();
		// Polls 50 times at 100 ms, about 5 s; a non-null backup list shows that the watcher has
		// loaded sysA.
		for (int i = 0; i < 50 && ConnInfo.getInstance().getBackupUrlSource("sysA") == null; i++) {
			Thread.sleep(100);
		}
		if (ConnInfo.getInstance().getBackupUrlSource("sysA") == null) {
			// Stops the watcher thread before failing so it does not keep running.
			spier.stopWork();
			throw new IllegalStateException("no sysA in " + args[0]);
		}

		LeastConnectionStrategy strategy = new LeastConnectionStrategyFactory()
				.getLoadStrategyObj("sysA", "leastconn", RebackReqTimeStrategy.class);
		strategy.setExCode("500,503");
		Map<String, Integer> picks = new TreeMap<String, Integer>();
		for (int call = 1; call <= 30; call++) {
			String url = strategy.lookup();
			String code = failing.contains(url) ? "500" : "0";
			System.out.println("call " + call + ": " + url + " -> " + code);
			picks.put(url, picks.containsKey(url) ? picks.get(url) + 1 : 1);
			// Every lookup is paired with finish, which releases the URL's connection count and
			// reports the call's code.
			strategy.finish(url, code);
		}
		System.out.println("picks per url: " + picks);
		System.out.println("usable urls: " + ConnInfo.getInstance().getUrlSource("sysA"));

		spier.stopWork();
		spier.join();
	}
}
