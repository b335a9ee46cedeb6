/*
 * Shows and edits the user's monitor push settings. On view setup it reads a cached industry
 * catalogue, asks the server for a newer one using the cached per-market versions, merges and
 * caches any newer market data, and then fetches the push settings list. That list sets the two
 * fixed switches for held and watchlist stocks, and it builds grouped switch rows for industry and
 * new-stock entries, naming each row from the catalogue or from string resources. Each switch
 * keeps its last confirmed status in a PushSettingTag. A user change that differs from that status
 * is posted to the server, then either saved into the tag or rolled back on the view.
 */
package com.fentalor.stock.module.quote.monitor;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.bean.Industry;
import com.fentalor.stock.module.quote.monitor.api.bean.IndustryLang;
import com.fentalor.stock.module.quote.monitor.api.bean.PushSettingTag;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;

/**
 * Push settings screen whose base class supplies the layout hook, view setup and lifecycle binding
 * for requests.
 */
public class MyMonitorPushActivity extends BaseActivity {

    /**
     * Fixed switch for held stocks, setting type 5; its tag is named "hold" and gets its status
     * from the settings response.
     */
    private IndicatorSwitchView holdSwitch;
    /**
     * Fixed switch for watchlist stocks, setting type 0; its tag is named "opt".
     */
    private IndicatorSwitchView optSwitch;
    private MonitorLoader monitorLoader = new MonitorLoader();

