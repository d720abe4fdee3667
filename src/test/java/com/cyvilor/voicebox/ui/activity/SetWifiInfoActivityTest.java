/*
 * Robolectric tests for SetWifiInfoActivity, which picks the Wi-Fi network for the device either
 * from a list of scanned networks or from a typed SSID and password. Each test resets the static
 * Constant fields, starts the activity with or without location permission, works its views and
 * dialogs, and then checks what the activity wrote to Constant.CONFIG_SSID and Constant.CONFIG_PWD
 * and which activity it started next. The location permission decides the opening mode: with it
 * the list shows, without it the input form shows.
 */
package com.cyvilor.voicebox.ui.activity;

import static com.cyvilor.voicebox.WifiTestSupport.idleUntil;
import static com.cyvilor.voicebox.WifiTestSupport.scanFinds;
import static com.cyvilor.voicebox.WifiTestSupport.scanResult;
import static com.cyvilor.voicebox.WifiTestSupport.wifiManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvilor.voicebox.R;
import com.cyvilor.voicebox.WifiTestSupport.RealSignalLevels;
import com.cyvilor.voicebox.constants.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSignalLevels.class)
public class SetWifiInfoActivityTest {
    /**
     * Fixtures: Home is on 2437 MHz at -40 dBm with WPA2 in its capabilities; Cafe is on 2412 MHz
     * at -75 dBm and lists only [ESS]. Home's stronger signal puts it first in the list, and
     * Cafe's lack of a security tag lets it connect without a password dialog.
     */
    private static final ScanResult HOME = scanResult("Home", 2437, -40, "[WPA2-PSK-CCMP][ESS]");
    private static final ScanResult CAFE = scanResult("Cafe", 2412, -75, "[ESS]");

    private SetWifiInfoActivity activity;

    @Before
    public void setUp() {
        // Constant fields are static, so they keep their values from one test to the next unless
        // reset here. CURRENT_CONNECTED_SSID "Home" is what the input form fills in as the SSID.
        Constant.CURRENT_CONNECTED_SSID = "Home";
        Constant.CONFIG_SSID = null;
        Constant.CONFIG_PWD = null;
    }

    /**
     * The permission is granted before setupActivity so that it is already in place when the
     * activity is created.
     */
    private void start(boolean locationPermission) {
        if (locationPermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        activity = Robolectric.setupActivity(SetWifiInfoActivity.class);
    }

    /** Waits for the scan results to be sorted, and gives the names that the list shows. */
    private List<String> shownList() throws InterruptedException {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
        idleUntil(() -> !refresh.isRefreshing());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_wifi);
        // RecyclerView adds its row views only during layout, so without measure and layout
        // getChildCount would be 0. The 1000 by 2000 frame leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The cast assumes that each row's view is a TextView holding the SSID.
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_wifi);
        // This gives null for a position that has not been laid out, so shownList must run first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertStarted(Class<?> activityClass) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check the
        // started activities in order, as in the first test: ConnectDeviceActivity and then
        // MainActivity.
        assertEquals(activityClass.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void listModeAsksThePasswordOfASecuredNetwork() throws Exception {
        start(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_wifi_list).getVisibility());
        scanFinds(HOME, CAFE);
        shownList();

        // Row 0 is Home, which is secured, so the click opens the password dialog and does not
        // start the next activity.
        row(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Home", ((TextView) dialog.findViewById(R.id.tv_wifi_list_name)).getText().toString());
        TextView sure = (TextView) dialog.findViewById(R.id.tv_wifi_list_sure);
        sure.performClick();
        assertEquals("必须输入WIFI密码才能继续", ShadowToast.getTextOfLatestToast());
        EditText pwd = (EditText) dialog.findViewById(R.id.edit_wifi_list_pwd);
        // Typing a character and then clearing it makes the text watcher run, so the disabled OK
        // button and its grey text come from the watcher and not from the dialog's initial state.
        pwd.setText("x");
        pwd.setText("");
        assertFalse(sure.isClickable());
        assertEquals(activity.getResources().getColor(R.color.color_818181), sure.getCurrentTextColor());
        dialog.findViewById(R.id.tv_wifi_list_cancel).performClick();
        assertFalse(dialog.isShowing());

        // The second attempt gives a password, so the SSID and password are stored and
        // ConnectDeviceActivity starts.
        row(0).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_wifi_list_pwd)).setText("pass1234");
        dialog.findViewById(R.id.tv_wifi_list_sure).performClick();
        assertEquals("Home", Constant.CONFIG_SSID);
        assertEquals("pass1234", Constant.CONFIG_PWD);
        assertStarted(ConnectDeviceActivity.class);

