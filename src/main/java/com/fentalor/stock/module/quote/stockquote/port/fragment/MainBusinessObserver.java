/*
 * Receives the main-business response after FinanceFragment's doOnNext has refilled its list, and
 * updates that fragment's business section through the package-private static accessors.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse.ListBean;
import com.fentalor.stock.utils.CollectionUtils;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.NetUtil;

import io.reactivex.rxjava3.disposables.Disposable;

import observer.ResponseObserver;

class MainBusinessObserver extends ResponseObserver<BaseResponse> {
    final FinanceFragment fragment;

    MainBusinessObserver(FinanceFragment fragment) {
        this.fragment = fragment;
    }

    private boolean matchesCheckedCategory(ListBean bean) {
        return Check.isEquals(bean.classification, FinanceFragment.getCategoryNames(fragment).get(FinanceFragment.getTitleRadioGroup(fragment).getCheckedRadioButtonId()));
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (NetUtil.isNetWorkConnected(fragment.getContext())) {
            FinanceFragment.getBusinessState(fragment).showErrorView();
        } else {
            FinanceFragment.getBusinessState(fragment).showTimeoutView();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Hands the subscription to the fragment so a new load or onDestroyView can dispose it.
        FinanceFragment.setDisposable(fragment, d);
    }

    @Override
    public void onNext(BaseResponse response) {
        // Success with data shows the category for the checked tab and only then enables tab
        // switching; success without data shows the empty view, and failure shows the error view.
        if (response.isSuccess()) {
            if (response.getData() != null) {
                ListBean listBean = CollectionUtils.find(FinanceFragment.getBusinessList(fragment), bean -> matchesCheckedCategory(bean));
                FinanceFragment.showMainBusinessFor(fragment, listBean);
                FinanceFragment.setDataLoaded(fragment, true);
            } else {
                FinanceFragment.getBusinessState(fragment).showEmptyView();
            }
        } else {
            FinanceFragment.getBusinessState(fragment).showErrorView();
        }
    }
}
