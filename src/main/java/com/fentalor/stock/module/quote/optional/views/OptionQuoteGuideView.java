/*
 * Builds its own flipper in code, holding a single login line, and stays hidden until refresh
 * decides. Callers reach the flipper through getMarquee to add lines or start flipping. resetFlip
 * brings back the line at index 0.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;

import route.RouteNavigator;

/**
 * The guide above a watchlist group: while the user is logged out, a line that leads to the login
 * (quotes need a session). Its lines flip in a marquee.
 */
public class OptionQuoteGuideView extends FrameLayout {

    private final ViewFlipper marquee;

    public OptionQuoteGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marquee = new ViewFlipper(context);
        addView(marquee, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView login = new TextView(context);
        login.setText(R.string.opt_guide_login);
        login.setGravity(Gravity.CENTER_VERTICAL);
        login.setTextColor(context.getColor(R.color.colorPrimary));
        // 8 dp in pixels, so the line gets 16 dp left and right and 8 dp above and below.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        login.setPadding(padding * 2, padding, padding * 2, padding);
        login.setOnClickListener(v -> RouteNavigator.navigate(getContext(), "fentaLor-goto://user_login"));
        marquee.addView(login);
        // Hidden from the start, so nothing shows before refresh reads the login state.
        setVisibility(GONE);
    }

    public ViewFlipper getMarquee() {
        return marquee;
    }

    /**
     * Back to the first line.
     */
    public void resetFlip() {
        // Index 0 is the login line added in the constructor.
        marquee.setDisplayedChild(0);
    }

    /**
     * Shows the guide that fits the group and the user now.
     */
    public void refresh(int groupId) {
        // Visibility rests on the login state alone, read at each call.
        setVisibility(SingleManager.getUserInfo().isLogin() ? GONE : VISIBLE);
    }
}
