/*
 * Client-side access to the shop service. Each public call builds a JSON body, most of them with
 * the player's nick from Acciones.nick(), and sends it through Api. It then hands the reply to
 * enJuego, which switches to the game thread before invoking the success or error callback.
 * Successful bodies are turned into records by the package-private parsers (datos, tablero,
 * trabajos, trabajo, ofertas, pedidos, pedido, pk), which read every field through texto, num and
 * entero so that a missing or JSON-null field takes a default. The records answer display
 * questions such as expiry text, summary lines and open states, and the static helpers turn raw
 * values into labels and item stacks. Only icono keeps state, a per-id cache shared by every
 * caller.
 */
package net.meltevia.tienda;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.meltevia.farmers.Acciones;
import net.meltevia.farmers.Api;
import net.meltevia.farmers.Config;
import net.meltevia.farmers.Mensajes;
import net.meltevia.farmers.ui.Pintor;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Consumo de la tienda (premios + mercado). Las llamadas son asíncronas y las respuestas se
 * devuelven ya en el hilo del juego.
 */
public final class Tienda {

	/** Una oferta de la tienda. `pokemon` trae los datos del Pokémon si la oferta es de uno. */
	public record Oferta(int id, String tipo, String nombre, String descripcion, String item, int cantidad,
			long precio, String moneda, Integer stock, Integer limite, boolean destacado, String vendedor,
			boolean propio, int vendidos, String categoria, Pk pokemon, String vence) {

		/** ¿Ya pasó su fecha de vencimiento? Los premios no vencen. */
		public boolean vencida() {
			// An absent or empty expiry, or a reward offer, never counts as expired; otherwise the
			// ISO-8601 instant is compared with now.
			if (vence == null || vence.isEmpty() || premio()) return false;
			// An instant equal to now already counts as expired; a string Instant.parse rejects is
			// treated as not expired instead of failing the screen.
			try { return !java.time.Instant.parse(vence).isAfter(java.time.Instant.now()); }
			catch (java.time.format.DateTimeParseException e) { return false; }
		}

		/** "Vence en 5 días" / "Vence en menos de 3 h" / "Vencida". Vacío si no hay caducidad. */
		public String plazo() {
			// Mirrors the guard in vencida, so rewards and offers without an expiry get an empty
			// label.
			if (premio() || vence == null || vence.isEmpty()) return "";
			try {
				if (vencida()) return "Vencida · renovar en la web";
				// toHours truncates, and the floor of 1 keeps the last hour from reading as zero:
				// with 30 minutes left h is 1, so the text is "Vence en menos de 2 h".
				long h = Math.max(1, java.time.Duration.between(java.time.Instant.now(),
						java.time.Instant.parse(vence)).toHours());
				// From 24 hours on, whole days are shown, singular below 48: 30 h gives "Vence en
				// 1 día", 50 h gives "Vence en 2 días", and 23 h gives "Vence en menos de 24 h".
				return h >= 24 ? "Vence en " + (h / 24) + (h < 48 ? " día" : " días") : "Vence en menos de " + (h + 1) + " h";
			} catch (java.time.format.DateTimeParseException e) { return ""; }
		}

		public boolean crianza() { return "crianza".equals(categoria); }

		public boolean dePokemon() { return pokemon != null; }
		public boolean premio() { return "premio".equals(tipo); }
		public boolean gotas() { return "gotas".equals(moneda); }
		/**
		 * A null stock means the server sent none and never counts as sold out; zero or less does.
		 */
		public boolean agotado() { return stock != null && stock <= 0; }
	}

	/** Un pedido (compra/venta). */
	public record Pedido(int id, String tipo, String nombre, String item, int cantidad, int lotes,
			long total, String moneda, String estado, String estadoTexto, String comprador, String vendedor,
			String rol, java.util.List<String> acciones, String pista, boolean meToca, String categoria,
			Pk pokemon) {

		/** La línea en grande: el resumen del Pokémon, o el nombre de lo comprado. */
		public String que() {
			// With a Pokémon, the lot count prefixes its summary: lotes 3 gives "3 × " followed by
			// resumen(). A single lot gets no prefix.
			if (pokemon != null) return (lotes > 1 ? lotes + " × " : "") + pokemon.resumen();
			// Otherwise the item quantity, formatted by Pintor.miles, prefixes the name, but only
			// when it exceeds 1.
			return (cantidad > 1 ? Pintor.miles(cantidad) + " × " : "") + nombre;
		}

		public boolean premio() { return "premio".equals(tipo); }
		public boolean gotas() { return "gotas".equals(moneda); }
		/**
		 * Pending, delivered and disputed orders are open; any other status, including an empty
		 * one, is closed.
		 */
		public boolean abierto() { return "pendiente".equals(estado) || "entregado".equals(estado) || "disputa".equals(estado); }
	}

