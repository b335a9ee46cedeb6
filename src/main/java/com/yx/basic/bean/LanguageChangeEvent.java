/*
 * Immutable event carrying an int language type code, set once in the constructor and read with
 * getLanguageType.
 */
package com.yx.basic.bean;

/**
 * Posted when the user picks another language for the app.
 */
public class LanguageChangeEvent {

    private final int languageType;

    public LanguageChangeEvent(int languageType) {
        this.languageType = languageType;
    }

    public int getLanguageType() {
        return languageType;
    }
}
