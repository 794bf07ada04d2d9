/*
 * Runs at the end of class_437's method_25394, after that method's own drawing. It returns early
 * unless the screen is also a class_465 whose upper-cased title contains "HOGARES". Otherwise it
 * fills the menu rectangle from HandledScreenAccessor with a translucent colour.
 */
package com.norlafen.chatwindows.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pinta un velo translucido sobre el fondo de los menus de contenedor cuyo
 * titulo contiene "HOGARES".
 */
@Mixin(class_437.class)
public abstract class HomesMenuMixin {
    @Shadow public abstract class_2561 method_25440();

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void chatwindows$reskinHomesMenu(class_332 context, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // This check must come first, because the accessor cast below works only for class_465
        // instances and would throw on other screens.
        if (!((Object) this instanceof class_465)) return;
        String title = method_25440().getString();
        // Upper-casing first means a title such as "Mis hogares" still matches. toUpperCase uses
        // the default locale.
        if (!title.toUpperCase().contains("HOGARES")) return;

        HandledScreenAccessor screen = (HandledScreenAccessor) (Object) this;
        int left = screen.chatwindows$getX();
        int top = screen.chatwindows$getY();
        int width = screen.chatwindows$getBackgroundWidth();
        int height = screen.chatwindows$getBackgroundHeight();

        // Velo translucido sobre el area del menu
        context.method_25294(left, top, left + width, top + height, 0x662255CC);
    }
}
