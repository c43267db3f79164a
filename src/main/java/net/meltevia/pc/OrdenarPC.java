/*
 * Adds a sorting panel on top of the PC screen and drives a step-by-step reordering through the
 * same move and swap packets the client sends. registrar hooks every PCGUI init, except one opened
 * with a select override, and binds a single static Panel to it; when the separate organizer mod
 * is loaded, it only warns once on join and hooks nothing. The panel reads the client boxes into a
 * flat UUID list of 30 slots per box plus per-Pokémon data, and builds a PlanOrden from the Config
 * options. On start it checks the PC still matches, then hands the plan to a SesionOrden that is
 * fed a fresh snapshot every screen tick. Drawing rebuilds the list of clickable zones each frame,
 * and clicks, keys and hover help are resolved against that list, topmost first.
 */
package net.meltevia.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.storage.ClientBox;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import net.meltevia.dex.Snapshot;
import net.meltevia.farmers.MelteViaFarmers;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_5481;

/**
 * Ordenar la PC desde la propia pantalla de la PC: cada Pokémon se mueve con los mismos paquetes que
 * usa el cliente al arrastrarlo de un hueco a otro.
 *
 * Si está instalado el organizador aparte (meltevia_pc_organizer), esto no se activa y se avisa de
 * que sobra.
 *
 * Si cierras la PC a mitad, se para donde está; lo ya movido se queda.
 */
public final class OrdenarPC {
  /** Profundidad a la que se dibuja todo, por encima de lo que pinta la PC. */
  private static final int PROFUNDIDAD_PC = 3000;

  private OrdenarPC() {}

  /**
   * The panel of the PC on screen. registrar replaces it when a different PCGUI initialises. The
   * remove hook clears it only while it still points to that panel, so an older screen's removal
   * cannot drop a newer panel.
   */
  private static Panel actual;
  /**
   * Static, so the warning appears at most once per game run even across several joins.
   */
  private static boolean avisado;

  public static void registrar() {
    // Con el organizador aparte instalado, solo se avisa una vez al entrar y no se engancha nada.
    if (FabricLoader.getInstance().isModLoaded("meltevia_pc_organizer")) {
      // The message is queued with mc.execute, so it runs as a client task rather than inside the
      // join callback itself.
      ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> mc.execute(() -> {
        if (!avisado) {
          avisado = true;
          Mensajes.error("Borra meltevia-pc-organizer de tu carpeta mods: «Ordenar PC» ya viene dentro de MelteVia, más rápido y también por IVs.");
        }
      }));
      // Returning here leaves every screen hook unregistered, so no panel or button ever appears
      // while the other mod is loaded.
      return;
    }

