/*
 * Draws and drives a tabbed chat window with whisper conversations, clan chat, teleport requests,
 * a payment form, and two tabs that only send a command. One field holds the current tab, and that
 * value decides which base-class hooks report a side panel, a log, an input box or bottom
 * controls, and what visibleMessages returns and onSend sends. Each frame, rendering records hit
 * rectangles and TP hover timing, and the mouse handler reads them back, so a click is matched
 * against what was last drawn. Messages, members, requests and payments come from the ChatStore
 * and TpRequests singletons, and every outgoing action goes out through sendCommand.
 */
package com.norlafen.chatwindows.screen;

import com.norlafen.chatwindows.ChatMessage;
import com.norlafen.chatwindows.ChatStore;
import com.norlafen.chatwindows.ClientPlayerName;
import com.norlafen.chatwindows.PlayerFaces;
import com.norlafen.chatwindows.TpRequests;
import com.norlafen.chatwindows.WhisperButtonsHelper;
import com.norlafen.chatwindows.WhisperConversation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_640;
import net.minecraft.class_7532;

public class ChatScreen extends ChatWindowScreen {
    /**
     * The tab constants double as indices into tabRects and the label and unread arrays in
     * drawTabs. They are also the type values passed to openNotification, isShowing and
     * ChatStore.clearUnread.
     */
    public static final int TAB_WHISPERS = 0;
    public static final int TAB_CLAN = 1;
    public static final int TAB_TP = 2;
    public static final int TAB_HOMES = 3;
    public static final int TAB_CLAN_HOMES = 4;
    public static final int TAB_PAYMENTS = 5;

    private static final int ROW_H = 12;
    /**
     * Milliseconds the cursor must stay on a TP indicator before it counts as armed. Both
     * drawTpIndicator and the click handler check this value.
     */
    private static final long TP_ARM_MS = 500L;
    private int tab = TAB_WHISPERS;
    /**
     * One {left, top, right, bottom} row per tab, rewritten by drawTabs on every frame and read by
     * method_25402 to find which tab was clicked.
     */
    private final int[][] tabRects = new int[6][4];
    private static final class_2960 WILLY_LOGO = class_2960.method_60655("chatwindows", "textures/gui/willy_logo.png");
    /**
     * Name of the whisper partner being viewed. Null means no conversation is chosen, which makes
     * canSend false and the header read "Susurros".
     */
    private String selected;
    /**
     * Snapshots taken in method_25426. Drawing and click handling walk these same lists, so a
     * row's position on screen matches the row a click resolves to.
     */
    private List<WhisperConversation> rendered;
    private List<String> renderedMembers;
    /**
     * Parallel lists that drawTpRequests rebuilds each frame: the rectangle at index i is the
     * accept button for the name at index i.
     */
    private final List<int[]> tpAcceptRects = new ArrayList<>();
    private final List<String> tpAcceptNames = new ArrayList<>();
    /**
     * Name whose TP indicator is under the cursor, and the time that hover began. Both draw and
     * click code read these to decide whether the button is armed.
     */
    private String tpHoverPlayer; private long tpHoverStart;
    /**
     * Pixel offset subtracted from each sidebar row's top in both drawing and hit testing, and
     * reset to 0 whenever the tab changes.
     */
    private double sideScroll = 0;

    private class_342 paymentPlayer, paymentAmount;
    private class_4185 paymentSendButton;
    public ChatScreen() { super(class_2561.method_43470("Clan Chat")); }

    public ChatScreen(int initialTab) {
        this();
        this.tab = initialTab;
    }

    /**
     * A selection is honoured only for the whisper tab and a non-blank name. The conversation is
     * created up front so that visibleMessages finds it.
     */
    public ChatScreen(int initialTab, String initialSelected) {
        this(initialTab);
        if (initialTab == TAB_WHISPERS && initialSelected != null && !initialSelected.isBlank()) {
            this.selected = initialSelected;
            ChatStore.get().ensureConversation(initialSelected);
        }
    }

    /**
     * A whisper notification opens the sender's conversation, and a null sender leaves the list
     * with nothing selected. Any other type shows that tab with no selection. The scroll position
     * is reset, and method_41843 is called after the state changes.
     */
    public void openNotification(int type, String sender) {
        if (type == TAB_WHISPERS) {
            this.tab = TAB_WHISPERS;
            this.selected = sender;
            if (sender != null) ChatStore.get().ensureConversation(sender);
        } else {
            this.tab = type;
            this.selected = null;
        }
        this.sideScroll = 0;
        scrollToBottom();
        this.method_41843();
    }

