/*
 * SkinLoader calls onStart, then exactly one of onSuccess or onFailed.
 */
package skinlistener;

/**
 * Hears how a skin load goes.
 */
public interface SkinLoadListener {

    void onStart();

    void onSuccess();

    void onFailed(String errMsg);
}
