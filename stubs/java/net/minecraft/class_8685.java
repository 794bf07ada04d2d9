package net.minecraft;

/** Stand-in for a player's skin textures: the stand-in draws a face as one colour taken from the texture id. */
public record class_8685(class_2960 texture) {
    int faceColor() {
        return 0xFF000000 | (texture.hashCode() * 0x9E3779B1 >>> 8);
    }
}
