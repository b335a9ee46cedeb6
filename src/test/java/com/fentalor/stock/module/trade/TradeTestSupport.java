package com.fentalor.stock.module.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.server.UserArea;

import java.util.ArrayList;
import java.util.List;

/**
 * What the trade tests share: a user with a fund account, and the rows a list shows.
 */
public final class TradeTestSupport {

    public static final String PHONE = "61234567";
    public static final String ACCOUNT = "80012345";

    private TradeTestSupport() {
    }

    public static UserArea.User userWithAccount(StubServer server) {
        UserArea.User user = server.user().register("852", PHONE);
        user.openAccount(ACCOUNT);
        return user;
    }

    /**
     * Lays the whole list out, as if the screen were tall enough for every row.
     */
    public static RecyclerView laidOut(RecyclerView list) {
        TestApp.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    /**
     * The texts of the views with the id, in order, over the list's rows.
     */
    public static List<String> texts(RecyclerView list, int id) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The row holding the text.
     */
    public static View row(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
