/*
 * Unlike a real library server, it keeps sessions, book positions, favourites and last results
 * only in memory for the life of the process, and searches its own small tables by plain substring
 * on each filled field.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the e-library server (https://books.elib.example). It logs members in against
 * stubs/server/data/elib/users.txt (a member whose phone is not authorised gets "imeierror"),
 * serves the tree of library.txt and the books under books/, keeps each member's book positions
 * and favourites, and answers the search forms from its own small lists. Lists are "Title=",
 * then "Name=", "Path=./…" and "Numb=" lines per item; a book is its "file=…&pos=…" line followed
 * by its text.
 */
public final class ElibStandIn {
	static final String DATA = "stubs/server/data/elib/";

	/** An entry of the tree, a favourite or a search result. */
	static final class Item {
		String path = "", name = "", kind = "folder", target = "", text;
	}

	/** Members by login token. */
	static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Book positions by member and book. */
	public static final Map<String, Integer> bookmarks = new ConcurrentHashMap<String, Integer>();
	/** Favourite paths by member. */
	public static final Map<String, List<String>> favorites = new ConcurrentHashMap<String, List<String>>();
	/** Each member's last search results. */
	static final Map<String, List<Item>> results = new ConcurrentHashMap<String, List<Item>>();

	private ElibStandIn() {
	}

	static List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(DATA + name), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	static String token(String user, String password) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	static String login(String user, String password) throws IOException {
		for (String[] member : table("users.txt")) {
			if (member[0].equals(user) && member[1].equals(password)) {
				if (!member[2].equals("yes")) {
					return "imeierror";
				}
				String token = token(user, password);
				sessions.put(token, user);
				return token;
			}
		}
		return "loginerror=帳號或密碼錯誤";
	}

	static Item item(String path) throws IOException {
		if (path.length() == 0) {
			Item root = new Item();
			root.name = "網路博覽家";
			return root;
		}
		for (String[] row : table("library.txt")) {
			if (row[0].equals(path)) {
				Item item = new Item();
				item.path = row[0];
				item.name = row[1];
				item.kind = row[2];
				item.target = row[3];
				return item;
			}
		}
		return null;
	}

	/** The item at a path as the app builds it, through favourites and search results. */
	static Item resolve(String user, String path) throws IOException {
		Item item = item(path);
		int slash = path.lastIndexOf('/');
		if (item != null || slash < 0) {
			return item;
		}
		Item parent = resolve(user, path.substring(0, slash));
		int index = Integer.parseInt(path.substring(slash + 1)) - 1;
		if (parent == null) {
			return null;
		} else if (parent.kind.equals("favorites")) {
			List<String> list = favorites.getOrDefault(user, new ArrayList<String>());
			return index < list.size() ? resolve(user, list.get(index)) : null;
		} else if (parent.kind.equals("form")) {
			List<Item> list = results.getOrDefault(user, new ArrayList<Item>());
			return index < list.size() ? list.get(index) : null;
		}
		return resolve(user, parent.path + "/" + (index + 1));
	}

	static String entry(Item item, String numb) {
		String path = item.kind.equals("audio") ? item.target + ".MP3"
				: item.kind.equals("web") ? item.target + "._IE"
				: item.kind.equals("form") ? item.target : item.kind;
		return "Name=" + item.name + "\r\nPath=./" + path + "\r\nNumb=" + numb + "\r\n";
	}

	static String list(String title, List<Item> items) {
		StringBuilder out = new StringBuilder("Title=" + title + "\r\n");
		for (int i = 0; i < items.size(); i++) {
			out.append(entry(items.get(i), String.valueOf(i + 1)));
		}
		return out.toString();
	}

