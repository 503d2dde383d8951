/*
 * Stand-in for the NewsDeck app's backend API, used for runs and tests on this machine: the
 * read-only catalogue (config, keywords, articles, home composition) loaded from catalogue.json
 * beside this class, with publication dates placed relative to the moment the server starts.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Catalogue {

    private static final long HOUR = 3600000L;

    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx", Locale.ROOT);

    private final String mediaUrl;
    private final String pageUrl;
    private final JsonObject config;
    private final JsonObject pages;
    private final JsonObject home;
    private final JsonArray keywordList;
    private final Map<Long, JsonObject> keywords = new LinkedHashMap<>();
    private final Map<Long, JsonObject> articles = new LinkedHashMap<>();
    private final Map<Long, Long> published = new LinkedHashMap<>();
    /** Article ids, newest first. */
    private final List<Long> newestFirst = new ArrayList<>();
    /** The names under media/ of the pictures the catalogue gives. */
    private final Set<String> pictures = new HashSet<>();

    Catalogue(String apiUrl, long now) throws IOException {
        mediaUrl = apiUrl + "media/";
        pageUrl = apiUrl + "page/";
        final String text = new String(read("catalogue.json"), StandardCharsets.UTF_8)
                .replace("{media}", mediaUrl)
                .replace("{page}", pageUrl);
        final JsonObject root = new Gson().fromJson(text, JsonObject.class);
        config = root.getAsJsonObject("config");
        pages = root.getAsJsonObject("pages");
        home = root.getAsJsonObject("home");
        keywordList = root.getAsJsonArray("keywords");
        for (JsonElement keyword : keywordList) {
            keywords.put(keyword.getAsJsonObject().get("uid").getAsLong(), keyword.getAsJsonObject());
        }
        // An age under a day is scaled into the part of today already gone, so "today" holds
        // even just after midnight; older ones are simply that many hours back.
        final ZoneId zone = ZoneId.systemDefault();
        final long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        for (JsonElement element : root.getAsJsonArray("articles")) {
            final JsonObject article = element.getAsJsonObject();
            final long id = article.get("id").getAsLong();
            final double hours = article.get("h").getAsDouble();
            articles.put(id, article);
            published.put(id, hours < 24 ? midnight + (long) ((now - midnight) * (1 - hours / 24))
                    : now - (long) (hours * HOUR));
            newestFirst.add(id);
        }
        Collections.sort(newestFirst, (a, b) -> published.get(a).equals(published.get(b))
                ? Long.compare(b, a) : Long.compare(published.get(b), published.get(a)));
        // The articles' images, the brands' logos and tweet accounts' pictures as the app names
        // them (base URL, "/", label, extension), and the links' icons
        for (long id : newestFirst) {
            for (JsonElement image : article(id, false).getAsJsonArray("images")) {
                pictures.add(str(image.getAsJsonObject(), "name"));
            }
        }
        for (JsonObject keyword : keywords.values()) {
            final int rub = keyword.get("rub").getAsInt();
            if (rub == 2 || rub == 3) {
                pictures.add((str(config, rub == 2 ? "imageBaseLogoUrl" : "imageBaseTweetUrl") + "/" + str(keyword, "label")
                        + (rub == 2 ? ".png" : ".jpg")).substring(mediaUrl.length()));
            }
        }
        for (JsonElement link : config.getAsJsonObject("menu").getAsJsonArray("links")) {
            pictures.add(str(link.getAsJsonObject(), "iconUrl").substring(mediaUrl.length()));
        }
    }

    /** A file beside this class, read from the class path. */
    static byte[] read(String resource) throws IOException {
        try (InputStream in = Catalogue.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("resource not found beside ApiServer: " + resource);
            }
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Dates in ISO-8601, as the app's DateTimeUtils.PATTERN_ISO8601 reads them: local time of this
     * JVM with its offset, e.g. "2017-05-03T14:30:00.000+02:00".
     */
    static JsonElement date(Long millis) {
        if (millis == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())));
    }

    String mediaUrl() {
        return mediaUrl;
    }

    JsonObject config() {
        return config;
    }

    JsonArray keywords() {
        return keywordList;
    }

    /** Whether the catalogue gives a picture of this name under media/. */
    boolean givesPicture(String name) {
        return pictures.contains(name);
    }

    boolean hasArticle(long id) {
        return articles.containsKey(id);
    }

    /**
     * Article ids matching the /article/list filters, newest first; null or empty filters let
     * everything through.
     */
    List<Long> find(Collection<Integer> statuses, Collection<Long> keywordIds, Long after, Long before, String expr) {
        final List<Long> found = new ArrayList<>();
        final String needle = expr == null ? null : expr.toLowerCase(Locale.ROOT);
        for (long id : newestFirst) {
            final JsonObject article = articles.get(id);
            final long date = published.get(id);
            if ((statuses.isEmpty() || statuses.contains(article.get("s").getAsInt()))
                    && (keywordIds.isEmpty() || hasKeyword(article, keywordIds))
                    && (after == null || date >= after) && (before == null || date <= before)
                    && (needle == null || (str(article, "title") + "\n" + str(article, "text"))
                            .toLowerCase(Locale.ROOT).contains(needle))) {
                found.add(id);
            }
        }
        return found;
    }

    private static boolean hasKeyword(JsonObject article, Collection<Long> keywordIds) {
        for (JsonElement uid : article.getAsJsonArray("kw")) {
            if (keywordIds.contains(uid.getAsLong())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Article JSON the app reads; with links, also the duplicates and a tweet's associated
     * article (those without links of their own).
     */
    JsonObject article(long id, boolean withLinks) {
        final JsonObject source = articles.get(id);
        final long date = published.get(id);
        final String title = str(source, "title");
        final int status = source.get("s").getAsInt();
        final JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("title", title);
        article.addProperty("content", str(source, "text"));
        article.addProperty("city", str(source, "city"));
        article.addProperty("country", str(source, "country"));
        article.addProperty("countrycode", str(source, "countrycode"));
        article.addProperty("url", pageUrl + id);
        article.addProperty("extUrl", pageUrl + id);
        article.addProperty("extUrlAmp", source.has("amp") ? pageUrl + id + "?amp=1" : "");
        article.addProperty("type", source.get("t").getAsLong());
        article.addProperty("status", status);
        article.addProperty("flag", source.has("dup") ? 2 : 0);
        article.addProperty("layout", 0);
        article.add("published", date(date));
        final JsonArray images = new JsonArray();
        final int imageCount = source.has("img") ? source.get("img").getAsInt() : status == 3 ? 0 : 1;
        for (int i = 1; i <= imageCount; i++) {
            final JsonObject image = new JsonObject();
            image.addProperty("url", mediaUrl + "article-" + id + "-" + i + ".jpg");
            image.addProperty("name", "article-" + id + "-" + i + ".jpg");
            image.addProperty("legend", title);
            image.addProperty("usage", i == 1 ? 2 : 1);
            images.add(image);
        }
        article.add("images", images);
        final JsonArray videos = new JsonArray();
        if (source.has("video")) {
            final JsonObject video = new JsonObject();
            video.addProperty("id", id * 10);
            video.addProperty("url", str(source.getAsJsonObject("video"), "url"));
            video.addProperty("type", str(source.getAsJsonObject("video"), "type"));
            video.addProperty("legend", title);
            videos.add(video);
        }
        article.add("videos", videos);
        final JsonArray articleKeywords = new JsonArray();
        for (JsonElement uid : source.getAsJsonArray("kw")) {
            articleKeywords.add(keywords.get(uid.getAsLong()));
        }
        article.add("keywords", articleKeywords);
        final JsonArray duplicates = new JsonArray();
        if (withLinks && source.has("dup")) {
            for (JsonElement duplicate : source.getAsJsonArray("dup")) {
                duplicates.add(article(duplicate.getAsLong(), false));
            }
        }
        article.add("duplicates", duplicates);
        article.add("associateArticle", withLinks && source.has("assoc")
                ? article(source.get("assoc").getAsLong(), false) : JsonNull.INSTANCE);
        return article;
    }

    JsonArray articles(Iterable<Long> ids) {
        final JsonArray list = new JsonArray();
        for (long id : ids) {
            list.add(article(id, true));
        }
        return list;
    }

    /** The Home object: its article ids and keyword uids replaced by the objects. */
    JsonObject home() {
        final JsonObject result = new JsonObject();
        result.add("currently", articles(ids(home.getAsJsonArray("currently"))));
        result.add("tweets", articles(ids(home.getAsJsonArray("tweets"))));
        final JsonArray rubrics = new JsonArray();
        for (JsonElement element : home.getAsJsonArray("rubrics")) {
            final JsonObject source = element.getAsJsonObject();
            final JsonObject rubric = new JsonObject();
            rubric.add("rubid", source.get("rubid"));
            rubric.add("keywordid", source.get("keywordid"));
            rubric.add("rubname", source.get("rubname"));
            rubric.add("articles", articles(ids(source.getAsJsonArray("articles"))));
            rubrics.add(rubric);
        }
        result.add("rubrics", rubrics);
        final JsonArray trends = new JsonArray();
        for (long uid : ids(home.getAsJsonArray("trends"))) {
            trends.add(keywords.get(uid));
        }
        result.add("trends", trends);
        return result;
    }

    /** A small HTML page for an article id or a named page of the catalogue, or null. */
    String page(String name) {
        JsonObject source = pages.has(name) ? pages.getAsJsonObject(name) : null;
        if (source == null && name.matches("\\d{1,18}")) {
            source = articles.get(Long.parseLong(name));
        }
        if (source == null) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(str(source, "title"))
                + "</title></head><body><h1>" + html(str(source, "title")) + "</h1><p>"
                + html(str(source, "text")) + "</p></body></html>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static List<Long> ids(JsonArray array) {
        final List<Long> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(element.getAsLong());
        }
        return ids;
    }
}
