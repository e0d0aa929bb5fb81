/*
 * Starts one StarServer for the whole JVM on first use, then gives tests its base URL and its
 * stored tables.
 */
package starserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 测试用：在本进程里起替身服务器，并让测试读出它保存的数据 */
public final class TestServer {

	private static StarServer server;

	public static synchronized String url() throws Exception {
		if (server == null) {
			// Port 0 goes to start, and the URL uses the port read back through getPort.
			server = StarServer.start(0);
		}
		return "http://127.0.0.1:" + server.getPort() + "/app";
	}

	/** 表换成可边读边改的列表：测试轮询时服务器的请求线程可能正在写它 */
	public static List<JSONObject> table(String name) {
		// table() does not start the server, so url() must be called first; the db lock is held
		// while the list is replaced.
		synchronized (server.db) {
			List<JSONObject> rows = server.db.t(name);
			if (!(rows instanceof CopyOnWriteArrayList)) {
				rows = new CopyOnWriteArrayList<JSONObject>(rows);
				server.db.tables.put(name, rows);
			}
			return rows;
		}
	}
}
