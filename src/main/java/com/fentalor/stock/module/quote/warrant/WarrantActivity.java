/*
 * Hosts a WarrantFragment that gets the launch intent's extras as its arguments and the code and
 * market as its stock. launch starts it with CLEAR_TOP and SINGLE_TOP, so when an instance is
 * already on top it receives onNewIntent instead of a new one being created. That existing
 * instance then passes only the new code and market to its fragment.
 */
package com.fentalor.stock.module.quote.warrant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * The warrants and CBBCs of an underlying (all of them without one), in WarrantFragment. Opened
 * again from its own underlying search, it takes the new underlying.
 */
public class WarrantActivity extends BaseActivity {

    private static final String KEY_CODE = "key_code";
    private static final String KEY_MARKET = "key_market";
    /**
     * Set in initBaseView; onNewIntent relies on it already being there.
     */
    private WarrantFragment fragment;

    /**
     * @param name       the underlying's name, when known
     * @param warrantType the type the list opens with (0: all)
     * @param sortType   the sort the list opens with
     */
    public static void launch(Context context, String code, String market, String name, int warrantType,
                              int sortType, boolean fromAll, boolean showCbAd) {
        Bundle args = new Bundle();
        args.putInt("key_warrant_type", sortType);
        args.putBoolean("is_from_all", fromAll);
        args.putBoolean("KEY_SHOW_CB_AD", showCbAd);
        context.startActivity(new Intent(context, WarrantActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(KEY_CODE, code)
                .putExtra(KEY_MARKET, market)
                .putExtras(args));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant;
    }

    @Override
    protected void initBaseView() {
        fragment = new WarrantFragment();
        fragment.setArguments(getIntent().getExtras());
        fragment.setStock(getIntent().getStringExtra(KEY_CODE), getIntent().getStringExtra(KEY_MARKET));
        // commitNow adds the fragment synchronously rather than on a later pass.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitNow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's other extras, such as the sort and the flags, are not handed on; the
        // fragment's arguments stay those of the first launch.
        fragment.setStock(intent.getStringExtra(KEY_CODE), intent.getStringExtra(KEY_MARKET));
    }
}
