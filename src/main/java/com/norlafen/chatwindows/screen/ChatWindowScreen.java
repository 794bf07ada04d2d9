package com.norlafen.chatwindows.screen;

import com.norlafen.chatwindows.ChatMessage;
import com.norlafen.chatwindows.ChatWindowsClient;
import com.norlafen.chatwindows.Notifications;
import com.norlafen.chatwindows.Settings;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import org.lwjgl.glfw.GLFW;

/**
 * Base de la UI de la ventana de chat. Centraliza panel, log (burbujas,
 * scroll, auto-scroll), entrada + Enviar, esquinas recortadas y el watermark
 * de fondo. Las subclases solo rellenan la lista de mensajes, el panel
 * izquierdo y la acción de enviar.
 */
public abstract class ChatWindowScreen extends class_437 {

    /**
     * Colours are ARGB; a high byte of F0 is almost opaque.
     */
    protected static final int PANEL_BG = 0xF00A0608;
    protected static final int HEADER_BG = 0xF04A0A12;
    protected static final int SILVER = 0xFFC7CCD6;
    protected static final int SILVER_DK = 0xFF7E848E;
    protected static final int GOLD = 0xFFF2C14E;
    protected static final int GOLD_DK = 0xFFB8862B;
    protected static final int RED = 0xFFB4141F;
    protected static final int RED_DK = 0xFF5E0A11;
    protected static final int CONTENT = 0xFFEDE6DE;
    protected static final int MINE = 0xFFF2C14E;
    protected static final int OTHER = 0xFFCBD1DB;
    protected static final int CLAN_SENDER = 0xFFD8443C;
    protected static final int HINT = 0xFF8A8A93;
    protected static final int PANEL_BORDER = SILVER_DK;

    protected static final int PANEL2 = 0xF0081222;
    protected static final int BORDER_N = 0xFF162C48;
    protected static final int EDGE_HI = 0x16FFFFFF;
    protected static final int DIVIDER_GOLD = 0x55B8862B;
    protected static final int TITLE_C = 0xFFECE6DE;

    protected static final class_2960 WATERMARK = class_2960.method_60655("chatwindows", "textures/gui/watermark.png");
    protected static final class_2960 RANK_LIDER = class_2960.method_60655("chatwindows", "textures/gui/rank_lider.png");
    protected static final class_2960 RANK_COLIDER = class_2960.method_60655("chatwindows", "textures/gui/rank_colider.png");
    protected static final class_2960 RANK_MIEMBRO = class_2960.method_60655("chatwindows", "textures/gui/rank_miembro.png");
    protected static final class_2960 TP_ENABLED = class_2960.method_60655("chatwindows", "textures/gui/tp_enabled.png");
    protected static final class_2960 TP_DISABLED = class_2960.method_60655("chatwindows", "textures/gui/tp_disabled.png");
    protected static final class_2960 GEAR = class_2960.method_60655("chatwindows", "textures/gui/gear.png");
    /**
     * Source size of the rank textures; badges scale to line height with this ratio.
     */
    private static final int RANK_TEX_W = 210, RANK_TEX_H = 65;

    protected int left, top, w, h;
    protected int leftPanel;        // ancho de panel izquierdo (0 = ninguno)
    protected int logLeft, logTop, logW, logH;
    protected int bodyTop, bodyBottom; // franja central disponible (entre header y la barra)
    protected class_342 input;   // expuesto para que las subclases lean/vacíen el foco
    protected class_4185 sendButton;

    private double scroll = 0;       // px desde arriba
    private int maxScrollCache = 0;
    private boolean autoScroll = true;
    private int lineHeight = 11;

