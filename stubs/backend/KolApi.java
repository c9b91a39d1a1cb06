// Part of the backend stand-in: the KOL endpoints (FGF referrals, media posts, rewards with reward codes, events, joins and ratings).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * State (seeded from data-kol.json; a "*_offset" field there is a date that many days from today): "kol_fgf"
 * (referrals), "kol_media" (posts), "kol_rewards" + "kol_reward_trans" (claims with their reward code), "kol_events" +
 * "kol_event_trans" (joins with rating). Each row of a *_fgf/_media/_trans list belongs to one KOL customer_id.
 * Answers are in the shapes of HomeKOL._Model: KolFgf / KolMedia rows, and KolEvent rows (keys id, title, start_date,
 * end_date, re_img, text, history_status, code, ret_date) for rewards and events.
 */
public class KolApi implements Backend.Area {

    static final String[][] FGF_STATUS = {{"w", "Waiting for the dealer to contact"}, {"c", "Contacted by the dealer"},
            {"b", "Bought a car"}, {"x", "Cancelled"}};
    static final String[][] MEDIA_STATUS = {{"w", "Waiting for review"}, {"a", "Approved"}, {"r", "Not approved"}};
    /** Channel ids of KolMediaFormActivity's type list; "6" (Other) takes the free-text channel_other. */
    static final String[][] CHANNELS = {{"1", "Facebook"}, {"2", "Twitter"}, {"3", "Youtube"}, {"4", "Line Offical"},
            {"5", "Instagram"}, {"6", "Other"}};
    static final String[] FGF_KEYS = {"cus_first_name", "cus_last_name", "dealer", "fgf_date", "fgf_email", "fgf_first_name",
            "fgf_phone", "fgf_status", "id", "id_card_img", "isdelete", "isedit", "model_name"};

    private final SecureRandom rnd = new SecureRandom();

