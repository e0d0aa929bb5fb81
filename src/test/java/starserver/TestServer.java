package starserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** 测试用：在本进程里起替身服务器，并让测试读出它保存的数据 */
public final class TestServer {

	private static StarServer server;

	public static synchronized String url() throws Exception {
		if (server == null) {
			server = StarServer.start(0);
		}
		return "http://127.0.0.1:" + server.getPort() + "/app";
	}

	public static List<JSONObject> table(String name) {
		return server.db.t(name);
	}
}
