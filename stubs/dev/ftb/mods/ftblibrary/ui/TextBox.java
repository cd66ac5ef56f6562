// Stand-in for FTB Library's text box, not the real class: each typed character changes its text.
package dev.ftb.mods.ftblibrary.ui;

public class TextBox extends Widget {
    private String text = "";

    public TextBox(Panel panel) {
        super(panel);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        onTextChanged();
    }

    public void charTyped(char c) {
        setText(text + c);
    }

    public void onTextChanged() {}
}