	static String page(String user, Item item) throws IOException {
		if (item.kind.equals("book") || item.text != null) {
			String id = item.kind.equals("book") ? item.target : item.path;
			String text = item.text != null ? item.text
					: new String(Files.readAllBytes(Paths.get(DATA + "books/" + item.target)), StandardCharsets.UTF_8);
			return "file=" + id + "&pos=" + bookmarks.getOrDefault(user + "|" + id, 0) + "\r\n\uFEFF\r\n" + text.replace("\n", "\r\n");
		}
		List<Item> children = new ArrayList<Item>();
		if (item.kind.equals("favorites")) {
			for (String path : favorites.getOrDefault(user, new ArrayList<String>())) {
				children.add(resolve(user, path));
			}
			return list(item.name, children);
		} else if (item.kind.equals("folder")) {
			for (String[] row : table("library.txt")) {
				if (row[0].matches((item.path.length() == 0 ? "" : item.path + "/") + "\\d+")) {
					children.add(item(row[0]));
				}
			}
		} else {
			return page(user, item("")); // a form without a search shows the library's first page
		}
		StringBuilder out = new StringBuilder("Title=" + item.name + "\r\n");
		for (Item child : children) {
			out.append(entry(child, child.path.substring(child.path.lastIndexOf('/') + 1)));
		}
		return out.toString();
	}

	/** Rows of a data table whose columns hold every non-empty wanted value. */
	static String search(String user, String table, int nameColumn, int textColumn, String... wanted) throws IOException {
		List<Item> found = new ArrayList<Item>();
		for (String[] row : table.equals("books") ? booksTable() : table(table)) {
			boolean match = true;
			for (int i = 0; i < wanted.length; i++) {
				match &= wanted[i] == null || wanted[i].length() == 0 || row[i].contains(wanted[i]);
			}
			if (match) {
				Item item = new Item();
				item.name = row[nameColumn];
				item.path = row[nameColumn];
				item.text = textColumn < 0 ? null : row[textColumn];
				if (textColumn < 0) {
					item = item(row[row.length - 1]);
				}
				found.add(item);
			}
		}
		results.put(user, found);
		return list("搜尋結果", found);
	}

	/** The books of the tree as rows: name|author|publisher|path. */
	static List<String[]> booksTable() throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : table("library.txt")) {
			if (row[2].equals("book")) {
				rows.add(new String[] { row[1], "", "", row[0] });
			}
		}
		return rows;
	}

	static void register() {
		NetworkStandIn.sites.put("books.elib.example", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String script = exchange.getRequestURI().getPath();
				Map<String, String> q = Query.of(exchange, (script.endsWith("_besb.php") && !script.contains("bookmark") || script.equals("/besb_login.php")) ? "Big5" : "UTF-8");
				if (script.equals("/besb_login.php")) {
					NetworkStandIn.reply(exchange, 200, login(String.valueOf(q.get("userid")), String.valueOf(q.get("password"))));
					return;
				}
				String user = sessions.get(String.valueOf(q.get("md5")));
				if (user == null) {
					NetworkStandIn.reply(exchange, 200, "loginerror=請重新登入");
					return;
				}
				String body = "";
				if (script.equals("/besb.php")) {
					String numb = q.containsKey("vc1") && q.get("vc1").equals("ct") ? q.get("vc2") : q.getOrDefault("numb", "");
					if ("stock".equals(q.get("vc1"))) {
						body = search(user, "stocks.txt", 0, 3, q.get("vc2"));
					} else {
						Item item = resolve(user, numb);
						body = item == null ? "" : page(user, item);
					}
				} else if (script.equals("/bookmark_pos_besb.php")) {
					bookmarks.put(user + "|" + q.get("file"), Integer.parseInt(q.get("pos")));
					body = "ok";
				} else if (script.equals("/favorites_besb.php")) {
					List<String> list = favorites.computeIfAbsent(user, u -> new ArrayList<String>());
					if ("insert".equals(q.get("action")) && !list.contains(q.get("numb"))) {
						list.add(q.get("numb"));
					} else if ("delete".equals(q.get("action"))) {
						list.remove(Integer.parseInt(q.get("n")) - 1);
					}
					body = "ok";
				} else if (script.equals("/searchbook_besb.php")) {
					body = search(user, "books", 0, -1, q.get("bookname"), q.get("author"), q.get("publisher"));
				} else if (script.equals("/searchstock_besb.php")) {
					body = search(user, "stocks.txt", 0, 3, q.get("name"), q.get("s_no"), q.get("subject"));
				} else if (script.equals("/edict_besb.php")) {
					body = search(user, "words.txt", 0, 1, q.get("word"));
				} else if (script.equals("/searchmassage_besb.php")) {
					body = search(user, "massage.txt", 1, 4, q.get("line"), q.get("point"), q.get("area"), q.get("point_no"));
				}
				NetworkStandIn.reply(exchange, body.length() == 0 ? 404 : 200, body);
			}
		});
	}
}
