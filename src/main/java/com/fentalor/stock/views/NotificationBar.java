/*
 * Keeps an ordered list of MarqueeItem and shows only its first entry, in one TextView. Every list
 * change runs refresh, which restyles and fills the text, or hides the bar when the list is empty.
 * refresh never makes the bar visible; only showMarqueeNotification, the two Datas methods and
 * showNetNotification do. A network notice sets a flag that freezes refresh and blocks taps until
 * dismissNetNotification clears it and redraws the first item.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice bar at the top of a screen. It shows the first of its marquee items, on as many lines
 * as the item's strategy allows (one scrolling line by default).
 */
public class NotificationBar extends FrameLayout {

    private final List<MarqueeItem> marqueeList = new ArrayList<>();
    private final TextView marqueeTv;
    private int marqueeMaxLine;
    private OnMarqueeListener<? super MarqueeItem> marqueeListener;
    /**
     * True while the network notice replaces the item text; refresh and the tap handler both check
     * it.
     */
    private boolean netNotification;

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_notification_bar, this, true);
        marqueeTv = findViewById(R.id.notification_marquee_tv);
        // Stays hidden until an item or the network notice is set.
        setVisibility(View.GONE);
        marqueeTv.setOnClickListener(v -> {
            if (marqueeListener != null && !netNotification && !marqueeList.isEmpty()) {
                // The first item is always the one shown, so a tap always reports that item at
                // position 0.
                marqueeListener.onClick(marqueeList.get(0), 0);
            }
        });
    }

    /**
     * The lines an item gets when its strategy sets none (0: one scrolling line).
     */
    public void setMarqueeMaxLine(int maxLine) {
        marqueeMaxLine = maxLine;
    }

    /**
     * The space above and below the notice's text.
     */
    public void setVerticalMargin(int margin) {
        marqueeTv.setPadding(marqueeTv.getPaddingLeft(), margin, marqueeTv.getPaddingRight(), margin);
    }

    public void setOnMarqueeListener(OnMarqueeListener<? super MarqueeItem> listener) {
        marqueeListener = listener;
    }

    /**
     * The server's notices (items of a message response), shown at once.
     */
    public void setMarqueeDatasList(List<? extends MarqueeItem> items) {
        // Copies the wildcard list into the List of MarqueeItem that setMarqueeDataList needs.
        // That method copies the items again into its own list, so later changes to the caller's
        // list do not reach the bar.
        setMarqueeDataList(new ArrayList<>(items));
        showMarqueeNotification();
    }

    public void hideMarqueeNotification() {
        // Clearing the list, rather than only hiding the bar, means a later
        // showMarqueeNotification keeps the bar hidden until new items arrive.
        clearMarqueeList();
    }

    /**
     * The network is lost: the bar says so in place of its notices until dismissNetNotification.
     */
    public void showNetNotification() {
        netNotification = true;
        marqueeTv.setText(R.string.network_unavailable);
        setVisibility(View.VISIBLE);
    }

    public void dismissNetNotification() {
        netNotification = false;
        // Redraws the first item, or hides the bar when none is left; it never makes the bar
        // visible again.
        refresh();
    }

    public void setMarqueeDataList(List<MarqueeItem> items) {
        marqueeList.clear();
        if (items != null) {
            marqueeList.addAll(items);
        }
        // An empty or null list hides the bar, but a non-empty one does not show it.
        refresh();
    }

    /**
     * Puts the items in place of those of the same type (a kind of notice the screen keeps apart)
     * and shows the bar.
     */
    public void addMarqueeDatasList(List<? extends MarqueeItem> items, int type) {
        removeMarqueeDataFromType(type);
        for (MarqueeItem item : items) {
            // Tags the caller's item objects in place with the type, so that
            // removeMarqueeDataFromType can find them later.
            item.dataType = type;
            marqueeList.add(item);
        }
        refresh();
        showMarqueeNotification();
    }

    public void removeMarqueeDataFromType(int type) {
        marqueeList.removeIf(item -> item.dataType == type);
        refresh();
    }

    public void clearMarqueeList() {
        marqueeList.clear();
        refresh();
    }

    /**
     * Shows the bar when it holds an item.
     */
    public void showMarqueeNotification() {
        setVisibility(marqueeList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void dismissMarqueeNotification() {
        setVisibility(View.GONE);
    }

    private void refresh() {
        if (netNotification) {
            return;
        }
        if (marqueeList.isEmpty()) {
            marqueeTv.setText("");
            setVisibility(View.GONE);
            return;
        }
        MarqueeItem item = marqueeList.get(0);
        // A strategy's max line wins over the bar's default. With no strategy and the default of
        // 0, or any value up to 1, the text is a single scrolling line. A strategy that gives 3
        // wraps the text to three lines ending in an ellipsis.
        int maxLine = item.strategy == null ? marqueeMaxLine : item.strategy.getMaxLine();
        if (maxLine > 1) {
            marqueeTv.setSingleLine(false);
            marqueeTv.setMaxLines(maxLine);
            marqueeTv.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            marqueeTv.setSingleLine(true);
            marqueeTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A marquee TextView scrolls only while it is selected or focused.
            marqueeTv.setSelected(true);
        }
        marqueeTv.setText(item.content);
    }

    /**
     * One notice: its text, how it opens and the server's display strategy.
     */
    public static class MarqueeItem {
        private String content;
        private int openType;
        private MessageStrategy strategy;
        /**
         * Set only by addMarqueeDatasList, and kept apart from openType, which getType returns.
         */
        private int dataType;

        /**
         * How the notice opens when tapped (its open type).
         */
        public int getType() {
            return openType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setOpenType(int openType) {
            this.openType = openType;
        }

        public void setStrategy(MessageStrategy strategy) {
            this.strategy = strategy;
        }
    }

    /**
     * Taps on the bar's notice, and its closing.
     */
    public interface OnMarqueeListener<T> {
        void onClick(T item, int position);

        /**
         * Empty by default, so an implementation need only supply onClick.
         */
        default void onClose(T item, int position) {
        }
    }

    /**
     * A listener that takes the notice as a plain object.
     */
    public interface MarqueeListener extends OnMarqueeListener<Object> {
    }
}
