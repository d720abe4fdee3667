/*
 * Sends a Wi-Fi name and password to a device over UDP and waits for a reply. The constructor
 * builds one payload. run starts a timer that resends it every two seconds, then blocks the
 * calling thread reading from the same socket. The timer thread and the receiving thread share
 * that socket. When a non-empty datagram arrives, the callback runs, the timer is cancelled and
 * the socket is closed.
 */
package com.cyvilor.voicebox.udp;

import android.text.TextUtils;
import android.util.Log;

import com.cyvilor.voicebox.callback.IReceiveCallBack;
import com.cyvilor.voicebox.constants.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class Client implements Runnable {
    // The box's address and port can be pointed elsewhere through system properties.
    private static final String SERVER_IP = System.getProperty("voicebox.server.ip", "192.168.1.1");
    private static final int SERVER_PORT = Integer.getInteger("voicebox.server.port", 48899);
    /**
     * This matches the default server port, and sending and receiving both use the one socket
     * bound to it.
     */
    private static final int LOCAL_PORT = 48899;
    private Timer timer;
    private byte[] bytes;
    // Set on the timer's thread when the first bind fails, and read on the receiving thread
    private volatile DatagramSocket socket = null;
    private IReceiveCallBack callBack;

    public Client(String ssid, String pwd, IReceiveCallBack callBack) {
        this.callBack = callBack;
        // The payload is the UTF-8 bytes of CONFIG plus "ssid,pwd;" followed by the GBK bytes of
        // "ssid,pwd". For ssid "ab" and pwd "cd" that gives 16 + 6 + 5 = 27 bytes.
        String utf8Config = Constant.CONFIG + ssid + "," + pwd + ";";
        String gbkConfig = ssid + "," + pwd;

        // If an encoding is unavailable, that half stays empty and the payload holds only the
        // other half.
        byte[] utf8Byte = new byte[0];
        try {
            utf8Byte = utf8Config.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] gbkByte = new byte[0];
        try {
            gbkByte = gbkConfig.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bytes = new byte[utf8Byte.length + gbkByte.length];
        System.arraycopy(utf8Byte, 0, bytes, 0, utf8Byte.length);
        System.arraycopy(gbkByte, 0, bytes, utf8Byte.length, gbkByte.length);

    }

    @Override
    public void run() {
        sendConfig();
        receivePackage(callBack);
    }

    private void sendConfig() {
        try {
            // If this bind fails, socket stays null, and each timer tick tries the bind again.
            socket = new DatagramSocket(LOCAL_PORT);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        timer = new Timer();
        // The first send happens at once, then one every 2000 ms until receivePackage cancels the
        // timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    InetAddress serverAddress = InetAddress.getByName(SERVER_IP);
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, serverAddress, SERVER_PORT);
                    // The payload carries the Wi-Fi password, so only its size is logged
                    Log.d(Constant.TAG, "Sending--->" + bytes.length + " bytes");
                    if (socket == null) {
                        socket = new DatagramSocket(LOCAL_PORT);
                    }
                    socket.send(packet);
                    Log.d(Constant.TAG, "send Succeed!");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 2 * 1000);
    }

    private void receivePackage(IReceiveCallBack callBack) {
        String message = null;
        // This loops until a datagram with non-empty text arrives. Receive errors are only logged,
        // and longer datagrams are cut to the 256-byte buffer.
        do {
            byte[] buffer = new byte[256];
            DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
            try {
                if (socket != null) {
                    socket.receive(datagramPacket);// 此方法在接收到数据报之前会一直阻塞
                    message = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
                    Log.d(Constant.TAG, "Message received: " + message);
                } else {
                    Thread.sleep(100);// 端口还没绑定上，等定时器重新绑定
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        } while (TextUtils.isEmpty(message));

        // This runs on the thread that called run, before the timer and socket are released.
        callBack.receiveResponse();
        // 3、定时器和socket释放
        if (timer != null) {
            timer.cancel();
        }
        if (socket != null) {
            socket.close();
        }
    }
}
