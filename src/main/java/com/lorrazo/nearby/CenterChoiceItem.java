/*
 * A plain mutable holder: the setters only assign the fields, and CenterChoiceAdapter reads the
 * fields directly when it builds a row.
 */
package com.lorrazo.nearby;

/**
 * One row of the centre chooser: icon, label and whether it is the current choice.
 */
final class CenterChoiceItem {
    int icon;
    String label;
    boolean selected;

    void setIcon(int icon) {
        this.icon = icon;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
