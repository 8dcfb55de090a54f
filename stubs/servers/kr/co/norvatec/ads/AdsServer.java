/*
 * Replacement of the ads server (the host AdsHttp names, on port 80), which is not to be had.
 * It serves the ads3.xml document it is given at /ads3.xml. Tests and AdsExample start it;
 * stubs/hosts points the host name at 127.0.0.1.
 */
package kr.co.norvatec.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class AdsServer {

	private final HttpServer server;

	private AdsServer(final byte[] ads3) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ads3.xml", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, ads3.length);
				OutputStream out = exchange.getResponseBody();
				out.write(ads3);
				out.close();
			}
		});
	}

	public static AdsServer start(byte[] ads3) throws IOException {
		AdsServer adsServer = new AdsServer(ads3);
		adsServer.server.start();
		return adsServer;
	}

	public void stop() {
		server.stop(0);
	}
}
