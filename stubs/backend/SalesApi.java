// Part of the backend stand-in: the sales and checker endpoints (transaction lists, check code, verify and register, checker approval, transfer, trade-in, promotion).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Works on state "transactions" (records as {@link CustomerApi} documents them), "ussd_codes" (codes a customer got
 * by SMS/USSD that start a new transaction: code, type OT/TT/NT, phone, firstname, lastname) and "tradein_campaigns",
 * seeded from data-sales.json. A sales user (type "s") sees the transactions whose sales_user_id is his and takes
 * over an unassigned one by its code; a checker (type "ck") sees every sales user's transactions.
 */
public class SalesApi implements Backend.Area {

    /** Statuses that may be deleted from the sales and checker lists. */
    static final List<String> DELETABLE = Arrays.asList("w", "d", "e");
    /** Statuses a sales user may open by code and submit. */
    static final List<String> OPEN = Arrays.asList("w", "d", "r", "rw");
    /** Statuses in which an ID card has used its privilege. */
    static final List<String> USED = Arrays.asList("s", "ck", "cky");
    /** Fields sales/createtransaction takes as sent. */
    static final String[] CREATE = {"transaction_type", "sms_code", "customer_name", "id_card", "car_brand", "body_number",
            "scan_type", "scan_other_type", "transfer_id", "transfer_name", "transfer_id_card", "transfer_scan_type",
            "transfer_scan_other_type", "id_card_image", "book_image", "transfer_id_card_img", "transfer_relation_img",
            "id_card_selfie_img", "book_selfie_img", "transfer_id_card_selfie_img", "transfer_relation_selfie_img",
            "model_id", "campaign_id", "trans_payment", "trade_in", "friend_code"};

    @Override
    public void register(Backend b) throws Exception {
        b.mergeData("data-sales.json");
        b.route("sales/gettransaction", req -> getTransaction(req, false));
        b.route("cobranding/gettransactionsale", req -> getTransaction(req, true));
        b.route("sales/deletetransaction", req -> deleteTransaction(req, false));
        b.route("cobranding/deletecotransactionsale", req -> deleteTransaction(req, true));
        b.route("sales/checkcode", req -> checkCode(req, false));
        b.route("cobranding/checkcode", req -> checkCode(req, true));
        b.route("sales/createtransaction", req -> createTransaction(req, false));
        b.route("cobranding/createcotransactionsale", req -> createTransaction(req, true));
        b.route("sales/registertransaction", req -> registerTransaction(req, false));
        b.route("cobranding/registertransactionsale", req -> registerTransaction(req, true));
        b.route("sales/registerchecker", this::registerChecker);
        b.route("sales/createtransferpermission", this::createTransfer);
        b.route("sales/tradeincampaign", this::tradeInCampaign);
        b.route("sales/checktradein", this::checkTradeIn);
        b.route("sales/getpromotion", req -> {
            Auth.salesUserByToken(req);
            JsonObject r = Json.ok("Promotion");
            r.addProperty("data", Json.str(req.backend.state(), "promotion"));
            return r;
        });
    }

    static String s(JsonObject o, String key) { String v = Json.str(o, key); return v == null ? "" : v; }

    static boolean isChecker(JsonObject u) { return "ck".equals(Json.str(u, "type")); }

    static boolean isCo(JsonObject t) { return CustomerApi.isCoBranding(s(t, "transaction_type")); }

    private static String detail(JsonObject t) { return s(t, "trans_code") + ": " + CustomerApi.statusDetail(s(t, "status")); }

    /** The transaction of the request's transaction_id that user may open (his own or unassigned; any for a checker), else throws a warning. */
    private static JsonObject transactionFor(Req req, JsonObject u) {
        JsonObject t = Json.find(req.backend.list("transactions"), "transaction_id", req.param("transaction_id", "").trim());
        if (t == null) throw Json.fail(Json.warn("This transaction was not found."));
        String owner = s(t, "sales_user_id");
        if (!isChecker(u) && !owner.isEmpty() && !owner.equals(Json.str(u, "user_id")))
            throw Json.fail(Json.warn("Transaction " + s(t, "trans_code") + " is handled by another sales person."));
        return t;
    }

    // ---- lists ----

