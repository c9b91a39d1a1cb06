// Part of the backend stand-in: the logged-in sessions (sales users and customers) and the token_access checks.
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Auth {

    /** One login: who, on which device, with which token_access / access_id. */
    public static class Session {
        public final String userId, token, accessId, deviceNumber;
        Session(String userId, String token, String accessId, String deviceNumber) {
            this.userId = userId; this.token = token; this.accessId = accessId; this.deviceNumber = deviceNumber;
        }
    }

    private static final SecureRandom RND = new SecureRandom();
    private final AtomicLong accessSeq = new AtomicLong(1000);
    /** By sales user_id. */
    final Map<String, Session> sales = new ConcurrentHashMap<>();
    /** By customer_id. */
    final Map<String, Session> customers = new ConcurrentHashMap<>();

    public static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(String.format("%02x", RND.nextInt(256)));
        return sb.toString();
    }

    Session open(Map<String, Session> m, String userId, String deviceNumber) {
        Session s = new Session(userId, newToken(), String.valueOf(accessSeq.incrementAndGet()), deviceNumber == null ? "" : deviceNumber);
        m.put(userId, s);
        return s;
    }

    public Session salesSession(String userId) { return userId == null ? null : sales.get(userId); }
    public Session customerSession(String customerId) { return customerId == null ? null : customers.get(customerId); }
    public Session openSales(String userId, String deviceNumber) { return open(sales, userId, deviceNumber); }
    public Session openCustomer(String customerId, String deviceNumber) { return open(customers, customerId, deviceNumber); }
    public void closeSales(String userId) { sales.remove(userId); }
    public void closeCustomer(String customerId) { customers.remove(customerId); }

    private static Session byToken(Map<String, Session> m, Req req) {
        String token = req.param("token_access");
        if (token == null || token.isEmpty()) return null;
        for (Session s : m.values()) {
            if (!s.token.equals(token)) continue;
            String uid = req.param("user_id");
            if (uid != null && !uid.isEmpty() && !uid.equals(s.userId)) return null;
            return s;
        }
        return null;
    }

    /**
     * The sales user (object of state "sales_users") whose current session has the request's token_access (and
     * user_id, when sent); otherwise throws a Reply with code "004".
     */
    public static JsonObject salesUserByToken(Req req) {
        Session s = byToken(req.backend.auth().sales, req);
        JsonObject u = s == null ? null : Json.find(req.backend.list("sales_users"), "user_id", s.userId);
        if (u == null) throw Json.fail(Json.invalid());
        return u;
    }

    /** The customer (object of state "customers") whose session matches token_access (+ user_id); else "004". */
    public static JsonObject customerByToken(Req req) {
        Session s = byToken(req.backend.auth().customers, req);
        JsonObject c = s == null ? null : Json.find(req.backend.list("customers"), "customer_id", s.userId);
        if (c == null) throw Json.fail(Json.invalid());
        return c;
    }
}
