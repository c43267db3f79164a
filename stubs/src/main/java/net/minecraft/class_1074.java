// Stand-in de Minecraft: class_1074 (I18n). Traduce con los ficheros de idioma que haya en el
// classpath (assets/<ns>/lang/es_es.json y en_us.json); si no hay traducción, la clave.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class class_1074 {
    private static Map<String, String> tabla;

    private static synchronized Map<String, String> tabla() {
        if (tabla != null) return tabla;
        tabla = new HashMap<>();
        for (String ns : new String[]{"minecraft", "cobblemon", "meltevia"}) {
            for (String idioma : new String[]{"en_us", "es_es"}) {    // es_es pisa a en_us
                try {
                    Enumeration<URL> urls = class_1074.class.getClassLoader()
                            .getResources("assets/" + ns + "/lang/" + idioma + ".json");
                    while (urls.hasMoreElements()) {
                        try (var r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                                if (e.getValue().isJsonPrimitive()) tabla.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                } catch (Exception ignorada) {
                }
            }
        }
        return tabla;
    }

    /** translate: sustituye %s y %n$s por los argumentos. */
    public static String method_4662(String clave, Object... args) {
        String f = tabla().getOrDefault(clave, clave);
        if (args == null || args.length == 0) return f;
        StringBuilder sb = new StringBuilder();
        int siguiente = 0;
        // Only %s, %n$s and %% are substituted here, and other specifiers such as %d are copied as
        // written, whereas Minecraft passes the string to String.format and returns a format-error
        // string on a bad specifier.
        for (int i = 0; i < f.length(); i++) {
            char c = f.charAt(i);
            if (c != '%' || i + 1 >= f.length()) { sb.append(c); continue; }
            char d = f.charAt(i + 1);
            if (d == '%') { sb.append('%'); i++; continue; }
            if (d == 's') { sb.append(arg(args, siguiente++)); i++; continue; }
            int j = i + 1;
            while (j < f.length() && Character.isDigit(f.charAt(j))) j++;
            if (j > i + 1 && j + 2 < f.length() + 1 && f.startsWith("$s", j)) {
                sb.append(arg(args, Integer.parseInt(f.substring(i + 1, j)) - 1));
                i = j + 1;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** hasTranslation */
    public static boolean method_4663(String clave) {
        return tabla().containsKey(clave);
    }

    private static String arg(Object[] args, int i) {
        // A missing argument becomes an empty string here instead of a format error.
        return i >= 0 && i < args.length ? String.valueOf(args[i]) : "";
    }
}