    private Object getTransaction(Req req, boolean co) {
        JsonObject u = Auth.salesUserByToken(req);
        String uid = Json.str(u, "user_id");
        String id = req.param("transaction_id", "0").trim();
        boolean one = !id.isEmpty() && !id.equals("0");
        List<String> status = new ArrayList<>();
        for (String st : req.param("status", "").split("[,/ ]+")) if (!st.isEmpty()) status.add(st);
        String search = req.param("search", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.backend.list("transactions")) {
            JsonObject t = e.getAsJsonObject();
            String owner = s(t, "sales_user_id");
            boolean ok = one ? id.equals(s(t, "transaction_id")) && (isChecker(u) || (owner.isEmpty() || owner.equals(uid)) && isCo(t) == co)
                    : (isChecker(u) || owner.equals(uid) && isCo(t) == co) && (status.isEmpty() || status.contains(s(t, "status")));
            if (!ok) continue;
            JsonObject v = CustomerApi.view(req.backend, t);
            String text = String.join("\n", s(v, "trans_code"), s(v, "sms_code"), s(v, "customer_name"), s(v, "customer_phone"),
                    s(v, "id_card"), s(v, "body_number"), s(v, "model_name_eng"), s(v, "sales_name")).toLowerCase(Locale.ROOT);
            if (one || text.contains(search)) list.add(v);
        }
        String by = req.param("order_by", "date");
        Comparator<JsonObject> date = Comparator.comparing((JsonObject v) -> s(v, "create_date") + " " + s(v, "create_time"))
                .thenComparingInt(v -> CustomerApi.parseInt(s(v, "transaction_id"), 0));
        String key = by.equals("car") ? "model_name_eng" : by.equals("sales") ? "sales_name" : by.equals("doc") ? "status" : null;
        Comparator<JsonObject> cmp = key == null ? date : Comparator.comparing((JsonObject v) -> s(v, key)).thenComparing(date);
        list.sort("asc".equalsIgnoreCase(req.param("order")) ? cmp : cmp.reversed());
        int start = Math.max(0, CustomerApi.parseInt(req.param("start_row"), 0));
        int count = CustomerApi.parseInt(req.param("count_row"), list.size());
        JsonArray data = new JsonArray();
        for (int i = start; i < list.size() && data.size() < count; i++) data.add(list.get(i));
        if (data.size() == 0) return Json.warn(one ? "This transaction was not found." : "No transactions found.");
        return Json.ok("Transaction list", data);
    }

    private Object deleteTransaction(Req req, boolean co) {
        JsonObject u = Auth.salesUserByToken(req);
        JsonObject t = transactionFor(req, u);
        if (s(t, "sales_user_id").isEmpty() || !isChecker(u) && isCo(t) != co) return Json.warn("This transaction was not found.");
        if (!DELETABLE.contains(s(t, "status"))) return Json.warn("This transaction can no longer be deleted (" + detail(t) + ").");
        req.backend.list("transactions").remove(t);
        return Json.ok("Transaction " + s(t, "trans_code") + " has been deleted.");
    }

    // ---- check code ----

