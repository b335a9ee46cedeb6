/*
 * preview puts a list of path strings and an index into the intent. initBaseView reads them back,
 * titles the page as the 1-based position over the count, and loads that one path into an
 * ImageView added to the option-list container. Only the chosen picture is shown.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;

import java.util.ArrayList;

/**
 * Shows one of the picked pictures (extra position of the paths) full width.
 */
public class PhotoViewActivity extends BaseActivity {

    /**
     * paths goes in as a string-list extra, so every element must be a String for the read in
     * initBaseView to work.
     */
    public static void preview(Activity activity, ArrayList paths, int position) {
        activity.startActivity(new Intent(activity, PhotoViewActivity.class)
                .putStringArrayListExtra("paths", paths).putExtra("position", position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_list;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        ArrayList<String> paths = getIntent().getStringArrayListExtra("paths");
        int position = getIntent().getIntExtra("position", 0);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle((position + 1) + "/" + paths.size());
        ImageView image = new ImageView(this);
        // Adjusting the view bounds lets the image keep its aspect ratio at full width.
        image.setAdjustViewBounds(true);
        ImageLoader.load(this, paths.get(position), image);
        ((LinearLayout) findViewById(R.id.option_container)).addView(image);
    }
}
