/*
 * Exposes four int fields of class_465 as getters. HomesMenuMixin uses them as the menu
 * rectangle's left, top, width and height.
 */
package com.norlafen.chatwindows.mixin;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("field_2776")
    int chatwindows$getX();

    @Accessor("field_2800")
    int chatwindows$getY();

    @Accessor("field_2792")
    int chatwindows$getBackgroundWidth();

    @Accessor("field_2779")
    int chatwindows$getBackgroundHeight();
}
