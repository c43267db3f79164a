/*
 * Builds the client-side command tree for /bd and makes /meltevia an alias of it. Almost every
 * leaf only hands off to another class (Acciones, MelteViaFarmers, PantallaClan, Marcadores,
 * Config, and others) and then returns 1. The one exception is the URL check under /bd web, which
 * returns 0 when it rejects input. Many screen commands work in two steps: they first choose the
 * section a screen should show, then ask for that screen to open. The help list from ayuda changes
 * at runtime, depending on Entregas.gestor, Stickers.revisor, whether the cobblemon mod is loaded,
 * and Config.vinculado.
 */
package net.meltevia.farmers;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.meltevia.chat.Fotos;
import net.meltevia.chat.Stickers;
import net.meltevia.tienda.PantallaTienda;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;

/** Comandos {@code /bd} y {@code /meltevia}. */
public final class Comandos {

    private Comandos() {}

    /**
     * Registers both roots on the dispatcher it receives. The /bd root has to be registered first,
     * because /meltevia redirects to the node that this registration returns. A bare /bd with no
     * subcommand prints the help list.
     */
    public static void registrar(CommandDispatcher<FabricClientCommandSource> d) {
        // The node returned by register is kept in raiz rather than the builder, because redirect
        // at the end of the method needs the built node.
        LiteralCommandNode<FabricClientCommandSource> raiz = d.register(literal("bd")
                .executes(c -> ayuda())
                .then(literal("vincular")
                        .then(argument("codigo", StringArgumentType.word())
                                .executes(c -> {
                                    // The code is parsed with word(), so it must be one token
                                    // without spaces; "/bd vincular ab cd" fails parsing before
                                    // this lambda runs.
                                    Acciones.vincular(StringArgumentType.getString(c, "codigo"));
                                    return 1;
                                })))
                .then(literal("materiales").executes(c -> {
                    Acciones.materialesEnChat();
                    return 1;
                }))
                .then(literal("completar")
                        .then(argument("id", IntegerArgumentType.integer(1))
                                .executes(c -> {
                                    // integer(1) sets a minimum of 1, so the parser rejects 0 and
                                    // negative ids before this line; there is no upper limit. The
                                    // second argument is always null on this path.
                                    Acciones.completar(IntegerArgumentType.getInteger(c, "id"), null);
                                    return 1;
                                })))
                .then(literal("abrir").executes(c -> {
                    MelteViaFarmers.abrirPantallaPronto();
                    return 1;
                }))
                .then(literal("tienda").executes(c -> {
                    MelteViaFarmers.abrirTiendaPronto();
                    return 1;
                })
                        .then(literal("pedidos").executes(c -> {
                            // The section is chosen before the open is requested. Plain /bd tienda
                            // skips this call and asks only for the open.
                            PantallaTienda.abrirEnPedidos();
                            MelteViaFarmers.abrirTiendaPronto();
                            return 1;
                        })))
                .then(literal("perfil").executes(c -> {
                    // The same profile opener serves /bd perfil with argument 0 and /bd gotas with
                    // argument 5.
                    MelteViaFarmers.abrirPerfilPronto(0);
                    return 1;
                }))
                .then(literal("gotas").executes(c -> {
                    MelteViaFarmers.abrirPerfilPronto(5);
                    return 1;
                }))
                .then(literal("colores").executes(c -> {
                    MelteViaFarmers.abrirColoresPronto();
                    return 1;
                }))
                .then(literal("misiones").executes(c -> {
                    // /bd misiones, /bd clan, /bd puntos and /bd comandos all follow this pattern:
                    // pick a PantallaClan section, then request the clan screen.
                    PantallaClan.abrirEn(PantallaClan.Seccion.MISIONES);
                    MelteViaFarmers.abrirClanPronto();
                    return 1;
                }))
                .then(literal("clan").executes(c -> {
                    PantallaClan.abrirEn(PantallaClan.Seccion.ANUNCIOS);
                    MelteViaFarmers.abrirClanPronto();
                    return 1;
                }))
                .then(literal("puntos").executes(c -> {
                    PantallaClan.abrirEn(PantallaClan.Seccion.PUNTOS);
                    MelteViaFarmers.abrirClanPronto();
                    return 1;
                }))
                .then(literal("stickers").executes(c -> {
                    // The bare /bd stickers prints a chat summary, while the revisar child opens
                    // the review screen.
                    stickers();
                    return 1;
                })
                        .then(literal("revisar").executes(c -> {
                            MelteViaFarmers.abrirRevisarStickersPronto();
                            return 1;
                        })))
                .then(literal("anuncio").executes(c -> {
                    Anuncios.reabrir();
                    return 1;
                }))
                .then(puntoEntrega("entrega"))
                .then(puntoEntrega("tolva"))
                .then(literal("ayuda").executes(c -> {
                    PantallaMateriales.abrirEnAyuda();
                    MelteViaFarmers.abrirPantallaPronto();
                    return 1;
                }))
                .then(literal("top").executes(c -> {
                    Acciones.ranking();
                    return 1;
                }))
                .then(literal("torneos").executes(c -> {
                    Acciones.torneos();
                    return 1;
                }))
                .then(literal("conexion").executes(c -> {
                    Diagnostico.ejecutar();
                    return 1;
                }))
                .then(literal("version").executes(c -> {
                    AvisoVersion.comprobarAhora();
                    return 1;
                }))
                .then(literal("comandos").executes(c -> {
                    PantallaClan.abrirEn(PantallaClan.Seccion.COMANDOS);
                    MelteViaFarmers.abrirClanPronto();
                    return 1;
                }))

                // Marcadores del clan: puntos que ven todos los del clan.
                .then(literal("marcadores").executes(c -> {
                    Marcadores.abrirPronto();
                    return 1;
                }))
                .then(literal("marcar")
                        .executes(c -> { // sin nombre: explicar cómo se usa
                            // Runs only when marcar is typed without a name, and it just explains
                            // the usage.
                            Mensajes.info("El staff pone marcadores del clan con /bd marcar NOMBRE (donde está). Todos los ven con /bd marcadores.");
                            return 1;
                        })
                        .then(argument("nombre", StringArgumentType.greedyString())
                                .executes(c -> {
                                    // greedyString takes the rest of the input, spaces included,
                                    // so "/bd marcar casa del rio" yields "casa del rio". That is
                                    // why this argument has to be the last one in its branch.
                                    String nombre = StringArgumentType.getString(c, "nombre");
                                    // The colour is always "rojo". The outcome arrives only
                                    // through the callback: null means success, and any other
                                    // value is the message shown as an error. The command returns
                                    // 1 regardless of that outcome.
                                    Marcadores.crear(nombre, "rojo", error -> {
                                        if (error == null) {
                                            // The success message shows the trimmed name, but
                                            // crear receives the name untrimmed.
                                            Mensajes.exito("Marcador «" + nombre.trim()
                                                    + "» puesto aquí: ya les sale a todos los del clan en este mundo."
                                                    + " /bd marcadores para verlos, ocultarlos o borrarlos.");
                                        } else {
                                            Mensajes.error(error);
                                        }
                                    });
                                    return 1;
                                })))
                .then(literal("foto").executes(c -> {
                    Fotos.visorPronto();
                    return 1;
                }))
                // Carpeta /mods del juego.
                .then(literal("mods").executes(c -> {
                    Actualizador.abrirCarpetaMods();
                    return 1;
                }))
                // Auto-instalar versiones nuevas del mod.
                .then(literal("actualizacion")
                        .executes(c -> {
                            // The no-argument Config.actualizarSolo() reads the setting, while the
                            // boolean overload below writes it.
                            Mensajes.info("Actualización automática del mod: "
                                    + (Config.actualizarSolo() ? "encendida" : "apagada")
                                    + ". /bd actualizacion si o no para cambiarla.");
                            return 1;
                        })
                        .then(literal("si").executes(c -> {
                            Config.actualizarSolo(true);
                            Mensajes.exito("Las versiones nuevas del mod se instalarán solas (al cerrar Minecraft).");
                            return 1;
                        }))
                        .then(literal("no").executes(c -> {
                            Config.actualizarSolo(false);
                            Mensajes.info("Ya no se instalarán solas: cuando haya versión nueva te avisaremos para bajarla a mano.");
                            return 1;
                        })))
                .then(literal("estado").executes(c -> {
                    Acciones.estado();
                    return 1;
                }))
                .then(literal("desvincular").executes(c -> {
                    Acciones.desvincular();
                    return 1;
                }))
                .then(literal("web")
                        .executes(c -> {
                            Mensajes.chat(class_2561.method_43470("Web: ").method_27692(class_124.field_1080)
                                    .method_10852(Mensajes.enlace(Config.url(), Config.url())));
                            return 1;
                        })
                        .then(argument("url", StringArgumentType.greedyString())
                                .executes(c -> {
                                    String nueva = StringArgumentType.getString(c, "url").trim();
                                    if (!nueva.startsWith("https://") && !nueva.startsWith("http://")) {
                                        Mensajes.error("La dirección debe empezar por https://");
                                        return 0;
                                    }
                                    Config.url(nueva);
                                    // The message reads Config.url() again after the write, so it
                                    // shows the value the config now holds.
                                    Mensajes.exito("Web cambiada a " + Config.url()
                                            + ". Vuelve a vincular si es otra web.");
                                    return 1;
                                })))
        );
        // redirect sends "/meltevia X" through the same children as "/bd X". The executes on this
        // literal is what makes a bare /meltevia show the help list, because nothing follows the
        // redirect when no argument is typed.
        d.register(literal("meltevia").executes(c -> ayuda()).redirect(raiz));
    }

