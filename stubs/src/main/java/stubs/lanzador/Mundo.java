// Stand-in del lado del juego: las líneas «mundo …» del lanzador. Hacen lo que en Minecraft hacen el
// jugador y el servidor con el mundo: mirar un bloque o una entidad, coger, lanzar y guardar objetos
// (y el paquete de recogida con que el servidor avisa de que una tolva se los tragó), colgar marcos,
// otro jugador cerca, ponerse armadura y la ventana del mod Accessories (ver README).
package stubs.lanzador;

import cc.cosmetica.core.api.Accessory;
import cc.cosmetica.core.api.CosmeticManagers;
import cc.cosmetica.core.api.Cosmetics;
import com.mojang.authlib.GameProfile;
import io.wispforest.accessories.client.gui.AccessoriesScreen;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1533;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1700;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2775;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_476;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9301;
import net.minecraft.class_9334;

final class Mundo {
    static final String USO = "mundo · mundo tolva|cofre|barril|vagoneta|nada · mundo dar|mano ITEM [N] · mundo tirar [N]"
            + " · mundo abrir · mundo meter|sacar ITEM N · mundo marcos [ANCHO ALTO] · mundo jugador NOMBRE"
            + " · mundo armadura [NOMBRE] cabeza|pecho|piernas|pies ITEM|nada · mundo accessories";

    /** Lo que hay dentro de cada cofre o barril puesto con «mundo cofre|barril». */
    private static final Map<class_2338, class_1277> cofres = new HashMap<>();

    private Mundo() {}

    /** Atiende «mundo …» en el hilo del juego; {@code tick} hace n ticks del lanzador. */
    static void orden(class_310 mc, String resto, IntConsumer tick) {
        String[] a = resto.isEmpty() ? new String[0] : resto.split("\\s+");
        class_746 yo = mc.field_1724;
        if (yo == null) {
            decir("no hay mundo");
            return;
        }
        class_1661 inv = yo.method_31548();
        switch (a.length == 0 ? "" : a[0]) {
            case "" -> ver(mc, tick);
            case "tolva", "cofre", "barril" -> {
                class_2338 p = delante(yo, 2);
                mc.field_1687.method_8501(p, (a[0].equals("tolva") ? class_2246.field_10312
                        : a[0].equals("cofre") ? class_2246.field_10034 : class_2246.field_16328).method_9564());
                mc.field_1765 = class_3965.hacia(p);
            }
            case "vagoneta" -> {
                class_2338 p = delante(yo, 2);
                class_1700 v = new class_1700(mc.field_1687);
                v.method_5814(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
                mc.field_1687.anadir(v);
                mc.field_1765 = new class_3966(v);
            }
            case "nada" -> mc.field_1765 = null;
            case "dar", "mano" -> {
                class_1799 pila = pila(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                if (pila == null) return;
                if (a[0].equals("mano")) inv.method_5447(inv.field_7545, pila);
                else inv.method_7394(pila);
            }
            case "tirar" -> tirar(mc, a.length > 1 ? Integer.parseInt(a[1]) : 1, tick);
            case "abrir" -> {
                class_2248 bl = mc.field_1765 instanceof class_3965 b ? mc.field_1687.method_8320(b.method_17777()).method_26204() : null;
                if (bl != class_2246.field_10034 && bl != class_2246.field_16328) {
                    decir("no miras un cofre ni un barril");
                    return;
                }
                boolean barril = bl == class_2246.field_16328;
                class_1277 dentro = cofres.computeIfAbsent(((class_3965) mc.field_1765).method_17777(), k -> new class_1277(27));
                mc.method_1507(new class_476(new class_1707(1, inv, dentro, 3), inv,
                        class_2561.method_43470(barril ? "Barril" : "Cofre")));
            }
            case "meter", "sacar" -> {
                if (!(mc.field_1755 instanceof class_476 c)) {
                    decir("no hay ningún cofre abierto");
                    return;
                }
                class_1799 pila = pila(a[1], Integer.parseInt(a[2]));
                if (pila == null) return;
                class_1263 cofre = c.method_17577().method_7629();
                boolean meter = a[0].equals("meter");
                mover(meter ? inv : cofre, meter ? cofre : inv, pila);
            }
            case "marcos" -> marcos(mc, a.length > 1 ? Integer.parseInt(a[1]) : 1, a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "jugador" -> {
                GameProfile perfil = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1])
                        .getBytes(StandardCharsets.UTF_8)), a[1]);
                class_745 otro = new class_745(mc.field_1687, perfil);
                class_2338 p = delante(yo, 3);
                otro.method_5814(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
                mc.field_1687.anadir(otro);
                mc.method_1562().anadirJugador(new class_640(perfil));
            }
            case "armadura" -> armadura(mc, a);
            case "accessories" -> mc.method_1507(new AccessoriesScreen());
            default -> decir(USO);
        }
        tick.accept(1);
    }

