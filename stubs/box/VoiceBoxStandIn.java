/*
 * Stand-in for the speaker box, which cannot be had here: a small UDP responder on this machine.
 * It takes the configuration packet that udp.Client sends, keeps the bytes, reads the SSID from the
 * Constant.CONFIG part and answers the sender with that SSID.
 * Run on its own: java -cp target/classes box.VoiceBoxStandIn <port>
 */
package box;

import com.cyvilor.voicebox.constants.Constant;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceBoxStandIn implements Runnable {
    private final DatagramSocket socket;
    private final List<byte[]> received = new ArrayList<>();

    public VoiceBoxStandIn(int port) throws SocketException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The packets received so far, each as its bytes. */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    public void close() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            synchronized (this) {
                received.add(data);
            }
            String text = new String(data, StandardCharsets.UTF_8);
            int start = text.indexOf(Constant.CONFIG);
            int end = text.indexOf(',', start);
            if (start < 0 || end < 0) {
                continue;
            }
            byte[] ssid = text.substring(start + Constant.CONFIG.length(), end).getBytes(StandardCharsets.UTF_8);
            System.out.println("received the configuration for " + new String(ssid, StandardCharsets.UTF_8));
            try {
                socket.send(new DatagramPacket(ssid, ssid.length, packet.getSocketAddress()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws SocketException {
        new VoiceBoxStandIn(Integer.parseInt(args[0])).run();
    }
}