    @Override
    public void register(Backend b) throws Exception {
        b.mergeData("data-kol.json");
        for (String k : new String[]{"kol_fgf", "kol_media", "kol_rewards", "kol_reward_trans", "kol_events", "kol_event_trans"})
            for (JsonElement e : b.list(k)) dates(e.getAsJsonObject());
        // FGF referrals
        b.route("kol/getfgftransaction", req -> {
            JsonObject c = kol(req);
            return answer(req, views(own(req.backend, "kol_fgf", c), r -> fgf(req.backend, r, c)),
                    new String[][]{{"order_by_date", "fgf_date"}, {"order_by_car", "model_name"}, {"order_by_status", "fgf_status"}},
                    new String[]{"fgf_first_name", "fgf_phone", "fgf_email", "model_name", "fgf_status"}, "You have no referrals yet.");
        });
        b.route("kol/viewfgftransaction", req -> {
            JsonObject c = kol(req), r = row(req.backend, "kol_fgf", c, req.param("transaction_id"));
            return r == null ? Json.warn("This referral was not found.") : Json.ok("Referral", Json.array(fgf(req.backend, r, c)));
        });
        b.route("kol/createfgftransaction", req -> saveFgf(req, null));
        b.route("kol/updatefgftransaction", req -> {
            JsonObject c = kol(req), r = row(req.backend, "kol_fgf", c, req.param("transaction_id"));
            if (r == null) return Json.warn("This referral was not found.");
            if (!"w".equals(Json.str(r, "status")))
                return Json.warn("This referral can no longer be changed (" + text(FGF_STATUS, Json.str(r, "status")) + ").");
            return saveFgf(req, r);
        });
        b.route("kol/deletefgftransaction", req -> delete(req, "kol_fgf", FGF_STATUS, "referral"));
        // media posts
        b.route("kol/getuploadtransaction", req -> {
            JsonObject c = kol(req);
            return answer(req, views(own(req.backend, "kol_media", c), r -> media(r, c)),
                    new String[][]{{"order_by_date", "fgf_date"}, {"order_by_channel", "fgf_first_name"}},
                    new String[]{"fgf_first_name", "fgf_status"}, "You have no media posts yet.");
        });
        b.route("kol/viewuploadtransaction", req -> {
            JsonObject c = kol(req), r = row(req.backend, "kol_media", c, req.param("transaction_id"));
            return r == null ? Json.warn("This media post was not found.") : Json.ok("Media post", Json.array(media(r, c)));
        });
        b.route("kol/createuploadtransaction", req -> saveMedia(req, null));
        b.route("kol/updateuploadtransaction", req -> {
            JsonObject c = kol(req), r = row(req.backend, "kol_media", c, req.param("transaction_id"));
            if (r == null) return Json.warn("This media post was not found.");
            if (!"w".equals(Json.str(r, "status")))
                return Json.warn("This media post can no longer be changed (" + text(MEDIA_STATUS, Json.str(r, "status")) + ").");
            return saveMedia(req, r);
        });
        b.route("kol/deleteuploadtransaction", req -> delete(req, "kol_media", MEDIA_STATUS, "media post"));
        // rewards
        b.route("kol/getreward", req -> {
            JsonObject c = kol(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : req.backend.list("kol_rewards")) if (open(e.getAsJsonObject(), true)) rows.add(e.getAsJsonObject());
            return answer(req, views(rows, r -> item(r, claim(req.backend, c, r), false)), SORTS, SEARCH, "There are no rewards at the moment.");
        });
        b.route("kol/viewreward", req -> {
            JsonObject c = kol(req), r = Json.find(req.backend.list("kol_rewards"), "id", req.param("id"));
            return r == null ? Json.warn("This reward was not found.") : Json.ok("Reward", Json.array(item(r, claim(req.backend, c, r), false)));
        });
        b.route("kol/createrewardtransaction", this::claimReward);
        b.route("kol/getrewardtransaction", req -> {
            JsonObject c = kol(req);
            return answer(req, views(own(req.backend, "kol_reward_trans", c), t -> item(reward(req.backend, t), t, true)),
                    TRANS_SORTS, SEARCH, "You have not claimed a reward yet.");
        });
        b.route("kol/viewrewardtransaction", req -> {
            JsonObject c = kol(req), t = row(req.backend, "kol_reward_trans", c, req.param("transaction_id"));
            return t == null ? Json.warn("This reward claim was not found.") : Json.ok("Reward claim", Json.array(item(reward(req.backend, t), t, true)));
        });
        // events
        b.route("kol/getevent", req -> {
            JsonObject c = kol(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : req.backend.list("kol_events")) if (open(e.getAsJsonObject(), false)) rows.add(e.getAsJsonObject());
            return answer(req, views(rows, e -> item(e, joined(req.backend, c, e), false)), SORTS, SEARCH, "There are no events at the moment.");
        });
        b.route("kol/viewevent", req -> {
            JsonObject c = kol(req), e = Json.find(req.backend.list("kol_events"), "id", req.param("id"));
            return e == null ? Json.warn("This event was not found.") : Json.ok("Event", Json.array(item(e, joined(req.backend, c, e), false)));
        });
        b.route("kol/createeventtransaction", this::joinEvent);
        b.route("kol/geteventtransaction", req -> {
            JsonObject c = kol(req);
            List<JsonObject> rows = views(own(req.backend, "kol_event_trans", c), t -> item(event(req.backend, t), t, true));
            // rating=1 (home screen's strip): only finished events not rated yet
            if ("1".equals(req.param("rating"))) rows.removeIf(v -> !"rate".equals(Json.str(v, "history_status")));
            return answer(req, rows, TRANS_SORTS, SEARCH, "1".equals(req.param("rating")) ? "No event is waiting for your rating."
                    : "You have not joined an event yet.");
        });
        b.route("kol/vieweventtransaction", req -> {
            JsonObject c = kol(req), t = row(req.backend, "kol_event_trans", c, req.param("transaction_id"));
            return t == null ? Json.warn("This event was not found in your history.") : Json.ok("Event", Json.array(item(event(req.backend, t), t, true)));
        });
        b.route("kol/updateeventtransaction", this::rateEvent);
    }

