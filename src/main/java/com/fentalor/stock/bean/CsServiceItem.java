/*
 * Immutable row of the customer-service sheet. type says how value is read, and all three fields
 * are set once in the constructor with no setters.
 */
package com.fentalor.stock.bean;

/**
 * A row of the customer-service sheet.
 */
public class CsServiceItem {

    private final int type;
    private final String title;
    private final String value;

    /**
     * @param type  1 phone, 2 online service, 3 email
     * @param value the number, the service URL or the address
     */
    public CsServiceItem(int type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
