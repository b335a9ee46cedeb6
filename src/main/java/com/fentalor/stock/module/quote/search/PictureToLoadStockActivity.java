/*
 * Opens a screen whose one button asks the system for a picture through ACTION_GET_CONTENT. The
 * result is matched by REQUEST_PICTURE. A picture picked with RESULT_OK leads only to a short
 * toast; the returned data is not read.
 */
package com.fentalor.stock.module.quote.search;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;

/**
 * Imports watchlist stocks from a picture of a stock list: the user picks a picture from the
 * gallery. Reading stock codes off a picture needs a text recogniser, which the app has none of
 * here, so a picked picture yields no stocks.
 */
public class PictureToLoadStockActivity extends BaseActivity {

    private static final int REQUEST_PICTURE = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PictureToLoadStockActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_to_load_stock;
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.tv_choose_picture).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code shows nothing.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
            SingleManager.getTipTools().toastShort(getString(R.string.picture_import_none));
        }
    }
}