    // Un panel por cada PCGUI abierta; no cuando la PC se abre para elegir un Pokémon.
    ScreenEvents.AFTER_INIT.register((mc, pantalla, ancho, alto) -> {
      if (pantalla instanceof PCGUI pc && pc.getConfiguration().getSelectOverride() == null) {
        // When the same PCGUI is initialised again, as after a window resize, it keeps its panel,
        // so an open panel, a prepared plan or a running session survive; a different PCGUI gets a
        // fresh one.
        if (actual == null || actual.pc != pc) actual = new Panel(pc);
        // enganchar runs on every init of this screen, not only when the panel is created.
        actual.enganchar();
      }
    });
  }

  /**
   * The single clock handed to SesionOrden both when it is created and on each tick, and used by
   * estado for the rate and time-left figures.
   */
  private static long ahora() {
    return System.currentTimeMillis();
  }

  private static PCPosition posicion(int hueco) {
    // Flat index over all boxes, 30 per box, the same layout foto builds. Example: index 47 gives
    // box 47 / 30 = 1 and slot 47 % 30 = 17, both 0-based.
    return new PCPosition(hueco / 30, hueco % 30);
  }

  // ===================================================================================================
  // Generación: etiquetas primero (sirven también para formas exclusivas de una generación) y por dex
  // como respaldo.
  // ===================================================================================================
  static int generacion(int dex, java.util.Set<String> etiquetas) {
    // Labels gen1 to gen9 are checked in order and the first match wins. A form labelled gen7
    // returns 7 even when its dex number lies in an earlier range.
    for (int g = 1; g <= 9; g++) if (etiquetas.contains("gen" + g)) return g;
    // Upper dex bound of each generation; position i stands for generation i + 1.
    int[] fin = {151, 251, 386, 493, 649, 721, 809, 905, 1025};
    // Example: dex 152 fails the bound 151, passes 251 and returns 2. A dex of 0 or below matches
    // nothing because of the dex > 0 guard.
    for (int i = 0; i < fin.length; i++) if (dex > 0 && dex <= fin[i]) return i + 1;
    // Reached only for an unlabelled Pokémon with dex ≤ 0 or above 1025.
    return 99;
  }

  /**
   * Click feedback shared by the option tiles, the big buttons, the box toggles and the keyboard
   * shortcuts.
   */
  private static void sonar() {
    class_310.method_1551().method_1483().method_4873(
        class_1109.method_47978(class_3417.field_15015, 1.0F));
  }

  /** Rectángulo clicable dibujado en este frame. */
  private record Zona(int x, int y, int w, int h, boolean activa, String ayuda, Runnable accion) {
    /**
     * Half-open bounds: x is inside and x + w is not, so two zones sharing an edge do not both
     * match. Example: x = 10, w = 14 covers mx from 10 up to just below 24.
     */
    boolean dentro(double mx, double my) {
      return mx >= x && mx < x + w && my >= y && my < y + h;
    }
  }

  // ===================================================================================================
  // Panel. Una instancia por PC abierta.
  // ===================================================================================================
  private static final class Panel {
    /**
     * Compared with the client's current screen in tick, and with the new screen in registrar to
     * decide whether to reuse this panel.
     */
    final PCGUI pc;
    /**
     * Emptied at the start of every dibujar and refilled in drawing order, so clic acts on the
     * zones of the last frame drawn and later entries lie on top.
     */
    final List<Zona> zonas = new ArrayList<>();

    /**
     * While false, only the small button is drawn and the PC keeps its input. While true, the PC's
     * mouse release, scroll and key events are blocked.
     */
    boolean abierto;
    boolean eligiendo;            // el selector de cajas a las que no se toca

    // estado del orden
    PlanOrden plan;               // preparado, aún sin mover nada
    SesionOrden sesion;           // moviendo
    /**
     * Set through aviso. estado shows it only while there is neither a plan nor a session;
     * mensajeMalo picks red over yellow.
     */
    String mensaje = "";
    boolean mensajeMalo;

    // geometría, para las opciones que se abren sobre el panel
    int px, py, pw, ph;
    // botón
    int bx, by, bw, bh;

    /**
     * Filled by contar. cajas also sizes foto's list and limits cajasNoTocar, so contar runs
     * before those; preparar does this.
     */
    int pokemon;
    int cajas;
    int libres;

    Panel(PCGUI pc) {
      this.pc = pc;
    }

    /**
     * A session that finished or was stopped stays in sesion so its final message can be shown,
     * but no longer counts as busy.
     */
    boolean ocupado() {
      return sesion != null && sesion.activa();
    }

    // ---------------------------------------------------------------------------------------------
    // Enganche a la PC.
    // ---------------------------------------------------------------------------------------------
    void enganchar() {
      // Each screen tick advances the session once.
      ScreenEvents.afterTick(pc).register(screen -> tick());

      // Cerrar en mitad: se para y lo movido se queda.
      ScreenEvents.remove(pc).register(screen -> {
        // Stopping here keeps every move already sent to the server.
        if (sesion != null) sesion.parar("Se cerró la PC: se paró a medias. Lo movido se queda.", true);
        // The identity check keeps a newer panel if another PC screen has already replaced this
        // one.
        if (actual == this) actual = null;
      });

      ScreenEvents.afterRender(pc).register((screen, g, mx, my, delta) -> dibujar(g, mx, my));
      // clic's result decides whether the PC still gets the click; false cancels it.
      ScreenMouseEvents.allowMouseClick(pc).register((screen, mx, my, boton) -> clic(mx, my, boton));
      // Con el panel abierto, la PC no recibe ni la rueda ni las teclas.
      ScreenMouseEvents.allowMouseRelease(pc).register((screen, mx, my, boton) -> !abierto);
      ScreenMouseEvents.allowMouseScroll(pc).register((screen, mx, my, h, v) -> !abierto);
      // tecla returns true only while the panel is closed, so the PC keeps its keys then.
      ScreenKeyboardEvents.allowKeyPress(pc).register((screen, key, scan, mods) -> tecla(key));
      ScreenKeyboardEvents.allowKeyRelease(pc).register((screen, key, scan, mods) -> !abierto);
    }

    void abrir() {
      pc.method_25395(null);   // sin foco en ningún elemento de la PC
      abierto = true;
      // Counts are refreshed on opening so the header shows the PC as it is now.
      contar();
    }

    void cerrar() {
      if (ocupado()) return;  // no se cierra mientras ordena
      abierto = false;
      eligiendo = false;
      plan = null;
      // A running session is kept. Only a finished one is dropped, which also clears its final
      // message from the status box.
      if (sesion != null && !sesion.activa()) sesion = null;
    }

    /**
     * Called whenever an option changes, so a prepared plan does not outlive the settings it was
     * built from. The session is kept only while it is still running.
     */
    void olvidar() {
      plan = null;
      if (sesion != null && !sesion.activa()) sesion = null;
      mensaje = "";
      mensajeMalo = false;
    }

    void contar() {
      // Box count comes straight from the client's box list.
      cajas = pc.getPc().getBoxes().size();
      pokemon = 0;
      libres = 0;
      for (com.cobblemon.mod.common.client.storage.ClientBox caja : pc.getPc().getBoxes()) {
        boolean vacia = true;
        for (Pokemon p : caja.getSlots()) {
          if (p != null) { pokemon++; vacia = false; }
        }
        // Only boxes with no Pokémon at all count as empty; a box holding one Pokémon does not.
        if (vacia) libres++;
      }
    }

    // ---------------------------------------------------------------------------------------------
    // Lectura de la PC tal cual está en el cliente.
    // ---------------------------------------------------------------------------------------------
    List<UUID> foto() {
      // Index = box × 30 + slot, with null for an empty slot. Two equal lists therefore mean the
      // same Pokémon in the same slots, which empezar relies on.
      List<UUID> ids = new ArrayList<>(cajas * 30);
      for (com.cobblemon.mod.common.client.storage.ClientBox caja : pc.getPc().getBoxes()) {
        // Los índices de hueco suponen 30 por caja; con otra cantidad, los movimientos caerían mal.
        List<Pokemon> huecos = caja.getSlots();
        if (huecos.size() != 30) {
          // The message reaches the player through the catch blocks in preparar and empezar. In
          // tick the same exception stops the session with a generic message instead.
          throw new IllegalStateException("Una caja no tiene 30 huecos; cierra y vuelve a abrir la PC.");
        }
        // Empty slots stay as null entries so every later index lines up with posicion.
        for (Pokemon p : huecos) ids.add(p == null ? null : p.getUuid());
      }
      return ids;
    }

    /**
     * One entry per Pokémon, keyed by UUID, giving PlanOrden.crear the data it works from; slots
     * come from foto separately.
     */
    Map<UUID, PlanOrden.Entrada> datos() {
      Map<UUID, PlanOrden.Entrada> m = new HashMap<>();
      for (com.cobblemon.mod.common.client.storage.ClientBox caja : pc.getPc().getBoxes()) {
        for (Pokemon p : caja.getSlots()) {
          if (p == null) continue;
          int dex = p.getSpecies().getNationalPokedexNumber();
          int perfectos = 0;
          int suma = 0;
          // Reads the six IVs k = 0..5 through Snapshot.iv. Example: 31, 31, 20, 0, 15, 31 gives
          // perfectos 3 and suma 128.
          for (int k = 0; k < 6; k++) {
            int v = Snapshot.iv(p, k);
            suma += v;
            if (v >= 31) perfectos++;
          }
          // The generation comes from generacion, fed with the species labels, so a label wins
          // over the dex range.
          m.put(p.getUuid(), new PlanOrden.Entrada(
              p.getUuid(), dex, generacion(dex, p.getSpecies().getLabels()),
              p.isLegendary(), p.isMythical(), p.getShiny(),
              p.getPrimaryType().getDisplayName().getString(),   // nombres ya traducidos, en el
              p.getSpecies().getTranslatedName().getString(),    // idioma del juego
              p.getLevel(), perfectos, suma, marca(p), GruposHuevo.de(p)));
        }
      }
      return m;
    }

    /** La primera marca puesta (dos valores por marca, según el color), o -1 si no tiene ninguna. */
    static int marca(Pokemon p) {
      // Catching Throwable turns any failure while reading markings into -1, the same as having no
      // mark.
      try {
        List<Integer> m = p.getMarkings();
        // Only the first six entries are read. Mark i yields 2i for value 1 and 2i + 1 for value 2
        // or more, so results run 0..11. Example: [0, 0, 2, …] returns 5.
        for (int i = 0; i < Math.min(6, m.size()); i++) {
          Integer v = m.get(i);
          if (v != null && v > 0) return i * 2 + (v >= 2 ? 1 : 0);
        }
        return -1;
      } catch (Throwable quePasa) {
        return -1;
      }
    }

    /** Las cajas (contadas desde 1) que se quedan tal cual están. */
    List<Integer> cajasNoTocar() {
      List<Integer> l = new ArrayList<>();
      // Config numbers are 1-based. Example: a config of [3, 40] in a PC of 30 boxes gives [3].
      for (int c : Config.pcNoTocar()) if (c <= cajas) l.add(c);   // las que no existen en esta PC no cuentan
      return l;
    }

    /** Índices base-0 de las cajas a proteger. */
    Set<Integer> protegidas() {
      Set<Integer> s = new HashSet<>();
      // Converted to 0-based for PlanOrden.crear: box 3 becomes index 2.
      for (int c : cajasNoTocar()) s.add(c - 1);
      return s;
    }

    PlanOrden.Marcados marcados() {
      // An unknown or missing name makes valueOf throw, and the catch falls back to NO. modo and
      // ritmo below follow the same pattern with COMBINADO and RAPIDO.
      try { return PlanOrden.Marcados.valueOf(Config.pcMarcados()); }
      catch (Exception e) { return PlanOrden.Marcados.NO; }
    }

    PlanOrden.Modo modo() {
      try { return PlanOrden.Modo.valueOf(Config.pcModo()); }
      catch (Exception e) { return PlanOrden.Modo.COMBINADO; }
    }

    SesionOrden.Ritmo ritmo() {
      try { return SesionOrden.Ritmo.valueOf(Config.pcRitmo()); }
      catch (Exception e) { return SesionOrden.Ritmo.RAPIDO; }
    }

    void preparar() {
      // No new plan can be prepared during a running session.
      if (ocupado()) return;
      // Stale state is cleared first, so a failed preparation leaves no old plan or message
      // behind.
      olvidar();
      // contar must run before foto, which sizes its list from cajas.
      contar();
      // Before the screen reports its boxes as loaded, a snapshot could miss Pokémon.
      if (!pc.getStorage().getScreenLoaded()) {
        aviso("Espera a que la PC termine de cargar.", false);
        return;
      }
      // Con un Pokémon cogido o una liberación a medias, la «foto» no refleja la PC.
      if (pc.getStorage().getGrabbedSlot() != null || pc.getStorage().getDisplayConfirmRelease()) {
        aviso("Suelta el Pokémon que tienes cogido (o termina de liberar) y vuelve a intentarlo.", true);
        return;
      }

      try {
        // foto can throw its 30-slot error here; the catch below shows that message.
        plan = PlanOrden.crear(foto(), datos(), protegidas(), modo(), Config.pcSeparar(), marcados());
        // A plan with no moves is discarded, so the main button stays on PREPARAR.
        if (plan.movimientos.isEmpty()) {
          aviso("Ya está ordenado así: " + plan.cantidad + " Pokémon en su sitio.", false);
          plan = null;
        }
      } catch (Exception e) {
        MelteViaFarmers.LOG.warn("Ordenar PC: no se pudo preparar el orden", e);
        plan = null;
        // aviso would show nothing for a null message, so generic text replaces it.
        aviso(e.getMessage() == null ? "No se pudo preparar el orden." : e.getMessage(), true);
      }
    }

    void empezar() {
      if (plan == null || ocupado()) return;
      // Si la PC cambió desde que se preparó, el plan ya no vale.
      try {
        // Compared slot by slot with the snapshot the plan was built from; any move, arrival or
        // departure since then invalidates the plan.
        if (!foto().equals(plan.original)) {
          olvidar();
          aviso("La PC cambió desde que preparaste el orden. Pulsa PREPARAR otra vez.", true);
          return;
        }
      } catch (Exception e) {
        // foto's message is shown as is; aviso turns a null message into an empty one.
        aviso(e.getMessage(), true);
        return;
      }
      // Clears the PC's own slot selection before any move is sent.
      pc.getStorage().resetSelected();
      // The plan passes to the session and is cleared here. From now on ocupado() is true until
      // the session ends.
      sesion = new SesionOrden(plan, ritmo(), ahora());
      plan = null;
      mensaje = "";
    }

    void aviso(String t, boolean malo) {
      mensaje = t == null ? "" : t;
      mensajeMalo = malo;
    }

    // ---------------------------------------------------------------------------------------------
    // Movimiento. Se vuelve a mirar la PC en cada vuelta.
    // ---------------------------------------------------------------------------------------------
    void tick() {
      // Nothing happens between sessions or after one ends.
      if (!ocupado()) return;
      class_310 mc = class_310.method_1551();
      try {
        // Si ya no se está viendo esta PC o no hay conexión, se para.
        if (mc.field_1755 != pc || mc.method_1562() == null) {
          sesion.parar("Se cerró la PC: se paró a medias. Lo movido se queda.", true);
          return;
        }
        // The session receives a fresh snapshot each tick and returns the moves to send now. Each
        // one's flat indices are turned into box and slot by posicion.
        for (PlanOrden.Movimiento m : sesion.tick(foto(), ahora())) {
          // Sin desplazado: movimiento a un hueco vacío. Con desplazado: intercambio.
          if (m.desplazado() == null) {
            new MovePCPokemonPacket(m.pokemon(), posicion(m.desde()), posicion(m.hasta())).sendToServer();
          } else {
            new SwapPCPokemonPacket(m.pokemon(), posicion(m.desde()), m.desplazado(), posicion(m.hasta())).sendToServer();
          }
        }
        // On the tick the session finishes, counts are refreshed and the end sound is chosen by
        // fallo.
        if (!sesion.activa()) {
          contar();
          sonidoFin(!sesion.fallo());
        }
      } catch (Exception e) {
        MelteViaFarmers.LOG.error("Ordenar PC: se paró por un error", e);
        // Any exception, including foto's 30-slot check, stops the session; moves already sent
        // stay done.
        sesion.parar("Error: se paró a medias. Cierra y vuelve a abrir la PC.", true);
      }
    }

    void sonidoFin(boolean bien) {
      // Success and failure use different sounds and pitch values, so the outcome can be heard.
      class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
          bien ? class_3417.field_14709 : (class_3414) class_3417.field_14624.comp_349(), bien ? 1.6F : 0.8F, 0.6F));
    }

    // ---------------------------------------------------------------------------------------------
    // Dibujo.
    // ---------------------------------------------------------------------------------------------
    void dibujar(class_332 g, int mx, int my) {
      class_327 font = Letra.fuente();
      // Zones are rebuilt from empty; clic uses exactly the ones added below.
      zonas.clear();

      // Everything is drawn inside a pushed pose moved to depth PROFUNDIDAD_PC, above the PC. Each
      // return path pops it again.
      g.method_51448().method_22903();
      g.method_51448().method_46416(0.0F, 0.0F, PROFUNDIDAD_PC);

      if (!abierto) {
        boton(g, font, mx, my);
        // The pop before this early return keeps the pose stack balanced when only the small
        // button is drawn.
        g.method_51448().method_22909();
        return;
      }

      int w = pc.field_22789;
      int h = pc.field_22790;

      // Full-screen veil at 90% opacity over the PC behind the panel.
      g.method_25294(0, 0, w, h, Tema.alfa(Tema.VELO, 0.90f));

      // Ancho fijo, centrado en la ventana.
      pw = Math.min(372, w - 12);
      ph = 248;
      // pw is 372 on wide screens and shrinks with narrow ones: w = 400 gives 372, w = 300 gives
      // 288. py stays at least 2 even when the panel is taller than the screen.
      px = (w - pw) / 2;
      py = Math.max(2, (h - ph) / 2);
      int x = px;
      int y = py;

      // Drop shadow offset by 3 and 4 pixels behind the panel.
      g.method_25294(x + 3, y + 4, x + pw + 3, y + ph + 4, 0x66000000);
      Pintor.panel(g, x, y, pw, ph, Tema.FONDO, Tema.LINEA_2);
      Pintor.esquinas(g, x - 1, y - 1, pw + 2, ph + 2, 8, Tema.ROJO);

      // cabecera
      Pintor.rect(g, x + 1, y + 1, pw - 2, 23, Tema.PANEL);
      Pintor.rect(g, x + 1, y + 1, 3, 23, Tema.ROJO);
      Pintor.rect(g, x + 1, y + 24, pw - 2, 1, Tema.LINEA);
      class_2561 titulo = class_2561.method_43470("ORDENAR PC").method_27692(class_124.field_1067);
      g.method_51439(font, titulo, x + 10, y + 8, Tema.TEXTO, false);
      // Recuento de la PC, recortado a lo que sobra de la cabecera.
      String cuenta = pokemon + " Pokémon · " + cajas + " cajas" + (libres > 0 ? " · " + libres + " vacías" : "");
      // The count starts 8 px after the title. It is cut to end 30 px before the right edge,
      // leaving room for the close button at pw - 20.
      int cx = x + 10 + font.method_27525(titulo) + 8;
      Pintor.texto(g, font, Pintor.recortar(font, cuenta, x + pw - 30 - cx), cx, y + 8, Tema.TEXTO_3);

      // cerrar
      int xx = x + pw - 20;
      // The close button shows no hover while busy.
      boolean encimaX = !ocupado() && sobre(mx, my, xx, y + 5, 14, 14);
      Pintor.rect(g, xx, y + 5, 14, 14, encimaX ? Tema.ROJO : Tema.PANEL_2);
      Pintor.iconoCerrar(g, xx + 3, y + 8, ocupado() ? Tema.TEXTO_3 : (encimaX ? Tema.sobre(Tema.ROJO) : Tema.TEXTO_2));
      // While busy the zone is inactive: a click is swallowed and the panel stays open.
      zonas.add(new Zona(xx, y + 5, 14, 14, !ocupado(), "Cerrar (Esc)", this::cerrar));

      int ix = x + 10;
      int iw = pw - 20;

      // ORDEN ------------------------------------------------------------------------------------
      etiqueta(g, font, "ORDENAR POR", ix, y + 31);

      // Four columns with 4 px gaps. Example: iw = 352 gives cw = (352 - 12) / 4 = 85.
      int cw = (iw - 4 * 3) / 4;
      int ch = 18;
      PlanOrden.Modo elegido = modo();
      PlanOrden.Modo explicar = elegido;
      for (int i = 0; i < PlanOrden.Modo.values().length; i++) {
        PlanOrden.Modo m = PlanOrden.Modo.values()[i];
        // Four tiles per row. Example: i = 5 lands in column 1, row 1.
        int mx0 = ix + (i % 4) * (cw + 4);
        int my0 = y + 43 + (i / 4) * (ch + 4);
        boolean sel = m == elegido;
        boolean encima = !ocupado() && sobre(mx, my, mx0, my0, cw, ch);
        // Hovering a tile shows that mode's help instead of the chosen one's, in yellow.
        if (encima) explicar = m;
        Pintor.rect(g, mx0, my0, cw, ch, sel ? Tema.PANEL_3 : (encima ? Tema.PANEL_2 : Tema.PANEL));
        Pintor.borde(g, mx0, my0, cw, ch, sel ? Tema.ROJO : (encima ? Tema.AMARILLO : Tema.LINEA));
        if (sel) Pintor.rect(g, mx0, my0, 2, ch, Tema.ROJO);
        // (i + 1) % 10 labels the tenth mode 0, matching tecla, where key 0 selects index 9.
        String numero = String.valueOf((i + 1) % 10);
        Pintor.texto(g, font, numero, mx0 + 6, my0 + 5, sel ? Tema.ROJO : Tema.TEXTO_3);
        Pintor.textoCentro(g, font, Pintor.recortar(font, m.nombre, cw - 18), mx0 + cw / 2 + 4, my0 + 5,
            ocupado() ? Tema.TEXTO_3 : (sel ? Tema.TEXTO : (encima ? Tema.AMARILLO : Tema.TEXTO_2)));
        zonas.add(new Zona(mx0, my0, cw, ch, !ocupado(), null, () -> {
          // Config is rewritten and the plan dropped only when the mode actually changes.
          if (modo() != m) { Config.pcModo(m.name()); olvidar(); }
        }));
      }

      // Explicación del modo elegido, o del que está bajo el ratón, en un sitio fijo.
      int dy = y + 43 + 3 * (ch + 4);
      // Help sits below space for three rows of tiles, at y + 43 + 3 × 22 = y + 109, and shows at
      // most two wrapped lines.
      List<class_5481> ayuda = font.method_1728(class_2561.method_43470(explicar.ayuda), iw);
      for (int i = 0; i < Math.min(2, ayuda.size()); i++) {
        g.method_51430(font, ayuda.get(i), ix, dy + i * 10, explicar == elegido ? Tema.TEXTO_2 : Tema.AMARILLO, false);
      }

      // OPCIONES ---------------------------------------------------------------------------------
      int oy = y + 130;
      // Two option columns with a 4 px gap. Example: iw = 352 gives ow = 174 for the left column;
      // the right one takes the rest.
      int ow = (iw - 4) / 2;
      boolean separar = Config.pcSeparar();
      // The mode's agrupa() decides whether the help says the option has an effect.
      opcion(g, font, mx, my, ix, oy, ow,
          (separar ? "✔ " : "") + "Caja por grupo", separar,
          elegido.agrupa()
              ? "Cada grupo empieza en una caja nueva (hacen falta cajas libres)."
              : "Este orden no tiene grupos: no cambia nada.",
          () -> { Config.pcSeparar(!Config.pcSeparar()); olvidar(); });

      // Shown as marked when the pace is anything but RAPIDO. Unlike the other options, changing
      // it does not call olvidar, so a prepared plan is kept.
      opcion(g, font, mx, my, ix + ow + 4, oy, iw - ow - 4,
          "Ritmo: " + ritmo().nombre, ritmo() != SesionOrden.Ritmo.RAPIDO,
          "Rápido manda varios movimientos a la vez. Seguro va de uno en uno (si el servidor va con lag).",
          () -> Config.pcRitmo(ritmo().siguiente().name()));

      // Los Pokémon con marcas no se mezclan con el resto.
      PlanOrden.Marcados mc = marcados();
      // Clicking steps to the next Marcados value and drops the plan.
      opcion(g, font, mx, my, ix, oy + 22, ow, mc.nombre, mc != PlanOrden.Marcados.NO,
          "Los Pokémon con marcas (● ▲ ■ ♥ ★ ◆, azul o roja) van aparte: cada marca en su propia caja, al principio o al final. Si tiene varias, cuenta la primera.",
          () -> {
            Config.pcMarcados(marcados().siguiente().name());
            olvidar();
          });

      // Cajas que se quedan como están: abre su propio selector.
      List<Integer> fijas = cajasNoTocar();
      // The label depends on the count. Example: [2, 5, 9] gives "cajas 2, 5, 9", while five or
      // more only gives the number.
      String proteger = fijas.isEmpty() ? "No tocar: ninguna caja"
          : fijas.size() == 1 ? "No tocar: la caja " + fijas.get(0)
          : fijas.size() <= 4 ? "No tocar: cajas " + String.join(", ", fijas.stream().map(String::valueOf).toList())
          : "No tocar: " + fijas.size() + " cajas";
      opcion(g, font, mx, my, ix + ow + 4, oy + 22, iw - ow - 4, proteger, !fijas.isEmpty(),
          "Elige qué cajas se quedan como están (tu equipo de reserva, tus favoritos…), las que quieras. Clic para elegirlas.",
          () -> { eligiendo = true; });

      // ESTADO -----------------------------------------------------------------------------------
      estado(g, font, ix, y + 177, iw);

      // BOTONES PRINCIPALES ----------------------------------------------------------------------
      int fy = y + ph - 28;
      // The main button prepares when there is no plan and starts ordering when there is one. Its
      // label follows that state.
      String principal = ocupado() ? "ORDENANDO…" : (plan != null ? "ORDENAR AHORA" : "PREPARAR");
      String secundario = ocupado() ? "DETENER" : (plan != null ? "CANCELAR" : "CERRAR");
      // The secondary button is at least 80 px wide, or wider if its label needs it.
      int sw = Math.max(80, font.method_1727(secundario) + 24);
      // The main button is inactive while busy, so a second start cannot be triggered.
      botonGrande(g, font, mx, my, ix, fy, iw - sw - 6, 20, principal, true, !ocupado(),
          () -> { sonar(); if (plan != null) empezar(); else preparar(); });
      // The secondary button stays active: it cancels a running session, drops a plan, or closes
      // the panel, in that order of priority.
      botonGrande(g, font, mx, my, ix + iw - sw, fy, sw, 20, secundario, false, true,
          () -> {
            sonar();
            if (ocupado()) sesion.cancelar();
            else if (plan != null) olvidar();
            else cerrar();
          });

      // selector de cajas, encima de todo
      if (eligiendo && !ocupado()) {
        // Panel zones drawn below the selector can no longer be clicked or show help.
        zonas.clear();        // solo cuentan las zonas del selector
        selectorCajas(g, font, mx, my);
      } else {
        // A session running while the selector was open closes it.
        eligiendo = false;
      }

      // La ayuda de la zona bajo el ratón, dibujada al final para que quede encima de todo.
      for (int i = zonas.size() - 1; i >= 0; i--) {
        // Walked last to first so the topmost zone's help wins, the same rule clic uses.
        Zona z = zonas.get(i);
        if (z.ayuda() != null && z.dentro(mx, my)) { ayuda(g, font, z.ayuda(), mx, my); break; }
      }

      g.method_51448().method_22909();
    }

    /** Elegir qué cajas se quedan como están, en un recuadro del mismo tamaño que el panel. */
    void selectorCajas(class_332 g, class_327 font, int mx, int my) {
      int x = px;
      int y = py;
      int w = pw;
      int h = ph;

      g.method_51448().method_22903();
      // Lifted 50 more so the selector covers the panel drawn at the base depth.
      g.method_51448().method_46416(0.0F, 0.0F, 50.0F);
      Pintor.panel(g, x, y, w, h, Tema.FONDO, Tema.LINEA_2);
      Pintor.rect(g, x + 1, y + 1, w - 2, 23, Tema.PANEL);
      Pintor.rect(g, x + 1, y + 1, 3, 23, Tema.ROJO);
      Pintor.rect(g, x + 1, y + 24, w - 2, 1, Tema.LINEA);
      class_2561 titulo = class_2561.method_43470("CAJAS QUE NO SE TOCAN").method_27692(class_124.field_1067);
      g.method_51439(font, titulo, x + 10, y + 8, Tema.TEXTO, false);

      // A sorted set keeps the box count label correct and makes the membership test cheap.
      SortedSet<Integer> fijas = new TreeSet<>(cajasNoTocar());
      String cuantas = fijas.isEmpty() ? "ninguna" : (fijas.size() == 1 ? "1 caja" : fijas.size() + " cajas");
      Pintor.textoDerecha(g, font, cuantas, x + w - 10, y + 8, fijas.isEmpty() ? Tema.TEXTO_3 : Tema.AMARILLO);

      int ix = x + 10;
      int iw = w - 20;
      List<class_5481> ls = font.method_1728(class_2561.method_43470(
          "Pulsa una caja para que se quede tal cual (sale con candado) y otra vez para soltarla. Las demás se ordenan entre ellas."), iw);
      for (int i = 0; i < Math.min(2, ls.size()); i++) g.method_51430(font, ls.get(i), ix, y + 31 + i * 10, Tema.TEXTO_2, false);

      // Cuadrícula de cajas: las filas que caben en el alto; con más de 14 columnas, casillas más bajas.
      List<ClientBox> lista = pc.getPc().getBoxes();
      int n = lista.size();
      int hueco = 3;
      int top = y + 56;
      int abajo = y + h - 34;
      int ch = 22;
      // Rows that fit between top and abajo; one gap is added back because the last row has none.
      // With ph = 248: (158 + 3) / 25 = 6 rows, so 30 boxes give cols = max(10, 5) = 10.
      int filas = Math.max(1, (abajo - top + hueco) / (ch + hueco));
      int cols = Math.max(10, (n + filas - 1) / filas);
      // With more than 14 columns, cells get shorter and the grid is recomputed. Example: 100
      // boxes give 17 columns, then ch = 15, 161 / 18 = 8 rows and 13 columns.
      if (cols > 14) {
        ch = 15;
        filas = Math.max(1, (abajo - top + hueco) / (ch + hueco));
        cols = Math.max(10, (n + filas - 1) / filas);
      }
      // Example: iw = 352 and 10 columns give cw = (352 - 27) / 10 = 32.
      int cw = (iw - (cols - 1) * hueco) / cols;
      // The box being viewed in the PC gets a distinct outline unless hovered or locked.
      int vista = pc.getStorage().getBox();
      for (int i = 0; i < n; i++) {
        int cx = ix + (i % cols) * (cw + hueco);
        int cy = top + (i / cols) * (ch + hueco);
        int numero = i + 1;
        boolean fija = fijas.contains(numero);
        int dentro = 0;
        for (Pokemon p : lista.get(i).getSlots()) if (p != null) dentro++;
        boolean encima = sobre(mx, my, cx, cy, cw, ch);
        Pintor.rect(g, cx, cy, cw, ch, fija ? Tema.principal(0xFF3A0E0E) : (encima ? Tema.PANEL_3 : Tema.PANEL_2));
        Pintor.borde(g, cx, cy, cw, ch, encima ? Tema.AMARILLO : (fija ? Tema.ROJO : (i == vista ? Tema.TEXTO_3 : Tema.LINEA)));
        Pintor.textoCentro(g, font, String.valueOf(numero), cx + cw / 2, cy + (ch >= 20 ? 5 : 4),
            fija ? Tema.TEXTO : (dentro == 0 ? Tema.TEXTO_3 : Tema.TEXTO_2));
        if (ch >= 20) {
          int bw2 = cw - 6;
          Pintor.rect(g, cx + 3, cy + ch - 5, bw2, 2, Tema.LINEA);
          // The fill is proportional to occupancy out of 30. Example: 15 Pokémon fill half the
          // bar.
          Pintor.rect(g, cx + 3, cy + ch - 5, bw2 * Math.min(dentro, 30) / 30, 2, fija ? Tema.ROJO : Tema.AMARILLO);
        }
        // The lock icon is drawn only when the cell is at least 18 px wide.
        if (fija && cw >= 18) candado(g, cx + cw - 7, cy + 2, Tema.ROJO);

        String ayuda = "Caja " + numero + " · " + (dentro == 1 ? "1 Pokémon" : dentro + " Pokémon") + " · "
            + (fija ? "se queda como está" : "se ordena") + (i == vista ? " · la que estás viendo" : "");
        // Each closure captures its own numero, so a click toggles exactly that box.
        zonas.add(new Zona(cx, cy, cw, ch, true, ayuda, () -> {
          sonar();
          TreeSet<Integer> nuevas = new TreeSet<>(Config.pcNoTocar());
          // remove returns false when the box was absent, so a single call either frees or
          // protects it.
          if (!nuevas.remove(numero)) nuevas.add(numero);
          Config.pcNoTocar(nuevas);
          olvidar();
        }));
      }

      int fy = y + h - 28;
      int bw = 104;
      botonGrande(g, font, mx, my, ix, fy, iw - bw - 6, 20, "LISTO", true, true, () -> { sonar(); eligiendo = false; });
      // NINGUNA is inactive when nothing is protected; clicking it saves an empty list and drops
      // the plan.
      botonGrande(g, font, mx, my, ix + iw - bw, fy, bw, 20, "NINGUNA", false, !fijas.isEmpty(),
          () -> { sonar(); Config.pcNoTocar(List.of()); olvidar(); });
      g.method_51448().method_22909();
    }

    /**
     * A 5 × 7 lock: the shackle over the top three rows, then the body from y + 3.
     */
    static void candado(class_332 g, int x, int y, int c) {
      Pintor.rect(g, x + 1, y, 3, 1, c);
      Pintor.rect(g, x + 1, y, 1, 3, c);
      Pintor.rect(g, x + 3, y, 1, 3, c);
      Pintor.rect(g, x, y + 3, 5, 4, c);
    }

    void estado(class_332 g, class_327 font, int x, int y, int w) {
      Pintor.rect(g, x, y, w, 36, Tema.RANURA);
      Pintor.borde(g, x, y, w, 36, Tema.LINEA);
      int tx = x + 6;
      int tw = w - 12;

      if (ocupado()) {
        long t = ahora();
        int total = sesion.total();
        int hechos = sesion.hechos();
        // With total 0 the bar shows full instead of dividing by zero.
        Pintor.barra(g, tx, y + 6, tw, 7, total == 0 ? 1f : (float) hechos / total, Tema.ROJO, 0);
        double r = sesion.ritmoReal(t);
        // A negative faltan hides the estimate; otherwise at least 1 s is shown.
        int faltan = sesion.faltan(t);
        String linea = hechos + " / " + total + " movimientos"
            + (r > 0 ? " · " + Math.round(r) + " por segundo" : "")
            + (faltan >= 0 ? " · faltan " + Math.max(1, faltan) + " s" : "");
        Pintor.texto(g, font, Pintor.recortar(font, linea, tw), tx, y + 18, Tema.TEXTO);
        // The session's default text is replaced by a warning not to move Pokémon meanwhile.
        String sub = sesion.mensaje().equals("Ordenando…") ? "Puedes mirar, pero no muevas Pokémon hasta que acabe." : sesion.mensaje();
        Pintor.texto(g, font, Pintor.recortar(font, sub, tw), tx, y + 27, Tema.TEXTO_3);
        return;
      }

      if (plan != null) {
        // Summary of the prepared plan: moves, Pokémon, then each group with its box range. A
        // group within one box shows a single box number.
        String l1 = plan.movimientos.size() + " movimientos para " + plan.cantidad + " Pokémon";
        Pintor.texto(g, font, Pintor.recortar(font, l1, tw), tx, y + 5, Tema.TEXTO);
        StringBuilder b = new StringBuilder();
        for (PlanOrden.Grupo gr : plan.grupos) {
          if (b.length() > 0) b.append("  ·  ");
          String cajasTxt = gr.primeraCaja() == gr.ultimaCaja()
              ? "Caja " + gr.primeraCaja()
              : "Cajas " + gr.primeraCaja() + "–" + gr.ultimaCaja();
          b.append(cajasTxt).append(": ").append(gr.nombre()).append(" (").append(gr.cantidad()).append(")");
        }
        Pintor.texto(g, font, Pintor.recortar(font, b.toString(), tw), tx, y + 15, Tema.TEXTO_2);
        Pintor.texto(g, font, Pintor.recortar(font, "Aún no se ha movido nada: pulsa ORDENAR AHORA.", tw), tx, y + 26, Tema.TEXTO_3);
        return;
      }

      String t;
      int c;
      // A finished session's message takes priority over mensaje, green on success and red on
      // failure.
      if (sesion != null) { t = sesion.mensaje(); c = sesion.fallo() ? Tema.ROJO_VIVO : 0xFF3DDC84; }
      else if (!mensaje.isEmpty()) { t = mensaje; c = mensajeMalo ? Tema.ROJO_VIVO : Tema.AMARILLO; }
      else { t = "Elige cómo ordenar y pulsa PREPARAR: verás qué irá en cada caja antes de mover nada."; c = Tema.TEXTO_2; }
      List<class_5481> ls = font.method_1728(class_2561.method_43470(t), tw);
      for (int i = 0; i < Math.min(2, ls.size()); i++) g.method_51430(font, ls.get(i), tx, y + 5 + i * 10, c, false);
      // The key hint matches tecla's shortcuts.
      Pintor.texto(g, font, Pintor.recortar(font, "Teclas: 1-9 y 0 orden · Enter preparar/ordenar · Esc cerrar", tw), tx, y + 26, Tema.TEXTO_3);
    }

    // ---------------------------------------------------------------------------------------------
    // Piezas.
    // ---------------------------------------------------------------------------------------------
    void boton(class_332 g, class_327 font, int mx, int my) {
      // Encima del recuadro de la PC (349 de ancho, 205 de alto, centrado), alineado a su borde derecho.
      String t = "ORDENAR PC";
      // Width is the label plus 26 px for the red edge, the icon and padding.
      bw = font.method_1727(t) + 26;
      bh = 16;
      // Right edge of a 349-wide frame centred on the screen. Example: a width of 480 gives cx =
      // 414 and bx = 414 - bw.
      int cx = (pc.field_22789 + 349) / 2;
      // bx is at least 3. by sits bh + 4 above the top of a 205-high frame and is at least 2, so
      // the button stays on screen.
      bx = Math.max(3, cx - bw);
      by = Math.max(2, (pc.field_22790 - 205) / 2 - bh - 4);

      boolean encima = sobre(mx, my, bx, by, bw, bh);
      Pintor.rect(g, bx, by, bw, bh, encima ? Tema.PANEL_3 : Tema.FONDO);
      Pintor.borde(g, bx, by, bw, bh, encima ? Tema.AMARILLO : Tema.LINEA_2);
      Pintor.rect(g, bx, by, 2, bh, Tema.ROJO);
      Pintor.iconoCuadricula(g, bx + 7, by + 4, encima ? Tema.AMARILLO : Tema.ROJO);
      Pintor.texto(g, font, t, bx + 19, by + 4, encima ? Tema.TEXTO : Tema.TEXTO_2);
    }

    void etiqueta(class_332 g, class_327 font, String t, int x, int y) {
      Pintor.rect(g, x, y + 2, 2, 5, Tema.ROJO);
      Pintor.texto(g, font, t, x + 5, y, Tema.TEXTO_3);
    }

    void opcion(class_332 g, class_327 font, int mx, int my, int x, int y, int w, String t, boolean marcada,
        String ayuda, Runnable accion) {
      boolean activa = !ocupado();
      boolean encima = activa && sobre(mx, my, x, y, w, 18);
      Pintor.rect(g, x, y, w, 18, marcada ? Tema.PANEL_3 : (encima ? Tema.PANEL_2 : Tema.PANEL));
      Pintor.borde(g, x, y, w, 18, encima ? Tema.AMARILLO : (marcada ? Tema.LINEA_2 : Tema.LINEA));
      Pintor.textoCentro(g, font, Pintor.recortar(font, t, w - 8), x + w / 2, y + 5,
          !activa ? Tema.TEXTO_3 : (marcada ? Tema.TEXTO : (encima ? Tema.AMARILLO : Tema.TEXTO_2)));
      // The option's action is wrapped with sonar. botonGrande does not do this, so its callers
      // play the sound themselves.
      zonas.add(new Zona(x, y, w, 18, activa, ayuda, () -> { sonar(); accion.run(); }));
    }

    void botonGrande(class_332 g, class_327 font, int mx, int my, int x, int y, int w, int h, String t,
        boolean principal, boolean activo, Runnable accion) {
      boolean encima = activo && sobre(mx, my, x, y, w, h);
      // Inactive buttons are dark grey. Primary ones are red, brighter on hover. Secondary ones
      // are dark with a lighter hover.
      int fondo = !activo ? Tema.fondo(0xFF151515)
          : (principal ? (encima ? Tema.ROJO_VIVO : Tema.principal(0xFFC81E1E))
              : Tema.fondo(encima ? 0xFF242424 : 0xFF1A1A1A));
      Pintor.rect(g, x, y, w, h, fondo);
      // una pizca de relieve: luz arriba, sombra abajo
      Pintor.rect(g, x, y, w, 1, Tema.mezclar(fondo, 0xFFFFFFFF, 0.20f));
      Pintor.rect(g, x, y + h - 1, w, 1, Tema.mezclar(fondo, 0xFF000000, 0.45f));
      if (!principal) Pintor.borde(g, x, y, w, h, encima ? Tema.AMARILLO : Tema.LINEA_2);
      int c = !activo ? Tema.TEXTO_3
          : (principal ? Tema.sobre(fondo) : (encima ? Tema.AMARILLO : Tema.TEXTO_2));
      class_2561 texto = class_2561.method_43470(t).method_27692(class_124.field_1067);
      // Bold text is centred horizontally by its measured width and vertically as (h - 8) / 2.
      g.method_51439(font, texto, x + (w - font.method_27525(texto)) / 2, y + (h - 8) / 2, c, false);
      // Big buttons carry no help text.
      zonas.add(new Zona(x, y, w, h, activo, null, accion));
    }

    void ayuda(class_332 g, class_327 font, String t, int mx, int my) {
      // Lines wrap at 200 px. The box is the widest line plus 12, and 10 px per line plus 8 high.
      List<class_5481> ls = font.method_1728(class_2561.method_43470(t), 200);
      int w = 0;
      for (class_5481 l : ls) w = Math.max(w, font.method_30880(l));
      w += 12;
      int h = ls.size() * 10 + 8;
      int x = mx + 10;
      int y = my + 12;
      // Near the right or bottom edge the box flips to the other side of the cursor, staying at
      // least 4 px in.
      if (x + w > pc.field_22789 - 4) x = Math.max(4, mx - w - 6);
      if (y + h > pc.field_22790 - 4) y = Math.max(4, my - h - 6);
      g.method_51448().method_22903();
      // Depth 100 puts the help above the selector, which sits at 50.
      g.method_51448().method_46416(0.0F, 0.0F, 100.0F);
      Pintor.panel(g, x, y, w, h, Tema.fondo(0xF20B0B0B), Tema.LINEA_2);
      Pintor.rect(g, x, y, w, 1, Tema.ROJO);
      for (int i = 0; i < ls.size(); i++) g.method_51430(font, ls.get(i), x + 6, y + 5 + i * 10, Tema.TEXTO, false);
      g.method_51448().method_22909();
    }

    /**
     * Same half-open test as Zona.dentro, for int coordinates.
     */
    static boolean sobre(int mx, int my, int x, int y, int w, int h) {
      return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---------------------------------------------------------------------------------------------
    // Entrada.
    // ---------------------------------------------------------------------------------------------
    boolean clic(double mx, double my, int boton) {
      if (!abierto) {
        // Hit-tested against bx, by, bw, bh as set by the last boton draw.
        if (boton == 0 && sobre((int) mx, (int) my, bx, by, bw, bh)) {
          sonar();
          abrir();
          // El clic que abre el panel no llega a la PC.
          return false;
        }
        // While closed, every other click reaches the PC untouched.
        return true;
      }
      if (boton == 0) {
        // De la última zona apuntada a la primera: gana la que está dibujada encima.
        for (int i = zonas.size() - 1; i >= 0; i--) {
          Zona z = zonas.get(i);
          if (z.dentro(mx, my)) {
            // An inactive zone still swallows the click without running its action.
            if (z.activa()) z.accion().run();
            return false;   // la PC de detrás no recibe el clic
          }
        }
        return false;       // fuera de los botones: tampoco llega a la PC
      }
      // Con el panel abierto, los demás botones del ratón tampoco llegan a la PC.
      return false;
    }

    /** Atajos de teclado del panel; todo se puede hacer también con el ratón. */
    boolean tecla(int key) {
      // Con el panel cerrado, las teclas son de la PC.
      if (!abierto) return true;
      if (eligiendo) {
        // Esc, Enter and keypad Enter close the selector.
        if (key == 256 || key == 257 || key == 335) { eligiendo = false; sonar(); }
        return false;   // con el selector abierto, ninguna otra tecla hace nada
      }
      if (key == 256) { // Esc
        // Esc follows the secondary button's priority: cancel a session, else drop the plan, else
        // close.
        if (ocupado()) sesion.cancelar();
        else if (plan != null) olvidar();
        else cerrar();
      } else if (key == 257 || key == 335 || key == 32) {
        // Enter, keypad Enter and space act like the main button, and are ignored while busy.
        if (!ocupado()) {
          sonar();
          if (plan != null) empezar();
          else preparar();
        }
      } else if (key >= 48 && key <= 57 && !ocupado()) {   // 1-9 y 0
        // Key 1 (49) maps to index 0 and key 9 (57) to 8, while 0 (48) maps to 9. An index past
        // the last mode is ignored.
        int i = key == 48 ? 9 : key - 49;
        if (i < PlanOrden.Modo.values().length) { Config.pcModo(PlanOrden.Modo.values()[i].name()); olvidar(); sonar(); }
      }
      // While the panel is open, no key reaches the PC.
      return false;
    }
  }

}
