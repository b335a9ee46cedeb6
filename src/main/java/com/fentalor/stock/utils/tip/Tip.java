/*
 * Static helpers that build and show the app's dialogs, toasts and loading indicators. Most
 * message dialogs are thin wrappers that fill in default titles, labels and gravity and funnel
 * into showMessageDialog, which returns null without showing anything when the activity is null or
 * finishing. Layout-based dialogs are created from a YXDialog builder, wired with click listeners
 * that dismiss and then run the caller's callback, and shown last. The account-switch flow shows a
 * list, may ask for a password, and calls UserLoader. When the request completes it saves the
 * returned user info into SingleManager, hides the shared loading dialog and reports success as a
 * Boolean through the caller's Function.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;

import callbacks.Callback0;
import callbacks.Callback1;
import callbacks.Callback2;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.CsServiceItem;
import com.fentalor.stock.bean.ListOption;
import com.fentalor.stock.module.config.dialog.DomainSwitchBottomDialog;
import com.fentalor.stock.module.user.OnlineServiceActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.AppConfigManager;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.WeChatHelper;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.itemdivider.CommonItemDivider;
import com.fentalor.stock.views.itemdivider.HorizontalDividerItemDecoration;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.tencent.captcha.sdk.RetCode;
import com.tencent.captcha.sdk.TencentCaptcha;
import com.tencent.captcha.sdk.TencentCaptchaCallback;
import com.tencent.captcha.sdk.TencentCaptchaConfig;
import com.tencent.captcha.sdk.TencentCaptchaParam;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import kotlin.Unit;

import feature.FeatureSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.QuickOrderPrefs;

import toast.TipDialogUtil;

public abstract class Tip {
   /**
    * Error path of switchTradeAccount: it hides the loading dialog that switchTradeAccount opened
    * and passes Boolean.FALSE to the callback. The throwable is not inspected and the account
    * dialog stays open.
    */
   private static void notifyFailure(Function callback, Throwable throwable) {
      hideLoading();
      callback.apply(Boolean.FALSE);
   }

   /**
    * Error path of switchCryptoAccount, with the same effect as notifyFailure: loading is hidden,
    * FALSE is passed on and the account dialog is left showing.
    */
   private static void notifyCryptoFailure(Function callback, Throwable throwable) {
      hideLoading();
      callback.apply(Boolean.FALSE);
   }

   /**
    * Tips dialog with a go-set button and a cancel button. Because the cancel label is non-empty,
    * showMessageDialog still wires a cancel action, but with a null CancelCallback it only closes
    * the dialog.
    */
   public static void showSecurityCodeTip(Activity activity, Tip.ConfirmCallback callback) {
      showConfirmBuilder(activity, ResourceUtils.getString(R.string.tips), ResourceUtils.getString(R.string.settings_security_code_tip), ResourceUtils.getString(R.string.go_set), callback, ResourceUtils.getString(R.string.cancel), (Tip.CancelCallback)null, true);
   }

   /**
    * When the login picture feature is off, onConfirm runs at once with two empty strings in place
    * of ticket and random string, so callers must accept empty values; otherwise the captcha
    * dialog decides which callback runs.
    */
   public static void showCaptchaIfNeeded(Activity context, Callback2<String, String> onConfirm, Callback0 onCancel) {
      if (!FeatureSwitch.isEnabled(Feature.SETTING_LOGIN_PICTURE)) {
         onConfirm.invoke("", "");
      } else {
         showCaptchaDialog(context, onConfirm, onCancel);
      }

   }

   /**
    * Full-screen dialog hosting the captcha web view. onConfirm gets (ticket, randstr) only when
    * the SDK code is 0, the JSON ret is 0 and the ticket is non-empty. An SDK exception, a
    * non-zero ret, an empty ticket or a JSON parse error runs onCancel instead. A non-zero SDK
    * code only closes the dialog and runs neither callback.
    */
   public static void showCaptchaDialog(Activity context, Callback2<String, String> onConfirm, Callback0 onCancel) {
      YXDialog dialog = YXDialog.newBuilder(context).layout(R.layout.dialog_captcha).create();
      Window window = dialog.getWindow();
      WindowManager.LayoutParams lp = window.getAttributes();
      // -1 is LayoutParams.MATCH_PARENT, so the dialog window fills the screen in both directions.
      lp.width = -1;
      lp.height = -1;
      // Stopping the SDK in the dismiss listener covers the success, failure and exception paths
      // as well as the user backing out.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         public void onDismiss(DialogInterface dialog) {
            TencentCaptcha.stop();
         }
      });
      WebView tcaptchaWebview = (WebView)dialog.findViewById(R.id.tcaptchaWebview);
      // Colour 0 is fully transparent, so the dialog layout shows behind the captcha page.
      tcaptchaWebview.setBackgroundColor(0);
      // The SDK is initialised on every call, before start. The privacy-policy hook reports
      // agreement, and the Android id comes from AppUtils.
      TencentCaptcha.init((new TencentCaptchaConfig.Builder(context.getApplicationContext(), new TencentCaptchaConfig.ITencentCaptchaPrivacyPolicy() {
         public boolean userAgreement() {
            return true;
         }
      }, new TencentCaptchaConfig.ICaptchaDeviceInfoProvider() {
         public String getAndroidId() {
            return AppUtils.getAndroidId(context);
         }
      })).build());
      TencentCaptchaParam param = (new TencentCaptchaParam.Builder()).setWebView(tcaptchaWebview).setCaptchaAppid("YOUR_CAPTCHA_APP_ID").build();
      TencentCaptcha.start(new TencentCaptchaCallback() {
         public void exception(Throwable throwable) {
            dialog.dismiss();
            onCancel.invoke();
         }

         public void finish(RetCode retCode, JSONObject jsonObject) {
            try {
               dialog.dismiss();
               if (retCode.getCode() == 0) {
                  int ret = jsonObject.getInt("ret");
                  String ticket = jsonObject.getString("ticket");
                  String randstr = jsonObject.getString("randstr");
                  // Both ret and ticket are checked. randstr is passed on as read and may be
                  // empty.
                  if (!ticket.isEmpty() && ret == 0) {
                     if (onConfirm != null) {
                        onConfirm.invoke(ticket, randstr);
                     }
                  } else if (onCancel != null) {
                     onCancel.invoke();
                  }
               }
            } catch (JSONException e) {
               if (onCancel != null) {
                  onCancel.invoke();
               }
            }

         }
      }, param);
      dialog.show();
   }

   /**
    * Same as showMessageDialog with an extra checkable flag passed to the builder. Despite the
    * names, tip is the confirm label and btnOk the cancel label, and the cancel action is
    * registered only when btnOk is non-empty. Returns null without showing anything when context
    * is null or finishing.
    */
   public static YXDialog showMessageDialogWithCheck(Activity context, CharSequence title, CharSequence message, CharSequence tip, final Tip.ConfirmCallback onOk, CharSequence btnOk, final Tip.CancelCallback onCancel, int icon, boolean backable, int gravity, boolean hasCheckBox) {
      YXDialog dialog = null;
      if (context != null && !context.isFinishing()) {
         YXDialog.Builder b = YXDialog.newBuilder(context).title(title).message(message).confirmText(tip).checkable(hasCheckBox).onConfirm(() -> {
            if (onOk != null) {
               onOk.onConfirm();
            }
         }).cancelText(btnOk).icon(icon).cancelable(backable).messageGravity(gravity);
         if (!TextUtils.isEmpty(btnOk)) {
            b.onCancel(() -> {
               if (onCancel != null) {
                  onCancel.onCancel();
               }
            });
         }

         dialog = b.show();
      }

      return dialog;
   }

   /**
    * Bottom-anchored list of strings; gravity 80 is Gravity.BOTTOM. The last row's divider is
    * hidden by comparing its position with items.size() - 1; for three items, only position 2
    * hides it. A tap reports the row's position and text to the listener, with null dialog and
    * view, and then dismisses.
    */
   public static YXDialog showBottomListDialog(Activity activity, List items, final MaterialDialog.ListCallback listener, boolean hasTitle, CharSequence tittle) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.bottom_image_dialog).create();
      dialog.getWindow().getAttributes().windowAnimations = R.style.bottom_dialog_anim_style;
      dialog.getWindow().setGravity(80);
      // Title and divider are made visible only when hasTitle is set; otherwise they keep the
      // visibility given by the layout.
      if (hasTitle) {
         TextView tittle_tv = (TextView)dialog.getView(R.id.tittle_tv);
         tittle_tv.setText(tittle);
         tittle_tv.setVisibility(View.VISIBLE);
         dialog.getView(R.id.divider_view).setVisibility(View.VISIBLE);
      }

      RecyclerView recycler_view = (RecyclerView)dialog.getView(R.id.recycler_view);
      recycler_view.setLayoutManager(new LinearLayoutManager(activity));
      SlimAdapter.create().register(R.layout.dialog_item, new SlimInjector<String>() {
         public void onInject(final String item, final IViewInjector injector) {
            injector.text(R.id.text_tv, item);
            if (injector.getItemPosition() == items.size() - 1) {
               injector.invisible(R.id.divider_view);
            } else {
               injector.visible(R.id.divider_view);
            }

            injector.clicked(R.id.item_view, new View.OnClickListener() {
               public void onClick(View view) {
                  if (listener != null) {
                     listener.onSelection(null, null, injector.getItemPosition(), item);
                  }

                  dialog.dismiss();
               }
            });
         }
      }).attachTo(recycler_view).updateData(items);
      dialog.show();
      return dialog;
   }

   /**
    * A null activity is ignored here because the string is resolved through it; otherwise the text
    * is shown with the default tips title.
    */
   public static void showTipResource(Activity activity, int resId) {
      if (activity == null) {
         return;
      }
      showTips(activity, activity.getString(resId));
   }

   /**
    * Tips-titled dialog with a single confirm button and no callback.
    */
   public static YXDialog showTips(Activity activity, CharSequence message) {
      YXDialog result = showSimpleConfirm(activity, ResourceUtils.getString(R.string.tips), message, (Tip.ConfirmCallback)null);
      return result;
   }

   /**
    * Untitled single-button confirm. The string id is resolved through the activity, so activity
    * must not be null even though showMessageDialog would tolerate it.
    */
   public static YXDialog showConfirmResId(Activity activity, int tip, Tip.ConfirmCallback onOk) {
      YXDialog result = showSimpleConfirm(activity, "", activity.getString(tip), onOk);
      return result;
   }

   /**
    * Untitled form of showSimpleConfirm taking a ready message.
    */
   public static YXDialog showMessageConfirm(Activity activity, CharSequence message, Tip.ConfirmCallback onOk) {
      return showSimpleConfirm(activity, "", message, onOk);
   }

   /**
    * Passes an empty cancel label and no cancel callback, so showMessageDialog registers no cancel
    * action and only onOk can run. The dialog stays cancelable because backable is true.
    */
   public static YXDialog showSimpleConfirm(Activity activity, CharSequence title, CharSequence message, Tip.ConfirmCallback onOk) {
      YXDialog result = showConfirmBuilder(activity, title, message, ResourceUtils.getString(R.string.confirm), onOk, "", (Tip.CancelCallback)null, true);
      return result;
   }

   /**
    * Custom-style dialog: tip goes to the sub-message, cancel to the negative label, icon to the
    * header and the textGravity string to extraText. Both callbacks are registered unconditionally
    * and null-checked at click time. Returns null for a null or finishing context.
    */
   public static YXDialog showSimpleDialog(Activity context, String title, String cancel, String message, String tip, int icon, final YXDialog.OnMessageClickListener onBtnClick, final Tip.ConfirmCallback onOk, final Tip.CancelCallback onCancel, boolean backable, String textGravity) {
      return context != null && !context.isFinishing() ? YXDialog.newBuilder(context).title(title).content((CharSequence)null).subMessage(tip).negativeLabel(cancel).customStyle(true).headerIcon(icon).backCancelable(backable).extraText(textGravity).onConfirm(() -> {
         if (onOk != null) {
            onOk.onConfirm();
         }
      }).onCancel(() -> {
         if (onCancel != null) {
            onCancel.onCancel();
         }
      }).onMessageClick(onBtnClick).show() : null;
   }

   /**
    * Untitled single-button confirm with a caller label. The final false reaches the builder's
    * cancelable flag through showConfirmBuilder, so back press should not close it.
    */
   public static YXDialog showCommitConfirm(Activity activity, CharSequence tip, Tip.ConfirmCallback onOk, String btnOk) {
      YXDialog result = showConfirmBuilder(activity, "", tip, btnOk, onOk, "", (Tip.CancelCallback)null, false);
      return result;
   }

   /**
    * Same as showSimpleConfirm, but the confirm label is chosen by the caller.
    */
   public static YXDialog showSimpleConfirmWithButton(Activity activity, CharSequence title, CharSequence message, Tip.ConfirmCallback onOk, CharSequence btnOk) {
      YXDialog result = showConfirmBuilder(activity, title, message, btnOk, onOk, "", (Tip.CancelCallback)null, true);
      return result;
   }

   /**
    * Central builder behind most helpers here. Despite the names, tip is the confirm label and
    * btnOk the cancel label. onCancel is registered only when btnOk is non-empty, and both
    * callbacks are null-checked at click time. Returns null without showing anything when the
    * activity is null or finishing, so every wrapper can also return null.
    */
   public static YXDialog showMessageDialog(Activity activity, CharSequence title, CharSequence message, CharSequence tip, final Tip.ConfirmCallback onOk, CharSequence btnOk, final Tip.CancelCallback onCancel, int icon, boolean backable, int textGravity) {
      YXDialog dialog = null;
      if (activity != null && !activity.isFinishing()) {
         YXDialog.Builder builder = YXDialog.newBuilder(activity).title(title).message(message).confirmText(tip).onConfirm(() -> {
            if (onOk != null) {
               onOk.onConfirm();
            }
         }).cancelText(btnOk).icon(icon).cancelable(backable).messageGravity(textGravity);
         if (!TextUtils.isEmpty(btnOk)) {
            builder.onCancel(() -> {
               if (onCancel != null) {
                  onCancel.onCancel();
               }
            });
         }

         dialog = builder.show();
      }

      return dialog;
   }

   /**
    * The cancel label is set only when onCancel is non-null. With a null onCancel the label is
    * null, TextUtils.isEmpty treats it as empty, and showMessageDialog registers no cancel action.
    */
   public static YXDialog showConfirmCancelDialog(Activity activity, CharSequence title, CharSequence message, Tip.ConfirmCallback onOk, Tip.CancelCallback onCancel) {
      YXDialog result = showConfirmBuilder(activity, title, message, ResourceUtils.getString(R.string.confirm), onOk, onCancel != null ? ResourceUtils.getString(R.string.cancel) : null, onCancel, true);
      return result;
   }

   /**
    * Untitled form of showConfirmCancelDialog.
    */
   public static YXDialog showConfirmCancelMessage(Activity activity, CharSequence message, Tip.ConfirmCallback onOk, Tip.CancelCallback onCancel) {
      return showConfirmCancelDialog(activity, "", message, onOk, onCancel);
   }

   /**
    * hasSideMargin is forwarded as showMessageDialog's backable argument, which the builder uses
    * as its cancelable flag. The icon is 0 and the gravity is 17, which is Gravity.CENTER.
    */
   public static YXDialog showConfirmBuilder(Activity context, CharSequence title, CharSequence message, CharSequence btnOk, Tip.ConfirmCallback onOk, CharSequence btnCancel, Tip.CancelCallback onCancel, boolean hasSideMargin) {
      YXDialog result = showMessageDialog(context, title, message, btnOk, onOk, btnCancel, onCancel, 0, hasSideMargin, 17);
      return result;
   }

   /**
    * Untitled, cancelable message dialog with centred text and caller labels for both buttons.
    */
   public static YXDialog showCenteredMessageDialog(Activity context, CharSequence message, CharSequence btnOk, Tip.ConfirmCallback onOk, CharSequence btnCancel, Tip.CancelCallback onCancel) {
      YXDialog result = showMessageDialog(context, "", message, btnOk, onOk, btnCancel, onCancel, 0, true, 17);
      return result;
   }

   /**
    * Single confirm button with a caller-chosen message gravity. The empty cancel label means no
    * cancel action is registered.
    */
   public static YXDialog showConfirm(Activity activity, CharSequence title, CharSequence message, Tip.ConfirmCallback onOk, int textGravity) {
      YXDialog result = showMessageDialog(activity, title, message, ResourceUtils.getString(R.string.confirm), onOk, "", (Tip.CancelCallback)null, 0, true, textGravity);
      return result;
   }

   /**
    * Custom-style dialog. cancel becomes the negative label and the textGravity string is passed
    * to confirmText, so that argument is the confirm button's text. Returns null for a null or
    * finishing context.
    */
   public static YXDialog showCustomDialog(Activity context, String title, String cancel, String message, int icon, final YXDialog.OnMessageClickListener onBtnClick, final Tip.ConfirmCallback onOk, String textGravity, final Tip.CancelCallback onCancel) {
      return context != null && !context.isFinishing() ? YXDialog.newBuilder(context).title(title).content(message).negativeLabel(cancel).customStyle(true).headerIcon(icon).onConfirm(() -> {
         if (onOk != null) {
            onOk.onConfirm();
         }
      }).confirmText(textGravity).onCancel(() -> {
         if (onCancel != null) {
            onCancel.onCancel();
         }
      }).onMessageClick(onBtnClick).show() : null;
   }

   /**
    * Passes null as the negative label and feeds the cancel argument into showCustomDialog's
    * textGravity slot, so cancel ends up as the confirm button text.
    */
   public static YXDialog showCustomDialogSimple(Activity context, String title, String message, int icon, YXDialog.OnMessageClickListener onBtnClick, Tip.ConfirmCallback onOk, String cancel, Tip.CancelCallback onCancel) {
      YXDialog result = showCustomDialog(context, title, (String)null, message, icon, onBtnClick, onOk, cancel, onCancel);
      return result;
   }

   /**
    * Adapter dialog with no vertical offset.
    */
   public static YXDialog showAdapterDialog(Activity activity, String title, RecyclerView.Adapter adapter, int maxHeight, int gravity, boolean checkable) {
      return showAdapterDialogWithOffset(activity, title, adapter, maxHeight, gravity, checkable, 0);
   }

   /**
    * The pixel offset becomes a fraction of the window height for offsetRatio; for example, offset
    * 200 on a 2000 px tall window gives 0.1, and offset 0 gives 0. Returns null when the activity
    * is null or finishing.
    */
   public static YXDialog showAdapterDialogWithOffset(Activity activity, String title, RecyclerView.Adapter adapter, int maxHeight, int gravity, boolean checkable, int offset) {
      if (activity != null && !activity.isFinishing()) {
         return YXDialog.newBuilder(activity).title(title).adapter(adapter).maxHeight(maxHeight).gravity(gravity)
               .offsetRatio((float)(offset * 1.0 / UIUtil.getWindowScreenHeight(activity))).checkable(checkable).show();
      }
      return null;
   }

   /**
    * Despite its name, it shows the dialog before returning it. It returns null for a null or
    * finishing activity, so callers such as showGreyRiskDialog check the result.
    */
   public static YXDialog createCustomDialog(Activity activity, int layoutId, boolean cancelable) {
      if (activity != null && !activity.isFinishing()) {
         return YXDialog.newBuilder(activity).layout(layoutId).cancelable(cancelable).show();
      }
      return null;
   }

   /**
    * Image pop-up 300 dp wide that is not cancelable by back or outside touch; showPopMessage
    * makes the image 1.2 times as tall as it is wide.
    */
   public static YXDialog showPopImageDialog(Activity context, int drawableId, Tip.ConfirmCallback onConfirm, Tip.CancelCallback onCancel) {
      YXDialog result = showPopMessage(context, drawableId, UIUtil.dip2px(300.0F), onConfirm, onCancel, false);
      return result;
   }

   /**
    * Image pop-up without a cancel callback; the close icon just dismisses.
    */
   public static YXDialog showPopImageSimple(Activity context, int drawableId, Tip.ConfirmCallback onConfirm) {
      YXDialog result = showPopImageDialog(context, drawableId, onConfirm, (Tip.CancelCallback)null);
      return result;
   }

   /**
    * Open-account prompt filled with the US options texts.
    */
   public static void showOptionDialog(Activity activity, Tip.ConfirmCallback onConfirm) {
      String title = ResourceUtils.getString(R.string.you_have_yet_to_open_the_u_s_stock_options);
      String message = ResourceUtils.getString(R.string.not_us_option_account_message);
      showOpenAccountDialog(activity, title, message, onConfirm);
   }

   /**
    * Open-account prompt filled with the US short-selling texts.
    */
   public static void showNotUsShortDialog(Activity activity, Tip.ConfirmCallback onConfirm) {
      String title = ResourceUtils.getString(R.string.you_have_yet_to_open_the_u_s_stock_short_selling);
      String message = ResourceUtils.getString(R.string.not_us_short_open_account_message);
      showOpenAccountDialog(activity, title, message, onConfirm);
   }

   /**
    * Open-account prompt filled with the intraday trading texts.
    */
   public static void showIntradayDialog(Activity activity, Tip.ConfirmCallback onConfirm) {
      String title = ResourceUtils.getString(R.string.you_have_yet_to_open_intraday_trading);
      String message = ResourceUtils.getString(R.string.not_daily_short_open_account_message);
      showOpenAccountDialog(activity, title, message, onConfirm);
   }

   /**
    * Cancel only dismisses. Confirm dismisses first and then calls onConfirm without a null check,
    * so onConfirm must not be null.
    */
   public static void showOpenAccountDialog(Activity context, String title, String message, Tip.ConfirmCallback onConfirm) {
      final YXDialog dialog = YXDialog.newBuilder(context).layout(R.layout.dialog_go_to_open_account).create();
      TextView tv_title = (TextView)dialog.findViewById(R.id.tv_title);
      TextView tv_message = (TextView)dialog.findViewById(R.id.tv_message);
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      View tv_confirm = dialog.findViewById(R.id.tv_confirm);
      tv_title.setText(title);
      tv_message.setText(message);
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            onConfirm.onConfirm();
         }
      });
      dialog.show();
   }

   /**
    * Here the service button, not the confirm button, dismisses and then runs onConfirm; the
    * confirm button only closes the dialog.
    */
   public static void showFunPwdTip(Activity activity, String msg, Tip.ConfirmCallback onConfirm) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_fun_pwd_login_tip).create();
      TextView tv_content = (TextView)dialog.findViewById(R.id.tv_content);
      View tv_service = dialog.findViewById(R.id.tv_service);
      View tv_confirm = dialog.findViewById(R.id.tv_confirm);
      tv_content.setText(msg);
      tv_service.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            onConfirm.onConfirm();
         }
      });
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Full-width bottom input for an invite code. Confirm sends the code with the current user's
    * uuid through UserLoader under a loading indicator. On success the code is stored on the
    * shared UserInfo, onConfirm runs and the dialog closes. On failure the server message is shown
    * under an error border and the dialog stays open for another try.
    */
   public static void showInviteCodeDialog(Activity activity, final Tip.ConfirmCallback onConfirm) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_invite_code_input).create();
      WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
      // -1 is MATCH_PARENT and gravity 80 is Gravity.BOTTOM; the changed params are applied with
      // setAttributes.
      layoutParams.width = -1;
      layoutParams.gravity = 80;
      dialog.getWindow().setAttributes(layoutParams);
      final AuthInputView et_invite_code = (AuthInputView)dialog.findViewById(R.id.et_invite_code);
      View bt_confirm = dialog.findViewById(R.id.bt_confirm);
      final TextView tv_invite_code_msg = (TextView)dialog.findViewById(R.id.tv_invite_code_msg);
      final View tv_paste = dialog.findViewById(R.id.tv_paste);
      et_invite_code.getClearIv().setAlpha(0.0F);
      // The confirm button stays disabled until the text-change listener sees non-empty input.
      bt_confirm.setEnabled(false);
      final UserLoader userLoader = new UserLoader();
      et_invite_code.setAfterTextChangeListener(s -> {
         bt_confirm.setEnabled(!TextUtils.isEmpty(s.toString()));
         // 8 is View.GONE, so every edit clears the previous server error and resets the border.
         tv_invite_code_msg.setVisibility(8);
         et_invite_code.resetBorder();
      });
      // Clipboard text replaces the whole input, and the cursor moves to its end.
      tv_paste.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            String paste = Utils.getClipboardText(activity).toString();
            et_invite_code.getEditText().setText(paste);
            et_invite_code.getEditText().setSelection(paste.length());
         }
      });
      bt_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            final String code = et_invite_code.getInputString();
            userLoader.bindingInviteRelation(code, String.valueOf(SingleManager.getUserInfo().getUuid())).compose(new WithLoading<>(activity)).subscribe(response -> {
               if (response.isSuccess()) {
                  SingleManager.getUserInfo().setParentInvitationCode(code);
                  onConfirm.onConfirm();
                  dialog.dismiss();
               } else {
                  et_invite_code.showErrorBorder();
                  // 0 is View.VISIBLE.
                  tv_invite_code_msg.setVisibility(0);
                  tv_invite_code_msg.setText(response.getMsg());
               }
            });
         }
      });
      dialog.show();
      // Posting defers the focus request and keyboard until after show() has returned.
      // "input_method" is Context.INPUT_METHOD_SERVICE, and flag 1 is
      // InputMethodManager.SHOW_IMPLICIT.
      et_invite_code.getEditText().postDelayed(new Runnable() {
         public void run() {
            et_invite_code.getEditText().setFocusable(true);
            et_invite_code.getEditText().setFocusableInTouchMode(true);
            et_invite_code.getEditText().requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
            inputMethodManager.showSoftInput(et_invite_code.getEditText(), 1);
         }
      }, 0L);
   }

   /**
    * Both buttons dismiss before calling their optional callback, and the re-activate button maps
    * to onCancel. Closing through cancelable(true) runs neither callback.
    */
   public static YXDialog showActivateDialog(Activity activity, String content, final Tip.ConfirmCallback onConfirm, final Tip.CancelCallback onCancel) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_activate).cancelable(true).create();
      TextView tv_content = (TextView)dialog.getView(R.id.tv_content);
      TextView tv_confirm = (TextView)dialog.getView(R.id.tv_activate);
      TextView tv_cancel = (TextView)dialog.getView(R.id.tv_re_activate);
      tv_content.setText(content);
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            if (onConfirm != null) {
               onConfirm.onConfirm();
            }

         }
      });
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            if (onCancel != null) {
               onCancel.onCancel();
            }

         }
      });
      dialog.show();
      return dialog;
   }

   /**
    * Info dialog whose only button closes it.
    */
   public static void showDailyMarginMoneyDesc(Activity activity) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_daily_margin_money_desc).create();
      dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Lock-time choices in milliseconds: 300000 is 5 minutes, and the rest are 10, 20, 30 and 60
    * minutes.
    */
   public static void showDefaultLockTimeDialog(Activity activity, int defValue, Function onTimeSelect) {
      List<Integer> data = new ArrayList<>();
      data.add(300000);
      data.add(600000);
      data.add(1200000);
      data.add(1800000);
      data.add(3600000);
      showLockTimeDialog(activity, defValue, data, onTimeSelect);
   }

   /**
    * Same choices plus 0, which the row binder labels with the every-time text instead of minutes.
    */
   public static void showLockTimeWithZero(Activity activity, int defValue, Function onTimeSelect) {
      List<Integer> data = new ArrayList<>();
      data.add(0);
      data.add(300000);
      data.add(600000);
      data.add(1200000);
      data.add(1800000);
      data.add(3600000);
      showLockTimeDialog(activity, defValue, data, onTimeSelect);
   }

   /**
    * Bottom sheet listing the values in ascending order. The sort is done in place, so the
    * caller's list is reordered too. The row equal to defValue gets the primary colour. Tapping a
    * row passes its Integer value to onTimeSelect and dismisses; the cancel view only dismisses.
    */
   public static void showLockTimeDialog(Activity activity, int defValue, List data, final Function onTimeSelect) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_lock_time_setting).create();
      dialog.getWindow().getAttributes().windowAnimations = R.style.bottom_dialog_anim_style;
      dialog.getWindow().setGravity(80);
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      RecyclerView rv = (RecyclerView)dialog.findViewById(R.id.rv);
      rv.setLayoutManager(new LinearLayoutManager(activity));
      Collections.sort(data);
      SlimAdapter.create().register(R.layout.item_lock_time, Integer.class, new SlimInjector<Integer>() {
         public void onInject(final Integer value, IViewInjector injector) {
            // The Integer is unboxed for the comparison, so equal values match even when they are
            // separate objects.
            boolean isSelected = value == defValue;
            // values are in milliseconds, shown in minutes
            String timeString = value > 0 ? String.format("%s %s", value / 60000, ResourceUtils.getString(R.string.minutes)) : ResourceUtils.getString(R.string.every_time);
            // For example, 600000 is shown as 10 followed by the minutes string, while 0 shows the
            // every-time text.
            injector.text(R.id.tv_time, timeString);
            injector.textColor(R.id.tv_time, ResourceUtils.getColor(isSelected ? R.color.colorPrimary : R.color.dark_third_text_color));
            injector.clicked(R.id.tv_time, new View.OnClickListener() {
               public void onClick(View v) {
                  onTimeSelect.apply(value);
                  dialog.dismiss();
               }
            });
         }
      }).attachTo(rv).updateData(data);
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Two-item colour-scheme picker; menuItems must hold at least two entries. The entry whose text
    * equals selectedText gets the primary colour and the opaque icon, while the other gets the
    * default colour and the faded icon. Icons are attached only when isSelectedIcon is set.
    */
   public static YXDialog showQuoteColorDialog(Activity activity, CharSequence[] menuItems, CharSequence selectedText, boolean isSelectedIcon, int leftPadding, int bottomPadding, final MaterialDialog.ListCallback listener) {
      // leftPadding is passed as the gravity, and bottomPadding becomes a fraction of window
      // height for offsetRatio; for example, 300 px on a 2000 px window gives 0.15.
      YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.quote_color_dialog).gravity(leftPadding).offsetRatio((float)bottomPadding * 1.0F / (float)UIUtil.getWindowScreenHeight(activity)).cancelable(true).create();
      final TextView leftTv = (TextView)dialog.findViewById(R.id.item1_tv);
      final TextView rightTv = (TextView)dialog.findViewById(R.id.item2_tv);
      leftTv.setText(menuItems[0]);
      rightTv.setText(menuItems[1]);
      int leftIcon;
      int rightIcon;
      if (leftTv.getText().equals(selectedText)) {
         leftTv.setTextColor(ResourceUtils.getColor(R.color.textColorPrimary));
         leftIcon = R.drawable.ic_green_red;
      } else {
         leftTv.setTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
         leftIcon = R.drawable.ic_green_red_alpha;
      }

      if (rightTv.getText().equals(selectedText)) {
         rightTv.setTextColor(ResourceUtils.getColor(R.color.textColorPrimary));
         rightIcon = R.drawable.ic_red_green;
      } else {
         rightTv.setTextColor(ResourceUtils.getColor(R.color.dark_default_text_color));
         rightIcon = R.drawable.ic_red_green_alpha;
      }

      if (isSelectedIcon) {
         Drawable drawable = activity.getDrawable(leftIcon);
         Drawable drawable2 = activity.getDrawable(rightIcon);
         if (drawable != null) {
            // setCompoundDrawables uses each drawable's bounds as given, so they are set first to
            // 16 by 20 dp.
            drawable.setBounds(0, 0, UIUtil.dip2px(16.0F), UIUtil.dip2px(20.0F));
         }

         if (drawable2 != null) {
            drawable2.setBounds(0, 0, UIUtil.dip2px(16.0F), UIUtil.dip2px(20.0F));
         }

         leftTv.setCompoundDrawables(drawable, (Drawable)null, (Drawable)null, (Drawable)null);
         rightTv.setCompoundDrawables(drawable2, (Drawable)null, (Drawable)null, (Drawable)null);
      } else {
         leftTv.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
         rightTv.setCompoundDrawables((Drawable)null, (Drawable)null, (Drawable)null, (Drawable)null);
      }

      // Positions are fixed: the first item reports 2 and the second 1 to the listener, whatever
      // texts menuItems holds.
      dialog.findViewById(R.id.item1_layout).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (listener != null) {
               listener.onSelection(null, leftTv, 2, leftTv.getText());
            }

            dialog.dismiss();
         }
      });
      dialog.findViewById(R.id.item2_layout).setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            if (listener != null) {
               listener.onSelection(null, rightTv, 1, rightTv.getText());
            }

            dialog.dismiss();
         }
      });
      dialog.show();
      return dialog;
   }

   /**
    * Risk disclosure dialog that is not cancelable, sized 32 dp in from each screen edge. Confirm
    * sends the grey risk status update under a loading indicator and hands the reply to
    * ExtendStatusObserver, which on success updates the user's extend status, dismisses and runs
    * onConfirm. Nothing happens if createCustomDialog returns null.
    */
   public static void showGreyRiskDialog(final Activity activity, final Callback0 onConfirm) {
      YXDialog dialog = createCustomDialog(activity, R.layout.grey_trade_risk_dialog, false);
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            // For example, a 1080 px wide screen at 3x density gives 1080 - 96 * 2 = 888 px.
            attr.width = UIUtil.getWindowScreenWidth(BaseApplication.get()) - UIUtil.dip2px(32.0F) * 2;
            window.setAttributes(attr);
            TextView descTv = (TextView)dialog.findViewById(R.id.desc_tv);
            // Lets the long disclosure text scroll inside its TextView.
            descTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            String appName = ResourceUtils.getString(R.string.app_name);
            String content = ResourceUtils.formatString(R.string.grey_mkt_risk_disclosures_tip_pattern, new Object[]{appName});
            descTv.setText(content);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  dialog.dismiss();
               }
            });
            final TextView confirmBtn = (TextView)dialog.findViewById(R.id.confirm_btn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  (new UserLoader()).updateGreyRiskStatus().compose(new WithLoading<>(activity)).subscribe(new ExtendStatusObserver(dialog, onConfirm));
               }
            });
            CheckBox readTipCb = (CheckBox)dialog.findViewById(R.id.read_tip_cb);
            // Tapping the label next to the box toggles it, and the change listener below then
            // enables or disables confirm to match.
            dialog.findViewById(R.id.checkbox_tv).setOnClickListener(new View.OnClickListener() {
               public void onClick(View view) {
                  readTipCb.setChecked(!readTipCb.isChecked());
               }
            });
            readTipCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                  confirmBtn.setEnabled(b);
               }
            });
         }
      }

   }

   /**
    * Full-width bottom list of ListOption rows. The hint line shows only when it is non-empty, and
    * the last row's divider is gone. Returns null for a null or finishing activity.
    */
   public static YXDialog showBottomTelDialog(Activity activity, List items, String title, final MaterialDialog.ListCallback listener) {
      if (activity != null && !activity.isFinishing()) {
         final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.bottom_tel_dialog).cancelable(true).create();
         WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
         attributes.width = -1;
         attributes.windowAnimations = R.style.bottom_dialog_anim_style;
         dialog.getWindow().setGravity(80);
         BaseApplication.get().getResources();
         RecyclerView recycler_view = (RecyclerView)dialog.getView(R.id.recycler_view);
         recycler_view.setLayoutManager(new LinearLayoutManager(activity));
         SlimInjector<ListOption> injectorItem = new SlimInjector<ListOption>() {
            public void onInject(final ListOption item, final IViewInjector injector) {
               if (injector.getItemPosition() == items.size() - 1) {
                  injector.gone(R.id.divider_view);
               } else {
                  injector.visible(R.id.divider_view);
               }

               injector.text(R.id.text_tv, item.getText());
               TextView hintTv = (TextView)injector.findViewById(R.id.hint_tv);
               if (!TextUtils.isEmpty(item.getHint())) {
                  hintTv.setVisibility(View.VISIBLE);
                  hintTv.setText(item.getHint());
               } else {
                  hintTv.setVisibility(View.GONE);
               }

               injector.itemView().setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     if (listener != null) {
                        // The selection value passed on is the row's hint, not its text, along
                        // with the row view and current position.
                        listener.onSelection(null, injector.itemView(), injector.getItemPosition(), item.getHint());
                     }

                     dialog.dismiss();
                  }
               });
            }
         };
         SlimAdapter.create().register(R.layout.bottom_dialog_item, injectorItem).attachTo(recycler_view).updateData(items);
         dialog.show();
         return dialog;
      } else {
         return null;
      }
   }

   /**
    * Builds the customer-service list from the organisation info: online service first when its
    * URL is set, then phone numbers, then email when set. The dialog is created but never shown
    * here, so the caller must call show() on the returned dialog.
    */
   public static YXDialog showCustomerServiceDialog(final Activity activity) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_fund_service).gravity(80).create();
      AppConfigManager configManager = AppConfigManager.INSTANCE;
      String onlineServiceUrl = configManager.getOrganizationInfo().getOnlineServiceUrl();
      String csEmail = configManager.getOrganizationInfo().getCsEmail();
      String csTel = configManager.getOrganizationInfo().getCsTel();
      List<String> csTelArr = configManager.getOrganizationInfo().getCsTelArr();
      // item types: 1 phone, 2 online service, 3 email
      List<CsServiceItem> items = new ArrayList<>();
      if (!TextUtils.isEmpty(onlineServiceUrl)) {
         items.add(new CsServiceItem(2, ResourceUtils.getString(R.string.online_service), onlineServiceUrl));
      }

      // A phone list takes precedence over the single csTel. With more than one number, each title
      // gets a 1-based suffix, so three numbers give titles ending in 1, 2 and 3; a single number
      // gets no suffix.
      if (csTelArr != null && !csTelArr.isEmpty()) {
         boolean numbered = csTelArr.size() > 1;
         String suffix = "";
         int index = 1;
         for (String tel : csTelArr) {
            if (numbered) {
               suffix = String.valueOf(index);
               index++;
            }
            items.add(new CsServiceItem(1, ResourceUtils.getString(R.string.service_phone) + suffix, tel));
         }
      } else if (!TextUtils.isEmpty(csTel)) {
         items.add(new CsServiceItem(1, ResourceUtils.getString(R.string.service_phone), csTel));
      }

      if (!TextUtils.isEmpty(csEmail)) {
         items.add(new CsServiceItem(3, ResourceUtils.getString(R.string.service_email), csEmail));
      }

      RecyclerView recycler_view = (RecyclerView)dialog.getView(R.id.recycler_view);
      recycler_view.setLayoutManager(new LinearLayoutManager(activity));
      recycler_view.addItemDecoration(((HorizontalDividerItemDecoration.Builder)new HorizontalDividerItemDecoration.Builder(activity)
            .color(ResourceUtils.getColor(R.color.dividerColor))).build());
      SlimAdapter.create().register(R.layout.item_cs, CsServiceItem.class, new SlimInjector<CsServiceItem>() {
         public void onInject(final CsServiceItem item, IViewInjector injector) {
            // Online-service rows show only their title in text_tv, while phone and email rows
            // show the title above the value.
            if (item.getType() == 2) {
               injector.gone(R.id.title_tv);
               injector.text(R.id.text_tv, item.getTitle());
            } else {
               injector.visible(R.id.title_tv);
               injector.text(R.id.title_tv, item.getTitle());
               injector.text(R.id.text_tv, item.getValue());
            }

            injector.itemView().setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  // A URL containing .udesk opens the in-app chat only when an IM user key is
                  // configured. A URL containing weixin goes to WeChat, and any other URL opens a
                  // web view. An empty URL just closes the dialog.
                  if (item.getType() == 2) {
                     String url = item.getValue();
                     if (!TextUtils.isEmpty(url)) {
                        String imUserKey = AppConfigManager.INSTANCE.getOrganizationInfo().getImUserKey();
                        if (url.contains(".udesk") && !TextUtils.isEmpty(imUserKey)) {
                           OnlineServiceActivity.startOnlineService(activity, url, imUserKey);
                        } else if (url.contains("weixin")) {
                           WeChatHelper.openCustomerService(activity, url);
                        } else {
                           CommonWebViewActivity.start(activity, "", url);
                        }
                     }
                  } else if (item.getType() == 1) {
                     // The cast requires a FragmentActivity for phone rows, otherwise it throws
                     // ClassCastException.
                     AppUtils.callPhone((FragmentActivity)activity, item.getValue());
                  } else if (item.getType() == 3) {
                     ((ClipboardManager)activity.getSystemService("clipboard"))
                           .setPrimaryClip(ClipData.newPlainText(null, item.getValue()));
                     // Email rows copy the address to the clipboard through
                     // Context.CLIPBOARD_SERVICE and confirm with a toast.
                     Tip.showToastResource(R.string.copied_clipboard);
                  }

                  dialog.dismiss();
               }
            });
         }
      }).attachTo(recycler_view).updateData(items);
      dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      return dialog;
   }

   /**
    * Shows the domain switch bottom sheet through the activity's fragment manager, with no tag.
    */
   public static void showDomainSwitch(final BaseActivity activity) {
      (new DomainSwitchBottomDialog()).show(activity.getSupportFragmentManager(), (String)null);
   }

   /**
    * Differs from showShortToast only in passing true as useSecondaryToast.
    */
   public static void showPersistentToast(String msg) {
      showToast(msg, true);
   }

   public static void showShortToast(String msg) {
      showToast(msg, false);
   }

   /**
    * Long toasts go through showToastWithFlags, so null or empty messages are dropped.
    */
   public static void showLongToast(String msg, boolean useSecondaryToast) {
      showToastWithFlags(msg, useSecondaryToast, false);
   }

   /**
    * Goes through showToastImpl, which passes 0 where the long variant passes 1.
    */
   public static void showToast(String msg, boolean useSecondaryToast) {
      showToastImpl(msg, useSecondaryToast, false);
   }

   /**
    * Drops null or empty messages, then calls TipDialogUtil with 1 as the fifth argument. Off the
    * main thread, the call is posted to the UI thread through the shared handler tools.
    */
   public static void showToastWithFlags(String msg, boolean useSecondaryToast, boolean flagToast) {
      if (msg != null && !msg.isEmpty()) {
         if (AppUtils.isMainThread()) {
            TipDialogUtil.show(BaseApplication.get(), msg, useSecondaryToast, flagToast, 1, 0);
         } else {
            SingleManager.getHandlerTools().postToUi(new Runnable() {
               public void run() {
                  TipDialogUtil.show(BaseApplication.get(), msg, useSecondaryToast, flagToast, 1, 0);
               }
            });
         }
      }

   }

   /**
    * Unlike showToastWithFlags, it does not filter empty messages; it passes 0 as the fifth
    * argument and also posts to the UI thread when called from another thread.
    */
   public static void showToastImpl(String msg, boolean useSecondaryToast, boolean flagToast) {
      if (AppUtils.isMainThread()) {
         TipDialogUtil.show(BaseApplication.get(), msg, useSecondaryToast, flagToast, 0, 0);
      } else {
         SingleManager.getHandlerTools().postToUi(new Runnable() {
            public void run() {
               TipDialogUtil.show(BaseApplication.get(), msg, useSecondaryToast, flagToast, 0, 0);
            }
         });
      }

   }

   /**
    * Resolves the string against the application context, so no activity is needed.
    */
   public static void showToastResLong(int resId, boolean useSecondaryToast) {
      showLongToast(BaseApplication.get().getString(resId), useSecondaryToast);
   }

   /**
    * Secondary-style toast for a string resource.
    */
   public static void showToastResId(int resId) {
      showToast(ResourceUtils.getString(resId), true);
   }

   /**
    * Normal short toast for a string resource, resolved against the application context.
    */
   public static void showToastResource(int resId) {
      showShortToast(BaseApplication.get().getString(resId));
   }

   /**
    * Cancelable loading dialog with the default config; hideLoading closes it.
    */
   public static void showLoading(Activity activity) {
      showLoadingWith(activity, new LoadingDialog.DefaultConfig(), true);
   }

   /**
    * createLoading supplies the waiting text. When both the config and the dialog are non-null,
    * the config is prepared for this activity and its style and message are applied over that
    * text.
    */
   public static LoadingDialog showLoadingWith(Activity activity, LoadingDialog.Config config, boolean cancelable) {
      LoadingDialog dialog = createLoading(activity, cancelable);
      if (config != null && dialog != null) {
         config.prepare(activity);
         dialog.applyStyle(config.getStyle(), config.getMessage());
      }

      return dialog;
   }

   /**
    * Non-cancelable loading dialog with the caller's message. A non-null config is prepared and
    * stored on the dialog rather than applied as a style.
    */
   public static LoadingDialog showLoadingWithMessage(Activity activity, CharSequence message, LoadingDialog.Config config) {
      LoadingDialog dialog = LoadingDialog.create(activity, message, false);
      if (config != null) {
         config.prepare(activity);
         dialog.setConfig(config);
      }

      return dialog;
   }

   /**
    * Closes whichever loading dialog LoadingDialog tracks as current, so callers such as the
    * account-switch handlers need no reference to it.
    */
   public static void hideLoading() {
      LoadingDialog.hideCurrent();
   }

   /**
    * activity must be non-null, since the waiting text is read from it.
    */
   public static LoadingDialog createLoading(Activity activity, boolean isCancel) {
      return LoadingDialog.create(activity, activity.getString(R.string.waitting), isCancel);
   }

   /**
    * Confirmation before a quick order that only its buttons can close. dealType B styles confirm
    * as buy, and S or Y as sell, ignoring case; other types keep the layout's default. The check
    * view starts selected when the quick-order tip is disabled.
    */
   public static void showQuickOrderDialog(Activity context, String message, String dealType, final Callback0 onConfirm, final Callback0 onCancel) {
      final YXDialog dialog = YXDialog.newBuilder(context).layout(R.layout.dialog_quick_order).create();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      TextView tv_price_message = (TextView)dialog.findViewById(R.id.tv_price_message);
      View layout_checked = dialog.findViewById(R.id.layout_checked);
      View tv_checked = dialog.findViewById(R.id.iv_checked);
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      TextView tv_confirm = (TextView)dialog.findViewById(R.id.tv_confirm);
      if ("B".equalsIgnoreCase(dealType)) {
         tv_confirm.setBackground(ResourceUtils.getDrawable(R.drawable.shape_buy_color_6dp));
         tv_confirm.setText(R.string.confirm_buy);
      }

      if ("S".equalsIgnoreCase(dealType) || "Y".equalsIgnoreCase(dealType)) {
         tv_confirm.setBackground(ResourceUtils.getDrawable(R.drawable.shape_sell_color_6dp));
         tv_confirm.setText(R.string.confirm_sell);
      }

      tv_price_message.setText(ResourceUtils.formatString(R.string.quick_order_check_tip, new Object[]{message}));
      tv_checked.setSelected(!QuickOrderPrefs.isTipEnabled());
      layout_checked.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            tv_checked.setSelected(!tv_checked.isSelected());
         }
      });
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            onCancel.invoke();
         }
      });
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            onConfirm.invoke();
            // Saved only on confirm and after onConfirm runs; a selected check stores false,
            // turning the tip off for later orders.
            QuickOrderPrefs.setTipEnabled(!tv_checked.isSelected());
         }
      });
      dialog.show();
   }

   /**
    * Plain list dialog using the shared MaterialDialog style; returns null for a null or finishing
    * context.
    */
   public static MaterialDialog showListDialogWithTitle(Activity context, CharSequence title, MaterialDialog.ListCallback callback, CharSequence... items) {
      return context != null && !context.isFinishing() ? createBuilder(context).title(title).items(items).itemsCallback(callback).show() : null;
   }

   /**
    * Error toast in normal style.
    */
   public static void showErrorToast(String error) {
      showLongToast(error, false);
   }

   /**
    * Error toast in secondary style.
    */
   public static void showErrorToastLong(String error) {
      showLongToast(error, true);
   }

   /**
    * The message is resolved against the application context.
    */
   public static void showErrorToastRes(int errorId) {
      showErrorToast(BaseApplication.get().getString(errorId));
   }

   /**
    * Full-width bottom MaterialDialog list with a centred title and items. With rightIds, a
    * CommonItemDivider is built from those ids; otherwise a 1 dp divider in the dialog divider
    * colour is used. Returns null for a null or finishing context.
    */
   public static MaterialDialog showItemsDialog(Activity context, CharSequence title, CharSequence[] items, int[] rightIds, MaterialDialog.ListCallback callback) {
      if (context != null && !context.isFinishing()) {
         MaterialDialog.Builder builder = createBuilder(context).title(title);
         GravityEnum from = GravityEnum.CENTER;
         MaterialDialog dialog = builder.titleGravity(from).items(items).itemsGravity(from).itemsCallback(callback).dividerColorRes(R.color.dividerColor).build();
         dialog.getContentView().setPadding(0, UIUtil.dip2px(8.0F), 0, UIUtil.dip2px(8.0F));
         dialog.getContentView().setTextColor(context.getResources().getColor(R.color.dialogTextColorSecondary));
         // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 14 sp.
         dialog.getContentView().setTextSize(2, 14.0F);
         dialog.getContentView().setBackgroundColor(context.getResources().getColor(R.color.dialogDividerColor));
         CommonItemDivider divider;
         if (rightIds != null) {
            divider = new CommonItemDivider(context, 1, rightIds, context.getResources().getColor(R.color.dialogDividerColor));
         } else {
            divider = new CommonItemDivider(context, 1, UIUtil.dip2px(1.0F), context.getResources().getColor(R.color.dialogDividerColor));
         }

         dialog.getRecyclerView().addItemDecoration(divider.support());
         dialog.getRecyclerView().setPadding(0, 0, 0, 0);
         WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
         layoutParams.width = -1;
         layoutParams.windowAnimations = R.style.bottom_dialog_anim_style;
         dialog.getWindow().setGravity(80);
         dialog.show();
         return dialog;
      }

      return null;
   }

   /**
    * Items dialog with the default 1 dp divider.
    */
   public static MaterialDialog showItemsDialogSimple(Activity context, CharSequence title, CharSequence[] items, MaterialDialog.ListCallback callback) {
      MaterialDialog result = showItemsDialog(context, title, items, (int[])null, callback);
      return result;
   }

   /**
    * Confirm dismisses and passes the check view's selected state to onConfirm as a Boolean;
    * cancel only dismisses.
    */
   public static void showCancelOrderDialog(Activity activity, final Function onConfirm) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_cancel_order).create();
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      View tv_confirm = dialog.findViewById(R.id.tv_confirm);
      final View tv_check = dialog.findViewById(R.id.iv_check);
      View ll_check = dialog.findViewById(R.id.tv_content);
      tv_check.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            tv_check.setSelected(!tv_check.isSelected());
         }
      });
      // Tapping the content forwards to the check view, so both toggle the same selected state.
      ll_check.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            tv_check.performClick();
         }
      });
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
            onConfirm.apply(tv_check.isSelected());
         }
      });
      dialog.show();
   }

   /**
    * Confirm dismisses and then runs onConfirm; cancel only dismisses.
    */
   public static void showCancelAllOrderDialog(Activity activity, final Callback0 onConfirm) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_cancel_all_order).create();
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      View tv_confirm = dialog.findViewById(R.id.tv_confirm);
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         public void onClick(final View v) {
            dialog.dismiss();
            onConfirm.invoke();
         }
      });
      dialog.show();
   }

   /**
    * Shared light theme and dialog colours. hasTitle is used only as the cancelable flag.
    */
   protected static MaterialDialog.Builder createMaterialBuilder(Activity activity, boolean hasTitle) {
      return (new MaterialDialog.Builder(activity)).theme(Theme.LIGHT).cancelable(hasTitle).backgroundColorRes(R.color.dialogBackground).positiveColorRes(R.color.dialogOkBtnTextColor).negativeColorRes(R.color.dialogCancelBtnTextColor).titleColorRes(R.color.dialogTextColor).contentColorRes(R.color.dialogTextColor).widgetColorRes(R.color.dialogWidgetColor);
   }

   /**
    * Default builder, cancelable.
    */
   protected static MaterialDialog.Builder createBuilder(Activity context) {
      return createMaterialBuilder(context, true);
   }

   /**
    * hasFeatureTitle sets cancelable, and msg and progress go straight to customView as its layout
    * id and second argument. Returns null for a null or finishing context.
    */
   public static MaterialDialog showProgressDialog(Activity context, int msg, boolean progress, boolean hasFeatureTitle) {
      MaterialDialog result;
      if (context != null && !context.isFinishing()) {
         MaterialDialog.Builder builder = createMaterialBuilder(context, hasFeatureTitle);
         result = builder.customView(msg, progress).show();
      } else {
         result = null;
      }

      return result;
   }

   /**
    * Image pop-up. Tapping the image runs onConfirmed and then dismisses; the close icon runs
    * onCancel and then dismisses. Returns null for a null or finishing context.
    */
   public static YXDialog showPopMessage(final Activity context, int drawableId, int width, final Tip.ConfirmCallback onConfirmed, final Tip.CancelCallback onCancel, boolean cancelable) {
      if (context != null && !context.isFinishing()) {
         final YXDialog dialog = YXDialog.newBuilder(context).layout(R.layout.layout_pop_message).cancelable(cancelable).create();
         ImageView imageView = (ImageView)dialog.getView(R.id.image);
         ImageLoader.loadRoundedImage(context, drawableId, 10, imageView);
         // throttleFirst passes the first tap and drops further taps within 500 ms, so a double
         // tap runs onConfirmed once.
         RxView.clicks(imageView).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
               super.onNext(clickEvent);
               if (onConfirmed != null) {
                  onConfirmed.onConfirm();
               }

               dialog.dismiss();
            }
         });
         dialog.getView(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               if (onCancel != null) {
                  onCancel.onCancel();
               }

               dialog.dismiss();
            }
         });
         dialog.setCancelable(cancelable);
         dialog.setCanceledOnTouchOutside(cancelable);
         dialog.getWindow().getAttributes().width = width;
         // The image is 1.2 times as tall as the window width; for example, 900 px wide gives 1080
         // px tall, while the window height is -2, WRAP_CONTENT.
         imageView.getLayoutParams().height = (int)((double)width * 1.2D);
         dialog.getWindow().getAttributes().height = -2;
         dialog.show();
         return dialog;
      } else {
         return null;
      }
   }

   /**
    * Routes to the crypto or the trade account list; both report the outcome through onSwitched.
    */
   public static YXDialog showSwitchAccountDialog(Activity activity, boolean isCrypto, Function onSwitched) {
      if (isCrypto) {
         return showSwitchCryptoAccountDialog(activity, onSwitched);
      }
      return showSwitchTradeAccountDialog(activity, onSwitched);
   }

   /**
    * Bottom sheet of the user's crypto fund accounts, copied into a new list for the adapter.
    * Choosing another account switches without a password; cancel only dismisses.
    */
   public static YXDialog showSwitchCryptoAccountDialog(Activity activity, Function onSwitched) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_switch_trade_account).create();
      WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
      attributes.windowAnimations = R.style.bottom_dialog_anim_style;
      attributes.dimAmount = 0.3F;
      dialog.getWindow().setGravity(80);
      UserInfo userInfo = SingleManager.getUserInfo();
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      RecyclerView rv = (RecyclerView)dialog.findViewById(R.id.rv);
      rv.setLayoutManager(new LinearLayoutManager(activity));
      List accounts = new ArrayList<>(userInfo.getAvailableCryptosFundAccountList());
      Callback1 onSelect = fundAccount -> onCryptoAccountSelected(activity, dialog, onSwitched, (String)fundAccount);
      SlimAdapter.create().register(R.layout.item_switch_cryptos_account, LoginResponse.FundAccount.class,
            (account, injector) -> bindCryptoAccountItem(onSelect, account, injector)).attachTo(rv).updateData(accounts);
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.show();
      return dialog;
   }

   /**
    * Bottom sheet of trade fund accounts. When HK daily margin is supported but not yet opened, an
    * extra row with an empty account number is appended. bindTradeAccountItem treats that empty
    * number as not opened.
    */
   public static YXDialog showSwitchTradeAccountDialog(Activity activity, Function onSwitched) {
      final YXDialog dialog = YXDialog.newBuilder(activity).layout(R.layout.dialog_switch_trade_account).create();
      WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
      attributes.windowAnimations = R.style.bottom_dialog_anim_style;
      attributes.dimAmount = 0.3F;
      dialog.getWindow().setGravity(80);
      UserInfo userInfo = SingleManager.getUserInfo();
      View tv_cancel = dialog.findViewById(R.id.tv_cancel);
      RecyclerView rv = (RecyclerView)dialog.findViewById(R.id.rv);
      rv.setLayoutManager(new LinearLayoutManager(activity));
      List accounts = new ArrayList<>(userInfo.getAvailableFundAccountList());
      if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK)
            && !userInfo.isOpenedHKDailyMarginAccount()) {
         // placeholder entry offering to open the HK daily margin account
         LoginResponse.FundAccount account = new LoginResponse.FundAccount();
         account.setFundAccount("");
         account.setAssetProp("M");
         account.setAccountBusinessType("700");
         accounts.add(account);
      }

      // The account number and the password are passed into the switch request. The password is
      // empty for authorised accounts and encrypted otherwise.
      Callback2 onSelect = (fundAccount, password) -> onTradeAccountSelected(activity, dialog, onSwitched, (String)fundAccount, (String)password);
      SlimAdapter.create().register(R.layout.item_switch_trade_account, LoginResponse.FundAccount.class,
            (item, injector) -> bindTradeAccountItem(activity, onSelect, item, injector)).attachTo(rv).updateData(accounts);
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });
      dialog.show();
      return dialog;
   }

   /**
    * The current crypto account's row gets the check icon and selected state, and tapping it does
    * nothing. Any other row passes its account number to onSelect. isCurrent is fixed at bind
    * time.
    */
   private static void bindCryptoAccountItem(Callback1 onSelect, LoginResponse.FundAccount account, IViewInjector injector) {
      String accountName = UserUtil.getAccountTypeLabel(account);
      String accountNumber = "(" + account.getFundAccount() + ")";
      boolean isCurrent = TextUtils.equals(account.getFundAccount(), SingleManager.getUserInfo().getCryptoFundAccount());
      injector.text(R.id.tv_fund_account, accountName);
      injector.text(R.id.tv_number, accountNumber);
      injector.visibility(R.id.iv_checked, isCurrent ? View.VISIBLE : View.INVISIBLE);
      injector.itemView().setSelected(isCurrent);
      injector.clicked(R.id.item_root, new View.OnClickListener() {
         public void onClick(View v) {
            if (isCurrent) {
               return;
            }
            onSelect.invoke(account.getFundAccount());
         }
      });
   }

   /**
    * A row is current when its number equals the user's fund account, not opened when its number
    * is empty, and dormant when its status is D in any case. The check icon shows only for an
    * opened current row, the open button only for not-opened rows, and the number text is blank
    * for not-opened rows.
    */
   private static void bindTradeAccountItem(Activity activity, Callback2 onSelect, LoginResponse.FundAccount account, IViewInjector injector) {
      String accountName = UserUtil.getAccountTypeLabel(account);
      String accountNumber = "(" + account.getFundAccount() + ")";
      String label = UserUtil.getAccountLabel(account);
      boolean isCurrent = TextUtils.equals(account.getFundAccount(), SingleManager.getUserInfo().getFundAccount());
      // If the user's own fund account is also empty, TextUtils.equals makes the placeholder row
      // count as current, so its taps are ignored.
      boolean notOpened = account.getFundAccount().isEmpty();
      boolean dormant = "D".equalsIgnoreCase(account.getFundAccountStatus());
      String numberText = account.getFundAccount().isEmpty() ? "" : accountNumber;
      boolean hasLabel = !TextUtils.isEmpty(label);
      injector.text(R.id.tv_fund_account, accountName);
      injector.text(R.id.tv_number, numberText);
      injector.text(R.id.tv_label, label);
      injector.visibility(R.id.iv_checked, isCurrent && !notOpened ? View.VISIBLE : View.INVISIBLE);
      injector.visibility(R.id.tv_label, hasLabel ? View.VISIBLE : View.INVISIBLE);
      injector.visibility(R.id.bt_open, notOpened ? View.VISIBLE : View.INVISIBLE);
      injector.visibility(R.id.tv_dormant_label, !dormant ? View.INVISIBLE : View.VISIBLE);
      injector.itemView().setSelected(isCurrent);
      injector.clicked(R.id.item_root, new View.OnClickListener() {
         public void onClick(View v) {
            onTradeAccountItemClick(isCurrent, notOpened, account, activity, onSelect);
         }
      });
   }

   /**
    * Checks run in this order: current rows are ignored, and not-opened rows never switch; they
    * start daily-margin opening only when isDailyMargin holds. Authorised accounts switch with an
    * empty password, and the rest first ask for the password.
    */
   private static void onTradeAccountItemClick(boolean isCurrent, boolean notOpened, LoginResponse.FundAccount account, Activity activity, Callback2 onSelect) {
      if (isCurrent) {
         return;
      }
      if (notOpened) {
         if (account.isDailyMargin()) {
            OpenAccountActivity.startDailyMargin(activity);
         }
         return;
      }
      if (account.isAuthStatus()) {
         onSelect.invoke(account.getFundAccount(), "");
      } else {
         UserUtil.showSwitchAccountPwdDialog(activity, account.getFundAccount(),
               (io.reactivex.rxjava3.functions.Function<String, Unit>) password -> onTradePasswordVerified(onSelect, account, password));
      }
   }

   /**
    * The entered password is encrypted with CryptoUtil before being passed on; null is returned in
    * place of Unit.
    */
   private static Unit onTradePasswordVerified(Callback2 onSelect, LoginResponse.FundAccount account, String password) {
      onSelect.invoke(account.getFundAccount(), CryptoUtil.encrypt(password));
      return null;
   }

   /**
    * Selection callback for the crypto list; it returns null in place of Unit.
    */
   public static Unit onCryptoAccountSelected(Activity activity, YXDialog dialog, Function onSwitched, String fundAccount) {
      return switchCryptoAccount(activity, dialog, onSwitched, fundAccount);
   }

   /**
    * Shows the shared loading dialog and then requests the switch. Both the result and error paths
    * hide it again.
    */
   private static Unit switchCryptoAccount(Activity activity, YXDialog dialog, Function onSwitched, String fundAccount) {
      showLoading(activity);
      new UserLoader().switchCryptosAccount(fundAccount)
            .subscribe(response -> onSwitchCryptoAccountResult(dialog, onSwitched, response), e -> notifyCryptoFailure(onSwitched, e));
      return null;
   }

   /**
    * Selection callback for the trade list; it returns null in place of Unit.
    */
   public static Unit onTradeAccountSelected(Activity activity, YXDialog dialog, Function onSwitched, String fundAccount, String password) {
      return switchTradeAccount(activity, dialog, onSwitched, fundAccount, password);
   }

   /**
    * Shows the shared loading dialog and then requests the switch with the given password. Both
    * the result and error paths hide it again.
    */
   private static Unit switchTradeAccount(Activity activity, YXDialog dialog, Function onSwitched, String fundAccount, String password) {
      showLoading(activity);
      new UserLoader().switchTradeAccount(fundAccount, password)
            .subscribe(response -> onSwitchTradeAccountResult(dialog, onSwitched, response), e -> notifyFailure(onSwitched, e));
      return null;
   }

   /**
    * On success, the returned data, cast to UserInfoResponse, is saved before the callback runs,
    * so onSwitched(true) sees the new account. On failure the server message is shown as a toast.
    * Either way loading is hidden, the dialog is dismissed and onSwitched gets the success flag.
    */
   private static void onSwitchTradeAccountResult(YXDialog dialog, Function onSwitched, BaseResponse response) {
      if (response.isSuccess()) {
         SingleManager.getUserInfo().saveUserInfo((UserInfoResponse)response.getData());
      } else {
         showErrorToast(response.getMsg());
      }
      hideLoading();
      dialog.dismiss();
      onSwitched.apply(response.isSuccess());
   }

   /**
    * Same handling as the trade result, applied to the crypto switch.
    */
   private static void onSwitchCryptoAccountResult(YXDialog dialog, Function onSwitched, BaseResponse response) {
      if (response.isSuccess()) {
         SingleManager.getUserInfo().saveUserInfo((UserInfoResponse)response.getData());
      } else {
         showErrorToast(response.getMsg());
      }
      hideLoading();
      dialog.dismiss();
      onSwitched.apply(response.isSuccess());
   }

   /**
    * Run by the dialogs here when the confirming button is tapped.
    */
   public static interface ConfirmCallback {
      void onConfirm();
   }

   /**
    * Run by the dialogs here when the cancelling button is tapped, if one is registered.
    */
   public static interface CancelCallback {
      void onCancel();
   }

}
