// Stand-in for Cloud Firestore: not served by any registry here; documents live in a local JSON file (system property "firestore.store").
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private final List<Object[]> filters;

    Query(String path, List<Object[]> filters) {
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, LocalStore.toValue(new Gson().toJsonTree(value))});
        return new Query(path, more);
    }

    public Task<QuerySnapshot> get() {
        try {
            List<QueryDocumentSnapshot> docs = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : LocalStore.collection(path).entrySet()) {
                boolean match = true;
                for (Object[] f : filters) {
                    Object v = e.getValue().get((String) f[0]);
                    // A document without the field matches a null filter here, which Firestore
                    // never does, and a dotted field name is looked up as one literal key rather
                    // than a nested path.
                    if (v == null ? f[1] != null : !v.equals(f[1])) match = false;
                }
                if (match) docs.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
            return Tasks.forResult(new QuerySnapshot(docs));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
