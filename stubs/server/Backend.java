// Stand-in for the app's backend endpoints (ApiCentralTT and FacebookManager), with its data kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import server.StandInServer.Reply;
import server.StandInServer.Request;
import server.StandInServer.Upload;

/** The app's backend: answers from the seed data and from what the app has sent. */
class Backend {

    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    final String base;
    final JsonObject seed;
    private final long startedAt = System.currentTimeMillis();
    private final JsonArray channels;
    private final Map<String, JsonObject> programs = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> likers = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, Set<String>> watching = new HashMap<>();
    private final Map<String, Set<String>> watched = new HashMap<>();
    private final List<JsonObject> conversations = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> listings = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextId = 1;

    Backend(String base) {
        this.base = base;
        this.seed = readSeed(base);
        channels = seed.getAsJsonArray("channels");
        for (JsonElement e : seed.getAsJsonArray("programs")) {
            programs.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.add("friends", new JsonArray());
            users.put(str(u, "app_user_id"), u);
            for (JsonElement p : u.getAsJsonArray("watching")) checkIn(str(u, "app_user_id"), p.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("conversations")) {
            JsonObject c = e.getAsJsonObject();
            addConversation(str(c, "author"), str(c, "program_id"), str(c, "type"), "", str(c, "text"), null,
                    minutesFromStart(c.get("offset_min").getAsInt()));
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("created", isoTime(minutesFromStart(n.remove("offset_min").getAsInt())));
            n.addProperty("to", "");
            notifications.add(n);
        }
    }

    private static JsonObject readSeed(String base) {
        try (InputStream in = Backend.class.getClassLoader().getResourceAsStream("server/seed.json")) {
            if (in == null) throw new IllegalStateException("server/seed.json is not on the class path");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Reply handle(Request r) {
        String path = r.path;
        if (path.startsWith("static/")) return placeholder(path);
        if (path.startsWith("uploads/")) {
            Upload u = uploads.get(path.split("/")[1]);
            return u == null ? Reply.status(404, "no such upload") : Reply.bytes(u.contentType, u.data);
        }
        if (!path.startsWith("api/")) return null;
        path = path.substring(4);
        // The app sends the same resources with and without an api version prefix.
        String plain = path.replaceFirst("^(v2|v3)/", "");
        JsonObject user = null;
        if (!r.get("app_user_id").isEmpty()) {
            user = users.get(r.get("app_user_id"));
            if (user == null || !str(user, "apikey").equals(r.get("apikey"))) return error(401, "Invalid apikey or app_user_id");
        }
        switch (plain) {
            case "V2/init":
                return init(r);
            case "listing/channels":
                return ok().add("list", channels).reply();
            case "programs/lounge_v2":
                return lounge(r, user);
            case "programs":
                return "PUT".equals(r.method) ? checkOut(r, user) : programView(r, user);
            case "programs/checkout":
                return checkOut(r, user);
            case "comments":
                return comment(r, user);
            case "programs/favorite":
                return favorite(r, user);
            case "comments/like":
                return likeComment(r, user);
            case "channels/getall":
                return epg(r);
            case "prefixProgramSearches":
            case "programSearches":
                return search(r, user, plain.startsWith("prefix"), path.startsWith("v3/") || plain.startsWith("prefix"));
            case "programs/addLoungeProgram":
                return addLoungeProgram(r, user);
            case "feeds":
            case "programs/feeds":
                return feeds(r);
            case "notifications":
                return notifications(r, user);
            case "programs/description":
                return description(r);
            case "AllChats":
                return chats(r, user, true);
            case "chats":
                return chats(r, user, false);
            case "gamification/programLeaderBoards":
                return programLeaderboard(r, user);
            case "coupons":
                return coupons(user);
            case "users/editProfile":
                return editProfile(r, user);
            case "gamification/V2/userWalls":
                return userWall(r, user);
            case "gamification/V2/globalLeaderBoards":
                return globalLeaderboard(r, user);
            case "users/publish":
                return publish(r, user);
            case "users/facebook":
                return "PUT".equals(r.method) ? facebookFriends(r, user) : facebookRegister(r);
            default:
                return null;
        }
    }

    /** The settings (keyed as the app stores them) of the app that app_name names. */
    private Reply init(Request r) {
        JsonObject settings = seed.getAsJsonObject("settings").getAsJsonObject(r.get("app_name"));
        return settings == null ? error(404, "No such app: " + r.get("app_name")) : Reply.json(settings);
    }

    // ---- lounge, programs, check-in

    private Reply lounge(Request r, JsonObject user) {
        int page;
        int size;
        try {
            page = Integer.parseInt(r.get("page_number"));
            size = r.get("page_size").isEmpty() ? 15 : Integer.parseInt(r.get("page_size"));
        } catch (NumberFormatException e) {
            return error(400, "page_number and page_size must be numbers");
        }
        String category = r.get("category");
        Set<String> channelIds = null;
        if (!"1".equals(r.get("all_channel_data")) && !r.get("channel_id").isEmpty()) {
            JsonObject channel = findChannel(channels, r.get("channel_id"));
            if (channel == null) return error(404, "No such channel: " + r.get("channel_id"));
            channelIds = new HashSet<>();
            channelIds.add(str(channel, "id"));
            if ("1".equals(r.get("all_subchannel_data"))) collectChannelIds(channel.getAsJsonArray("subChannels"), channelIds);
        }
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject p : programs.values()) {
            JsonObject channel = findChannel(channels, str(p, "channel_id"));
            if (channelIds != null && !channelIds.contains(str(p, "channel_id"))) continue;
            // A named channel chooses the programs; else the category narrows them.
            if (channelIds == null && !category.isEmpty() && (channel == null || !category.equals(str(channel, "category")))) continue;
            selected.add(p);
        }
        long now = System.currentTimeMillis();
        // Live programs first, then the coming ones by start, then the past ones, latest first.
        selected.sort(Comparator.comparingLong((JsonObject p) -> isLive(p, now) ? 0 : start(p) > now ? 1 : 2)
                .thenComparingLong(p -> start(p) > now ? start(p) : -start(p)));
        JsonArray pageItems = new JsonArray();
        for (int i = page * size; i < Math.min(selected.size(), (page + 1) * size); i++) {
            pageItems.add(programJson(selected.get(i), user));
        }
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonElement e : channels) {
            String c = str(e.getAsJsonObject(), "category");
            byCategory.computeIfAbsent(c, k -> new JsonArray()).add(e);
        }
        JsonArray categoryMap = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject first = e.getValue().get(0).getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("category_name", e.getKey());
            c.addProperty("is_default", categoryMap.size() == 0 ? "1" : "0");
            c.add("channels", e.getValue());
            c.add("genres", new JsonArray());
            c.addProperty("background_color_start", str(first, "background_color_start"));
            c.addProperty("background_color_center", str(first, "background_color_center"));
            c.addProperty("background_color_end", str(first, "background_color_end"));
            c.addProperty("program_title_color", str(first, "program_title_color"));
            c.addProperty("logo_image_url_selected", str(first, "logo_image_url"));
            c.addProperty("logo_image_url_unselected", str(first, "logo_image_url"));
            c.addProperty("brand_logo_url", "");
            categoryMap.add(c);
        }
        // Every channel, whatever the category: the app builds its grid and left menu from them.
        return ok().add("channels", channels).add("loungePrograms", pageItems).add("list", new JsonArray())
                .add("next_page_number", page + 1).add("sessionid", "lounge-" + r.get("unique_id"))
                .add("presence", "1").add("channel_id", r.get("channel_id")).add("unique_id", r.get("unique_id"))
                .add("category_channel_map", categoryMap).add("category_genre_map", new JsonArray())
                .add("friendsfootprint", footprint(user, friendsOf(user))).reply();
    }