	/** El Pokémon que se vende, tal como lo manda el servidor. Los IVs pueden ser null. */
	public record Pk(int especie, String nombre, String forma, Integer nivel, boolean shiny, String sexo,
			String naturaleza, String habilidad, boolean oculta, String objeto, java.util.List<String> movimientos,
			Integer[] ivs, int[] evs, String entrega, boolean juego) {

		/** El nombre, seguido de la forma si la tiene. */
		public String titulo() { return forma.isEmpty() ? nombre : nombre + " " + forma; }

		/** ¿Cuántos IVs perfectos (31) tiene? */
		public int perfectos() {
			int n = 0;
			// Null entries are IVs the server did not send and are skipped: ivs [31, 31, null, 20,
			// null, null] gives 2.
			for (Integer v : ivs) if (v != null && v >= 31) n++;
			return n;
		}

		/** La línea corta de la lista: «Garchomp Mega ✦ · Nv. 100 · 5IV · Timida». */
		public String resumen() {
			// Only the title is always present; level, IV count, nature and ability are added when
			// known, so a bare Pokémon reads as just its title.
			java.util.List<String> p = new java.util.ArrayList<>();
			p.add(titulo() + (shiny ? " ✦" : ""));
			if (nivel != null) p.add("Nv. " + nivel);
			if (perfectos() > 0) p.add(perfectos() + "IV");
			if (!naturaleza.isEmpty()) p.add(naturaleza);
			if (!habilidad.isEmpty()) p.add(habilidad);
			return String.join(" · ", p);
		}
	}

	/** Un trabajo del tablero. */
	public record Trabajo(int id, String titulo, String descripcion, long pago, String moneda, String estado,
			String estadoTexto, String autor, String trabajador, String rol, java.util.List<String> acciones,
			String pista, boolean meToca, long publicado) {
		public boolean gotas() { return "gotas".equals(moneda); }
		public boolean abierto() {
			// Open, accepted, done and disputed jobs all still count as open.
			return "abierto".equals(estado) || "aceptado".equals(estado) || "hecho".equals(estado) || "disputa".equals(estado);
		}
		/** ¿Soy el autor o el trabajador? */
		public boolean mio() { return "autor".equals(rol) || "trabajador".equals(rol); }
	}

	/** El tablero de trabajos: los abiertos, los tuyos y los que gestionas. */
	public record Tablero(int fianza, int devolucion, java.util.List<Trabajo> abiertos,
			java.util.List<Trabajo> mios, java.util.List<Trabajo> gestion, int max) {}

	/** Todo lo que pinta la ventana de la tienda. */
	public record Datos(String moneda, long saldo,
			long ganadoFarmermon, long ganadoPvp, long ganadoPuntos, int tasaStack, int tasaVictoria, int tasaPuntos,
			java.util.List<Oferta> premios, java.util.List<Oferta> mercado, java.util.List<Oferta> mias,
			java.util.List<Pedido> compras, java.util.List<Pedido> ventas,
			java.util.List<Pedido> gestion, boolean gestor, int maxOfertas, int horasConfirmar, String web,
			/** El tablero (null si el servidor no lo manda). */
			Tablero tablero) {}

	/**
	 * Only static members, so instances are never created.
	 */
	private Tienda() {}

	/** Pasa la respuesta al hilo del juego; si falta la vinculación, explica cómo hacerla. */
	private static void enJuego(Api.Respuesta r, java.util.function.Consumer<JsonObject> siOk,
			java.util.function.Consumer<String> siError) {
		// Both callbacks run inside this queued task, so callers receive results on the game
		// thread.
		class_310.method_1551().execute(() -> {
			if (r.ok()) { siOk.accept(r.json()); return; }
			// When the account is not linked, the linking instructions are shown first, and the
			// error callback still runs after them.
			if (r.noVinculado()) Mensajes.comoVincular();
			siError.accept(r.error());
		});
	}

