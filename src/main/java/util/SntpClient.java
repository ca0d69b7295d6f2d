package util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client (RFC 4330) over UDP: one request to the given server, then the network time and
 * the elapsedRealtime() it belongs to.
 */
public class SntpClient {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_VERSION = 3;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;

    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;

    // seconds from 1 Jan 1900 (NTP era 0) to 1 Jan 1970
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long ntpTime;
    private long ntpTimeReference;

    /**
     * Asks the server for the time; false when it cannot be reached, does not answer within
     * timeout milliseconds or answers with no valid time.
     */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            // the setting ntp.host, where given, points the request at another server (a run here: this machine)
            InetAddress address = InetAddress.getByName(System.getProperty("ntp.host", host));
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            // connected, so an unreachable port fails at once instead of after the timeout
            socket.connect(address, NTP_PORT);

            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // The first byte holds leap indicator 0, version 3 in bits 3-5 and mode 3 in bits 0-2:
            // 3<<3|3 = 27.
            buffer[0] = (byte) (NTP_VERSION << 3 | NTP_MODE_CLIENT);

            // Wall time stamps the request. elapsedRealtime measures the round trip, so a clock
            // change meanwhile cannot skew it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length));

            // The reply is read into the same buffer, overwriting the request.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // The arrival time T4 is the request wall time plus the monotonic time that elapsed.
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            // The originate field is the server's echo of our transmit time, T1.
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Short replies are rejected, as are replies not in server mode, with stratum 0
            // (unsynchronised or kiss-o'-death) or stratum above 15, or with an empty transmit
            // time.
            if (response.getLength() < NTP_PACKET_SIZE || mode != NTP_MODE_SERVER
                    || stratum == 0 || stratum > 15 || read32(buffer, TRANSMIT_TIME_OFFSET) == 0) {
                return false;
            }

            // offset = ((T2 - T1) + (T3 - T4)) / 2
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    /**
     * Network time in milliseconds since 1970 at the moment getNtpTimeReference() gives.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    /**
     * SystemClock.elapsedRealtime() when the answer came.
     */
    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    private long read32(byte[] buffer, int offset) {
        // The four bytes form an unsigned big-endian value. Masking with 0xffL keeps the sign of
        // each byte out.
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // The fraction counts 1/2^32 of a second, so 0x80000000 gives 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // The inverse: 500 ms gives 0x80000000.
        long fraction = (time % 1000) * 0x100000000L / 1000;
        // The loop writes the least significant byte last, so both words come out big-endian.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
