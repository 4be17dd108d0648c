/*
 * Drives the personal-centre screens end to end under Robolectric against the gateway that
 * AppHost.install returns before each test. Each test builds real activities, clicks their views
 * and passes the next started intent to the helper open, which checks the target class and builds
 * that screen. Results go back through returnResult, and dialogs, popups and toasts are read
 * through the Robolectric shadows. Server-side effects are checked in gateway.store() or by
 * counting request lines with AppHost.logged. Server replies arrive asynchronously, so every step
 * that depends on one polls a UI or data condition through AppHost.waitFor.
 */
package com.zendeza.ccbad.pi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.pi.register.RegisterFirstActivity;
import com.zendeza.ccbad.pi.register.RegisterSecondActivity;
import com.zendeza.ccbad.pi.register.RegisterThridActivity;
import com.zendeza.ccbad.pi.setting.AccountAddBankCardDetailActivity;
import com.zendeza.ccbad.pi.setting.AccountAddBankCardNumberActivity;
import com.zendeza.ccbad.pi.setting.AccountBankCardActivity;
import com.zendeza.ccbad.pi.setting.AddressManagerActivity;
import com.zendeza.ccbad.pi.setting.AddressManagerAddActivity;
import com.zendeza.ccbad.pi.setting.AddressManagerUpdateActivity;
import com.zendeza.ccbad.pi.setting.BoundPhoneNoFirstActivity;
import com.zendeza.ccbad.pi.setting.BoundPhoneNoSecondActivity;
import com.zendeza.ccbad.pi.setting.ChangePasswordActivity;
import com.zendeza.ccbad.pi.setting.CutUserIconActivity;
import com.zendeza.ccbad.pi.setting.ImprovePersonalInfoActivity;
import com.zendeza.ccbad.pi.setting.ModifyNickActivity;
import com.zendeza.ccbad.pi.setting.UserInfoActivity;
import com.zendeza.ccbad.pi.setting.address_picker.AddressPickerWheelView;
import com.zendeza.ccbad.settings.SettingsActivity;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.util.CommonData;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre from the main screen's left panel: account, profile, addresses and bank cards. */
@RunWith(RobolectricTestRunner.class)
public class PiAccountTest {
    /**
     * Gateway for the current test; its store is read to check what the server kept, and
     * verificationCode gives the code a user would otherwise receive by SMS.
     */
    private Gateway gateway;

    /**
     * Runs before every test method, so each test starts with an emptied CommonData and its own
     * gateway reference.
     */
    @Before
    public void setUp() throws Exception {
        CommonData.clear(); // the app's in-memory copy outlives a test's preferences
        gateway = AppHost.install();
    }