    private Object checkCode(Req req, boolean co) {
        JsonObject u = Auth.salesUserByToken(req);
        String code = req.param("code", "").trim();
        if (code.isEmpty()) return Json.warn("Please enter the code the customer received.");
        for (JsonElement e : req.backend.list("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (!code.equalsIgnoreCase(s(t, "sms_code")) && !code.equalsIgnoreCase(s(t, "trans_code"))) continue;
            if (!isChecker(u) && isCo(t) != co)
                return Json.warn(co ? "This is not a co-branding privilege code." : "This is a co-branding privilege code: open it from the co-branding menu.");
            if (isChecker(u) ? !"ck".equals(s(t, "status")) : !OPEN.contains(s(t, "status")))
                return Json.warn("This code cannot be checked now (" + detail(t) + ").");
            String owner = s(t, "sales_user_id");
            if (!isChecker(u) && !owner.isEmpty() && !owner.equals(Json.str(u, "user_id")))
                return Json.warn("Transaction " + s(t, "trans_code") + " is handled by another sales person.");
            if (!isChecker(u)) t.addProperty("sales_user_id", Json.str(u, "user_id"));
            JsonObject v = CustomerApi.view(req.backend, t);
            v.add("trans_type", v.get("list_type"));
            v.add("tp_id_card_img", v.get("transfer_id_card_img"));
            v.add("tp_relation_img", v.get("transfer_relation_img"));
            v.addProperty("transfer_status", s(v, "transfer_id").isEmpty() ? "" : "1");
            return Json.ok("Privilege " + s(t, "trans_code"), Json.array(v));
        }
        JsonObject c = Json.find(req.backend.list("ussd_codes"), "code", code.toUpperCase(Locale.ROOT));
        if (c == null) return Json.warn("The code " + code + " was not found. Please check it with the customer.");
        if (co) return Json.warn("This code starts a new-car privilege: open it from the privilege menu.");
        JsonObject r = Json.reply(Json.SUCCESS, "111", "New " + s(c, "type") + " privilege for " + s(c, "phone"));
        r.add("data", Json.array(Json.pick(c, "firstname", "lastname", "phone", "type")));
        return r;
    }

    // ---- create (sales mode of the preview) ----

    private Object createTransaction(Req req, boolean co) {
        JsonObject u = Auth.salesUserByToken(req);
        Backend b = req.backend;
        String type = req.param("transaction_type", "").trim(), phone = req.param("phone_number", "").trim();
        if (CustomerApi.isCoBranding(type) != co || type.isEmpty()) return Json.warn("Please choose the privilege again.");
        if (!phone.matches("0\\d{9}")) return Json.warn("The customer's phone number is missing.");
        JsonArray all = b.list("transactions");
        JsonObject t = Json.find(all, "transaction_id", req.param("transaction_id", "").trim());
        if (t != null) {
            t = transactionFor(req, u);
            if (!s(t, "status").isEmpty() && !OPEN.contains(s(t, "status"))) return Json.warn("This transaction can no longer be changed (" + detail(t) + ").");
        } else {
            t = new JsonObject();
            t.addProperty("transaction_id", Json.nextId(all, "transaction_id"));
            all.add(t);
        }
        JsonArray customers = b.list("customers");
        JsonObject c = Json.find(customers, "phone", phone);
        if (c == null) {
            JsonObject ussd = Json.find(b.list("ussd_codes"), "phone", phone);
            c = CoreApi.newCustomer(customers, phone);
            c.addProperty("first_name", ussd == null ? "" : s(ussd, "firstname"));
            c.addProperty("last_name", ussd == null ? "" : s(ussd, "lastname"));
        }
        for (String k : CREATE) if (req.param(k) != null) t.addProperty(k, req.param(k).trim());
        String lt = req.param("list_type", "");
        t.addProperty("list_type", lt.equals("privi_transfer") ? "transfer" : lt.equals("privi_friend") ? "friendcode" : "");
        t.addProperty("customer_id", s(c, "customer_id"));
        t.addProperty("phone", phone);
        t.addProperty("sales_user_id", Json.str(u, "user_id"));
        String id = s(t, "transaction_id");
        if (s(t, "trans_code").isEmpty())
            t.addProperty("trans_code", type + CustomerApi.now("yyMM") + "-" + String.format("%04d", CustomerApi.parseInt(id, 0)));
        if (s(t, "create_date").isEmpty()) {
            t.addProperty("create_date", CustomerApi.now("yyyy-MM-dd"));
            t.addProperty("create_time", CustomerApi.now("HH:mm"));
        }
        t.addProperty("update_date", CustomerApi.now("yyyy-MM-dd"));
        if (s(t, "list_type").equals("friendcode")) {
            t.addProperty("status", "fc");
            t.addProperty("my_friend_code", "FK" + Auth.newToken().substring(0, 6).toUpperCase(Locale.ROOT));
        } else t.addProperty("status", "w");
        return Json.ok("Transaction " + s(t, "trans_code") + " has been saved. Open it from the list to verify it.");
    }

    // ---- verify: register, checker, transfer, trade-in ----

    /** SUCCESS "100" with data[0] in the shape of CMRegisTransact's RegisTransact. */
    private static JsonObject regis(Backend b, JsonObject t, String message, String alert) {
        JsonObject v = CustomerApi.view(b, t);
        v.addProperty("alert", alert);
        return Json.ok(message, Json.array(v));
    }

    private Object registerTransaction(Req req, boolean co) {
        JsonObject u = Auth.salesUserByToken(req);
        Backend b = req.backend;
        JsonObject t = transactionFor(req, u);
        if (isCo(t) != co)
            return Json.warn(co ? "This is not a co-branding transaction." : "This is a co-branding transaction: submit it from the co-branding menu.");
        if (!OPEN.contains(s(t, "status"))) return Json.warn("This transaction cannot be submitted now (" + detail(t) + ").");
        for (String k : new String[]{"id_card", "customer_name", "car_brand", "body_number", "scan_other_type"})
            if (req.param(k) != null) t.addProperty(k, req.param(k).trim());
        String type = s(t, "transaction_type"), idCard = s(t, "id_card");
        for (JsonElement e : b.list("transactions")) {
            JsonObject o = e.getAsJsonObject();
            if (o != t && !idCard.isEmpty() && idCard.equals(s(o, "id_card")) && type.equals(s(o, "transaction_type")) && USED.contains(s(o, "status")))
                return Json.warn("The ID card " + idCard + " has already used this privilege (" + s(o, "trans_code") + ").");
        }
        String friend = req.param("friend_code", "").trim();
        JsonObject f = null;
        if (!friend.isEmpty()) {
            for (JsonElement e : b.list("transactions")) if (friend.equalsIgnoreCase(s(e.getAsJsonObject(), "my_friend_code"))) f = e.getAsJsonObject();
            if (f == null || !"fc".equals(s(f, "status"))) return Json.warn("The friend code " + friend + " cannot be used.");
            if (s(f, "customer_id").equals(s(t, "customer_id"))) return Json.warn("The customer cannot use his own friend code.");
        }
        String tradeIn = req.param("trade_in", "").trim();
        boolean hasTradeIn = !tradeIn.isEmpty() && !tradeIn.equals("0");
        JsonObject tc = hasTradeIn ? Json.find(b.list("tradein_campaigns"), "tradein_id", req.param("tradein_campaign_id", "").trim()) : null;
        if (hasTradeIn && tc == null) return Json.warn("Please choose a trade-in campaign.");
        t.addProperty("trade_in", hasTradeIn ? tradeIn : "0");
        t.addProperty("tradein_campaign_id", hasTradeIn ? s(tc, "tradein_id") : "");
        t.addProperty("tradein_campaign_name", hasTradeIn ? s(tc, "tradein_detail") : "");
        List<String> missing = new ArrayList<>();
        if (idCard.isEmpty() || s(t, "customer_name").isEmpty()) missing.add("the ID card number and name");
        if (s(t, "id_card_image").isEmpty()) missing.add("the ID card picture");
        boolean car = !co && !type.equals("NT");
        if (car && (s(t, "car_brand").isEmpty() || s(t, "body_number").isEmpty())) missing.add("the car brand and body number");
        if (car && s(t, "book_image").isEmpty()) missing.add("the registration book picture");
        boolean transfer = s(t, "list_type").equals("transfer");
        if (transfer && (s(t, "transfer_id_card").isEmpty() || s(t, "transfer_relation_img").isEmpty())) missing.add("the transfer documents");
        String status = !missing.isEmpty() ? "r" : hasTradeIn || transfer ? "ck" : "s";
        t.addProperty("status", status);
        t.remove("status_detail");
        t.addProperty("sales_user_id", Json.str(u, "user_id"));
        t.addProperty("update_date", CustomerApi.now("yyyy-MM-dd"));
        t.addProperty("latitude", req.param("latitude", "0"));
        t.addProperty("longitude", req.param("longitude", "0"));
        if (status.equals("s")) t.addProperty("register_date", CustomerApi.now("yyyy-MM-dd"));
        if (f != null) {
            String[][] keys = {{"friend_code", "my_friend_code"}, {"friend_name", "customer_name"}, {"friend_phone", "phone"},
                    {"friend_id_card", "id_card"}, {"friend_car_brand", "car_brand"}, {"friend_body_number", "body_number"},
                    {"friend_scan_type", "scan_type"}, {"friend_scan_other_type", "scan_other_type"},
                    {"friend_id_card_img", "id_card_image"}, {"friend_book_img", "book_image"}};
            for (String[] k : keys) t.addProperty(k[0], s(f, k[1]));
            if (!status.equals("r")) f.addProperty("status", status.equals("s") ? "fs" : "fu");
        }
        String alert = status.equals("r") ? "Please send " + String.join(", ", missing) + " again."
                : status.equals("ck") ? "The " + (hasTradeIn ? "trade-in" : "transfer") + " will be confirmed by the checker." : "";
        return regis(b, t, "Transaction " + s(t, "trans_code") + ": " + CustomerApi.statusDetail(status), alert);
    }

    private Object registerChecker(Req req) {
        JsonObject u = Auth.salesUserByToken(req);
        if (!isChecker(u)) return Json.warn("Only a checker can approve transactions.");
        JsonObject t = transactionFor(req, u);
        if (!"ck".equals(s(t, "status"))) return Json.warn("This transaction is not waiting for the checker (" + detail(t) + ").");
        String status = req.param("status", "");
        if (!status.equals("cky") && !status.equals("ckn")) return Json.warn("Please approve or reject the transaction.");
        t.addProperty("status", status);
        t.remove("status_detail");
        t.addProperty("checker_user_id", Json.str(u, "user_id"));
        t.addProperty("update_date", CustomerApi.now("yyyy-MM-dd"));
        if (status.equals("cky")) t.addProperty("register_date", CustomerApi.now("yyyy-MM-dd"));
        JsonObject f = s(t, "friend_code").isEmpty() ? null : Json.find(req.backend.list("transactions"), "my_friend_code", s(t, "friend_code"));
        if (f != null && status.equals("cky")) f.addProperty("status", "fs");
        return regis(req.backend, t, "Transaction " + s(t, "trans_code") + ": " + CustomerApi.statusDetail(status),
                status.equals("ckn") ? "The checker did not approve the documents. Please contact the sales person." : "");
    }

    private Object createTransfer(Req req) {
        JsonObject u = Auth.salesUserByToken(req);
        JsonObject t = transactionFor(req, u);
        if (!OPEN.contains(s(t, "status"))) return Json.warn("This transaction cannot be changed now (" + detail(t) + ").");
        String idCard = req.param("transfer_id_card", "").trim(), name = req.param("transfer_name", "").trim();
        if (idCard.isEmpty() || name.isEmpty()) return Json.warn("Please enter the ID card number and name of the person who receives the privilege.");
        if (idCard.equals(s(t, "id_card"))) return Json.warn("The privilege cannot be transferred to its owner.");
        String tf = req.param("transfer_id", "").trim();
        if (tf.isEmpty()) tf = s(t, "transfer_id").isEmpty() ? Json.nextId(req.backend.list("transactions"), "transfer_id") : s(t, "transfer_id");
        t.addProperty("transfer_id", tf);
        t.addProperty("transfer_id_card", idCard);
        t.addProperty("transfer_name", name);
        t.addProperty("list_type", "transfer");
        return Json.ok("The transfer to " + name + " has been recorded.");
    }

    private Object tradeInCampaign(Req req) {
        JsonObject t = transactionFor(req, Auth.salesUserByToken(req));
        JsonObject m = Json.find(req.backend.list("models"), "model_id", s(t, "model_id"));
        if (m == null || !"1".equals(s(m, "trade_in"))) return Json.warn("There is no trade-in campaign for this car model.");
        JsonArray data = new JsonArray();
        for (JsonElement e : req.backend.list("tradein_campaigns")) data.add(Json.pick(e.getAsJsonObject(), "tradein_detail", "tradein_id"));
        return Json.ok("Trade-in campaigns", data);
    }

    private Object checkTradeIn(Req req) {
        JsonObject t = transactionFor(req, Auth.salesUserByToken(req));
        if (Json.find(req.backend.list("tradein_campaigns"), "tradein_id", req.param("tradein_campaign_id", "").trim()) == null)
            return Json.warn("Please choose a trade-in campaign.");
        String tradeIn = req.param("trade_in", "").trim();
        if (tradeIn.length() < 4 || tradeIn.length() > 20) return Json.warn("Please enter the registration or body number of the traded car (4-20 characters).");
        for (JsonElement e : req.backend.list("transactions")) {
            JsonObject o = e.getAsJsonObject();
            if (o != t && tradeIn.equalsIgnoreCase(s(o, "trade_in")))
                return Json.warn("The car " + tradeIn + " has already been traded in (" + s(o, "trans_code") + ").");
        }
        return Json.ok("The trade-in car can be used.");
    }
}
