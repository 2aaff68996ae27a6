// Stand-in for Google Geocoding and Places nearby search, YouTube commentThreads and the Twitter REST API 1.1 with its OAuth steps.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import server.StandInServer.Reply;
import server.StandInServer.Request;
import server.StandInServer.Upload;

/**
 * The outside web APIs in their documented JSON shapes, at their own paths (a run sends their hosts
 * here): /maps/api/geocode/json, /maps/api/place/nearbysearch/json, /youtube/v3/commentThreads,
 * and Twitter's /1.1/... and /oauth/... (twitter4j's restBaseURL and OAuth URLs point here).
 */
class OutsideApis {

    private final String base;
    private final Backend backend;
    private final List<JsonObject> tweets = new ArrayList<>();
    /** OAuth request token -> [secret, callback, verifier]. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** OAuth access token -> Twitter user. */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private long nextTweetId = 1000;
    private int nextUser = 1;

    OutsideApis(String base, Backend backend) {
        this.base = base;
        this.backend = backend;
        for (JsonElement e : backend.seed.getAsJsonArray("tweets")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject user = twitterUser(Backend.str(t, "screen_name"), Backend.str(t, "name"));
            tweets.add(tweet(user, Backend.str(t, "text"), backend.minutesFromStart(t.get("offset_min").getAsInt()), null, null, null));
        }
    }

    synchronized Reply handle(Request r) {
        switch (r.path) {
            case "maps/api/geocode/json":
                return geocode(r);
            case "maps/api/place/nearbysearch/json":
                return nearby(r);
            case "youtube/v3/commentThreads":
                return commentThreads(r);
            case "oauth/request_token":
                return requestToken(r);
            case "oauth/authenticate":
            case "oauth/authorize":
                return authorize(r);
            case "oauth/access_token":
                return accessToken(r);
            case "1.1/search/tweets.json":
                return search(r);
            case "1.1/statuses/update.json":
            case "1.1/statuses/update_with_media.json":
                return update(r);
            default:
                if (r.path.startsWith("1.1/statuses/retweet/") && r.path.endsWith(".json")) return retweet(r);
                return null;
        }
    }

    // ---- Google

