/*
 * Ordering goes through these methods: getItemId names the entry and setSortPosition writes back
 * its new place.
 */
package com.fentalor.stock.bean;

/**
 * An entry of the function grid that the user can order: its id and its place.
 */
public interface ISortIconLabel {

    String getItemId();

    int getSortPosition();

    void setSortPosition(int position);
}
