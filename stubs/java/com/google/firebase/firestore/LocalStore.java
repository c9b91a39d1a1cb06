// Stand-in for Cloud Firestore: not served by any registry here; documents live in a local JSON file (system property "firestore.store").
package com.google.firebase.firestore;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The JSON file {"<collection path>": {"<document id>": {field: value, ...}}}; nested collections as "a/b/c". */
final class LocalStore {
    static final String PROPERTY = "firestore.store";
    static boolean logging = false;

    private LocalStore() {
    }

    static File file() {
        return new File(System.getProperty(PROPERTY, "stubs/firestore.json"));
    }

    static synchronized JsonObject read() throws IOException {
        File file = file();
        if (!file.exists()) return new JsonObject();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            JsonElement root = new JsonParser().parse(reader);
            return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        }
    }

    /** The fields of one document, or null when it does not exist. */
    static synchronized Map<String, Object> document(String collection, String id) throws IOException {
        JsonObject docs = read().getAsJsonObject(collection);
        JsonElement doc = docs == null ? null : docs.get(id);
        log("get " + collection + "/" + id + (doc == null ? " (missing)" : ""));
        return doc != null && doc.isJsonObject() ? toMap(doc.getAsJsonObject()) : null;
    }

    /** Every document of a collection, id to fields, in file order. */
    static synchronized Map<String, Map<String, Object>> collection(String collection) throws IOException {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        JsonObject docs = read().getAsJsonObject(collection);
        if (docs != null) for (Map.Entry<String, JsonElement> e : docs.entrySet())
            if (e.getValue().isJsonObject()) out.put(e.getKey(), toMap(e.getValue().getAsJsonObject()));
        log("query " + collection + ": " + out.size() + " documents");
        return out;
    }

    /** Replaces (or creates) one document and writes the whole store back. */
    static synchronized void set(String collection, String id, Object data) throws IOException {
        JsonObject root = read();
        JsonObject docs = root.getAsJsonObject(collection);
        if (docs == null) root.add(collection, docs = new JsonObject());
        // Gson writes every non-transient field of an object, private ones included, while
        // Firestore maps an object through its public getters and fields.
        docs.add(id, new GsonBuilder().serializeNulls().create().toJsonTree(data));
        File file = file();
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create().toJson(root, writer);
        }
        log("set " + collection + "/" + id);
    }

    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) map.put(e.getKey(), toValue(e.getValue()));
        return map;
    }

    /** Whole numbers come back as Long and others as Double, as Firestore gives them. */
    static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) return toMap(element.getAsJsonObject());
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) list.add(toValue(item));
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            // A value written as a whole-valued double, such as 3.0, comes back here as Long 3,
            // while Firestore keeps a value stored as a double as Double.
            return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e18 ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    private static void log(String message) {
        if (logging) Log.d("FirestoreStub", message + " [" + file() + "]");
    }
}
