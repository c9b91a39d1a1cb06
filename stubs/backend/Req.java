// Part of the backend stand-in: one request (query, url-encoded, multipart/form-data or JSON body) as seen by a handler.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Req {

    /** An uploaded multipart file, stored under the backend's upload dir and served at {@link #url}. */
    public static class Upload {
        public final String field, filename, contentType;
        public final File file;
        public final String url;
        Upload(String field, String filename, String contentType, File file, String url) {
            this.field = field; this.filename = filename; this.contentType = contentType; this.file = file; this.url = url;
        }
        public byte[] bytes() throws IOException { return Files.readAllBytes(file.toPath()); }
    }

    private static final AtomicInteger seq = new AtomicInteger();

    public final Backend backend;
    public final HttpExchange exchange;
    /** Route key, e.g. "sales/login". */
    public final String key;
    public final String method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private JsonElement json;
    private byte[] body;

    Req(Backend backend, HttpExchange ex, String key) throws IOException {
        this.backend = backend; this.exchange = ex; this.key = key; this.method = ex.getRequestMethod();
        parseQuery(ex.getRequestURI().getRawQuery());
        body = readAll(ex.getRequestBody());
        String ct = header("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(ct);
        else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, StandardCharsets.UTF_8));
        else if (body.length > 0 && (ct.contains("json") || body[0] == '{' || body[0] == '[')) {
            try {
                json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                        if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
            } catch (RuntimeException ignored) { }
        }
    }

    /** A form / query / top-level JSON field, or null when not sent. */
    public String param(String name) { return params.get(name); }
    /** A field, or def when not sent. */
    public String param(String name, String def) { String v = params.get(name); return v == null ? def : v; }
    /** True when the field was sent with a non-blank value. */
    public boolean has(String name) { String v = params.get(name); return v != null && !v.trim().isEmpty(); }
    public Map<String, String> params() { return params; }
    /** The stored upload of a multipart file field, or null. */
    public Upload file(String name) { return files.get(name); }
    public Map<String, Upload> files() { return files; }
    /** The parsed JSON body (setJsonObjectBody), or null. */
    public JsonObject json() { return json != null && json.isJsonObject() ? json.getAsJsonObject() : null; }
    public byte[] body() { return body; }
    public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

    String summary() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 1) sb.append(", ");
            String v = e.getKey().contains("password") ? "***" : e.getValue();
            sb.append(e.getKey()).append('=').append(v != null && v.length() > 40 ? v.substring(0, 40) + "..." : v);
        }
        for (String f : files.keySet()) sb.append(", ").append(f).append("=<file>");
        return sb.append('}').toString();
    }

    private void parseQuery(String q) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void parseMultipart(String ct) throws IOException {
        String boundary = null;
        for (String p : ct.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int dataStart = hdrEnd + 4;
            String name = attr(headers, "name"), filename = attr(headers, "filename"), type = null;
            for (String line : headers.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            if (name != null) {
                int len = Math.max(0, end - dataStart);
                if (filename != null) {
                    String safe = new File(filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                    File f = new File(backend.uploadDir(), seq.incrementAndGet() + "_" + (safe.isEmpty() ? "file" : safe));
                    Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, dataStart, dataStart + len));
                    files.put(name, new Upload(name, filename, type, f, backend.fileUrl(f)));
                } else params.put(name, new String(body, dataStart, len, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