	/** Carga la tienda (premios + mercado). */
	public static void cargar(java.util.function.Consumer<Datos> siOk, java.util.function.Consumer<String> siError) {
		// Checked before any request. This error is delivered synchronously on the calling thread,
		// not through enJuego.
		if (!Config.vinculado()) {
			siError.accept("Este Minecraft no está vinculado. Escribe /bd vincular CÓDIGO (el código te lo da la web o /vincular en Discord).");
			return;
		}
		Api.get("tienda").thenAccept(r -> enJuego(r, j -> siOk.accept(datos(j)), siError));
	}

	/** Compra `lotes` de una oferta. Devuelve el pedido hecho, o el motivo si no se pudo. */
	public static void comprar(int oferta, int lotes, java.util.function.Consumer<Pedido> siOk,
			java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		c.addProperty("oferta", oferta);
		c.addProperty("lotes", lotes);
		c.addProperty("nick", Acciones.nick());
		// The reply must hold a "pedido" object, which the JsonObject overload of pedido parses.
		Api.post("tienda_comprar", c).thenAccept(r -> enJuego(r, j -> siOk.accept(pedido(j.getAsJsonObject("pedido"))), siError));
	}

	/** Pone un objeto a la venta. `veces` se manda como stock de la oferta y `dias` como su plazo. */
	public static void publicar(String item, String nombre, int cantidad, long precio, String moneda,
			int veces, String descripcion, int dias, Runnable siOk, java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		c.addProperty("item", item);
		c.addProperty("nombre", nombre);
		c.addProperty("cantidad", cantidad);
		c.addProperty("precio", precio);
		c.addProperty("moneda", moneda);
		// `veces` travels under the "stock" key, separately from the item count in "cantidad".
		c.addProperty("stock", veces);
		c.addProperty("descripcion", descripcion);
		c.addProperty("dias", dias);
		c.addProperty("nick", Acciones.nick());
		Api.post("tienda_publicar", c).thenAccept(r -> enJuego(r, j -> siOk.run(), siError));
	}

	/** Pone un Pokémon a la venta con sus datos, como oferta de una sola unidad. */
	public static void publicarPokemon(JsonObject datos, long precio, String moneda, String descripcion,
			int dias, Runnable siOk, java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		// No item, nombre or cantidad is sent. The Pokémon's own data goes nested under "pokemon",
		// and stock is fixed at 1.
		c.addProperty("categoria", "pokemon");
		c.add("pokemon", datos);
		c.addProperty("precio", precio);
		c.addProperty("moneda", moneda);
		c.addProperty("stock", 1);
		c.addProperty("descripcion", descripcion);
		c.addProperty("dias", dias);
		c.addProperty("nick", Acciones.nick());
		Api.post("tienda_publicar", c).thenAccept(r -> enJuego(r, j -> siOk.run(), siError));
	}

	/** Retira una oferta del mercado. */
	public static void quitar(int oferta, Runnable siOk, java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		// Only the offer id is sent, with no nick.
		c.addProperty("oferta", oferta);
		Api.post("tienda_quitar", c).thenAccept(r -> enJuego(r, j -> siOk.run(), siError));
	}

	/** Aplica `accion` a un pedido y devuelve cómo queda. */
	public static void pedido(int id, String accion, java.util.function.Consumer<Pedido> siOk,
			java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		c.addProperty("pedido", id);
		// Sent with no nick, unlike the job calls; the reply's "pedido" object is parsed into the
		// order as it stands after the action.
		c.addProperty("accion", accion);
		Api.post("tienda_pedido", c).thenAccept(r -> enJuego(r, j -> siOk.accept(pedido(j.getAsJsonObject("pedido"))), siError));
	}

