/*
 * Carries the recommended feed's paging cursor. lastScore is an Object, so whatever is set goes
 * out as given, and it stays null until setLastScore is called.
 */
package com.fentalor.stock.module.information.api.request;

/**
 * The recommended feed's request: top asks for the first page, lastScore is the score of the
 * last news held (the cursor of the next page).
 */
public class CommendNewsRequestBody {
    private boolean top;
    private Object lastScore;

    public CommendNewsRequestBody(boolean top) {
        this.top = top;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setLastScore(Object lastScore) {
        this.lastScore = lastScore;
    }
}