    protected ChatWindowScreen(class_2561 title) {
        super(title);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // --------------------------------------------------------------- API subclase

    /** Mensajes visibles del panel actual, en orden cronológico. */
    protected abstract List<ChatMessage> visibleMessages();
    /** Se llama al pulsar Enviar / Enter con texto no vacío. */
    protected abstract void onSend(String text);
    /** Ancho del panel de conversaciones (0 = sin panel izquierdo). */
    protected int leftPanelWidth() {
        return 0;
    }
    /** Si false, la barra queda en hint y no se puede enviar (p.ej. nadie seleccionado). */
    protected boolean canSend() {
        return true;
    }
    /** Dibuja el panel izquierdo (si lo usa). */
    protected void renderLeftPanel(class_332 ctx, int mouseX, int mouseY) {
    }

    /** Color por defecto del remitente (según ChatMessage.fromMe). */
    protected int senderColor(ChatMessage m) {
        return m.fromMe ? MINE : OTHER;
    }

    /** Color del contenido del mensaje. */
    protected int contentColor(ChatMessage m) {
        return CONTENT;
    }

    /** true → remitente en negrita; false → normal. */
    protected boolean boldSender(ChatMessage m) {
        return false;
    }

    /** Margen superior del panel en px (0 = centrado normal). */
    protected int topMargin() {
        return 0;
    }

    /** Título del header del panel principal. Por defecto el título del screen. */
    protected class_2561 headerTitle() {
        return method_25440();
    }

    /** Baja el log al último mensaje. */
    protected void scrollToBottom() {
        autoScroll = true;
    }

    /**
     * Si false, no se dibuja el cuadro del log (burbujas): la pantalla pinta su
     * propio contenido en este hueco y se salta drawLog.
     */
    protected boolean showLog() {
        return true;
    }

    /** Si false, se quita la barra de escribir+Enviar (p.ej. panel solo-lectura). */
    protected boolean showInput() {
        return true;
    }

    /** Px que debajo del log se reservan para controles propios cuando no hay barra de escribir. */
    protected int bottomControlsSpace() {
        return 0;
    }

    /** Dibuja los controles propios de la subclase. */
    protected void renderExtraControls(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    /** Margen superior del panel log dentro del bodyTop (para alinear con otro panel). */
    protected int logTopOffset() {
        return 0;
    }

    // --------------------------------------------------------------- init

    @Override
    protected void method_25426() {
        // Two px of spacing between wrapped lines. The field default of 11 is used only until this
        // runs.
        lineHeight = this.field_22793.field_2000 + 2;

        leftPanel = leftPanelWidth();

        // For example, at 854x480 the panel is 620x330 at (117, 75). With the input bar, bodyTop =
        // 97 and bodyBottom = 75 + 330 - 8 - 24 = 373.
        w = Math.min(this.field_22789 - 40, 620);
        h = Math.min(this.field_22790 - 40, 330);
        left = (this.field_22789 - w) / 2;
        // topMargin is a minimum, not a fixed offset. For example, a screen height of 480 centres
        // at (480 - 330) / 2 = 75, unless topMargin() is larger.
        top = Math.max(topMargin(), (this.field_22790 - h) / 2);

        int pad = 8;
        int headerH = 22;
        int inputH = 18;

        int gap = 6;
        int inputSpace = showInput() ? (inputH + gap) : bottomControlsSpace();
        bodyTop = top + headerH;
        bodyBottom = top + h - pad - inputSpace;

        logLeft = left + pad + leftPanel;
        logW = w - pad * 2 - leftPanel;
        logTop = bodyTop + logTopOffset();
        logH = bodyBottom - logTop;

        int inputX = logLeft;
        int inputY = top + h - pad - inputH;
        int btnW = 52;
        // The input is built even when showInput() is false, so subclasses can use it without a
        // null check; it is just not added or focused. The field ends 6 px before the Enviar
        // button.
        input = new class_342(this.field_22793, inputX + 2, inputY, logW - btnW - 8, inputH, class_2561.method_43470(""));

        input.method_1880(256);
        input.method_1858(false);
        if (showInput()) {
            this.method_37063(input);
        }

        sendButton = class_4185.method_46430(class_2561.method_43470("Enviar"), b -> doSend())
                .method_46434(inputX + logW - btnW, inputY, btnW, inputH).method_46431();
        if (showInput()) {
            this.method_37063(sendButton);
        }

        autoScroll = true;
        if (showInput()) {
            this.method_48265(input);
        }
    }

    private void doSend() {
        // Si no se puede enviar, no hace nada: no envía, no limpia el campo y no
        // hace scroll, así el texto sigue ahí.
        if (!canSend()) {
            return;
        }
        // onSend receives the trimmed text. The field is cleared only after onSend returns, and
        // blank input sends nothing.
        String t = input.method_1882().trim();
        if (t.isEmpty()) {
            return;
        }
        onSend(t);
        input.method_1852("");
        autoScroll = true;
    }

    /** Envía un comando vanilla desde el chat. */
    protected void sendCommand(String commandWithoutSlash) {
        class_310 mc = class_310.method_1551();
        class_634 nh = mc.method_1562();
        // Does nothing when nh is null.
        if (nh != null) {
            nh.method_45730(commandWithoutSlash);
        }
    }

    // --------------------------------------------------------------- render

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Draw order sets stacking: shadow (offset 2,4), 1 px dark border, fill, then highlight.
        // Left panel, log, input and extra controls come later and paint on top.
        method_25420(ctx, mouseX, mouseY, delta);
        // sombra exterior
        fillRound(ctx, left + 2, top + 4, left + w + 2, top + h + 4, 0x55000000);
        // borde exterior oscuro, relleno del panel, línea clara arriba
        fillRound(ctx, left - 1, top - 1, left + w + 1, top + h + 1, BORDER_N);
        fillRound(ctx, left, top, left + w, top + h, PANEL2);
        ctx.method_25294(left + 3, top + 1, left + w - 3, top + 2, EDGE_HI);
        // Textura watermark: tile redondo distribuido por todo el panel.
        drawWatermarkPattern(ctx);

        // divisor dorado bajo el header
        ctx.method_25294(left + 3, bodyTop - 1, left + w - 3, bodyTop, DIVIDER_GOLD);

        // cuadro del log: fondo translúcido y línea oscura arriba
        fillRound(ctx, logLeft - 3, logTop - 2, logLeft + logW + 1, bodyBottom + 1, 0x38000000);
        ctx.method_25294(logLeft - 3, logTop - 2, logLeft + logW + 1, logTop - 1, 0x44000000);

        // logo y título del panel (alineado a la izquierda del header), color TITLE_C
        drawLogo(ctx, left + 7, top + 5, 15, 15, 1f);
        ctx.method_51439(this.field_22793, headerTitle(), left + 27, top + 8, TITLE_C, true);

        renderLeftPanel(ctx, mouseX, mouseY);
        if (showLog()) drawLog(ctx);

        if (showInput()) {
            // Marco del campo de escribir.
            int ix = input.method_46426(), iy = input.method_46427(), iw = input.method_25368(), ih = input.method_25364();
            fillRound(ctx, ix - 4, iy - 3, ix + iw + 4, iy + ih + 3, BORDER_N);
            fillRound(ctx, ix - 3, iy - 2, ix + iw + 3, iy + ih + 2, 0x98000000);
            input.method_25394(ctx, mouseX, mouseY, delta);
            sendButton.method_25394(ctx, mouseX, mouseY, delta);
            // The hint is drawn over the input while nothing can be sent.
            if (!canSend()) {
                ctx.method_51439(this.field_22793, class_2561.method_43470("Elige una conversación →")
                                .method_27694(s -> s.method_27703(class_5251.method_27717(HINT))),
                        logLeft + 3, input.method_46427() + 5, HINT, false);
            }
        }
        renderExtraControls(ctx, mouseX, mouseY, delta);
    }

    /** Dibuja el toast de notificación del último mensaje de cada tipo con aviso
     *  activo en Settings, en la posición guardada para ese tipo. Solo se dibujan
     *  los mensajes de menos de 5 s. */
    private void drawActiveNotifications(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        long now = System.currentTimeMillis();
        final int BW = 200, BH = 34;
        for (int type = 0; type < 3; type++) {
            if (!Settings.enabled(type)) continue;
            long t = Notifications.time(type);
            // Toasts show only when a time has been recorded (t > 0) and it is at most 5000 ms
            // old.
            if (t <= 0 || now - t > 5_000L) continue;
            int maxX = Math.max(0, this.field_22789 - BW);
            int maxY = Math.max(0, this.field_22790 - BH);
            // posX/posY are fractions of the free space. For example, a screen width of 854 gives
            // maxX = 654, and posX 0.5 puts the toast at x = 327; out-of-range values are clamped
            // to the screen.
            int x = Math.max(0, Math.min(maxX, Math.round(Settings.posX(type) * maxX)));
            int y = Math.max(0, Math.min(maxY, Math.round(Settings.posY(type) * maxY)));
            ChatWindowsClient.drawNotificationAt(ctx, mc, x, y, BW, BH, 1.0f, 1,
                    Notifications.sender(type), Notifications.preview(type), type);
        }
    }

    /** Rectángulo con esquinas recortadas (chamfer de 1-3 px). */
    protected void fillRound(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        // Row i from the top and from the bottom is inset by CORNER[i], so rows 0 and 1 are cut by
        // 3 and 1 px and row 2 is full width. The middle fill starts at y1 + 3, so the box needs
        // at least 6 px of height for the edge rows not to overlap.
        final int[] CORNER = {3, 1, 0}; // inset de cada esquina; el resto del alto queda entero
        int n = CORNER.length;
        ctx.method_25294(x1, y1 + n, x2, y2 - n, color);
        for (int i = 0; i < n; i++) {
            int inset = CORNER[i];
            ctx.method_25294(x1 + inset, y1 + i, x2 - inset, y1 + i + 1, color);
            ctx.method_25294(x1 + inset, y2 - i - 1, x2 - inset, y2 - i, color);
        }
    }

    /** Mitad superior redondeada (esquinas recortadas arriba, rectas abajo). */
    protected void fillRoundTop(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        // Two cut rows at the top, inset 2 and 1 px. The bottom edge stays square so it can sit
        // against another shape.
        ctx.method_25294(x1, y1 + 2, x2, y2, color);
        ctx.method_25294(x1 + 2, y1, x2 - 2, y1 + 1, color);
        ctx.method_25294(x1 + 1, y1 + 1, x2 - 1, y1 + 2, color);
    }

    // ------------------------------------------------------------------ watermark

    /** Repite las figuras dentro de la caja redondeada del panel, con huecos amplios. */
    private void drawWatermarkPattern(class_332 ctx) {
        ctx.method_44379(left + 1, top + 1, left + w - 1, top + h - 1);
        RenderSystem.enableBlend();
        // Alpha 0.07 applies to every draw until it is reset below. Without that reset the rest of
        // the frame would be drawn nearly invisible.
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.07f);

        int tile = 88;
        int iconSize = 42;
        boolean stagger = false;
        // Rows alternate a half-tile (44 px) shift. x starts one tile left of the panel so the
        // shifted rows still cover the left edge. Each 42 px icon is centred in its 88 px tile at
        // offset 23.
        for (int yy = top - 4; yy < top + h; yy += tile) {
            int xoff = stagger ? tile / 2 : 0;
            for (int xx = left - tile + xoff; xx < left + w; xx += tile) {
                ctx.method_25293(WATERMARK,
                        xx + (tile - iconSize) / 2, yy + (tile - iconSize) / 2,
                        iconSize, iconSize, 0, 0, 160, 160, 160, 160);
            }
            stagger = !stagger;
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_44380();
    }

    /** Watermark en la esquina inferior-derecha (semitransparente). */
    private void drawWatermark(class_332 ctx) {
        int size = 28;
        int x = left + w - size - 7;
        int y = top + h - size - 7;
        drawLogo(ctx, x, y, size, size, 0.42f);
    }

    /** Dibuja la textura watermark.png como logo/watermark, con alpha ajustable. */
    protected void drawLogo(class_332 ctx, int x, int y, int wpx, int hpx, float alpha) {
        RenderSystem.enableBlend();
        // The colour is only restored when it was changed, so this assumes the shader colour is
        // opaque white on entry.
        if (alpha < 1f) RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_25293(WATERMARK, x, y, wpx, hpx, 0, 0, 160, 160, 160, 160);
        if (alpha < 1f) RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // -------------------------------------------------------------- insignia de rango
    /** false → no dibuja la insignia a la izquierda del nombre. */
    protected boolean showRankBadges() {
        return true;
    }

    // ---------------------------------------------------------------- log

    // Caché del wrap pesado (estilos + wrapLines por mensaje). Solo se recalcula
    // cuando cambia el ancho del log o la lista/último mensaje; así el render por
    // frame no rehace el wrap de todo el historial.
    private List<List<class_5481>> cachedWrapped = List.of();
    private int cachedTotalLines = 0;
    private int cachedLogW = -1;
    private long cachedFirstTimestamp = Long.MIN_VALUE;
    private long cachedLastTimestamp = Long.MIN_VALUE;
    private int cachedMessageCount = -1;

    private void drawLog(class_332 ctx) {
        List<ChatMessage> msgs = visibleMessages();
        int badgeH = lineHeight - 2;
        // The badge keeps the 210x65 texture ratio. With lineHeight 11, badgeH is 9 and badgeW is
        // round(1890 / 65f) = 29, so wrapped text is indented 32 px.
        int badgeW = Math.round(badgeH * RANK_TEX_W / (float) RANK_TEX_H);

        int messageCount = msgs.size();
        long firstTimestamp = messageCount == 0 ? Long.MIN_VALUE : msgs.get(0).timestamp;
        long lastTimestamp = messageCount == 0 ? Long.MIN_VALUE : msgs.get(messageCount - 1).timestamp;

        // The wrap cache is keyed on log width, message count and the first and last timestamps.
        // Long.MIN_VALUE stands for an empty list, and cachedLogW starts at -1 so the first frame
        // always builds the cache.
        if (cachedLogW != logW
                || cachedMessageCount != messageCount
                || cachedFirstTimestamp != firstTimestamp
                || cachedLastTimestamp != lastTimestamp) {
            List<List<class_5481>> wrapped = new ArrayList<>(messageCount);
            int totalLines = 0;
            for (ChatMessage m : msgs) {
                int indent = showRankBadges() && m.rank != null ? badgeW + 3 : 0;
                class_5250 line = class_2561.method_43470(m.sender + ": ")
                        .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(senderColor(m))).method_10982(boldSender(m)))
                        .method_10852(class_2561.method_43470(m.content)
                                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(contentColor(m))).method_10982(false)));
                // Wrap width leaves 8 px of bubble margin plus the badge indent. It must match the
                // x offset used when drawing (logLeft + 3 + indent).
                List<class_5481> ws = this.field_22793.method_1728(line, logW - 8 - indent);
                wrapped.add(ws);
                totalLines += ws.size();
            }
            cachedWrapped = wrapped;
            cachedTotalLines = totalLines;
            cachedLogW = logW;
            cachedMessageCount = messageCount;
            cachedFirstTimestamp = firstTimestamp;
            cachedLastTimestamp = lastTimestamp;
        }
        int totalH = cachedTotalLines * lineHeight;
        maxScrollCache = Math.max(0, totalH - logH);
        // While autoScroll is on, scroll is pinned to the bottom every frame, so new messages stay
        // in view. maxScrollCache is only refreshed here, so the wheel handler clamps against the
        // last drawn frame.
        if (autoScroll) scroll = maxScrollCache;
        scroll = Math.max(0, Math.min(scroll, maxScrollCache));

        // This returns before the scissor is pushed, so no pop is needed. Scroll state is still
        // updated first, so an empty list resets scroll to 0.
        if (msgs.isEmpty()) {
            ctx.method_51439(this.field_22793,
                    class_2561.method_43470("(sin mensajes todavía)").method_27694(s -> s.method_27703(class_5251.method_27717(HINT))),
                    logLeft + 3, logTop + 3, HINT, false);
            return;
        }

        // recorte simple por y
        ctx.method_44379(logLeft, logTop, logLeft + logW, logTop + logH);

        final int BASE = 2;
        int y = logTop + BASE - (int) scroll;
        for (int mi = 0; mi < msgs.size(); mi++) {
            ChatMessage m = msgs.get(mi);
            List<class_5481> ws = cachedWrapped.get(mi);
            int indent = showRankBadges() && m.rank != null ? badgeW + 3 : 0;

            // burbuja: borde y relleno translúcidos
            int bt = y - 2, bb = y + ws.size() * lineHeight + 1;
            fillRound(ctx, logLeft + 1, bt, logLeft + logW - 1, bb, 0xB0062A48);
            fillRound(ctx, logLeft + 2, bt + 1, logLeft + logW - 2, bb - 1, 0xA018B8F0);

            for (int i = 0; i < ws.size(); i++) {
                // Lines fully outside the log still advance y. Later lines and bubbles keep their
                // positions, and only the text draw is skipped.
                if (y + lineHeight < logTop || y > logTop + logH) { y += lineHeight; continue; }
                // insignia de rango a la izquierda del nombre (junto al primer renglón)
                if (showRankBadges() && i == 0 && indent > 0) {
                    drawRankBadge(ctx, m.rank, logLeft + 3, y - 1, badgeH);
                }
                ctx.method_51430(this.field_22793, ws.get(i), logLeft + 3 + indent, y, 0xFFFFFFFF, true);
                y += lineHeight;
            }
        }
        ctx.method_44380();
    }

    /** Dibuja la insignia de rango (lider/colider/miembro) con su propio color,
     *  escalada a la altura del renglón. */
    private void drawRankBadge(class_332 ctx, String rank, int x, int y, int h) {
        class_2960 tex;
        // Any rank other than "colider" or "miembro" gets the lider texture. rank must not be
        // null, because a switch on a null String throws; drawLog only calls this when m.rank !=
        // null.
        switch (rank) {
            case "colider": tex = RANK_COLIDER; break;
            case "miembro": tex = RANK_MIEMBRO; break;
            default: tex = RANK_LIDER;
        }
        int wpx = Math.round(h * RANK_TEX_W / (float) RANK_TEX_H);
        RenderSystem.enableBlend();
        ctx.method_25293(tex, x, y, wpx, h, 0, 0, RANK_TEX_W, RANK_TEX_H, RANK_TEX_W, RANK_TEX_H);
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Both Enter keys are always consumed, even when doSend sends nothing, so they never reach
        // the default key handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            doSend();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // One wheel step moves three lines; with lineHeight 11 that is 33 px. Scrolling back to
        // within 1 px of the bottom turns autoScroll back on, which absorbs rounding of the double
        // offset.
        scroll -= verticalAmount * (lineHeight * 3);
        scroll = Math.max(0, Math.min(scroll, maxScrollCache));
        // autoScroll is true only when the offset is at or within 1 px of maxScrollCache.
        autoScroll = (scroll >= maxScrollCache - 1);
        return true;
    }
}
