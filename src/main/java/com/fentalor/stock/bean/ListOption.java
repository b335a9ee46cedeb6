/*
 * Holds a sheet row's text and hint, both set in the constructor and returned as given, null
 * included.
 */
package com.fentalor.stock.bean;

/**
 * A row of a bottom option sheet: its text and a hint beside it.
 */
public class ListOption {

    private String text;
    private String hint;

    public ListOption(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    public String getText() {
        return text;
    }

    public String getHint() {
        return hint;
    }
}