    /**
     * True only for the three tabs that carry unread counters. Homes, clan homes and payments
     * always give false, so method_25426 never clears a counter for them.
     */
    public boolean isShowing(int type) {
        return (type == TAB_WHISPERS && this.tab == TAB_WHISPERS)
                || (type == TAB_CLAN && this.tab == TAB_CLAN)
                || (type == TAB_TP && this.tab == TAB_TP);
    }

    /**
     * The selection and scroll are dropped before method_41843 runs, so the rebuilt screen starts
     * the new tab from a clean state.
     */
    private void switchTab(int i) {
        tab = i;
        selected = null;
        sideScroll = 0;
        this.method_41843();
    }

    /**
     * TP and payments get no sidebar and use the full log width. The other tabs reserve 178 px for
     * their list.
     */
    @Override protected int leftPanelWidth() { return (tab == TAB_TP || tab == TAB_PAYMENTS) ? 0 : 178; }
    /**
     * The 52 px kept below the body on the payments tab hold the payment row that method_25426
     * builds at bodyBottom + 16.
     */
    @Override protected int bottomControlsSpace() { return tab == TAB_PAYMENTS ? 52 : 0; }
    @Override protected int logTopOffset() { return 0; }
    /**
     * Whispers can send only with a partner selected. Clan can always send, and every other tab
     * cannot.
     */
    @Override protected boolean canSend() { return tab == TAB_WHISPERS ? selected != null : tab == TAB_CLAN; }

    @Override protected boolean showLog() { return tab != TAB_TP && tab != TAB_PAYMENTS; }
    @Override protected boolean showInput() { return tab == TAB_WHISPERS || tab == TAB_CLAN; }
    @Override protected class_2561 headerTitle() {
        return switch (tab) {
            case TAB_CLAN -> class_2561.method_43470("Clan");
            case TAB_PAYMENTS -> class_2561.method_43470("Pagos");
            case TAB_TP -> class_2561.method_43470("Teletransporte");
            // The default branch covers whispers and any other tab value: it shows the partner's
            // name, or "Susurros" when nothing is selected.
            default -> class_2561.method_43470(selected != null ? selected : "Susurros");
        };
    }
    /**
     * The cache remembers the last list returned together with the key it was built for: tab,
     * partner, message count and last timestamp. A change in any of these rebuilds it.
     */
    private List<ChatMessage> cachedVisibleMessages = List.of();
    private int cachedVisibleTab = -1;
    private String cachedVisibleSelected = null;
    private int cachedVisibleCount = -1;
    private long cachedVisibleLastTimestamp = Long.MIN_VALUE;

    /**
     * For the clan tab the cache avoids calling getClanMessages while the count and last timestamp
     * stay the same. For example, with 40 messages ending at time T the stored list is reused;
     * when a 41st arrives the count differs and the list is fetched again.
     */
    @Override protected List<ChatMessage> visibleMessages() {
        if (tab == TAB_WHISPERS && selected != null) {
            WhisperConversation conversation = ChatStore.get().getConversation(selected);
            // A selected name with no stored conversation shows an empty log and leaves the cache
            // untouched.
            if (conversation == null) return List.of();

            List<ChatMessage> messages = conversation.getMessages();
            long last = lastTimestamp(messages);

            if (cachedVisibleTab != tab || !Objects.equals(cachedVisibleSelected, selected)
                    || cachedVisibleCount != messages.size() || cachedVisibleLastTimestamp != last) {
                cachedVisibleMessages = messages;
                cachedVisibleTab = tab;
                cachedVisibleSelected = selected;
                cachedVisibleCount = messages.size();
                cachedVisibleLastTimestamp = last;
            }

            return cachedVisibleMessages;
        }

        // Every tab other than whispers and clan has no message log, so it gets an empty list.
        if (tab != TAB_CLAN) return List.of();

        ChatStore store = ChatStore.get();
        int count = store.getClanMessageCount();
        long last = store.getLastClanMessageTimestamp();

        if (cachedVisibleTab != tab || cachedVisibleCount != count || cachedVisibleLastTimestamp != last) {
            cachedVisibleMessages = store.getClanMessages();
            cachedVisibleTab = tab;
            cachedVisibleSelected = null;
            cachedVisibleCount = count;
            cachedVisibleLastTimestamp = last;
        }

        return cachedVisibleMessages;
    }

    /**
     * Long.MIN_VALUE marks an empty list. Together with the initial count of -1, this makes the
     * first call always miss the cache.
     */
    private static long lastTimestamp(List<ChatMessage> messages) {
        return messages.isEmpty() ? Long.MIN_VALUE : messages.get(messages.size() - 1).timestamp;
    }