    private Reply geocode(Request r) {
        double[] at = latLng(r.get("latlng"));
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (at == null) {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.addProperty("error_message", "Invalid request. Missing the 'latlng' parameter.");
            reply.add("results", results);
            return Reply.json(reply);
        }
        JsonObject place = null;
        // Google's reverse geocoding takes an API key and returns several address results for any
        // point on land. This stub ignores the key and gives at most one result: the seeded place
        // nearest the point, if it lies under 50 km away. Otherwise it answers ZERO_RESULTS.
        double best = 50_000;
        for (JsonElement e : backend.seed.getAsJsonArray("places")) {
            double d = distance(at, e.getAsJsonObject());
            if (d < best) {
                best = d;
                place = e.getAsJsonObject();
            }
        }
        if (place != null) {
            JsonArray components = new JsonArray();
            components.add(component(Backend.str(place, "name"), "point_of_interest", "establishment"));
            components.add(component(Backend.str(place, "locality"), "locality", "political"));
            components.add(component(Backend.str(place, "county"), "administrative_area_level_2", "political"));
            components.add(component(Backend.str(place, "state"), "administrative_area_level_1", "political"));
            components.add(component(Backend.str(place, "country"), "country", "political"));
            components.add(component(Backend.str(place, "postal_code"), "postal_code"));
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", Backend.str(place, "name") + ", " + Backend.str(place, "locality") + " "
                    + Backend.str(place, "postal_code") + ", " + Backend.str(place, "country"));
            result.add("geometry", geometry(place));
            result.addProperty("place_id", Backend.str(place, "name").replace(' ', '_'));
            results.add(result);
        }
        reply.addProperty("status", place == null ? "ZERO_RESULTS" : "OK");
        reply.add("results", results);
        return Reply.json(reply);
    }

    private Reply nearby(Request r) {
        double[] at = latLng(r.get("location"));
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        double radius;
        try {
            radius = Double.parseDouble(r.get("radius"));
        } catch (NumberFormatException e) {
            radius = -1;
        }
        if (at == null || radius <= 0 || radius > 50_000) {
            reply.add("html_attributions", new JsonArray());
            reply.addProperty("status", "INVALID_REQUEST");
            reply.add("results", results);
            return Reply.json(reply);
        }
        // Google matches keyword against all indexed content of a place and pages results 20 at a
        // time with a next_page_token. This stub ignores the API key and needs keyword and name,
        // joined by a space, to appear as one substring of the seeded name. It returns every match
        // in a single page, nearest first.
        String keyword = (r.get("keyword") + " " + r.get("name")).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : backend.seed.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (distance(at, place) > radius) continue;
            if (!keyword.isEmpty() && !Backend.str(place, "name").toLowerCase(Locale.ROOT).contains(keyword)) continue;
            found.add(place);
        }
        found.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
        for (JsonObject place : found) {
            JsonObject result = new JsonObject();
            result.addProperty("name", Backend.str(place, "name"));
            result.addProperty("place_id", Backend.str(place, "name").replace(' ', '_'));
            result.addProperty("vicinity", Backend.str(place, "locality"));
            result.add("geometry", geometry(place));
            if (!Backend.str(place, "photo_reference").isEmpty()) {
                JsonObject photo = new JsonObject();
                photo.addProperty("photo_reference", Backend.str(place, "photo_reference"));
                photo.addProperty("width", 768);
                photo.addProperty("height", 512);
                photo.add("html_attributions", new JsonArray());
                JsonArray photos = new JsonArray();
                photos.add(photo);
                result.add("photos", photos);
            }
            results.add(result);
        }
        reply.add("html_attributions", new JsonArray());
        reply.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        reply.add("results", results);
        return Reply.json(reply);
    }

    private static JsonObject component(String name, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        c.add("types", t);
        return c;
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres between a point and a place (haversine). */
    private static double distance(double[] at, JsonObject place) {
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(place.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.get("lng").getAsDouble() - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    // ---- YouTube

    private Reply commentThreads(Request r) {
        JsonArray seeded = backend.seed.getAsJsonObject("youtube").getAsJsonArray(r.get("videoId"));
        if (!r.get("part").contains("snippet")) return youtubeError(400, "required", "No filter selected. Expected one of: snippet, id, replies.");
        if (seeded == null) return youtubeError(404, "videoNotFound", "The video identified by the videoId parameter could not be found.");
        // YouTube rejects maxResults outside 1 to 100 and honours pageToken, order and the API
        // key. This stub does none of that and never returns nextPageToken. It takes up to
        // maxResults seeded comments from the end of the seeded list backward, with likeCount and
        // totalReplyCount always 0.
        int max = r.get("maxResults").isEmpty() ? 20 : Integer.parseInt(r.get("maxResults"));
        JsonArray items = new JsonArray();
        for (int i = seeded.size() - 1; i >= 0 && items.size() < max; i--) {
            JsonObject c = seeded.get(i).getAsJsonObject();
            String when = Backend.isoTime(backend.minutesFromStart(c.get("offset_min").getAsInt()));
            JsonObject inner = new JsonObject();
            inner.addProperty("videoId", r.get("videoId"));
            inner.addProperty("authorDisplayName", Backend.str(c, "author"));
            inner.addProperty("authorProfileImageUrl", base + "static/yt" + i + ".png");
            inner.addProperty("textDisplay", Backend.str(c, "text"));
            inner.addProperty("textOriginal", Backend.str(c, "text"));
            inner.addProperty("likeCount", 0);
            inner.addProperty("publishedAt", when);
            inner.addProperty("updatedAt", when);
            JsonObject comment = new JsonObject();
            comment.addProperty("kind", "youtube#comment");
            comment.addProperty("id", r.get("videoId") + "-" + i);
            comment.add("snippet", inner);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("videoId", r.get("videoId"));
            snippet.add("topLevelComment", comment);
            snippet.addProperty("canReply", true);
            snippet.addProperty("totalReplyCount", 0);
            snippet.addProperty("isPublic", true);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#commentThread");
            item.addProperty("id", r.get("videoId") + "-" + i);
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", max);
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", "youtube#commentThreadListResponse");
        reply.add("pageInfo", pageInfo);
        reply.add("items", items);
        return Reply.json(reply);
    }

    private static Reply youtubeError(int status, String reason, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        JsonObject detail = new JsonObject();
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        errors.add(detail);
        error.add("errors", errors);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        Reply out = Reply.json(reply);
        out.status = status;
        return out;
    }

    // ---- Twitter: OAuth 1.0a steps

    private Reply requestToken(Request r) {
        Map<String, String> oauth = oauthHeader(r);
        // Twitter verifies the OAuth signature, timestamp and nonce. This stub only requires a
        // non-empty oauth_consumer_key and checks no signature, here or in the later steps.
        if (oauth.getOrDefault("oauth_consumer_key", "").isEmpty()) return twitterError(401, 32, "Could not authenticate you.");
        String token = "rt" + System.nanoTime();
        String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : r.get("oauth_callback");
        if (callback.isEmpty()) callback = "oob";
        requestTokens.put(token, new String[]{"rs" + System.nanoTime(), callback, null});
        return form("oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0] + "&oauth_callback_confirmed=true");
    }

    /** The sign-in page: the user agrees at once and is sent to the callback with a verifier. */
    private Reply authorize(Request r) {
        String[] pending = requestTokens.get(r.get("oauth_token"));
        if (pending == null) return Reply.status(401, "This request token is unknown or used.");
        pending[2] = "v" + System.nanoTime();
        String target = pending[1] + (pending[1].contains("?") ? "&" : "?") + "oauth_token=" + r.get("oauth_token")
                + "&oauth_verifier=" + pending[2];
        Reply reply = Reply.status(302, "Redirecting to " + target);
        reply.location = target;
        return reply;
    }

    private Reply accessToken(Request r) {
        Map<String, String> oauth = oauthHeader(r);
        String token = oauth.getOrDefault("oauth_token", "");
        String[] pending = requestTokens.get(token);
        String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : r.get("oauth_verifier");
        if (pending == null || pending[2] == null || !pending[2].equals(verifier)) {
            return twitterError(401, 89, "Invalid request token or verifier.");
        }
        requestTokens.remove(token);
        // Each access-token exchange creates a new viewer account, where Twitter would return the
        // account that actually signed in.
        int n = nextUser++;
        JsonObject user = twitterUser("tango_viewer" + n, "TeleTango viewer " + n);
        String access = user.get("id").getAsLong() + "-at" + System.nanoTime();
        accounts.put(access, user);
        return form("oauth_token=" + access + "&oauth_token_secret=as" + System.nanoTime() + "&user_id="
                + user.get("id").getAsLong() + "&screen_name=" + Backend.str(user, "screen_name"));
    }

    // ---- Twitter: tweets

    private Reply search(Request r) {
        // Twitter checks the whole signed request. Here a non-empty consumer key in the header is
        // enough.
        if (oauthHeader(r).getOrDefault("oauth_consumer_key", "").isEmpty()) return twitterError(400, 215, "Bad Authentication data.");
        String q = r.get("q").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return twitterError(400, 25, "Query parameters are missing.");
        int count = r.get("count").isEmpty() ? 15 : Math.min(100, Integer.parseInt(r.get("count")));
        long sinceId = r.get("since_id").isEmpty() ? 0 : Long.parseLong(r.get("since_id"));
        long maxId = r.get("max_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.get("max_id"));
        JsonArray statuses = new JsonArray();
        long top = 0;
        long bottom = 0;
        for (int i = tweets.size() - 1; i >= 0 && statuses.size() < count; i--) {
            JsonObject t = tweets.get(i);
            long id = t.get("id").getAsLong();
            if (id <= sinceId || id > maxId || !matches(t, q)) continue;
            statuses.add(t);
            top = Math.max(top, id);
            bottom = bottom == 0 ? id : Math.min(bottom, id);
        }
        String query;
        try {
            query = URLEncoder.encode(r.get("q"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("completed_in", 0.001);
        meta.addProperty("max_id", top);
        meta.addProperty("max_id_str", String.valueOf(top));
        meta.addProperty("since_id", sinceId);
        meta.addProperty("since_id_str", String.valueOf(sinceId));
        meta.addProperty("query", query);
        meta.addProperty("count", count);
        meta.addProperty("refresh_url", "?since_id=" + top + "&q=" + query + "&include_entities=1");
        if (statuses.size() == count) meta.addProperty("next_results", "?max_id=" + (bottom - 1) + "&q=" + query + "&count=" + count + "&include_entities=1");
        JsonObject reply = new JsonObject();
        reply.add("statuses", statuses);
        reply.add("search_metadata", meta);
        return Reply.json(reply);
    }

    /** Every word of the query is in the tweet's text, user name or screen name. */
    private static boolean matches(JsonObject tweet, String q) {
        JsonObject user = tweet.getAsJsonObject("user");
        String text = (Backend.str(tweet, "text") + " " + Backend.str(user, "name") + " @" + Backend.str(user, "screen_name")).toLowerCase(Locale.ROOT);
        for (String word : q.split("\\s+")) {
            // Twitter treats OR as either-word and a leading minus as exclusion. This stub just
            // skips such words, so "a OR b" requires both a and b, and "-c" excludes nothing.
            if (word.equals("or") || word.startsWith("-")) continue;
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private Reply update(Request r) {
        JsonObject user = caller(r);
        if (user == null) return twitterError(401, 89, "Invalid or expired token.");
        String text = r.get("status");
        if (text.trim().isEmpty()) return twitterError(400, 170, "Missing required parameter: status.");
        // Twitter counts a weighted length, where a link counts as 23 and many CJK characters
        // count twice. This stub counts plain code points against the 280 limit.
        if (text.codePointCount(0, text.length()) > 280) return twitterError(403, 186, "Tweet needs to be a bit shorter.");
        for (JsonObject t : tweets) {
            if (t.getAsJsonObject("user").get("id").equals(user.get("id")) && Backend.str(t, "text").equals(text)) {
                return twitterError(403, 187, "Status is a duplicate.");
            }
        }
        JsonObject replyTo = null;
        if (!r.get("in_reply_to_status_id").isEmpty()) {
            replyTo = find(Long.parseLong(r.get("in_reply_to_status_id")));
            if (replyTo == null) return twitterError(404, 144, "No status found with that ID.");
        }
        Upload media = r.files.containsKey("media[]") ? r.files.get("media[]") : r.files.get("media");
        String mediaUrl = media == null ? null : backend.store(media);
        JsonObject t = tweet(user, text, System.currentTimeMillis(), replyTo, null, mediaUrl);
        tweets.add(t);
        return Reply.json(t);
    }

    private Reply retweet(Request r) {
        JsonObject user = caller(r);
        if (user == null) return twitterError(401, 89, "Invalid or expired token.");
        String idText = r.path.substring("1.1/statuses/retweet/".length(), r.path.length() - ".json".length());
        JsonObject original;
        try {
            original = find(Long.parseLong(idText));
        } catch (NumberFormatException e) {
            original = null;
        }
        if (original == null) return twitterError(404, 144, "No status found with that ID.");
        for (JsonObject t : tweets) {
            if (t.has("retweeted_status") && t.getAsJsonObject("retweeted_status").get("id").equals(original.get("id"))
                    && t.getAsJsonObject("user").get("id").equals(user.get("id"))) {
                return twitterError(403, 327, "You have already retweeted this Tweet.");
            }
        }
        original.addProperty("retweet_count", original.get("retweet_count").getAsInt() + 1);
        JsonObject t = tweet(user, "RT @" + Backend.str(original.getAsJsonObject("user"), "screen_name") + ": " + Backend.str(original, "text"),
                System.currentTimeMillis(), null, original, null);
        tweets.add(t);
        return Reply.json(t);
    }

    private JsonObject find(long id) {
        for (JsonObject t : tweets) {
            if (t.get("id").getAsLong() == id) return t;
        }
        return null;
    }

    private JsonObject caller(Request r) {
        return accounts.get(oauthHeader(r).getOrDefault("oauth_token", ""));
    }

    private JsonObject tweet(JsonObject user, String text, long when, JsonObject replyTo, JsonObject retweeted, String mediaUrl) {
        long id = nextTweetId++;
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject t = new JsonObject();
        t.addProperty("created_at", f.format(new Date(when)));
        t.addProperty("id", id);
        t.addProperty("id_str", String.valueOf(id));
        t.addProperty("text", text);
        t.addProperty("source", "<a href=\"" + base + "\" rel=\"nofollow\">TeleTango</a>");
        t.addProperty("truncated", false);
        // Twitter sends null for these reply fields when a tweet is not a reply. This stub sends
        // -1 for the two ids.
        t.addProperty("in_reply_to_status_id", replyTo == null ? -1 : replyTo.get("id").getAsLong());
        t.addProperty("in_reply_to_user_id", replyTo == null ? -1 : replyTo.getAsJsonObject("user").get("id").getAsLong());
        t.addProperty("in_reply_to_screen_name", replyTo == null ? null : Backend.str(replyTo.getAsJsonObject("user"), "screen_name"));
        t.add("user", user);
        t.addProperty("retweet_count", 0);
        t.addProperty("favorite_count", 0);
        t.addProperty("favorited", false);
        t.addProperty("retweeted", retweeted != null);
        // The language is fixed at en here, where Twitter detects it from the text.
        t.addProperty("lang", "en");
        if (retweeted != null) t.add("retweeted_status", retweeted);
        JsonObject entities = new JsonObject();
        JsonArray hashtags = new JsonArray();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\w+)").matcher(text);
        while (m.find()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("text", m.group(1));
            tag.add("indices", indices(m.start(), m.end()));
            hashtags.add(tag);
        }
        entities.add("hashtags", hashtags);
        // urls and user_mentions stay empty even when the text has links or @mentions, unlike
        // Twitter, which fills them. Only hashtags are parsed.
        entities.add("urls", new JsonArray());
        entities.add("user_mentions", new JsonArray());
        entities.add("symbols", new JsonArray());
        if (mediaUrl != null) {
            JsonObject media = new JsonObject();
            media.addProperty("id", id);
            media.addProperty("id_str", String.valueOf(id));
            media.addProperty("type", "photo");
            media.addProperty("media_url", mediaUrl);
            media.addProperty("media_url_https", mediaUrl);
            media.addProperty("url", mediaUrl);
            media.addProperty("display_url", mediaUrl);
            media.addProperty("expanded_url", mediaUrl);
            media.add("indices", indices(text.length(), text.length()));
            media.add("sizes", new JsonObject());
            JsonArray list = new JsonArray();
            list.add(media);
            entities.add("media", list);
        }
        t.add("entities", entities);
        return t;
    }

    private static JsonArray indices(int from, int to) {
        JsonArray a = new JsonArray();
        a.add(from);
        a.add(to);
        return a;
    }

    private JsonObject twitterUser(String screenName, String name) {
        for (JsonObject t : tweets) {
            if (Backend.str(t.getAsJsonObject("user"), "screen_name").equals(screenName)) return t.getAsJsonObject("user");
        }
        for (JsonObject u : accounts.values()) {
            if (Backend.str(u, "screen_name").equals(screenName)) return u;
        }
        long id = 5000 + (screenName.hashCode() & 0xffff);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("id_str", String.valueOf(id));
        u.addProperty("name", name);
        u.addProperty("screen_name", screenName);
        u.addProperty("profile_image_url", base + "static/tw" + id + ".png");
        u.addProperty("profile_image_url_https", base + "static/tw" + id + ".png");
        u.addProperty("created_at", "Mon Jan 01 00:00:00 +0000 2018");
        u.addProperty("protected", false);
        u.addProperty("verified", false);
        // These counts are fixed at 0 and never rise as the user posts or gains followers, unlike
        // Twitter's live figures.
        u.addProperty("followers_count", 0);
        u.addProperty("friends_count", 0);
        u.addProperty("statuses_count", 0);
        return u;
    }

    private static Map<String, String> oauthHeader(Request r) {
        Map<String, String> out = new HashMap<>();
        if (r.authorization == null || !r.authorization.startsWith("OAuth ")) return out;
        for (String part : r.authorization.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String value = part.substring(eq + 1).trim().replace("\"", "");
            try {
                out.put(part.substring(0, eq).trim(), java.net.URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static Reply form(String text) {
        return Reply.bytes("application/x-www-form-urlencoded", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply twitterError(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        Reply reply = Reply.json(body);
        reply.status = status;
        return reply;
    }
}
