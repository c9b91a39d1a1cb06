// Part of the backend stand-in: the document capture endpoints (ID card / registration book / transfer / selfie scans, ID check, the customer's create call).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans add to the caller's transaction in state "transactions" (a new draft, status "d", when no transaction_id is
 * sent): a customer's (type_user "c") or a sales user's (type_user "s"). The "OCR" reads the picture's text sidecar:
 * "key=value" lines (keys id, title, name, brand, body) either after the image's bytes or drawn in the picture as the
 * pixel code of {@link #sidecarPng} (that one survives the app's decode/scale/JPEG re-encode). Nothing found = nothing
 * read: empty fields and text, as for an unreadable photo.
 */
public class ScanApi implements Backend.Area {

    /** Statuses in which documents may still be added or replaced. */
    static final List<String> EDITABLE = Arrays.asList("d", "e", "w", "r", "rw");

    @Override
    public void register(Backend b) {
        b.route("customer/scanidcard", this::scanIdCard);
        b.route("cobranding/scanidcard", this::scanIdCard);
        b.route("customer/scanbookcar", this::scanBookCar);
        b.route("customer/scanselfie", this::scanSelfie);
        b.route("customer/checkidcard", req -> checkIdCard(req, false));
        b.route("cobranding/checkidcard", req -> checkIdCard(req, true));
        if (!b.hasRoute("customer/createtransaction")) b.route("customer/createtransaction", req -> createTransaction(req, false));
        if (!b.hasRoute("cobranding/createcotransaction")) b.route("cobranding/createcotransaction", req -> createTransaction(req, true));
    }

    private static String s(JsonObject o, String key) { return SalesApi.s(o, key); }

    // ---- caller and transaction ----

    /** The sales user (type_user "s") or customer ("c") of the request; without type_user whichever token matches. */
    static JsonObject caller(Req req) {
        if ("s".equals(req.param("type_user"))) return Auth.salesUserByToken(req);
        if ("c".equals(req.param("type_user"))) return Auth.customerByToken(req);
        try { return Auth.customerByToken(req); } catch (Json.Reply r) { return Auth.salesUserByToken(req); }
    }

    private static boolean isSales(JsonObject u) { return u.has("user_id") && !u.has("customer_id"); }

    private static String key(JsonObject u) { return isSales(u) ? "s" + s(u, "user_id") : "c" + s(u, "customer_id"); }

    /** The caller's transaction of transaction_id (still editable), or a new draft when none is sent; else throws a warning. */
    private static JsonObject transaction(Req req, JsonObject u) {
        JsonArray all = req.backend.list("transactions");
        String id = req.param("transaction_id", "").trim();
        boolean sales = isSales(u);
        if (!id.isEmpty()) {
            JsonObject t = Json.find(all, "transaction_id", id);
            if (t == null) throw Json.fail(Json.warn("This transaction was not found."));
            String owner = sales ? s(t, "sales_user_id") : s(t, "customer_id");
            if (sales ? !SalesApi.isChecker(u) && !owner.isEmpty() && !owner.equals(s(u, "user_id")) : !owner.equals(s(u, "customer_id")))
                throw Json.fail(Json.warn("This transaction belongs to someone else."));
            if (!EDITABLE.contains(s(t, "status")))
                throw Json.fail(Json.warn("The documents of " + s(t, "trans_code") + " can no longer be changed (" + CustomerApi.statusDetail(s(t, "status")) + ")."));
            return t;
        }
        JsonObject t = new JsonObject();
        id = Json.nextId(all, "transaction_id");
        String type = req.param("transaction_type", "").trim();
        t.addProperty("transaction_id", id);
        t.addProperty("transaction_type", type);
        t.addProperty("trans_code", type + CustomerApi.now("yyMM") + "-" + String.format("%04d", CustomerApi.parseInt(id, 0)));
        t.addProperty("status", "d");
        t.addProperty("customer_id", sales ? "" : s(u, "customer_id"));
        t.addProperty("phone", sales ? "" : s(u, "phone"));
        t.addProperty("sales_user_id", sales ? s(u, "user_id") : "");
        t.addProperty("create_date", CustomerApi.now("yyyy-MM-dd"));
        t.addProperty("create_time", CustomerApi.now("HH:mm"));
        all.add(t);
        Backend.log("new draft transaction " + id + " (" + type + ") for " + key(u));
        return t;
    }

    /** The uploaded picture of field, or throws a warning. */
    private static Req.Upload picture(Req req, String field) {
        Req.Upload f = req.file(field);
        if (f == null || f.file.length() == 0) throw Json.fail(Json.warn("The picture was not received. Please take it again."));
        return f;
    }

    /** transfer_id of the request, else the transaction's, else a new one. */
    private static String transferId(Req req, JsonObject t) {
        String tf = req.param("transfer_id", "").trim();
        if (tf.isEmpty()) tf = s(t, "transfer_id").isEmpty() ? Json.nextId(req.backend.list("transactions"), "transfer_id") : s(t, "transfer_id");
        t.addProperty("transfer_id", tf);
        t.addProperty("list_type", "transfer");
        return tf;
    }

    // ---- scans ----

    private Object scanIdCard(Req req) throws IOException {
        JsonObject u = caller(req);
        // co-branding privileges (TC/TM/MC) scan at cobranding/, the others at customer/
        if (req.has("transaction_type") && CustomerApi.isCoBranding(req.param("transaction_type").trim()) != req.key.startsWith("cobranding/"))
            return Json.warn("Please choose the privilege again.");
        Req.Upload img = picture(req, "img");
        JsonObject t = transaction(req, u);
        boolean transfer = "transfer".equals(req.param("type"));
        String scanType = req.param("scan_other", "0");
        if (transfer) {
            transferId(req, t);
            t.addProperty("transfer_id_card_img", img.url);
            t.addProperty("transfer_scan_type", scanType);
        } else {
            t.addProperty("id_card_image", img.url);
            t.addProperty("scan_type", scanType);
            req.backend.state().add("scan_last_" + key(u), new com.google.gson.JsonPrimitive(s(t, "transaction_id")));
        }
        t.addProperty("update_date", CustomerApi.now("yyyy-MM-dd"));
        Map<String, String> f = sidecar(img);
        String id = f.getOrDefault("id", ""), name = f.getOrDefault("name", "");
        Backend.log("scanidcard " + (transfer ? "transfer" : "own") + " card of transaction " + s(t, "transaction_id") + ": id=" + id + " name=" + name);
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("name", name);
        d.addProperty("text", id.isEmpty() && name.isEmpty() ? "" : idCardText(id, f.getOrDefault("title", "นาย"), name));
        d.addProperty("file", img.url);
        d.addProperty("file_name", img.file.getName());
        d.addProperty("transaction_id", s(t, "transaction_id"));
        d.addProperty("transfer_id", s(t, "transfer_id"));
        return Json.ok("The ID card has been scanned.", Json.array(d));
    }

    private Object scanBookCar(Req req) throws IOException {
        JsonObject u = caller(req);
        Req.Upload img = picture(req, "img");
        JsonObject t = transaction(req, u);
        boolean transfer = "transfer".equals(req.param("type"));
        if (transfer) {
            transferId(req, t);
            t.addProperty("transfer_relation_img", img.url);
        } else t.addProperty("book_image", img.url);
        t.addProperty("update_date", CustomerApi.now("yyyy-MM-dd"));
        Map<String, String> f = sidecar(img);
        String brand = f.getOrDefault("brand", "").toUpperCase(Locale.ROOT), body = f.getOrDefault("body", "");
        Backend.log("scanbookcar " + (transfer ? "relation document" : "registration book") + " of transaction " + s(t, "transaction_id") + ": brand=" + brand + " body=" + body);
        JsonObject d = new JsonObject();
        d.addProperty("model", transfer ? "" : brand);
        d.addProperty("body_number", transfer ? "" : body);
        d.addProperty("owner", f.getOrDefault("name", ""));
        d.addProperty("card_id", f.getOrDefault("id", ""));
        d.addProperty("text", transfer || brand.isEmpty() && body.isEmpty() ? "" : bookText(brand, body, f.getOrDefault("title", "นาย"), f.getOrDefault("name", "")));
        d.addProperty("watermark", "");
        d.addProperty("transaction_id", s(t, "transaction_id"));
        d.addProperty("file", img.url);
        d.addProperty("file_name", img.file.getName());
        d.addProperty("transfer_id", s(t, "transfer_id"));
        return Json.ok(transfer ? "The relation document has been saved." : "The registration book has been scanned.", Json.array(d));
    }

    private Object scanSelfie(Req req) {
        JsonObject u = caller(req);
        Req.Upload img = picture(req, "selfie_img");
        if (req.has("transaction_id")) transaction(req, u);
        JsonObject d = new JsonObject();
        d.addProperty("file", img.url);
        return Json.ok("The selfie has been saved.", Json.array(d));
    }

    // ---- ID check, create ----

    /** A warning when idCard has used a privilege of type (any type of the co-branding or new-car family when type is "") in another transaction than t. */
    private static JsonObject used(Backend b, String idCard, String type, boolean co, JsonObject t) {
        for (JsonElement e : b.list("transactions")) {
            JsonObject o = e.getAsJsonObject();
            if (o != t && idCard.equals(s(o, "id_card")) && SalesApi.USED.contains(s(o, "status"))
                    && (type.isEmpty() ? CustomerApi.isCoBranding(s(o, "transaction_type")) == co : type.equals(s(o, "transaction_type"))))
                return Json.warn("The ID card " + idCard + " has already used the " + s(o, "transaction_type") + " privilege (" + s(o, "trans_code") + ").");
        }
        return null;
    }

    private Object checkIdCard(Req req, boolean co) {
        JsonObject u = caller(req);
        String idCard = req.param("id_card", "").trim();
        if (idCard.isEmpty()) return Json.warn("Please enter the ID card number.");
        // the privilege type is the one of the transaction whose ID card the caller scanned last
        JsonObject t = Json.find(req.backend.list("transactions"), "transaction_id", Json.str(req.backend.state(), "scan_last_" + key(u)));
        boolean same = t != null && CustomerApi.isCoBranding(s(t, "transaction_type")) == co;
        JsonObject w = used(req.backend, idCard, same ? s(t, "transaction_type") : "", co, same ? t : null);
        return w != null ? w : Json.ok("The ID card can be used.");
    }

    private Object createTransaction(Req req, boolean co) {
        JsonObject c = Auth.customerByToken(req);
        String type = req.param("transaction_type", "").trim();
        if (type.isEmpty() || CustomerApi.isCoBranding(type) != co) return Json.warn("Please choose the privilege again.");
        JsonObject t = transaction(req, c);
        JsonObject w = req.has("id_card") ? used(req.backend, req.param("id_card").trim(), type, co, t) : null;
        if (w != null) return w;
        for (String k : SalesApi.CREATE) if (req.param(k) != null) t.addProperty(k, req.param(k).trim());
        if (req.param("trans_comment") != null) t.addProperty("trans_comment", req.param("trans_comment").trim());
        // the comment's photos: files img_more1..img_more3
        JsonArray more = new JsonArray();
        for (int i = 1; i <= 3 && req.file("img_more" + i) != null; i++) {
            Req.Upload f = picture(req, "img_more" + i);
            JsonObject m = new JsonObject();
            m.addProperty("id", 2);
            m.addProperty("img", f.url);
            m.addProperty("evidanceId", s(t, "transaction_id") + "-" + i);
            more.add(m);
        }
        if (more.size() > 0) t.add("img_more", more);
        String lt = req.param("list_type", "");
        t.addProperty("list_type", lt.equals("privi_transfer") ? "transfer" : lt.equals("privi_friend") ? "friendcode" : "");
        t.addProperty("update_date", CustomerApi.now("yyyy-MM-dd"));
        t.remove("status_detail");
        String code = Auth.newToken().substring(0, 6).toUpperCase(Locale.ROOT);
        if (s(t, "list_type").equals("friendcode")) {
            t.addProperty("status", "fc");
            t.addProperty("my_friend_code", "FK" + code);
            return Json.ok("Your friend code FK" + code + " is ready to share (" + s(t, "trans_code") + ").", Json.array(CustomerApi.view(req.backend, t)));
        }
        t.addProperty("status", "w");
        t.addProperty("sms_code", code);
        return Json.ok("Transaction " + s(t, "trans_code") + " has been sent. Show the code " + code + " to the dealer.", Json.array(CustomerApi.view(req.backend, t)));
    }

    // ---- the "OCR": text sidecar ----

    private static final int COLS = 32;
    private static final Pattern KV = Pattern.compile("(?m)^\\s*(id|title|name|brand|body)\\s*=\\s*(.*?)\\s*$");

    /** The sidecar's keys: "key=value" lines in the file's bytes (e.g. after the image) and in its pixel code. */
    static Map<String, String> sidecar(Req.Upload img) throws IOException {
        String all = new String(img.bytes(), StandardCharsets.UTF_8) + "\n" + pixelCode(img.file);
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = KV.matcher(all);
        while (m.find()) out.put(m.group(1), m.group(2));
        if (out.containsKey("id")) out.put("id", out.get("id").replaceAll("[\\s-]", ""));
        return out;
    }

    /**
     * A white PNG (640 px wide) that carries text as pixel code: 32 square cells a row from the top left, one bit
     * each (black = 1), bytes most significant bit first: "SC", the UTF-8 length (2 bytes), the UTF-8 text. Cells
     * are 1/32 of the width, so the code survives scaling and JPEG; a test writes this as the "photo" of a document,
     * e.g. sidecarPng("id=1103700012345\ntitle=นาย\nname=สมชาย ใจดี\n").
     */
    public static byte[] sidecarPng(String text) throws IOException {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] d = new byte[t.length + 4];
        d[0] = 'S'; d[1] = 'C'; d[2] = (byte) (t.length >> 8); d[3] = (byte) t.length;
        System.arraycopy(t, 0, d, 4, t.length);
        int cell = 20, rows = (d.length * 8 + COLS - 1) / COLS;
        BufferedImage img = new BufferedImage(COLS * cell, Math.max(400, (rows + 2) * cell), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) {
            int k = y / cell * COLS + x / cell;
            img.setRGB(x, y, k < d.length * 8 && (d[k / 8] >> (7 - k % 8) & 1) == 1 ? 0 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The text of a picture's pixel code, or "" (not an image, or no code). */
    static String pixelCode(File f) {
        try {
            BufferedImage img = ImageIO.read(f);
            if (img == null) return "";
            byte[] head = bytes(img, 0, 4);
            if (head == null || head[0] != 'S' || head[1] != 'C') return "";
            byte[] d = bytes(img, 4, (head[2] & 0xFF) << 8 | head[3] & 0xFF);
            return d == null ? "" : new String(d, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] bytes(BufferedImage img, int from, int n) {
        double cell = img.getWidth() / (double) COLS;
        byte[] out = new byte[n];
        for (int k = from * 8; k < (from + n) * 8; k++) {
            int x = (int) ((k % COLS + 0.5) * cell), y = (int) ((k / COLS + 0.5) * cell);
            if (y >= img.getHeight()) return null;
            int rgb = img.getRGB(x, y), lum = ((rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF)) / 3;
            if (lum < 128) out[k / 8 - from] |= 1 << (7 - k % 8);
        }
        return out;
    }

    /** Raw text as a reader gives it for a Thai ID card (ID within the first 180 characters, title + name before 240, over 300 long). */
    static String idCardText(String id, String title, String name) {
        String shown = id.matches("\\d{13}") ? id.charAt(0) + " " + id.substring(1, 5) + " " + id.substring(5, 10) + " " + id.substring(10, 12) + " " + id.charAt(12) : id;
        return "บัตรประจำตัวประชาชน Thai National ID Card\nเลขประจำตัวประชาชน\nIdentification Number\n" + shown + "\n"
                + "ชื่อตัวและชื่อสกุล\n" + (name.isEmpty() ? "" : title + " " + name + "\n") + "Name\nLast name\n"
                + "เกิดวันที่\nDate of Birth\nศาสนา\nที่อยู่\nวันออกบัตร\nDate of Issue\nวันบัตรหมดอายุ\nDate of Expiry\n"
                + "เจ้าพนักงานออกบัตร\nสำนักทะเบียนกลาง กรมการปกครอง กระทรวงมหาดไทย\nบัตรประจำตัวประชาชน\n";
    }

    /** Raw text as a reader gives it for a registration book (brand, then the body number on its own line, in the first half). */
    static String bookText(String brand, String body, String title, String name) {
        return "รายการจดทะเบียน\nวันจดทะเบียน\nเลขทะเบียน\nจังหวัด กรุงเทพมหานคร\nประเภท รถยนต์นั่งส่วนบุคคล\n"
                + "ยี่ห้อรถ " + brand + "\nเลขตัวรถ\n" + body + "\nที่อยู่เลขตัวรถ\n"
                + "เลขเครื่องยนต์\nยี่ห้อเครื่องยนต์\nเชื้อเพลิง\nจำนวนสูบ\nน้ำหนักรถ\nจำนวนที่นั่ง\nผู้ถือกรรมสิทธิ์\n"
                + (name.isEmpty() ? "" : title + " " + name + "\n")
                + "ผู้ครอบครอง\nวันที่ครอบครองรถ\nสัญชาติ ไทย\nที่อยู่\nโทร\nเจ้าหน้าที่ผู้รับจดทะเบียน\nนายทะเบียน\n"
                + "สำนักงานขนส่ง กรมการขนส่งทางบก\nหนังสือคู่มือจดทะเบียนรถ\n";
    }
}