	/** Publica un trabajo en el tablero y devuelve el trabajo creado. */
	public static void publicarTrabajo(String titulo, String descripcion, long pago, String moneda,
			java.util.function.Consumer<Trabajo> siOk, java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		c.addProperty("titulo", titulo);
		c.addProperty("descripcion", descripcion);
		c.addProperty("pago", pago);
		c.addProperty("moneda", moneda);
		c.addProperty("nick", Acciones.nick());
		// The reply must carry the created job under "trabajo".
		Api.post("tienda_trabajo_publicar", c).thenAccept(r -> enJuego(r, j -> siOk.accept(trabajo(j.getAsJsonObject("trabajo"))), siError));
	}

	/** Aplica `accion` a un trabajo y devuelve cómo queda. */
	public static void trabajo(int id, String accion, java.util.function.Consumer<Trabajo> siOk,
			java.util.function.Consumer<String> siError) {
		JsonObject c = new JsonObject();
		c.addProperty("trabajo", id);
		c.addProperty("accion", accion);
		// Unlike order actions, job actions carry the player's nick.
		c.addProperty("nick", Acciones.nick());
		Api.post("tienda_trabajo", c).thenAccept(r -> enJuego(r, j -> siOk.accept(trabajo(j.getAsJsonObject("trabajo"))), siError));
	}

	static Datos datos(JsonObject j) {
		// A missing or non-object "ganado" or "tasas" becomes an empty object, so every earnings
		// and rate field then reads as 0.
		JsonObject g = j.has("ganado") && j.get("ganado").isJsonObject() ? j.getAsJsonObject("ganado") : new JsonObject();
		JsonObject t = j.has("tasas") && j.get("tasas").isJsonObject() ? j.getAsJsonObject("tasas") : new JsonObject();
		// A missing or null link falls back to the configured base URL plus the rewards view.
		String web = texto(j, "web", null);
		return new Datos(
				texto(j, "moneda", "Gotas"), num(j, "saldo"),
				num(g, "farmermon"), num(g, "pvp"), num(g, "puntos"),
				(int) num(t, "stack"), (int) num(t, "victoria"), (int) num(t, "puntos"),
				ofertas(j, "premios"), ofertas(j, "mercado"), ofertas(j, "mias"),
				pedidos(j, "compras"), pedidos(j, "ventas"), pedidos(j, "gestion"),
				j.has("gestor") && j.get("gestor").getAsBoolean(),
				(int) num(j, "max_ofertas"), (int) num(j, "horas_confirmar"),
				web != null ? web : Config.url() + "/tienda?ver=premios",
				tablero(j));
	}

	static Tablero tablero(JsonObject j) {
		// Returns null rather than an empty board when "trabajos" is absent or not an object, and
		// Datos.tablero carries that null on.
		if (!j.has("trabajos") || !j.get("trabajos").isJsonObject()) return null;
		JsonObject t = j.getAsJsonObject("trabajos");
		return new Tablero((int) num(t, "fianza"), (int) num(t, "devolucion"),
				trabajos(t, "abiertos"), trabajos(t, "mios"), trabajos(t, "gestion"), (int) num(t, "max"));
	}

	static java.util.List<Trabajo> trabajos(JsonObject j, String campo) {
		java.util.List<Trabajo> out = new java.util.ArrayList<>();
		// A missing or non-array field yields an empty list, never null.
		if (!j.has(campo) || !j.get(campo).isJsonArray()) return out;
		for (JsonElement e : j.getAsJsonArray(campo)) out.add(trabajo(e.getAsJsonObject()));
		return out;
	}

	static Trabajo trabajo(JsonObject t) {
		java.util.List<String> acciones = new java.util.ArrayList<>();
		if (t.has("acciones") && t.get("acciones").isJsonArray())
			for (JsonElement e : t.getAsJsonArray("acciones")) acciones.add(e.getAsString());
		// Defaults are title "?", currency "gotas" and role "otro", so mio() is false when no role
		// is sent. publicado is a client-clock time in milliseconds: with hace = 90 at now = 1 000
		// 000 ms, it becomes 910 000.
		return new Trabajo((int) num(t, "id"), texto(t, "titulo", "?"), texto(t, "descripcion", ""),
				num(t, "pago"), texto(t, "moneda", "gotas"), texto(t, "estado", ""),
				texto(t, "estado_texto", ""), texto(t, "autor", ""), texto(t, "trabajador", ""),
				texto(t, "rol", "otro"), acciones, texto(t, "pista", ""),
				t.has("me_toca") && t.get("me_toca").getAsBoolean(),
				/* "hace" viene en segundos; sin él, queda en 0 */
				t.has("hace") && t.get("hace").isJsonPrimitive()
						? System.currentTimeMillis() - t.get("hace").getAsLong() * 1000L : 0L);
	}

