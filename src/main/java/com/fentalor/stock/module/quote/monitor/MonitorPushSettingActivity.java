/*
 * Shows and edits the monitor push settings: delivery channel (App or WeChat), push area (all or
 * smart), and which signals in each group are switched on. initBaseView binds the views and starts
 * two separate requests. The push-settings response sets the channel and area controls and only
 * then attaches the area listener. The signal response builds one tagged container per group,
 * holding a switch per signal. Any switch toggle posts the full set of open switches, read back
 * from the view tree through the group-id and signal-id tags. Channel and area changes each post a
 * single-entry request keyed by a type code.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.MonitorLoader;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorSignalSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSignalSettingListResponse;
import com.fentalor.stock.module.quote.monitor.view.IndicatorSwitchView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

/**
 * 监控推送设置页面
 */
public class MonitorPushSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    private TitleBar titleBar;
    private LinearLayout mIndicatorSwitchLayout;

    private RadioGroup  mPushAreaGroup;
    private RadioButton mPushAreaAllRadio;
    private RadioButton mPushAreaSmartRadio;

    private TextView mAppRadio;
    private TextView mWeChatRadio;
    private TextView mSmartDescribeView;
    /**
     * The one loader that every request on this screen goes through.
     */
    private    MonitorLoader mLoader = new MonitorLoader();

    // Render all signal groups from server
    private void renderSignalGroups(List<PushSignalSettingListResponse.SignalSettingBean.GroupBean> groups) {
        // The field is assigned here, not in initBaseView, and buildSignalSettingBody reads it. A
        // toggle can only come from a switch this method added, so the field is always set before
        // it is read.
        mIndicatorSwitchLayout = findViewById(R.id.mSwitchContainerLayout);
        // Clearing first means a second successful load replaces the groups instead of appending
        // duplicates.
        mIndicatorSwitchLayout.removeAllViews();

        for (int i = 0; i < groups.size(); i++) {
            PushSignalSettingListResponse.SignalSettingBean.GroupBean group = groups.get(i);
            int groupId = group.getGroupId();

            // The container carries its group id as its tag, which buildSignalSettingBody reads
            // back when it builds the request.
            LinearLayout container = createSignalContainer(groupId);
            mIndicatorSwitchLayout.addView(container);
            container.addView(createGroupTitle(i, group));

            for (PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signal : group.getSignal()) {
                // Signals 10 and 13 get no switch here
                if (signal.getSignalId() == 10 || signal.getSignalId() == 13) {
                    continue;
                }

                signal.setGroupId(groupId);
                IndicatorSwitchView switchView = new IndicatorSwitchView(this);
                // A default of 1 means open. The listener is attached only after this call, so
                // setting the initial state cannot reach onSignalToggled and post a save.
                switchView.setOpen(signal.getDefult() == 1);
                switchView.setIndicatorText(signal.getSignalName());
                switchView.setIndicatorTextColor(R.color.monitor_default_text_Color);
                switchView.setIndicatorTextSize(R.dimen.sp_14);
                switchView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                switchView.setIndicatorSwitchLayoutHeight(UIUtil.dip2px(50));
                // The tag holds the boxed signal id, which buildSignalSettingBody casts back to
                // Integer when it collects the open switches.
                switchView.setTag(signal.getSignalId());

                switchView.setOnCheckedChangeListener((button, isChecked) ->
                        onSignalToggled(signal, button, isChecked));
                container.addView(switchView);
            }
        }
    }

    /**
     * The request carries the open state of every switch on screen, not just the toggled one. Only
     * a successful response copies isChecked into the signal bean's default. On error the bean
     * keeps its previous value.
     */
    private void saveSignalSetting(CompoundButton button,
                                  PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signal,
                                  boolean isChecked) {
        mLoader.postSignalSetting(buildSignalSettingBody())
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The untyped callback casts to BaseResponse and forwards to the typed
                        // overload, which calls the base handling before it checks success.
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse model) {
                        super.onNext(model);
                        if (model.isSuccess()) {
                            signal.setDefult(isChecked ? 1 : 0);
                        }
                    }
                });
    }

    /**
     * Walks each group container and collects the tags of open switches. Example: group 3 holding
     * signals 1 (open), 2 (closed) and 5 (open) yields {groupId 3, signalId [1, 5]}. Groups with
     * nothing open are left out, so turning every switch off sends an empty list. The title
     * TextView in each container fails the instanceof check and is skipped.
     */
    private MonitorSignalSettingRequestBody buildSignalSettingBody() {
        MonitorSignalSettingRequestBody requestBody = new MonitorSignalSettingRequestBody();
        List<MonitorSignalSettingRequestBody.SignalSettingListBean> list = new ArrayList<>();

        for (int i = 0; i < mIndicatorSwitchLayout.getChildCount(); i++) {
            // Every direct child of the switch layout is a container from createSignalContainer,
            // which is what makes this cast and the later tag cast hold.
            LinearLayout container = (LinearLayout) mIndicatorSwitchLayout.getChildAt(i);
            List<Integer> signals = new ArrayList<>();

            for (int j = 0; j < container.getChildCount(); j++) {
                View child = container.getChildAt(j);
                if (child instanceof IndicatorSwitchView) {
                    IndicatorSwitchView switchView = (IndicatorSwitchView) child;
                    if (switchView.isOpen()) {
                        signals.add((Integer) switchView.getTag());
                    }
                }
            }

            if (signals.size() > 0) {
                MonitorSignalSettingRequestBody.SignalSettingListBean bean =
                        new MonitorSignalSettingRequestBody.SignalSettingListBean();
                bean.setGroupId((Integer) container.getTag());
                bean.setSignalId(signals);
                list.add(bean);
            }
        }

        requestBody.setList(list);
        return requestBody;
    }

    private void setupTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Same 500 ms throttle as elsewhere; this one opens MyMonitorPushActivity.
        RxView.clicks(titleBar.getRightView()).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onClickEvent((Unit) o);
                    }

                    public void onClickEvent(Unit event) {
                        super.onNext(event);
                        startActivity(new Intent(MonitorPushSettingActivity.this, MyMonitorPushActivity.class));
                    }
                });
    }

    private TextView createGroupTitle(int index, PushSignalSettingListResponse.SignalSettingBean.GroupBean ignored) {
        TextView titleView = new TextView(this);
        // Every group gets the same title string resource, with 30 dp of space above it and 14 dp
        // below.
        titleView.setText(getResources().getString(R.string.push_condition_setting));
        titleView.setTextColor(getResources().getColor(R.color.monitor_third_text_Color));
        titleView.getPaint().setTextSize(getResources().getDimension(R.dimen.sp_14));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, UIUtil.dip2px(30), 0, UIUtil.dip2px(14));
        titleView.setLayoutParams(params);
        return titleView;
    }

    private void onSignalToggled(PushSignalSettingListResponse.SignalSettingBean.GroupBean.SignalBean signal,
                                 CompoundButton button, boolean isChecked) {
        saveSignalSetting(button, signal, isChecked);
    }

    private LinearLayout createSignalContainer(int groupId) {
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        layout.setTag(groupId);
        return layout;
    }

    private void loadSignalSettings() {
        mLoader.getSignalSettingList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse model) {
                        super.onNext(model);
                        // The layout is rendered only when the response succeeds and has at least
                        // one group. Otherwise whatever was rendered before stays, which on first
                        // load is nothing.
                        if (model.isSuccess()) {
                            PushSignalSettingListResponse bean = (PushSignalSettingListResponse) model.getData();
                            List<PushSignalSettingListResponse.SignalSettingBean.GroupBean> list = bean.getList().getGroup();
                            if (list != null && list.size() > 0) {
                                renderSignalGroups(list);
                            }
                        }
                    }
                });
    }

    private void loadPushSettings() {
        mLoader.getPushSettingList()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse model) {
                        super.onNext(model);
                        if (model != null && model.isSuccess()) {
                            PushSettingListResponse bean = (PushSettingListResponse) model.getData();
                            List<PushSettingListResponse.ListBean> list = bean.getList();
                            // Type 4 drives the WeChat channel and type 2 drives the smart push
                            // area. Each sub-entry overwrites the same control, so with several
                            // sub-entries the last status decides the state.
                            for (PushSettingListResponse.ListBean listBean : list) {
                                if (listBean.getType() == 4) {
                                    List<PushSettingListResponse.ListBean.ListSubBean> subList = listBean.getList();
                                    for (PushSettingListResponse.ListBean.ListSubBean subBean : subList) {
                                        mWeChatRadio.setSelected(subBean.getStatus() == 1);
                                    }
                                } else if (listBean.getType() == 2) {
                                    List<PushSettingListResponse.ListBean.ListSubBean> subList = listBean.getList();
                                    for (PushSettingListResponse.ListBean.ListSubBean subBean : subList) {
                                        mPushAreaSmartRadio.setChecked(subBean.getStatus() == 1);
                                    }
                                }
                            }

                            // The paired controls are kept opposite. For example, a type-4 status
                            // of 0 leaves WeChat unselected and App selected. A status of 1 on
                            // type 2 checks Smart and unchecks All.
                            mAppRadio.setSelected(!mWeChatRadio.isSelected());
                            mPushAreaAllRadio.setChecked(!mPushAreaSmartRadio.isChecked());
                            // The listener is attached after the radios are set from server data,
                            // so those programmatic setChecked calls do not post a change back. If
                            // this response fails or is unsuccessful, the listener is never
                            // attached and area taps post nothing.
                            registerPushAreaListener();
                        }
                    }
                });
    }

    private void registerPushAreaListener() {
        mPushAreaGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_monitor_push_setting_layout;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setupTitleBar();

        mAppRadio = findViewById(R.id.mAppRb);
        mWeChatRadio = findViewById(R.id.mWeChatRb);
        mPushAreaGroup = findViewById(R.id.mPushAreaGroup);
        mPushAreaAllRadio = findViewById(R.id.mPushAreaAllRb);
        mPushAreaSmartRadio = findViewById(R.id.mPushAreaSmartRb);
        mSmartDescribeView = findViewById(R.id.tv_smart_describe);

        // The two loads run independently, and their responses can arrive in either order.
        loadPushSettings();
        loadSignalSettings();

        mAppRadio.setOnClickListener(this);
        mWeChatRadio.setOnClickListener(this);
        mSmartDescribeView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The area radios both use type 2: All posts status 0 and Smart posts status 1.
        if (checkedId == R.id.mPushAreaAllRb) {
            postPushSetting(false, 2);
        } else if (checkedId == R.id.mPushAreaSmartRb) {
            postPushSetting(true, 2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mAppRb) {
            // Tapping the channel that is already selected returns without sending a request.
            if (mAppRadio.isSelected()) {
                return;
            }

            // The selection changes before the request is sent. A failed response only shows a
            // toast and does not restore the previous choice.
            mWeChatRadio.setSelected(false);
            mAppRadio.setSelected(true);
            postPushSetting(false, 4);
        } else if (id == R.id.mWeChatRb) {
            if (mWeChatRadio.isSelected()) {
                return;
            }

            // WeChat can be chosen only when the user's account has WeChat bound. Otherwise the
            // binding web page opens and the current selection stays as it is.
            if (SingleManager.getUserInfo().isBindWeChat()) {
                mWeChatRadio.setSelected(true);
                mAppRadio.setSelected(false);
                postPushSetting(true, 4);
            } else {
                CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=binding_wechat"));
            }
        } else if (id == R.id.tv_smart_describe) {
            Tip.showTips(this, getResources().getString(R.string.monitor_smart_describe_tips));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wraps one status entry (1 for true, 0 for false) with the given type. For example, choosing
     * WeChat sends type 4 with [{status 1}]. A success shows a toast, and a failure shows the
     * response code through the error format string.
     */
    protected void postPushSetting(boolean status, int type) {
        List<MonitorPushSettingRequestBody.PushSettingListBean> list = new ArrayList<>();
        MonitorPushSettingRequestBody.PushSettingListBean bean = new MonitorPushSettingRequestBody.PushSettingListBean();
        bean.setStatus(status ? 1 : 0);
        list.add(bean);
        MonitorPushSettingRequestBody params = new MonitorPushSettingRequestBody(type, list);

        mLoader.postPushSetting(params)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse model) {
                        super.onNext(model);
                        if (model.isSuccess()) {
                            Tip.showShortToast(getResources().getString(R.string.set_success));
                        } else {
                            Tip.showShortToast(String.format(
                                    getResources().getString(R.string.setting_fail_whith_error_code),
                                    model.getCode()));
                        }
                    }
                });
    }
}
