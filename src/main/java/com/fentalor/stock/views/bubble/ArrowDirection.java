/*
 * Four arrow placements; the CENTER forms ignore the set arrow position.
 */
package com.fentalor.stock.views.bubble;

/**
 * Where a BubbleLayout's arrow sits: on its top or bottom edge, at the arrow position or centred.
 */
public enum ArrowDirection {
    TOP,
    TOP_CENTER,
    BOTTOM,
    BOTTOM_CENTER
}