    /**
     * Industry catalogue merged from cache and server, used to name industry rows; stays null when
     * neither the cache nor the server supplied one.
     */
    private IndusTryListResponse industryList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_my_push_layout;
    }

    /**
     * Assigned only when the dynamic groups are built, after the settings response arrives.
     */
    private LinearLayout switchContainer;

    /**
     * Its switch area is hidden during setup and nothing else here touches it.
     */
    private IndicatorSwitchView holdOptSwitch;

    @Override
    protected void initBaseView() {
        super.initBaseView();
        holdOptSwitch = (IndicatorSwitchView) findViewById(R.id.hold_opt_switch_view);
        holdOptSwitch.getSwitchLayout().setVisibility(View.GONE);
        holdSwitch = (IndicatorSwitchView) findViewById(R.id.hold_switch_view);
        optSwitch = (IndicatorSwitchView) findViewById(R.id.opt_switch_view);
        // Tags are attached before any listener, because every change handler compares the new
        // state with the tag's status.
        PushSettingTag holdSwitchTag = new PushSettingTag();
        holdSwitchTag.setName("hold");
        holdSwitch.setTag(holdSwitchTag);
        PushSettingTag optSwitchTag = new PushSettingTag();
        optSwitchTag.setName("opt");
        optSwitch.setTag(optSwitchTag);

        // Starts the chain: industry catalogue first, then push settings, then the switch views.
        loadIndustryVersions();
    }

    /**
     * Reads the cached catalogue's versions for the current app language; with no cache all three
     * stay 0, so any positive server version counts as newer.
     */
    private void loadIndustryVersions() {
        industryList = NewsCache.getIndustryListResponse();
        int hsv = 0;
        int hkv = 0;
        int usv = 0;
        if (industryList != null) {
            hsv = industryList.getIndustryLangByLangType(Global.getAppLangType()).getHs().getVersion();
            hkv = industryList.getIndustryLangByLangType(Global.getAppLangType()).getHk().getVersion();
            usv = industryList.getIndustryLangByLangType(Global.getAppLangType()).getUs().getVersion();
        }
        final int hsVersion = hsv;
        final int hkVersion = hkv;
        final int usVersion = usv;
        requestIndustryList(hsVersion, hkVersion, usVersion);
    }

    /**
     * Sends the known versions to the server, which may return fresher market data; push settings
     * are loaded afterwards in most outcomes.
     */
    private void requestIndustryList(int hsVersion, int hkVersion, int usVersion) {
        monitorLoader.getIndusTryList(hsVersion, hkVersion, usVersion).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (industryList != null) {
                    loadPushSettings();
                }
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // A failed or empty response falls back to the cached catalogue under the same
                // rule as an error.
                if (response == null || !response.isSuccess()) {
                    if (industryList != null) {
                        loadPushSettings();
                    }
                    return;
                }
                IndusTryListResponse indusTryList = (IndusTryListResponse) response.getData();
                // Newness is judged from the server's cn language block against the cached
                // versions. Example: cached hs=3, hk=5, us=2 and server hs=4, hk=5, us=2 means
                // newer, and only hs is replaced below.
                boolean isNewerVersion = indusTryList != null && (
                        indusTryList.getCn().getHs().getVersion() > hsVersion
                                || indusTryList.getCn().getHk().getVersion() > hkVersion
                                || indusTryList.getCn().getUs().getVersion() > usVersion
                );
                if (isNewerVersion) {
                    // With no cache the whole server response becomes the catalogue.
                    if (industryList == null) {
                        industryList = indusTryList;
                    } else {
                        // Each newer market is copied into all three language blocks (cn, en, tc)
                        // together, so they keep the same version.
                        if (indusTryList.getCn().getHs().getVersion() > hsVersion) {
                            industryList.getCn().setHs(indusTryList.getCn().getHs());
                            industryList.getEn().setHs(indusTryList.getEn().getHs());
                            industryList.getTc().setHs(indusTryList.getTc().getHs());
                        }
                        if (indusTryList.getCn().getUs().getVersion() > usVersion) {
                            industryList.getCn().setUs(indusTryList.getCn().getUs());
                            industryList.getEn().setUs(indusTryList.getEn().getUs());
                            industryList.getTc().setUs(indusTryList.getTc().getUs());
                        }
                        if (indusTryList.getCn().getHk().getVersion() > hkVersion) {
                            industryList.getCn().setHk(indusTryList.getCn().getHk());
                            industryList.getEn().setHk(indusTryList.getEn().getHk());
                            industryList.getTc().setHk(indusTryList.getTc().getHk());
                        }
                    }
                    // Saved so the next visit sends the updated versions and gets no repeat
                    // download.
                    NewsCache.saveIndustryListResponse(industryList);
                }
                // Runs whether or not anything was newer.
                loadPushSettings();
            }
        });
    }

    /**
     * Fetches the user's push settings, syncs the fixed switches, fills display names for grouped
     * entries, then attaches listeners and builds the dynamic rows.
     */
    private void loadPushSettings() {
        monitorLoader.getPushSettingList().compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                if (response == null || !response.isSuccess()) {
                    return;
                }
                PushSettingListResponse pushSettingListResponse = (PushSettingListResponse) response.getData();
                List<PushSettingListResponse.ListBean> listBeans = pushSettingListResponse.getList();

                // 同步开关状态，并为新股和行业设置项生成显示名称
                for (PushSettingListResponse.ListBean listBean : listBeans) {
                    // When the group holds several sub-entries, the last one decides the switch
                    // state and stored status.
                    if (listBean.getType() == 5) {  //持仓股
                        for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                            holdSwitch.setOpen(listSubBean.getStatus() == 1);
                            if (holdSwitch.getTag() instanceof PushSettingTag) {
                                ((PushSettingTag) holdSwitch.getTag()).setStatus(listSubBean.getStatus());
                            }
                        }
                    } else if (listBean.getType() == 0) {   //自选股
                        for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                            optSwitch.setOpen(listSubBean.getStatus() == 1);
                            if (optSwitch.getTag() instanceof PushSettingTag) {
                                ((PushSettingTag) optSwitch.getTag()).setStatus(listSubBean.getStatus());
                            }
                        }
                    } else if (listBean.getType() == 3) {   //新股
                        for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                            // Identifiers other than hs, hk or us get a null name.
                            listSubBean.setName(getNewStockTitle(listSubBean.getIdentifier()));
                        }
                    } else if (listBean.getType() == 1) {
                        for (PushSettingListResponse.ListBean.ListSubBean listSubBean : listBean.getList()) {
                            // Without a catalogue or a language block, industry rows keep the
                            // names the server sent.
                            if (industryList == null) {
                                break;
                            }
                            IndustryLang industryLang = industryList.getIndustryLangByLangType(Global.getAppLangType());
                            if (industryLang == null) {
                                break;
                            }
                            // Identifiers shorter than two characters are skipped, because the
                            // two-letter market prefix below could not be taken.
                            if (listSubBean.getIdentifier() == null || listSubBean.getIdentifier().length() < 2) {
                                continue;
                            }
                            // The two-letter prefix picks the catalogue market, and "sh" is looked
                            // up as "hs". Example: an identifier starting "sh" is matched in the
                            // hs list and named "<hs_stock label>-<industry name>".
                            String marketId = listSubBean.getIdentifier().substring(0, 2);
                            if ("sh".equals(marketId)) {
                                marketId = "hs";
                            }
                            List<Industry> list = industryLang.getIndustriesByMarket(marketId);
                            if (list == null) {
                                continue;
                            }
                            for (Industry industry : list) {
                                if (industry.getCode().equals(listSubBean.getIdentifier())) {
                                    // Matched codes of two characters or fewer keep their server
                                    // name.
                                    if (industry.getCode().length() > 2) {
                                        listSubBean.setName(String.format("%s-%s", getMarketName(industry.getCode().substring(0, 2)), industry.getName()));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Listeners are attached only after the switch states are synced, so that syncing
                // does not post settings back to the server.
                bindSwitches();
                //构建设置列表
                buildSettingViews(listBeans);
            }
        });
    }

    /**
     * Sends user toggles of the two fixed switches to their handlers.
     */
    private void bindSwitches() {
        holdSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            //holdSwitch的事件走这里
            onHoldSwitchChanged(buttonView, isChecked);
        });
        //自选股开关
        optSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onOptSwitchChanged(buttonView, isChecked);
        });
    }

    /**
     * Builds a new-stock row title from a market label plus the new-stock label; it returns null
     * for unknown identifiers.
     */
    private String getNewStockTitle(String identifier) {
        if ("hs".equals(identifier)) {
            return ResourceUtils.getString(R.string.hs_stock) + ResourceUtils.getString(R.string.new_stock);
        } else if ("hk".equals(identifier)) {
            return ResourceUtils.getString(R.string.hk_stock) + ResourceUtils.getString(R.string.new_stock);
        } else if ("us".equals(identifier)) {
            return ResourceUtils.getString(R.string.us_stock) + ResourceUtils.getString(R.string.new_stock);
        }
        return null;
    }

    /**
     * Maps a market prefix to its label; sh, sz and hs share the same label, and other prefixes
     * give null.
     */
    private String getMarketName(String identifier) {
        if ("sh".equals(identifier) || "sz".equals(identifier) || "hs".equals(identifier)) {
            return ResourceUtils.getString(R.string.hs_stock);
        } else if ("hk".equals(identifier)) {
            return ResourceUtils.getString(R.string.hk_stock);
        } else if ("us".equals(identifier)) {
            return ResourceUtils.getString(R.string.us_stock);
        }
        return null;
    }

    /**
     * Only industry (type 1) and new-stock (type 3) groups get dynamic rows. Each is a vertical
     * group with a label-only header and one switch per sub-entry, added to the container after
     * any views already there.
     */
    private void buildSettingViews(List<PushSettingListResponse.ListBean> listBeans) {
        switchContainer = (LinearLayout) findViewById(R.id.mSwitchContainerLayout);
        for (int i = 0; i < listBeans.size(); i++) {
            PushSettingListResponse.ListBean listBean = listBeans.get(i);
            if (listBean.getType() == 1 || listBean.getType() == 3) {
                LinearLayout listLayout = createGroupLayout();
                switchContainer.addView(listLayout);
                IndicatorSwitchView switchView = createGroupHeader(listBean);
                listLayout.addView(switchView);
                for (PushSettingListResponse.ListBean.ListSubBean subBean : listBean.getList()) {
                    // The state and tag are set before the listener, so building the row sends
                    // nothing to the server.
                    IndicatorSwitchView subSwitchView = new IndicatorSwitchView(MyMonitorPushActivity.this);
                    subSwitchView.setOpen(subBean.getStatus() == 1);
                    subSwitchView.setIndicatorText(subBean.getName());
                    subSwitchView.setIndicatorTextColor(R.color.monitor_second_text_Color);
                    subSwitchView.setIndicatorTextSize(R.dimen.sp_14);
                    // -1 and -2 are the LayoutParams MATCH_PARENT and WRAP_CONTENT values: full
                    // width, natural height.
                    subSwitchView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    subSwitchView.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50.0F));
                    // The tag holds the confirmed status used for change detection and rollback.
                    PushSettingTag tag = new PushSettingTag();
                    tag.setName(subBean.getName());
                    tag.setStatus(subBean.getStatus());
                    subSwitchView.setTag(tag);
                    subSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        onSubSwitchChanged(subSwitchView, subBean, listBean, buttonView, isChecked);
                    });
                    listLayout.addView(subSwitchView);
                }
            }
        }
    }

    /**
     * Posts a toggle of one grouped row only if the new state differs from the confirmed status. A
     * reset of the view to the stored status, as in the failure path of postPushSetting, therefore
     * sends nothing.
     */
    private void onSubSwitchChanged(IndicatorSwitchView switchView, PushSettingListResponse.ListBean.ListSubBean subBean, PushSettingListResponse.ListBean switchData,
                                    CompoundButton buttonView, boolean isChecked) {
        Object tag = switchView.getTag();
        if (tag instanceof PushSettingTag) {
            PushSettingTag pushSettingTag = (PushSettingTag) tag;
            if (pushSettingTag.getStatus() == (isChecked ? 1 : 0)) {
                return;
            }
            postPushSetting(isChecked, pushSettingTag, subBean, switchData.getType(), switchView);
        }
    }

    /**
     * Label-only header row with its switch hidden; types other than 1 and 3 get no label.
     */
    private IndicatorSwitchView createGroupHeader(PushSettingListResponse.ListBean subBean) {
        IndicatorSwitchView switchView = new IndicatorSwitchView(MyMonitorPushActivity.this);
        switchView.getSwitchLayout().setVisibility(View.GONE);
        if (subBean.getType() == 1) {
            switchView.setIndicatorText(ResourceUtils.getString(R.string.industry));
        } else if (subBean.getType() == 3) {
            switchView.setIndicatorText(ResourceUtils.getString(R.string.new_stock));
        }
        switchView.setIndicatorTextColor(R.color.monitor_default_text_Color);
        switchView.setIndicatorTextSize(R.dimen.sp_14);
        switchView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        switchView.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50.0F));
        return switchView;
    }

    /**
     * Full-width vertical container holding one group's header and rows.
     */
    private LinearLayout createGroupLayout() {
        LinearLayout listLayout = new LinearLayout(MyMonitorPushActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(params);
        return listLayout;
    }

    /**
     * Handles the held-stock switch; it returns early when the state matches the confirmed status.
     */
    private void onHoldSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = holdSwitch.getTag();
        if (tag instanceof PushSettingTag) {
            PushSettingTag pushSettingTag = (PushSettingTag) tag;
            if (pushSettingTag.getStatus() == (isChecked ? 1 : 0)) {
                return;
            }
            // Type 5 matches the held-stock group in the settings response.
            submitSwitchChange(isChecked, pushSettingTag, 5, holdSwitch);
        }
    }

    private void onOptSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = optSwitch.getTag();
        if (tag instanceof PushSettingTag) {
            PushSettingTag pushSettingTag = (PushSettingTag) tag;
            if (pushSettingTag.getStatus() == (isChecked ? 1 : 0)) {
                return;
            }
            // Type 0 matches the watchlist group in the settings response.
            submitSwitchChange(isChecked, pushSettingTag, 0, optSwitch);
        }
    }

    /**
     * Category-wide change: with no sub-entry, the request item carries no identifier.
     */
    protected void submitSwitchChange(boolean isChecked, PushSettingTag tag, int type, IndicatorSwitchView switchView) {
        postPushSetting(isChecked, tag, null, type, switchView);
    }

    /**
     * Sends a single-item setting request for the given type. On success the tag takes the new
     * status; on failure the view is reset to the tag's status.
     */
    protected void postPushSetting(boolean isChecked, PushSettingTag tag, PushSettingListResponse.ListBean.ListSubBean subBean,
                                   int type, IndicatorSwitchView switchView) {
        List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList<>();
        MonitorPushSettingRequestBody.PushSettingListBean body = new MonitorPushSettingRequestBody.PushSettingListBean();
        if (subBean != null) {
            body.setIdentifier(subBean.getIdentifier());
        }
        body.setStatus(isChecked ? 1 : 0);
        list.add(body);
        monitorLoader.postPushSetting(new MonitorPushSettingRequestBody(type, list)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // The view already shows the new state, so only the tag has to be updated to
                // confirm it.
                if (response.isSuccess()) {
                    tag.setStatus(isChecked ? 1 : 0);
                    if (isChecked) {
                        Tip.showShortToast(MyMonitorPushActivity.this.getResources().getString(R.string.monitor_push_open_success));
                    } else {
                        Tip.showShortToast(MyMonitorPushActivity.this.getResources().getString(R.string.monitor_push_close_success));
                    }
                } else {
                    // Rolls the view back to the last confirmed status and shows the server error
                    // code.
                    switchView.setOpen(tag.getStatus() == 1);
                    Tip.showShortToast(String.format(MyMonitorPushActivity.this.getResources().getString(R.string.operation_fail_whith_error_code), response.getCode()));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A network error rolls back the same way, with a generic failure message.
                switchView.setOpen(tag.getStatus() == 1);
                Tip.showShortToast(MyMonitorPushActivity.this.getResources().getString(R.string.operation_fail));
            }
        });
    }

}
