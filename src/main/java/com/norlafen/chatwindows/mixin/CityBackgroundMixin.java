package com.norlafen.chatwindows.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import com.norlafen.chatwindows.screen.ChatWindowScreen;

import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "com.norlafen.chatwindows.screen.ChatWindowScreen")
public abstract class CityBackgroundMixin {
    private static final class_2960 CITY_BACKGROUND = class_2960.method_60655("chatwindows", "textures/gui/city_background.png");

    /**
     * Replaces the screen's own method_25420 call inside its method_25394 (compiled with
     * ChatWindowScreen as the owner), so the default background is not drawn and the texture plus a
     * tint are drawn instead.
     */
    @Redirect(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/norlafen/chatwindows/screen/ChatWindowScreen;method_25420(Lnet/minecraft/class_332;IIF)V"
            )
    )
    private void chatwindows$cityBackground(ChatWindowScreen screen, class_332 context, int mouseX, int mouseY, float delta) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Draws the whole 1240x705 texture at 1:1 from the top-left corner. A window larger than
        // that is not covered beyond those bounds.
        context.method_25293(CITY_BACKGROUND, 0, 0, 1240, 705, 0F, 0F, 1240, 705, 1240, 705);
        context.method_25294(0, 0, 1240, 705, 0x42000818);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }
}
