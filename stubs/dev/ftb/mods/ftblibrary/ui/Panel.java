// Stand-in for FTB Library's panel, not the real class: a widget holding widgets, rebuilt by
// addWidgets and placed by alignWidgets.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.List;

public abstract class Panel extends Widget {
    private final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void add(Widget widget) {
        widgets.add(widget);
    }

    public void refreshWidgets() {
        widgets.clear();
        addWidgets();
        for (Widget widget : widgets) {
            if (widget instanceof Panel panel) panel.refreshWidgets();
        }
        alignWidgets();
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        for (Widget widget : widgets) {
            if (widget.isMouseOver()) widget.addMouseOverText(list);
        }
    }
}