    private Reply programView(Request r, JsonObject user) {
        JsonObject p = programs.get(r.get("program_id"));
        if (p == null) return error(404, "No such program: " + r.get("program_id"));
        String sessionId = r.get("unique_id") + "-" + r.get("program_id");
        if (!"refresh".equals(r.get("type"))) {
            checkIn(user == null ? "" : str(user, "app_user_id"), str(p, "id"));
            sessionId = "session-" + nextId++;
        }
        String me = user == null ? "" : str(user, "app_user_id");
        JsonArray publicPosts = new JsonArray();
        JsonArray friendsPosts = new JsonArray();
        int positive = 0;
        int negative = 0;
        for (int i = conversations.size() - 1; i >= 0; i--) {
            JsonObject c = conversations.get(i);
            if (!str(c, "program_id").equals(str(p, "id"))) continue;
            if ("program".equals(str(c, "type"))) {
                publicPosts.add(conversationJson(c, me));
                int mood = mood(str(c, "text"));
                if (mood > 0) positive++;
                if (mood < 0) negative++;
            } else if (canSee(c, user)) {
                friendsPosts.add(conversationJson(c, me));
            }
        }
        JsonArray likerList = new JsonArray();
        for (String id : likers.getOrDefault(str(p, "id"), new HashSet<>())) likerList.add(friendJson(users.get(id)));
        return ok().add("sessionid", sessionId).add("program", programJson(p, user))
                .add("conversations", publicPosts).add("friendsconversations", friendsPosts)
                .add("insert_videos", p.has("insert_videos") ? p.get("insert_videos") : new JsonArray())
                .add("like_user_list", likerList)
                .add("computed_sentiment_value", positive > negative ? "positive" : negative > positive ? "negative" : "neutral")
                .reply();
    }

    private Reply checkOut(Request r, JsonObject user) {
        if (!programs.containsKey(r.get("program_id"))) return error(404, "No such program: " + r.get("program_id"));
        if (user != null) watching.getOrDefault(str(user, "app_user_id"), new HashSet<>()).remove(r.get("program_id"));
        return ok().add("responseMessage", "Checked out").add("program_id", r.get("program_id")).reply();
    }

