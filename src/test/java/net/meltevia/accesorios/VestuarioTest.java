/*
 * Drives one game session, started with the cosmetica-core mod, through the accessories catalogue,
 * fitting room, favourites, purchase, gifting and Gotas history. It does this by sending text
 * commands through Partida and asserting on the text output they return. All tests share that
 * session and run in the fixed @Order sequence, so each starts on whatever screen the previous one
 * left open. That is why most of them press escape twice before reopening a screen. Partida.ver is
 * given the text expected once a delayed reload has arrived, while Partida.linea returns the
 * output of a single command.
 */
package net.meltevia.accesorios;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** El Vestuario con Cosmetica. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VestuarioTest {

    @BeforeAll
    static void arrancar() throws Exception {
        // Loading cosmetica-core is what gives the fitting room its rotatable preview; the session
        // in SinCosmeticaTest runs without it and gets the unavailable message instead.
        Partida.arrancar("--mod", "cosmetica-core");
        // Alex is placed in the world here so that the purchase test can later read his cape and
        // accessories from the world description.
        Partida.linea("mundo jugador Alex");
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    @Test
    @Order(1)
    void catalogoYProbador() {
        // "1–4 de 4" is the page counter: four catalogue items, all on one page.
        String s = Partida.ver("/bd accesorios", "1–4 de 4");
        // The preview hint only shows up on a later tick, so that output is appended to the
        // catalogue output before the assertions run over both.
        s += Partida.ver("tick", "\"Arrastra para girar\""); // el modelo del probador llega aparte
        assertTrue(s.contains("[pantalla] net.meltevia.accesorios.PantallaAccesorios"), s);
        assertTrue(s.contains("\"Alas de hada\"") && s.contains("\"Capa del clan\"") && s.contains("1–4 de 4"), s);
        assertTrue(s.contains("\"Arrastra para girar\""), s);
        // Clicking at 300,86 comes before the typing, so "hada" goes into the field there; the
        // counter falling to 1–1 de 1 after enter shows the filter took effect.
        Partida.linea("clic 300 86");
        Partida.linea("escribir hada");
        Partida.ver("tecla enter", "1–1 de 1"); // ya buscado
        // A separate tick is needed to get the redrawn list, which must keep the fairy wings and
        // drop the clan cape.
        s = Partida.linea("tick");
        assertTrue(s.contains("\"Alas de hada\"") && !s.contains("\"Capa del clan\""), s);
    }

    @Test
    @Order(2)
    void favoritoGuardadoAlReabrir() throws Exception {
        Partida.linea("tecla esc");
        Partida.linea("tecla esc");
        Partida.ver("/bd accesorios", "1–4 de 4");
        // Cards are addressed by their label as drawn, which here is truncated with an ellipsis.
        Partida.linea("clic Brazalete de…");
        String s = Partida.linea("clic 520 122"); // la estrella de la tarjeta, que sale con el ratón encima
        assertTrue(s.contains("Quitar de favoritos"), s); // la ayuda de la estrella, no la de la tarjeta
        // Only the first file listed in the favourites folder is read, and it must already mention
        // the bracelet, so the favourite is on disk before the screen is reopened.
        try (Stream<Path> f = Files.list(Path.of("config", "meltevia-favoritos"))) {
            String guardado = Files.readString(f.findFirst().orElseThrow());
            assertTrue(guardado.contains("brazalete"), guardado + "\n" + s);
        }
        Partida.linea("tecla esc");
        Partida.linea("tecla esc");
        Partida.ver("/bd accesorios", "1–4 de 4");
        // After reopening, the Favs tab must hold exactly one item, which can only come from the
        // saved state; the test then switches back to Explorar for the next one.
        Partida.ver("clic Favs", "1–1 de 1");
        s = Partida.linea("tick");
        assertTrue(s.contains("\"Brazalete de…\"") && !s.contains("\"Alas de hada\""), s);
        Partida.ver("clic Explorar", "1–4 de 4");
    }

    /** Comprar y ponérselo: los avisos siguen ahí cuando llega la recarga. */
    @Test
    @Order(3)
    void comprarYPonerselo() {
        Partida.linea("clic Alas de hada");
        // Buying takes two clicks: the first only asks for confirmation and shows the price of
        // 900.
        String s = Partida.linea("clic Comprar");
        assertTrue(s.contains("¿Seguro? Pulsa otra vez para pagar 900"), s);
        Partida.ver("clic ¿Seguro?", "\"1.600\""); // llegó la recarga
        s = Partida.linea("tick");
        // 2.500 − 900 = 1.600; checking that 2.500 is gone as well ensures the shown balance was
        // refreshed rather than both figures being drawn.
        assertTrue(s.contains("\"2.500\"") == false && s.contains("\"1.600\""), s);
        assertTrue(s.contains("¡«Alas de hada» ya es tuyo! Pulsa"), s);
        // A leather chestplate is put on first so that wearing the wings has armour to be kept
        // apart from.
        Partida.linea("mundo armadura pecho leather_chestplate");
        Partida.ver("clic Ponérmelo", "\"Quitármelo\""); // llegó la recarga
        s = Partida.linea("tick");
        assertTrue(s.contains("Te pusiste «Alas de hada»"), s);
        assertTrue(s.contains("\"Quitármelo\""), s);
        // Los accesorios del clan de cada jugador, los del cuerpo apartados de la armadura.
        s = Partida.linea("mundo");
        // Polls every 250 ms, for at most 25 s, until the world description lists the offset wings
        // model; if it never appears, the loop ends and the assertions below fail with the last
        // output.
        for (long fin = System.currentTimeMillis() + 25_000; !s.contains("alas_hada_bd115") && System.currentTimeMillis() < fin; )
            s = Partida.linea("esperar 250") + Partida.linea("mundo"); // hasta que esté el modelo apartado
        assertTrue(s.contains("jugador Alex a 4 bloques: capa capa_clan"), s);
        assertTrue(s.contains("accesorio gorro_rojo · accesorio alas_hada_bd115"), s);
        // Taking the item off goes through the same reload as putting it on, so the button label
        // flips back to Ponérmelo.
        Partida.ver("clic Quitármelo", "\"Ponérmelo\""); // llegó la recarga
        s = Partida.linea("tick");
        assertTrue(s.contains("Te quitaste «Alas de hada»."), s);
    }

    @Test
    @Order(4)
    void regalarAUnMiembro() {
        Partida.linea("clic Brazalete de…");
        // The click at 240,292, with the bracelet selected, opens the gift form for that item.
        String s = Partida.linea("clic 240 292");
        assertTrue(s.contains("Regalar «Brazalete de oro»"), s);
        Partida.linea("escribir alex");
        Partida.ver("tecla enter", "Alex · alex.mv");
        // After the member search finds Alex, the click at 300,170 comes before typing the
        // message.
        Partida.linea("clic 300 170");
        Partida.linea("escribir Para ti");
        s = Partida.linea("clic Regalar ·");
        assertTrue(s.contains("¿Seguro? Pulsa otra vez para pagar 250 Gotas"), s);
        // The gift also needs a confirming second click; 1.600 − 250 leaves the balance at 1.350.
        s = Partida.ver("clic ¿Seguro?", "¡Regalo enviado a @alex.mv (Alex):");
        assertTrue(s.contains("¡Regalo enviado a @alex.mv (Alex):"), s);
        assertTrue(s.contains("\"1.350\""), s);
    }

    @Test
    @Order(5)
    void misGotasArmaduraYOcultos() {
        Partida.linea("tecla esc");
        Partida.linea("tecla esc");
        String s = Partida.linea("/bd armadura");
        assertTrue(s.contains("[chat] Cabeza: nada") && s.contains("[chat] Pies:"), s);
        // The chest slot shows the chestplate from the purchase test and the 1.15 px by which
        // accessories are pushed out from it.
        assertTrue(s.contains("Pecho: minecraft:leather_chestplate (class_1738) · se aparta 1.15 px"), s);
        // Toggling hat slot 0 in the Accessories window must be remembered as false by the mod.
        Partida.linea("mundo accessories"); // un interruptor de la ventana de Accessories
        Partida.linea("clic hat 0");
        Partida.linea("tecla esc");
        s = Partida.linea("/bd ocultos");
        assertTrue(s.contains("Recordado: §f{slot:hat:0=false}") && s.contains("Casillas repuestas:"), s);
        s = Partida.ver("/bd gotas", "\"−900\"");
        assertTrue(s.contains("Mi perfil · Mis Gotas") && s.contains("Historial de Gotas"), s);
        // The history must list the 900 spent on the fairy wings, as well as a +1.200 entry.
        assertTrue(s.contains("\"−900\"") && s.contains("\"Alas de hada\"") && s.contains("\"+1.200\""), s);
    }

    /** Ir a las capas de la skin mientras carga «Lo que llevo» no la deja cargando. */
    @Test
    @Order(6)
    void volverDeLasCapasMientrasCarga() {
        Partida.linea("tecla esc");
        Partida.linea("tecla esc");
        Partida.ver("/bd accesorios", "1–4 de 4");
        // Leaving for the skin layers while "Lo que llevo" is still loading, then pressing escape,
        // must end on the loaded count rather than on a screen stuck loading.
        Partida.linea("clic Llevo");
        Partida.linea("clic Capas de la skin…");
        Partida.linea("tecla esc");
        Partida.ver("esperar 300", "\"Llevas 1 accesorio\"");
    }

    /** Abierto desde Perfil solo para regalar: el saldo lleva a Mis Gotas sin el formulario de regalo. */
    @Test
    @Order(7)
    void delRegaloAMisGotas() {
        Partida.linea("tecla esc");
        Partida.linea("tecla esc");
        Partida.ver("/bd perfil", "Así te ven los demás");
        Partida.ver("clic Rega…", "Regalar un acceso…");
        // Opened from the profile, the gift form shows step "1. Para quién" once the catalogue and
        // balance have loaded.
        Partida.ver("clic Regalar un acceso…", "1. Para quién", "\"Capa del clan\""); // ya con el catálogo y el saldo
        Partida.ver("clic 465 62", "Historial de Gotas"); // el saldo de la cabecera
        String s = Partida.linea("tick");
        // The header balance must lead to Mis Gotas with the gift form's first step no longer on
        // screen.
        assertTrue(s.contains("Mi perfil · Mis Gotas") && !s.contains("1. Para quién"), s);
    }
}