    /** Subcomandos del punto de entrega del clan; marcar y quitar solo para gestores. */
    private static LiteralArgumentBuilder<FabricClientCommandSource> puntoEntrega(String alias) {
        // Returns a builder that is not yet registered; the caller attaches it under /bd. The
        // requires checks on marcar and quitar call Entregas.gestor() whenever the tree is checked
        // for the source. A player who is not a gestor therefore cannot run those children, while
        // the bare alias stays open to everyone.
        return literal(alias)
                .executes(c -> {
                    Acciones.tolvaInfo();
                    return 1;
                })
                .then(literal("marcar")
                        .requires(origen -> Entregas.gestor())
                        .executes(c -> {
                            Acciones.tolvaMarcar();
                            return 1;
                        }))
                .then(literal("quitar")
                        .requires(origen -> Entregas.gestor())
                        .executes(c -> {
                            Acciones.tolvaQuitar(false);
                            return 1;
                        })
                        .then(literal("todo").executes(c -> {
                            Acciones.tolvaQuitar(true);
                            return 1;
                        })));
    }

    private static void stickers() {
        // The reload runs before any reads, so the count, the player's list and the loaded flag
        // all come from the same refresh.
        Stickers.recargar();
        var cuenta = Stickers.cuenta();
        // Counts the player's own stickers still marked pending; a count of 0 drops the " · N
        // esperando revisión" part of the summary.
        long pendientes = Stickers.mios().stream().filter(Stickers.Sticker::pendiente).count();
        // The summary line appears only when stickers are loaded. For example, used 3, max 5, 2
        // free and 3 bought, with 1 pending, gives "Stickers: 3 de 5 espacios ocupados (2 gratis +
        // 3 comprados) · 1 esperando revisión." The usage line below always prints.
        if (Stickers.cargado()) {
            Mensajes.info("Stickers: " + cuenta.usados() + " de " + cuenta.max()
                    + " espacios ocupados (" + cuenta.gratis() + " gratis + "
                    + cuenta.comprados() + " comprados)"
                    + (pendientes > 0 ? " · " + pendientes + " esperando revisión" : "") + ".");
        }
        Mensajes.info("Úsalos en el chat del mod: botón de la carita. Ahí también subes otro (se revisa antes) o compras un espacio con Gotas.");
        if (Stickers.revisor()) {
            // The pending count picks the wording: 0 gives "No hay stickers esperando revisión.",
            // 1 gives "1 sticker espera revisión.", and 3 gives "3 stickers esperan revisión."
            // Mensajes.boton then appends a button carrying the "/bd stickers revisar" command
            // text.
            int por = Stickers.porRevisar();
            Mensajes.chat(class_2561.method_43470(por == 0 ? "No hay stickers esperando revisión. "
                            : por + (por == 1 ? " sticker espera revisión. " : " stickers esperan revisión. "))
                    .method_27692(class_124.field_1065)
                    .method_10852(Mensajes.boton("[REVISAR]", "/bd stickers revisar",
                            "Aceptar o rechazar los stickers que quieren subir", class_124.field_1054)));
        }
    }

