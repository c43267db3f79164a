// Stand-in de Blaze3D (Mojang): RenderSystem. Sin OpenGL: todo es un no-op.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
}
