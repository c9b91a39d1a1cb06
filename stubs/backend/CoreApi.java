// Part of the backend stand-in: the start's endpoints (sales/customer login, OTP, logout, privileges, booking menu and series).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

public class CoreApi implements Backend.Area {

    /** Keys of the app's Utils.Model.Profile. */
    static final String[] PROFILE = {"customer_id", "token_access", "customer_number", "user_type", "email", "sex",
            "first_name", "last_name", "phone", "profile", "birthday", "id_card", "car_model", "car_number",
            "car_brand", "buy_year", "model_look", "body_number"};

    private final SecureRandom rnd = new SecureRandom();

    @Override
    public void register(Backend b) {
        b.route("sales/login", this::salesLogin);
        b.route("sales/forcelogout", this::salesForceLogout);
        b.route("sales/logout", req -> {
            JsonObject u = Auth.salesUserByToken(req);
            req.backend.auth().closeSales(Json.str(u, "user_id"));
            return Json.ok("You have logged out.");
        });
        b.route("customer/requestotp", this::requestOtp);
        b.route("customer/loginphone", this::loginPhone);
        b.route("customer/forcelogout", this::customerForceLogout);
        b.route("customer/logout", req -> {
            JsonObject c = Auth.customerByToken(req);
            req.backend.auth().closeCustomer(Json.str(c, "customer_id"));
            return Json.ok("You have logged out.");
        });
        b.route("customer/getprivilege", req -> Json.ok("Privilege list", list(req, "privileges",
                "name", "desc1", "desc2", "note", "price", "note_fgf")));
        b.route("booking/getmenu", req -> {
            Auth.salesUserByToken(req);
            return Json.ok("Menu list", list(req, "menus", "menu_id", "menu_title", "menu_background", "menu_title_img", "menu_color"));
        });
        // Slack would post the hook's body as a message to a channel; this stub only logs the
        // body. Its reply of HTTP 200 with the plain-text body "ok" matches what a Slack incoming
        // webhook answers on success.
        b.route("slack", req -> {
            Backend.log("slack hook: " + new String(req.body(), "UTF-8"));
            return new Backend.Raw("text/plain", "ok".getBytes("UTF-8"));
        });
        b.route("download", req -> Backend.Raw.text("text/html; charset=utf-8",
                "<html><body><h1>Privilege More</h1><p>Version 1.0.0 is the latest version.</p></body></html>"));
        b.route("gform/camry", req -> Backend.Raw.text("text/html; charset=utf-8",
                "<html><body><h1>Camry request form</h1><p>Phone: " + req.param("phone", "").replaceAll("[^0-9]", "")
                        + "</p><form action=\"" + req.backend.host() + "/gform/done\" method=\"get\">"
                        + "<input name=\"name\"/><input type=\"submit\" value=\"Send\"/></form></body></html>"));
        b.route("gform/done", req -> Backend.Raw.text("text/html; charset=utf-8",
                "<html><body><p>Thank you, your Camry request has been received.</p></body></html>"));
    }