    private void checkIn(String userId, String programId) {
        views.merge(programId, 1, Integer::sum);
        if (userId.isEmpty()) return;
        watching.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(programId);
        watched.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(programId);
    }

    private Reply description(Request r) {
        JsonObject p = programs.get(r.get("program_id"));
        if (p == null) return error(404, "No such program: " + r.get("program_id"));
        if (str(p, "description").isEmpty()) return error(404, "This program has no description");
        return ok().add("description", str(p, "description")).reply();
    }

    private Reply feeds(Request r) {
        if (!programs.containsKey(r.get("program_id"))) return error(404, "No such program: " + r.get("program_id"));
        JsonElement feed = seed.getAsJsonObject("feeds").get(r.get("program_id"));
        if (feed == null) return error(404, "This program has no feed");
        return ok().add("data", feed).reply();
    }

    private Reply favorite(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in to like a program");
        if (!programs.containsKey(r.get("program_id"))) return error(404, "No such program: " + r.get("program_id"));
        Set<String> set = likers.computeIfAbsent(r.get("program_id"), k -> new LinkedHashSet<>());
        set.add(str(user, "app_user_id"));
        return ok().add("responseMessage", "Liked").add("nbr_favs", set.size()).add("is_favorite", 1).reply();
    }

    // ---- conversations

