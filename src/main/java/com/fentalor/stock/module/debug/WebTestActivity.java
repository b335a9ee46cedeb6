/*
 * Keeps a tester-edited list of H5 test pages in a JSON file under Global.APP_DIR and shows it in
 * a RecyclerView. Tapping an entry opens it in DebugWebViewActivity, a long press offers edit or
 * delete, and the title-bar button starts an add. WebTestEditActivity returns the edited fields as
 * a result. That result either updates the captured entry or appends a new one to the shared pages
 * list, then the adapter is refreshed and the whole file is rewritten.
 */
package com.fentalor.stock.module.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.List;

public class WebTestActivity extends BaseActivity {

	private static final String PAGES_FILE_PATH = Global.APP_DIR + "h5_test_pages.txt";
	private RecyclerView recyclerView;
	private SlimAdapter adapter;

	/**
	 * This is the single list the adapter displays. Adds, edits and deletes all change it in place
	 * and then call savePages.
	 */
	private List<PageEntry> pages = new ArrayList();

	private void loadPages() {
		try {
			Global.init(getApplicationContext());
			String pagesStr = FileUtils.readStringFromFile(PAGES_FILE_PATH);
			// If Gson returns null, as it does for empty input, the list is only cleared. Any
			// exception is logged by the catch block.
			List<PageEntry> rtPages = SingleManager.getGson().fromJson(pagesStr, new TypeToken<List<PageEntry>>() {
			}.getType());
			pages.clear();
			if (rtPages != null) {
				pages.addAll(rtPages);
			}
			adapter.updateData(pages);
		} catch (Exception e) {
			YXLog.e(TAG, e);
		}

	}

	private void savePages() {
		try {
			Global.init(getApplicationContext());
			// Serializes with an explicit list type so each entry is written with its
			// @SerializedName keys. Any write failure is swallowed without a log.
			String jsonStr = SingleManager.getGson().toJson(pages, new TypeToken<List<PageEntry>>() {
			}.getType());
			FileUtils.writeStringToFile(jsonStr, PAGES_FILE_PATH);
		} catch (Exception e) {
		}
	}

	private void setupViews() {
		TitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.getRightView().setVisibility(View.VISIBLE);
		titleBar.getRightView().setText("添加");
		titleBar.getRightView().setTextColor(getResources().getColor(R.color.dark_default_text_color));
		titleBar.getRightView().setPadding(UIUtil.dip2px(13.0F), 0, UIUtil.dip2px(13.0F), 0);
		titleBar.getRightView().setOnClickListener(this::onAddClick);
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(new CommonItemDivider(this , RecyclerView.VERTICAL, UIUtil.dip2px(5.0F), getResources().getColor(R.color.dividerColor)));
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		// Registers one item layout for PageEntry, with bindItem filling each row and attaching
		// its tap and long-press handlers.
		adapter = SlimAdapter.create()
				.register(R.layout.h5_test_page_item, PageEntry.class, this::bindItem)
				.attachTo(recyclerView);
		adapter.updateData(pages);
	}

	private void bindItem(PageEntry item, IViewInjector injector) {
		injector.text(R.id.id_tv, item.pageId)
				.text(R.id.name_tv, item.pageName)
				.text(R.id.url_tv, item.pageUrl)
				.text(R.id.show_close_btn_desc_tv, item.closeBtnVisible ? "显示关闭按钮" : "隐藏关闭按钮")
				.text(R.id.show_titlebar_desc_tv, item.titleBarVisible ? "显示TitleBar" : "隐藏TitleBar");
		injector.itemView().setOnClickListener(view -> onItemClick(item , view));
		injector.itemView().setOnLongClickListener(v -> onItemLongClick(item, v));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_test);
		loadPages();
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void onAddClick(View clickView) {
		openEditor(null);
	}

	private void openEditor(PageEntry page) {
		Intent intent = new Intent(this, WebTestEditActivity.class);
		if (page != null) {
			intent.putExtra("key_id", page.pageId);
			intent.putExtra("key_name", page.pageName);
			intent.putExtra("key_url", page.pageUrl);
			intent.putExtra("key_close_btn_visible", page.closeBtnVisible);
			intent.putExtra("key_titlebar_visible", page.titleBarVisible);
		}
		// The page captured in this lambda decides what the result does: null means the result
		// adds a new entry, and non-null means it edits that same object.
		startActivityForResult(intent, ((com.yx.basic.base.OnActivityResultListener<WebTestActivity>) (activity, requestCode, resultCode, data) -> handleEditResult(page, activity, requestCode, resultCode, data)));
	}

	private static void handleEditResult(PageEntry page, WebTestActivity activity, int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one without data, changes nothing. Missing visibility extras
		// default to true, matching PageEntry's field defaults.
		if (resultCode == RESULT_OK && data != null) {
			String newId = data.getStringExtra("key_id");
			String newName = data.getStringExtra("key_name");
			String newUrl = data.getStringExtra("key_url");
			boolean newCloseBtnVisible = data.getBooleanExtra("key_close_btn_visible", true);
			boolean newTitleBarVisible = data.getBooleanExtra("key_titlebar_visible", true);
			PageEntry savePage = page;
			// A new entry is appended only when a result arrives with RESULT_OK, so a cancelled
			// add leaves no empty row.
			if (savePage == null) {
				savePage = new PageEntry();
				activity.pages.add(savePage);
			}
			savePage.pageId = newId;
			savePage.pageName = newName;
			savePage.pageUrl = newUrl;
			savePage.closeBtnVisible = newCloseBtnVisible;
			savePage.titleBarVisible = newTitleBarVisible;
			activity.adapter.notifyDataSetChanged();
			activity.savePages();
		}
	}

	private boolean onItemLongClick(PageEntry page, View view) {
		Tip.showListDialogWithTitle(this, page.pageName, (dialog, v, position, value) -> {
					onItemMenuSelected(page, dialog, v, position, value);
				},
				"编辑", "删除");
		return true;
	}

	private void onItemMenuSelected(PageEntry page, MaterialDialog materialDialog,
									View view, int which, CharSequence value) {
		// Index 0 is "编辑" and 1 is "删除", matching the order of items passed to
		// showListDialogWithTitle. PageEntry does not override equals, so remove drops this exact
		// object.
		if (which == 0) {
			// 编辑
			openEditor(page);
		} else if (which == 1) {
			// 删除
			pages.remove(page);
			adapter.notifyDataSetChanged();
			savePages();
		}
	}

	private void onItemClick(PageEntry page, View view) {
		DebugWebViewActivity.launch(this, page.pageName, page.pageUrl, page.titleBarVisible, page.closeBtnVisible);
	}



	/**
	 * Entry stored in the pages file; pageId is written under the JSON key "time". Gson builds
	 * entries through the no-arg constructor, so a visibility flag missing from the file stays
	 * true.
	 */
	public static class PageEntry {
		@com.google.gson.annotations.SerializedName("time")
		String pageId;
		@com.google.gson.annotations.SerializedName("name")
		String pageName;
		@com.google.gson.annotations.SerializedName("url")
		String pageUrl;
		@com.google.gson.annotations.SerializedName("titleBarVisible")
		boolean titleBarVisible = true;
		@com.google.gson.annotations.SerializedName("showCloseBtn")
		boolean closeBtnVisible = true;
	}


}
