/*
 * Checks SntpClient against a fake NTP server on the loopback address. A thread answers one
 * 48-byte request; requestTime must then succeed with the server's time. After the socket is
 * closed, a second request must return false with a 1000 ms timeout.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class SntpClientTest {

    static final long KNOWN = 1893456000000L; // 1 Jan 2030

    @Test
    public void requestTimeGivesTheServersTimeAndFalseWhenNoneAnswers() throws Exception {
        final DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
        Thread answer = new Thread() {
            public void run() {
                try {
                    byte[] request = new byte[48];
                    DatagramPacket packet = new DatagramPacket(request, 48);
                    server.receive(packet);
                    byte[] reply = new byte[48];
                    reply[0] = (4 << 3) | 4; // version 4, server
                    reply[1] = 1; // stratum
                    System.arraycopy(request, 40, reply, 24, 8); // originate = the client's transmit time
                    // NTP counts seconds from 1900, so the 2208988800 s between 1900 and 1970 are
                    // added to the Unix seconds.
                    long seconds = KNOWN / 1000 + 2208988800L;
                    for (int i = 0; i < 4; i++)
                        reply[32 + i] = reply[40 + i] = (byte) (seconds >> (24 - 8 * i));
                    server.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        answer.start();

        SntpClient client = new SntpClient();
        assertTrue(client.requestTime("127.0.0.1", 3000));
        assertEquals(KNOWN, client.getNtpTime(), 100);

        answer.join();
        server.close();
        assertFalse(client.requestTime("127.0.0.1", 1000));
    }
}