    private static void decir(String s) {
        System.out.println("[mundo] " + s);
        System.out.flush();
    }

    /** El bloque a {@code n} pasos delante del jugador, a la altura de sus pies. */
    private static class_2338 delante(class_1297 yo, int n) {
        return yo.method_24515().method_10079(yo.method_5735(), n);
    }

    /** N del ítem por su id («diamond» o «minecraft:diamond»); null (y aviso) si no existe. */
    private static class_1799 pila(String id, int n) {
        class_2960 rid = class_2960.method_12829(id.toLowerCase(Locale.ROOT));
        class_1792 item = rid == null ? null : class_7923.field_41178.method_10223(rid);
        if (item == null || item == class_1802.field_8162) {
            decir("no conozco el ítem «" + id + "»");
            return null;
        }
        return new class_1799(item, n);
    }

    /** Lanza N de lo que lleva en la mano hacia lo que mira; si es una tolva o una vagoneta con tolva,
     *  se lo traga y el servidor manda el paquete de recogida. */
    private static void tirar(class_310 mc, int n, IntConsumer tick) {
        class_746 yo = mc.field_1724;
        class_1661 inv = yo.method_31548();
        if (inv.method_7391().method_7960()) {
            decir("no llevas nada en la mano");
            return;
        }
        class_1799 suelta = deLaMano(inv, n);
        int k = suelta.method_7947();
        class_1542 e = new class_1542(mc.field_1687, yo.method_23317(), yo.method_23320() - 0.3, yo.method_23321(), suelta);
        mc.field_1687.anadir(e);
        tick.accept(1);   // sale de la mano
        boolean traga = false;
        if (mc.field_1765 instanceof class_3966 ent) {
            class_1297 v = ent.method_17782();
            e.method_5814(v.method_23317(), v.method_23318(), v.method_23321());
            traga = v instanceof class_1700;
        } else {
            class_2338 p = mc.field_1765 instanceof class_3965 b ? b.method_17777() : delante(yo, 2).method_10086(-1);
            e.method_5814(p.method_10263() + 0.5, p.method_10264() + 1, p.method_10260() + 0.5);
            traga = mc.field_1765 instanceof class_3965
                    && mc.field_1687.method_8320(p).method_26204() == class_2246.field_10312;
        }
        tick.accept(1);   // cae encima
        if (traga) mc.method_1562().method_11150(new class_2775(e.method_5628(), 0, k));
    }

    /** Saca de la mano hasta {@code n} de lo que lleva (la casilla queda vacía si no queda nada) y los da. */
    private static class_1799 deLaMano(class_1661 inv, int n) {
        class_1799 mano = inv.method_7391();
        int k = Math.min(n, mano.method_7947());
        class_1799 sacada = mano.method_7972();
        sacada.method_7939(k);
        mano.method_7934(k);
        if (mano.method_7960()) inv.method_5447(inv.field_7545, class_1799.field_8037);
        return sacada;
    }

    /** Pasa la pila (ítem y cuántos) de un inventario a otro, lo que quepa de lo que haya. */
    private static void mover(class_1263 de, class_1263 a, class_1799 pila) {
        int falta = pila.method_7947();
        for (int i = 0; i < Math.min(36, de.method_5439()) && falta > 0; i++) {
            class_1799 s = de.method_5438(i);
            if (!s.method_31574(pila.method_7909())) continue;
            int k = Math.min(falta, s.method_7947());
            s.method_7934(k);
            if (s.method_7960()) de.method_5447(i, class_1799.field_8037);
            falta -= k;
        }
        pila.method_7939(pila.method_7947() - falta);
        if (pila.method_7960()) {
            decir("no hay " + pila.method_7909() + " que mover");
            return;
        }
        for (int i = 0; i < Math.min(36, a.method_5439()); i++) {
            class_1799 s = a.method_5438(i);
            if (s.method_31574(pila.method_7909())) {
                s.method_7933(pila.method_7947());
                return;
            }
        }
        for (int i = 0; i < Math.min(36, a.method_5439()); i++) {
            if (a.method_5438(i).method_7960()) {
                a.method_5447(i, pila);
                return;
            }
        }
    }

