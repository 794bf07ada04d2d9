package com.norlafen.chatwindows.mixin;

import com.norlafen.chatwindows.screen.ChatWindowScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Reemplaza los colores planos de la pantalla de chat por la estetica neon
 * (tonos azules sobre fondo oscuro translucido). Cada @ModifyConstant
 * busca el literal exacto dentro de method_25394 y lo sustituye por el valor
 * nuevo; no toca logica, solo el color de cada pintado.
 */
@Mixin(ChatWindowScreen.class)
public class NeonVisualMixin {
    /**
     * ordinal = 0 replaces only the first occurrence of the literal in method_25394, and later
     * uses keep the old color. Values are ARGB, so the top byte is alpha.
     */
    @ModifyConstant(method = "method_25394(Lnet/minecraft/class_332;IIF)V", constant = @Constant(intValue = 0xF0081222, ordinal = 0))
    private int panel(int value) {
        return 0x98081222; // panel principal (translucido oscuro)
    }

    @ModifyConstant(method = "method_25394(Lnet/minecraft/class_332;IIF)V", constant = @Constant(intValue = 0xFF162C48, ordinal = 0))
    private int border(int value) {
        return 0xFF00A8FF; // borde azul neon
    }

    @ModifyConstant(method = "method_25394(Lnet/minecraft/class_332;IIF)V", constant = @Constant(intValue = 0x55B8862B, ordinal = 0))
    private int divider(int value) {
        return 0xAA00B8FF; // divisor azul
    }

    @ModifyConstant(method = "method_25394(Lnet/minecraft/class_332;IIF)V", constant = @Constant(intValue = 0x44000000, ordinal = 0))
    private int logborder(int value) {
        return 0x6600A8FF; // borde del log de chat
    }

    @ModifyConstant(method = "method_25394(Lnet/minecraft/class_332;IIF)V", constant = @Constant(intValue = 0x98000000, ordinal = 0))
    private int inputbg(int value) {
        return 0x66000A18; // fondo del campo de entrada
    }

}
