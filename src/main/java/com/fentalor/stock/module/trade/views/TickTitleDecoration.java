/*
 * An abstract RecyclerView decoration that reserves a 28dp gap above every row whose data item the
 * subclass marks as a group start, and draws that group's title in the gap. data must be the same
 * list the adapter shows, because adapter positions index into it. getItemOffsets makes the gap
 * and onDraw fills it for the visible children, both deciding through startsGroup.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Draws a group's title (a date) above each row that starts a group of the list.
 */
public abstract class TickTitleDecoration extends RecyclerView.ItemDecoration {

    private final List<?> data;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height = UIUtil.dip2px(28);

    public TickTitleDecoration(Context context, List<?> data) {
        this.data = data;
        paint.setTextSize(UIUtil.sp2px(13));
        paint.setColor(context.getColor(R.color.textColorSecond));
    }

    public abstract String getGroupTitle(Object data);

    public abstract boolean isGroupStart(Object data);

    private boolean startsGroup(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A position out of range counts as no group start. This covers NO_POSITION (-1) while a
        // row is being removed, and a list that has shrunk.
        return position >= 0 && position < data.size() && isGroupStart(data.get(position));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = startsGroup(view, parent) ? height : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (startsGroup(child, parent)) {
                String title = getGroupTitle(data.get(parent.getChildAdapterPosition(child)));
                // The text is drawn 16dp from the left, with its baseline one third of the gap
                // above the row's top; a gap of 84px puts it 28px above. A null title draws
                // nothing visible.
                c.drawText(title == null ? "" : title, UIUtil.dip2px(16), child.getTop() - height / 3f, paint);
            }
        }
    }
}