    /** Una pared de ANCHO × ALTO marcos delante, de cara al jugador, hacia su derecha y hacia arriba;
     *  en el de delante cuelga lo que lleva en la mano. */
    private static void marcos(class_310 mc, int ancho, int alto) {
        class_746 yo = mc.field_1724;
        class_1661 inv = yo.method_31548();
        class_2350 cara = yo.method_5735().method_10153();
        class_2338 base = delante(yo, 2).method_10086(1);
        for (int u = 0; u < ancho; u++) {
            for (int v = 0; v < alto; v++) {
                class_1533 marco = new class_1533(mc.field_1687, base.method_10079(cara.method_10160(), u).method_10086(v), cara);
                if (u == 0 && v == 0 && !inv.method_7391().method_7960()) marco.method_6935(deLaMano(inv, 1));
                mc.field_1687.anadir(marco);
            }
        }
    }

    /** «armadura [NOMBRE] PIEZA ITEM|nada»: se la pone el jugador de ese nombre (sin nombre, yo). */
    private static void armadura(class_310 mc, String[] a) {
        class_1657 quien = mc.field_1724;
        if (a.length > 3) {
            quien = null;
            for (class_742 p : mc.field_1687.method_18456()) if (p.method_5477().getString().equalsIgnoreCase(a[1])) quien = p;
            if (quien == null) {
                decir("no hay ningún jugador «" + a[1] + "» cerca");
                return;
            }
        }
        String pieza = a[a.length - 2], id = a[a.length - 1];
        class_1304 hueco = switch (pieza) {
            case "cabeza" -> class_1304.field_6169;
            case "pecho" -> class_1304.field_6174;
            case "piernas" -> class_1304.field_6172;
            case "pies" -> class_1304.field_6166;
            default -> null;
        };
        class_1799 pila = id.equals("nada") ? class_1799.field_8037 : pila(id, 1);
        if (hueco == null) decir("pieza: cabeza, pecho, piernas o pies");
        else if (pila != null) quien.method_5673(hueco, pila);
    }

    /** Lo que se ve: lo que se mira, lo que se lleva en la mano, los jugadores cerca con su armadura y
     *  sus cosméticos (Cosmetica), y lo que el siguiente fotograma dibuja en el mundo (capa[textura]). */
    private static void ver(class_310 mc, IntConsumer tick) {
        class_746 yo = mc.field_1724;
        class_638 mundo = mc.field_1687;
        String mira = "nada";
        if (mc.field_1765 instanceof class_3966 e) mira = e.method_17782().method_5477().getString();
        else if (mc.field_1765 instanceof class_3965 b) {
            class_2338 p = b.method_17777();
            class_2248 bloque = mundo.method_8320(p).method_26204();
            mira = bloque.method_9518().getString() + " " + p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
        }
        decir("miras: " + mira);
        decir("en la mano: " + objeto(yo.method_31548().method_7391()));
        for (class_742 p : mundo.method_18456()) {
            List<String> puesto = new ArrayList<>();
            for (class_1304 h : new class_1304[] {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172,
                    class_1304.field_6166}) {
                if (!p.method_6118(h).method_7960()) puesto.add(h.method_5923() + " " + objeto(p.method_6118(h)));
            }
            class_640 entrada = p instanceof class_745 ? mc.method_1562().method_2871(p.method_5667()) : null;
            Cosmetics c = CosmeticManagers.de(entrada != null ? entrada : p);
            c.getCloak().ifPresent(x -> puesto.add("capa " + x.getId()));
            for (Accessory x : c.getAccessories()) puesto.add("accesorio " + x.getModel());
            decir("jugador " + p.method_5477().getString() + (p == yo ? "" : " a " + Math.round(p.method_5739(yo)) + " bloques")
                    + ": " + (puesto.isEmpty() ? "nada puesto" : String.join(" · ", puesto)));
        }
        List<String> capas = mc.method_22940().method_23000().pedidas;
        capas.clear();
        tick.accept(1);
        decir("dibujado en el mundo: " + (capas.isEmpty() ? "nada" : String.join(" · ", capas)));
    }

    /** «N × id», y la primera página si es un libro y pluma. */
    private static String objeto(class_1799 s) {
        if (s.method_7960()) return "nada";
        class_9301 libro = s.method_57824(class_9334.field_49653);
        return s.method_7947() + " × " + class_7923.field_41178.method_10221(s.method_7909())
                + (libro == null || libro.comp_2422().isEmpty() ? "" : " «" + libro.comp_2422().get(0).comp_2369().replace("\n", " ") + "»");
    }
}
