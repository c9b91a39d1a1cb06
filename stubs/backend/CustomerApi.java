// Part of the backend stand-in: the customer and co-branding endpoints (transactions, models, campaigns, privacy, announcements, profile).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Transactions live in state "transactions" (shared with the sales/checker areas): each record holds the keys of the
 * app's MenuDetail.Model.GetTransaction it knows plus "customer_id", "phone" and "sales_user_id"; {@link #view} turns
 * one into the model's shape (missing keys "", names of customer, sales user, model and campaign looked up live).
 */
public class CustomerApi implements Backend.Area {

    /** Keys of MenuDetail.Model.GetTransaction (img_more, an array, is added apart). */
    static final String[] TRANSACTION = {"body_number", "book_image", "campaign_id", "campaign_name", "car_brand",
            "update_date", "create_date", "create_time", "customer_id", "customer_name", "customer_number",
            "customer_phone", "dealer_name", "id_card", "id_card_image", "model_id", "model_name_eng", "model_name_th",
            "only_date", "only_day", "sms_code", "sales_id", "sales_number", "sales_name", "sales_phone", "status",
            "status_detail", "time_ago", "my_friend_code", "friend_code", "register_date", "list_type", "trans_code",
            "transfer_id", "transaction_id", "transaction_type", "transfer_name", "transfer_id_card", "transfer_phone",
            "transfer_type", "transfer_id_card_img", "transfer_relation_img", "friend_name", "friend_id_card",
            "friend_car_brand", "friend_body_number", "friend_phone", "friend_id_card_img", "friend_book_img",
            "scan_type", "transfer_scan_type", "friend_scan_type", "trade_in", "tradein_campaign_id",
            "tradein_campaign_name", "sales_transfer", "trans_comment", "trans_payment", "reserv_no", "scan_other_type",
            "transfer_scan_other_type", "friend_scan_other_type", "id_card_selfie_img", "book_selfie_img",
            "transfer_id_card_selfie_img", "transfer_relation_selfie_img", "friend_id_card_selfie_img",
            "friend_book_selfie_img"};

    /** status_detail shown for each status letter when a record has none of its own. */
    static final String[][] STATUS = {{"w", "Waiting for the dealer to verify"}, {"d", "Draft: documents not complete"},
            {"e", "Expired"}, {"r", "Sent back: please correct the documents"}, {"rw", "Waiting for corrected documents"},
            {"ck", "Waiting for the checker"}, {"cky", "Approved by the checker"}, {"ckn", "Not approved by the checker"},
            {"s", "Privilege received"}, {"end", "Completed"}, {"fc", "Friend code waiting for your friend"},
            {"fu", "Friend code used: documents needed"}, {"fs", "Friend code used successfully"},
            {"fri", "Friend code not accepted"}, {"fe", "Friend code expired"}};

    /** Statuses a customer may delete (the history lists' swipe rule). */
    static final List<String> DELETABLE = Arrays.asList("d", "e", "fri", "fe");

    @Override
    public void register(Backend b) throws Exception {
        b.mergeData("data-customer.json");
        b.route("customer/gettransaction", req -> getTransaction(req, false));
        b.route("cobranding/getcotransaction", req -> getTransaction(req, true));
        b.route("customer/deletetransaction", req -> deleteTransaction(req, false));
        b.route("cobranding/deletecotransaction", req -> deleteTransaction(req, true));
        b.route("customer/getmodel", this::getModel);
        b.route("cobranding/getmodel", this::getModel);
        b.route("customer/getcampaign", this::getCampaign);
        b.route("customer/getsupcampaign", this::getSupCampaign);
        b.route("customer/getprivacy", req -> {
            JsonObject p = req.backend.state().getAsJsonObject("privacy");
            JsonObject r = Json.ok("Privacy policy");
            r.addProperty("data", Json.str(p, "terms"));
            r.addProperty("pdpa", Json.str(p, "pdpa"));
            return r;
        });
        b.route("customer/acceptprivacy", req -> {
            JsonObject c = Auth.customerByToken(req);
            c.addProperty("privacy_accept", now("yyyy-MM-dd HH:mm:ss"));
            return Json.ok("Thank you for accepting the terms.");
        });
        b.route("customer/historydata", this::historyData);
        b.route("customer/getannounce", this::getAnnounce);
        b.route("customer/editprofile", this::editProfile);
        b.route("customer/uploadprofile", req -> {
            JsonObject c = Auth.customerByToken(req);
            Req.Upload f = req.file("profile");
            if (f == null || f.file.length() == 0) return Json.warn("Please choose a picture.");
            c.addProperty("profile", f.url);
            JsonObject r = Json.ok("Your profile picture has been saved.");
            r.addProperty("profile", f.url);
            return r;
        });
        b.route("customer/getfriendcode", this::getFriendCode);
        b.route("customer/getpromotion", req -> {
            Auth.customerByToken(req);
            JsonObject r = Json.ok("Promotion");
            r.addProperty("data", Json.str(req.backend.state(), "promotion"));
            return r;
        });
    }

