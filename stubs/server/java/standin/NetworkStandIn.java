package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside network, on this machine only. The test JVM sends every connection to
 * the SOCKS5 relay on 127.0.0.1:1080 (socksProxyHost) and resolves every host name the app calls
 * to 127.0.0.1 (jdk.net.hosts.file). The relay hands port 80 to a local HTTP server, 443 to a local
 * HTTPS server (certificate from the build's key store) and 6666 to the recognition stand-in; the
 * servers pass each request to the stand-in site registered for its Host header. Any other port,
 * or an unknown host, is refused.
 */
public final class NetworkStandIn {
	/** Stand-in sites by host name or address, as the Host header gives them. */
	public static final Map<String, HttpHandler> sites = new ConcurrentHashMap<String, HttpHandler>();

	/** The stand-in serving the raw TCP port 6666, one connection at a time. */
	public interface TcpService {
		void serve(Socket socket) throws IOException;
	}

	/** Null while the recognition host is down. */
	public static volatile TcpService tcp;

	private static final Map<Integer, Integer> routes = new ConcurrentHashMap<Integer, Integer>();
	private static boolean started;

	private NetworkStandIn() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
		InetAddress lo = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });

		HttpHandler dispatch = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
				HttpHandler site = sites.get(host);
				try {
					if (site == null) {
						reply(exchange, 404, "no stand-in for " + host);
					} else {
						site.handle(exchange);
					}
				} catch (RuntimeException e) {
					reply(exchange, 500, String.valueOf(e));
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", dispatch);
		http.setExecutor(Executors.newCachedThreadPool(NetworkStandIn::daemon));
		http.start();

		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", dispatch);
		https.setExecutor(Executors.newCachedThreadPool(NetworkStandIn::daemon));
		https.start();

		final ServerSocket tcpServer = new ServerSocket(0, 50, lo);
		accept(tcpServer, new TcpService() {
			public void serve(Socket socket) throws IOException {
				TcpService service = tcp;
				if (service != null) {
					service.serve(socket);
				}
			}
		});

		routes.put(80, http.getAddress().getPort());
		routes.put(443, https.getAddress().getPort());
		routes.put(6666, tcpServer.getLocalPort());
		accept(new ServerSocket(1080, 50, lo), NetworkStandIn::relay);
		PortalStandIn.register();
		PlacesStandIn.register();
		BusStandIn.register();
		ElibStandIn.register();
		VisionStandIn.register();
		tcp = new RecognitionStandIn();
		started = true;
	}

	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Thread daemon(Runnable task) {
		Thread thread = new Thread(task, "stand-in");
		thread.setDaemon(true);
		return thread;
	}

	private static void accept(final ServerSocket server, final TcpService service) {
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						daemon(new Runnable() {
							public void run() {
								try {
									service.serve(socket);
								} catch (IOException e) {
									// the peer went away
								} finally {
									try {
										socket.close();
									} catch (IOException e) {
										// already closed
									}
								}
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}).start();
	}

	/** SOCKS5 without authentication, CONNECT only. */
	private static void relay(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		in.readFully(new byte[in.readUnsignedByte() == 5 ? in.readUnsignedByte() : 0]);
		out.write(new byte[] { 5, 0 });
		byte[] head = new byte[4];
		in.readFully(head);
		int addressLength = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
		in.readFully(new byte[addressLength]);
		int port = in.readUnsignedShort();
		if (port == 6666 && tcp == null) {
			// The recognition host is down: nothing answers, and the caller gives up by itself.
			while (in.read() >= 0) {
			}
			return;
		}
		Integer local = routes.get(port);
		if (head[1] != 1 || local == null) {
			out.write(new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 });
			return;
		}
		final Socket upstream = new Socket(Proxy.NO_PROXY);
		upstream.connect(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), local));
		out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
		Thread back = daemon(new Runnable() {
			public void run() {
				pipe(upstream, client);
			}
		});
		back.start();
		pipe(client, upstream);
		try {
			back.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		upstream.close();
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				out.flush();
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}
}
