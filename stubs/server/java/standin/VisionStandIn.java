/*
 * Each host judges a photo by its average colour matched to a data-file row. One pages map holds
 * both bank-note result pages, keyed by path, and volunteer answers, keyed by "answer" plus the
 * id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-ins for the picture services, all judging a photo by its average colour: the bank-note
 * server (203.0.113.10 /demo-s3wap/…: upload, then a result page naming currency and value from
 * stubs/server/data/notes.txt; a photo too dark to read gives value 0), the volunteer help server (volunteer.example: upload with a
 * question, then an answer address that a volunteer has answered from the second ask on), Cloud
 * Vision (the label, a sign's text, the landmark or the faces that colours.txt gives the photo's
 * colour, for the feature asked) and the translation API (words from translations.txt).
 */
public final class VisionStandIn {
	static final Map<String, String> pages = new ConcurrentHashMap<String, String>();
	static final Map<String, Integer> asks = new ConcurrentHashMap<String, Integer>();
	/** Volunteer questions received, as "userid|picnumb|question". */
	public static final List<String> questions = new java.util.concurrent.CopyOnWriteArrayList<String>();

	private VisionStandIn() {
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static void replyJson(HttpExchange exchange, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		NetworkStandIn.reply(exchange, 200, body);
	}

	static String noteRow(byte[] photo) throws IOException {
		int[] colour = Images.averageColour(photo);
		if (colour == null || colour[0] + colour[1] + colour[2] < 90) {
			return "<tr><td>DEMO.jpg</td><td>NTD</td><td>0</td></tr>";
		}
		String[] note = Images.nearest("notes.txt", 2, colour, 80);
		return note == null ? "<tr><td>DEMO.jpg</td><td>UNKNOWN</td><td>1</td></tr>"
				: "<tr><td>DEMO.jpg</td><td>" + note[0] + "</td><td>" + note[1] + "</td></tr>";
	}

	static String colourName(byte[] photo, int column) throws IOException {
		int[] colour = Images.averageColour(photo);
		String[] row = colour == null ? null : Images.nearest("colours.txt", 0, colour, 200);
		return row == null || row[column].equals("-") ? null : row[column];
	}

	/** Cloud Vision's face entries for "anger,joy,sorrow,surprise" likelihood groups split by ';'. */
	static String faces(String likelihoods) {
		StringBuilder faces = new StringBuilder();
		for (String face : likelihoods.split(";")) {
			String[] likely = face.split(",");
			faces.append(faces.length() > 0 ? "," : "").append("{\"angerLikelihood\":" + json(likely[0]) + ",\"joyLikelihood\":" + json(likely[1])
					+ ",\"sorrowLikelihood\":" + json(likely[2]) + ",\"surpriseLikelihood\":" + json(likely[3]) + "}");
		}
		return faces.toString();
	}

	static String translate(String text) throws IOException {
		List<String[]> words = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/translations.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#")) {
				words.add(line.split("\\|"));
			}
		}
		words.sort((a, b) -> b[0].length() - a[0].length());
		for (String[] word : words) {
			text = text.replaceAll("(?i)\\b" + Pattern.quote(word[0]) + "\\b", word[1]);
		}
		return text;
	}

	static void register() {
		final HttpHandler previous = NetworkStandIn.sites.get("203.0.113.10");
		NetworkStandIn.sites.put("203.0.113.10", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String base = "/demo-s3wap/webpage/20120517_NTDollars/";
				if (!path.startsWith(base)) {
					previous.handle(exchange);
				} else if (path.equals(base + "s3wap.php")) {
					String key = "result/" + (pages.size() + 1) + ".html";
					pages.put(base + key, "<html><body><table>\n<tr><th>file</th><th>currency</th><th>value</th></tr>\n"
							+ noteRow(Images.filePart(Query.body(exchange))) + "\n</table></body></html>\n");
					NetworkStandIn.reply(exchange, 200, key);
				} else {
					String page = pages.get(path);
					NetworkStandIn.reply(exchange, page == null ? 404 : 200, page == null ? "" : page);
				}
			}
		});
		NetworkStandIn.sites.put("volunteer.example", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = Query.of(exchange);
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/helpmesee/ask.php")) {
					questions.add(q.get("userid") + "|" + q.get("picnumb") + "|" + q.get("q"));
					String id = String.valueOf(questions.size());
					String colour = colourName(Images.filePart(Query.body(exchange)), 2);
					pages.put("answer" + id, colour == null ? "看不清楚，請再拍一次。" : "這是" + colour + "的東西。");
					NetworkStandIn.reply(exchange, 200, "http://volunteer.example/helpmesee/answer.php?id=" + id);
				} else if (path.equals("/helpmesee/answer.php") && pages.containsKey("answer" + q.get("id"))) {
					int asked = asks.merge(q.get("id"), 1, Integer::sum);
					NetworkStandIn.reply(exchange, 200, asked < 2 ? "" : pages.get("answer" + q.get("id")) + "\n");
				} else {
					NetworkStandIn.reply(exchange, 404, "");
				}
			}
		});
		NetworkStandIn.sites.put("vision.googleapis.com", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String request = new String(Query.body(exchange), StandardCharsets.UTF_8);
				Matcher content = Pattern.compile("\"content\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
				Matcher type = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
				// Only the first image content and the first feature type in the body are read, so
				// a batch gets one answer, where Cloud Vision answers each request and feature of
				// a batch.
				byte[] photo = content.find() ? Base64.getMimeDecoder().decode(content.group(1)) : null;
				String feature = type.find() ? type.group(1) : "";
				String found = "";
				// Each feature: the colours.txt column it reads and the reply's list it fills.
				for (String[] answer : new String[][] { { "LABEL_DETECTION", "1", "labelAnnotations" }, { "TEXT_DETECTION", "3", "textAnnotations" },
						{ "LANDMARK_DETECTION", "4", "landmarkAnnotations" }, { "FACE_DETECTION", "5", "faceAnnotations" } }) {
					String seen = answer[0].equals(feature) && photo != null ? colourName(photo, Integer.parseInt(answer[1])) : null;
					if (seen != null) {
						// Each annotation carries only a description, or four likelihoods per
						// face, where Cloud Vision also gives other fields such as scores.
						found = "\"" + answer[2] + "\":[" + (answer[2].equals("faceAnnotations") ? faces(seen) : "{\"description\":" + json(seen) + "}") + "]";
					}
				}
				replyJson(exchange, "{\"responses\":[{" + found + "}]}");
			}
		});
		NetworkStandIn.sites.put("www.googleapis.com", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Only the last q is translated and the target language is ignored, whereas the
				// Translation API translates each q into the target it is given.
				String text = Query.of(exchange).get("q");
				if (!exchange.getRequestURI().getPath().equals("/language/translate/v2") || text == null) {
					NetworkStandIn.reply(exchange, 404, "");
					return;
				}
				replyJson(exchange, "{\"data\":{\"translations\":[{\"translatedText\":" + json(translate(text)) + "}]}}");
			}
		});
	}
}
