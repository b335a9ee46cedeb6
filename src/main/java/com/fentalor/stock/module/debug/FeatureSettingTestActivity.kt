/*
 * Shows a switch for every Feature code, filters them by typed words and saves the edited flags as
 * debug navigation JSON. debugConfig is the working copy whose function map the switches write
 * into, setting configChanged; allItems mirrors it for display and filteredItems is the subset the
 * adapter shows. Leaving with changes asks for confirmation, saves and relaunches the app; without
 * changes the screen just finishes.
 */
package com.fentalor.stock.module.debug

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFeatureSettingTestBinding
import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.fentalor.stock.utils.AppConfigManager
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.CommonNextItemSwitchView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.base.BaseApplication
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.feature.Feature
import com.yx.basic.utils.AppUtils
import com.yx.basic.utils.Check

class FeatureSettingTestActivity : BaseBindActivity<ActivityFeatureSettingTestBinding>() {

    private lateinit var debugConfig: NavigationConfigResponse
    private val allItems = mutableListOf<FeatureItem>()
    private val filteredItems = mutableListOf<FeatureItem>()
    private val debugConfigLazy = lazy { AppConfigManager.getNavigationConfig() }
    private val gsonLazy = lazy { Gson() }
    private var configChanged = false
    private lateinit var adapter: SlimAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding.publicRadio.setRightViewOnClickListener {
            configChanged = true
            // Takes the base config with its function map replaced by a mutable copy, so later
            // toggles write to that copy and not to the map held by the lazy value.
            debugConfig = getDebugConfig().copy(function = getDebugConfig().function.toMutableMap())
            populateFeatures(debugConfig)
        }
        mViewBinding.publicRadio.leftView.setOnClickListener {
            if (configChanged) {
                Tip.showCenteredMessageDialog(
                    this,
                    "确认更改功能配置，需要重启应用？",
                    getString(R.string.ok),
                    {
                        val gson = getGson()
                        val json = gson.toJson(debugConfig)
                        AppConfigManager.saveDebugNavigationJson(json)
                        restartApp()
                    },
                    getString(R.string.cancel),
                    null
                )
            } else {
                finish()
            }
        }
        mViewBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun afterTextChanged(p0: Editable?) {
                filterFeatures(mViewBinding.etSearch.text.toString())
            }

        })
        mViewBinding.subModeLayout.setOnClickListener {
            // Clearing the text fires the watcher above, which shows every item again.
            mViewBinding.etSearch.setText("")
        }
        adapter = SlimAdapter.create()
            .register(R.layout.item_feature_setting_test, FeatureItem::class.java) { data, injector ->
                val position = injector.itemPosition
                val switch = injector.findViewById<CommonNextItemSwitchView>(R.id.feature_switch)
                switch.setTitle(data.code)
                switch.setSwitchChecked(data.checked)
                injector.clicked(R.id.feature_click) {
                    // Flips the item in place and writes the same value into debugConfig, so the
                    // list and the config stay in step; only this row is redrawn.
                    data.checked = !data.checked
                    updateFeature(data.code, data.checked)
                    adapter.notifyItemChanged(position)
                }
            }
            .attachTo(mViewBinding.modeRadioGroup)
            .updateData(filteredItems)
        mViewBinding.modeRadioGroup.layoutManager = LinearLayoutManager(this)
        mViewBinding.modeRadioGroup.adapter = adapter
        // The adapter must be assigned before this, since populateFeatures ends in filterFeatures,
        // which notifies it.
        debugConfig = AppConfigManager.getDebugNavigationConfig()
        populateFeatures(debugConfig)
    }

    override fun onBackPressed() {
        // Back goes through the left button's handler, so unsaved changes still prompt.
        mViewBinding.publicRadio.leftView.performClick()
    }

    private fun restartApp() {
        if (BaseApplication.getTopActivity() == null) {
            return
        }
        val list = BaseApplication.get().liveActivityList
        if (Check.isNotEmpty(list)) {
            val iterator: Iterator<Activity> = list.iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                // Closes every live activity that is not already finishing or destroyed before the
                // relaunch.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            }
        }
        AppUtils.relaunchApp(this@FeatureSettingTestActivity)
    }

    private fun getDebugConfig(): NavigationConfigResponse {
        return debugConfigLazy.value
    }

    private fun getGson(): Gson {
        return gsonLazy.value
    }

    /** 填充数据 */
    private fun populateFeatures(data: NavigationConfigResponse) {
        val functionConfigs = data.function
        allItems.clear()
        // One row per Feature value; a code absent from the map shows as off, and map entries with
        // no matching Feature are not listed but stay in the map.
        Feature.values().forEach { feature ->
            val enabled = functionConfigs[feature.code] ?: false
            allItems.add(FeatureItem(feature.code, enabled))
        }
        // Re-applies the current search, so a reset keeps what the user has typed.
        filterFeatures(mViewBinding.etSearch.text.toString())
    }

    /** 更新配置 */
    private fun updateFeature(key: String, value: Boolean) {
        configChanged = true
        // Only the working copy changes; nothing is saved until the exit dialog is confirmed.
        debugConfig.function[key] = value
    }

    /** 过滤功能项 */
    private fun filterFeatures(text: String) {
        // Escapes each space-separated word and joins them with .* under case-insensitive mode;
        // matches() needs the whole code to fit, so the words must appear in that order. For "us
        // stock" the pattern is (?i).*, escaped "us", .*, escaped "stock", .*. Empty text splits
        // into one empty word, so every code matches.
        var regex = "(?i).*"
        val splits = text.split(" ")
        splits.forEach {
            regex += "${Regex.escape(it)}.*"
        }
        filteredItems.clear()
        filteredItems.addAll(allItems.filter { it.code.matches(Regex(regex)) })
        adapter.notifyDataSetChanged()
    }

    private data class FeatureItem(val code: String, var checked: Boolean)

}
