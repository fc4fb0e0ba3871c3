/*
 * Stand-in for the meeting server the app talks to: one program with the WebSocket endpoint
 * /meeting (WsServer), the HTTP API, uploads, page images, files and update files (HttpApi) and
 * the audio relay (AudioRelay), all on 127.0.0.1, sharing the data loaded from the seed file (Store).
 * Run: java stubserver.MeetingServer wsPort httpPort audioPort [seedFile]; a port of 0 picks a free
 * one. From a test in the same JVM: new MeetingServer(ws, http, audio, seed).start() ... stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the HTTP server on a cached thread pool, then the audio relay, then the WebSocket server,
 * all over one Store, and polls every 20 ms until the WebSocket side is bound, giving up after
 * about ten seconds; on failure, stop closes whatever had already started before the error is
 * thrown.
 */
public class MeetingServer {
	public static final String DEFAULT_SEED = "stubs/stubserver/seed.json";
	private final int wsPort;
	private final int httpPort;
	private final int audioPort;
	private final Store store;
	private WsServer ws;
	private HttpServer http;
	private ExecutorService httpThreads;
	private AudioRelay audio;

	public MeetingServer(int wsPort, int httpPort, int audioPort, String seedPath) throws Exception {
		System.setProperty("java.awt.headless", "true");
		this.wsPort = wsPort == 0 ? freePort() : wsPort;
		this.httpPort = httpPort == 0 ? freePort() : httpPort;
		this.audioPort = audioPort;
		store = new Store(seedPath == null ? DEFAULT_SEED : seedPath, this.httpPort);
	}

	public void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		http.createContext("/", new HttpApi(store));
		httpThreads = Executors.newCachedThreadPool();
		http.setExecutor(httpThreads);
		http.start();
		audio = new AudioRelay(store);
		audio.start(audioPort);
		ws = new WsServer(store, wsPort);
		ws.start();
		// The WebSocket server binds on its own thread; wait until it is bound or has failed.
		for (int i = 0; !ws.bound(); i++) {
			if (ws.failure != null || i > 500) {
				stop();
				throw ws.failure != null ? ws.failure : new IOException("WebSocket server did not start");
			}
			Thread.sleep(20);
		}
	}

	public void stop() {
		try {
			if (ws != null) {
				ws.stop(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (http != null) {
			http.stop(0);
			httpThreads.shutdownNow();
		}
		if (audio != null) {
			audio.stop();
		}
	}

	public int getWsPort() {
		return wsPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getAudioPort() {
		return audio != null ? audio.port() : audioPort;
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: MeetingServer wsPort httpPort audioPort [seedFile]");
			System.exit(2);
		}
		final MeetingServer server = new MeetingServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				Integer.parseInt(args[2]), args.length > 3 ? args[3] : DEFAULT_SEED);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("meeting server: ws://127.0.0.1:" + server.getWsPort() + "/meeting, http://127.0.0.1:"
				+ server.getHttpPort() + "/api, audio 127.0.0.1:" + server.getAudioPort());
	}
}
