package net.meltevia.accesorios;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.meltevia.Partida;
import org.junit.jupiter.api.Test;

/** Sin el mod de Cosmetica, el probador dice por qué no hay vista previa. */
class SinCosmeticaTest {

    @Test
    void probadorSinMotor3D() throws Exception {
        // Started without "--mod cosmetica-core", unlike VestuarioTest.
        Partida.arrancar();
        Partida.vincular("GESTOR-1234");
        String s = Partida.ver("/bd accesorios", "\"Alas de hada\"");
        assertTrue(s.contains("\"Alas de hada\""), s);
        // The message is checked as two separate quoted texts, so each part is looked for
        // separately.
        assertTrue(s.contains("\"Motor 3D no\"") && s.contains("\"disponible\""), s);
    }
}
