// Stand-in for the image-recognition web service that CamPreview and ImagePoster post pictures to;
// the real service cannot be reached from here. Each JPEG comment segment of the posted picture
// names one entity as "text|type|name|geo|website"; the answer is the service's results XML.
package imagesvc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ImageService {

	/** Starts the stand-in on a free local port and points the JVM's HTTP proxy at it. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ImageService::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] xml = results(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, xml.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(xml);
		}
	}

	static String results(byte[] jpeg) {
		if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
			return "<results><status>ERROR: not a JPEG picture</status></results>";
		}
		StringBuilder xml = new StringBuilder("<results><status>OK</status>");
		// Walk the marker segments up to the start of the scan (FF DA) or the end of the picture.
		int at = 2;
		while (at + 4 <= jpeg.length && (jpeg[at] & 0xff) == 0xff) {
			int marker = jpeg[at + 1] & 0xff;
			if (marker == 0xda || marker == 0xd9) {
				break;
			}
			int length = ((jpeg[at + 2] & 0xff) << 8) | (jpeg[at + 3] & 0xff);
			if (marker == 0xfe && at + 2 + length <= jpeg.length) {
				String comment = new String(jpeg, at + 4, length - 2, StandardCharsets.UTF_8);
				entity(xml, comment.split("\\|", -1));
			}
			at += 2 + length;
		}
		return xml.append("</results>").toString();
	}

	private static void entity(StringBuilder xml, String[] fields) {
		String[] tags = {"text", "type", "name", "geo", "website"};
		xml.append("<entity>");
		for (int k = 0; k < tags.length && k < fields.length; k++) {
			if (k < 2 || !fields[k].isEmpty()) {
				xml.append('<').append(tags[k]).append('>').append(escape(fields[k]))
					.append("</").append(tags[k]).append('>');
			}
		}
		xml.append("</entity>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
