/*
 * Shows a list of clan announcements one at a time over whatever is behind, redrawing the whole
 * panel every frame from the current index. Each draw pass fades the panel in from the opening
 * time and sizes it to fit the title, an optional image and the body text within the screen
 * height. It rebuilds the clickable zones that the mouse handler then tests, so a click always
 * acts on what was last drawn. Advancing by button, Enter or Space marks the current announcement
 * seen and plays the sound again. Closing marks every remaining one seen, and both paths then
 * switch to the return screen.
 */
package net.meltevia.farmers;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.meltevia.farmers.ui.Boton;
import net.meltevia.farmers.ui.Letra;
import net.meltevia.farmers.ui.Pintor;
import net.meltevia.farmers.ui.Tema;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * Pantalla de anuncio del clan, con fundido, pulso de "urgente" y sonido. Al cerrarla quedan
 * anotados como vistos todos los anuncios pendientes; si el anuncio trae enlace, se puede
 * abrir desde aquí.
 */
public class PantallaAnuncio extends class_437 {

	/**
	 * Watermark texture, drawn at 12x12 in the header from a 256x256 source.
	 */
	private static final class_2960 ESCUDO = class_2960.method_60655("meltevia", "textures/gui/watermark.png");

	/**
	 * Indexed by actual; every get(actual) assumes the list is not empty.
	 */
	private final List<Anuncios.Anuncio> lista;
	/**
	 * Screen switched to when the list is finished or closed; null here also enables the opt-out
	 * link.
	 */
	private final class_437 volver;

	/**
	 * Half-open rectangle: the left and top edges count as inside, the right and bottom edges do
	 * not.
	 */
	private record Zona(int x, int y, int w, int h, Runnable accion) {
		boolean dentro(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
	}
	/**
	 * Cleared at the start of each draw and refilled by boton and the opt-out link, in drawing
	 * order.
	 */
	private final List<Zona> zonas = new ArrayList<>();

	private int actual = 0;
	/**
	 * Clock reading taken at the first init; 0 means not opened yet, and the fade is measured from
	 * it.
	 */
	private long abierto = 0L;
	/**
	 * Set by any press and cleared by any release; it only shifts a hovered button down 1 px.
	 */
	private boolean ratonPulsado = false;

	public PantallaAnuncio(List<Anuncios.Anuncio> lista) {
		this(lista, null);
	}

	public PantallaAnuncio(List<Anuncios.Anuncio> lista, class_437 volver) {
		super(class_2561.method_43470("Anuncio del clan"));
		this.lista = lista;
		this.volver = volver;
	}

	@Override
	protected void method_25426() {
		this.field_22793 = Letra.fuente();
		// The guard keeps the fade start and the sound to the first init, even if init runs again.
		if (this.abierto == 0L) {
			this.abierto = class_156.method_658();
			sonar();
		}
	}

	@Override
	public boolean method_25421() {
		// No pausa: el mundo sigue corriendo detrás.
		return false;
	}