        activity.findViewById(R.id.iv_back).performClick();
        assertStarted(MainActivity.class);
    }

    @Test
    public void listKeepsNamed24GHzHomeNetworksStrongestFirst() throws Exception {
        start(true);
        // Five results go in, but only Home and Cafe are shown. Home5G is on 5180 MHz (5 GHz), the
        // device-header SSID is dropped even though it is the strongest, and the empty SSID is
        // dropped too. The two that remain are ordered -40 before -75.
        scanFinds(CAFE, scanResult("Home5G", 5180, -30, "[WPA2-PSK-CCMP][ESS]"),
                scanResult(Constant.DEVICES_SSID_HEADER + "01", 2412, -20, "[ESS]"),
                scanResult("", 2412, -50, "[ESS]"), HOME);
        assertEquals(Arrays.asList("Home", "Cafe"), shownList());

        // a pull: the spinner shows and the listener is told; the new scan finds Cafe alone
        shadowOf(wifiManager()).setScanResults(Arrays.asList(CAFE));
        ((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_wifi);
        // Right after onRefresh the adapter is empty, before the new scan results are applied.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Cafe"), shownList());

        // Cafe is open, so one click stores CONFIG_PWD_NO and goes straight on without a dialog.
        row(0).performClick();
        assertEquals("Cafe", Constant.CONFIG_SSID);
        assertEquals(Constant.CONFIG_PWD_NO, Constant.CONFIG_PWD);
        assertStarted(ConnectDeviceActivity.class);
    }

    @Test
    public void inputModeTakesATypedNetwork() {
        start(true);
        activity.findViewById(R.id.tv_input).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_input_wifi_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_wifi_list).getVisibility());
        // The SSID box is filled from Constant.CURRENT_CONNECTED_SSID.
        assertEquals("Home", ((EditText) activity.findViewById(R.id.edit_ssid)).getText().toString());
        View next = activity.findViewById(R.id.btn_next);
        assertTrue(next.isClickable());

        type(R.id.edit_ssid, "");
        assertFalse(next.isClickable());
        assertEquals(R.drawable.shape_btn_next_no_bg, shadowOf(next.getBackground()).getCreatedFromResId());
        TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
        // An SSID containing 5g turns the tip to color_ffac03. Office sets it back to color_b4b4b4
        // and enables Next again.
        type(R.id.edit_ssid, "Home_5g");
        assertEquals(activity.getResources().getColor(R.color.color_ffac03), tip.getCurrentTextColor());
        type(R.id.edit_ssid, "Office");
        assertEquals(activity.getResources().getColor(R.color.color_b4b4b4), tip.getCurrentTextColor());
        assertTrue(next.isClickable());

        type(R.id.edit_pwd, "pass1234");
        next.performClick();
        assertEquals("Office", Constant.CONFIG_SSID);
        assertEquals("pass1234", Constant.CONFIG_PWD);
        assertStarted(ConnectDeviceActivity.class);
    }

    @Test
    public void emptyPasswordAsksToConfirmAnOpenNetwork() {
        // Without location permission the activity opens in the input form.
        start(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_input_wifi_info).getVisibility());
        // An empty password brings up a dialog asking whether the network is open.
        activity.findViewById(R.id.btn_next).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the pending main-looper work before the focus and Constant checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.edit_pwd).hasFocus());
        assertEquals(null, Constant.CONFIG_SSID);

        activity.findViewById(R.id.btn_next).performClick();
        // The positive answer accepts an open network: the prefilled Home is stored with
        // CONFIG_PWD_NO.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", Constant.CONFIG_SSID);
        assertEquals(Constant.CONFIG_PWD_NO, Constant.CONFIG_PWD);
        assertStarted(ConnectDeviceActivity.class);
    }
}
