/*
 * Calls the real UserLoader and HttpManager against a StubServer and checks the SMS login flow,
 * the token-illegal flag and the logging of failed calls to ElkLogDao. setUp runs io work on the
 * calling thread through trampoline and clears UserInfo so each test starts logged out; tearDown
 * shuts the server down and restores RxJavaPlugins. answer and response turn an Observable into
 * its first value or error, read only after the main looper is idled. Phone numbers go through
 * CryptoUtil.encrypt because the request bodies carry them in that form.
 */
package com.yx.basic.model.http.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.utils.CryptoUtil;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.GuestRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.ElkLog;
import com.yx.basic.utils.log.ElkLogDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = StubServer.start();
        SingleManager.getUserInfo().clearUserInfo();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        RxJavaPlugins.reset();
    }

    /**
     * The answer (or the error), which comes only through the main thread.
     */
    private static <T> Object answer(Observable<T> call) {
        // Values and errors go into one list, so a failing call returns its Throwable instead of
        // failing the subscribe. The empty check proves nothing arrives before the main looper
        // runs, even with io on trampoline; a call that emits nothing fails at get(0).
        List<Object> out = new ArrayList<>();
        call.subscribe(out::add, out::add);
        assertTrue(out.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return out.get(0);
    }

    /**
     * Only casts the result of answer, so an error result fails here with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> BaseResponse<T> response(Observable<BaseResponse<T>> call) {
        return (BaseResponse<T>) answer(call);
    }

    @Test
    public void smsLoginReachesTheStandInThroughTheServerSetting() {
        server.user().register("852", "91234567");
        CaptchaRequestBody send = new CaptchaRequestBody();
        send.setAreaCode("852");
        send.setType(105);
        send.setPhoneNumber(CryptoUtil.encrypt("91234567"));
        assertTrue(response(new UserLoader().getCaptcha(send)).isSuccess());
        String code = server.user().lastCode("91234567");

        CaptchaLoginRequestBody login = new CaptchaLoginRequestBody();
        login.setAreaCode("852");
        login.setPhoneNumber(CryptoUtil.encrypt("91234567"));
        // Picks a code that cannot match the real one, "111111" when the real one is "000000" and
        // "000000" otherwise; the server then answers 300202.
        login.setCaptcha(code.equals("000000") ? "111111" : "000000");
        assertEquals(300202, response(new UserLoader().phoneCaptchaLoginAggregation(login)).getCode());

        login.setCaptcha(code);
        BaseResponse<LoginResponse> loggedIn = response(new UserLoader().phoneCaptchaLoginAggregation(login));
        assertTrue(loggedIn.isSuccess());
        // The login answer is handed to the user manager, which sets the session that the next
        // call carries, so the server answers with this user's phone.
        SingleManager.getUserManager().login(loggedIn.getData());
        UserInfo userInfo = SingleManager.getUserInfo();
        assertTrue(userInfo.isLogin());
        // The session goes with the next call: the server answers for this user.
        assertEquals("91234567", response(new UserLoader().getUserInfoAggregation()).getData().getPhoneNumber());
    }

    @Test
    public void only300101ToATokenMarksTheTokenIllegalUntilTheNextLogin() {
        // With no token at all, 300101 comes back and the flag stays off; only with a token set
        // does the same code turn it on, and logging in with a new token ("t") turns it off again.
        assertEquals(300101, response(new UserLoader().getUserInfoAggregation()).getCode());
        assertFalse(BaseApplication.get().isTokenIllegal());

        SingleManager.getUserInfo().setToken("a-token-the-server-never-gave");
        assertEquals(300101, response(new UserLoader().getUserInfoAggregation()).getCode());
        assertTrue(BaseApplication.get().isTokenIllegal());

        LoginResponse login = SingleManager.getGson().fromJson("{\"token\":\"t\",\"uuid\":1}", LoginResponse.class);
        SingleManager.getUserManager().login(login);
        assertFalse(BaseApplication.get().isTokenIllegal());
    }

    /**
     * Points at a path the server has no route for, so the call ends in a 404 error, which answer
     * returns as its result.
     */
    interface Missing {
        @GET("/nowhere")
        Observable<BaseResponse<Void>> call();
    }

    @Test
    public void failedCallsAreLoggedAndSuccessIsNot() throws Exception {
        // Three calls are made: a guest login that succeeds, a captcha check that fails with
        // 300202, and the missing path that fails with 404; only the two failures may be logged.
        assertTrue(response(new UserLoader().guestLogin(new GuestRequestBody())).isSuccess());
        assertEquals(300202, response(new UserLoader().verifyCaptchaWithPhone("852", "123456", CryptoUtil.encrypt("91234567"), 101, 0)).getCode());
        answer(HttpManager.create(Missing.class, server.url()).call());

        List<ElkLog> logs = ElkLogDao.queryAll();
        // The records are written after the calls return, so the store is polled up to 50 times,
        // 100 ms apart, for at least two; the further 200 ms lets any extra record land before the
        // count must be exactly 2.
        for (int i = 0; i < 50 && logs.size() < 2; i++) {
            Thread.sleep(100);
            logs = ElkLogDao.queryAll();
        }
        Thread.sleep(200);
        logs = ElkLogDao.queryAll();
        assertEquals(2, logs.size());
        List<String> codes = new ArrayList<>();
        for (ElkLog log : logs) {
            assertEquals("ApiError", log.getType());
            assertNotEquals("0", log.getCode());
            codes.add(log.getCode());
        }
        assertTrue(codes.contains("300202"));
        assertTrue(codes.contains("404"));
    }
}
