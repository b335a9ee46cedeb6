/*
 * Wraps the user server's REST endpoints. Each public method gets an Api proxy for the Jy domain
 * through api(), turns its arguments into a request body, either a caller-built request object or
 * a key-value map from body(), and returns the Retrofit Observable as it is. Subscribing,
 * threading and reading the BaseResponse code are left to the caller. Api declares each call's
 * verb and path: most are POSTs with a body or none, and the GETs carry their single argument as a
 * query parameter. No fields are kept, so calls share no client-side state.
 */
package com.yx.basic.model.http.api.user;

import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.model.http.api.user.request.CaptchaActivateLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.FeedbackRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.request.ReplacePhoneRequestBody;
import com.yx.basic.model.http.api.user.request.ResetLoginPwdRequestBody;
import com.yx.basic.model.http.api.user.request.SetLoginPasswordRequestBody;
import com.yx.basic.model.http.api.user.request.ResetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.SwitchClientIdReq;
import com.yx.basic.model.http.api.user.request.UpdateBaseUserInfoRequestBody;
import com.yx.basic.model.http.api.user.request.UpdateTradePwdRequestBody;
import com.yx.basic.model.http.api.user.request.UserConfigRequest;
import com.yx.basic.model.http.api.user.response.BMPTokenResp;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse;
import com.yx.basic.model.http.api.user.response.GuestLoginResponse;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.api.user.response.PublicIPResponse;
import com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes;
import com.yx.basic.model.http.api.user.response.QuoteCouponResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.HttpManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user server: login and session, SMS codes, settings, trade password and fund accounts.
 * Passwords and phones arrive already encrypted by the caller. Answers come on the main thread.
 */
public class UserLoader {

    /**
     * Called afresh by every public method, so HttpDomainPath.getJyDomainUrl() is read at each
     * request rather than fixed once; StrategyLoader uses the same domain.
     */
    private static Api api() {
        return HttpManager.create(Api.class, HttpDomainPath.getJyDomainUrl());
    }

