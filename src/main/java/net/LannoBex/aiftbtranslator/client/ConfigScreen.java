/*
 * Builds an FTB Library settings screen that edits ModConfigs values in place. One inner panel
 * lays out two columns of toggles and text boxes at fixed pixel positions, adds a community-cache
 * row beneath them and sizes itself to fit; the screen then centers that panel. Each toggle click
 * and text edit writes straight to its config value, while closing the screen saves the config
 * spec, restarts the UI-label translations and shows a toast.
 */
package net.LannoBex.aiftbtranslator.client;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

public class ConfigScreen extends BaseScreen {

    /**
     * Holds every widget of the screen; positions are absolute pixels inside this panel, so its
     * own alignWidgets does nothing and its size is taken from the finished layout.
     */
    private final Panel mainPanel = new Panel(this) {
        @Override
        public void addWidgets() {
            // With these values the right column starts at x = 10 + 150 + 10 = 170, and the
            // community section spans 150 * 2 + 10 = 310 pixels.
            int padding = 10; int colWidth = 150; int colSpacing = 10; int widgetHeight = 20; int labelHeight = 12; int itemSpacing = 4; int fullWidth = colWidth * 2 + colSpacing;
            int currentY_left = padding;
            int col1X = padding;
            add(createHeader("General Settings", col1X, currentY_left, colWidth)); currentY_left += labelHeight + itemSpacing;
            add(createToggleButton("Enabled: ", ModConfigs.ENABLE_TRANSLATION).setPosAndSize(col1X, currentY_left, colWidth, widgetHeight)); currentY_left += widgetHeight + itemSpacing;
            add(createToggleButton("Summarize: ", ModConfigs.SUMMARIZE_LONG_TEXT).setPosAndSize(col1X, currentY_left, colWidth, widgetHeight)); currentY_left += widgetHeight + itemSpacing;
            add(createToggleButton("On-Demand: ", ModConfigs.ON_DEMAND_MODE).setPosAndSize(col1X, currentY_left, colWidth, widgetHeight)); currentY_left += widgetHeight + itemSpacing;
            // The last left item adds no trailing spacing, so the left column ends at 10 + 16 + 3
            // * 24 + 20 = 118.
            add(createToggleButton("No Eng->Eng: ", ModConfigs.DISABLE_ENGLISH_TO_ENGLISH).setPosAndSize(col1X, currentY_left, colWidth, widgetHeight)); currentY_left += widgetHeight;
            int currentY_right = padding; int col2X = padding + colWidth + colSpacing;
            add(createHeader("API Provider & Details", col2X, currentY_right, colWidth + 10)); currentY_right += labelHeight + itemSpacing;
            // Six extra pixels separate this toggle from the labelled text boxes below it.
            add(createToggleButton("Use Ollama: ", ModConfigs.USE_OLLAMA).setPosAndSize(col2X, currentY_right, colWidth, widgetHeight)); currentY_right += widgetHeight + itemSpacing + 6;
            add(createLabel("Target Language (AI):", col2X, currentY_right)); currentY_right += labelHeight;
            add(createTextBox(ModConfigs.TARGET_LANGUAGE, "'auto' for game language, or e.g., 'Polish'").setPosAndSize(col2X, currentY_right, colWidth, widgetHeight)); currentY_right += widgetHeight + itemSpacing;
            add(createLabel("API URL:", col2X, currentY_right)); currentY_right += labelHeight;
            add(createTextBox(ModConfigs.API_URL, "Ollama: http://...\nOpenAI: https://...").setPosAndSize(col2X, currentY_right, colWidth, widgetHeight)); currentY_right += widgetHeight + itemSpacing;
            add(createLabel("API Key:", col2X, currentY_right)); currentY_right += labelHeight;
            add(createTextBox(ModConfigs.API_KEY, "Ignored when using Ollama.").setPosAndSize(col2X, currentY_right, colWidth, widgetHeight)); currentY_right += widgetHeight + itemSpacing;
            add(createLabel("Model Name:", col2X, currentY_right)); currentY_right += labelHeight;
            // The right column ends at 196: 26 after the header, 56 after the toggle, three
            // label-and-box pairs of 36 each up to 164, then the last pair without spacing.
            add(createTextBox(ModConfigs.MODEL_NAME, null).setPosAndSize(col2X, currentY_right, colWidth, widgetHeight)); currentY_right += widgetHeight;
            // The community section starts below whichever column is taller, here 196 + 10 = 206.
            int bottomY = Math.max(currentY_left, currentY_right) + padding;
            add(createHeader("Community Cache", col1X, bottomY, fullWidth)); bottomY += labelHeight + itemSpacing;
            add(createLabel("Load from file ('auto' or 'pl', 'de'):", col1X, bottomY)); bottomY += labelHeight;
            add(createTextBox(ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE, "e.g., 'pl' to load pl.json").setPosAndSize(col1X, bottomY, colWidth, widgetHeight));
            // Reloading reads the override value that the text box to its left has already written
            // to config, so it works without closing the screen first.
            Button reloadButton = new Button(this, Component.m_237113_("Reload Cache"), Icons.REFRESH) { @Override public void onClicked(MouseButton mouseButton) { CommunityCacheManager.reloadCommunityCache(); } };
            reloadButton.setPosAndSize(col2X, bottomY, colWidth, widgetHeight); add(reloadButton);
            // Gives the panel 330 by 264 (bottomY is 234, plus 20 plus 10); the screen's
            // alignWidgets centers the panel with these values, so the two must stay in step.
            ConfigScreen.this.mainPanel.setSize(fullWidth + padding * 2, bottomY + widgetHeight + padding);
        }

        // Left empty so the absolute positions set in addWidgets are kept.
        @Override
        public void alignWidgets() { }

        // Headers are 12 pixels high, the same as labelHeight used in the layout.
        private TextField createHeader(String text, int x, int y, int w) { TextField header = new TextField(this); header.setText(Component.m_237113_(text).m_130944_(ChatFormatting.BOLD, ChatFormatting.YELLOW)); header.setPosAndSize(x, y, w, 12); return header; }
        private Button createToggleButton(String label, ForgeConfigSpec.ConfigValue<Boolean> config) {
            return new Button(this, Component.m_237113_(label + config.get()), Icon.empty()) {
                // Flips the stored boolean, then rebuilds the title from the new value so it
                // reads, for example, "Enabled: false".
                @Override public void onClicked(MouseButton mouseButton) { config.set(!config.get()); setTitle(Component.m_237113_(label + config.get())); }
                // After the normal button drawing, the title is drawn 4 pixels in and vertically
                // centered; for a 20-pixel button and a 9-pixel font it sits (20 - 9) / 2 = 5
                // pixels down, in the theme's content color while hovered and white otherwise.
                @Override public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                    super.draw(graphics, theme, x, y, w, h);
                    Color4I textColor = isMouseOver() ? theme.getContentColor(getWidgetType()) : Color4I.WHITE;
                    theme.drawString(graphics, getTitle(), x + 4, y + (h - theme.getFontHeight()) / 2, textColor, 0);
                }
            };
        }
        private TextField createLabel(String text, int x, int y) { TextField label = new TextField(this); label.setText(text); label.setPos(x, y); return label; }
        // Every edit is written to the config value at once; a null tooltip shows no hover text,
        // and a tooltip with newlines, as used for the API URL, is shown as one line per part.
        private TextBox createTextBox(ForgeConfigSpec.ConfigValue<String> config, String tooltip) { TextBox textBox = new TextBox(this){ @Override public void onTextChanged(){ config.set(getText()); } @Override public void addMouseOverText(TooltipList list) { if (tooltip != null) { for (String line : tooltip.split("\n")) { list.add(Component.m_237113_(line)); } } } }; textBox.setText(config.get()); return textBox; }
    };

    /**
     * Draws nothing, so this screen adds no backdrop behind the panel.
     */
    @Override public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) { }
    @Override public void addWidgets() { add(mainPanel); }
    /**
     * Centers the panel; a 330-wide panel on a 480-wide screen is placed at x = 75.
     */
    @Override public void alignWidgets() { super.alignWidgets(); mainPanel.setPos((width - mainPanel.width) / 2, (height - mainPanel.height) / 2); }
    @Override public void onClosed() {
        super.onClosed();
        // Writes every value changed through this screen's widgets to the config file.
        ModConfigs.SPEC.save();
        // When the config screen is closed, re-trigger the translation of all cached UI text
        LocalizedUITranslator.translateAll();
        // The toast is shown only after saving and restarting the label translations.
        SimpleToast.info(Component.m_237115_("aiftbtranslator.toast.config_saved.title"), Component.m_237115_("aiftbtranslator.toast.config_saved.description"));
    }
}
