// Stand-in for Forge's screen events, not the real class.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;

public class ScreenEvent {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init {
        public static class Post extends ScreenEvent {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    public static class KeyPressed {
        /**
         * Unlike Forge's cancelable event, this Pre cannot be canceled and carries no scan code or
         * modifiers.
         */
        public static class Pre extends ScreenEvent {
            private final int keyCode;

            public Pre(Screen screen, int keyCode) {
                super(screen);
                this.keyCode = keyCode;
            }

            public int getKeyCode() {
                return keyCode;
            }
        }
    }
}