	static java.util.List<Oferta> ofertas(JsonObject j, String campo) {
		java.util.List<Oferta> out = new java.util.ArrayList<>();
		if (!j.has(campo) || !j.get(campo).isJsonArray()) return out;
		for (JsonElement e : j.getAsJsonArray(campo)) {
			JsonObject o = e.getAsJsonObject();
			// cantidad is clamped to at least 1, so a missing or zero amount shows as 1. stock and
			// limite stay null when absent, item stays null (icono maps it to the fallback), and
			// an empty vence means no expiry for vencida and plazo.
			out.add(new Oferta((int) num(o, "id"), texto(o, "tipo", "mercado"), texto(o, "nombre", "?"),
					texto(o, "descripcion", ""), texto(o, "item", null), (int) Math.max(1, num(o, "cantidad")),
					num(o, "precio"), texto(o, "moneda", "gotas"), entero(o, "stock"), entero(o, "limite"),
					o.has("destacado") && o.get("destacado").getAsBoolean(), texto(o, "vendedor", ""),
					o.has("propio") && o.get("propio").getAsBoolean(), (int) num(o, "vendidos"),
					texto(o, "categoria", "objeto"), pk(o), texto(o, "vence", "")));
		}
		return out;
	}

	static java.util.List<Pedido> pedidos(JsonObject j, String campo) {
		java.util.List<Pedido> out = new java.util.ArrayList<>();
		if (!j.has(campo) || !j.get(campo).isJsonArray()) return out;
		for (JsonElement e : j.getAsJsonArray(campo)) out.add(pedido(e.getAsJsonObject()));
		return out;
	}

	static Pedido pedido(JsonObject p) {
		java.util.List<String> acciones = new java.util.ArrayList<>();
		if (p.has("acciones") && p.get("acciones").isJsonArray()) {
			JsonArray a = p.getAsJsonArray("acciones");
			for (JsonElement e : a) acciones.add(e.getAsString());
		}
		// cantidad and lotes are both clamped to at least 1, so que() only adds a prefix for real
		// multiples. The role defaults to empty here, not "otro" as for jobs.
		return new Pedido((int) num(p, "id"), texto(p, "tipo", "mercado"), texto(p, "nombre", "?"),
				texto(p, "item", null), (int) Math.max(1, num(p, "cantidad")), (int) Math.max(1, num(p, "lotes")),
				num(p, "total"), texto(p, "moneda", "gotas"), texto(p, "estado", ""), texto(p, "estado_texto", ""),
				texto(p, "comprador", ""), texto(p, "vendedor", ""), texto(p, "rol", ""), acciones,
				texto(p, "pista", ""), p.has("me_toca") && p.get("me_toca").getAsBoolean(),
				texto(p, "categoria", "objeto"), pk(p));
	}

	/** Los datos del Pokémon, o null si no viene ninguno. */
	static Pk pk(JsonObject j) {
		// Offers and orders without a "pokemon" object get null, which dePokemon() and que() test.
		if (!j.has("pokemon") || !j.get("pokemon").isJsonObject()) return null;
		JsonObject o = j.getAsJsonObject("pokemon");
		java.util.List<String> movs = new java.util.ArrayList<>();
		if (o.has("movimientos") && o.get("movimientos").isJsonArray())
			for (JsonElement e : o.getAsJsonArray("movimientos")) movs.add(e.getAsString());
		// Both arrays always have six slots: missing or null IVs stay null, missing or null EVs
		// become 0, and entries past the sixth are ignored. With ivs [31, 31], the result is [31,
		// 31, null, null, null, null].
		Integer[] ivs = new Integer[6];
		int[] evs = new int[6];
		JsonArray ai = o.has("ivs") && o.get("ivs").isJsonArray() ? o.getAsJsonArray("ivs") : new JsonArray();
		JsonArray ae = o.has("evs") && o.get("evs").isJsonArray() ? o.getAsJsonArray("evs") : new JsonArray();
		for (int k = 0; k < 6; k++) {
			ivs[k] = k < ai.size() && !ai.get(k).isJsonNull() ? ai.get(k).getAsInt() : null;
			evs[k] = k < ae.size() && !ae.get(k).isJsonNull() ? ae.get(k).getAsInt() : 0;
		}
		// forma defaults to empty, which titulo() relies on to leave the form out.
		return new Pk((int) num(o, "especie"), texto(o, "nombre", "?"), texto(o, "forma", ""),
				entero(o, "nivel"), o.has("shiny") && o.get("shiny").getAsBoolean(),
				texto(o, "sexo", ""), texto(o, "naturaleza", ""), texto(o, "habilidad", ""),
				o.has("oculta") && o.get("oculta").getAsBoolean(), texto(o, "objeto", ""),
				movs, ivs, evs, texto(o, "entrega", ""), o.has("juego") && o.get("juego").getAsBoolean());
	}

