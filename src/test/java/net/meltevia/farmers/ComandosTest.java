package net.meltevia.farmers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ComandosTest {

    @BeforeAll
    static void arrancar() throws Exception {
        Partida.arrancar();
    }

    @Test
    void listaDeComandos() {
        String s = Partida.linea("/bd");
        assertTrue(s.contains("/bd vincular"), s);
    }
}