    @Test
    public void registerWithLoggedCodeLoginReloginAndLogout() throws Exception {
        // setup() takes the main screen through create, start and resume, so the panel's views are
        // laid out and clickable.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        String phone = "13800110001";
        main.findViewById(R.id.tvRegister).performClick();
        // The register link leads through all three register screens; the third comes back with
        // its success dialog already confirmed.
        RegisterThridActivity third = throughRegisterScreens(main, phone, "secret11", "注册成功！");
        // The third screen starts the main screen again; newIntent delivers that intent to the
        // existing main activity, whose user name field must then hold the new phone.
        mc.newIntent(shadowOf(third).getNextStartedActivity());
        EditText name = main.findViewById(R.id.etCateNameLv1);
        assertEquals(phone, name.getText().toString());

        ((EditText) main.findViewById(R.id.etPassword)).setText("secret11");
        main.findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.loginSuccessView).getVisibility() == View.VISIBLE);
        assertEquals(phone, ((TextView) main.findViewById(R.id.tvTel)).getText().toString());
        // The user id the app stored at login must equal the one the gateway's store keeps for
        // that phone.
        String userId = CommonData.getString(Vars.UserId.name());
        assertEquals(gateway.store().user(phone).get("UserId").getAsString(), userId);

        // The server loses the session: the next request brings 1006 and the panel logs in again by itself.
        gateway.store().endSessions();
        // Count of "REQ 1006 " lines before the resume; the wait below needs this count to grow
        // while the stored user id stays the same, so the new login went to the same account.
        int logins = AppHost.logged("REQ 1006 ");
        // Pausing and resuming makes the panel send a request again, and that request meets the
        // ended session.
        mc.pause().resume();
        AppHost.waitFor(() -> AppHost.logged("REQ 1006 ") > logins && CommonData.getString(Vars.UserId.name()).equals(userId));
        AppHost.waitFor(() -> main.findViewById(R.id.loginSuccessView).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.layoutAbout).performClick();
        // The about row on the panel opens the settings screen.
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.lnlySettingExit).performClick();
        // The exit row opens a popup window, and its logout item makes settings start the main
        // screen, which is delivered next.
        latestPopup().findViewById(R.id.lnlyLogout).performClick();
        mc.newIntent(shadowOf(settings).getNextStartedActivity());
        // Exactly one logout line for this user id must appear, so the logout reached the gateway
        // once and was not repeated.
        AppHost.waitFor(() -> AppHost.logged("LOGOUT " + userId) == 1);
        assertEquals("", CommonData.getString(Vars.UserId.name()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loginSuccessView).getVisibility());
    }

    @Test
    public void passwordResetWithLoggedCode() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Signing in first makes sure the account exists with the old password.
        AppHost.signIn(main, "13800110010", "secret10");
        // This is the same logout broadcast the settings screen leads to; waiting for an empty
        // user id confirms that main handled it before the forgotten-password link is used.
        main.sendBroadcast(new Intent(MainActivity.ACTION_LOGOUT));
        AppHost.waitFor(() -> CommonData.getString(Vars.UserId.name()).isEmpty());
        main.findViewById(R.id.tvForgetPW).performClick();
        // These are the same three screens as registration, reached from the forgotten-password
        // link; only the final dialog's message differs.
        RegisterThridActivity third = throughRegisterScreens(main, "13800110010", "secret01", "修改密码成功！");
        mc.newIntent(shadowOf(third).getNextStartedActivity());
        ((EditText) main.findViewById(R.id.etPassword)).setText("secret01");
        main.findViewById(R.id.btnLogin).performClick();
        // A successful login with the new password proves the reset reached the server.
        AppHost.waitFor(() -> main.findViewById(R.id.loginSuccessView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        MainActivity main = signedIn("13800110002", "secret12");
        // logged out the way the settings screen does it, then a wrong password on the panel
        main.sendBroadcast(new Intent(MainActivity.ACTION_LOGOUT));
        // Both the cleared id and the visible login view are awaited, so the login fields are on
        // screen before they are filled.
        AppHost.waitFor(() -> CommonData.getString(Vars.UserId.name()).isEmpty()
                && main.findViewById(R.id.loginView).getVisibility() == View.VISIBLE);
        ((EditText) main.findViewById(R.id.etCateNameLv1)).setText("13800110002");
        ((EditText) main.findViewById(R.id.etPassword)).setText("secret13");
        main.findViewById(R.id.btnLogin).performClick();
        // The server's refusal is shown in the app's dialog with an error prefix; after it the
        // user id stays empty and the login view stays shown.
        AppHost.waitFor(() -> "出错：密码错误".equals(dialogText()));
        assertEquals("", CommonData.getString(Vars.UserId.name()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginView).getVisibility());
    }

    @Test
    public void passwordChanged() throws Exception {
        MainActivity main = signedIn("13800110003", "secret13");
        UserInfoActivity info = userInfo(main);
        // The tests address profile rows by position: 1 nick, 2 sex, 5 phone, 6 real name, 8 bank
        // card, 9 address, 10 password.
        clickRow(info, 10);
        ChangePasswordActivity change = open(info, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.etOldPassword)).setText("secret13");
        ((EditText) change.findViewById(R.id.etNewPassword)).setText("secret31");
        ((EditText) change.findViewById(R.id.etConfirmNewPassword)).setText("secret31");
        change.findViewById(R.id.lnlyAdd).performClick();
        // The change screen finishes only after the server accepts the change, and the toast then
        // confirms it.
        AppHost.waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        main.sendBroadcast(new Intent(MainActivity.ACTION_LOGOUT));
        AppHost.waitFor(() -> CommonData.getString(Vars.UserId.name()).isEmpty());
        LoginView login = main.findViewById(R.id.loginView);
        // Calling login directly with the old password must now fail with the password error,
        // while the new password must produce a user id.
        login.login("13800110003", "secret13", false);
        AppHost.waitFor(() -> "出错：密码错误".equals(dialogText()));
        login.login("13800110003", "secret31", false);
        AppHost.waitFor(() -> !CommonData.getString(Vars.UserId.name()).isEmpty());
    }

    @Test
    public void nickAndSexSavedAndShown() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        AppHost.signIn(main, "13800110004", "secret14");
        UserInfoActivity info = userInfo(main);
        clickRow(info, 1);
        ModifyNickActivity nick = open(info, ModifyNickActivity.class);
        ((EditText) nick.findViewById(R.id.etNick)).setText(" 小明 ");
        nick.findViewById(R.id.lnlyAdd).performClick();
        // The nick screen's result updates the profile row before the sex popup is used.
        returnResult(nick, info);
        clickRow(info, 2);
        // Row 2 opens a popup; choosing male and confirming only sets the value on screen, and the
        // profile's save button then sends it.
        latestPopup().findViewById(R.id.tv_male).performClick();
        latestPopup().findViewById(R.id.btnOk).performClick();
        info.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // A newly opened profile screen must show the saved values, so they come from stored data
        // and not from the old screen's fields.
        UserInfoActivity again = userInfo(main);
        assertEquals("小明", row(again, 1));
        assertEquals("男", row(again, 2));
        mc.pause().resume(); // the panel asks the server again (1026)
        // After the reload, the panel's phone line shows the nick in place of the phone number.
        AppHost.waitFor(() -> "小明".equals(((TextView) main.findViewById(R.id.tvTel)).getText().toString()));
    }

    @Test
    public void avatarCutAndUploaded() throws Exception {
        MainActivity main = signedIn("13800110008", "secret18");
        UserInfoActivity info = userInfo(main);
        info.findViewById(R.id.rlUserIcon).performClick();
        // The album button starts a pick intent, which the test answers itself below.
        latestPopup().findViewById(R.id.btnAlbum).performClick();
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A 640x480 blue JPEG is written to external storage so that the pick result points at a
        // real, decodable file.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/car.jpg");
        photo.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Feeding the picked file's URI back as the album result makes the profile screen start
        // the cut screen.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CutUserIconActivity cut = open(info, CutUserIconActivity.class);
        cut.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(cut::isFinishing);
        // This is the URL the cut screen hands back to the profile screen once its upload is done.
        String url = shadowOf(cut).getResultIntent().getStringExtra(CutUserIconActivity.URL_KEY);
        returnResult(cut, info);

        String userId = CommonData.getString(Vars.UserId.name());
        // The newest upload record must carry that URL and the signed-in user id, and the user's
        // avatar must now be the same URL.
        JsonObject upload = gateway.store().uploads().get(gateway.store().uploads().size() - 1);
        assertEquals(url, upload.get("Url").getAsString());
        assertEquals(userId, upload.get("UserId").getAsString());
        assertEquals(url, gateway.store().user(userId).get("AvatarUrl").getAsString());
    }

    @Test
    public void phoneBoundWithCode() throws Exception {
        MainActivity main = signedIn("13800110009", "secret19");
        UserInfoActivity info = userInfo(main);
        // Before binding, the row shows the login phone marked as not verified.
        assertEquals("13800110009 未验证", row(info, 5));
        clickRow(info, 5);
        BoundPhoneNoFirstActivity first = open(info, BoundPhoneNoFirstActivity.class);
        ((EditText) first.findViewById(R.id.etPhoneNo)).setText("13800110019");
        first.findViewById(R.id.btnGetVcode).performClick();
        AppHost.waitFor(() -> "验证码已经发送到您手机，请查收。".equals(dialogText()));
        clickOk();
        BoundPhoneNoSecondActivity second = open(first, BoundPhoneNoSecondActivity.class);
        ((EditText) second.findViewById(R.id.etVcode)).setText(gateway.verificationCode("13800110019"));
        second.findViewById(R.id.btnCommitVcode).performClick();
        AppHost.waitFor(() -> "成功绑定手机".equals(dialogText()));
        clickOk();
        // Results flow back two levels, from the second bind screen to the first and from the
        // first to the profile.
        returnResult(second, first);
        returnResult(first, info);
        assertEquals("13800110019 已验证", row(info, 5));
        // A freshly opened profile screen shows the same value as the current one, so the binding
        // was saved and is not only on screen.
        assertEquals("13800110019 已验证", row(userInfo(main), 5));
    }

    @Test
    public void addressAddedMadeDefaultAndDeleted() throws Exception {
        MainActivity main = signedIn("13800110005", "secret15");
        UserInfoActivity info = userInfo(main);
        clickRow(info, 9);
        AddressManagerActivity list = open(info, AddressManagerActivity.class);
        // Waits for the list screen's first 1036 request, so the initial load has finished before
        // any address is added.
        AppHost.waitFor(() -> AppHost.logged("REQ 1036 ") >= 1);
        // The int is the province wheel index; the assertions below show the region text that
        // index 2 gives.
        addAddress(list, "张三", 0, "长安街1号");
        addAddress(list, "李四", 2, "越秀路2号");
        LinearLayout rows = list.findViewById(R.id.lnlyAllAddess);
        // New addresses are appended, so the second one added sits at index 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("李四", rowText(rows, 1, R.id.tvName));
        assertEquals("广东省广州市越秀区", rowText(rows, 1, R.id.tvArea));

        rows.getChildAt(1).findViewById(R.id.lnlyAddress).performClick();
        AddressManagerUpdateActivity update = open(list, AddressManagerUpdateActivity.class);
        // Making the second address the default moves it to the top row, index 0.
        update.findViewById(R.id.btnDefault).performClick();
        AppHost.waitFor(() -> "设置默认地址成功".equals(dialogText()));
        clickOk();
        returnResult(update, list);
        assertEquals("李四", rowText(rows, 0, R.id.tvName));

        // After the reorder, index 1 holds the first address, and that is the one deleted.
        rows.getChildAt(1).findViewById(R.id.lnlyAddress).performClick();
        update = open(list, AddressManagerUpdateActivity.class);
        update.findViewById(R.id.btnDelete).performClick();
        AppHost.waitFor(() -> "删除地址成功".equals(dialogText()));
        clickOk();
        returnResult(update, list);
        assertEquals(1, rows.getChildCount());

        // as the server keeps them: one address left, the default
        list.findViewById(R.id.lnlyBack).performClick();
        returnResult(list, info);
        // Profile row 9 shows the default address as region followed by street.
        assertEquals("广东省广州市越秀区越秀路2号", row(info, 9));
        // A new list screen, not started from the profile, reads the server's addresses again and
        // must find only the default one.
        AddressManagerActivity reread = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        AppHost.waitFor(() -> ((LinearLayout) reread.findViewById(R.id.lnlyAllAddess)).getChildCount() == 1);
        assertEquals("李四", rowText(reread.findViewById(R.id.lnlyAllAddess), 0, R.id.tvName));
    }

    @Test
    public void bankCardAdded() throws Exception {
        MainActivity main = signedIn("13800110006", "secret16");
        UserInfoActivity info = userInfo(main);
        clickRow(info, 8);
        // Without a real name, the bank card row refuses with a toast asking for the real name
        // first.
        assertEquals("请先补充真实姓名", ShadowToast.getTextOfLatestToast());
        clickRow(info, 6);
        ImprovePersonalInfoActivity real = open(info, ImprovePersonalInfoActivity.class);
        ((EditText) real.findViewById(R.id.etRealName)).setText("王五");
        ((EditText) real.findViewById(R.id.etIdCardNo)).setText("440106199001011235");
        // The real name and ID number must be saved before the card screens can show the holder.
        real.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> "保存成功。".equals(dialogText()));
        clickOk();
        returnResult(real, info);

        clickRow(info, 8);
        // This screen is built with its own controller, unlike with open, so the test can later
        // pause it and deliver a new intent to the same instance.
        ActivityController<AccountBankCardActivity> cc =
                Robolectric.buildActivity(AccountBankCardActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        AccountBankCardActivity cards = cc.get();
        cards.findViewById(R.id.tvAdd).performClick();
        AccountAddBankCardNumberActivity number = open(cards, AccountAddBankCardNumberActivity.class);
        ((EditText) number.findViewById(R.id.etBankcardNo)).setText("6222021234567890123");
        number.findViewById(R.id.rlAdd).performClick();
        AccountAddBankCardDetailActivity detail = open(number, AccountAddBankCardDetailActivity.class);
        // The detail screen fills the holder field from the saved real name.
        assertEquals("王五", ((TextView) detail.findViewById(R.id.tvCardHolderName)).getText().toString());
        Spinner banks = detail.findViewById(R.id.spSelectBank);
        // The bank is chosen by its label, so the test does not depend on its position in the
        // spinner.
        for (int i = 0; i < banks.getCount(); i++) {
            if ("招商银行".equals(banks.getItemAtPosition(i))) {
                banks.setSelection(i);
            }
        }
        // Idling runs the spinner's selection callback before the branch button is used.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btnSelectBranch).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The branch dialog is confirmed, and the branch name is then typed by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        ((EditText) detail.findViewById(R.id.etBankBranch)).setText("天河支行");
        ((RadioButton) detail.findViewById(R.id.rbtSavingsCard)).setChecked(true);
        detail.findViewById(R.id.btnOk).performClick();
        // The detail screen asks for confirmation in an AlertDialog; the positive button sends the
        // card.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirmation, the detail screen starts the card list again instead of returning a
        // result.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(AccountBankCardActivity.class.getName(), back.getComponent().getClassName());
        int lists = AppHost.logged("REQ 1039 ");
        // Pausing, then a new intent, then resuming makes the existing list screen request its
        // cards again, which the 1039 count below proves.
        cc.pause().newIntent(back).resume(); // the list screen was behind the others
        ListView lv = cards.findViewById(R.id.lstBankCard);
        AppHost.waitFor(() -> AppHost.logged("REQ 1039 ") > lists);
        assertEquals(1, lv.getAdapter().getCount());
        View item = lv.getAdapter().getView(0, null, lv);
        assertEquals("招商银行", ((TextView) item.findViewById(R.id.tvBankName)).getText().toString());
        assertEquals("6222021234567890123", ((TextView) item.findViewById(R.id.tvBankCardNo)).getText().toString());
        assertEquals("储蓄卡", ((TextView) item.findViewById(R.id.tvBankCardType)).getText().toString());
        // The profile masks the 19-digit card number: it keeps the first 4 and last 4 digits and
        // replaces the 11 digits between with asterisks.
        assertEquals("6222***********0123", row(userInfo(main), 8)); // the user's default card
    }

    @Test
    public void inputRules() throws Exception {
        // The address and password-change request counts are taken first; the final assertions
        // need both unchanged, which proves every bad input was stopped before a request.
        int addresses = AppHost.logged("REQ 1035 ");
        // phone number
        CommonData.putString("IsRegister", "");
        // The register screen is built directly rather than from the panel, with the key it reads
        // set empty just above.
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.etCateNameLv21)).setText("2380011000");
        first.findViewById(R.id.btnGetAuthCode).performClick();
        // A ten-digit number starting with 2 is refused; this message appears in the waiting
        // dialog, not the plain one, hence waitDialogText.
        assertEquals("手机号码格式错误！", waitDialogText());
        ((EditText) first.findViewById(R.id.etCateNameLv21)).setText("");
        // An empty phone field disables the code button.
        assertFalse(first.findViewById(R.id.btnGetAuthCode).isEnabled());

        // password length on register
        CommonData.putString("RegisterPhoneNo", "13800110007");
        // The third screen takes the phone it registers from CommonData, set just above.
        RegisterThridActivity third = Robolectric.buildActivity(RegisterThridActivity.class).setup().get();
        ((EditText) third.findViewById(R.id.etPassword)).setText("12345");
        ((CheckBox) third.findViewById(R.id.cbAgree)).setChecked(false);
        third.findViewById(R.id.lnlyAdd).performClick();
        // The agreement check comes before the length check: with the box unchecked, the
        // five-character password gets the agreement message.
        assertEquals("请勾选《注册协议》", dialogText());
        ((CheckBox) third.findViewById(R.id.cbAgree)).setChecked(true);
        third.findViewById(R.id.lnlyAdd).performClick();
        // Once the box is checked, the same five characters fail the 6 to 16 length rule.
        assertEquals("请输入6-16位的密码！", dialogText());

        // empty fields, password length and match on the change screen; nothing reaches the server
        int changes = AppHost.logged("REQ 1122 ");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText old = change.findViewById(R.id.etOldPassword);
        EditText pw = change.findViewById(R.id.etNewPassword);
        EditText confirm = change.findViewById(R.id.etConfirmNewPassword);
        // Each row holds old, new and confirm passwords and the expected toast; the rows show the
        // check order: empty old, empty new, length (5 and 17 characters both fail), empty
        // confirm, then mismatch.
        String[][] cases = {
                {"", "abcdef", "abcdef", "请输入旧密码"},
                {"abcdef", "", "", "请输入新密码"},
                {"abcdef", "abcde", "abcde", "新密码长度为6~16个字符"},
                {"abcdef", "abcdefghijklmnopq", "abcdefghijklmnopq", "新密码长度为6~16个字符"},
                {"abcdef", "abcdefg", "", "请确认新密码"},
                {"abcdef", "abcdefg", "abcdefh", "新密码输入不一致"}};
        for (String[] c : cases) {
            old.setText(c[0]);
            pw.setText(c[1]);
            confirm.setText(c[2]);
            change.findViewById(R.id.lnlyAdd).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may finish the screen, since every one is rejected.
        assertFalse(change.isFinishing());

        // empty login fields
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LoginView) main.findViewById(R.id.loginView)).login("", "x", true);
        // The empty user name is reported first, whatever the password.
        assertEquals("请输入用户名", dialogText());
        ((LoginView) main.findViewById(R.id.loginView)).login("13800110007", "", true);
        assertEquals("请输入密码", dialogText());

        // empty and malformed fields of a new address, all listed at once
        Intent add = new Intent().putExtra(AddressManagerActivity.ALL_ADDRESS_KEY, "[]");
        // The add screen gets an empty JSON list as its existing addresses.
        AddressManagerAddActivity address = Robolectric.buildActivity(AddressManagerAddActivity.class, add).setup().get();
        ((EditText) address.findViewById(R.id.etCateNameLv21)).setText("1380011");
        address.findViewById(R.id.lnlyAdd).performClick();
        // All problems are collected in one dialog, one starred line each; the seven-digit phone
        // gets the format line with a sample number.
        assertEquals("* 请输入姓名。\n* 请按下面格式输入联系电话：\n13912345678\n* 请选择城市。\n* 请输入详细地址。", dialogText());
        assertEquals(changes, AppHost.logged("REQ 1122 "));
        assertEquals(addresses, AppHost.logged("REQ 1035 "));
    }

    // ---- helpers ----

    private MainActivity signedIn(String phone, String password) throws Exception {
        // Builds a resumed main screen and signs in through AppHost with the given account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, phone, password);
        return main;
    }

    /**
     * Register or reset screens from the panel's link: the phone, the code the server logged, the
     * password; returns the last screen with its done dialog confirmed.
     */
    private RegisterThridActivity throughRegisterScreens(MainActivity main, String phone, String password, String done)
            throws Exception {
        // The panel's register or forgotten-password link has just started the first screen.
        RegisterFirstActivity first = open(main, RegisterFirstActivity.class);
        ((EditText) first.findViewById(R.id.etCateNameLv21)).setText(phone);
        first.findViewById(R.id.btnGetAuthCode).performClick();
        AppHost.waitFor(() -> "验证码已经发送到您手机，请查收。".equals(dialogText()));
        clickOk();
        RegisterSecondActivity second = open(first, RegisterSecondActivity.class);
        ((EditText) second.findViewById(R.id.etAuthCode)).setText(gateway.verificationCode(phone));
        second.findViewById(R.id.btnCommitAuthCode).performClick();
        // The second screen moves on only after the server checks the code; peek leaves the intent
        // in place for open to take.
        AppHost.waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        RegisterThridActivity third = open(second, RegisterThridActivity.class);
        ((EditText) third.findViewById(R.id.etPassword)).setText(password);
        third.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> done.equals(dialogText()));
        clickOk();
        return third;
    }

    /** The profile screen as the panel's user row opens it, loaded. */
    private static UserInfoActivity userInfo(MainActivity main) throws Exception {
        main.findViewById(R.id.lylnTel).performClick();
        UserInfoActivity info = open(main, UserInfoActivity.class);
        // The icon row becoming visible is taken as the sign that the profile has loaded.
        AppHost.waitFor(() -> info.findViewById(R.id.rlUserIcon).getVisibility() == View.VISIBLE);
        return info;
    }

    /** The screen the activity started last, created and resumed. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started screen can be opened only
        // once; the class check fails the test if another screen was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Gives the finished screen's result to the screen that started it. */
    private static void returnResult(Activity child, Activity parent) {
        // The child must have called finish; its result code and data reach the parent's result
        // handler, and idling then runs anything the parent posts in reply.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(UserInfoActivity info, int position) {
        ListView lv = info.findViewById(R.id.lvInfoList);
        // Clicks by position without a view, passing the position as the row id too.
        lv.performItemClick(null, position, position);
    }

    private static String row(UserInfoActivity info, int position) {
        ListView lv = info.findViewById(R.id.lvInfoList);
        // Builds a fresh row view from the adapter, so the text reflects the adapter's current
        // data and not a view already on screen.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tvRight)).getText().toString();
    }

    private static String rowText(LinearLayout rows, int index, int id) {
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    /** Adds an address on the add screen, the region picked on the province wheel. */
    private void addAddress(AddressManagerActivity list, String name, int province, String street) throws Exception {
        // The list's add button opens the add screen, which is filled, saved and returned to the
        // list.
        list.findViewById(R.id.lnlyAdd).performClick();
        AddressManagerAddActivity add = open(list, AddressManagerAddActivity.class);
        ((EditText) add.findViewById(R.id.etCateNameLv1)).setText(name);
        ((EditText) add.findViewById(R.id.etCateNameLv21)).setText("13900110005");
        ((EditText) add.findViewById(R.id.etCateNameLv22)).setText("510000");
        // Tapping the area field opens the picker; the wait also checks for the province wheel, so
        // an earlier dialog is not mistaken for it.
        add.findViewById(R.id.etCateNameLv23).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.province) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((AddressPickerWheelView) picker.findViewById(R.id.province)).setCurrentItem(province);
        picker.findViewById(R.id.btnOk).performClick();
        ((EditText) add.findViewById(R.id.etAddress)).setText(street);
        add.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> "添加地址成功".equals(dialogText()));
        clickOk();
        returnResult(add, list);
    }

    private static View latestPopup() {
        // Robolectric records the last popup window the app showed; the user-info and settings
        // flows read their menu items from it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView();
    }

    /** The message of the app's dialog (MyDialog) on screen, or null. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or when the latest one is dismissed, so waits that
        // poll it keep looping without a NullPointerException.
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvMessge);
        return tv == null ? null : tv.getText().toString();
    }

    /** The message of the app's waiting dialog (MyProgressDialog) on screen, or null. */
    private static String waitDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The waiting dialog holds its message under a different view id from the plain dialog.
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvMsg);
        return tv == null ? null : tv.getText().toString();
    }

    private static void clickOk() {
        // Uses the latest dialog's OK button, so it must be called right after the dialog it
        // answers; idling lets the click's follow-up work run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
