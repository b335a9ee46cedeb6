/*
 * Robolectric tests of profile editing: the nickname from the user info screen, and changing the
 * phone number. setUp registers and logs in a user named Ann. Each test taps the first option row,
 * opens the started screen with open, acts on it, then passes RESULT_OK back to the first screen
 * by hand. The server record and SingleManager's user info are then checked.
 */
package com.fentalor.stock.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.server.StubServer;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        server.user().register("852", "61234567").nickname = "Ann";
        TestApp.login(server, "61234567");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    @Test
    public void theNicknameIsChangedFromMyInfo() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((android.view.ViewGroup) info.findViewById(R.id.option_container)).getChildAt(0).performClick();
        Intent request = shadowOf(info).getNextStartedActivity();
        UpdateNicknameActivity update = open(UpdateNicknameActivity.class, request);
        EditText nickname = update.findViewById(R.id.nickname_et);
        // Save stays disabled both for an empty name and for one made only of spaces.
        assertFalse(update.findViewById(R.id.save_btn).isEnabled());
        nickname.setText("   ");
        assertFalse(update.findViewById(R.id.save_btn).isEnabled());
        // Eleven characters are typed and ten are kept, so the field caps the nickname at 10
        // characters.
        nickname.setText("一二三四五六七八九十十");
        assertEquals("一二三四五六七八九十", nickname.getText().toString());

        // A name mixing Chinese and Latin letters is accepted and saved unchanged.
        nickname.setText("安妮Ann");
        update.findViewById(R.id.save_btn).performClick();
        TestApp.idle();
        assertEquals("安妮Ann", server.user().user("61234567").nickname);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Hands the update result to the info screen. Idle lets it reload before the row and
        // SingleManager are read.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, null);
        TestApp.idle();
        assertEquals("安妮Ann", ((CommonNextItemView) ((android.view.ViewGroup) info.findViewById(R.id.option_container)).getChildAt(0)).getMessageTv().getText().toString());
        assertEquals("安妮Ann", SingleManager.getUserInfo().getNickname());
    }

    @Test
    public void thePhoneIsChangedToOneNotRegistered() {
        // 69999999 is registered first, so the first change attempt must be refused.
        server.user().register("852", "69999999");
        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        ((android.view.ViewGroup) modify.findViewById(R.id.option_container)).getChildAt(0).performClick();
        Intent request = shadowOf(modify).getNextStartedActivity();
        NewPhoneActivity newPhone = open(NewPhoneActivity.class, request);
        PhoneInputView phone = newPhone.findViewById(R.id.phone_number_et);
        AuthInputView captcha = newPhone.findViewById(R.id.captcha_et);

        phone.getEditText().setText("69999999");
        // Sends a code to the number in the field, and the test reads that code back from the stub
        // server.
        newPhone.findViewById(R.id.resend_sms_tv).performClick();
        TestApp.idle();
        captcha.getEditText().setText(server.user().lastCode("69999999"));
        newPhone.findViewById(R.id.confirm_btn).performClick();
        TestApp.idle();
        assertEquals(newPhone.getString(R.string.phone_number_has_register_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());

        // A second try on the same screen with an unregistered number goes through. The account is
        // then found under the new number with the nickname Ann, and SingleManager holds the new
        // phone.
        phone.getEditText().setText("68888888");
        newPhone.findViewById(R.id.resend_sms_tv).performClick();
        TestApp.idle();
        captcha.getEditText().setText(server.user().lastCode("68888888"));
        newPhone.findViewById(R.id.confirm_btn).performClick();
        TestApp.idle();
        assertEquals("Ann", server.user().user("68888888").nickname);
        assertEquals("68888888", SingleManager.getUserInfo().getPhoneNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(newPhone).getResultCode());
        shadowOf(modify).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(modify.isFinishing());
    }
}