    static final String[][] SORTS = {{"order_by_date", "start_date"}, {"order_by_character", "title"}};
    static final String[][] TRANS_SORTS = {{"order_by_date", "ret_date"}, {"order_by_character", "title"}};
    static final String[] SEARCH = {"title", "text", "code"};

    // ---- helpers ----

    /** The KOL customer of token_access (+ user_id); "004" when not logged in, a warning for a plain customer. */
    static JsonObject kol(Req req) {
        JsonObject c = Auth.customerByToken(req);
        if (!"kol".equals(Json.str(c, "user_type"))) throw Json.fail(Json.warn("This menu is only for KOL members."));
        return c;
    }

    /** Replaces each "x_offset" (days from today) by "x": a date for start/end dates, else a date and time. */
    static void dates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(o.entrySet())) {
            if (!e.getKey().endsWith("_offset")) continue;
            String key = e.getKey().substring(0, e.getKey().length() - 7);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, e.getValue().getAsInt());
            cal.set(Calendar.HOUR_OF_DAY, 10);
            cal.set(Calendar.MINUTE, 0);
            boolean day = key.startsWith("start") || key.startsWith("end");
            o.addProperty(key, new SimpleDateFormat(day ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.US).format(cal.getTime()));
            o.remove(e.getKey());
        }
    }

    static String today() { return CustomerApi.now("yyyy-MM-dd"); }

    static String text(String[][] table, String key) {
        for (String[] s : table) if (s[0].equals(key)) return s[1];
        return "";
    }

    static String s(JsonObject o, String key) { String v = Json.str(o, key); return v == null ? "" : v; }

    /** Rows of the state list key that belong to customer c. */
    static List<JsonObject> own(Backend b, String key, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list(key))
            if (s(c, "customer_id").equals(Json.str(e.getAsJsonObject(), "customer_id"))) out.add(e.getAsJsonObject());
        return out;
    }

    /** The caller's own row with the id, or null. */
    static JsonObject row(Backend b, String key, JsonObject c, String id) {
        for (JsonObject r : own(b, key, c)) if (s(r, "id").equals(id)) return r;
        return null;
    }

    static List<JsonObject> views(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(view.apply(r));
        return out;
    }

    /**
     * Filters views by "keyword" (in any of the search keys) and orders them by the sort parameter the list sends
     * (name = one of sorts[i][0], value asc/desc; the first one, newest first, when none is sent).
     */
    static JsonObject answer(Req req, List<JsonObject> rows, String[][] sorts, String[] search, String none) {
        String kw = req.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        rows.removeIf(v -> {
            for (String k : search) if (s(v, k).toLowerCase(Locale.ROOT).contains(kw)) return false;
            return true;
        });
        String[] sort = sorts[0];
        boolean desc = true;
        for (String[] x : sorts) if (req.has(x[0])) { sort = x; desc = "desc".equalsIgnoreCase(req.param(x[0]).trim()); }
        String field = sort[1];
        Comparator<JsonObject> cmp = Comparator.comparing((JsonObject v) -> s(v, field), String.CASE_INSENSITIVE_ORDER)
                .thenComparingInt(v -> CustomerApi.parseInt(s(v, "id"), 0));
        rows.sort(desc ? cmp.reversed() : cmp);
        if (rows.isEmpty()) return Json.warn(kw.isEmpty() ? none : "Nothing matches \"" + req.param("keyword").trim() + "\".");
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        for (JsonObject v : rows) data.add(v);
        return Json.ok("List", data);
    }

    private static Object delete(Req req, String key, String[][] status, String what) {
        JsonObject c = kol(req), r = row(req.backend, key, c, req.param("transaction_id"));
        if (r == null) return Json.warn("This " + what + " was not found.");
        if (!"w".equals(Json.str(r, "status")))
            return Json.warn("This " + what + " can no longer be deleted (" + text(status, Json.str(r, "status")) + ").");
        req.backend.list(key).remove(r);
        return Json.ok("The " + what + " has been deleted.");
    }

    // ---- FGF referrals ----

    /** A referral in the shape of KolFgf: editable and deletable while it waits for the dealer ("w"). */
    static JsonObject fgf(Backend b, JsonObject r, JsonObject c) {
        JsonObject m = Json.find(b.list("models"), "model_id", Json.str(r, "model_id"));
        JsonObject v = new JsonObject();
        v.addProperty("cus_first_name", s(c, "first_name"));
        v.addProperty("cus_last_name", s(c, "last_name"));
        v.addProperty("fgf_date", s(r, "create_date"));
        v.addProperty("fgf_first_name", s(r, "fgf_name"));
        v.addProperty("fgf_status", text(FGF_STATUS, s(r, "status")));
        v.addProperty("isdelete", "w".equals(s(r, "status")) ? "1" : "0");
        v.addProperty("isedit", "w".equals(s(r, "status")) ? "1" : "0");
        v.addProperty("model_name", s(m, "model_name_eng"));
        for (String k : new String[]{"dealer", "fgf_email", "fgf_phone", "id", "id_card_img"}) v.addProperty(k, s(r, k));
        return Json.pick(v, FGF_KEYS);
    }

    /** createfgftransaction (r == null) or updatefgftransaction of the caller's row r (empty model_id / no file keep theirs). */
    private Object saveFgf(Req req, JsonObject r) {
        JsonObject c = kol(req);
        String name = req.param("fgf_name", "").trim(), phone = req.param("fgf_phone", "").trim();
        String email = req.param("fgf_email", "").trim(), modelId = req.param("model_id", "").trim();
        Req.Upload f = req.file("id_card_img");
        if (name.isEmpty()) return Json.warn("Please enter your friend's name.");
        if (!phone.matches("0\\d{9}")) return Json.warn("The phone number must have 10 digits.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Json.warn("The e-mail address is not valid.");
        JsonObject m = Json.find(req.backend.list("models"), "model_id", modelId);
        if (m == null && (r == null || !modelId.isEmpty())) return Json.warn("Please choose the car model your friend is interested in.");
        if ((f == null || f.file.length() == 0) && r == null) return Json.warn("Please attach your friend's ID card.");
        for (JsonObject o : own(req.backend, "kol_fgf", c))
            if (o != r && phone.equals(s(o, "fgf_phone"))) return Json.warn("You have already referred the friend with phone " + phone + ".");
        boolean add = r == null;
        if (add) {
            r = new JsonObject();
            r.addProperty("id", Json.nextId(req.backend.list("kol_fgf"), "id"));
            r.addProperty("customer_id", s(c, "customer_id"));
            r.addProperty("status", "w");
            r.addProperty("dealer", "");
            r.addProperty("create_date", CustomerApi.now("yyyy-MM-dd HH:mm"));
            req.backend.list("kol_fgf").add(r);
        }
        r.addProperty("fgf_name", name);
        r.addProperty("fgf_phone", phone);
        r.addProperty("fgf_email", email);
        if (m != null) r.addProperty("model_id", modelId);
        if (f != null && f.file.length() > 0) r.addProperty("id_card_img", f.url);
        return Json.ok(add ? "Thank you, your referral of " + name + " has been sent to the dealer." : "Your referral has been updated.",
                Json.array(fgf(req.backend, r, c)));
    }

    // ---- media posts ----

    /** A post in the shape of KolMedia: fgf_first_name is the channel's name, fgf_date its date. */
    static JsonObject media(JsonObject r, JsonObject c) {
        JsonObject v = new JsonObject();
        String type = s(r, "channel_type"), other = s(r, "channel_other");
        v.addProperty("cus_first_name", s(c, "first_name"));
        v.addProperty("cus_last_name", s(c, "last_name"));
        v.addProperty("fgf_date", s(r, "create_date"));
        v.addProperty("fgf_first_name", "6".equals(type) && !other.isEmpty() ? other : text(CHANNELS, type));
        v.addProperty("fgf_status", text(MEDIA_STATUS, s(r, "status")));
        v.addProperty("id", s(r, "id"));
        v.addProperty("id_card_img", s(r, "img"));
        v.addProperty("isdelete", "w".equals(s(r, "status")) ? "1" : "0");
        v.addProperty("isedit", "w".equals(s(r, "status")) ? "1" : "0");
        v.addProperty("channel_type", type);
        v.addProperty("channel_other", other);
        JsonObject out = Json.pick(v, FGF_KEYS);
        out.add("channel_type", v.get("channel_type"));
        out.add("channel_other", v.get("channel_other"));
        return out;
    }

    /** createuploadtransaction (r == null) or updateuploadtransaction; any uploaded file becomes the post's image. */
    private Object saveMedia(Req req, JsonObject r) {
        JsonObject c = kol(req);
        String type = req.param("channel_type", "").trim(), other = req.param("channel_other", "").trim();
        if (text(CHANNELS, type).isEmpty()) return Json.warn("Please choose the channel type.");
        if ("6".equals(type) && other.isEmpty()) return Json.warn("Please enter the name of the channel.");
        boolean add = r == null;
        if (add) {
            r = new JsonObject();
            r.addProperty("id", Json.nextId(req.backend.list("kol_media"), "id"));
            r.addProperty("customer_id", s(c, "customer_id"));
            r.addProperty("status", "w");
            r.addProperty("img", "");
            r.addProperty("create_date", CustomerApi.now("yyyy-MM-dd HH:mm"));
            req.backend.list("kol_media").add(r);
        }
        r.addProperty("channel_type", type);
        r.addProperty("channel_other", "6".equals(type) ? other : "");
        for (Req.Upload f : req.files().values()) if (f.file.length() > 0) r.addProperty("img", f.url);
        return Json.ok(add ? "Your media post has been sent for review." : "Your media post has been updated.", Json.array(media(r, c)));
    }

    // ---- rewards and events (KolEvent rows) ----

    /** Rewards: running today; events: not ended yet. */
    static boolean open(JsonObject o, boolean started) {
        return s(o, "end_date").compareTo(today()) >= 0 && (!started || s(o, "start_date").compareTo(today()) <= 0);
    }

    static JsonObject reward(Backend b, JsonObject t) { return Json.find(b.list("kol_rewards"), "id", Json.str(t, "reward_id")); }
    static JsonObject event(Backend b, JsonObject t) { return Json.find(b.list("kol_events"), "id", Json.str(t, "event_id")); }

    static JsonObject claim(Backend b, JsonObject c, JsonObject reward) {
        for (JsonObject t : own(b, "kol_reward_trans", c)) if (s(t, "reward_id").equals(s(reward, "id"))) return t;
        return null;
    }

    static JsonObject joined(Backend b, JsonObject c, JsonObject event) {
        for (JsonObject t : own(b, "kol_event_trans", c)) if (s(t, "event_id").equals(s(event, "id"))) return t;
        return null;
    }

    /** join / rate (ended, not rated) / success (rated); "" when not joined (or for a reward). */
    static String status(JsonObject e, JsonObject t) {
        if (t == null || !t.has("event_id")) return "";
        if (!s(t, "rating").isEmpty()) return "success";
        return s(e, "end_date").compareTo(today()) < 0 ? "rate" : "join";
    }

    /** A reward or event as KolEvent, with the caller's claim / join t (or null); id is t's when byTrans. */
    static JsonObject item(JsonObject o, JsonObject t, boolean byTrans) {
        JsonObject v = Json.pick(o, "id", "title", "start_date", "end_date", "re_img", "text");
        if (byTrans) v.addProperty("id", s(t, "id"));
        v.addProperty("event_date", s(o, "start_date"));
        v.addProperty("history_status", status(o, t));
        v.addProperty("code", s(t, "code"));
        v.addProperty("ret_date", s(t, "ret_date"));
        return v;
    }

    private Object claimReward(Req req) {
        JsonObject c = kol(req), r = Json.find(req.backend.list("kol_rewards"), "id", req.param("reward_id"));
        if (r == null) return Json.warn("This reward was not found.");
        if (!open(r, true)) return Json.warn("This reward can only be claimed from " + s(r, "start_date") + " to " + s(r, "end_date") + ".");
        JsonObject t = claim(req.backend, c, r);
        if (t != null) return Json.warn("You have already claimed this reward. Your reward code is " + s(t, "code") + ".");
        String code;
        do {
            StringBuilder sb = new StringBuilder("RW" + s(r, "id") + "-");
            for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(rnd.nextInt(32)));
            code = sb.toString();
        } while (Json.find(req.backend.list("kol_reward_trans"), "code", code) != null);
        t = new JsonObject();
        t.addProperty("id", Json.nextId(req.backend.list("kol_reward_trans"), "id"));
        t.addProperty("customer_id", s(c, "customer_id"));
        t.addProperty("reward_id", s(r, "id"));
        t.addProperty("code", code);
        t.addProperty("ret_date", CustomerApi.now("yyyy-MM-dd HH:mm"));
        req.backend.list("kol_reward_trans").add(t);
        return Json.ok("You have claimed \"" + s(r, "title") + "\". Your reward code is " + code
                + ". Show it at the dealer to receive your reward.", Json.array(item(r, t, true)));
    }

    private Object joinEvent(Req req) {
        JsonObject c = kol(req), e = Json.find(req.backend.list("kol_events"), "id", req.param("event_id"));
        if (e == null) return Json.warn("This event was not found.");
        if (!open(e, false)) return Json.warn("This event has already ended.");
        if (joined(req.backend, c, e) != null) return Json.warn("You have already joined this event.");
        JsonObject t = new JsonObject();
        t.addProperty("id", Json.nextId(req.backend.list("kol_event_trans"), "id"));
        t.addProperty("customer_id", s(c, "customer_id"));
        t.addProperty("event_id", s(e, "id"));
        t.addProperty("rating", "");
        t.addProperty("ret_desc", "");
        t.addProperty("ret_date", CustomerApi.now("yyyy-MM-dd HH:mm"));
        req.backend.list("kol_event_trans").add(t);
        return Json.ok("You have joined \"" + s(e, "title") + "\" on " + s(e, "start_date") + ".", Json.array(item(e, t, true)));
    }

    /** The app sends the history row's id as transaction_id; rating = stars ("4.0"), ret_desc = comment. */
    private Object rateEvent(Req req) {
        JsonObject c = kol(req), t = row(req.backend, "kol_event_trans", c, req.param("transaction_id"));
        if (t == null) return Json.warn("This event was not found in your history.");
        JsonObject e = event(req.backend, t);
        double stars;
        try { stars = Double.parseDouble(req.param("rating", "").trim()); } catch (NumberFormatException ex) { stars = 0; }
        if (stars <= 0 || stars > 5) return Json.warn("Please give the event a star rating.");
        String st = status(e, t);
        if (!"rate".equals(st))
            return Json.warn("success".equals(st) ? "You have already rated this event." : "You can rate this event after it has ended.");
        t.addProperty("rating", req.param("rating").trim());
        t.addProperty("ret_desc", req.param("ret_desc", req.param("feedback_desc", "")).trim());
        return Json.ok("Thank you for rating \"" + s(e, "title") + "\".", Json.array(item(e, t, true)));
    }
}