    // ---- transactions ----

    static boolean isCoBranding(String type) { return Arrays.asList("TC", "TM", "MC").contains(type); }

    static String statusDetail(String status) {
        for (String[] s : STATUS) if (s[0].equals(status)) return s[1];
        return "";
    }

    /** A transaction record in the shape of GetTransaction. */
    public static JsonObject view(Backend b, JsonObject t) {
        JsonObject v = Json.pick(t, TRANSACTION);
        JsonObject c = Json.find(b.list("customers"), "customer_id", Json.str(t, "customer_id"));
        JsonObject s = Json.find(b.list("sales_users"), "user_id", Json.str(t, "sales_user_id"));
        JsonObject m = Json.find(b.list("models"), "model_id", Json.str(t, "model_id"));
        JsonObject cp = Json.find(b.list("campaigns"), "campaign_id", Json.str(t, "campaign_id"));
        fill(v, "customer_phone", Json.str(t, "phone"));
        fill(v, "customer_number", Json.str(c, "customer_number"));
        if (s != null) {
            fill(v, "sales_id", Json.str(s, "user_id"));
            fill(v, "sales_number", Json.str(s, "sa_number"));
            fill(v, "sales_name", Json.str(s, "first_name") + " " + Json.str(s, "last_name"));
            fill(v, "sales_phone", Json.str(s, "sa_phone"));
            JsonArray d = s.has("dealer") ? s.getAsJsonArray("dealer") : new JsonArray();
            if (d.size() > 0) fill(v, "dealer_name", Json.str(d.get(0).getAsJsonObject(), "dealer_name"));
        }
        fill(v, "model_name_eng", Json.str(m, "model_name_eng"));
        fill(v, "model_name_th", Json.str(m, "model_name_th"));
        fill(v, "campaign_name", Json.str(cp, "campaign_full"));
        fill(v, "status_detail", statusDetail(Json.str(t, "status")));
        Date d = parse(Json.str(t, "create_date") + " " + Json.str(t, "create_time"));
        if (d != null) {
            v.addProperty("only_date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(d));
            v.addProperty("only_day", new SimpleDateFormat("EEEE", Locale.US).format(d));
            v.addProperty("time_ago", timeAgo(d));
        }
        v.add("img_more", t.has("img_more") ? t.get("img_more") : new JsonArray());
        return v;
    }

    private static void fill(JsonObject v, String key, String value) {
        if (value != null && Json.str(v, key).isEmpty()) v.addProperty(key, value);
    }

    private static Date parse(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(s.trim()); }
        catch (Exception e) {
            try { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s.trim()); } catch (Exception e2) { return null; }
        }
    }

    static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

    static String timeAgo(Date d) {
        long min = Math.max(0, (System.currentTimeMillis() - d.getTime()) / 60000);
        if (min < 1) return "just now";
        if (min < 60) return min + " minutes ago";
        if (min < 60 * 24) return (min / 60) + " hours ago";
        if (min < 60 * 24 * 30) return (min / 1440) + " days ago";
        if (min < 60 * 24 * 365) return (min / 43200) + " months ago";
        return (min / 525600) + " years ago";
    }

    /** Newest first by create_date + create_time, then by transaction id. */
    static final Comparator<JsonObject> NEWEST = Comparator
            .comparing((JsonObject t) -> Json.str(t, "create_date") + " " + Json.str(t, "create_time"))
            .thenComparingInt((JsonObject t) -> parseInt(Json.str(t, "transaction_id"), 0)).reversed();

    /** The customer's transactions of one kind (co-branding or not), newest first. */
    static List<JsonObject> transactionsOf(Backend b, JsonObject customer, boolean coBranding) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (Json.str(customer, "customer_id").equals(Json.str(t, "customer_id"))
                    && isCoBranding(Json.str(t, "transaction_type")) == coBranding) out.add(t);
        }
        out.sort(NEWEST);
        return out;
    }

    private Object getTransaction(Req req, boolean coBranding) {
        JsonObject c = Auth.customerByToken(req);
        List<JsonObject> list = transactionsOf(req.backend, c, coBranding);
        String id = req.param("transaction_id", "0").trim();
        String status = req.param("status", "").trim();
        list.removeIf(t -> !id.isEmpty() && !id.equals("0") ? !id.equals(Json.str(t, "transaction_id"))
                : !status.isEmpty() && !status.equals(Json.str(t, "status")));
        if ("asc".equalsIgnoreCase(req.param("order"))) java.util.Collections.reverse(list);
        int start = Math.max(0, parseInt(req.param("start_row"), 0));
        int count = parseInt(req.param("count_row"), list.size());
        JsonArray data = new JsonArray();
        for (int i = start; i < list.size() && data.size() < count; i++) data.add(view(req.backend, list.get(i)));
        if (data.size() == 0) return Json.warn(id.isEmpty() || id.equals("0") ? "No transactions found." : "This transaction was not found.");
        return Json.ok("Transaction list", data);
    }

    static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    private Object deleteTransaction(Req req, boolean coBranding) {
        JsonObject c = Auth.customerByToken(req);
        String id = req.param("transaction_id", "");
        JsonObject t = null;
        for (JsonObject x : transactionsOf(req.backend, c, coBranding)) if (id.equals(Json.str(x, "transaction_id"))) t = x;
        if (t == null) return Json.warn("This transaction was not found.");
        if (!DELETABLE.contains(Json.str(t, "status")))
            return Json.warn("This transaction can no longer be deleted (" + statusDetail(Json.str(t, "status")) + ").");
        req.backend.list("transactions").remove(t);
        return Json.ok("The transaction has been deleted.");
    }

    // ---- models, campaigns ----

    /** The customer or (type_user "s") sales user of the request; "004" otherwise. */
    private static JsonObject user(Req req) {
        return "s".equals(req.param("type_user")) ? Auth.salesUserByToken(req) : Auth.customerByToken(req);
    }

    private static boolean has(JsonObject o, String key, String value) {
        if (!o.has(key)) return true;
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private Object getModel(Req req) {
        user(req);
        String type = req.param("type", ""), id = req.param("model_id", "0");
        JsonArray data = new JsonArray();
        for (JsonElement e : req.backend.list("models")) {
            JsonObject m = e.getAsJsonObject();
            if ((type.isEmpty() || has(m, "types", type)) && (id.isEmpty() || id.equals("0") || id.equals(Json.str(m, "model_id"))))
                data.add(Json.pick(m, "model_id", "model_name_th", "model_name_eng", "model_description", "trade_in"));
        }
        if (data.size() == 0) return Json.warn("No car model is available for this privilege.");
        return Json.ok("Car models", data);
    }

    private Object getCampaign(Req req) {
        user(req);
        String type = req.param("type", ""), model = req.param("model_id", "");
        JsonArray data = new JsonArray();
        for (JsonElement e : req.backend.list("campaigns")) {
            JsonObject cp = e.getAsJsonObject();
            if (!type.equals(Json.str(cp, "type")) || !has(cp, "models", model)) continue;
            JsonObject o = Json.pick(cp, "campaign_id", "campaign_name", "campaign_full", "campaign_description",
                    "campaign_percent", "campaign_image");
            o.addProperty("model_id", model);
            data.add(o);
        }
        if (data.size() == 0) return Json.warn("There is no campaign for this car model.");
        return Json.ok("Campaigns", data);
    }

    private Object getSupCampaign(Req req) {
        user(req);
        String type = req.param("type", ""), model = req.param("model_id", "");
        JsonArray data = new JsonArray();
        for (JsonElement e : req.backend.list("sup_campaigns")) {
            JsonObject sc = e.getAsJsonObject();
            if (type.equals(Json.str(sc, "type")) && has(sc, "models", model))
                data.add(Json.pick(sc, "sup_campaign_id", "sup_campaign_description"));
        }
        if (data.size() == 0) return Json.warn("There is no maintenance campaign for this car model.");
        return Json.ok("Maintenance campaign", data);
    }

    // ---- history data, friend code ----

    private Object historyData(Req req) {
        JsonObject c = Auth.customerByToken(req);
        for (JsonObject t : transactionsOf(req.backend, c, false)) {
            if (Json.str(t, "id_card") == null || Json.str(t, "id_card").isEmpty()) continue;
            JsonObject d = new JsonObject();
            d.addProperty("cus_name", Json.str(t, "customer_name"));
            for (String k : new String[]{"id_card", "car_brand", "body_number", "scan_type", "scan_other_type",
                    "id_card_selfie_img", "book_selfie_img"}) d.add(k, Json.pick(t, k).get(k));
            d.add("id_card_img", Json.pick(t, "id_card_image").get("id_card_image"));
            d.add("book_img", Json.pick(t, "book_image").get("book_image"));
            d.addProperty("id_card_file", fileName(Json.str(d, "id_card_img")));
            d.addProperty("book_file", fileName(Json.str(d, "book_img")));
            return Json.ok("Data of your last transaction " + Json.str(t, "trans_code"), Json.array(d));
        }
        return Json.warn("You have no earlier transaction.");
    }

    private static String fileName(String url) { return url.substring(url.lastIndexOf('/') + 1); }

    private Object getFriendCode(Req req) {
        JsonObject u = user(req);
        String code = req.param("friend_code", "").trim();
        if (code.isEmpty()) return Json.warn("Please enter a friend code.");
        JsonObject t = null;
        for (JsonElement e : req.backend.list("transactions"))
            if (code.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "my_friend_code"))) t = e.getAsJsonObject();
        if (t == null) return Json.warn("This friend code does not exist.");
        if (Json.str(t, "customer_id").equals(Json.str(u, "customer_id"))) return Json.warn("You cannot use your own friend code.");
        if (!"fc".equals(Json.str(t, "status"))) return Json.warn("This friend code can no longer be used (" + statusDetail(Json.str(t, "status")) + ").");
        JsonObject f = new JsonObject();
        String[][] keys = {{"friend_id", "transaction_id"}, {"friend_name", "customer_name"}, {"friend_phone", "phone"},
                {"friend_idcard", "id_card"}, {"friend_bodynumber", "body_number"}, {"friend_idcard_img", "id_card_image"},
                {"friend_bodynumber_img", "book_image"}, {"friend_code", "my_friend_code"}, {"friend_car_brand", "car_brand"},
                {"friend_scan_type", "scan_type"}, {"friend_scan_other_type", "scan_other_type"},
                {"friend_id_card_selfie_img", "id_card_selfie_img"}, {"friend_bodynumber_selfie_img", "book_selfie_img"}};
        for (String[] k : keys) f.add(k[0], Json.pick(t, k[1]).get(k[1]));
        return Json.ok("Friend code of " + Json.str(t, "customer_name"), Json.array(f));
    }

    // ---- announcements, profile ----

    private Object getAnnounce(Req req) {
        // the app sends user_id and phone_number here, no token_access
        JsonObject c = Json.find(req.backend.list("customers"), "customer_id", req.param("user_id"));
        if (c == null || !Json.str(c, "phone").equals(req.param("phone_number"))) return Json.invalid();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.backend.list("announces")) {
            JsonObject a = e.getAsJsonObject();
            String to = Json.str(a, "customer_id");
            if (to == null || to.equals(Json.str(c, "customer_id"))) list.add(a);
        }
        list.sort(Comparator.comparing((JsonObject a) -> Json.str(a, "create_date") + " " + Json.str(a, "create_time")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject a : list) {
            JsonObject o = Json.pick(a, "detail", "create_time");
            Date d = parse(Json.str(a, "create_date") + " " + Json.str(a, "create_time"));
            o.addProperty("only_date", d == null ? "" : new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(d));
            o.addProperty("only_day", d == null ? "" : new SimpleDateFormat("EEEE", Locale.US).format(d));
            o.addProperty("time_ago", d == null ? "" : timeAgo(d));
            data.add(o);
        }
        if (data.size() == 0) return Json.warn("You have no notifications.");
        return Json.ok("Notifications", data);
    }

    private Object editProfile(Req req) {
        JsonObject c = Auth.customerByToken(req);
        String first = req.param("first_name", "").trim(), email = req.param("email", "").trim();
        String idCard = req.param("id_card", "").trim(), phone = req.param("phone", "").trim();
        if (first.isEmpty()) return Json.warn("Please enter your first name.");
        if (!phone.isEmpty() && !phone.matches("0\\d{9}")) return Json.warn("The phone number must have 10 digits.");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Json.warn("The e-mail address is not valid.");
        if (!idCard.isEmpty() && !idCard.matches("\\d{13}")) return Json.warn("The ID card number must have 13 digits.");
        c.addProperty("first_name", first);
        c.addProperty("last_name", req.param("last_name", "").trim());
        c.addProperty("email", email);
        c.addProperty("id_card", idCard);
        for (String k : new String[]{"body_number", "car_model", "buy_year"}) c.addProperty(k, req.param(k, "").trim());
        c.addProperty("car_brand", req.param("car_band", "").trim());
        // an empty sex or birthday (none picked on the edit screen, which has no way to clear them) keeps the stored one
        if (!req.param("sex", "").trim().isEmpty()) c.addProperty("sex", req.param("sex").trim());
        if (!req.param("birthday", "").trim().isEmpty()) c.addProperty("birthday", req.param("birthday").trim());
        if (req.param("model_look") != null) { // sent empty when the model of interest was cleared
            JsonObject m = Json.find(req.backend.list("models"), "model_id", req.param("model_look").trim());
            c.addProperty("model_look", m == null ? req.param("model_look").trim() : Json.str(m, "model_name_eng"));
        }
        return Json.ok("Your profile has been saved.");
    }
}
