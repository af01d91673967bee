package com.melbenex.mobi;

/**
 * The 4x3 variant of the widget: the same views, on a larger area (xml/kibo_widget_43_info).
 */
public class KiboWidgetProvider43 extends KiboWidgetProvider {

    @Override
    public int getWidgetId() {
        return 2;
    }

    @Override
    public String getWidgetName() {
        return "KiboWidget43";
    }
}
