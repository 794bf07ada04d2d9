/*
 * Draws the labels D, TP, X and a divider on each row of the whispers list in a chat screen and
 * turns clicks on them into actions. It reaches the screen only by reflection, using field and
 * method names. render and click read the same tab, rendered, sideScroll, listLeft and listTop
 * values, so both use one grid of 12-pixel rows starting at listTop minus the scroll. Any
 * reflective failure is swallowed: render stops drawing and click returns false.
 */
package com.norlafen.chatwindows;

import com.norlafen.chatwindows.screen.ChatScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Botones D / TP / X junto a cada conversacion de la lista izquierda del
 * chat. Accede a la pantalla por reflexion.
 */
public final class WhisperButtonsHelper {
    private WhisperButtonsHelper() {
    }

    /**
     * Searches from the runtime class up through its superclasses. The first declared field with
     * this name wins, and NoSuchFieldException is thrown only after reaching Object.
     */
    private static Object field(Object object, String name) throws Exception {
        Class<?> type = object.getClass();

        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }

        throw new NoSuchFieldException(name);
    }

    private static void setField(Object object, String name, Object value) throws Exception {
        Class<?> type = object.getClass();

        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }

        throw new NoSuchFieldException(name);
    }

    /**
     * The parameter types must match the declared ones exactly, so int.class is needed rather than
     * Integer.class. The method is looked up through superclasses in the same way as field.
     */
    private static Object call(
            Object object,
            String name,
            Class<?>[] types,
            Object... args
    ) throws Exception {
        Class<?> type = object.getClass();

        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(object, args);
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }

        throw new NoSuchMethodException(name);
    }

    /**
     * Uses the first public method with this name and six parameters, passing false as the last
     * argument. If none exists, nothing is drawn and no error is raised.
     */
    private static void draw(
            Object context,
            Object renderer,
            String text,
            int x,
            int y,
            int color
    ) throws Exception {
        for (Method method : context.getClass().getMethods()) {
            if (method.getName().equals("method_51433")
                    && method.getParameterCount() == 6) {
                method.invoke(context, renderer, text, x, y, color, false);
                return;
            }
        }
    }

    public static void render(
            Object screen,
            Object context,
            int mouseX,
            int mouseY,
            int menuX,
            int menuY
    ) {
        try {
            // Buttons appear only on the whispers tab.
            if ((int) field(screen, "tab") != ChatScreen.TAB_WHISPERS) {
                return;
            }

            Object rendered = field(screen, "rendered");

            if (!(rendered instanceof List<?> entries) || entries.isEmpty()) {
                return;
            }

            int left = (int) call(screen, "listLeft", new Class<?>[0]);
            int top = (int) call(screen, "listTop", new Class<?>[0]);

            // The field must hold a boxed Double. intValue truncates toward zero, so a scroll of
            // 14.9 becomes 14.
            int scroll = ((Double) field(screen, "sideScroll")).intValue();
            Object renderer = field(screen, "field_22793");

            for (int index = 0; index < entries.size(); index++) {
                // The 2-pixel offset only shifts the text. click computes row boundaries without
                // it.
                int y = top - scroll + index * 12 + 2;

                draw(
                        context,
                        renderer,
                        "D",
                        left + 3,
                        y,
                        0xFFFF00
                );

                draw(
                        context,
                        renderer,
                        "TP",
                        left + 16,
                        y,
                        0x55AAFF
                );

                draw(
                        context,
                        renderer,
                        "X",
                        left + 35,
                        y,
                        0xFF5555
                );

                draw(
                        context,
                        renderer,
                        "|",
                        left + 47,
                        y,
                        0xAAAAAA
                );
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean click(
            Object screen,
            double mouseX,
            double mouseY,
            int button
    ) {
        // Only button 0 is handled, and every other button returns false before any reflection
        // runs.
        if (button != 0) {
            return false;
        }

        try {
            if ((int) field(screen, "tab") != ChatScreen.TAB_WHISPERS) {
                return false;
            }

            int left = (int) call(screen, "listLeft", new Class<?>[0]);
            int top = (int) call(screen, "listTop", new Class<?>[0]);

            int scroll = ((Double) field(screen, "sideScroll")).intValue();

            // This cast has no instanceof check. A null or non-list value throws, and the catch
            // turns that into false.
            List<?> entries = (List<?>) field(screen, "rendered");

            // With top 40, scroll 15 and mouseY 50, (50 - 25) / 12 = 2.08, which floors to row 2.
            // Clicks above the list give a negative index and are rejected.
            int index = (int) Math.floor((mouseY - (top - scroll)) / 12.0);

            if (index < 0 || index >= entries.size()) {
                return false;
            }

            // Column ranges follow the drawn label positions. Offsets 0-13 mean D, 14-32 mean TP,
            // 33-46 mean X, and 47 or more (the divider) does nothing.
            int localX = (int) mouseX - left;

            final int D = 0;
            final int TP = 1;
            final int X = 2;

            int action;

            if (localX >= 0 && localX < 14) {
                action = D;
            } else if (localX >= 14 && localX < 33) {
                action = TP;
            } else if (localX >= 33 && localX < 47) {
                action = X;
            } else {
                return false;
            }

            Object entry = entries.get(index);
            // Each entry is assumed to be a WhisperConversation. Any other type throws and the
            // click returns false.
            String player = ((WhisperConversation) entry).getPlayerName();

            // Switches to the payments tab and, if paymentPlayer is non-null, puts the name into it.
            if (action == D) {
                // switchTab runs before paymentPlayer is read. If the field is null, the tab still
                // changes but no name is passed.
                call(
                        screen,
                        "switchTab",
                        new Class<?>[]{int.class},
                        ChatScreen.TAB_PAYMENTS
                );

                Object paymentPlayer = field(screen, "paymentPlayer");

                if (paymentPlayer != null) {
                    paymentPlayer.getClass()
                            .getMethod("method_1852", String.class)
                            .invoke(paymentPlayer, player);
                }

                return true;
            }

            if (action == TP) {
                call(
                        screen,
                        "sendCommand",
                        new Class<?>[]{String.class},
                        "tpa " + player
                );

                return true;
            }

            // This is the X case: the conversation is removed from the store before the selection
            // check. A later reflective failure therefore still leaves it removed, while click
            // returns false.
            ChatStore.get().removeConversation(player);

            Object selected = field(screen, "selected");

            // The match ignores case, so a selection of "Steve" is cleared when "steve" is
            // removed.
            if (selected instanceof String name
                    && name.equalsIgnoreCase(player)) {
                setField(screen, "selected", null);
            }

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
