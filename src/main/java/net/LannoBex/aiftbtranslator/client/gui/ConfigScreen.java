/*
 * Builds a centred settings panel with a two-column grid of toggles and text boxes, plus a
 * community-cache row beneath, and each widget writes straight to its Forge config value as it
 * changes. Layout is computed once in the panel's addWidgets with fixed pixel sizes, and the panel
 * sizes itself from the final row; the screen only centres it. When the API URL contains
 * "llm7.io", a drop-down button fetches model names and fills the model box from a context menu.
 * Closing the screen saves the config spec, reruns the localized UI translation and shows a toast,
 * once per screen instance.
 */
package net.LannoBex.aiftbtranslator.client.gui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.SimpleToast;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.List;

import net.LannoBex.aiftbtranslator.client.cache.CommunityCacheManager;
import net.LannoBex.aiftbtranslator.client.util.LocalizedUITranslator;
import net.LannoBex.aiftbtranslator.config.ModConfigs;
import net.LannoBex.aiftbtranslator.core.TranslationClient;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

public class ConfigScreen extends BaseScreen {

    private final Panel mainPanel;
    /**
     * Guards onClosed so that its save, re-translation and toast run at most once for this screen
     * instance.
     */
    private boolean hasAlreadyClosed = false;

    public ConfigScreen() {
        mainPanel = new Panel(this) {
            // Kept as a field so the model menu callback can update the box text after a model is
            // picked.
            private TextBox modelNameTextBox;

            @Override
            public void addWidgets() {
                int PADDING = 10;
                int COLUMN_WIDTH = 150;
                int COLUMN_SPACING = 10;
                int WIDGET_HEIGHT = 20;
                int LABEL_HEIGHT = 12;
                int ITEM_SPACING = 4;
                // 310 px: two 150 px columns and the 10 px gap. The community header spans this
                // width, and the panel adds 10 px padding on each side for 330.
                int FULL_WIDTH = (COLUMN_WIDTH * 2) + COLUMN_SPACING;

                // Each column keeps its own running y, and each widget's height plus spacing is
                // added after the widget is placed.
                int currentY_left = PADDING;
                int col1X = PADDING;
                add(createHeader("aiftbtranslator.config.header.general", col1X, currentY_left, COLUMN_WIDTH));
                currentY_left += LABEL_HEIGHT + ITEM_SPACING;
                add(createToggleButton("aiftbtranslator.config.label.enabled", ModConfigs.ENABLE_TRANSLATION).setPosAndSize(col1X, currentY_left, COLUMN_WIDTH, WIDGET_HEIGHT));
                currentY_left += WIDGET_HEIGHT + ITEM_SPACING;
                add(createToggleButton("aiftbtranslator.config.label.summarize", ModConfigs.SUMMARIZE_LONG_TEXT).setPosAndSize(col1X, currentY_left, COLUMN_WIDTH, WIDGET_HEIGHT));
                currentY_left += WIDGET_HEIGHT + ITEM_SPACING;
                add(createToggleButton("aiftbtranslator.config.label.on_demand", ModConfigs.ON_DEMAND_MODE).setPosAndSize(col1X, currentY_left, COLUMN_WIDTH, WIDGET_HEIGHT));
                currentY_left += WIDGET_HEIGHT + ITEM_SPACING;
                // No increment follows this last toggle, so currentY_left ends at its top rather
                // than its bottom: 10, then 26 after the header, then 50, 74 and finally 98.
                add(createToggleButton("aiftbtranslator.config.label.no_eng_to_eng", ModConfigs.DISABLE_ENGLISH_TO_ENGLISH).setPosAndSize(col1X, currentY_left, COLUMN_WIDTH, WIDGET_HEIGHT));

                int currentY_right = PADDING;
                // 170 px: 10 px padding, the 150 px first column and the 10 px gap.
                int col2X = PADDING + COLUMN_WIDTH + COLUMN_SPACING;
                add(createHeader("aiftbtranslator.config.header.api", col2X, currentY_right, COLUMN_WIDTH + 10));
                currentY_right += LABEL_HEIGHT + ITEM_SPACING;
                add(createToggleButton("aiftbtranslator.config.label.use_ollama", ModConfigs.USE_OLLAMA).setPosAndSize(col2X, currentY_right, COLUMN_WIDTH, WIDGET_HEIGHT));
                // Uses the 10 px padding instead of the 4 px spacing, leaving a wider gap before
                // the first labelled text box.
                currentY_right += WIDGET_HEIGHT + PADDING;
                add(createLabel("aiftbtranslator.config.label.target_language", col2X, currentY_right));
                currentY_right += LABEL_HEIGHT;
                add(createTextBox(ModConfigs.TARGET_LANGUAGE, "aiftbtranslator.config.tooltip.target_language").setPosAndSize(col2X, currentY_right, COLUMN_WIDTH, WIDGET_HEIGHT));
                currentY_right += WIDGET_HEIGHT + ITEM_SPACING;
                add(createLabel("aiftbtranslator.config.label.api_url", col2X, currentY_right));
                currentY_right += LABEL_HEIGHT;
                add(createTextBox(ModConfigs.API_URL, "aiftbtranslator.config.tooltip.api_url").setPosAndSize(col2X, currentY_right, COLUMN_WIDTH, WIDGET_HEIGHT));
                currentY_right += WIDGET_HEIGHT + ITEM_SPACING;
                add(createLabel("aiftbtranslator.config.label.api_key", col2X, currentY_right));
                currentY_right += LABEL_HEIGHT;
                add(createTextBox(ModConfigs.API_KEY, "aiftbtranslator.config.tooltip.api_key").setPosAndSize(col2X, currentY_right, COLUMN_WIDTH, WIDGET_HEIGHT));
                currentY_right += WIDGET_HEIGHT + ITEM_SPACING;
                add(createLabel("aiftbtranslator.config.label.model_name", col2X, currentY_right));
                currentY_right += LABEL_HEIGHT;
                // Passing null gives the model box no hover tooltip.
                modelNameTextBox = createTextBox(ModConfigs.MODEL_NAME, null);

                // A plain substring test on the URL as it stands when the widgets are built;
                // whether the button exists is fixed for this build of the panel.
                boolean isLLM7Provider = ModConfigs.API_URL.get().contains("llm7.io");
                // Makes room for the square button and a 2 px gap: 150 - 20 - 2 = 128. The button
                // then sits at 170 + 128 + 2 = 300 and ends at 320, the same right edge as the
                // other right-column widgets.
                int modelBoxWidth = isLLM7Provider ? COLUMN_WIDTH - WIDGET_HEIGHT - 2 : COLUMN_WIDTH;

                modelNameTextBox.setPosAndSize(col2X, currentY_right, modelBoxWidth, WIDGET_HEIGHT);
                add(modelNameTextBox);

                if (isLLM7Provider) {
                    Button selectModelButton = new Button(this, Component.m_237119_(), Icons.DOWN) {
                        @Override
                        public void onClicked(MouseButton button) {
                            SimpleToast.info(Component.m_237115_("aiftbtranslator.toast.models_fetching.title"), Component.m_237119_());
                            // The callback runs on the executor passed as the second argument, not
                            // on whichever thread completed the fetch.
                            TranslationClient.fetchLLM7Models().whenCompleteAsync((models, throwable) -> {
                                // The throwable is tested first because a failed fetch delivers a
                                // null models list, which must not reach isEmpty.
                                if (throwable != null || models.isEmpty()) {
                                    SimpleToast.error(Component.m_237115_("aiftbtranslator.toast.models_error.title"), Component.m_237115_("aiftbtranslator.toast.models_error.description"));
                                    return;
                                }
                                List<ContextMenuItem> menuItems = new ArrayList<>();
                                for (String modelId : models) {
                                    // Both the config and the box are updated, since the box
                                    // copies the config value only when it is created.
                                    menuItems.add(new ContextMenuItem(Component.m_237113_(modelId), Icon.empty(), b -> {
                                        ModConfigs.MODEL_NAME.set(modelId);
                                        modelNameTextBox.setText(modelId);
                                        SimpleToast.info(Component.m_237115_("aiftbtranslator.toast.model_selected.title"), Component.m_237110_("aiftbtranslator.toast.model_selected.description", modelId));
                                    }));
                                }
                                getGui().openContextMenu(menuItems);
                            }, Minecraft.m_91087_());
                        }
                    };
                    selectModelButton.setPosAndSize(col2X + modelBoxWidth + 2, currentY_right, WIDGET_HEIGHT, WIDGET_HEIGHT);
                    add(selectModelButton);
                }

                // Starts the community section two widget heights below the lower running y:
                // max(98, 212) + 40 = 252 with this layout.
                int bottomY = Math.max(currentY_left, currentY_right) + (WIDGET_HEIGHT * 2);
                add(createHeader("aiftbtranslator.config.header.community", col1X, bottomY, FULL_WIDTH));
                bottomY += LABEL_HEIGHT + ITEM_SPACING;
                add(createLabel("aiftbtranslator.config.label.community_override", col1X, bottomY));
                bottomY += LABEL_HEIGHT;
                add(createTextBox(ModConfigs.COMMUNITY_LANGUAGE_OVERRIDE, "aiftbtranslator.config.tooltip.community_override").setPosAndSize(col1X, bottomY, COLUMN_WIDTH, WIDGET_HEIGHT));
                // Placed in the right column on the same row as the override box.
                Button reloadButton = new Button(this, Component.m_237115_("aiftbtranslator.config.button.reload_cache"), Icons.REFRESH) {
                    @Override
                    public void onClicked(MouseButton button) {
                        // Reloads using the current override text at once, because every keystroke
                        // in the override box has already been written to the config.
                        CommunityCacheManager.reloadCommunityCache();
                    }
                };
                reloadButton.setPosAndSize(col2X, bottomY, COLUMN_WIDTH, WIDGET_HEIGHT);
                add(reloadButton);

                // The height comes from the last row, 280 + 20 + 10 = 310, and the width is 310 +
                // 20 = 330; ConfigScreen.this.mainPanel is this same panel.
                ConfigScreen.this.mainPanel.setSize(FULL_WIDTH + (PADDING * 2), bottomY + WIDGET_HEIGHT + PADDING);
            }

            @Override
            public void alignWidgets() {}

            private TextField createHeader(String i18nKey, int x, int y, int width) {
                TextField header = new TextField(this);
                header.setText(Component.m_237115_(i18nKey).m_130944_(ChatFormatting.BOLD, ChatFormatting.YELLOW));
                header.setPosAndSize(x, y, width, 12);
                return header;
            }

            private Button createToggleButton(String i18nKey, ForgeConfigSpec.ConfigValue<Boolean> config) {
                // The config value is passed as the translation argument, so the label shows the
                // current true or false state.
                return new Button(this, Component.m_237110_(i18nKey, config.get()), Icon.empty()) {
                    @Override
                    public void onClicked(MouseButton button) {
                        // Flips the value and then rebuilds the title, since the existing title
                        // component still holds the value it was built with.
                        config.set(!config.get());
                        setTitle(Component.m_237110_(i18nKey, config.get()));
                    }

                    @Override
                    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                        super.draw(graphics, theme, x, y, w, h);
                        // The text is white unless hovered, when the theme's content colour is
                        // used; it is drawn 4 px from the left and centred vertically.
                        Color4I textColor = isMouseOver() ? theme.getContentColor(getWidgetType()) : Color4I.WHITE;
                        theme.drawString(graphics, getTitle(), x + 4, y + (h - theme.getFontHeight()) / 2, textColor, 0);
                    }
                };
            }

            private TextField createLabel(String i18nKey, int x, int y) {
                TextField label = new TextField(this);
                label.setText(Component.m_237115_(i18nKey));
                label.setPos(x, y);
                return label;
            }

            private TextBox createTextBox(ForgeConfigSpec.ConfigValue<String> config, @org.jetbrains.annotations.Nullable String tooltipKey) {
                TextBox textBox = new TextBox(this) {
                    @Override
                    public void onTextChanged() {
                        // Every edit is written to the config value at once; it reaches disk only
                        // when onClosed saves the spec.
                        config.set(getText());
                    }

                    @Override
                    public void addMouseOverText(TooltipList list) {
                        if (tooltipKey != null) {
                            String tooltipText = Component.m_237115_(tooltipKey).getString();
                            // Splits the translated tooltip on newline characters so that each
                            // part becomes its own tooltip line.
                            for (String line : tooltipText.split("\n")) {
                                list.add(Component.m_237113_(line));
                            }
                        }
                    }
                };
                textBox.setText(config.get());
                return textBox;
            }
        };
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        // Intentionally draws no background.
    }

    @Override
    public void addWidgets() {
        add(mainPanel);
    }

    @Override
    public void alignWidgets() {
        super.alignWidgets();
        // Centres using the size set in addWidgets; for example, a 480-wide screen and a 330-wide
        // panel put the panel at x = 75.
        mainPanel.setPos((width - mainPanel.width) / 2, (height - mainPanel.height) / 2);
    }

    @Override
    public void onClosed() {
        // Returns early on repeat calls so that the config is saved and the toast shown at most
        // once.
        if (hasAlreadyClosed) return;
        hasAlreadyClosed = true;

        super.onClosed();

        ModConfigs.SPEC.save();
        LocalizedUITranslator.translateAll();
        SimpleToast.info(Component.m_237115_("aiftbtranslator.toast.config_saved.title"), Component.m_237115_("aiftbtranslator.toast.config_saved.description"));
    }
}