    private static JsonArray list(Req req, String key, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : req.backend.list(key)) out.add(Json.pick(e.getAsJsonObject(), fields));
        return out;
    }

    // ---- sales ----

    private Object salesLogin(Req req) {
        JsonObject u = Json.find(req.backend.list("sales_users"), "user_number", req.param("user_number", "").trim());
        if (u == null || !Json.str(u, "password").equals(req.param("password", "").trim()))
            return Json.warn("The user number or password is incorrect.");
        String userId = Json.str(u, "user_id");
        Auth auth = req.backend.auth();
        Auth.Session s = auth.salesSession(userId);
        if (req.has("token_access")) {
            // saved login sent again (SplashScreenActivity): only the current session's token is accepted
            if (s == null || !s.token.equals(req.param("token_access"))) return Json.invalid();
        } else if (s != null && !s.deviceNumber.equals(req.param("device_number", ""))) {
            JsonObject r = Json.reply(Json.WARNNIG, Json.FORCELOGOUT,
                    "This account is logged in on another device. Log out from that device and log in here?");
            r.addProperty("type", Json.str(u, "type"));
            r.addProperty("token_access", s.token);
            r.addProperty("access_id", s.accessId);
            return r;
        } else {
            s = auth.openSales(userId, req.param("device_number"));
        }
        if (req.has("token_notification")) u.addProperty("token_notification", req.param("token_notification"));
        JsonObject d = Json.pick(u, "user_id", "sa_number", "sa_phone", "first_name", "last_name", "type");
        d.addProperty("token_access", s.token);
        JsonArray dealers = u.has("dealer") ? u.getAsJsonArray("dealer") : new JsonArray();
        d.add("dealer", dealers);
        d.addProperty("dealer_name", dealers.size() > 0 ? Json.str(dealers.get(0).getAsJsonObject(), "dealer_name") : "");
        return Json.ok("Login successful", Json.array(d));
    }

    private Object salesForceLogout(Req req) {
        JsonObject u = Json.find(req.backend.list("sales_users"), "user_number", req.param("user_number", "").trim());
        Auth.Session s = u == null ? null : req.backend.auth().salesSession(Json.str(u, "user_id"));
        if (s == null || !s.token.equals(req.param("token_access")) || !s.accessId.equals(req.param("access_id")))
            return Json.invalid();
        req.backend.auth().closeSales(s.userId);
        Backend.log("sales user " + Json.str(u, "user_number") + " logged out from device " + s.deviceNumber);
        return Json.ok("The other device has been logged out.");
    }

    // ---- customer ----

    private Object requestOtp(Req req) {
        String phone = req.param("phone_number", "").trim();
        if (!phone.matches("0\\d{9}")) return Json.warn("Please enter a valid 10-digit phone number.");
        String otp = String.format("%04d", rnd.nextInt(10000));
        otps(req.backend).addProperty(phone, otp);
        // The OTP is only printed to standard output and kept in the "otps" state, where
        // loginPhone and otpFor read it. No SMS is sent, although the reply says the code was sent
        // to the phone.
        System.out.println("[SMS to " + phone + "] Your Privilege More OTP is " + otp + ". Do not share this code.");
        return Json.ok("The OTP has been sent to " + phone + ".", new JsonArray());
    }

    private static JsonObject otps(Backend b) {
        if (!b.state().has("otps") || !b.state().get("otps").isJsonObject()) b.state().add("otps", new JsonObject());
        return b.state().getAsJsonObject("otps");
    }

    /** The OTP last sent to phone (for tests), or null. */
    public static String otpFor(Backend b, String phone) { return Json.str(otps(b), phone); }

    private Object loginPhone(Req req) {
        Backend b = req.backend;
        String phone = req.param("phone_number", "").trim();
        JsonArray customers = b.list("customers");
        JsonObject c;
        Auth.Session s;
        if (!req.has("otp")) {
            // saved login sent again (LoginCustomer.postLogin): user_id + token_access of the current session
            c = Json.find(customers, "customer_id", req.param("user_id"));
            s = c == null ? null : b.auth().customerSession(Json.str(c, "customer_id"));
            if (s == null || !s.token.equals(req.param("token_access")) || !phone.equals(Json.str(c, "phone")))
                return Json.error(Json.INVALID, "Your login has expired. Please log in again with your phone number.");
        } else {
            String expected = Json.str(otps(b), phone);
            if (expected == null || !expected.equals(req.param("otp").trim()))
                return Json.warn("The OTP code is incorrect. Please check the SMS and try again.");
            c = Json.find(customers, "phone", phone);
            s = c == null ? null : b.auth().customerSession(Json.str(c, "customer_id"));
            if (s != null && !s.deviceNumber.equals(req.param("device_number", ""))) {
                JsonObject r = Json.reply(Json.WARNNIG, Json.FORCELOGOUT,
                        "This phone number is logged in on another device. Log out from that device and log in here?");
                r.addProperty("token_access", s.token);
                r.addProperty("access_id", s.accessId);
                return r;
            }
            if (c == null) {
                c = newCustomer(customers, phone);
                Backend.log("new customer " + Json.str(c, "customer_id") + " for " + phone);
            }
            otps(b).remove(phone);
            s = b.auth().openCustomer(Json.str(c, "customer_id"), req.param("device_number"));
        }
        if (req.has("token_notification")) c.addProperty("token_notification", req.param("token_notification"));
        JsonObject p = Json.pick(c, PROFILE);
        p.addProperty("token_access", s.token);
        JsonObject r = Json.ok("Login successful");
        r.addProperty("token_access", s.token);
        r.addProperty("access_id", s.accessId);
        r.add("data", Json.array(p));
        return r;
    }

    /** A customer made on first contact (OTP login, or a sales user's USSD code), added to the customers. */
    static JsonObject newCustomer(JsonArray customers, String phone) {
        JsonObject c = new JsonObject();
        String id = Json.nextId(customers, "customer_id");
        c.addProperty("customer_id", id);
        c.addProperty("customer_number", String.format("CU%06d", Integer.parseInt(id)));
        c.addProperty("phone", phone);
        c.addProperty("user_type", "customer");
        customers.add(c);
        return c;
    }

    private Object customerForceLogout(Req req) {
        JsonObject c = Json.find(req.backend.list("customers"), "phone", req.param("phone_number", "").trim());
        Auth.Session s = c == null ? null : req.backend.auth().customerSession(Json.str(c, "customer_id"));
        if (s == null || !s.token.equals(req.param("token_access")) || !s.accessId.equals(req.param("access_id")))
            return Json.invalid();
        req.backend.auth().closeCustomer(s.userId);
        Backend.log("customer " + Json.str(c, "phone") + " logged out from device " + s.deviceNumber);
        return Json.ok("The other device has been logged out.");
    }
}
