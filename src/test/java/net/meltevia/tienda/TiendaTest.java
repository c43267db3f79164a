package net.meltevia.tienda;

import static net.meltevia.Partida.ver;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Tienda del clan y el perfil propio. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TiendaTest {

    /**
     * Alex's token is fetched on first use and shared by all later tests.
     */
    private static String tokenAlex;

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        Partida.cerrarAnuncio();
    }

    @Test
    @Order(1)
    void tiendaMuestraLasOfertas() {
        String s = ver("/bd tienda", "\"Pikachu competitivo\"");
        assertTrue(s.contains("[pantalla] net.meltevia.tienda.PantallaTienda"), s);
        assertTrue(s.contains("\"64 × Hierro\"") && s.contains("\"Pikachu competitivo\""), s);
        assertTrue(s.contains("\"2.500\""), s);
    }

    @Test
    @Order(2)
    void comprarPideDosClicsYBajaElSaldo() {
        Partida.linea("clic 64 × Hierro");
        String s = Partida.linea("clic Comprar · 120");
        assertTrue(s.contains("¿Seguro? Pulsa otra vez para pagar 120 Gotas por «Hierro»."), s);
        // The first click only asks for confirmation; the balance is still 2.500.
        assertTrue(s.contains("\"2.500\""), s);
        // The second click pays: 2.500 − 120 = 2.380.
        s = ver("clic ¿Seguro? Pulsa otra vez", "\"2.380\"");
        assertTrue(s.contains("\"2.380\""), s);
        assertTrue(s.contains("Pedido hecho: 64 × Hierro."), s);
    }

    /** Un objeto de la mano y un Pokémon; el Pokémon publicado dos días sale con su nombre y «Vence en 1 día». */
    @Test
    @Order(3)
    void publicarUnPokemonYQuitarlo() {
        Partida.linea("mundo mano diamond 3"); // primero, lo que llevo en la mano
        Partida.linea("clic Vender");
        Partida.linea("clic 421 165");
        Partida.linea("escribir 50");
        String s = ver("clic Publicar", "\"3 × Diamond\"");
        assertTrue(s.contains("¡Publicado en el Mercado: «Diamond»!") && s.contains("\"3 × Diamond\""), s);
        Partida.linea("cobblemon equipo pikachu 30");
        Partida.linea("clic Un Pokémon");
        Partida.linea("clic Pikachu");
        Partida.linea("clic 320 140");
        Partida.linea("escribir 300");
        Partida.linea("clic 440 140");
        // Replaces the last character of the days field with 2, so the listing runs two days.
        Partida.linea("tecla backspace");
        Partida.linea("escribir 2");
        s = ver("clic Publicar", "¡Publicado en el Mercado: «Pikachu»!");
        assertTrue(s.contains("¡Publicado en el Mercado: «Pikachu»!"), s);
        ver("clic Merca…", "Pikachu · Nv. 30"); // ya recargado con el nuevo
        s = Partida.linea("clic Pikachu");
        assertTrue(s.contains("\"Lo vende Steve\""), s);
        assertTrue(s.contains("\"Vence en 1 día\""), s);
        // The listing must show the display name and level, never the raw species id or "?".
        assertTrue(s.contains("Nv. 30") && !s.contains("\"pikachu\"") && !s.contains("\"?\""), s);
        s = Partida.linea("clic Quitar de la venta");
        assertTrue(s.contains("¿Seguro? Pulsa otra vez para quitar «Pikachu» del mercado."), s);
        ver("clic ¿Seguro? Pulsa otra vez", "\"Elige una oferta\""); // recargado: ya no está
        // The removal toast is read on the tick after the reload.
        s = Partida.linea("tick");
        assertTrue(s.contains("Quitada del mercado: «Pikachu»."), s);
        assertFalse(s.contains("\"Lo vende Steve\""), s);
    }

    /** Confirmo lo recibido; cuando el vendedor entrega lo nuevo, el aviso sale por el chat. */
    @Test
    @Order(4)
    void pedidosYAvisos() throws Exception {
        Partida.linea("tecla esc");
        String s = ver("/bd tienda pedidos", "Esperando a que te lo den");
        assertTrue(s.contains("Tienda del clan · Mis pedidos"), s);
        assertTrue(s.contains("Si ya lo tienes, pulsa YA LO RECIBÍ.") && s.contains("Esperando a que te lo den"), s);
        Partida.linea("clic Ya lo recibí");
        ver("clic ¿Seguro?", "Completado");
        s = Partida.linea("tick");
        assertFalse(s.contains("YA LO RECIBÍ"), s);
        Partida.linea("tecla esc");
        // esa tanda de avisos aún ve el pedido pendiente; la entrega la ve la siguiente
        if (!Partida.linea("tick 1300").contains("accion=tienda_avisos")) Partida.esperar("accion=tienda_avisos");
        int id = -1;
        // Takes the id of the last pending order; it stays −1 if none is pending.
        for (JsonElement e : JsonParser.parseString(comoAlex("tienda_avisos", null)).getAsJsonObject().getAsJsonArray("pedidos"))
            if (e.getAsJsonObject().get("estado").getAsString().equals("pendiente")) id = e.getAsJsonObject().get("id").getAsInt();
        comoAlex("tienda_pedido", "{\"pedido\":" + id + ",\"accion\":\"entregar\"}");
        // The delivery notice comes from the next round of notices, within the 1200 ms tick.
        ver("tick 1200", "Alex dice que ya te ha dado 64 × Hierro.");
    }

    /** Acepto el trabajo de Alex y publico uno sin pago. */
    @Test
    @Order(5)
    void tableroDeTrabajos() {
        // Retries because the clan announcement can appear in front of the shop.
        abrir("/bd tienda pedidos", "PantallaTienda");
        ver("tick", "\"Traba…\""); // cargado, con el tablero
        String s = Partida.linea("tecla tab");
        assertTrue(s.contains("Tienda del clan · Trabajos") && s.contains("Talar un bosque de roble"), s);
        Partida.linea("clic Aceptar el trabajo");
        s = ver("clic ¿Seguro?", "lo hace Steve");
        assertTrue(s.contains("lo hace Steve") && s.contains("\"Ya lo hice\""), s);
        Partida.linea("clic Publicar un trabajo");
        Partida.linea("clic 150 143");
        Partida.linea("escribir Cavar un sótano");
        s = Partida.linea("clic Publicar");
        assertTrue(s.contains("¿Seguro? Pulsa otra vez para publicarlo"), s);
        s = ver("clic ¿Seguro? Pulsa otra vez", "\"Sin pago\"");
        assertTrue(s.contains("Publicado en el tablero: «Cavar un sótano»."), s);
        assertTrue(s.contains("\"Sin pago\""), s);
        Partida.linea("tecla esc");
    }

    /** La tarjeta y un título elegido que sale en ella. */
    @Test
    @Order(6)
    void perfilConTitulo() {
        abrir("/bd perfil", "PantallaIdentidad");
        String s = ver("tick", "12 victorias · 3.200 pts de Farmermon");
        assertTrue(s.contains("[pantalla] net.meltevia.tienda.PantallaIdentidad"), s);
        assertTrue(s.contains("Así te ven los demás") && s.contains("12 victorias · 3.200 pts de Farmermon"), s);
        Partida.linea("tecla tab");
        s = ver("clic Ponérmelo", "\"Efecto: Estrellas\""); // ya en la tarjeta
        assertTrue(s.contains("Ahora luces «Granjera mayor»."), s);
        // (?s) lets .* cross line breaks; the title must be drawn at x 100–199, y 179, inside the
        // card.
        assertTrue(s.matches("(?s).*texto \\(1\\d\\d,179\\) \\S+ \\S+ \"« Granjera mayor »\".*"), s); // en la tarjeta
    }

    /** El regalo cae, se abre y dice qué era. */
    @Test
    @Order(7)
    void abrirUnRegalo() {
        ver("clic Rega…", "\"Abrir\"");
        String s = ver("clic Abrir", "¡Un título de Alex!"); // avanza al dibujarse, con el reloj
        assertTrue(s.contains("¿Qué será?"), s);
        assertTrue(s.contains("¡Un título de Alex!") && s.contains("« Brasa viva »"), s);
    }

    /** Cierra lo que haya delante (el anuncio del clan se adelanta a veces) hasta que {@code orden} abre su pantalla. */
    private static void abrir(String orden, String pantalla) {
        // Up to four tries: each time the screen does not open, one Esc clears what is in front.
        for (int i = 0; i < 4 && !Partida.linea(orden).contains("[pantalla] net.meltevia.tienda." + pantalla); i++)
            Partida.linea("tecla esc");
    }

    /** Alex hace su parte por la web de prueba, como haría desde su Minecraft. */
    private static String comoAlex(String accion, String cuerpo) throws Exception {
        // Alex links once with his own member code, separate from the GESTOR code the client uses.
        if (tokenAlex == null) tokenAlex = JsonParser.parseString(web("vincular", "{\"codigo\":\"MIEMBRO-2222\"}", null))
                .getAsJsonObject().get("token").getAsString();
        return web(accion, cuerpo, tokenAlex);
    }

    private static String web(String accion, String cuerpo, String token) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Partida.puerto + "/api/mod.php?accion=" + accion));
        if (token != null) b.header("Authorization", "Bearer " + token);
        // With no body the request is a GET; a body is sent as a JSON POST.
        b = cuerpo == null ? b.GET() : b.POST(HttpRequest.BodyPublishers.ofString(cuerpo)).header("Content-Type", "application/json");
        HttpResponse<String> r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 fails the test and reports the action, the code and the body.
        assertTrue(r.statusCode() == 200, accion + " → " + r.statusCode() + " " + r.body());
        return r.body();
    }
}
