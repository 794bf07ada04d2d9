package net.minecraft;

/** Stand-in for a sound event, named after its field in class_3417. */
public record class_3414(String id) {}