    private Reply comment(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in to post");
        String type = r.get("type");
        if (!programs.containsKey(r.get("program_id"))) return error(404, "No such program: " + r.get("program_id"));
        if (!Arrays.asList("program", "friendsprogram", "chat").contains(type)) return error(400, "Unknown comment type: " + type);
        String dest = r.get("dest_app_user_id");
        if ("chat".equals(type) && !users.containsKey(dest)) return error(404, "No such user to chat with: " + dest);
        Upload file = r.files.get("fileToUpload");
        if (r.get("text").trim().isEmpty() && file == null) return error(400, "Empty comment");
        String me = str(user, "app_user_id");
        addConversation(me, r.get("program_id"), type, dest, r.get("text"), file, System.currentTimeMillis());
        if ("chat".equals(type)) {
            JsonObject n = new JsonObject();
            n.addProperty("id", "n" + nextId++);
            n.addProperty("type", "chat");
            n.addProperty("action", r.get("program_id"));
            n.addProperty("title_text", str(user, "name"));
            n.addProperty("body_text", r.get("text"));
            n.addProperty("name", str(user, "name"));
            n.addProperty("profile_pic_url", str(user, "profile_pic_url"));
            n.addProperty("thumnail", str(user, "profile_pic_url"));
            n.addProperty("conversation_id", str(conversations.get(conversations.size() - 1), "conversation_id"));
            n.addProperty("created", isoTime(System.currentTimeMillis()));
            n.addProperty("to", dest);
            notifications.add(n);
        }
        JsonArray list = new JsonArray();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            JsonObject c = conversations.get(i);
            if (!str(c, "program_id").equals(r.get("program_id")) || !str(c, "type").equals(type)) continue;
            if ("chat".equals(type) && !isChatBetween(c, me, dest)) continue;
            if (canSee(c, user)) list.add(conversationJson(c, me));
        }
        return ok().add("responseMessage", "Posted").add("list", list).reply();
    }

    private void addConversation(String author, String programId, String type, String dest, String text, Upload file, long created) {
        JsonObject c = new JsonObject();
        c.addProperty("conversation_id", String.valueOf(nextId++));
        c.addProperty("author", author);
        c.addProperty("program_id", programId);
        c.addProperty("type", type);
        c.addProperty("dest", dest);
        c.addProperty("text", text);
        c.addProperty("created", created);
        if (file != null) {
            String url = store(file);
            c.addProperty("url", url);
            c.addProperty("thumbnail", url);
            c.addProperty("mime_type", file.contentType);
        }
        c.add("likers", new JsonArray());
        conversations.add(c);
    }

    private Reply likeComment(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in to like a comment");
        for (JsonObject c : conversations) {
            if (!str(c, "conversation_id").equals(r.get("conversation_id"))) continue;
            JsonArray likersOfComment = c.getAsJsonArray("likers");
            likersOfComment.remove(user.get("app_user_id"));
            if ("true".equals(r.get("like"))) likersOfComment.add(str(user, "app_user_id"));
            return ok().add("conversation_id", str(c, "conversation_id")).add("likes", likersOfComment.size()).reply();
        }
        return error(404, "No such conversation: " + r.get("conversation_id"));
    }

    private Reply chats(Request r, JsonObject user, boolean all) {
        if (user == null) return error(401, "Please log in to read chats");
        String me = str(user, "app_user_id");
        String dest = r.params.containsKey("dest_app_user") ? r.get("dest_app_user") : r.get("dest_app_user_id");
        int limit = r.get("limit").isEmpty() ? 20 : Integer.parseInt(r.get("limit"));
        int page = r.get("page").isEmpty() ? 0 : Integer.parseInt(r.get("page"));
        List<JsonObject> found = new ArrayList<>();
        for (int i = conversations.size() - 1; i >= 0; i--) {
            JsonObject c = conversations.get(i);
            if (!"chat".equals(str(c, "type"))) continue;
            if (!r.get("program_id").isEmpty() && !str(c, "program_id").equals(r.get("program_id"))) continue;
            if (all ? isChatBetween(c, me, null) : isChatBetween(c, me, dest)) found.add(c);
        }
        JsonArray list = new JsonArray();
        for (int i = page * limit; i < Math.min(found.size(), (page + 1) * limit); i++) list.add(conversationJson(found.get(i), me));
        return ok().add("list", list).reply();
    }

    private boolean isChatBetween(JsonObject c, String me, String other) {
        String a = str(c, "author");
        String b = str(c, "dest");
        if (other == null) return a.equals(me) || b.equals(me);
        return (a.equals(me) && b.equals(other)) || (a.equals(other) && b.equals(me));
    }

    /** Public posts are for all; friends' posts for the author and the author's friends; chats for the two users. */
    private boolean canSee(JsonObject c, JsonObject user) {
        String type = str(c, "type");
        if ("program".equals(type)) return true;
        if (user == null) return false;
        String me = str(user, "app_user_id");
        if ("chat".equals(type)) return isChatBetween(c, me, null);
        return str(c, "author").equals(me) || friendsOf(user).contains(str(c, "author"));
    }

    private JsonObject conversationJson(JsonObject c, String me) {
        JsonObject author = users.get(str(c, "author"));
        JsonObject out = new JsonObject();
        out.addProperty("conversation_id", str(c, "conversation_id"));
        out.addProperty("app_user_id", str(c, "author"));
        out.addProperty("dest_app_user_id", str(c, "dest"));
        out.addProperty("fb_user_id", str(author, "fb_user_id"));
        out.addProperty("name", str(author, "name"));
        out.addProperty("profile_pic_url", str(author, "profile_pic_url"));
        out.addProperty("text", str(c, "text"));
        out.addProperty("created", time(c.get("created").getAsLong()));
        JsonArray likersOfComment = c.getAsJsonArray("likers");
        out.addProperty("likes", String.valueOf(likersOfComment.size()));
        out.addProperty("has_liked", likersOfComment.contains(new com.google.gson.JsonPrimitive(me)));
        out.addProperty("is_mine", !me.isEmpty() && me.equals(str(c, "author")));
        JsonArray likedBy = new JsonArray();
        for (JsonElement id : likersOfComment) likedBy.add(friendJson(users.get(id.getAsString())));
        out.add("liked_by", likedBy);
        for (String key : new String[]{"mime_type", "thumbnail", "url"}) {
            if (c.has(key)) out.addProperty(key, str(c, key));
        }
        return out;
    }

    // ---- search, EPG, coupons, notifications

    private Reply search(Request r, JsonObject user, boolean prefix, boolean listOnly) {
        String query = r.get("query").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject p : programs.values()) {
            if (!query.isEmpty() && (prefix ? startsWithWord(p, query) : containsWords(p, query))) found.add(programJson(p, user));
        }
        JsonBuilder reply = ok().add("list", found);
        if (!listOnly) reply.add("loungePrograms", found).add("channels", new JsonArray()).add("responseMessaage", "OK");
        return reply.reply();
    }

    private static boolean startsWithWord(JsonObject p, String query) {
        String name = str(p, "name").toLowerCase(Locale.ROOT);
        if (name.startsWith(query)) return true;
        for (String word : name.split("[^\\p{L}\\p{N}]+")) {
            if (word.startsWith(query)) return true;
        }
        return false;
    }

    private boolean containsWords(JsonObject p, String query) {
        JsonObject channel = findChannel(channels, str(p, "channel_id"));
        String text = (str(p, "name") + " " + str(p, "synopsis") + " " + str(p, "type") + " " + str(channel, "name")).toLowerCase(Locale.ROOT);
        for (String word : query.split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private Reply epg(Request r) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        long midnight;
        try {
            midnight = day.parse(day.format(new Date())).getTime();
            if ("tomorrow".equals(r.get("day"))) midnight += 24 * 3600_000L;
            else if (!"today".equals(r.get("day"))) midnight = day.parse(r.get("day")).getTime();
        } catch (java.text.ParseException e) {
            return error(400, "day must be today, tomorrow or yyyy-MM-dd");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("epg")) {
            JsonObject entry = new JsonObject();
            entry.add("channel", e.getAsJsonObject().get("channel"));
            JsonArray list = new JsonArray();
            for (JsonElement pe : e.getAsJsonObject().getAsJsonArray("programs")) {
                JsonObject p = pe.getAsJsonObject();
                String[] hm = str(p, "start").split(":");
                long start = midnight + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60_000L;
                JsonObject item = new JsonObject();
                item.addProperty("id", str(p, "id"));
                item.addProperty("name", str(p, "name"));
                item.addProperty("start_time", time(start));
                item.addProperty("end_time", time(start + p.get("minutes").getAsLong() * 60_000L));
                list.add(item);
            }
            entry.add("programs", list);
            out.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("channels", out);
        return Reply.json(reply);
    }

    private Reply coupons(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject p : programs.values()) {
            if ("service".equals(str(p, "program_type"))) list.add(programJson(p, user));
        }
        return ok().add("responseCode", "200").add("list", list).reply();
    }

    private Reply notifications(Request r, JsonObject user) {
        int limit = r.get("limit").isEmpty() ? 20 : Integer.parseInt(r.get("limit"));
        int page = r.get("page").isEmpty() ? 0 : Integer.parseInt(r.get("page"));
        String me = user == null ? "" : str(user, "app_user_id");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : notifications) {
            if (str(n, "to").isEmpty() || str(n, "to").equals(me)) mine.add(n);
        }
        mine.sort(Comparator.comparing((JsonObject n) -> str(n, "created")).reversed());
        JsonArray list = new JsonArray();
        for (int i = page * limit; i < Math.min(mine.size(), (page + 1) * limit); i++) {
            JsonObject n = mine.get(i).deepCopy();
            n.remove("to");
            list.add(n);
        }
        return ok().add("responseMessaage", "OK").add("list", list).reply();
    }

    // ---- uploads, profile, Facebook registration

    private Reply addLoungeProgram(Request r, JsonObject user) {
        if (user == null) return fail(401, "Please log in to add a program").add("fileupload", "Sorry, please log in").reply();
        JsonObject channel = findChannel(channels, r.get("channel_id"));
        if (r.get("program_name").trim().isEmpty()) return fail(400, "The program needs a name").add("fileupload", "Sorry, the program needs a name").reply();
        if (channel == null || !"1".equals(str(channel, "user_uploadable"))) {
            return fail(400, "This channel takes no uploads").add("fileupload", "Sorry, this channel takes no uploads").reply();
        }
        JsonObject p = new JsonObject();
        String id = "u" + nextId++;
        p.addProperty("id", id);
        p.addProperty("channel_id", r.get("channel_id"));
        p.addProperty("name", r.get("program_name"));
        p.addProperty("synopsis", r.get("synopsis"));
        p.addProperty("description", r.get("description"));
        p.addProperty("has_description", !r.get("description").isEmpty());
        p.addProperty("program_type", "program");
        p.addProperty("type", "Classified");
        p.addProperty("posted_by", str(user, "name"));
        p.addProperty("app_user_id", str(user, "app_user_id"));
        Upload file = r.files.get("fileToUpload");
        p.addProperty("thumbnail", file == null ? "" : store(file));
        p.addProperty("start_offset_min", (System.currentTimeMillis() - startedAt) / 60_000L);
        p.addProperty("duration_min", 100000);
        programs.put(id, p);
        return ok().add("responseMessage", "Program added").add("fileupload", "Your program was added").add("program_id", id).reply();
    }

    private Reply publish(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in to publish");
        JsonObject listing = new JsonObject();
        listing.addProperty("id", String.valueOf(nextId++));
        listing.addProperty("app_user_id", str(user, "app_user_id"));
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("apikey")) listing.addProperty(e.getKey(), e.getValue());
        }
        Upload file = r.files.get("fileToUpload");
        if (file != null) listing.addProperty("url", store(file));
        listings.add(listing);
        return ok().add("responseMessage", "Published").add("listing_id", str(listing, "id")).reply();
    }

    private Reply editProfile(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in to edit your profile");
        if (r.get("firstname").trim().isEmpty()) return error(400, "First name is required");
        user.addProperty("first_name", r.get("firstname").trim());
        if (r.params.containsKey("lastname")) user.addProperty("last_name", r.get("lastname").trim());
        if (r.params.containsKey("email")) user.addProperty("email", r.get("email").trim());
        user.addProperty("name", (str(user, "first_name") + " " + str(user, "last_name")).trim());
        Upload file = r.files.get("fileToUpload");
        if (file != null) user.addProperty("profile_pic_url", store(file));
        return ok().add("responseMessage", "Profile updated").add("first_name", str(user, "first_name"))
                .add("last_name", str(user, "last_name")).add("email", str(user, "email"))
                .add("profile_pic_url", str(user, "profile_pic_url")).reply();
    }

    private Reply facebookRegister(Request r) {
        String fbId = r.get("fb_user_id");
        if (fbId.isEmpty()) return error(400, "fb_user_id is required");
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (fbId.equals(str(u, "fb_user_id"))) user = u;
        }
        int code = 202;
        if (user == null) {
            code = 200;
            user = new JsonObject();
            String id = String.valueOf(9100 + nextId++);
            user.addProperty("app_user_id", id);
            user.addProperty("apikey", java.util.UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("fb_user_id", fbId);
            user.add("friends", new JsonArray());
            user.add("program_points", new JsonObject());
            users.put(id, user);
        }
        for (String key : new String[]{"name", "first_name", "last_name", "email", "gender", "profile_pic_url"}) {
            if (!r.get(key).isEmpty()) user.addProperty(key, r.get(key));
        }
        return ok().add("responseCode", code).add("responseMessage", code == 200 ? "Registered" : "Welcome back")
                .add("app_user_id", str(user, "app_user_id")).add("apikey", str(user, "apikey")).reply();
    }

    private Reply facebookFriends(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in first");
        if (r.json == null || !r.json.has("friends_list") || !r.json.get("friends_list").isJsonArray()) {
            return error(400, "friends_list must be a list");
        }
        JsonArray ids = new JsonArray();
        for (JsonElement f : r.json.getAsJsonArray("friends_list")) ids.add(str(f.getAsJsonObject(), "id"));
        user.add("friends", ids);
        return ok().add("responseMessage", "Friends saved").add("friends_count", ids.size()).reply();
    }

    // ---- gamification

    private Reply programLeaderboard(Request r, JsonObject user) {
        if (user == null) return error(401, "Please log in to see the leaderboard");
        JsonObject p = programs.get(r.get("program_id"));
        if (p == null) return error(404, "No such program: " + r.get("program_id"));
        String pid = str(p, "id");
        JsonObject stats = new JsonObject();
        stats.addProperty("id", pid + "-" + str(user, "app_user_id"));
        stats.addProperty("app_user_id", str(user, "app_user_id"));
        stats.addProperty("app_user_name", str(user, "name"));
        stats.addProperty("program_id", pid);
        stats.addProperty("program_name", str(p, "name"));
        stats.addProperty("ad_campaign_id", r.get("ad_campaign_id"));
        stats.addProperty("program_points", programPoints(user, pid));
        List<JsonObject> board = new ArrayList<>();
        for (String id : friendsOf(user)) {
            if (programPoints(users.get(id), pid) > 0) board.add(users.get(id));
        }
        board.sort(Comparator.comparingInt((JsonObject u) -> programPoints(u, pid)).reversed());
        JsonArray friends = new JsonArray();
        for (JsonObject u : board) {
            JsonObject f = leaderBoardFriend(u);
            f.addProperty("program_points", String.valueOf(programPoints(u, pid)));
            friends.add(f);
        }
        stats.add("friends", friends);
        return ok().add("responseMessage", "OK").add("AppUserProgramAdsStats", stats).reply();
    }

    private Reply globalLeaderboard(Request r, JsonObject user) {
        JsonObject who = r.get("friend_app_user_id").isEmpty() ? user : users.get(r.get("friend_app_user_id"));
        if (who == null) return error(404, "No such user: " + r.get("friend_app_user_id"));
        List<JsonObject> board = new ArrayList<>();
        for (String id : friendsOf(who)) board.add(users.get(id));
        board.sort(Comparator.comparingInt(Backend::totalPoints).reversed());
        JsonArray friends = new JsonArray();
        for (JsonObject u : board) friends.add(leaderBoardFriend(u));
        return ok().add("responseCode", "200").add("responseMessage", "OK").add("app_user_id", str(who, "app_user_id"))
                .add("fb_user_id", str(who, "fb_user_id")).add("name", str(who, "name"))
                .add("gamificationprofile", gamification(who)).add("friends", friends).reply();
    }

    private Reply userWall(Request r, JsonObject user) {
        JsonObject who = r.get("friend_app_user_id").isEmpty() ? user : users.get(r.get("friend_app_user_id"));
        if (who == null) return error(404, "No such user: " + r.get("friend_app_user_id"));
        JsonObject g = gamification(who);
        Set<String> friendIds = friendsOf(who);
        JsonArray connected = new JsonArray();
        for (String id : friendIds) connected.add(friendJson(users.get(id)));
        JsonArray programInfo = new JsonArray();
        JsonObject points = who.has("program_points") ? who.getAsJsonObject("program_points") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : points.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("program_id", e.getKey());
            info.addProperty("program_name", str(programs.get(e.getKey()), "name"));
            info.addProperty("program_points", e.getValue().getAsString());
            programInfo.add(info);
        }
        JsonObject gaming = new JsonObject();
        gaming.add("ad_info", new JsonArray());
        gaming.add("program_info", programInfo);
        return ok().add("responseCode", "200").add("responseMessage", "OK").add("id", str(who, "app_user_id"))
                .add("name", str(who, "name")).add("fb_user_id", str(who, "fb_user_id"))
                .add("profile_pic_url", str(who, "profile_pic_url")).add("rank", str(g, "rank"))
                .add("total_points", str(g, "total_points"))
                .add("total_games", String.valueOf(intOf(g, "nbr_ad_games_played") + intOf(g, "nbr_program_games_played")))
                .add("total_won", String.valueOf(programsLed(who)))
                .add("friendsCount", String.valueOf(friendIds.size())).add("friendsConnectList", connected)
                .add("friendsfootprint", footprint(who, friendIds)).add("gaminginfo", gaming).reply();
    }

    /** The programs in which this user has the most points of all users. */
    private int programsLed(JsonObject u) {
        int led = 0;
        JsonObject points = u.has("program_points") ? u.getAsJsonObject("program_points") : new JsonObject();
        for (String pid : points.keySet()) {
            boolean top = true;
            for (JsonObject other : users.values()) {
                if (other != u && programPoints(other, pid) >= programPoints(u, pid)) top = false;
            }
            if (top) led++;
        }
        return led;
    }

    private JsonObject gamification(JsonObject u) {
        JsonObject g = u.has("gamification") ? u.getAsJsonObject("gamification").deepCopy() : new JsonObject();
        int rank = 1;
        for (JsonObject other : users.values()) {
            if (totalPoints(other) > totalPoints(u)) rank++;
        }
        g.addProperty("id", "g" + str(u, "app_user_id"));
        g.addProperty("app_user_id", str(u, "app_user_id"));
        g.addProperty("rank", String.valueOf(rank));
        if (!g.has("total_points")) g.addProperty("total_points", "0");
        return g;
    }

    private JsonObject leaderBoardFriend(JsonObject u) {
        JsonObject f = new JsonObject();
        f.addProperty("app_user_id", str(u, "app_user_id"));
        f.addProperty("fb_user_id", str(u, "fb_user_id"));
        f.addProperty("name", str(u, "name"));
        f.add("gamificationprofile", gamification(u));
        return f;
    }

    private static int totalPoints(JsonObject u) {
        return u.has("gamification") ? intOf(u.getAsJsonObject("gamification"), "total_points") : 0;
    }

    private static int programPoints(JsonObject u, String programId) {
        return u.has("program_points") ? intOf(u.getAsJsonObject("program_points"), programId) : 0;
    }

    // ---- shared pieces

    /** Friendship is mutual: either side's Facebook friends list names the other. */
    private Set<String> friendsOf(JsonObject user) {
        Set<String> out = new LinkedHashSet<>();
        if (user == null) return out;
        for (JsonObject other : users.values()) {
            if (other == user) continue;
            if (user.getAsJsonArray("friends").contains(other.get("fb_user_id"))
                    || other.getAsJsonArray("friends").contains(user.get("fb_user_id"))) {
                out.add(str(other, "app_user_id"));
            }
        }
        return out;
    }

    /** The programs that the given friends are watching, each with those friends. */
    private JsonObject footprint(JsonObject viewer, Set<String> friendIds) {
        Map<String, JsonArray> byProgram = new LinkedHashMap<>();
        for (String id : friendIds) {
            for (String pid : watching.getOrDefault(id, new HashSet<>())) {
                byProgram.computeIfAbsent(pid, k -> new JsonArray()).add(friendJson(users.get(id)));
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byProgram.entrySet()) {
            JsonObject item = new JsonObject();
            item.add("program", programJson(programs.get(e.getKey()), viewer));
            item.add("friendswatching", e.getValue());
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("programs", list);
        return out;
    }

    private JsonObject programJson(JsonObject p, JsonObject viewer) {
        JsonObject out = p.deepCopy();
        for (String internal : new String[]{"start_offset_min", "duration_min", "description", "insert_videos", "channel_id"}) {
            out.remove(internal);
        }
        String id = str(p, "id");
        long now = System.currentTimeMillis();
        out.addProperty("start_time", time(start(p)));
        out.addProperty("end_time", time(start(p) + p.get("duration_min").getAsLong() * 60_000L));
        out.addProperty("is_live", isLive(p, now) ? "1" : "0");
        Set<String> likes = likers.getOrDefault(id, new HashSet<>());
        out.addProperty("nbr_favs", likes.size());
        out.addProperty("is_favorite", viewer != null && likes.contains(str(viewer, "app_user_id")) ? 1 : 0);
        out.addProperty("nbr_views", String.valueOf(views.getOrDefault(id, 0)));
        int comments = 0;
        for (JsonObject c : conversations) {
            if (id.equals(str(c, "program_id")) && "program".equals(str(c, "type"))) comments++;
        }
        out.addProperty("nbr_conversations", String.valueOf(comments));
        JsonArray friendsWatching = new JsonArray();
        for (String friend : friendsOf(viewer)) {
            if (watching.getOrDefault(friend, new HashSet<>()).contains(id)) friendsWatching.add(friendJson(users.get(friend)));
        }
        out.add("friendsWatched", friendsWatching);
        return out;
    }

    private JsonObject friendJson(JsonObject u) {
        JsonObject f = new JsonObject();
        f.addProperty("id", str(u, "app_user_id"));
        f.addProperty("app_user_id", str(u, "app_user_id"));
        f.addProperty("fb_user_id", str(u, "fb_user_id"));
        f.addProperty("name", str(u, "name"));
        f.addProperty("profile_pic_url", str(u, "profile_pic_url"));
        return f;
    }

    /**
     * Seed media at static/: the header of an MP4 (its duration and audio languages from the seed's "media"),
     * MP3 frames that last the seed's seconds, a one-page PDF, or a 1x1 image for anything else.
     */
    private Reply placeholder(String path) {
        JsonObject media = seed.getAsJsonObject("media").getAsJsonObject(path.substring("static/".length()));
        if (path.endsWith(".pdf")) {
            return Reply.bytes("application/pdf", ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                    + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
                    + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        }
        if (media == null) return path.endsWith(".png") ? Reply.bytes("image/png", PNG) : Reply.status(404, "no such file");
        int seconds = media.get("seconds").getAsInt();
        if (path.endsWith(".mp3")) {
            // MPEG-2 layer III at 8 kbit/s: 1000 bytes a second.
            byte[] data = new byte[seconds * 1000];
            data[0] = (byte) 0xFF;
            data[1] = (byte) 0xF3;
            data[2] = (byte) 0x18;
            return Reply.bytes("audio/mpeg", data);
        }
        java.io.ByteArrayOutputStream moov = new java.io.ByteArrayOutputStream();
        writeBox(moov, "mvhd", fullBox(100, 1000, seconds * 1000));
        int track = 1;
        writeBox(moov, "trak", track(track++, seconds, "und", "vide"));
        for (JsonElement language : media.getAsJsonArray("audio")) {
            writeBox(moov, "trak", track(track++, seconds, language.getAsString(), "soun"));
        }
        return Reply.bytes("video/mp4", concat(box("ftyp", "isom\0\0\0\0isommp41".getBytes(StandardCharsets.US_ASCII)),
                box("moov", moov.toByteArray())));
    }

    /** A trak box's body: its header with the track id, and the media's header (length, language) and handler type. */
    private static byte[] track(int id, int seconds, String language, String handlerType) {
        return concat(box("tkhd", fullBox(84, id, 0)),
                box("mdia", concat(box("mdhd", mediaHeader(seconds, language)), box("hdlr", handler(handlerType)))));
    }

    /** A version 0 full box's body: flags and the two times, then two 32-bit fields (time scale and duration, or track id). */
    private static byte[] fullBox(int size, int first, int second) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size);
        b.putInt(12, first);
        b.putInt(16, second);
        return b.array();
    }

    /** A track's mdhd body: milliseconds as the time scale, and its ISO 639-2 language packed in 15 bits. */
    private static byte[] mediaHeader(int seconds, String language) {
        byte[] mdhd = fullBox(24, 1000, seconds * 1000);
        int code = ((language.charAt(0) - 0x60) << 10) | ((language.charAt(1) - 0x60) << 5) | (language.charAt(2) - 0x60);
        mdhd[20] = (byte) (code >> 8);
        mdhd[21] = (byte) code;
        return mdhd;
    }

    private static byte[] handler(String type) {
        byte[] body = new byte[25];
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, body, 8, 4);
        return body;
    }

    private static byte[] box(String type, byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeBox(out, type, body);
        return out.toByteArray();
    }

    private static void writeBox(java.io.ByteArrayOutputStream out, String type, byte[] body) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(8).putInt(body.length + 8);
        header.put(type.getBytes(StandardCharsets.US_ASCII));
        out.write(header.array(), 0, 8);
        out.write(body, 0, body.length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    synchronized String store(Upload file) {
        String id = "f" + nextId++;
        uploads.put(id, file);
        return base + "uploads/" + id + "/" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static JsonObject findChannel(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (id.equals(str(c, "id"))) return c;
            JsonObject sub = c.has("subChannels") ? findChannel(c.getAsJsonArray("subChannels"), id) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    private static void collectChannelIds(JsonArray list, Set<String> into) {
        for (JsonElement e : list) {
            into.add(str(e.getAsJsonObject(), "id"));
            collectChannelIds(e.getAsJsonObject().getAsJsonArray("subChannels"), into);
        }
    }

    private static final List<String> GOOD = Arrays.asList("good", "great", "best", "love", "thanks", "helpful", "amazing", "come on");
    private static final List<String> BAD = Arrays.asList("bad", "worst", "hate", "boring", "flooded", "awful");

    private static int mood(String text) {
        String t = text.toLowerCase(Locale.ROOT);
        int score = 0;
        for (String w : GOOD) score += t.contains(w) ? 1 : 0;
        for (String w : BAD) score -= t.contains(w) ? 1 : 0;
        return score;
    }

    private long start(JsonObject p) {
        return startedAt + p.get("start_offset_min").getAsLong() * 60_000L;
    }

    private boolean isLive(JsonObject p, long now) {
        return start(p) <= now && now < start(p) + p.get("duration_min").getAsLong() * 60_000L;
    }

    long minutesFromStart(int minutes) {
        return startedAt + minutes * 60_000L;
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        return o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString();
    }

    private static int intOf(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonBuilder ok() {
        return new JsonBuilder().add("responseCode", 200);
    }

    /** Errors come back as HTTP 200 with the code in responseCode, as the app expects. */
    static Reply error(int code, String message) {
        return fail(code, message).reply();
    }

    static JsonBuilder fail(int code, String message) {
        return new JsonBuilder().add("responseCode", code).add("responseMessage", message);
    }

    /** Builds a JSON reply. */
    static class JsonBuilder {
        final JsonObject json = new JsonObject();

        JsonBuilder add(String key, Object value) {
            if (value instanceof JsonElement) json.add(key, (JsonElement) value);
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else json.addProperty(key, String.valueOf(value));
            return this;
        }

        Reply reply() {
            return Reply.json(json);
        }
    }
}