	private void sonar() {
		// The second argument is 1.4 for urgente and 1.0 otherwise.
		Anuncios.Anuncio a = lista.get(actual);
		class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
				(class_3414) class_3417.field_14793.comp_349(), "urgente".equals(a.estilo()) ? 1.4F : 1.0F, 1.0F));
	}

	private static int color(String estilo) {
		return switch (estilo) {
			case "evento" -> Tema.AMARILLO;
			case "urgente" -> 0xFFFF4040;
			default -> Tema.ROJO;
		};
	}

	// Sin fondo propio: el velo se pinta en render.
	@Override
	public void method_25420(class_332 g, int mx, int my, float delta) {
	}

	@Override
	public void method_25394(class_332 g, int mx, int my, float delta) {
		this.zonas.clear();
		Anuncios.Anuncio a = lista.get(actual);
		int c = color(a.estilo());
		long ahora = class_156.method_658();
		// Fade progress is elapsed/260, clamped to 1 and then eased, so 130 after opening gives
		// 0.5 before easing.
		float t = Tema.suave(Math.min(1.0F, (ahora - this.abierto) / 260.0F));

		// Velo tenue sobre lo que haya
		g.method_25294(0, 0, field_22789, field_22790, Tema.alfa(Tema.fondo(0xE6050505), t));
		// Resplandor del color desde arriba
		g.method_25296(0, 0, field_22789, field_22790 / 2, Tema.alfa((c & 0x00FFFFFF) | 0x38000000, t), 0x00000000);

		// With a screen width of 300, w=268 and the inner width in=240, leaving 14 px padding on
		// each side.
		int w = Math.min(field_22789 - 32, 400);
		int in = w - 28;

		class_2561 titulo = class_2561.method_43470(a.titulo()).method_27692(class_124.field_1067);
		// Wraps at half width because large lines are drawn at 2x scale. Beyond two lines it
		// rewraps at full width and normal size (10 px per line), against 19 px per large line.
		List<class_5481> lineasT = this.field_22793.method_1728(titulo, in / 2);
		boolean gordo = lineasT.size() <= 2;
		if (!gordo) lineasT = this.field_22793.method_1728(titulo, in);
		int altoTitulo = lineasT.size() * (gordo ? 19 : 10);

		List<class_5481> lineasTex = a.texto().isEmpty() ? List.of() : this.field_22793.method_1728(class_2561.method_43470(a.texto()), in);

		// Imagen del anuncio, limitada a una parte del alto de pantalla
		Anuncios.Imagen img = Anuncios.imagen(a.id());
		int imgW = 0, imgH = 0;
		// Fits the image to the inner width, keeping its aspect, then caps it at 42% of the screen
		// height (at least 40). With a 200x100 image, in=372 and a height of 300, imgH goes 186 →
		// 126 and imgW becomes 252.
		if (img != null && img.ancho() > 0 && img.alto() > 0) {
			imgW = in;
			imgH = Math.round((float) (imgW * img.alto()) / img.ancho());
			int tope = Math.max(40, (int) (field_22790 * 0.42F));
			if (imgH > tope) { imgH = tope; imgW = Math.round((float) (imgH * img.ancho()) / img.alto()); }
		}

		// Cuánto hay que encajar dentro de la pantalla: reservamos marco, título, boton y
		// colchón; repartimos lo que queda entre la imagen y las lineas de texto
		int chrome = 34 + altoTitulo + 10 + 22 + 12;
		// Height left for the image and the body after the 24 px margin and the fixed parts.
		int presupuesto = field_22790 - 24 - chrome;
		// If the image plus up to 4 text lines don't fit, the image shrinks to leave room for
		// them, down to 30 px. Its width scales by the same ratio.
		int need = imgH > 0 ? imgH + 8 + Math.min(lineasTex.size(), 4) * 10 : 0;
		if (imgH > 0 && need > presupuesto) {
			int nuevoH = Math.max(30, presupuesto - 8 - Math.min(lineasTex.size(), 4) * 10);
			imgW = Math.round((float) (imgW * nuevoH) / imgH);
			imgH = nuevoH;
		}
		int budget = imgH > 0 ? presupuesto - (imgH + 8) : presupuesto;
		// Whatever height remains holds body lines at 10 px each; extra lines are dropped, and
		// max(0) keeps subList valid when the budget is negative.
		int maxTex = Math.max(0, Math.min(lineasTex.size(), budget / 10));
		lineasTex = lineasTex.subList(0, maxTex);

		int h = chrome + (imgH > 0 ? imgH + 8 : 0) + maxTex * 10 + (maxTex > 0 ? 4 : 0);
		int x = (field_22789 - w) / 2;
		// Centred but never above y=10, and it slides up 8 px as t goes from 0 to 1.
		int y = Math.max(10, (field_22790 - h) / 2) + Math.round((1.0F - t) * 8.0F);

		int marco = c;
		if ("urgente".equals(a.estilo())) {
			// |sin| keeps the pulse between 0.55 and 1.0, blending the border from dark red
			// towards the style colour.
			float pulso = 0.55F + 0.45F * (float) Math.abs(Math.sin(ahora / 260.0));
			marco = Tema.mezclar(0xFF5A1010, c, pulso);
		}
		Pintor.panel(g, x, y, w, h, Tema.fondo(0xF40B0B0B), marco);
		Pintor.esquinas(g, x - 2, y - 2, w + 4, h + 4, 10, marco);
		Pintor.rect(g, x + 1, y + 1, w - 2, 2, marco);

		// Encabezado: escudo + etiqueta + contador
		int fy = y + 12;
		RenderSystem.enableBlend();
		g.method_25293(ESCUDO, x + 14, fy - 2, 12, 12, 0.0F, 0.0F, 256, 256, 256, 256);
		g.method_51439(this.field_22793, class_2561.method_43470("ANUNCIO DEL CLAN").method_27692(class_124.field_1067), x + 30, fy, c, false);
		// The "n / total" counter appears only when there is more than one announcement.
		if (lista.size() > 1) {
			Pintor.textoDerecha(g, this.field_22793, (actual + 1) + " / " + lista.size(), x + w - 14, fy, Tema.TEXTO_3);
		}
		fy += 14;
		Pintor.rect(g, x + 14, fy, w - 28, 1, Tema.LINEA);
		fy += 8;

		// Título (centrado, grande si cabe)
		for (class_5481 lin : lineasT) {
			if (gordo) {
				g.method_51448().method_22903();
				// At 2x scale a line is twice its measured width, so shifting left by one measured
				// width centres it.
				g.method_51448().method_46416(x + w / 2.0F - this.field_22793.method_30880(lin), fy, 0.0F);
				g.method_51448().method_22905(2.0F, 2.0F, 1.0F);
				g.method_51430(this.field_22793, lin, 0, 0, Tema.texto(0xFFFFFFFF), true);
				g.method_51448().method_22909();
				fy += 19;
			} else {
				g.method_51430(this.field_22793, lin, x + (w - this.field_22793.method_30880(lin)) / 2, fy, Tema.texto(0xFFFFFFFF), true);
				fy += 10;
			}
		}
		fy += 10;

		// Imagen
		if (imgH > 0) {
			int ix = x + (w - imgW) / 2;
			Pintor.rect(g, ix - 1, fy - 1, imgW + 2, imgH + 2, 0xFF000000);
			RenderSystem.enableBlend();
			// Stretches the whole texture (source = full image size) into imgW x imgH.
			g.method_25293(img.textura(), ix, fy, imgW, imgH, 0.0F, 0.0F, img.ancho(), img.alto(), img.ancho(), img.alto());
			fy += imgH + 8;
		}

		// Texto del cuerpo (centrado)
		for (class_5481 lin : lineasTex) {
			g.method_51430(this.field_22793, lin, x + (w - this.field_22793.method_30880(lin)) / 2, fy, Tema.texto(0xFFDDDDDD), false);
			fy += 10;
		}
		if (maxTex > 0) fy += 4;

		// Botones: [abrir enlace] [siguiente / entendido]
		int bh = 20;
		// The buttons are anchored to the panel bottom rather than to fy, so the content height
		// does not move them.
		int by = y + h - 12 - bh;
		boolean ultimo = actual == lista.size() - 1;
		String txSig = ultimo ? "ENTENDIDO" : "SIGUIENTE";

		if (a.botonEnlace() != null) {
			// The link button gets half of in minus the 6 px gap, and the next button takes the
			// remainder, so an odd width leaves no gap.
			int bw = (in - 6) / 2;
			boton(g, x + 14, by, bw, bh, a.botonTexto(), Tema.fondo(0xFF3A3A3A), mx, my, () -> abrirEnlace(a.botonEnlace()));
			boton(g, x + 14 + bw + 6, by, in - bw - 6, bh, txSig, c, mx, my, this::siguiente);
		} else {
			int bw = Math.min(in, 160);
			boton(g, x + (w - bw) / 2, by, bw, bh, txSig, c, mx, my, this::siguiente);
		}

		// Pista y, para los no urgentes, el camino de vuelta fácil
		int hintY = Math.min(field_22790 - 24, y + h + 6);
		Pintor.textoCentro(g, this.field_22793, "Enter: " + txSig.toLowerCase(Locale.ROOT) + "   ·   Esc: cerrar", field_22789 / 2, hintY, Tema.alfa(Tema.TEXTO_3, t));
		// Salida: no más anuncios a pantalla completa (solo si no hay pantalla a la que volver)
		if (this.volver == null && !"urgente".equals(a.estilo())) {
			String lnk = "No mostrar más anuncios a pantalla completa";
			int lw = this.field_22793.method_1727(lnk) + 12;
			int lx = (field_22789 - lw) / 2;
			int ly = hintY + 12;
			boolean sobre = mx >= lx && mx < lx + lw && my >= ly - 2 && my < ly + 10;
			Pintor.textoCentro(g, this.field_22793, lnk, field_22789 / 2, ly, Tema.alfa(sobre ? Tema.AMARILLO : Tema.TEXTO_2, t));
			Pintor.rect(g, lx + 6, ly + 9, lw - 12, 1, Tema.alfa(sobre ? Tema.AMARILLO : Tema.LINEA_2, t));
			// The hit zone starts 2 px above the text and is 12 px tall, matching the hover test.
			this.zonas.add(new Zona(lx, ly - 2, lw, 12, this::ignorar));
		}
	}

	/** Apaga los pop-ups a pantalla completa: los anuncios irán llegando al chat con [VER]. */
	private void ignorar() {
		// Closing first marks the remaining announcements seen and leaves; the chat notice comes
		// after.
		Anuncios.ignorar(true);
		this.method_25419();
		Mensajes.info("Los anuncios ya no saldrán a pantalla completa: te llegarán al chat con [VER] (los urgentes, sí en grande). Para volver a ponerlos: pestaña Clan → Anuncios.");
	}

	private void boton(class_332 g, int x, int y, int bw, int bh, String txt, int baseColor, int mx, int my, Runnable accion) {
		boolean encima = mx >= x && mx < x + bw && my >= y && my < y + bh;
		int fondo = encima ? Tema.mezclar(baseColor, 0xFFFFFFFF, 0.18F) : baseColor;
		// The press offset is only visual; the zone added below keeps the unshifted rectangle.
		int off = (encima && ratonPulsado) ? 1 : 0;
		Pintor.rect(g, x, y + off, bw, bh, fondo);
		Pintor.rect(g, x, y + off, bw, 1, Tema.mezclar(fondo, 0xFFFFFFFF, 0.25F));
		Pintor.rect(g, x, y + off + bh - 1, bw, 1, Tema.mezclar(fondo, 0xFF000000, 0.45F));
		Pintor.textoCentro(g, this.field_22793, Pintor.recortar(this.field_22793, Boton.texto(txt), bw - 6), x + bw / 2, y + off + (bh - 8) / 2, Tema.sobre(baseColor, 0xFFFFFFFF));
		this.zonas.add(new Zona(x, y, bw, bh, accion));
	}

	/** Abre el enlace del anuncio tras pedir confirmación. */
	private void abrirEnlace(String url) {
		class_407.method_49623(this, url);
	}

	private void siguiente() {
		// The current announcement is marked seen before moving on. On the last one it switches to
		// volver, and with no client reference nothing happens.
		Anuncios.visto(lista.get(actual));
		if (actual < lista.size() - 1) {
			actual++;
			sonar();
		} else if (this.field_22787 != null) {
			this.field_22787.method_1507(this.volver);
		}
	}

	@Override
	public void method_25419() {
		// Earlier entries were already marked by siguiente, so only the rest from actual onward
		// are marked here.
		for (int k = actual; k < lista.size(); k++) Anuncios.visto(lista.get(k));
		actual = lista.size() - 1;
		if (this.field_22787 != null) this.field_22787.method_1507(this.volver);
	}

	@Override
	public boolean method_25402(double mx, double my, int boton) {
		this.ratonPulsado = true;
		if (boton == 0) {
			// Only the left button triggers actions; the first matching zone wins, and the loop
			// runs over a copy so an action that alters zonas cannot disturb it.
			for (Zona z : List.copyOf(this.zonas)) {
				if (z.dentro(mx, my)) {
					class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
					z.accion().run();
					return true;
				}
			}
		}
		return true; // tragamos los clics para que no caigan a la pantalla de debajo
	}

	@Override
	public boolean method_25406(double mx, double my, int boton) {
		this.ratonPulsado = false;
		return true;
	}

	@Override
	public boolean method_25404(int k, int scan, int mods) {
		// Enter, keypad Enter and Space all advance, and on the last announcement this leaves the
		// screen; other keys go to the inherited handling.
		if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER || k == GLFW.GLFW_KEY_SPACE) {
			siguiente();
			return true;
		}
		return super.method_25404(k, scan, mods);
	}
}
