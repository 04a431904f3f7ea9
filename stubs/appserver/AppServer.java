/*
 * Stand-in for the app's own server, which can't be had here: a plain HTTP server on 127.0.0.1
 * that computes every answer from the request and its data file (data.txt beside this file). The
 * app keeps its addresses; the JVM's http.proxyHost/http.proxyPort point them here, so a request
 * arrives as "POST http://host/path" and is told apart by the last part of its path.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class AppServer {
    /** Items in one page of getAddData. */
    public static final int PAGE_SIZE = 10;
    static final String[] MEMBER_FIELDS = {"member_id", "kanji_name", "hiragana_name", "eiji_name", "eiji_disp_name",
            "senbatsu_member", "fukujin_member", "kenkyusei", "sotsugyosei", "sotsugyo_year"};
    static final String JSON = "application/json; charset=utf-8";
    static final String APP_SCHEMA = "nogizakadaizukan2://detail?member=";

    private final Map<String, List<String[]>> data;
    private HttpServer server;

    public AppServer(Path dataFile) throws IOException {
        data = read(dataFile);
    }

    /** Listens on 127.0.0.1 (port 0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, List<String[]>> read(Path file) throws IOException {
        Map<String, List<String[]>> sections = new HashMap<>();
        List<String[]> current = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                current = new ArrayList<>();
                sections.put(line.substring(1, line.length() - 1), current);
            } else {
                current.add(line.split("\\|", -1));
            }
        }
        return sections;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            String json = switch (name) {
                case "get_all_data.php" -> allData();
                case "search_table.php" -> searchTable(form.getOrDefault("name", ""), form.getOrDefault("team", ""));
                case "search_sns.php" -> searchSns(form.getOrDefault("name", ""));
                case "getAddData.php" -> timeline(form);
                default -> null;
            };
            String[] profile = path.contains("/profile/") ? member(name.replace(".html", "")) : null;
            if (json != null) {
                send(ex, 200, JSON, json.getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("download.zip")) {
                send(ex, 200, "application/zip", downloadZip());
            } else if (name.endsWith(".jpg") || name.endsWith(".png")) {
                send(ex, 200, "image/png", image(path, 32));
            } else if (profile != null) {
                send(ex, 200, "text/html; charset=utf-8",
                        page(profile[1], "<p>" + profile[2] + " / " + profile[4] + "</p>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** get_all_data: every member and every account. */
    String allData() {
        List<String> md = data.get("members").stream().map(m -> object(MEMBER_FIELDS, m)).collect(Collectors.toList());
        List<String> ms = data.get("sns").stream()
                .map(s -> object(new String[] {"kanji_name", "kind", "sns_id"}, s)).collect(Collectors.toList());
        return "{\"member_data\":" + array(md) + ",\"member_sns\":" + array(ms) + "}";
    }

    /** search_table: members whose name contains name and, when team is given, whose flag team is 1. */
    String searchTable(String name, String team) {
        int flag = team.isEmpty() ? -1 : Arrays.asList(MEMBER_FIELDS).indexOf(team);
        if (!team.isEmpty() && flag < 0) throw new IllegalArgumentException("unknown team " + team);
        String lower = name.toLowerCase();
        List<String> found = new ArrayList<>();
        for (String[] m : data.get("members")) {
            boolean named = m[1].contains(name) || m[2].contains(name) || m[3].toLowerCase().contains(lower)
                    || m[4].toLowerCase().contains(lower);
            if (named && (flag < 0 || m[flag].equals("1"))) {
                found.add(object(new String[] {"kanji_name", "hiragana_name", "eiji_name", "eiji_disp_name"},
                        new String[] {m[1], m[2], m[3], m[4]}));
            }
        }
        return array(found);
    }

    /** search_sns: the member's accounts, joined as an outer join: a member with none gets one row without. */
    String searchSns(String eijiName) {
        String[] m = member(eijiName);
        if (m == null) return "[]";
        String[] keys = {"eiji_name", "kanji_name", "kind", "sns_id", "sotsugyosei"};
        List<String> rows = data.get("sns").stream().filter(s -> s[0].equals(m[1]))
                .map(s -> object(keys, new String[] {m[3], m[1], s[1], s[2], m[8]})).collect(Collectors.toList());
        if (rows.isEmpty()) rows.add(object(keys, new String[] {m[3], m[1], null, null, m[8]}));
        return array(rows);
    }

    /** getAddData: page addCnt of tblName, newest first, kept to the oshimen ids and without graduates when asked. */
    String timeline(Map<String, String> form) {
        int page = Integer.parseInt(form.getOrDefault("addCnt", "0"));
        String table = form.getOrDefault("tblName", "");
        String section = table.equals("nogizaka_news") ? "news" : table.equals("nogizaka_blog") ? "blog"
                : table.equals("instagram") ? "instagram" : null;
        if (section == null) throw new IllegalArgumentException("unknown tblName " + table);
        TreeSet<String> oshimen = null;
        if (form.containsKey("oshimen")) {
            oshimen = new TreeSet<>();
            for (String id : form.get("oshimen").split(",")) oshimen.add(id.replace("'", "").trim());
        }
        boolean graduates = !"0".equals(form.get("sotsugyosei"));
        List<String[]> items = new ArrayList<>(data.get(section));
        items.sort(Comparator.comparing((String[] i) -> i[0]).reversed());
        List<String> rows = new ArrayList<>();
        int n = 0;
        for (String[] item : items) {
            String[] owner = section.equals("news") ? null : ownerOf(item[1]);
            if (oshimen != null && !oshimen.contains(item[1])) continue;
            if (!graduates && owner != null && owner[8].equals("1")) continue;
            if (n++ < page * PAGE_SIZE) continue;
            if (rows.size() == PAGE_SIZE) break;
            String stamp = item[0].replaceAll("[^0-9]", "");
            switch (section) {
                case "news":
                    rows.add(object(new String[] {"site_name", "title", "image", "url", "news_date"}, new String[] {item[1], item[2],
                            "http://www.images.example/news/" + stamp + ".jpg", "http://news.example/articles/" + stamp + ".html", item[0]}));
                    break;
                case "blog":
                    rows.add(object(new String[] {"sns_id", "title", "image", "url", "news_date"}, new String[] {item[1], item[2],
                            "http://www.images.example/blog/" + stamp + ".jpg", "http://blog.example/" + item[1] + "/" + stamp + ".html", item[0]}));
                    break;
                default:
                    rows.add(object(new String[] {"sns_id", "title", "image", "url", "news_date", "kanji_name"}, new String[] {item[1], item[2],
                            "http://www.images.example/instagram/" + stamp + ".jpg", "https://www.instagram.example/p/" + stamp + "/", item[0],
                            owner == null ? "" : owner[1]}));
            }
        }
        return "{\"Timeline\":" + array(rows) + "}";
    }

    /** download.zip: the team page, a page a graduation year, an icon a member. */
    byte[] downloadZip() throws IOException {
        Map<String, List<String[]>> pages = new LinkedHashMap<>();
        for (String[] m : data.get("members")) {
            pages.computeIfAbsent(m[8].equals("1") ? "sotsugyosei" + m[9] + ".html" : "team_page.html", k -> new ArrayList<>()).add(m);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, List<String[]>> p : pages.entrySet()) {
                StringBuilder links = new StringBuilder();
                for (String[] m : p.getValue()) {
                    links.append("<p><a href=\"").append(APP_SCHEMA).append(m[3]).append("\"><img src=\"icon_image/")
                            .append(m[3]).append(".png\">").append(m[1]).append("</a></p>\n");
                }
                zip.putNextEntry(new ZipEntry("member_html/" + p.getKey()));
                zip.write(page(p.getKey(), links.toString()).getBytes(StandardCharsets.UTF_8));
            }
            for (String[] m : data.get("members")) {
                zip.putNextEntry(new ZipEntry("member_html/icon_image/" + m[3] + ".png"));
                zip.write(image(m[3], 48));
            }
        }
        return bytes.toByteArray();
    }

    private String[] member(String eijiName) {
        return data.get("members").stream().filter(m -> m[3].equals(eijiName)).findFirst().orElse(null);
    }

    /** The member who owns a blog or Instagram id, or null (staff and group blogs). */
    private String[] ownerOf(String snsId) {
        return data.get("sns").stream().filter(s -> s[2].equals(snsId)).findFirst()
                .flatMap(s -> data.get("members").stream().filter(m -> m[1].equals(s[0])).findFirst()).orElse(null);
    }

    /** A PNG of one colour, taken from the name, so that each picture looks its own. */
    static byte[] image(String name, int size) throws IOException {
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n" + body + "</body></html>\n";
    }

    static String object(String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(quote(keys[i])).append(':').append(values[i] == null ? "null" : quote(values[i]));
        }
        return sb.append('}').toString();
    }

    static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
