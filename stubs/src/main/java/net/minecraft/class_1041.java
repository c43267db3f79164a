// Stand-in de Minecraft: class_1041 (Window). Sin ventana real: un tamaño escalado (por defecto
// 640×360 a escala 3, es decir 1920×1080 píxeles) que el lanzador puede cambiar.
package net.minecraft;

public class class_1041 {
    private int anchoEscalado = 640, altoEscalado = 360;
    private double escala = 3;

    /** getScaledWidth */
    public int method_4486() { return anchoEscalado; }
    /** getScaledHeight */
    public int method_4502() { return altoEscalado; }
    /** getScaleFactor */
    public double method_4495() { return escala; }
    /** getWidth */
    public int method_4480() { return (int) (anchoEscalado * escala); }
    /** getHeight */
    public int method_4507() { return (int) (altoEscalado * escala); }
    /** getFramebufferWidth */
    public int method_4489() { return method_4480(); }
    /** getFramebufferHeight */
    public int method_4506() { return method_4507(); }
    /** getHandle: no es una ventana GLFW de verdad (GLFW no está iniciado: sus consultas devuelven "nada"). */
    public long method_4490() { return 1L; }
    /** setScaleFactor */
    public void method_4475(double e) { escala = e; }

    /** Cambia el tamaño escalado (solo del stand-in). */
    public void tamano(int ancho, int alto) {
        anchoEscalado = ancho;
        altoEscalado = alto;
    }
}