    private static void grupo(String nombre) {
        // Prints a group heading in one fixed style, which separates the sections of the help
        // list.
        Mensajes.chat(class_2561.method_43470(nombre).method_27692(class_124.field_1054));
    }

    /**
     * Returns int so that it can serve directly as the command result, both for bare /bd and for
     * bare /meltevia. It is not listed as a subcommand of its own: /bd ayuda opens the help screen
     * instead.
     */
    private static int ayuda() {
        Mensajes.chat(class_2561.method_43470("MelteVia · comandos")
                .method_27695(class_124.field_1065, class_124.field_1067));
        grupo("Clan");
        linea("/bd clan", "pestaña Clan: anuncios del staff, misiones, puntos del clan y comandos guardados · /bd puntos");
        linea("/bd misiones", "misiones diarias, semanales y mensuales: cobra las hechas o avisa al staff");
        linea("/bd anuncio", "volver a ver los anuncios del clan que siguen activos");
        linea("/bd torneos", "torneos del clan");
        grupo("Farmermon");
        linea("/bd abrir", "ventana de materiales (o pulsa J) · /bd materiales en el chat");
        linea("/bd entrega", "dónde está el punto de entrega del clan (tolva, vagoneta o cofre)");
        // The leader-only lines are shown only to players for whom Entregas.gestor() is true,
        // which is the same check that gates those subcommands.
        if (Entregas.gestor()) {
            linea("/bd entrega marcar", "líderes: marcar la tolva, vagoneta con tolva o cofre que miras (puede haber varios)");
            linea("/bd entrega quitar", "líderes: quitar el punto que miras · /bd entrega quitar todo");
        }
        linea("/bd completar <id>", "marcarlo entregado a mano (sin verificar, lo revisa el staff)");
        linea("/bd top", "ranking de farmers");
        // The Pokémon group appears only when the cobblemon mod is loaded; the /dex command it
        // describes is not registered in this class.
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) {
            grupo("Pokémon");
            linea("/dex", "BloodDex: Pokédex competitiva (o pulsa O) · /dex ranking: ranking PvP · /dex ayuda");
        }
        grupo("Tienda y tu perfil");
        linea("/bd tienda", "tienda del clan: premios, mercado entre miembros y tus pedidos · /bd tienda pedidos");
        linea("/bd perfil", "tu perfil: tarjeta, títulos, banner, vestuario y regalos · /bd accesorios: el vestuario");
        linea("/bd gotas", "tus Gotas: en qué las gastas y de dónde vienen");
        linea("/bd stickers", "tus stickers y espacios (se usan en el chat del mod, botón de la carita)");
        if (Stickers.revisor()) linea("/bd stickers revisar", "staff: aceptar o rechazar los stickers que quieren subir");
        grupo("Personalizar y cuenta");
        linea("/bd colores", "colores y letra del mod (temas listos o a tu gusto)");
        linea("/bd ayuda", "esta lista · guía de Farmermon en la pestaña AYUDA de la tecla J");
        linea("/bd vincular <código>", "conectar con tu cuenta (código en la web o /vincular en Discord)");
        linea("/bd estado", "comprobar la vinculación y tu rol");
        linea("/bd version", "tu versión del mod y si hay una más nueva para descargar");
        linea("/bd conexion", "si el juego no conecta con la web: revisa qué falla y cómo arreglarlo");
        linea("/bd desvincular", "olvidar la vinculación en este Minecraft");

        // Players who are not linked also get the linking instructions after the list.
        if (!Config.vinculado()) Mensajes.comoVincular();
        return 1;
    }

    /**
     * Prints one help row: the command in one style, then " — " and the description in a second
     * style appended to it.
     */
    private static void linea(String cmd, String texto) {
        Mensajes.chat(class_2561.method_43470(cmd).method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(" — " + texto).method_27692(class_124.field_1080)));
    }
}