	private static String texto(JsonObject j, String k, String porDefecto) {
		// A missing key or JSON null yields the default, which may itself be null; any other
		// element is read with getAsString.
		return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : porDefecto;
	}

	private static long num(JsonObject j, String k) {
		// Missing or null numbers read as 0, so ids, prices and counts quietly default to zero.
		return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsLong() : 0;
	}

	private static Integer entero(JsonObject j, String k) {
		// Unlike num, absence stays null, so callers can tell "not sent" from 0, as agotado and
		// resumen do.
		return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsInt() : null;
	}

	/** Pinta un precio con su moneda. */
	public static String precio(long n, String moneda, String nombreGotas) {
		// Any currency other than "gotas" is shown as dollars: precio(2500, "gotas", "Gotas")
		// gives Pintor.miles(2500) + " Gotas", and any other currency ends in " $".
		return Pintor.miles(n) + ("gotas".equals(moneda) ? " " + nombreGotas : " $");
	}

	/** Texto del botón para una acción de pedido. */
	public static String textoAccion(String a) {
		switch (a) {
			case "entregar": return "ENTREGADO";
			case "recibido": return "YA LO RECIBÍ";
			case "cancelar": return "CANCELAR";
			case "problema": return "NO ME LLEGÓ";
			case "pagar": return "PAGAR AL VENDEDOR";
			case "devolver": return "DEVOLVER";
			// Unknown actions still get a button label, their own name upper-cased: "reclamar"
			// becomes "RECLAMAR".
			default: return a.toUpperCase();
		}
	}

	/** Texto del botón para una acción de trabajo. */
	public static String textoAccionTrabajo(String a) {
		switch (a) {
			case "aceptar": return "ACEPTAR EL TRABAJO";
			case "hecho": return "YA LO HICE";
			case "confirmar": return "ESTÁ HECHO";
			case "problema": return "NO ESTÁ HECHO";
			case "soltar": return "DEJARLO";
			case "cancelar": return "CANCELAR";
			case "pagar": return "PAGAR AL TRABAJADOR";
			case "devolver": return "DEVOLVER EL PAGO";
			// Same fallback as for orders: an unlisted action shows its own name in capitals.
			default: return a.toUpperCase();
		}
	}

	/** El icono de un objeto por su id, guardado en caché. Si el objeto no existe, uno genérico. */
	private static final Map<String, class_1799> ICONOS = new HashMap<>();

	/**
	 * Null and empty ids share the "" key and both get the fallback icon. Because results are
	 * cached per id, an id that first resolves to the fallback keeps it on later lookups.
	 */
	public static class_1799 icono(String item) {
		return ICONOS.computeIfAbsent(item == null ? "" : item, id -> {
			// An id that class_2960.method_12829 cannot parse gives null and is handled like an
			// empty one.
			class_2960 rl = id.isEmpty() ? null : class_2960.method_12829(id);
			// Only ids registered in class_7923.field_41178 are looked up; anything else becomes
			// class_1802.field_8162.
			class_1792 i = rl != null && class_7923.field_41178.method_10250(rl) ? (class_1792) class_7923.field_41178.method_10223(rl) : class_1802.field_8162;
			// field_8162, whether it came from the fallback or from the registry, is replaced by
			// class_1802.field_16307, so no icon ever shows that item.
			return new class_1799(i == class_1802.field_8162 ? class_1802.field_16307 : i);
		});
	}
}
