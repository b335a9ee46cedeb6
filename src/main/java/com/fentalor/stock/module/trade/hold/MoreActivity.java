/*
 * Shows two four-column function grids from a HomeFunctionModel built for the market and isHome
 * flag in the intent. The home grid mirrors the model's home functions, minus its "more" entry,
 * copied into homeFunctions. The lower grid lists the model's sorted functions followed by the
 * server's extra ones. In edit mode, toggled from tv_edit, a tap in the home grid moves that
 * function to the front. Leaving edit mode saves homeFunctions as the new order and asks the model
 * to publish the home list again.
 */
package com.fentalor.stock.module.trade.hold;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse;
import com.fentalor.stock.module.trade.hold.model.HomeFunctionModel;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;

import java.util.ArrayList;
import java.util.List;

import homefunction.HomeFunctionItem;

/**
 * Every function: the grid's ones on top, then all. While editing, a tap on a grid function moves
 * it first instead of opening it; done saves the grid's new order.
 */
public class MoreActivity extends BaseActivity {

    private static final String KEY_MARKET = "key_market";
    private static final String KEY_IS_HOME = "key_is_home";

    private HomeFunctionModel model;
    /**
     * Owned by this screen: refilled on every home-function emission and reordered in place while
     * editing.
     */
    private final List<Object> homeFunctions = new ArrayList<>();
    private SlimAdapter homeAdapter;
    private TextView editText;

    public static void start(Activity activity, String market, boolean isHome) {
        start(activity, MoreActivity.class, market, isHome);
    }

    /**
     * Protected so a subclass can launch its own class with the same two extras.
     */
    protected static void start(Activity activity, Class<?> screen, String market, boolean isHome) {
        activity.startActivity(new Intent(activity, screen).putExtra(KEY_MARKET, market).putExtra(KEY_IS_HOME, isHome));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        model = new HomeFunctionModel(this, getIntent().getStringExtra(KEY_MARKET), getIntent().getBooleanExtra(KEY_IS_HOME, false));
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.more));
        titleBar.setLeftViewOnClickListener(v -> finish());
        editText = findViewById(R.id.tv_edit);
        editText.setOnClickListener(v -> toggleEditing());
        homeAdapter = functionAdapter(findViewById(R.id.rv_home_functions), true);
        SlimAdapter allAdapter = functionAdapter(findViewById(R.id.rv_all_functions), false);
        model.getHomeFunctions().observe(this, list -> {
            homeFunctions.clear();
            for (Object item : list) {
                // Compared by reference, so only the very object getMore returns is left out.
                if (item != model.getMore()) {
                    homeFunctions.add(item);
                }
            }
            homeAdapter.updateData(homeFunctions);
        });
        model.getMoreFunctions().observe(this, more -> {
            // A copy, so adding the server functions leaves the model's sorted list as it was.
            List<Object> all = new ArrayList<>(model.getSortedFunctions());
            if (more != null) {
                // When there are no server functions, only the sorted ones are shown.
                all.addAll(more);
            }
            allAdapter.updateData(all);
        });
        model.notifyUpdateHomeFunctions(false);
        model.requestMoreFunctions(false);
    }

    /**
     * Both grids share these row types. The home flag is captured in each click so onFunctionClick
     * knows which grid was tapped. String rows get no click.
     */
    private SlimAdapter functionAdapter(RecyclerView recyclerView, boolean home) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        return SlimAdapter.create()
                .register(R.layout.item_home_function, HomeFunctionItem.class, (item, injector) -> injector
                        .text(R.id.tv_function_title, item.getTitle())
                        .image(R.id.iv_function_icon, item.getIconRes())
                        .clicked(R.id.tv_function_title, v -> onFunctionClick(item, home, v)))
                .register(R.layout.item_home_function, SystemConfigOtherResponse.MoreFunction.class, (item, injector) -> injector
                        .text(R.id.tv_function_title, item.getName())
                        .image(R.id.iv_function_icon, R.drawable.more)
                        .clicked(R.id.tv_function_title, v -> onFunctionClick(item, home, v)))
                .register(R.layout.item_order_title, String.class, (item, injector) -> injector.text(R.id.tv_order_title, item))
                .attachTo(recyclerView);
    }

    /**
     * While editing, a tap in the home grid moves the item to the front: [A, B, C] with C tapped
     * becomes [C, A, B]. Taps in the lower grid do nothing while editing. Otherwise a
     * HomeFunctionItem runs its own click, and anything else is taken as a server function and
     * opened as a web page.
     */
    private void onFunctionClick(Object item, boolean home, android.view.View view) {
        if (model.isEditing()) {
            if (home) {
                homeFunctions.remove(item);
                homeFunctions.add(0, item);
                homeAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (item instanceof HomeFunctionItem) {
            ((HomeFunctionItem) item).getOnClick().onClick(view);
        } else {
            SystemConfigOtherResponse.MoreFunction function = (SystemConfigOtherResponse.MoreFunction) item;
            CommonWebViewActivity.start(this, function.getName(), HttpDomainPath.buildWebUrl(function.getUrl()));
        }
    }

    /**
     * Leaving edit mode saves homeFunctions and asks for the home list again, so the observer
     * refills homeFunctions in the saved order. Entering edit mode only flips the flag and
     * relabels the button to done.
     */
    private void toggleEditing() {
        boolean editing = !model.isEditing();
        model.setEditing(editing);
        editText.setText(editing ? R.string.done : R.string.edit);
        if (!editing) {
            model.saveHomeFunctionOrder(homeFunctions);
            model.notifyUpdateHomeFunctions(false);
        }
    }
}
