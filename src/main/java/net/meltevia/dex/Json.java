package net.meltevia.dex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** Lectura tolerante de las respuestas JSON: un campo que falta o no es del tipo da el valor por defecto. */
final class Json {

    private Json() {}

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    static int integer(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsInt() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static double number(JsonObject o, String key, double def) {
        JsonElement e = o.get(key);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** El objeto hijo, o uno vacío. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** El array hijo, o uno vacío. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Los elementos que son objetos. */
    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                r.add(e.getAsJsonObject());
            }
        }
        return r;
    }

    /** Campo de un set que admite uno o varios valores: nada, un texto o un array de textos. */
    static List<String> options(JsonElement e) {
        List<String> r = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return r;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive()) {
                    r.add(x.getAsString());
                }
            }
        } else if (e.isJsonPrimitive()) {
            r.add(e.getAsString());
        }
        return r;
    }
}
