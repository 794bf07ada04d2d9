package com.mojang.blaze3d.systems;

/** Stand-in for the game's render state: only the shader colour, which the Java2D draw context applies to textures. */
public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1F, 1F, 1F, 1F};

    private RenderSystem() {}

    public static void enableBlend() {
        // Java2D always blends.
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }
}
