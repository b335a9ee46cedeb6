/*
 * Shows a page's banners in a ViewFlipper that is the layout's root. initBaseView sizes the strip
 * from the screen width and the ratio argument, hides it, and asks MarketLoader for the page
 * type's banners. A successful reply goes to showBanners, which rebuilds one image per banner and
 * starts flipping when there are two or more. The arguments set by newInstance are the only
 * configuration.
 */
package com.fentalor.stock.banner;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.utils.ImageLoader;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

/**
 * The banners of a page, one after another every interval, in a strip of the given width:height
 * ratio ("5:1"); a tap opens the banner's link. Hidden while the page has none.
 */
public class BannersFragment extends BaseFragment {

    private ViewFlipper flipper;

    /**
     * interval is in milliseconds, the unit ViewFlipper uses, and ratio is width:height as two
     * integers.
     */
    public static BannersFragment newInstance(int pageType, String ratio, long interval) {
        Bundle args = new Bundle();
        args.putInt("page_type", pageType);
        args.putString("ratio", ratio);
        args.putLong("interval", interval);
        BannersFragment fragment = new BannersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initBaseView(View root) {
        // The layout's root view must be a ViewFlipper, or this cast throws.
        flipper = (ViewFlipper) root;
        // The interval is narrowed to int, so a value above Integer.MAX_VALUE milliseconds would
        // wrap.
        flipper.setFlipInterval((int) requireArguments().getLong("interval"));
        // The default applies only when no ratio was stored. A ratio without ':' or with
        // non-numbers throws here or below, and a zero width part divides by zero.
        String[] ratio = requireArguments().getString("ratio", "5:1").split(":");
        int width = getResources().getDisplayMetrics().widthPixels;
        // Height follows the whole screen width, not the parent's, with integer division: a 1080
        // px screen and "5:1" give 1080 * 1 / 5 = 216 px.
        flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                width * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0])));
        // Hidden until a reply with banners arrives; a failed reply leaves it hidden.
        flipper.setVisibility(View.GONE);
        // bindToLifecycle ends the subscription with the fragment, so a late reply does not touch
        // a destroyed view.
        new MarketLoader().getBanners(requireArguments().getInt("page_type"))
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<List<BannerBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<BannerBean>> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            showBanners(response.getData());
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_banners;
    }

    private void showBanners(List<BannerBean> banners) {
        // Cleared first, so a second reply replaces the banners instead of adding to them.
        flipper.removeAllViews();
        for (BannerBean banner : banners) {
            ImageView image = new ImageView(mActivity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(banner.title);
            ImageLoader.load(mActivity, banner.imageUrl, R.drawable.bg_banner_placeholder, image);
            // Each image keeps its own banner, so a tap opens that banner's jumpUrl whichever one
            // is showing.
            image.setOnClickListener(v -> SingleManager.getGotoNativeTools().startActivity(mActivity, banner.jumpUrl));
            flipper.addView(image);
        }
        flipper.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        // A single banner has nothing to flip to, so flipping starts only with two or more.
        if (banners.size() > 1) {
            flipper.startFlipping();
        }
    }
}
