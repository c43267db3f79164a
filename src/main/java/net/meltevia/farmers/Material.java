package net.meltevia.farmers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Un material que pide el clan, tal como lo manda la web ({@code materiales},
 * {@code completar}, {@code novedades}): cuánto se pide, cuánto va entregado y quién aportó.
 */
public record Material(int id, String nombre, String proyecto, int cantidad, int entregado,
                       String item, String nivel, int clase, int valor, List<Aporte> aportantes) {

    /** Lo que lleva aportado un farmer: unidades, cuántas están verificadas o por revisar
     *  y hace cuántos segundos fue su último aporte (-1 = no se sabe). */
    public record Aporte(String nick, int unidades, int pendientes, int verificadas, long hace) {}

    /** La lista bajo esa clave de la respuesta; vacía si no viene. */
    public static List<Material> lista(JsonObject json, String clave) {
        List<Material> out = new ArrayList<>();
        JsonElement e = json == null ? null : json.get(clave);
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement m : e.getAsJsonArray()) {
            if (m.isJsonObject()) out.add(de(m.getAsJsonObject()));
        }
        return out;
    }

    public static Material de(JsonObject o) {
        List<Aporte> aportes = new ArrayList<>();
        JsonElement a = o.get("aportantes");
        if (a != null && a.isJsonArray()) {
            for (JsonElement e : a.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                aportes.add(new Aporte(texto(x, "nick"), entero(x, "unidades"), entero(x, "pendientes"),
                        entero(x, "verificadas"), x.has("hace") && !x.get("hace").isJsonNull() ? x.get("hace").getAsLong() : -1));
            }
        }
        String item = texto(o, "item").trim();
        return new Material(entero(o, "id"), texto(o, "nombre"), texto(o, "proyecto"),
                entero(o, "cantidad"), entero(o, "entregado"), item.isEmpty() ? null : item,
                texto(o, "nivel"), entero(o, "clase"), entero(o, "valor"), List.copyOf(aportes));
    }

    /** Lo que falta por entregar. */
    public int restante() {
        return Math.max(0, cantidad - entregado);
    }

    /** Parte entregada, de 0 a 1. */
    public float progreso() {
        return cantidad <= 0 ? 0f : Math.min(1f, (float) entregado / cantidad);
    }

    /** La cantidad pedida en stacks de 64 cuando es grande: «1000 stacks», «2 stacks + 10». */
    public String cantidadLegible() {
        if (cantidad < 64) return String.valueOf(cantidad);
        int stacks = cantidad / 64, sueltos = cantidad % 64;
        return stacks + (stacks == 1 ? " stack" : " stacks") + (sueltos > 0 ? " + " + sueltos : "");
    }

    private static String texto(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int entero(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