    /**
     * The command goes to the server first, then the text is added to the local store marked as
     * outgoing, so it appears in the log at once.
     */
    @Override protected void onSend(String text) {
        if (tab == TAB_WHISPERS && selected != null) {
            sendCommand("msg " + selected + " " + text);
            ChatStore.get().addWhisper(selected, text, true);
        } else if (tab == TAB_CLAN) {
            sendCommand("clan chat " + text);
            String me = ClientPlayerName.get();
            String rank = ChatStore.get().getClanRank(me);
            // When the client's own name is unknown, the echoed clan line is attributed to "Yo",
            // and its rank lookup uses a null name.
            ChatStore.get().addClan(me == null ? "Yo" : me, text, true, rank);
        }
    }

    /**
     * The clan tab hides rank badges in the log, while its sidebar shows each member's rank as
     * text.
     */
    @Override protected boolean showRankBadges() { return tab != TAB_CLAN; }


    /**
     * This runs after super.method_25426(), and the payment layout below reads bodyBottom, logLeft
     * and logW from that setup.
     */
    @Override protected void method_25426() {
        super.method_25426();
        // A tab counts as seen once it is shown, so its unread counter clears.
        if (isShowing(tab)) ChatStore.get().clearUnread(tab);
        rendered = ChatStore.get().getConversations();
        renderedMembers = ChatStore.get().getClanMembers();
        if (tab == TAB_PAYMENTS) {
            // The field top is bodyBottom + 16. drawPaymentForm starts at bodyBottom + 3 and fills
            // its box from y + 13, which is the same line, so the field sits inside the drawn box.
            int y = this.bodyBottom + 16;
            int gap = 12;
            int buttonW = 92;
            int amountW = 190;
            // Player field width is a third of the log, clamped to 280..380. For logW 900 that
            // gives 300, and totalW = 300+12+190+12+92 = 606, so playerX = logLeft + 147. For logW
            // 600 the width clamps to 280.
            int playerW = Math.min(380, Math.max(280, logW / 3));
            int totalW = playerW + gap + amountW + gap + buttonW;
            // drawPaymentForm repeats this arithmetic exactly. Both copies must change together,
            // or the fields and their boxes drift apart.
            int playerX = logLeft + Math.max(4, (logW - totalW) / 2);
            int amountX = playerX + playerW + gap;
            int buttonX = amountX + amountW + gap;
            // Each text field is inset 8 px on each side of its box. drawCenteredPaymentText adds
            // the same 8 px back to find the box edges.
            int fieldPad = 8;

            // Jugador, monto y botón quedan centrados en una sola fila.
            paymentPlayer = new class_342(this.field_22793, playerX + fieldPad, y, playerW - fieldPad * 2, 20, class_2561.method_43470(""));
            // The length limits of 16 and 12 here match the longest player name and amount that
            // sendPayment's patterns accept.
            paymentPlayer.method_1880(16); paymentPlayer.method_1858(false);
            paymentPlayer.method_47404(class_2561.method_43470("Nick del jugador"));
            paymentAmount = new class_342(this.field_22793, amountX + fieldPad, y, amountW - fieldPad * 2, 20, class_2561.method_43470(""));
            paymentAmount.method_1880(12); paymentAmount.method_1858(false);
            paymentAmount.method_47404(class_2561.method_43470(""));
            paymentSendButton = class_4185.method_46430(class_2561.method_43470("Enviar"), b -> sendPayment()).method_46434(buttonX, y, buttonW, 20).method_46431();
            this.method_37063(paymentPlayer); this.method_37063(paymentAmount); this.method_37063(paymentSendButton); this.method_48265(paymentPlayer);
        }
    }
    /**
     * Collects non-blank names from the client's player list, sorted case-insensitively. It
     * returns an empty list while field_22787 or its method_1562() is null.
     */
    private List<String> getOnlinePlayers() {
        if (this.field_22787 == null || this.field_22787.method_1562() == null) return List.of();
        ArrayList<String> names = new ArrayList<>();
        for (class_640 e : this.field_22787.method_1562().method_2880()) {
            String name = e.method_2966().getName();
            if (name != null && !name.isBlank()) names.add(name);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
    /**
     * Commas and dots are stripped first, so "1.500" and "1,500" both become 1500. The player name
     * must be 3 to 16 letters, digits or underscores. The amount must start with a non-zero digit
     * and have at most 12 digits, so "0" and "007" are rejected, and 999999999999 still fits in a
     * long. Any rejection returns quietly and leaves the fields as typed.
     */
    private void sendPayment() {
        if (paymentPlayer == null || paymentAmount == null) return;
        String player = paymentPlayer.method_1882().trim();
        String amountText = paymentAmount.method_1882().trim().replace(",", "").replace(".", "");

        if (!player.matches("[A-Za-z0-9_]{3,16}") || !amountText.matches("[1-9][0-9]{0,11}")) return;
        long amount;
        try { amount = Long.parseLong(amountText); } catch (NumberFormatException e) { return; }
        if (amount <= 0) return;

        // Formato: /pay <jugador> pokedolares <monto>.
        sendCommand("pay " + player + " pokedolares " + amount);
        // The fields are cleared only after a command was sent.
        paymentPlayer.method_1852("");
        paymentAmount.method_1852("");
    }
    /**
     * The tab strip is always drawn. TP and payments draw their own content here, even though
     * their panel width is 0.
     */
    @Override protected void renderLeftPanel(class_332 ctx, int mouseX, int mouseY) {
        drawTabs(ctx, mouseX, mouseY);
        if (tab == TAB_TP) drawTpRequests(ctx, mouseX, mouseY);
        else if (tab == TAB_PAYMENTS) drawPaymentForm(ctx);
        else if (leftPanelWidth() > 0) {
            int x = logLeft - leftPanel, y = listTop();
            fillRound(ctx, x - 2, y - 2, x + leftPanel - 4, bodyBottom, 0x30000000);
            if (tab == TAB_WHISPERS) {
                // A three-line legend sits in a box anchored 46 px above bodyBottom, with text at
                // offsets 5, 17 and 29.
                int lx = x + 5, lw = leftPanel - 14, ly = bodyBottom - 46;
                fillRound(ctx, lx - 3, ly - 3, lx + lw + 3, ly + 43, 0xb0082b4a);
                fillRound(ctx, lx - 2, ly - 2, lx + lw + 2, ly + 42, 0xd018b8f0);
                ctx.method_51433(this.field_22793, "D = Pagar usuario", lx, ly + 5, 0xffffe000, false);
                ctx.method_51433(this.field_22793, "TP = TP a usuario", lx, ly + 17, 0xff28d7ff, false);
                ctx.method_51433(this.field_22793, "X = Borrar susurro con usuario", lx, ly + 29, 0xffff5555, false);
            }
            if (tab == TAB_WHISPERS) drawWhisperList(ctx, mouseX, mouseY, x, y);
            else if (tab == TAB_CLAN) drawClanMembers(ctx, mouseX, mouseY, x, y);
        }
    }

    private int listTop() { return bodyTop + 2; }
    private int listLeft(){ return logLeft - leftPanel; }
    private int listRight(){ return logLeft - 6; }
    private boolean inSidebar(double mouseX, double mouseY){ return mouseX >= listLeft() && mouseX <= listRight() && mouseY >= listTop() && mouseY <= bodyBottom; }
    /**
     * The close and TP controls share one x, listRight() - 12. The click handler tests the 10 px
     * TP area first, so a delete happens only on a click right of it, or within 2 px to its left.
     */
    private int closeButtonX(){ return listRight() - 12; }
    private int tpButtonX(){ return listRight() - 12; }

    /**
     * A first pass measures each tab; the second draws it and records its rectangle. A tab is its
     * text width plus 32 px, so a label 50 px wide makes an 82 px tab, with 3 px between tabs. The
     * unread suffix, such as "Clan  (3)", is shown only on inactive tabs.
     */
    private void drawTabs(class_332 ctx, int mouseX, int mouseY) {
        String[] labels = {"Susurros", "Clan", "Teletransporte", "Homes", "Clan Homes", "Pagos"};
        int[] unread = {ChatStore.get().getUnread(TAB_WHISPERS), ChatStore.get().getUnread(TAB_CLAN), ChatStore.get().getUnread(TAB_TP), 0, 0, 0};
        int[] widths = new int[labels.length];
        int total = 0;
        for (int i = 0; i < labels.length; i++) {
            String shown = labels[i] + (unread[i] > 0 && tab != i ? "  (" + unread[i] + ")" : "");
            int tw = this.field_22793.method_1727(shown);
            boolean hasLogo = i == TAB_WHISPERS || i == TAB_CLAN || i == TAB_TP
                    || i == TAB_HOMES || i == TAB_CLAN_HOMES || i == TAB_PAYMENTS;
            widths[i] = tw + (hasLogo ? 32 : 22);
            total += widths[i];
        }
        total += (labels.length - 1) * 3;
        // Tabs occupy the 22 px band above the window's top edge.
        int tx = left + 4, ty = top - 22;
        for (int i = 0; i < labels.length; i++) {
            String shown = labels[i] + (unread[i] > 0 && tab != i ? "  (" + unread[i] + ")" : "");
            int bw = widths[i];
            boolean active = tab == i, hover = mouseX >= tx && mouseX <= tx + bw && mouseY >= ty && mouseY <= top;
            // Borde de la pestaña, unido al marco de la ventana.
            fillRoundTop(ctx, tx - 1, ty - 1, tx + bw + 1, top, BORDER_N);
            int bg = active ? PANEL2 : hover ? 0xf00c1a2e : 0xf0050c18;
            // The active tab extends 2 px below top, so it merges into the window panel.
            fillRoundTop(ctx, tx, ty, tx + bw, top + (active ? 2 : 0), bg);
            if (active) ctx.method_25294(tx + 3, ty + 18, tx + bw - 3, ty + 20, GOLD);
            int tw = this.field_22793.method_1727(shown);
            int col = active ? TITLE_C : unread[i] > 0 ? 0xffcfc7b8 : 0xff867f78;
            boolean hasLogo = i == TAB_WHISPERS || i == TAB_CLAN || i == TAB_TP
                    || i == TAB_HOMES || i == TAB_CLAN_HOMES || i == TAB_PAYMENTS;
            // The text is centred in the tab, then shifted 5 px right to clear the 12 px logo
            // drawn at tx + 5.
            int textX = tx + (bw - tw) / 2 + (hasLogo ? 5 : 0);
            ctx.method_51433(this.field_22793, shown, textX, ty + 7, col, false);
            if (hasLogo) {
                RenderSystem.enableBlend();
                ctx.method_25293(WILLY_LOGO, tx + 5, ty + 4, 12, 12, 0, 0, 160, 160, 160, 160);
            }
            tabRects[i][0] = tx; tabRects[i][1] = ty; tabRects[i][2] = tx + bw; tabRects[i][3] = top;
            tx += bw + 3;
        }
        // The gear sits at ty + 3, which is top - 19, the same y that method_25402 tests for a
        // gear click.
        int gs = 16, gx = left + w - gs - 7, gy = ty + 3;
        ctx.method_25293(GEAR, gx, gy, gs, gs, 0, 0, 32, 32, 32, 32);
    }

    /**
     * Rows are ROW_H apart, starting at y minus the scroll. The click handler walks rendered with
     * the same start and step, so both must stay in step.
     */
    private void drawWhisperList(class_332 ctx, int mouseX, int mouseY, int x, int y) {
        int top = y - (int)sideScroll;
        for (WhisperConversation c : rendered) {
            boolean sel = c.getPlayerName().equalsIgnoreCase(selected);
            if (sel) ctx.method_25294(x - 1, top, listRight(), top + ROW_H - 1, 0x40ffd24c);
            drawFace(ctx, c.getPlayerName(), x + 52, top + 1, 9);
            ctx.method_51433(this.field_22793, c.getPlayerName(), x + 64, top + 2, sel ? TITLE_C : SILVER, false);
            drawTpIndicator(ctx, mouseX, mouseY, c.getPlayerName(), tpButtonX(), top + 1);
            top += ROW_H;
        }
        WhisperButtonsHelper.render(this, ctx, mouseX, mouseY, x, y);
    }

    private void drawClanMembers(class_332 ctx, int mouseX, int mouseY, int x, int y) {
        String me = ClientPlayerName.get();
        List<String> connected = connectedMembers(me);
        ctx.method_51433(this.field_22793, "Hermandad Oscura", x, y, GOLD, false); y += 15;
        ctx.method_51433(this.field_22793, "Miembros de la Hermandad Oscura", x, y, TITLE_C, false); y += 15;
        if (connected.isEmpty()) ctx.method_51433(this.field_22793, "(ningún miembro conectado)", x, y, HINT, false);
        else for (String name : connected) {
            boolean selectedRow = name.equalsIgnoreCase(selected);
            if (selectedRow) ctx.method_25294(x - 2, y - 1, listRight(), y + 12, 0x303c5a88);
            drawFace(ctx, name, x + 1, y + 1, 9);
            ctx.method_51433(this.field_22793, name, x + 14, y + 2, name.equalsIgnoreCase(me) ? TITLE_C : SILVER, false);
            String rank = ChatStore.get().getClanRank(name);
            // A blank rank falls back to "lider" for the player's own name and to "miembro" for
            // everyone else. Any rank other than lider or colider is shown as Miembro.
            if (rank == null || rank.isBlank()) rank = name.equalsIgnoreCase(me) ? "lider" : "miembro";
            String shownRank = switch (rank.toLowerCase()) { case "lider" -> "Líder"; case "colider" -> "Colíder"; default -> "Miembro"; };
            int rankColor = switch (rank.toLowerCase()) { case "lider" -> GOLD; case "colider" -> 0xffffff00; default -> SILVER_DK; };
            ctx.method_51433(this.field_22793, shownRank, Math.min(listRight() - 65, x + 60), y + 2, rankColor, false);
            ctx.method_25294(listRight() - 5, y + 3, listRight() - 1, y + 7, 0xff28d66b);
            y += 14;
            if (y > bodyBottom - 3) break;
        }
    }

    /** The members drawClanMembers shows, in its order; a click on the Clan tab walks the same list. */
    private List<String> connectedMembers(String me) {
        // Each member is added at most once, on its first case-insensitive match with an online
        // name. The player's own name is appended when online but missing from the members. The
        // sort puts the player first and the rest alphabetically: members [Zed, amy], online [Amy,
        // Me, Zed] and me "Me" give [Me, amy, Zed].
        List<String> online = getOnlinePlayers();
        List<String> connected = new ArrayList<>();
        for (String name : renderedMembers) for (String on : online) if (name.equalsIgnoreCase(on)) { connected.add(name); break; }
        if (me != null && !me.isBlank()) {
            boolean found = false;
            for (String n : connected) if (n.equalsIgnoreCase(me)) found = true;
            if (!found && online.stream().anyMatch(n -> n.equalsIgnoreCase(me))) connected.add(me);
        }
        connected.sort((a, b) -> { if (me != null && a.equalsIgnoreCase(me)) return -1; if (me != null && b.equalsIgnoreCase(me)) return 1; return a.compareToIgnoreCase(b); });
        return connected;
    }

    private void drawFace(class_332 ctx, String name, int x, int y, int size) { class_7532.method_52722(ctx, PlayerFaces.get(name), x, y, size); }

    /**
     * Only one name is tracked at a time. Moving onto another name restarts the timer, and leaving
     * the tracked name's 10 px box clears it. If hover began at t = 1000, the button is unarmed at
     * 1400 and armed from 1500 on.
     */
    private void drawTpIndicator(class_332 ctx, int mouseX, int mouseY, String name, int x, int y) {
        boolean hover = mouseX >= x && mouseX < x + 10 && mouseY >= y && mouseY < y + 10;
        if (hover) {
            if (!name.equalsIgnoreCase(tpHoverPlayer)) { tpHoverPlayer = name; tpHoverStart = System.currentTimeMillis(); }
        } else if (name.equalsIgnoreCase(tpHoverPlayer)) tpHoverPlayer = null;
        boolean armed = hover && name.equalsIgnoreCase(tpHoverPlayer) && (System.currentTimeMillis() - tpHoverStart) >= TP_ARM_MS;
        // El botón TP sólo se activa tras mantener el cursor encima TP_ARM_MS.
        ctx.method_25293(armed ? TP_ENABLED : TP_DISABLED, x, y, 10, 10, 0, 0, 70, 69, 70, 69);
    }

    /**
     * Rows step 18 px from bodyTop + 4, each with a 56 by 14 accept button ending 4 px short of
     * the log's right edge. The rectangle lists are rebuilt to match this frame's requests.
     */
    private void drawTpRequests(class_332 ctx, int mouseX, int mouseY) {
        tpAcceptRects.clear(); tpAcceptNames.clear(); int x = logLeft, y = bodyTop + 4;
        for (String who : TpRequests.list()) {
            ctx.method_51433(this.field_22793, who + " quiere teletransportarse a ti", x, y, SILVER, false);
            int bx = x + logW - 60, by = y - 2; boolean hover = mouseX >= bx && mouseX <= bx + 56 && mouseY >= by && mouseY <= by + 14;
            fillRound(ctx, bx, by, bx + 56, by + 14, hover ? GOLD : GOLD_DK);
            ctx.method_51433(this.field_22793, "Aceptar", bx + 8, by + 3, 0xff202020, false); tpAcceptRects.add(new int[]{bx, by, bx + 56, by + 14}); tpAcceptNames.add(who); y += 18;
        }
        if (TpRequests.list().isEmpty()) ctx.method_51439(this.field_22793, class_2561.method_43470("(sin solicitudes de teletransporte)"), x, y, HINT, false);
    }

    /**
     * Checks run in a fixed order: WhisperButtonsHelper for any button, then non-left clicks to
     * super, then the gear, tabs, TP accept buttons, clan rows, whisper rows, and finally super.
     */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (WhisperButtonsHelper.click(this, mouseX, mouseY, button)) return true;
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        int gs = 16, gx = left + w - gs - 7, gy = top - 19;
        // The 2 px margin around the 16 px gear makes it easier to hit.
        if (mouseX >= gx - 2 && mouseX <= gx + gs + 2 && mouseY >= gy - 2 && mouseY <= gy + gs + 2) {
            this.field_22787.method_1507(new SettingsScreen(this));
            return true;
        }
        for (int i = 0; i < tabRects.length; i++) {
            int[] r = tabRects[i]; if (mouseX >= r[0] && mouseX <= r[2] && mouseY >= r[1] && mouseY <= r[3]) {
                if (i != TAB_HOMES && i != TAB_CLAN_HOMES) switchTab(i);
                else { this.field_22787.method_1507(null); sendCommand(i == TAB_HOMES ? "homes" : "clan home"); }
                return true;
            }
        }
        // The accept rectangles come from the last frame drawn. A hit sends tpaccept and removes
        // that request, so it disappears on the next draw.
        if (tab == TAB_TP) for (int i = 0; i < tpAcceptRects.size(); i++) { int[] r=tpAcceptRects.get(i); if(mouseX>=r[0]&&mouseX<=r[2]&&mouseY>=r[1]&&mouseY<=r[3]){String who=tpAcceptNames.get(i);sendCommand("tpaccept "+who);TpRequests.remove(who);return true;}}
        // The time is read once, so every arming check in this click uses the same instant.
        int viewTop = listTop(); boolean inList = inSidebar(mouseX, mouseY); long now = System.currentTimeMillis();
        if (tab == TAB_CLAN && renderedMembers != null && inList) {
            // Rows as drawClanMembers draws them: under two header lines 15 px apart, one every 14 px.
            int tpX = tpButtonX(), btn = 10, y = viewTop + 30 - (int)sideScroll;
            for (String name : connectedMembers(ClientPlayerName.get())) {
                // The band from y - 1 to y + 12 matches the row highlight. Rows scrolled above
                // viewTop cannot be hit.
                if (mouseY >= y - 1 && mouseY < y + 13 && mouseY >= viewTop) {
                    // An unarmed TP click is still consumed, so it neither sends tpa nor opens a
                    // whisper.
                    if (mouseX >= tpX && mouseX < tpX + btn) { boolean armed = name.equalsIgnoreCase(tpHoverPlayer) && (now - tpHoverStart) >= TP_ARM_MS; if(armed){sendCommand("tpa "+name);tpHoverPlayer=null;} return true; }
                    // selected is set after switchTab because switchTab clears it.
                    ChatStore.get().ensureConversation(name); switchTab(TAB_WHISPERS); selected = name; return true;
                }
                y += 14;
            }
        }
        if (tab == TAB_WHISPERS && rendered != null && inList) {
            int closeX = closeButtonX(), btn = 10, tpX = tpButtonX(), y = viewTop - (int)sideScroll;
            for (WhisperConversation c : rendered) {
                if (mouseY >= y && mouseY < y + ROW_H && mouseY >= viewTop) {
                    // Same rule as the clan rows: a TP click sends tpa only after TP_ARM_MS of
                    // hover, and clears the hover so a second click needs a fresh hover.
                    if (mouseX >= tpX && mouseX < tpX + btn) { String who = c.getPlayerName(); boolean armed = who.equalsIgnoreCase(tpHoverPlayer) && (now - tpHoverStart) >= TP_ARM_MS; if(armed){sendCommand("tpa "+who);tpHoverPlayer=null;} return true; }
                    // Everything else from closeX - 2 to the right edge deletes the conversation. It
                    // returns at once, so the loop does not go on after the store has changed.
                    if (mouseX >= closeX - 2) { ChatStore.get().removeConversation(c.getPlayerName()); if(c.getPlayerName().equalsIgnoreCase(selected))selected=null; return true; }
                    // Any other click in the row opens that conversation and jumps its log to the
                    // newest message.
                    selected = c.getPlayerName(); ChatStore.get().ensureConversation(selected); scrollToBottom(); return true;
                }
                y += ROW_H;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Labels sit at bodyBottom + 3 and boxes run from y + 12 to y + 38, framing the 20 px fields
     * at y + 13. The button gets only a border here; the button itself is drawn later by
     * renderExtraControls.
     */
    private void drawPaymentForm(class_332 ctx) {
        int y = bodyBottom + 3;
        int gap = 12;
        int buttonW = 92;
        int amountW = 190;
        int playerW = Math.min(380, Math.max(280, logW / 3));
        int totalW = playerW + gap + amountW + gap + buttonW;
        int playerX = logLeft + Math.max(4, (logW - totalW) / 2);
        int amountX = playerX + playerW + gap;
        int buttonX = amountX + amountW + gap;

        int playerLabelX = playerX + (playerW - this.field_22793.method_1727("Jugador")) / 2;
        int amountLabelX = amountX + (amountW - this.field_22793.method_1727("Monto")) / 2;
        ctx.method_51433(this.field_22793, "Jugador", playerLabelX, y, SILVER, false);
        ctx.method_51433(this.field_22793, "Monto", amountLabelX, y, SILVER, false);

        fillRound(ctx, playerX - 1, y + 12, playerX + playerW + 2, y + 38, BORDER_N);
        fillRound(ctx, playerX, y + 13, playerX + playerW + 1, y + 37, 0x98000000);
        fillRound(ctx, amountX - 1, y + 12, amountX + amountW + 1, y + 38, BORDER_N);
        fillRound(ctx, amountX, y + 13, amountX + amountW, y + 37, 0x98000000);
        fillRound(ctx, buttonX - 1, y + 12, buttonX + buttonW + 1, y + 38, BORDER_N);
    }

    /**
     * The payment widgets are drawn by hand here, then drawCenteredPaymentText covers each field
     * with a dark fill and centred text.
     */
    @Override protected void renderExtraControls(class_332 ctx, int mouseX, int mouseY, float delta) {
        // El centrado se calcula en el mismo frame en que se dibuja.
        if (tab == TAB_PAYMENTS && paymentPlayer != null && paymentAmount != null && paymentSendButton != null) {
            paymentPlayer.method_25394(ctx, mouseX, mouseY, delta);
            paymentAmount.method_25394(ctx, mouseX, mouseY, delta);
            paymentSendButton.method_25394(ctx, mouseX, mouseY, delta);
            drawCenteredPaymentText(ctx, paymentPlayer, 0xe6f3ff, "Nick del jugador");
            drawCenteredPaymentText(ctx, paymentAmount, 0xe6f3ff, "Cantidad");
        }
        if (tab == TAB_PAYMENTS) {
            List<String> payments = ChatStore.get().getPayments();
            ctx.method_51433(this.field_22793, "Logs de pagos", logLeft + 6, logTop + 3, TITLE_C, true);
            int py = logTop + 15;
            // At most the last 21 entries are shown, 11 px apart, with the newest highlighted.
            // With 30 payments, indexes 9 to 29 are drawn.
            for (int i = Math.max(0, payments.size() - 21); i < payments.size(); i++) {
                ctx.method_51433(this.field_22793, payments.get(i), logLeft + 6, py,
                        i == payments.size() - 1 ? TITLE_C : SILVER, false);
                py += 11;
            }
            if (payments.isEmpty()) ctx.method_51433(this.field_22793, "(sin pagos registrados todavía)", logLeft + 6, logTop + 16, HINT, false);
        }
    }

    /**
     * The box edges are recovered by widening the field 8 px each side, and the text is centred
     * between them. For a field at x 100 with width 264, the edges are 92 and 372 and the centre
     * is 232, so 40 px of text starts at 212. The cursor blinks on a 500 ms cycle, and only when
     * there is text and field.method_25370() is true.
     */
    private void drawCenteredPaymentText(class_332 ctx, class_342 field, int color, String placeholder) {
        int fieldLeft = field.method_46426() - 8;
        int fieldRight = field.method_46426() + field.method_25368() + 8;
        int center = (fieldLeft + fieldRight) / 2;
        String text = field.method_1882();
        boolean empty = text == null || text.isEmpty();
        String shown = empty ? placeholder : text;
        int textWidth = this.field_22793.method_1727(shown);
        int textX = center - textWidth / 2;
        int textY = field.method_46427() + 6;

        // Fondo oscuro del campo.
        ctx.method_25294(fieldLeft + 1, field.method_46427() + 1, fieldRight - 1, field.method_46427() + field.method_25364() - 1, 0x98000000);
        ctx.method_51433(this.field_22793, shown, textX, textY, empty ? HINT : color, false);
        if (!empty && field.method_25370() && (System.currentTimeMillis() / 500L) % 2L == 0L) {
            int cursorX = center + textWidth / 2 + 1;
            ctx.method_25294(cursorX, textY - 1, cursorX + 1, textY + 10, color);
        }
    }

}
