/*
 * Builds a popup window whose content is a bubble around a vertical list with dividers, sized to
 * its content. A subclass fills mData in initItemData, attaches an adapter to mRecyclerView and
 * reports picks through mCallback. getRealHeight works out the popup's height from the item count,
 * so a caller can place it.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.bubble.BubbleLayout;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A bubble popup holding a list of items (mData), one row per item; a subclass sets the adapter
 * and tells mCallback which row was picked.
 */
public class BasePopup extends PopupWindow {

    protected RecyclerView mRecyclerView;
    protected BubbleLayout mBubbleLayout;
    protected List<Object> mData = new ArrayList<>();
    protected OnItemSelectedCallback mCallback;

    public BasePopup(Context context) {
        super(context);
        mBubbleLayout = new BubbleLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // The list fills the bubble's width and wraps its height; the bubble in turn wraps inside
        // a plain frame that becomes the window's content.
        mBubbleLayout.addView(mRecyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(context);
        root.addView(mBubbleLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background leaves only the bubble visible. With outside touch and focus
        // enabled, a tap outside the popup or the back key closes it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers and constructor body.
        initItemData(context);
    }

    /**
     * Fills mData; called once while the popup is built.
     */
    protected void initItemData(Context context) {
    }

    public void setCallback(OnItemSelectedCallback callback) {
        mCallback = callback;
    }

    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(40);
    }

    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(100);
    }

    /**
     * The height the popup takes on screen: its rows, the arrow and the shadow.
     */
    public int getRealHeight(Context context) {
        // Example: three rows at 40dp give 120dp, plus the arrow, plus the shadow counted once for
        // each side.
        return mData.size() * getItemHeight(context) + mBubbleLayout.getArrowHeight()
                + mBubbleLayout.getShadowSize() * 2;
    }

    public interface OnItemSelectedCallback {
        void onItemSelected(int position, Object item);
    }
}
