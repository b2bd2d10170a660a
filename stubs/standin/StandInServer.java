/*
 * Stand-in server for the app's SOAP web services (.asmx), which can't be had here. It listens
 * on 127.0.0.1; the JVM settings http.proxyHost/http.proxyPort send the app's HttpURLConnection
 * requests to it, so the URLs in the code stay as written. A request is dispatched on the
 * service (the last segment of the URL's path) and the SOAP method; the answer is the method's
 * result string in the .asmx response shape. State lives in memory, seeded from stubs/seed.txt.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

	/** One web service: answers a method with its result text, or null when it has no such method. */
	public interface Service {
		String call(String method, Map<String, String> params) throws Exception;
	}

	private static final Pattern BODY = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)[^>]*?(/>|>(.*)</(?:\\w+:)?\\1>)\\s*</(?:\\w+:)?Body>", Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<(?:\\w+:)?(\\w+)[^>]*?(?:/>|>(.*?)</(?:\\w+:)?\\1>)", Pattern.DOTALL);

	private final HttpServer server;
	private final Map<String, Service> services = new HashMap<String, Service>();
	public final Seed seed;
	public final UpdateService update;
	public final FeedbackService feedback;
	public final MailboxService mailbox;
	public final InterviewService interview;
	public final NotificationService notification;
	public final CmsService cms;

	public StandInServer(int port) throws IOException {
		seed = Seed.load(new File("stubs/seed.txt"));
		update = new UpdateService(seed);
		feedback = new FeedbackService();
		services.put("mobileInfoService.asmx", update);
		services.put("MessageService.asmx", feedback);
		mailbox = new MailboxService(seed);
		services.put("ZFXXWebService.asmx", mailbox);
		services.put("LetterService.asmx", mailbox);
		services.put("MailWebService.asmx", mailbox);
		interview = new InterviewService(seed);
		services.put("WebService.asmx", interview);
		notification = new NotificationService(seed);
		services.put("MessageWebService.asmx", notification);
		cms = new CmsService(seed);
		services.put("CMSCordovaService.asmx", cms);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public StandInServer start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = update.download(path);
				for (String[] image : seed.rows("image")) {
					if (file == null && path.equals(image[0])) {
						file = Files.readAllBytes(new File(seed.folder, image[1]).toPath());
					}
				}
				reply(exchange, file == null ? 404 : 200, "application/vnd.android.package-archive", file == null ? new byte[0] : file);
				return;
			}
			String request = new String(readAll(exchange.getRequestBody()), "UTF-8");
			Matcher body = BODY.matcher(request);
			Service service = services.get(path.substring(path.lastIndexOf('/') + 1));
			String result = null;
			String method = null;
			if (body.find() && service != null) {
				method = body.group(1);
				Map<String, String> params = new LinkedHashMap<String, String>();
				if (body.group(3) != null) {
					Matcher param = PARAM.matcher(body.group(3));
					while (param.find()) {
						// A parameter's text is only entity-decoded here, so a CDATA section stays
						// in the value with its markers. On the real service an XML parser would
						// unwrap it.
						params.put(param.group(1), param.group(2) == null ? "" : unescape(param.group(2)));
					}
				}
				result = service.call(method, params);
			}
			if (result == null) {
				reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown method "
						+ method + " of " + path + "</faultstring></soap:Fault>"));
				return;
			}
			String element = method + "Result";
			String content = result.isEmpty() ? "<" + element + " />" : "<" + element + ">" + escape(result) + "</" + element + ">";
			reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\">" + content + "</" + method + "Response>"));
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soap:Fault>"));
		}
	}

	private static byte[] envelope(String body) throws IOException {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Only these five named entities are decoded, and &amp; goes last so that &amp;lt; comes out
	 * as &lt;. Numeric references such as &#39; stay as written, unlike in an XML parser on the
	 * real service, which decodes them.
	 */
	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
