package net.minecraft;

/** Stand-in for a registry entry: only its value. */
public interface class_6880<T> {
    T comp_349();
}
