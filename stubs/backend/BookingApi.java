// Part of the backend stand-in: the booking endpoints of URL_API_BOOKING (series tree, booking codes, bookings, ID-card scan).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State from data-booking.json: "booking_models" (series_id, model_id, model_name, quota_days = days until a car of the
 * model can be delivered, colors = colour ids of "booking_colors"), "booking_codes" (the 6-character codes customers got:
 * code, phone, customer_name; checked_by = the sales user who checked it, transaction_id once a booking was made with it,
 * so each code makes one booking), "bookings" (trans_status d draft, e returned with an error, w waiting, s complete; dates
 * stored as yyyy-MM-dd[ HH:mm:ss], answered in the app's Thai form "dd MMM yyyy" with the Buddhist year) and
 * "booking_scans" (ID-card pictures uploaded by scanidcard, by file_id). A sales user sees only his own bookings.
 */
public class BookingApi implements Backend.Area {

    static final List<String> DELETABLE = Arrays.asList("w", "d", "e");
    static final String[] MONTHS = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};
    /** Stored fields answered as they are (GetTransaction / CreateTransaction). */
    static final String[] FIELDS = {"transaction_id", "transaction_code", "otp", "trans_status", "cus_name", "cus_id_card",
            "cus_phone", "sale_phone", "scan_type", "scan_other_type", "idcard_img", "book_code", "series_id", "model_id",
            "color_id", "payment_type", "deliver_type", "text"};
    /** Form fields create/update take as sent. */
    static final String[] FORM = {"cus_name", "cus_id_card", "cus_phone", "sale_phone", "payment_type", "book_code", "book_date",
            "series_id", "model_id", "color_id"};
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Override
    public void register(Backend b) throws Exception {
        b.mergeData("data-booking.json");
        b.route("booking/getseries", this::getSeries);
        b.route("booking/checkotp", this::checkOtp);
        b.route("booking/gettransaction", this::getTransaction);
        b.route("booking/deletetransaction", this::deleteTransaction);
        b.route("booking/checkbooking", this::checkBooking);
        b.route("booking/createtransaction", req -> save(req, true));
        b.route("booking/updatetransaction", req -> save(req, false));
        b.route("booking/scanidcard", this::scanIdCard);
    }

    static String s(JsonObject o, String key) { String v = Json.str(o, key); return v == null ? "" : v; }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** "2024-03-18[ 10:25:00]" as the app shows it: "18 มี.ค. 2567[ 10:25]". */
    static String thai(String iso) {
        try {
            LocalDate d = LocalDate.parse(iso.substring(0, 10));
            String t = String.format("%02d %s %d", d.getDayOfMonth(), MONTHS[d.getMonthValue() - 1], d.getYear() + 543);
            return iso.length() >= 16 ? t + " " + iso.substring(11, 16) : t;
        } catch (RuntimeException e) { return iso == null ? "" : iso; }
    }

    static LocalDate date(String iso) {
        try { return LocalDate.parse(iso.trim()); } catch (RuntimeException e) { return null; }
    }

    static JsonObject model(Backend b, String id) { return Json.find(b.list("booking_models"), "model_id", id); }

    static String quota(JsonObject m) { return LocalDate.now().plusDays(m == null ? 30 : m.get("quota_days").getAsLong()).toString(); }

    /** The booking of trans_id made by user u, or null. */
    static JsonObject own(Req req, JsonObject u) {
        JsonObject t = Json.find(req.backend.list("bookings"), "transaction_id", req.param("trans_id", "").trim());
        return t != null && s(t, "sales_user_id").equals(s(u, "user_id")) ? t : null;
    }

    // ---- series -> models -> colours (a superset of CoreApi's menu list) ----

    private Object getSeries(Req req) {
        Auth.salesUserByToken(req);
        Backend b = req.backend;
        JsonArray out = new JsonArray();
        for (JsonElement e : b.list("series")) {
            JsonObject se = Json.pick(e.getAsJsonObject(), "series_id", "series_name", "series_img");
            JsonArray models = new JsonArray();
            for (JsonElement me : b.list("booking_models")) {
                JsonObject m = me.getAsJsonObject();
                if (!s(m, "series_id").equals(s(se, "series_id"))) continue;
                JsonArray colors = new JsonArray();
                for (JsonElement c : m.getAsJsonArray("colors")) {
                    JsonObject col = Json.find(b.list("booking_colors"), "color_id", c.getAsString());
                    if (col != null) colors.add(Json.pick(col, "color_id", "color_name"));
                }
                JsonObject mo = Json.pick(m, "model_id", "model_name");
                mo.add("data", colors);
                models.add(mo);
            }
            se.add("data", models);
            out.add(se);
        }
        return Json.ok("Series list", out);
    }

    // ---- booking code ----

    private Object checkOtp(Req req) {
        JsonObject u = Auth.salesUserByToken(req);
        String code = req.param("otp", "").trim().toUpperCase(Locale.ROOT);
        if (code.isEmpty()) return Json.warn("Please enter the 6-character booking code.");
        JsonObject c = Json.find(req.backend.list("booking_codes"), "code", code);
        if (c == null) return Json.warn("The booking code " + code + " is not correct. Please check the code the customer received.");
        if (!s(c, "transaction_id").isEmpty()) {
            JsonObject t = Json.find(req.backend.list("bookings"), "transaction_id", s(c, "transaction_id"));
            return Json.warn("The booking code " + code + " has already been used" + (t == null ? "." : " for booking " + s(t, "transaction_code") + "."));
        }
        if (!s(c, "checked_by").isEmpty() && !s(c, "checked_by").equals(s(u, "user_id")))
            return Json.warn("The booking code " + code + " is being used by another sales person.");
        c.addProperty("checked_by", s(u, "user_id"));
        c.addProperty("checked_date", now());
        JsonObject otp = new JsonObject();
        otp.addProperty("date", thai(s(c, "checked_date")));
        otp.addProperty("detail", "Booking code of " + s(c, "customer_name") + " verified");
        otp.addProperty("msisdn", s(c, "phone"));
        otp.addProperty("queuenum", String.valueOf(req.backend.list("bookings").size() + 1));
        otp.addProperty("status", "verified");
        otp.addProperty("transid", code);
        JsonObject d = new JsonObject();
        d.addProperty("customer_phone", s(c, "phone"));
        d.addProperty("history_phone", s(u, "sa_phone"));
        d.add("otp", otp);
        return Json.ok("The booking code is correct.", d);
    }

    // ---- lists and one booking ----

    /** A stored booking in the shape of GetTransaction (+ CreateTransaction's status and text). */
    static JsonObject view(Backend b, JsonObject t) {
        JsonObject v = Json.pick(t, FIELDS);
        JsonObject m = model(b, s(t, "model_id"));
        JsonObject se = Json.find(b.list("series"), "series_id", s(t, "series_id"));
        JsonObject col = Json.find(b.list("booking_colors"), "color_id", s(t, "color_id"));
        JsonObject u = Json.find(b.list("sales_users"), "user_id", s(t, "sales_user_id"));
        v.addProperty("series_name", s(se, "series_name"));
        v.addProperty("model_name", s(m, "model_name"));
        v.addProperty("color_name", s(col, "color_name"));
        v.addProperty("sa_number", s(u, "sa_number"));
        v.addProperty("book_date", thai(s(t, "book_date")));
        v.addProperty("book_date_format", s(t, "book_date"));
        v.addProperty("trans_date", thai(s(t, "create_date")));
        v.addProperty("create_date", thai(s(t, "create_date")));
        v.addProperty("update_date", thai(s(t, "update_date")));
        v.addProperty("quota_date", thai(s(t, "quota_date")));
        v.addProperty("last_date", m == null ? "" : thai(quota(m)));
        String st = s(t, "trans_status");
        v.addProperty("status_description", st.equals("s") ? ("1".equals(s(t, "deliver_type")) ? "Car delivered" : "Booking complete")
                : st.equals("w") ? "Waiting for the dealer" : s(t, "text"));
        v.addProperty("status", st.equals("s"));
        v.add("image", t.has("image") ? t.get("image").deepCopy() : new JsonArray());
        v.add("deliver_image", t.has("deliver_image") ? t.get("deliver_image").deepCopy() : new JsonArray());
        return v;
    }

    /** The series' models with the date a car booked now would be delivered, latest first. */
    static JsonArray lastDate(Backend b, String series) {
        List<JsonObject> ms = new ArrayList<>();
        for (JsonElement e : b.list("booking_models"))
            if (series.isEmpty() || series.equals(s(e.getAsJsonObject(), "series_id"))) ms.add(e.getAsJsonObject());
        ms.sort(Comparator.comparing(BookingApi::quota).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject m : ms) {
            JsonObject d = new JsonObject();
            d.addProperty("date", thai(quota(m)));
            d.addProperty("name", s(m, "model_name") + " : " + thai(quota(m)));
            out.add(d);
        }
        return out;
    }

    private Object getTransaction(Req req) {
        JsonObject u = Auth.salesUserByToken(req);
        Backend b = req.backend;
        if (req.has("trans_id")) {
            JsonObject t = own(req, u);
            if (t == null) return Json.warn("This booking was not found.");
            JsonObject r = Json.ok("Booking", Json.array(view(b, t)));
            r.add("last_date", lastDate(b, s(t, "series_id")));
            return r;
        }
        String status = req.param("status", "").trim(), series = req.param("series_id", "").trim();
        String search = req.param("search", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.list("bookings")) {
            JsonObject t = e.getAsJsonObject();
            String st = s(t, "trans_status");
            if (!s(t, "sales_user_id").equals(s(u, "user_id")) || !series.isEmpty() && !series.equals(s(t, "series_id"))
                    || (status.equals("d") ? !DELETABLE.contains(st) : !status.isEmpty() && !status.equals(st))) continue;
            JsonObject v = view(b, t);
            String text = String.join("\n", s(v, "transaction_code"), s(v, "otp"), s(v, "cus_name"), s(v, "cus_phone"),
                    s(v, "cus_id_card"), s(v, "book_code"), s(v, "series_name"), s(v, "model_name"), s(v, "color_name"));
            if (text.toLowerCase(Locale.ROOT).contains(search)) { v.addProperty("_sort", s(t, status.equals("s") ? "quota_date" : "update_date")); list.add(v); }
        }
        Comparator<JsonObject> date = Comparator.comparing((JsonObject v) -> s(v, "_sort"))
                .thenComparingInt(v -> CustomerApi.parseInt(s(v, "transaction_id"), 0));
        boolean car = "car".equals(req.param("order_by"));
        Comparator<JsonObject> cmp = car ? Comparator.comparing((JsonObject v) -> s(v, "series_name") + " " + s(v, "model_name")).thenComparing(date) : date;
        list.sort("asc".equalsIgnoreCase(req.param("order")) ? cmp : cmp.reversed());
        // start_row is the 1-based row the page starts at (the app sends rows held + 1); 0 = the first row
        int start = Math.max(0, CustomerApi.parseInt(req.param("start_row"), 0) - 1);
        int count = CustomerApi.parseInt(req.param("count_row"), list.size());
        JsonArray data = new JsonArray();
        for (int i = start; i < list.size() && data.size() < count; i++) { list.get(i).remove("_sort"); data.add(list.get(i)); }
        JsonObject r = data.size() == 0 ? Json.warn(start > 0 ? "No more bookings." : "No bookings found.") : Json.ok("Booking list");
        r.add("data", data);
        r.add("last_date", lastDate(b, series));
        return r;
    }

    private Object deleteTransaction(Req req) {
        JsonObject t = own(req, Auth.salesUserByToken(req));
        if (t == null) return Json.warn("This booking was not found.");
        if (!DELETABLE.contains(s(t, "trans_status")))
            return Json.warn("Booking " + s(t, "transaction_code") + " is complete and can no longer be deleted.");
        req.backend.list("bookings").remove(t);
        return Json.ok("Booking " + s(t, "transaction_code") + " has been deleted.");
    }

    // ---- check, create, update ----

    /** Another booking (not the one of id) with this booking number, or null. */
    static JsonObject duplicate(Backend b, String bookCode, String id) {
        for (JsonElement e : b.list("bookings")) {
            JsonObject t = e.getAsJsonObject();
            if (bookCode.equalsIgnoreCase(s(t, "book_code").trim()) && !s(t, "transaction_id").equals(id)) return t;
        }
        return null;
    }

    /** Why series/model/colour do not fit together, or null. */
    static String carError(Backend b, String series, String modelId, String color) {
        JsonObject m = model(b, modelId);
        if (!modelId.isEmpty() && (m == null || !series.isEmpty() && !series.equals(s(m, "series_id"))))
            return "The selected car model does not belong to the selected series.";
        if (!color.isEmpty() && (m == null || !m.getAsJsonArray("colors").toString().contains("\"" + color + "\"")))
            return "The selected colour is not available for this model.";
        return null;
    }

    private Object checkBooking(Req req) {
        JsonObject u = Auth.salesUserByToken(req);
        Backend b = req.backend;
        JsonObject t = req.has("trans_id") ? own(req, u) : null;
        if (req.has("trans_id") && t == null) return Json.error(Json.WARN, "This booking was not found.");
        String id = s(t, "transaction_id"), bookCode = req.param("book_code", "").trim();
        if (bookCode.isEmpty()) return Json.error(Json.WARN, "Please enter the booking number.");
        JsonObject other = duplicate(b, bookCode, id);
        if (other != null)
            return Json.error(Json.WARN, "Booking number " + bookCode + " is already used by booking " + s(other, "transaction_code") + ".");
        String car = carError(b, req.param("series_id", "").trim(), req.param("model_id", "").trim(), req.param("color_id", "").trim());
        if (car != null) return Json.error(Json.WARN, car);
        LocalDate d = date(req.param("book_date", ""));
        if (d == null) return Json.error(Json.WARN, "Please choose the booking date.");
        if (d.isAfter(LocalDate.now())) return Json.error(Json.WARN, "The booking date cannot be in the future.");
        List<String> warn = new ArrayList<>();
        if (d.isBefore(LocalDate.now().minusDays(30)))
            warn.add("The booking date " + thai(d.toString()) + " is more than 30 days ago.");
        String idCard = req.param("cus_id_card", s(t, "cus_id_card")).trim();
        for (JsonElement e : b.list("bookings")) {
            JsonObject x = e.getAsJsonObject();
            if (!idCard.isEmpty() && idCard.equals(s(x, "cus_id_card")) && d.toString().equals(s(x, "book_date")) && !s(x, "transaction_id").equals(id))
                warn.add("ID card " + idCard + " already has booking " + s(x, "transaction_code") + " on this date.");
        }
        if (!warn.isEmpty()) return Json.warn(String.join("\n", warn) + "\nSave the booking anyway?");
        return Json.ok("The booking can be saved.");
    }

    private Object save(Req req, boolean create) throws IOException {
        JsonObject u = Auth.salesUserByToken(req);
        Backend b = req.backend;
        JsonArray bookings = b.list("bookings");
        JsonObject old = null, code = null, t;
        if (create) {
            code = Json.find(b.list("booking_codes"), "code", req.param("otp", "").trim().toUpperCase(Locale.ROOT));
            if (code == null || !s(code, "checked_by").equals(s(u, "user_id")))
                return Json.warn("Please check the customer's booking code first.");
            if (!s(code, "transaction_id").isEmpty()) return Json.warn("The booking code " + s(code, "code") + " has already been used.");
            t = new JsonObject();
            String id = Json.nextId(bookings, "transaction_id");
            t.addProperty("transaction_id", id);
            t.addProperty("transaction_code", "BK" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMM")) + String.format("-%04d", Integer.parseInt(id)));
            t.addProperty("sales_user_id", s(u, "user_id"));
            t.addProperty("otp", s(code, "code"));
            t.addProperty("trans_status", "d");
            t.addProperty("deliver_type", "0");
            t.addProperty("quota_date", "");
            t.addProperty("create_date", now());
            t.add("image", new JsonArray());
            t.add("deliver_image", new JsonArray());
        } else {
            old = own(req, u);
            if (old == null) return Json.warn("This booking was not found.");
            t = old.deepCopy();
        }
        for (String k : FORM) if (req.param(k) != null) t.addProperty(k, req.param(k).trim());
        String bookCode = s(t, "book_code");
        JsonObject other = bookCode.isEmpty() ? null : duplicate(b, bookCode, s(t, "transaction_id"));
        if (other != null) return Json.warn("Booking number " + bookCode + " is already used by booking " + s(other, "transaction_code") + ".");
        String car = carError(b, s(t, "series_id"), s(t, "model_id"), s(t, "color_id"));
        if (car != null) return Json.warn(car);
        LocalDate d = date(s(t, "book_date"));
        if (!s(t, "book_date").isEmpty() && (d == null || d.isAfter(LocalDate.now()))) return Json.warn("Please choose a booking date that is not in the future.");
        if (req.param("scan_other") != null) {
            boolean other1 = "1".equals(req.param("scan_other"));
            t.addProperty("scan_type", other1 ? "other" : "idcard");
            t.addProperty("scan_other_type", other1 ? req.param("scan_other_type", "") : "");
        }
        if (req.has("idcard_img_id")) {
            JsonObject scan = Json.find(b.list("booking_scans"), "file_id", req.param("idcard_img_id").trim());
            if (scan == null || !s(scan, "user_id").equals(s(u, "user_id"))) return Json.warn("The ID card picture was not found. Please scan the card again.");
            t.addProperty("idcard_img", s(scan, "file"));
        }
        // payment documents: image1..3 = seq 1..3; deliver photos: image4_del..image6_del remove seq 1..3, new ones fill free seqs
        JsonArray images = t.getAsJsonArray("image"), deliver = t.getAsJsonArray("deliver_image");
        for (int n = 1; n <= 3; n++) {
            Req.Upload f = req.file("image" + n);
            if ("1".equals(req.param("image" + n + "_del")) || f != null) removeSeq(images, n);
            if (f != null) images.add(image(f.url, n));
            if ("1".equals(req.param("image" + (n + 3) + "_del"))) removeSeq(deliver, n);
        }
        for (Req.Upload f : uploads(req, "deliver_image[]"))
            for (int n = 1; n <= 3; n++) if (findSeq(deliver, n) == null) { deliver.add(image(f.url, n)); break; }
        sortSeq(images);
        sortSeq(deliver);
        String status = s(t, "trans_status"), message;
        if (status.equals("s")) {
            String deliverType = req.param("deliver_type", s(t, "deliver_type"));
            if (deliverType.equals("1") && deliver.size() < 3) return Json.warn("Please attach all three delivery photos.");
            if (deliverType.equals("1") && !"1".equals(s(t, "deliver_type"))) t.addProperty("quota_date", LocalDate.now().toString());
            if (!deliverType.equals("1")) t.add("deliver_image", new JsonArray());
            t.addProperty("deliver_type", deliverType.equals("1") ? "1" : "0");
            t.addProperty("text", deliverType.equals("1") ? "The car has been delivered." : "");
            message = deliverType.equals("1") ? "The delivery has been saved." : "The booking has been updated.";
        } else {
            if ("1".equals(req.param("deliver_type"))) return Json.warn("Only a complete booking can be delivered.");
            List<String> missing = missing(t);
            if (missing.isEmpty()) {
                t.addProperty("trans_status", "s");
                t.addProperty("quota_date", quota(model(b, s(t, "model_id"))));
                t.addProperty("text", "");
                message = "The booking is complete.";
            } else {
                t.addProperty("trans_status", "d");
                String last = missing.remove(missing.size() - 1);
                t.addProperty("text", "Saved as a draft, still missing: " + (missing.isEmpty() ? last : String.join(", ", missing) + " and " + last) + ".");
                message = "The booking has been saved as a draft.";
            }
        }
        t.addProperty("latitude", req.param("latitude", ""));
        t.addProperty("longitude", req.param("longitude", ""));
        t.addProperty("update_date", now());
        if (create) {
            bookings.add(t);
            code.addProperty("transaction_id", s(t, "transaction_id"));
        } else {
            for (int i = 0; i < bookings.size(); i++) if (bookings.get(i) == old) bookings.set(i, t);
        }
        return Json.ok(message, view(b, t));
    }

    static List<String> missing(JsonObject t) {
        List<String> out = new ArrayList<>();
        String[][] need = {{"cus_name", "the customer name"}, {"cus_id_card", "the ID card number"}, {"cus_phone", "the customer phone"},
                {"sale_phone", "the sales phone"}, {"book_code", "the booking number"}, {"book_date", "the booking date"},
                {"series_id", "the car series"}, {"model_id", "the car model"}, {"color_id", "the colour"},
                {"payment_type", "the payment type"}, {"idcard_img", "the ID card picture"}};
        for (String[] n : need) if (s(t, n[0]).isEmpty()) out.add(n[1]);
        if (t.getAsJsonArray("image").size() == 0) out.add("the payment documents");
        return out;
    }

    static JsonObject image(String url, int seq) {
        JsonObject o = new JsonObject();
        o.addProperty("image", url);
        o.addProperty("seq", String.valueOf(seq));
        return o;
    }

    static JsonObject findSeq(JsonArray a, int seq) { return Json.find(a, "seq", String.valueOf(seq)); }

    static void removeSeq(JsonArray a, int seq) { JsonObject o = findSeq(a, seq); if (o != null) a.remove(o); }

    static void sortSeq(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        l.sort(Comparator.comparing((JsonElement e) -> s(e.getAsJsonObject(), "seq")));
        for (int i = 0; i < l.size(); i++) a.set(i, l.get(i));
    }

    /** Every file part named name (Req keeps only the last one of a repeated name such as "deliver_image[]"). */
    static List<Req.Upload> uploads(Req req, String name) throws IOException {
        List<Req.Upload> out = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(req.header("Content-Type") == null ? "" : req.header("Content-Type"));
        if (!bm.find()) return out;
        String body = new String(req.body(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.substring(0, h));
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (!n.find() || !n.group(1).equals(name) || !f.find()) continue;
            String data = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            File file = new File(req.backend.uploadDir(), "bk" + SEQ.incrementAndGet() + "_" + new File(f.group(1)).getName().replaceAll("[^A-Za-z0-9._-]", "_"));
            Files.write(file.toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
            out.add(new Req.Upload(name, f.group(1), null, file, req.backend.fileUrl(file)));
        }
        return out;
    }

    // ---- ID-card scan ----

    /**
     * The card's fields from its text sidecar: "key: value" / "key=value" lines (id, name, title, type = thai /
     * foreigner / juristic) in a form field "sidecar" or "text", in another uploaded part, inside the picture's bytes or
     * drawn in it as ScanApi's pixel code (which survives the app's re-encode);
     * else from a name such as "idcard_1234567890123_Somchai_Jaidee.jpg" (also passport_..., company_...) in the
     * upload's file name or content.
     */
    static Map<String, String> sidecar(Req req, Req.Upload img) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"sidecar", "text"}) if (req.has(k)) sb.append(req.param(k)).append('\n');
        for (Req.Upload f : req.files().values()) if (f != img) sb.append(new String(f.bytes(), StandardCharsets.UTF_8)).append('\n');
        String all = sb + "\n" + new String(img.bytes(), StandardCharsets.UTF_8) + "\n" + img.filename + "\n" + ScanApi.pixelCode(img.file);
        Map<String, String> out = new LinkedHashMap<>();
        Matcher fn = Pattern.compile("(?i)(idcard|passport|company|juristic)_([0-9A-Za-z]{5,20})_([\\p{L}\\p{M}_-]+)").matcher(img.filename + "\n" + all);
        if (fn.find()) {
            String kind = fn.group(1).toLowerCase(Locale.ROOT);
            out.put("type", kind.equals("idcard") ? "" : kind.equals("passport") ? "foreigner" : "juristic");
            out.put("id", fn.group(2));
            out.put("name", fn.group(3).replace('_', ' ').trim());
        }
        Matcher kv = Pattern.compile("(?im)^\\s*(id|id_card|name|title|type)\\s*[:=]\\s*(.+?)\\s*$").matcher(all);
        while (kv.find()) out.put(kv.group(1).toLowerCase(Locale.ROOT).replace("id_card", "id"), kv.group(2));
        return out;
    }

    /** Raw text as a card reader would give it (long enough for the app's ScanTextDetector fallback). */
    static String ocrText(String type, String id, String name) {
        if (type.equals("foreigner")) {
            String[] p = name.split(" ", 2);
            return "PASSPORT\nType P\nPassport No. " + id + "\nSurname " + (p.length > 1 ? p[1] : "") + "\nGiven names " + p[0]
                    + "\nNationality\nDate of birth\nSex\nPlace of birth\nDate of issue\nDate of expiry\nAuthority\nSignature of bearer\n"
                    + "P<" + name.toUpperCase(Locale.ROOT).replace(' ', '<') + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n" + id + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n";
        }
        if (type.equals("juristic"))
            return "หนังสือรับรองการจดทะเบียนนิติบุคคล\nCertificate of Registration\nเลขทะเบียนนิติบุคคล " + id + "\nชื่อนิติบุคคล " + name
                    + "\nสำนักงานทะเบียนหุ้นส่วนบริษัท\nกรมพัฒนาธุรกิจการค้า กระทรวงพาณิชย์\nDepartment of Business Development\n"
                    + "ทุนจดทะเบียน\nที่ตั้งสำนักงานแห่งใหญ่\nวัตถุประสงค์ของนิติบุคคล\nกรรมการผู้มีอำนาจลงชื่อแทนนิติบุคคล\n"
                    + "ออกให้ ณ วันที่\nนายทะเบียน\n";
        String shown = id.matches("\\d{13}") ? id.charAt(0) + " " + id.substring(1, 5) + " " + id.substring(5, 10) + " " + id.substring(10, 12) + " " + id.charAt(12) : id;
        boolean english = name.toUpperCase(Locale.ROOT).matches(".*[A-Z].*");
        return "บัตรประจำตัวประชาชน Thai National ID Card\nเลขประจำตัวประชาชน Identification Number\n" + shown + "\n"
                + "ชื่อตัวและชื่อสกุล " + (english ? "" : name) + "\nName " + (english ? name : "") + "\nLast name\n"
                + "เกิดวันที่\nDate of Birth\nศาสนา\nที่อยู่\nวันออกบัตร\nDate of Issue\nวันบัตรหมดอายุ\nDate of Expiry\n"
                + "เจ้าพนักงานออกบัตร\nสำนักทะเบียนกลาง กรมการปกครอง กระทรวงมหาดไทย\n" + "ID card " + id + " scanned for booking\n";
    }

    private Object scanIdCard(Req req) throws IOException {
        JsonObject u = Auth.salesUserByToken(req);
        Req.Upload img = req.file("img");
        if (img == null) return Json.warn("Please take a picture of the card.");
        boolean other = "1".equals(req.param("scan_other"));
        Map<String, String> f = sidecar(req, img);
        String id = f.getOrDefault("id", "").replaceAll("[\\s-]", ""), name = f.getOrDefault("name", "");
        String title = f.getOrDefault("title", "");
        if (!title.isEmpty() && !name.startsWith(title)) name = title + " " + name;
        String type = f.getOrDefault("type", "").toLowerCase(Locale.ROOT);
        if (!other) type = "thai";
        else if (!type.equals("foreigner") && !type.equals("juristic")) type = id.matches("0\\d{12}") ? "juristic" : "foreigner";
        JsonArray scans = req.backend.list("booking_scans");
        JsonObject scan = new JsonObject();
        scan.addProperty("file_id", Json.nextId(scans, "file_id"));
        scan.addProperty("file", img.url);
        scan.addProperty("file_name", img.file.getName());
        scan.addProperty("user_id", s(u, "user_id"));
        scan.addProperty("type", type);
        scan.addProperty("id", id);
        scan.addProperty("name", name);
        scans.add(scan);
        Backend.log("scanidcard " + type + " card: id=" + id + " name=" + name + " (" + img.filename + ")");
        JsonObject d = Json.pick(scan, "name", "id", "file_name", "file", "file_id");
        d.addProperty("text", id.isEmpty() && name.isEmpty() ? "" : ocrText(type, id, name));
        d.addProperty("watermark", "For booking with " + s(u, "sa_number") + " only");
        return Json.ok(id.isEmpty() && name.isEmpty() ? "The card could not be read. Please fill in the number and name." : "The card has been read.", Json.array(d));
    }
}
