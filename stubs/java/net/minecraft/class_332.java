package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/** Stand-in for the game's draw context, drawing plainly with Java2D into the frame image. */
public class class_332 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 10);
    private static final Map<class_2960, BufferedImage> TEXTURES = new ConcurrentHashMap<>();

    private final Graphics2D g;
    private final Deque<Shape> clips = new ArrayDeque<>();

    public class_332(BufferedImage frame) {
        this.g = frame.createGraphics();
        g.setFont(FONT);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws the region (u, v, regionW, regionH) of a texW x texH texture into w x h at (x, y). */
    public void method_25293(class_2960 id, int x, int y, int w, int h, float u, float v,
            int regionW, int regionH, int texW, int texH) {
        BufferedImage tex = TEXTURES.computeIfAbsent(id, class_332::load);
        // A texture that fails to load draws nothing here, whereas the game shows its
        // missing-texture pattern.
        if (tex == null) return;
        double sx = tex.getWidth() / (double) texW, sy = tex.getHeight() / (double) texH;
        // Only the alpha of the shader colour is used here; the game also tints by its RGB part.
        float alpha = Math.max(0F, Math.min(1F, RenderSystem.getShaderColor()[3]));
        Graphics2D t = (Graphics2D) g.create();
        t.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        t.drawImage(tex, x, y, x + w, y + h, (int) (u * sx), (int) (v * sy),
                (int) ((u + regionW) * sx), (int) ((v + regionH) * sy), null);
        t.dispose();
    }

    private static BufferedImage load(class_2960 id) {
        try (InputStream in = class_332.class.getClassLoader().getResourceAsStream(id.assetPath())) {
            return in == null ? null : ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }

    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        return method_51439(tr, class_2561.method_43470(text), x, y, color, shadow);
    }

    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51430(tr, tr.method_1728(text, Integer.MAX_VALUE).get(0), x, y, color, shadow);
    }

    /** A colour with no alpha bits counts as opaque; a style colour replaces the RGB but keeps the alpha. */
    public int method_51430(class_327 tr, class_5481 line, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        for (class_5481.Run run : line.runs) {
            int c = run.style().color == null ? color : (color & 0xFF000000) | run.style().color.rgb;
            if (shadow) drawChars(run.text(), x + 1, y + 1, (c & 0xFF000000) | (c & 0xFCFCFC) >> 2);
            drawChars(run.text(), x, y, c);
            x += run.text().length() * class_327.CHAR_W;
        }
        return x;
    }

    private void drawChars(String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), x + i * class_327.CHAR_W, y + 8);
        }
    }

    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        method_51439(tr, text, centerX - tr.method_1727(text.getString()) / 2, y, color, true);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        clips.push(g.getClip() == null ? new java.awt.Rectangle(-100000, -100000, 200000, 200000) : g.getClip());
        g.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        // Popping an empty clip stack throws NoSuchElementException here, while the game throws
        // IllegalStateException.
        g.setClip(clips.pop());
    }
}
