package net.meltevia.accesorios;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Las piezas que el jugador marcó con la estrella. Un archivo por web y por
 * jugador, con la lista de ids; el filtro lo hace la web con {@link #query()}.
 */
final class Favoritos {
    private final Path archivo;
    private final Set<String> ids = new LinkedHashSet<>();

    Favoritos(Path archivo) throws IOException {
        this.archivo = archivo;
        if (!Files.exists(archivo)) return;
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(archivo, StandardCharsets.UTF_8)).getAsJsonArray()) {
                ids.add(e.getAsString());
            }
        } catch (IOException | RuntimeException e) {
            throw new IOException("No se pudieron leer tus favoritos: " + e.getMessage(), e);
        }
    }

    /** Los ids separados por comas, como van en el parámetro «favoritos» del catálogo. */
    String query() {
        return String.join(",", ids);
    }

    boolean contains(String id) {
        return ids.contains(id);
    }

    /** La pone si no estaba y la quita si estaba, y lo guarda. */
    void toggle(String id) throws IOException {
        boolean estaba = ids.remove(id);
        if (!estaba) ids.add(id);
        JsonArray lista = new JsonArray();
        ids.forEach(lista::add);
        try {
            Files.createDirectories(archivo.getParent());
            Files.writeString(archivo, lista.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Lo que no se pudo guardar tampoco cambia en pantalla.
            if (estaba) ids.add(id); else ids.remove(id);
            throw new IOException("No se pudieron guardar tus favoritos: " + e.getMessage(), e);
        }
    }
}
