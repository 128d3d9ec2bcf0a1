/*
 * Stand-in for the Cloud Functions for Firebase SDK, which is not served: call() POSTs
 * {"data": ...} to <firebase.functions.url>/<name> on a background thread and hands back the
 * answer's "result" as Maps, Lists, Strings, Booleans, Integers (Longs when too big) and Doubles.
 * A missing address, a non-2xx answer, an "error" key or a transport error fail the task.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpsCallableReference {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "functions");
        thread.setDaemon(true);
        return thread;
    });
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** data: a JSONObject, JSONArray, Map or null. */
    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.call(EXECUTOR, () -> {
            String base = System.getProperty("firebase.functions.url");
            if (base == null) {
                throw new IllegalStateException("firebase.functions.url is not set");
            }
            String body = new JSONObject().put("data", JSONObject.wrap(data)).toString();
            // Unlike the real SDK, this request carries no Authorization header with the signed-in
            // user's ID token, so the back end sees every call as unauthenticated.
            Request request = new Request.Builder()
                    .url(HttpUrl.get(base).newBuilder().addPathSegment(this.name).build())
                    .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                    .build();
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // Failures surface here as IOException, or IllegalStateException for a missing
                    // address, where the real SDK fails the task with a FirebaseFunctionsException
                    // carrying an error code.
                    throw new IOException(this.name + ": HTTP " + response.code());
                }
                JSONObject answer = new JSONObject(response.body().string());
                if (answer.has("error")) {
                    throw new IOException(this.name + ": " + answer.get("error"));
                }
                return new HttpsCallableResult(convert(answer.opt("result")));
            }
        });
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i)));
            }
            return list;
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            long number = ((Number) value).longValue();
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
