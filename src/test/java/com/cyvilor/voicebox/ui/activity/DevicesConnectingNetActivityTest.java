package com.cyvilor.voicebox.ui.activity;

import static com.cyvilor.voicebox.WifiTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyvilor.voicebox.callback.IReceiveCallBack;
import com.cyvilor.voicebox.constants.Constant;
import com.cyvilor.voicebox.udp.Client;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import box.VoiceBoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesConnectingNetActivityTest {
    // udp.Client reads the box's address once, so one box serves the whole class
    private static VoiceBoxStandIn box;
    /**
     * The listener's list of packets grows across tests, so each test reads from the index its own
     * first packet will take.
     */
    private int packetsBefore;

    @BeforeClass
    public static void startBox() throws Exception {
        // Port 0 lets the system choose a free port, which getPort then reports.
        box = new VoiceBoxStandIn(0);
        new Thread(box).start();
        // These are set in @BeforeClass, ahead of every Client created in this class.
        System.setProperty("voicebox.server.ip", "127.0.0.1");
        System.setProperty("voicebox.server.port", String.valueOf(box.getPort()));
    }

    @AfterClass
    public static void stopBox() {
        box.close();
    }

    @Before
    public void setUp() {
        packetsBefore = box.getReceived().size();
    }

    /**
     * The expected datagram: Constant.CONFIG and "ssid,pwd;" in UTF-8, then "ssid,pwd" again in
     * GBK. For Home/pass1234 both halves are the same ASCII bytes.
     */
    private static byte[] packet(String ssid, String pwd) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write((Constant.CONFIG + ssid + "," + pwd + ";").getBytes(StandardCharsets.UTF_8));
        bytes.write((ssid + "," + pwd).getBytes(Charset.forName("GBK")));
        return bytes.toByteArray();
    }

    @Test
    public void sendsTheHomeWifiToTheBoxUntilItAnswers() throws Exception {
        Constant.CONFIG_SSID = "Home";
        Constant.CONFIG_PWD = "pass1234";
        final DevicesConnectingNetActivity activity = Robolectric.setupActivity(DevicesConnectingNetActivity.class);

        // The activity finishes only after the box answers, so this waits for the whole round
        // trip.
        idleUntil(activity::isFinishing);
        assertEquals(ConfigEndActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(packet("Home", "pass1234"), box.getReceived().get(packetsBefore));
        // The reply is logged under Constant.TAG, and the test expects the line "Message received:
        // Home".
        assertTrue(ShadowLog.getLogsForTag(Constant.TAG).stream()
                .anyMatch(log -> log.msg.equals("Message received: Home")));
    }

    @Test
    public void waitsForTheBoxWhileItsPortIsTaken() throws Exception {
        final AtomicBoolean answered = new AtomicBoolean();
        // A lambda serves as the IReceiveCallBack; the flag shows whether receiveResponse ran.
        Thread client = new Thread(new Client("Home", "pass1234", () -> answered.set(true)));
        // While port 48899 is held, no answer may arrive within one second; closing the socket at
        // the end of try frees the port.
        try (DatagramSocket taken = new DatagramSocket(48899)) {
            client.start();
            Thread.sleep(1000);
            assertFalse(answered.get());
        }
        // Once the port is free, Client must get its answer within 10 s.
        client.join(10000);
        assertTrue(answered.get());
    }

    @Test
    public void chineseSsidArrivesIntactInBothEncodings() throws Exception {
        final AtomicBoolean answered = new AtomicBoolean();
        // run() is called on the test thread and returns after the answer, so the flag can be
        // checked right away.
        new Client("我的家", "密码1234", new IReceiveCallBack() {
            @Override
            public void receiveResponse() {
                answered.set(true);
            }
        }).run();

        assertTrue(answered.get());
        // For Chinese text the UTF-8 and GBK bytes differ, so comparing the whole packet checks
        // both encodings.
        assertArrayEquals(packet("我的家", "密码1234"), box.getReceived().get(packetsBefore));
    }
}