    /**
     * Pairs its varargs as key, value, key, value: body("captcha", "1234", "type", 2) gives
     * {captcha=1234, type=2}. Keys must be Strings or the cast throws ClassCastException; an odd
     * count throws ArrayIndexOutOfBoundsException when the last key looks for its value; a
     * repeated key keeps the later value, since HashMap.put replaces it. Values go in as given,
     * nulls included, ints boxed as Integer, and no arguments give an empty map.
     */
    private static Map<String, Object> body(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * A new token and expiration for the session; 300101 when the session is gone.
     */
    public Observable<BaseResponse<LoginResponse>> refreshToken() {
        // Posts to token/refresh with no body, so nothing in this call names the session being
        // refreshed.
        return api().refreshToken();
    }

    /**
     * GETs user-info/aggregation and yields the same UserInfoResponse type that switchTradeAccount
     * and switchCryptosAccount return.
     */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation() {
        return api().getUserInfoAggregation();
    }

    /**
     * The same request; showLoading is the caller's own loading choice.
     */
    public Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation(boolean showLoading) {
        return api().getUserInfoAggregation();
    }

    /**
     * The notices the broker posts on the app page with this link (its marquee).
     */
    public Observable<BaseResponse<MessageResponse>> getNoteMessage(String page) {
        // page goes into the query string as page=..., so Retrofit URL-encodes it; a null page
        // leaves the parameter out of the URL.
        return api().getNoteMessage(page);
    }

    public Observable<BaseResponse<Void>> logout() {
        return api().logout();
    }

    /**
     * Posts to trade/logout, a separate path from logout, alongside tradeLogin, tradeLogin2FA and
     * getTradeToken under trade/.
     */
    public Observable<BaseResponse<Void>> tradeLogout() {
        return api().tradeLogout();
    }

    /**
     * Unlike the login calls below, the answer is a GuestLoginResponse rather than a
     * LoginResponse.
     */
    public Observable<BaseResponse<GuestLoginResponse>> guestLogin(GuestRequestBody body) {
        return api().guestLogin(body);
    }

    /**
     * Sends an SMS code; 300302 when one was sent to the phone for the type less than a minute ago.
     */
    public Observable<BaseResponse<CaptchaResponse>> getCaptcha(CaptchaRequestBody body) {
        return api().getCaptcha(body);
    }

    /**
     * getCaptcha, this method, getEmailCaptcha and getSelectedEmailCaptcha all send the same
     * CaptchaRequestBody type, to captcha/phone, captcha/phone-ticket, captcha/email and
     * captcha/client-email, so the caller fills whichever fields the chosen path reads.
     */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(CaptchaRequestBody body) {
        return api().getCaptchaWithTicket(body);
    }

    public Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(CaptchaRequestBody body) {
        return api().getEmailCaptcha(body);
    }

    public Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(CaptchaRequestBody body) {
        return api().getSelectedEmailCaptcha(body);
    }

    /**
     * Sends an SMS code to the logged-in user's phone.
     */
    public Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(int type) {
        // The body holds only the code type, e.g. type 5 becomes {type=5}; no phone number is
        // passed.
        return api().getCaptchaWithToken(body("type", type));
    }

    /**
     * Checks a code sent to the phone (300202 when it is wrong) without using it up.
     */
    public Observable<BaseResponse<Void>> verifyCaptchaWithPhone(String areaCode, String captcha, String phoneNumber,
                                                                 int type, int userType) {
        // Five keys go in one map, areaCode, captcha, phoneNumber, type and userType, with the two
        // ints boxed, so they stay numbers rather than strings.
        return api().verifyCaptchaWithPhone(body("areaCode", areaCode, "captcha", captcha, "phoneNumber", phoneNumber,
                "type", type, "userType", userType));
    }

    /**
     * Checks a code sent to the logged-in user's phone.
     */
    public Observable<BaseResponse<Void>> verifyCaptcha(String captcha, int type) {
        // Same check as verifyCaptchaWithPhone but with only captcha and type, posted to
        // captcha/verify instead of captcha/verify-phone.
        return api().verifyCaptcha(body("captcha", captcha, "type", type));
    }

    /**
     * This and the next three captcha logins all take CaptchaLoginRequestBody and return
     * LoginResponse; they differ only in path: login/captcha, login/captcha-register,
     * login/counter (reached through bindLoginCounter) and login/org-captcha.
     */
    public Observable<BaseResponse<LoginResponse>> phoneCaptchaLoginAggregation(CaptchaLoginRequestBody body) {
        return api().phoneCaptchaLogin(body);
    }

    public Observable<BaseResponse<LoginResponse>> captchaRegisterLoginAggregation(CaptchaLoginRequestBody body) {
        return api().captchaRegisterLogin(body);
    }

    public Observable<BaseResponse<LoginResponse>> bindLoginCounter(CaptchaLoginRequestBody body) {
        return api().counterLogin(body);
    }

    public Observable<BaseResponse<LoginResponse>> orgCaptchaLogin(CaptchaLoginRequestBody body) {
        return api().orgCaptchaLogin(body);
    }

    /**
     * Activates an account the broker opened, by SMS code and ID number, and logs in; 300305 when
     * the code has to be sent again.
     */
    public Observable<BaseResponse<LoginResponse>> phoneCaptchaActivateLoginAggregation(CaptchaActivateLoginRequestBody body) {
        // Posts to login/activate with its own body type, CaptchaActivateLoginRequestBody, not the
        // one the other captcha logins share.
        return api().activateLogin(body);
    }

    /**
     * Registers the phone verified with an SMS code (type 101) with its login password, and logs
     * in; 300700 when the phone is registered already.
     */
    public Observable<BaseResponse<LoginResponse>> registerWithPassword(String areaCode, String phoneNumber, String captcha,
                                                                        String password, int userType) {
        // The order of pairs does not matter, since the HashMap keeps none; the five keys are
        // areaCode, phoneNumber, captcha, password and userType.
        return api().registerWithPassword(body("areaCode", areaCode, "phoneNumber", phoneNumber, "captcha", captcha,
                "password", password, "userType", userType));
    }

    /**
     * Checks the login password of the phone's account; 300104 when it does not match.
     */
    public Observable<BaseResponse<Void>> verifyLoginPassword(String areaCode, String phoneNumber, String password, int userType) {
        // The same keys as registerWithPassword without captcha, posted to login-pwd/verify.
        return api().verifyLoginPassword(body("areaCode", areaCode, "phoneNumber", phoneNumber, "password", password,
                "userType", userType));
    }

    /**
     * Resets a forgotten login password; 300305 when the SMS code has expired.
     */
    public Observable<BaseResponse<Void>> resetLoginPwd(ResetLoginPwdRequestBody body) {
        return api().resetLoginPwd(body);
    }

    /**
     * Posts to login-pwd/set; resetLoginPwd goes to login-pwd/reset and modifyLoginPassword to
     * login-pwd/modify, the last with a map instead of a request class.
     */
    public Observable<BaseResponse<Void>> setLoginPassword(SetLoginPasswordRequestBody body) {
        return api().setLoginPassword(body);
    }

    public Observable<BaseResponse<Void>> checkInviteCode(String code) {
        return api().checkInviteCode(body("code", code));
    }

    /**
     * Calls Api.bindInviteCode, which posts code and uuid in one map to invite-code/bind, while
     * checkInviteCode sends code alone to invite-code/check.
     */
    public Observable<BaseResponse<Void>> bindingInviteRelation(String code, String uuid) {
        return api().bindInviteCode(body("code", code, "uuid", uuid));
    }

    public Observable<BaseResponse<Void>> modifyUserConfig(UserConfigRequest request) {
        return api().modifyUserConfig(request);
    }

    public Observable<BaseResponse<Void>> switchClientId(SwitchClientIdReq request) {
        return api().switchClientId(request);
    }

    public Observable<BaseResponse<Void>> unbindTokenApp(int type, String captcha) {
        // type and captcha go together in one map to token-app/unbind.
        return api().unbindTokenApp(body("type", type, "captcha", captcha));
    }

    /**
     * A bodiless POST to grey-risk/confirm; signUsQuoteStatement likewise posts with no body, to
     * us-quote-statement/sign.
     */
    public Observable<BaseResponse<Void>> updateGreyRiskStatus() {
        return api().updateGreyRiskStatus();
    }

    public Observable<BaseResponse<Void>> signUsQuoteStatement() {
        return api().signUsQuoteStatement();
    }

    public Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(String symbol) {
        // symbol travels as the query parameter symbol; a null symbol is left out of the URL.
        return api().getUnusedQuoteCoupon(symbol);
    }

    public Observable<BaseResponse<PublicIPResponse>> queryPublicIP() {
        return api().queryPublicIP();
    }

    /**
     * Like queryPublicIP, a bodiless GET.
     */
    public Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken() {
        return api().queryBMPQuoteToken();
    }

    public Observable<BaseResponse<Void>> setTradePwd2FA(SetTradePwdRequestBody body) {
        // Calls Api.setTradePwd, which posts the body to trade-pwd/set.
        return api().setTradePwd(body);
    }

    /**
     * Sets a new trade password with the SMS code of type 201; 300202 when the code is wrong.
     */
    public Observable<BaseResponse<Void>> resetTradePwd(ResetTradePwdRequestBody body) {
        // Sent as a request object to trade-pwd/reset, not as a map.
        return api().resetTradePwd(body);
    }

    /**
     * Logs in to trade with the trade password; 301003 when it is wrong.
     */
    public Observable<BaseResponse<Void>> tradeLogin(String traderPwd) {
        return api().tradeLogin(body("traderPwd", traderPwd));
    }

    /**
     * tradeLogin, this method, getTradeToken and verifyTradePassword each send the single key
     * traderPwd and differ only in path: trade/login, trade/login-2fa, trade/token and
     * trade-pwd/verify.
     */
    public Observable<BaseResponse<Void>> tradeLogin2FA(String traderPwd) {
        return api().tradeLogin2FA(body("traderPwd", traderPwd));
    }

    public Observable<BaseResponse<Void>> getTradeToken(String traderPwd) {
        return api().getTradeToken(body("traderPwd", traderPwd));
    }

    /**
     * Checks the trade password without logging in to trade.
     */
    public Observable<BaseResponse<Void>> verifyTradePassword(String traderPwd) {
        return api().verifyTradePassword(body("traderPwd", traderPwd));
    }

    public Observable<BaseResponse<Void>> verifyFundAccountWithPsw(String fundAccount, String password) {
        // fundAccount and password are posted to fund-account/verify-pwd through
        // Api.verifyFundAccountPwd.
        return api().verifyFundAccountPwd(body("fundAccount", fundAccount, "password", password));
    }

    public Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType() {
        return api().getIdentifyType();
    }

    /**
     * Sends the value under identifyId to identify/verify; getIdentifyType reads identify/type
     * with a bodiless GET.
     */
    public Observable<BaseResponse<Void>> verifyIdentifyId(String identifyId) {
        return api().verifyIdentifyId(body("identifyId", identifyId));
    }

    /**
     * Sends a reset code to the fund account's e-mail and tells where it went.
     */
    public Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountEmail(String fundAccount) {
        return api().queryFundAccountEmail(body("fundAccount", fundAccount));
    }

    /**
     * Sends a reset code to the fund account's phone and tells where it went.
     */
    public Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountPhone(String fundAccount) {
        // The same single-key body as queryFundAccountEmail; only the path differs,
        // fund-account/phone against fund-account/email.
        return api().queryFundAccountPhone(body("fundAccount", fundAccount));
    }

    /**
     * type 1 checks the code sent by SMS, 2 the one sent by e-mail.
     */
    public Observable<BaseResponse<Void>> verifyFundAccountPhoneCaptcha(String fundAccount, String captcha, int type) {
        // type is passed through unchanged, so a call with type 2 sends {fundAccount, captcha,
        // type=2} to fund-account/verify-captcha.
        return api().verifyFundAccountCaptcha(body("fundAccount", fundAccount, "captcha", captcha, "type", type));
    }

    /**
     * Binds the broker user id to the user, proved by its password.
     */
    public Observable<BaseResponse<Void>> bindUserId(String account, String password) {
        // The keys are account and password, not fundAccount as in the fund-account calls above.
        return api().bindUserId(body("account", account, "password", password));
    }

    public Observable<BaseResponse<Void>> resetFundPasswordByEmail() {
        // Takes no argument, so the call itself names no account; the POST to fund-pwd/reset-email
        // has no body.
        return api().resetFundPasswordByEmail();
    }

    /**
     * Makes another fund account current (password "" for an authorised one) and answers the new
     * user info.
     */
    public Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(String fundAccount, String password) {
        // A password of "" is still sent under the key password with an empty value, not left out;
        // null would be put in the map as null.
        return api().switchTradeAccount(body("fundAccount", fundAccount, "password", password));
    }

    public Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(String fundAccount) {
        // Sends only fundAccount, with no password, to account/switch-crypto.
        return api().switchCryptosAccount(body("fundAccount", fundAccount));
    }

    /**
     * Closes the user's account; refused while a fund account is bound.
     */
    public Observable<BaseResponse<Void>> unRegister() {
        // A bodiless POST to account/unregister.
        return api().unRegister();
    }

    /**
     * 300104 when the nickname is longer than 20 units (a CJK character counts 2), 300105 when it
     * is blank.
     */
    public Observable<BaseResponse<Void>> updateBaseUserInfo(UpdateBaseUserInfoRequestBody body) {
        return api().updateBaseUserInfo(body);
    }

    /**
     * 300202 when the SMS code (type 103) is wrong, 300700 when the new phone is registered.
     */
    public Observable<BaseResponse<Void>> replacePhone(ReplacePhoneRequestBody body) {
        return api().replacePhone(body);
    }

    public Observable<BaseResponse<Void>> feedback(FeedbackRequestBody body) {
        return api().feedback(body);
    }

    /**
     * Whether the phone (encrypted) may be bound to the account being logged in; 300309 when it is
     * not on the broker's records.
     */
    public Observable<BaseResponse<Void>> validatePhone(String areaCode, String phoneNumber, boolean isOrg) {
        // isOrg becomes userType: true sends 1 and false sends 0, the same int key that
        // verifyCaptchaWithPhone and registerWithPassword take directly.
        return api().validatePhone(body("areaCode", areaCode, "phoneNumber", phoneNumber, "userType", isOrg ? 1 : 0));
    }

    /**
     * Whether the phone (encrypted) is registered; 300708 when its account waits for activation.
     */
    public Observable<BaseResponse<CheckPhoneResp>> checkPhone(String areaCode, String phoneNumber) {
        // Unlike validatePhone, no userType is sent, only areaCode and phoneNumber.
        return api().checkPhone(body("areaCode", areaCode, "phoneNumber", phoneNumber));
    }

    public Observable<BaseResponse<LoginDeviceInfoResponse>> getLoginDevices() {
        return api().getLoginDevices();
    }

    /**
     * deviceId travels as a query parameter here, while kickoutToken and modifyDeviceName send it
     * in the body.
     */
    public Observable<BaseResponse<DeviceLoginBlogResponse>> getListLoginLog(String deviceId) {
        return api().getListLoginLog(deviceId);
    }

    /**
     * Logs the device out: its session ends.
     */
    public Observable<BaseResponse<Void>> kickoutToken(String deviceId) {
        return api().kickoutToken(body("deviceId", deviceId));
    }

    public Observable<BaseResponse<Void>> modifyDeviceName(String deviceId, String deviceName) {
        // deviceId and deviceName go in one map to device/rename.
        return api().modifyDeviceName(body("deviceId", deviceId, "deviceName", deviceName));
    }

    /**
     * Checks the trade password (encrypted) before it is changed; 301003 when it is wrong.
     */
    public Observable<BaseResponse<Void>> checkTradePwd2FA(String traderPwd) {
        // Posts traderPwd to trade-pwd/check-2fa; updateTradePwd2FA then sends its
        // UpdateTradePwdRequestBody to trade-pwd/update-2fa.
        return api().checkTradePwd2FA(body("traderPwd", traderPwd));
    }

    public Observable<BaseResponse<Void>> updateTradePwd2FA(UpdateTradePwdRequestBody body) {
        return api().updateTradePwd2FA(body);
    }

    /**
     * Changes the login password (both encrypted); 300104 when the old one is wrong.
     */
    public Observable<BaseResponse<Void>> modifyLoginPassword(String password, String newPassword) {
        return api().modifyLoginPassword(body("password", password, "newPassword", newPassword));
    }

    /**
     * Changes the current fund account's password (both encrypted); 301003 when the old one is
     * wrong.
     */
    public Observable<BaseResponse<Void>> modifyFundPassword(String password, String newPassword) {
        // The same two keys as modifyLoginPassword, password and newPassword, but posted to
        // fund-pwd/modify.
        return api().modifyFundPassword(body("password", password, "newPassword", newPassword));
    }

    /**
     * Binds the e-mail address to the account, proved by the code (type 107) sent to it.
     */
    public Observable<BaseResponse<Void>> bindEmail(String email, String captcha) {
        // email and captcha go in one map to email/bind.
        return api().bindEmail(body("email", email, "captcha", captcha));
    }

    interface Api {
        @POST("/user-server/api/email/bind")
        Observable<BaseResponse<Void>> bindEmail(@Body Map<String, Object> body);

        @POST("/user-server/api/account/unregister")
        Observable<BaseResponse<Void>> unRegister();

        @POST("/user-server/api/user-info/base")
        Observable<BaseResponse<Void>> updateBaseUserInfo(@Body UpdateBaseUserInfoRequestBody body);

        @POST("/user-server/api/phone/replace")
        Observable<BaseResponse<Void>> replacePhone(@Body ReplacePhoneRequestBody body);

        @POST("/user-server/api/feedback")
        Observable<BaseResponse<Void>> feedback(@Body FeedbackRequestBody body);

        @POST("/user-server/api/phone/validate")
        Observable<BaseResponse<Void>> validatePhone(@Body Map<String, Object> body);

        @POST("/user-server/api/phone/check")
        Observable<BaseResponse<CheckPhoneResp>> checkPhone(@Body Map<String, Object> body);

        @GET("/user-server/api/device/list")
        Observable<BaseResponse<LoginDeviceInfoResponse>> getLoginDevices();

        @GET("/user-server/api/device/login-log")
        Observable<BaseResponse<DeviceLoginBlogResponse>> getListLoginLog(@Query("deviceId") String deviceId);

        @POST("/user-server/api/device/kickout")
        Observable<BaseResponse<Void>> kickoutToken(@Body Map<String, Object> body);

        @POST("/user-server/api/device/rename")
        Observable<BaseResponse<Void>> modifyDeviceName(@Body Map<String, Object> body);

        @POST("/user-server/api/trade-pwd/check-2fa")
        Observable<BaseResponse<Void>> checkTradePwd2FA(@Body Map<String, Object> body);

        @POST("/user-server/api/trade-pwd/update-2fa")
        Observable<BaseResponse<Void>> updateTradePwd2FA(@Body UpdateTradePwdRequestBody body);

        @POST("/user-server/api/login-pwd/modify")
        Observable<BaseResponse<Void>> modifyLoginPassword(@Body Map<String, Object> body);

        @POST("/user-server/api/fund-pwd/modify")
        Observable<BaseResponse<Void>> modifyFundPassword(@Body Map<String, Object> body);

        @POST("/user-server/api/token/refresh")
        Observable<BaseResponse<LoginResponse>> refreshToken();

        @GET("/user-server/api/user-info/aggregation")
        Observable<BaseResponse<UserInfoResponse>> getUserInfoAggregation();

        @POST("/user-server/api/logout")
        Observable<BaseResponse<Void>> logout();

        @POST("/user-server/api/trade/logout")
        Observable<BaseResponse<Void>> tradeLogout();

        @POST("/user-server/api/guest/login")
        Observable<BaseResponse<GuestLoginResponse>> guestLogin(@Body GuestRequestBody body);

        @POST("/user-server/api/captcha/phone")
        Observable<BaseResponse<CaptchaResponse>> getCaptcha(@Body CaptchaRequestBody body);

        @POST("/user-server/api/captcha/phone-ticket")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithTicket(@Body CaptchaRequestBody body);

        @POST("/user-server/api/captcha/email")
        Observable<BaseResponse<CaptchaResponse>> getEmailCaptcha(@Body CaptchaRequestBody body);

        @POST("/user-server/api/captcha/client-email")
        Observable<BaseResponse<CaptchaResponse>> getSelectedEmailCaptcha(@Body CaptchaRequestBody body);

        @POST("/user-server/api/captcha/token")
        Observable<BaseResponse<CaptchaResponse>> getCaptchaWithToken(@Body Map<String, Object> body);

        @POST("/user-server/api/captcha/verify-phone")
        Observable<BaseResponse<Void>> verifyCaptchaWithPhone(@Body Map<String, Object> body);

        @POST("/user-server/api/captcha/verify")
        Observable<BaseResponse<Void>> verifyCaptcha(@Body Map<String, Object> body);

        @POST("/user-server/api/login/captcha")
        Observable<BaseResponse<LoginResponse>> phoneCaptchaLogin(@Body CaptchaLoginRequestBody body);

        @POST("/user-server/api/login/captcha-register")
        Observable<BaseResponse<LoginResponse>> captchaRegisterLogin(@Body CaptchaLoginRequestBody body);

        @POST("/user-server/api/login/counter")
        Observable<BaseResponse<LoginResponse>> counterLogin(@Body CaptchaLoginRequestBody body);

        @POST("/user-server/api/login/org-captcha")
        Observable<BaseResponse<LoginResponse>> orgCaptchaLogin(@Body CaptchaLoginRequestBody body);

        @POST("/user-server/api/login/activate")
        Observable<BaseResponse<LoginResponse>> activateLogin(@Body CaptchaActivateLoginRequestBody body);

        @POST("/user-server/api/register/password")
        Observable<BaseResponse<LoginResponse>> registerWithPassword(@Body Map<String, Object> body);

        @POST("/user-server/api/login-pwd/verify")
        Observable<BaseResponse<Void>> verifyLoginPassword(@Body Map<String, Object> body);

        @POST("/user-server/api/login-pwd/reset")
        Observable<BaseResponse<Void>> resetLoginPwd(@Body ResetLoginPwdRequestBody body);

        @POST("/user-server/api/login-pwd/set")
        Observable<BaseResponse<Void>> setLoginPassword(@Body SetLoginPasswordRequestBody body);

        @POST("/user-server/api/invite-code/check")
        Observable<BaseResponse<Void>> checkInviteCode(@Body Map<String, Object> body);

        @POST("/user-server/api/invite-code/bind")
        Observable<BaseResponse<Void>> bindInviteCode(@Body Map<String, Object> body);

        @POST("/user-server/api/config/modify")
        Observable<BaseResponse<Void>> modifyUserConfig(@Body UserConfigRequest body);

        @POST("/user-server/api/client/switch")
        Observable<BaseResponse<Void>> switchClientId(@Body SwitchClientIdReq body);

        @POST("/user-server/api/token-app/unbind")
        Observable<BaseResponse<Void>> unbindTokenApp(@Body Map<String, Object> body);

        @POST("/user-server/api/grey-risk/confirm")
        Observable<BaseResponse<Void>> updateGreyRiskStatus();

        @POST("/user-server/api/us-quote-statement/sign")
        Observable<BaseResponse<Void>> signUsQuoteStatement();

        @GET("/user-server/api/quote-coupon/unused")
        Observable<BaseResponse<QuoteCouponResponse>> getUnusedQuoteCoupon(@Query("symbol") String symbol);

        @GET("/user-server/api/note-message")
        Observable<BaseResponse<MessageResponse>> getNoteMessage(@Query("page") String page);

        @GET("/user-server/api/public-ip")
        Observable<BaseResponse<PublicIPResponse>> queryPublicIP();

        @GET("/user-server/api/bmp-quote-token")
        Observable<BaseResponse<BMPTokenResp>> queryBMPQuoteToken();

        @POST("/user-server/api/trade-pwd/set")
        Observable<BaseResponse<Void>> setTradePwd(@Body SetTradePwdRequestBody body);

        @POST("/user-server/api/trade-pwd/reset")
        Observable<BaseResponse<Void>> resetTradePwd(@Body ResetTradePwdRequestBody body);

        @POST("/user-server/api/trade-pwd/verify")
        Observable<BaseResponse<Void>> verifyTradePassword(@Body Map<String, Object> body);

        @POST("/user-server/api/trade/login")
        Observable<BaseResponse<Void>> tradeLogin(@Body Map<String, Object> body);

        @POST("/user-server/api/trade/login-2fa")
        Observable<BaseResponse<Void>> tradeLogin2FA(@Body Map<String, Object> body);

        @POST("/user-server/api/trade/token")
        Observable<BaseResponse<Void>> getTradeToken(@Body Map<String, Object> body);

        @POST("/user-server/api/fund-account/verify-pwd")
        Observable<BaseResponse<Void>> verifyFundAccountPwd(@Body Map<String, Object> body);

        @GET("/user-server/api/identify/type")
        Observable<BaseResponse<IdentifyTypeResponse>> getIdentifyType();

        @POST("/user-server/api/identify/verify")
        Observable<BaseResponse<Void>> verifyIdentifyId(@Body Map<String, Object> body);

        @POST("/user-server/api/fund-account/email")
        Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountEmail(@Body Map<String, Object> body);

        @POST("/user-server/api/fund-account/phone")
        Observable<BaseResponse<QueryFundAccountForgetPwdRes>> queryFundAccountPhone(@Body Map<String, Object> body);

        @POST("/user-server/api/fund-account/verify-captcha")
        Observable<BaseResponse<Void>> verifyFundAccountCaptcha(@Body Map<String, Object> body);

        @POST("/user-server/api/user-id/bind")
        Observable<BaseResponse<Void>> bindUserId(@Body Map<String, Object> body);

        @POST("/user-server/api/fund-pwd/reset-email")
        Observable<BaseResponse<Void>> resetFundPasswordByEmail();

        @POST("/user-server/api/account/switch-trade")
        Observable<BaseResponse<UserInfoResponse>> switchTradeAccount(@Body Map<String, Object> body);

        @POST("/user-server/api/account/switch-crypto")
        Observable<BaseResponse<UserInfoResponse>> switchCryptosAccount(@Body Map<String, Object> body);
    }
}
