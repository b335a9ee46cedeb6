/*
 * Builds and opens a customer-service web page by adding language, signature and user identifiers
 * to a given URL.
 */
package com.fentalor.stock.module.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.SignUtil;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;

/**
 * 在线客服web浏览页面.
 */
public class OnlineServiceActivity extends CommonWebViewActivity {

  /**
   * Language type 1 gives zh-cn, 3 gives en-us, and any other value falls back to zh-HK.
   */
  private static String getLanguageParam() {
    if (Global.getAppLangType() == 1) {
      return "&language=zh-cn";
    } else if (Global.getAppLangType() == 3) {
      return "&language=en-us";
    } else {
      return "&language=zh-HK";
    }
  }

  /**
   * 构建拉起在线客服的intent.
   */
  public static Intent createIntent(Context context, String title, String demoUrl,
      String params, boolean closeBtnVisible) {
    Intent intent = new Intent(context, OnlineServiceActivity.class);
    intent.putExtra("key_title", title);
    intent.putExtra("key_url", buildSignedUrl(demoUrl, params));
    intent.putExtra("key_close_btn_visible", closeBtnVisible);
    return intent;
  }

  /**
   * 打开在线客服页面.
   */
  public static void startOnlineService(Context context, String demoUrl, String params) {
    context.startActivity(createIntent(context, "", demoUrl, params, false));
  }

  /**
   * 拼接语言、签名及用户参数.
   */
  private static String buildSignedUrl(String demoUrl, String params) {
    // A fresh snowflake id as nonce plus the current time make each signed string differ between
    // calls.
    long nonceStr = SingleManager.getSnowflakeIdTools().nextId();
    long xTimeStamp = System.currentTimeMillis();
    long xUid = SingleManager.getUserInfo().getXUid();
    String fundAccount = SingleManager.getUserInfo().getFundAccount();
    // params are part of the signed text but are not appended to the URL.
    String signature = SignUtil.sign("nonce=" + nonceStr
        + "&timestamp=" + xTimeStamp
        + "&web_token=" + xUid
        + "&" + params);
    // Every part begins with an ampersand, so demoUrl must already contain a query string; the uid
    // is sent twice, as web_token and as c_cf_uuid.
    String url = demoUrl
        + getLanguageParam()
        + "&signature="
        + signature
        + "&nonce="
        + nonceStr
        + "&timestamp="
        + xTimeStamp
        + "&web_token="
        + xUid
        + "&c_cf_uuid="
        + xUid;
    // The fund account is added only when it is non-empty.
    if (!TextUtils.isEmpty(fundAccount)) {
      url = url + "&c_cf_fundaccount=" + fundAccount;
    }
    return url;
  }
}
