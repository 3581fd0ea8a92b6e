// Test server standing in for the app's own server (BASE_URL requests, FILE_URL files, updates, log uploads).
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server at http://127.0.0.1:port for all the app asks: POST /appRequest (serviceId + param), POST
 * /upload (statistics zips), POST {@link YxtTokens#PATH} (YXT's token service), GET and HEAD of everything
 * else from contentDir/files. Its state (users, sessions, records, posts ...) lives in memory, fresh at
 * every start; the tables in contentDir/data are read at start. The app is pointed at it with SERVER_URL =
 * FILE_URL = {@link #getUrl()}.
 */
public class StubServer {
	/** one serviceId: the content of the answer from the request */
	interface Service {
		ObjectNode call(Call call);
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final String url;
	private final Files files;
	private final Accounts accounts;
	private final Records records;
	private final Feedbacks feedbacks;
	private final Map<String, Service> services = new HashMap<>();

	private StubServer(int port, File contentDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		files = new Files(new File(contentDir, "files"), System.currentTimeMillis());
		accounts = new Accounts(files);
		Catalog catalog = new Catalog(contentDir, url);
		accounts.register(services);
		catalog.register(services);
		records = new Records(accounts);
		records.register(services);
		feedbacks = new Feedbacks(accounts);
		feedbacks.register(services);
		new Discussions(accounts).register(services);
		new Shares(accounts, catalog, files, url).register(services);
		server.createContext("/appRequest", this::appRequest);
		server.createContext("/upload", files::upload);
		server.createContext(YxtTokens.PATH, new YxtTokens()::getToken);
		server.createContext("/", files::serve);
		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "stubserver");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) serving contentDir. */
	public static StubServer start(int port, File contentDir) throws IOException {
		StubServer stub = new StubServer(port, contentDir);
		stub.server.start();
		return stub;
	}

	/** e.g. http://127.0.0.1:41234 */
	public String getUrl() {
		return url;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** the address of the YXT token service's stand-in */
	public String getYxtTokenUrl() {
		return url + YxtTokens.PATH;
	}

	/** the statistics zips posted to /upload, in order */
	public List<byte[]> getUploads() {
		return files.getLogs();
	}

	/** serves the bytes at a URL path in place of the content's file there (another update file, say) */
	public void publish(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** the last auth code sent to an account (phone or e-mail), or null */
	public synchronized String getAuthCode(String account) {
		return accounts.codes.get(account);
	}

	/** the study phase (141 junior, 142 senior) of the user's profile */
	public synchronized int getUserPhase(String userId) {
		return accounts.user(userId).phase();
	}

	/** the medal (0 none, 1 gold, 2 silver, 3 bronze) of the user's latest practice record of a set, or null */
	public synchronized Integer getPracticeMedal(String userId, String setId) {
		return records.practiceMedal(userId, setId);
	}

	/** "problemId text" of each error report the user sent, oldest first */
	public synchronized List<String> getErrorReports(String userId) {
		return feedbacks.reports(userId);
	}

	private void appRequest(HttpExchange ex) throws IOException {
		ObjectNode content;
		synchronized (this) {
			content = answer(ex);
		}
		ObjectNode root = Reply.obj();
		root.putObject("headers").put("status", content.path(Reply.CODE).asText().equals("110") ? "1" : "0");
		root.putObject("body").set("content", content);
		Reply.send(ex, root);
	}

	private ObjectNode answer(HttpExchange ex) throws IOException {
		try {
			Call call = Call.read(ex);
			Service service = services.get(call.serviceId);
			if (service == null) {
				throw new Reply.Fail(Reply.NO_SERVICE, "未知的服务" + call.serviceId);
			}
			return service.call(call);
		} catch (Reply.Fail fail) {
			return fail.content();
		}
	}

	/** args[0]: the port (8080 if absent); serves stubs/content */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer stub = start(port, new File("stubs/content"));
		System.out.println(stub.getUrl());
	}
}
