// Stand-in for the app's servers (every host in stubs/hosts): answers the feeds and APIs the app
// calls over HTTPS on 443 and HTTP on 80, from the data files in stubs/data, computing each answer
// from the request. Registrations, likes, coupon uses and beacons are kept in memory.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static HttpsServer https;
    static HttpServer http;
    static File dataDir;

    /** Requests seen, one line each ("host path?query"), newest last. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Push registrations by device token. */
    static final Map<String, Map<String, String>> registrations = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** Likes: miniId -> suids. */
    static final Map<String, Set<String>> likes = Collections.synchronizedMap(new HashMap<String, Set<String>>());
    /** Coupon uses: contentId -> suids. */
    static final Map<String, Set<String>> couponUses = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: https " + port("standin.https.port", 443) + ", http " + port("standin.http.port", 80));
    }

    /**
     * Starts both listeners unless they run already (in this JVM, from another class loader too:
     * a port in use is taken as the server being up).
     */
    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        File root = new File(System.getProperty("standin.root", "."));
        dataDir = new File(root, "stubs/data");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root, "target/standin/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = null;
        try {
            String address = address(new File(root, "target/standin/hosts"));
            s = HttpsServer.create(new InetSocketAddress(address, port("standin.https.port", 443)), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            HttpServer p = HttpServer.create(new InetSocketAddress(address, port("standin.http.port", 80)), 0);
            p.createContext("/", StandInServer::handle);
            p.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            s.start();
            p.start();
            https = s;
            http = p;
        } catch (BindException e) {
            // already serving (a port taken here alone is let go, so that the other one's server is whole)
            if (s != null) {
                s.stop(0);
            }
            https = null;
        }
    }

    /** The loopback address the name table gives the app's hosts (127.0.0.1 without one). */
    static String address(File hosts) throws IOException {
        if (hosts.isFile()) {
            for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (!line.startsWith("#") && f.length > 1 && !f[1].equals("localhost")) {
                    return f[0];
                }
            }
        }
        return "127.0.0.1";
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    }

    static int port(String name, int def) {
        return Integer.parseInt(System.getProperty(name, String.valueOf(def)));
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(host + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> q = params(query, path.endsWith("shopSearchXML.php") ? Charset.forName("Shift_JIS") : StandardCharsets.UTF_8);
            route(ex, host, path, q);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "shopListXML.php":
                xml(ex, shopList(q));
                return;
            case "shopSearchXML.php":
                xml(ex, shopSearch(q));
                return;
            case "geocodeXML.php":
                xml(ex, geocode(q));
                return;
            case "shopDetailXML.php":
                if (host.equals("api.flyer.example")) {
                    xml(ex, shopDetailXml(q));
                } else {
                    json(ex, 200, shopDetailJson(q));
                }
                return;
            case "getMinichira.php":
                if (host.equals("app-api.example")) {
                    xml(ex, minichiraXml(q));
                } else {
                    json(ex, 200, minichiraJson(q));
                }
                return;
            case "shopOshirase.php":
                if (host.equals("asp.example")) {
                    xml(ex, oshiraseXml(q));
                } else {
                    json(ex, 200, oshiraseJson(q));
                }
                return;
            case "allOshirase.php":
                // an area is one of the 47 prefecture codes, or none
                String area = q.containsKey("areaCode") ? q.get("areaCode") : "";
                json(ex, area.isEmpty() || area.matches("0[1-9]|[1-3][0-9]|4[0-7]") ? 200 : 400, allNotices(q));
                return;
            case "setKeshikomi.php":
                json(ex, 200, useCoupon(q));
                return;
            case "setNice.php":
                xml(ex, nice(q));
                return;
            case "getAppASPSetting.php":
                json(ex, 200, settings(q));
                return;
            case "topBadgeInfo.php":
                json(ex, 200, topBadge(q));
                return;
            case "servertime.php":
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
                f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                send(ex, 200, "text/plain", (f.format(new Date()) + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            case "regist_push_user_android_v3.php":
                // a registration naming a shop that is not (or no longer) there is refused
                if (shopsByIds(q.get("shopid")).size() != csv(q.get("shopid")).size()) {
                    send(ex, 400, "text/plain", "NG".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                registrations.put(String.valueOf(q.get("devicetoken")), q);
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            case "asp.gif":
            case "asp_push.gif":
            case "asp_viewer.gif":
                send(ex, 200, "image/gif", GIF);
                return;
            case "getbychirashi":
                send(ex, 200, "image/png", image(String.valueOf(q.get("id"))));
                return;
            case "endPoint.php":
                endPoint(ex, host, q);
                return;
            case "chirashi_list.xml":
                xml(ex, viewerList(path));
                return;
            case "book.xml":
                xml(ex, viewerBook(path));
                return;
            case "link.xml":
                send(ex, 200, "text/xml; charset=Shift_JIS", viewerLinks(path).getBytes(Charset.forName("Shift_JIS")));
                return;
            case "requests":
                if (path.equals("/_standin/requests")) {
                    send(ex, 200, "text/plain", String.join("\n", new ArrayList<String>(requests)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                break;
            default:
                break;
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            send(ex, 200, "image/png", image(name));
            return;
        }
        if (path.startsWith("/3.0/") || path.equals("/_standin/push")) {
            PushSdkServer.handle(ex, path);
            return;
        }
        page(ex, host + path, "");
    }

    // ---- data

    static JsonArray read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static List<JsonObject> shops() throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : read("shops.json")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject shop(String id) throws IOException {
        for (JsonObject s : shops()) {
            if (s.get("id").getAsString().equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** Shops of a comma separated id list, in its order; unknown ids are left out. */
    static List<JsonObject> shopsByIds(String csv) throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String id : csv(csv)) {
            JsonObject s = shop(id);
            if (s != null) {
                list.add(s);
            }
        }
        return list;
    }

    static List<String> csv(String value) {
        List<String> list = new ArrayList<String>();
        if (value != null) {
            for (String v : value.split(",")) {
                if (!v.trim().isEmpty()) {
                    list.add(v.trim());
                }
            }
        }
        return list;
    }

    static Date time(String value) {
        try {
            return new SimpleDateFormat(TIME, Locale.JAPANESE).parse(value);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    static boolean current(String start, String end) {
        Date now = new Date();
        return !time(start).after(now) && !time(end).before(now);
    }

    static List<JsonObject> items(JsonObject shop, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : shop.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Flyers still on show, with their thumbnail and content URLs. */
    static List<JsonObject> flyers(JsonObject shop) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : items(shop, "chirashis")) {
            if (current(c.get("publishStartTime").getAsString(), c.get("publishEndTime").getAsString())) {
                JsonObject o = c.deepCopy();
                o.addProperty("thumb", "https://image-cache.example/thumb/" + o.get("contentId").getAsString() + ".png");
                o.addProperty("contentURI", "https://image-cache.example/chirashi/" + o.get("contentId").getAsString());
                list.add(o);
            }
        }
        return list;
    }

    /** Notices on show, with the coupon state of this user. */
    static List<JsonObject> notices(JsonObject shop, String suid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : items(shop, "oshirases")) {
            if (current(n.get("startTime").getAsString(), n.get("endTime").getAsString())) {
                JsonObject o = n.deepCopy();
                Set<String> used = couponUses.getOrDefault(o.get("contentId").getAsString(), Collections.<String>emptySet());
                o.addProperty("tearedFlg", used.contains(suid) ? 1 : 0);
                o.addProperty("remnant", Math.max(0, o.get("limitNumber").getAsLong() - used.size()));
                list.add(o);
            }
        }
        return list;
    }

    static double distance(JsonObject shop, double lat, double lng) {
        double r = Math.PI / 180;
        double la = shop.get("lat").getAsDouble() * r, lo = shop.get("lng").getAsDouble() * r;
        double a = Math.pow(Math.sin((la - lat * r) / 2), 2) + Math.cos(la) * Math.cos(lat * r) * Math.pow(Math.sin((lo - lng * r) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static int number(Map<String, String> q, String name, int def) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double decimal(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(q.get(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- XML feeds

    static void el(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(escape(String.valueOf(value == null ? "" : value))).append("</").append(name).append('>');
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static void shopFields(StringBuilder sb, JsonObject s, boolean detail) {
        el(sb, "id", str(s, "id"));
        el(sb, "name", str(s, "name"));
        el(sb, "categoryId", str(s, "categoryId"));
        el(sb, "newShop", str(s, "newShop"));
        el(sb, "groupId", str(s, "groupId"));
        el(sb, "companyId", str(s, "companyId"));
        el(sb, "zipcode", str(s, "zipcode"));
        if (detail) {
            el(sb, "address", str(s, "address1") + str(s, "address2") + str(s, "address3"));
            for (String k : new String[] {"tel", "hpUrl", "shopHour", "lat", "lng", "coupon", "tpoint", "minichira", "relateUrl1", "relateUrl2", "relateUrl3"}) {
                el(sb, k, str(s, k));
            }
        } else {
            for (String k : new String[] {"prefectureId", "prefectureName", "address1", "address2", "address3"}) {
                el(sb, k, str(s, k));
            }
            el(sb, "japanLatitude", str(s, "lat"));
            el(sb, "japanLongitude", str(s, "lng"));
            el(sb, "worldLatitude", str(s, "lat"));
            el(sb, "worldLongitude", str(s, "lng"));
            el(sb, "coupon", str(s, "coupon"));
        }
    }

    static void chirashis(StringBuilder sb, JsonObject s) {
        sb.append("<chirashis>");
        for (JsonObject c : flyers(s)) {
            sb.append("<chirashi>");
            for (String k : new String[] {"id", "title", "publishStartTime", "publishEndTime", "publishDisplayTime", "timeShowPermit", "thumb", "contentURI", "contentId", "ticker"}) {
                el(sb, k, str(c, k));
            }
            sb.append("</chirashi>");
        }
        sb.append("</chirashis>");
    }

    /** Shops of the settings' companies and groups, nearest first, one page. */
    static String shopList(Map<String, String> q) throws IOException {
        List<String> companies = csv(q.get("companyId"));
        List<String> groups = csv(q.get("groupId"));
        final double lat = decimal(q, "lat"), lng = decimal(q, "lng");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : shops()) {
            if ((companies.isEmpty() || companies.contains(str(s, "companyId"))) && (groups.isEmpty() || groups.contains(str(s, "groupId")))) {
                found.add(s);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        int size = number(q, "pageSize", 30), page = Math.max(1, number(q, "pageNumber", 1));
        List<JsonObject> shown = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><info>");
        el(sb, "available", found.size());
        el(sb, "returned", shown.size());
        el(sb, "pageSize", size);
        el(sb, "pageNumber", page);
        el(sb, "address", "");
        sb.append("</info>");
        for (JsonObject s : shown) {
            sb.append("<shop>");
            shopFields(sb, s, false);
            if ("1".equals(q.get("showchirashis"))) {
                chirashis(sb, s);
            }
            sb.append("</shop>");
        }
        return sb.append("</data>").toString();
    }

    /**
     * Keyword shop search (Shift_JIS keyword): shops whose name or address holds every word, by id,
     * one page. Error codes: E002 no word in a keyword search, E003 keyword over 30 characters,
     * E004 page past the last one.
     */
    static String shopSearch(Map<String, String> q) throws IOException {
        String keyword = q.containsKey("keyword") ? q.get("keyword") : "";
        int size = number(q, "pageSize", 30), page = Math.max(1, number(q, "pageNumber", 1));
        List<String> companies = csv(q.get("companyId"));
        List<String> groups = csv(q.get("groupId"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : shops()) {
            String text = str(s, "name") + str(s, "address1") + str(s, "address2") + str(s, "address3");
            boolean match = (companies.isEmpty() || companies.contains(str(s, "companyId"))) && (groups.isEmpty() || groups.contains(str(s, "groupId")));
            for (String word : keyword.trim().split("[\\s　]+")) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(s);
            }
        }
        String error = "";
        if ("1".equals(q.get("mode")) && keyword.trim().replace("　", "").isEmpty()) {
            error = "E002";
        } else if (keyword.length() > 30) {
            error = "E003";
        } else if (page > 1 && (page - 1) * size >= found.size()) {
            error = "E004";
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><info>");
        el(sb, "errorCode", error);
        el(sb, "available", error.isEmpty() ? found.size() : 0);
        sb.append("</info>");
        if (error.isEmpty()) {
            for (JsonObject s : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
                sb.append("<shop>");
                shopFields(sb, s, true);
                chirashis(sb, s);
                sb.append("</shop>");
            }
        }
        return sb.append("</data>").toString();
    }

    /** Place-name search: places whose name holds the keyword. */
    static String geocode(Map<String, String> q) throws IOException {
        String keyword = String.valueOf(q.get("keyword")).trim();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
        for (JsonElement e : read("places.json")) {
            JsonObject p = e.getAsJsonObject();
            if (!keyword.isEmpty() && str(p, "name").replace(", ", "").contains(keyword)) {
                sb.append("<place>");
                el(sb, "country", str(p, "country"));
                el(sb, "name", str(p, "name"));
                el(sb, "lat", str(p, "lat"));
                el(sb, "lng", str(p, "lng"));
                sb.append("</place>");
            }
        }
        return sb.append("</data>").toString();
    }

    static String shopDetailXml(Map<String, String> q) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><info>");
        el(sb, "shopId", q.get("shopId"));
        sb.append("</info>");
        for (JsonObject s : shopsByIds(q.get("shopId"))) {
            sb.append("<shop>");
            shopFields(sb, s, true);
            chirashis(sb, s);
            sb.append("</shop>");
        }
        return sb.append("</data>").toString();
    }

    /** Mini-flyers published by pubDateStart (yyyyMMddkkmmss), newest first, one page. */
    static List<JsonObject> minichiras(JsonObject shop, Map<String, String> q) {
        Date until = new Date();
        String start = q.get("pubDateStart");
        if (start != null && start.length() == 14) {
            try {
                until = new SimpleDateFormat("yyyyMMddkkmmss", Locale.JAPANESE).parse(start);
            } catch (ParseException e) {
                // keeps now
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (shop != null) {
            for (JsonObject m : items(shop, "minichiras")) {
                if (!time(m.get("pubDate").getAsString()).after(until)) {
                    JsonObject o = m.deepCopy();
                    String id = str(o, "miniId");
                    o.addProperty("miniUrl", "https://flyers.example/t/spasp/sp/sp.html?mini=" + id);
                    o.addProperty("minichiraImageSmallUrl", "https://image-cache.example/mini/" + id + ".png");
                    o.addProperty("minichiraImageLargeUrl", "https://image-cache.example/mini/" + id + "-large.png");
                    o.addProperty("facebookUrl", "https://flyers.example/t/spasp/sp/sp.html?share=facebook&mini=" + id);
                    o.addProperty("tweetUrl", "https://flyers.example/t/spasp/sp/sp.html?share=tweet&mini=" + id);
                    o.addProperty("mixiUrl", "");
                    list.add(o);
                }
            }
        }
        list.sort((a, b) -> b.get("pubDate").getAsString().compareTo(a.get("pubDate").getAsString()));
        return list;
    }

    static String minichiraXml(Map<String, String> q) throws IOException {
        List<JsonObject> all = minichiras(shop(q.get("shopId")), q);
        int size = number(q, "pageSize", 10), page = Math.max(1, number(q, "pageNumber", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), page * size);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><parameter>");
        el(sb, "shopID", q.get("shopId"));
        el(sb, "miniCategory", "");
        el(sb, "pubDateStart", q.get("pubDateStart"));
        el(sb, "pageSize", size);
        el(sb, "pageNumber", page);
        sb.append("</parameter><property>");
        el(sb, "available", all.size());
        el(sb, "startIndex", from + 1);
        el(sb, "endIndex", to);
        el(sb, "status", "1");
        sb.append("</property><shop>");
        el(sb, "id", q.get("shopId"));
        sb.append("</shop><minichiras>");
        for (JsonObject m : all.subList(from, to)) {
            sb.append("<minichira>");
            for (String k : new String[] {"miniId", "miniUrl", "miniCategory", "title", "pubDate", "minichiraImageSmallUrl", "minichiraImageLargeUrl", "description", "niceManager", "facebookUrl", "tweetUrl", "mixiUrl", "imageLinkUrl"}) {
                el(sb, k, str(m, k));
            }
            sb.append("</minichira>");
        }
        return sb.append("</minichiras></data>").toString();
    }

    static String oshiraseXml(Map<String, String> q) throws IOException {
        JsonObject shop = shop(q.get("shopId"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
        el(sb, "baseUrl", "https://image-cache.example/oshirase/");
        if (shop != null) {
            List<JsonObject> list = notices(shop, q.get("suid"));
            sb.append("<shop>");
            el(sb, "id", str(shop, "id"));
            el(sb, "count", list.size());
            sb.append("<oshirases>");
            for (JsonObject n : list) {
                sb.append("<oshirase>");
                for (String k : new String[] {"title", "image", "linkUrl", "body", "pushMsg", "startTime", "endTime", "contentId"}) {
                    el(sb, k, str(n, k));
                }
                sb.append("</oshirase>");
            }
            sb.append("</oshirases></shop>");
        }
        return sb.append("</data>").toString();
    }

    /** A like counts once per user; status 1 when counted, 2 when the user liked it before. */
    static String nice(Map<String, String> q) {
        String miniId = String.valueOf(q.get("miniId"));
        boolean added;
        int count;
        synchronized (likes) {
            Set<String> users = likes.computeIfAbsent(miniId, k -> new HashSet<String>());
            added = users.add(String.valueOf(q.get("suid")));
            count = users.size();
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><property>");
        el(sb, "niceNumber", count);
        el(sb, "shopId", q.get("shopId"));
        el(sb, "status", added ? "1" : "2");
        return sb.append("</property></data>").toString();
    }

    // ---- JSON APIs

    static JsonObject shopDetailJson(Map<String, String> q) throws IOException {
        JsonArray shops = new JsonArray();
        for (JsonObject s : shopsByIds(q.get("shopId"))) {
            JsonObject o = new JsonObject();
            for (String k : new String[] {"id", "name", "zipcode", "tel", "hpUrl", "shopHour", "categoryId", "groupId", "relateUrl1", "relateUrl2", "relateUrl3"}) {
                o.addProperty(k, str(s, k));
            }
            o.addProperty("address", str(s, "address1") + str(s, "address2") + str(s, "address3"));
            for (String k : new String[] {"lat", "lng", "companyId", "coupon", "minichira", "newShop"}) {
                o.add(k, s.get(k));
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : flyers(s)) {
                list.add(c);
            }
            JsonObject chirashis = new JsonObject();
            chirashis.add("chirashi", list);
            o.add("chirashis", chirashis);
            shops.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("info", new JsonObject());
        data.add("shop", shops);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return root;
    }

    static JsonObject minichiraJson(Map<String, String> q) throws IOException {
        JsonObject shop = shop(q.get("shopId"));
        List<JsonObject> all = minichiras(shop, q);
        int size = number(q, "pageSize", 10), page = Math.max(1, number(q, "pageNumber", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), page * size);
        JsonArray list = new JsonArray();
        for (JsonObject m : all.subList(from, to)) {
            list.add(m);
        }
        JsonObject minichiras = new JsonObject();
        minichiras.add("minichira", list);
        JsonObject shopInfo = new JsonObject();
        if (shop != null) {
            shopInfo.addProperty("id", str(shop, "id"));
            shopInfo.addProperty("name", str(shop, "name"));
            shopInfo.addProperty("shopImage", "https://image-cache.example/shop/" + str(shop, "id") + ".png");
            shopInfo.addProperty("shufooSpUrl", str(shop, "hpUrl"));
            shopInfo.addProperty("shufooUrl", str(shop, "hpUrl"));
        }
        JsonObject property = new JsonObject();
        property.addProperty("available", all.size());
        property.addProperty("startIndex", from + 1);
        property.addProperty("endIndex", to);
        property.addProperty("status", shop == null ? "0" : "1");
        property.add("shop", shopInfo);
        JsonObject data = new JsonObject();
        data.add("minichiras", minichiras);
        data.add("property", property);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return root;
    }

    static JsonObject oshiraseJson(Map<String, String> q) throws IOException {
        JsonArray shops = new JsonArray();
        JsonObject shop = shop(q.get("shopId"));
        if (shop != null) {
            JsonArray list = new JsonArray();
            for (JsonObject n : notices(shop, q.get("suid"))) {
                list.add(n);
            }
            JsonObject oshirases = new JsonObject();
            oshirases.add("oshirase", list);
            JsonObject s = new JsonObject();
            s.add("oshirases", oshirases);
            shops.add(s);
        }
        JsonObject data = new JsonObject();
        data.addProperty("baseUrl", "https://image-cache.example/oshirase/");
        data.add("info", new JsonObject());
        data.add("shop", shops);
        JsonArray array = new JsonArray();
        array.add(data);
        JsonObject root = new JsonObject();
        root.add("data", array);
        return root;
    }

    /**
     * Coupon use, recorded once per user: a second use, an unknown notice or one with no coupons
     * left (a limit of 0 or less is unlimited) answer with response.errorMessage.
     */
    static JsonObject useCoupon(Map<String, String> q) throws IOException {
        JsonObject shop = shop(q.get("shopId"));
        String contentId = String.valueOf(q.get("contentId"));
        JsonObject notice = null;
        if (shop != null) {
            for (JsonObject n : notices(shop, q.get("suid"))) {
                if (str(n, "contentId").equals(contentId) && n.get("tearType").getAsInt() == 1) {
                    notice = n;
                }
            }
        }
        String error = null;
        synchronized (couponUses) {
            Set<String> users = couponUses.computeIfAbsent(contentId, k -> new HashSet<String>());
            if (notice == null) {
                error = "このクーポンはご利用いただけません。";
            } else if (users.contains(q.get("suid"))) {
                error = "このクーポンはご利用済みです。";
            } else if (notice.get("limitNumber").getAsLong() > 0 && notice.get("remnant").getAsLong() <= 0) {
                error = "このクーポンの配布は終了しました。";
            } else {
                users.add(q.get("suid"));
            }
        }
        JsonObject root = new JsonObject();
        if (error != null) {
            JsonObject response = new JsonObject();
            response.addProperty("errorMessage", error);
            root.add("response", response);
        } else {
            root.addProperty("status", "1");
        }
        return root;
    }

    /** All-notice list: notices on show for everyone or for the given area (and shop, if given), newest first. */
    static JsonObject allNotices(Map<String, String> q) throws IOException {
        String area = q.get("areaCode");
        String shopId = q.containsKey("shopId") ? q.get("shopId") : "";
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : read("notices.json")) {
            JsonObject n = e.getAsJsonObject();
            JsonArray areas = n.getAsJsonArray("areas");
            boolean inArea = areas.size() == 0 || (area != null && areas.contains(new com.google.gson.JsonPrimitive(area)));
            if (inArea && (shopId.isEmpty() || shopId.equals(str(n, "shopId"))) && current(str(n, "startDate"), str(n, "endDate"))) {
                JsonObject o = n.deepCopy();
                o.remove("areas");
                o.addProperty("thumbnailUrl", str(n, "thumbnail").isEmpty() ? "" : "https://image-cache.example/oshirase/" + str(n, "thumbnail"));
                o.remove("thumbnail");
                list.add(o);
            }
        }
        list.sort((a, b) -> str(b, "startDate").compareTo(str(a, "startDate")));
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("oshirase", array);
        return root;
    }

    /**
     * The settings file; update.notice is set when latest is newer than the app's version. A newer
     * release is announced by the properties standin.update.latest and standin.update.force.
     */
    static JsonObject settings(Map<String, String> q) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "settings.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject update = root.getAsJsonObject("shufoo_setting").getAsJsonObject("update");
        update.addProperty("latest", System.getProperty("standin.update.latest", update.get("latest").getAsString()));
        update.addProperty("force", Boolean.parseBoolean(System.getProperty("standin.update.force", update.get("force").getAsString())));
        boolean newer = compareVersion(update.get("latest").getAsString(), String.valueOf(q.get("appversion"))) > 0;
        update.addProperty("notice", newer);
        update.addProperty("force", newer && update.get("force").getAsBoolean());
        return root;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int n = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    /** Latest dates of the favourite shops' flyers, mini-flyers and notices, and of all notices. */
    static JsonObject topBadge(Map<String, String> q) throws IOException {
        String chirashi = "", minichira = "", oshirase = "", all = "";
        for (JsonObject s : shopsByIds(q.get("shopId"))) {
            for (JsonObject c : flyers(s)) {
                chirashi = max(chirashi, str(c, "publishStartTime"));
            }
            for (JsonObject m : minichiras(s, new HashMap<String, String>())) {
                minichira = max(minichira, str(m, "pubDate"));
            }
            for (JsonObject n : notices(s, "")) {
                oshirase = max(oshirase, str(n, "startTime"));
            }
        }
        for (JsonElement e : allNotices(new HashMap<String, String>()).getAsJsonArray("oshirase")) {
            all = max(all, str(e.getAsJsonObject(), "startDate"));
        }
        JsonObject badge = new JsonObject();
        badge.addProperty("all_oshirase", all);
        badge.addProperty("fav_chirashi", chirashi);
        badge.addProperty("fav_minichira", minichira);
        badge.addProperty("fav_oshirase", oshirase);
        JsonObject root = new JsonObject();
        root.add("badge_info", badge);
        return root;
    }

    static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    /**
     * endPoint.php: the logout and favourite-store APIs answer JSON; every other action is a web
     * page, chosen by its action name.
     */
    static void endPoint(HttpExchange ex, String host, Map<String, String> q) throws IOException {
        if (q.containsKey("action_web2_usermanagement_logoutAPI")) {
            String auth = ex.getRequestHeaders().getFirst("X-IZM-Auth");
            String suid = ex.getRequestHeaders().getFirst("X-IZM-suId");
            boolean signed = auth != null && !auth.isEmpty() && suid != null && !suid.isEmpty();
            JsonObject root = new JsonObject();
            root.addProperty("result", signed ? 0 : 1);
            json(ex, signed ? 200 : 401, root);
            return;
        }
        if (q.containsKey("action_web2_favoriteShop_homePage")) {
            JsonArray info = new JsonArray();
            List<JsonObject> shops = shopsByIds(q.get("shop_id"));
            for (JsonObject s : shops) {
                if (!str(s, "hpUrl").isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("shop_name", str(s, "name"));
                    o.addProperty("url", str(s, "hpUrl"));
                    info.add(o);
                }
            }
            JsonObject root = new JsonObject();
            // 0: pages to show, 1: the shops have no page, 9: no such shop
            root.addProperty("result", shops.isEmpty() ? 9 : info.size() == 0 ? 1 : 0);
            root.add("shop_info", info);
            root.addProperty("msg", "");
            json(ex, 200, root);
            return;
        }
        String action = "";
        for (String k : q.keySet()) {
            if (k.startsWith("action_")) {
                action = k;
            }
        }
        page(ex, host + "/endPoint/" + action, ex.getRequestURI().toString());
    }

    /** A web page from stubs/data/pages/<host>/<path>, or a plain page naming the address. */
    static void page(HttpExchange ex, String name, String url) throws IOException {
        File file = new File(new File(dataDir, "pages"), name.endsWith(".html") ? name : name + ".html");
        if (file.isFile()) {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", f.format(new Date(file.lastModified())));
            send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(file.toPath()));
            return;
        }
        String html = "<html><head><meta charset=\"UTF-8\"><title>stand-in</title></head><body><p>" + escape(name + " " + url) + "</p></body></html>";
        send(ex, 404, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- flyer viewer (paths under /sh/smartphone/viewer/<shopId>/)

    static final String VIEWER = "https://mobile.flyer.example/sh/smartphone/viewer/";

    /** The viewer's settings of a flyer from viewer.json; empty when it has none. */
    static JsonObject viewer(String contentId) throws IOException {
        for (JsonElement e : read("viewer.json")) {
            if (str(e.getAsJsonObject(), "contentId").equals(contentId)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    static String viewerValue(JsonObject v, String key, String def) {
        String value = str(v, key);
        return value.isEmpty() ? def : value;
    }

    /** The flyers that have started of a shop, or of each shop of a comma separated list, ended ones too (the viewer tells those): <shopIds>/chirashi_list.xml. */
    static String viewerList(String path) throws IOException {
        String[] parts = path.split("/");
        String sessionId = Long.toHexString(System.nanoTime());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><chirashis>");
        for (JsonObject s : shopsByIds(parts[parts.length - 2])) {
            String shopId = str(s, "id");
            for (JsonObject c : items(s, "chirashis")) {
                if (time(str(c, "publishStartTime")).after(new Date())) {
                    continue;
                }
                String contentId = str(c, "contentId");
                sb.append("<chirashi>");
                el(sb, "name", contentId);
                el(sb, "chirashiId", str(c, "id"));
                el(sb, "shopId", shopId);
                el(sb, "title", str(c, "title"));
                el(sb, "subtitle", str(s, "name"));
                el(sb, "baseUrl", VIEWER + shopId + "/" + contentId);
                el(sb, "startDate", str(c, "publishStartTime").replace('-', '/'));
                el(sb, "endDate", str(c, "publishEndTime").replace('-', '/'));
                el(sb, "qrLogin", viewerValue(viewer(contentId), "qrLogin", "0"));
                el(sb, "clientId", str(s, "companyId"));
                el(sb, "sessionId", sessionId);
                sb.append("</chirashi>");
            }
        }
        return sb.append("</chirashis>").toString();
    }

    /** A flyer's pages and link display: <shopId>/<contentId>/index/book.xml. Pages are the placeholder pictures' size. */
    static String viewerBook(String path) throws IOException {
        String[] parts = path.split("/");
        JsonObject v = viewer(parts[parts.length - 3]);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><book>");
        el(sb, "pageCount", viewerValue(v, "pageCount", "1"));
        el(sb, "pageWidth", 120);
        el(sb, "pageHeight", 160);
        el(sb, "zoomLevel", 2);
        el(sb, "spread", viewerValue(v, "spread", "0"));
        el(sb, "reverse", viewerValue(v, "reverse", "0"));
        el(sb, "rightAligned", "0");
        el(sb, "hotspotMode", viewerValue(v, "hotspotMode", "0"));
        el(sb, "hotspotColor", viewerValue(v, "hotspotColor", "0xDC2E1A"));
        el(sb, "hotspotStyle", viewerValue(v, "hotspotStyle", ""));
        return sb.append("</book>").toString();
    }

    /** A flyer's links: <shopId>/<contentId>/index/link.xml, with bare ampersands (the app escapes them itself). */
    static String viewerLinks(String path) throws IOException {
        String[] parts = path.split("/");
        JsonObject v = viewer(parts[parts.length - 3]);
        StringBuilder sb = new StringBuilder("<links>");
        if (v.has("links")) {
            for (JsonElement e : v.getAsJsonArray("links")) {
                sb.append("<link>");
                for (String k : new String[] {"page", "x", "y", "w", "h", "adress"}) {
                    sb.append('<').append(k).append('>').append(str(e.getAsJsonObject(), k)).append("</").append(k).append('>');
                }
                sb.append("</link>");
            }
        }
        return sb.append("</links>").toString();
    }

    // ---- plumbing

    static final byte[] GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /** A placeholder picture, its colour taken from the name. */
    static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFF000000 | name.hashCode()));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.WHITE);
        g.fillRect(10, 10, 100, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> params(String rawQuery, Charset charset) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
            }
        }
        return map;
    }

    static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
