// Part of the fan-device stand-in: the wire frames it reads and writes; see the class comment.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the fan-device stand-in (not the device's firmware): the frame format both sides use,
 * 68 | code | payload length u16 LE | payload | CRC-16/MODBUS u16 LE over everything before it.
 */
final class Frames {

    private Frames() {
    }

    static byte[] build(int code, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(payload.length + 6).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0x68).put((byte) code).putShort((short) payload.length).put(payload);
        frame.putShort((short) crc(frame.array(), payload.length + 4));
        return frame.array();
    }

    static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    /**
     * Cuts whole frames off the front of a stream buffer. Bytes before a frame start are dropped,
     * and a frame with a wrong CRC is dropped with a message.
     */
    static final class Reader {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        void add(byte[] data, int length) {
            pending.write(data, 0, length);
        }

        /**
         * The next whole frame, or null until more bytes arrive.
         */
        byte[] next() {
            byte[] bytes = pending.toByteArray();
            int start = 0;
            byte[] frame = null;
            while (start < bytes.length) {
                if (bytes[start] != 0x68) {
                    start++;
                    continue;
                }
                if (bytes.length - start < 4)
                    break;
                int length = (bytes[start + 2] & 0xFF) | (bytes[start + 3] & 0xFF) << 8;
                if (bytes.length - start < length + 6)
                    break;
                byte[] candidate = Arrays.copyOfRange(bytes, start, start + length + 6);
                start += length + 6;
                int crc = (candidate[length + 4] & 0xFF) | (candidate[length + 5] & 0xFF) << 8;
                if (crc == crc(candidate, length + 4)) {
                    frame = candidate;
                    break;
                }
                System.err.printf("fan stand-in: CRC error in frame 0x%02X%n", candidate[1]);
            }
            pending.reset();
            pending.write(bytes, start, bytes.length - start);
            return frame;
        }
    }

    /**
     * UTF-8 text in a NUL-padded field of the given size (cut to size - 1 bytes).
     */
    static byte[] text(String text, int size) {
        byte[] field = new byte[size];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size - 1));
        return field;
    }

    /**
     * Text of a NUL-padded field.
     */
    static String text(byte[] data, int offset, int size) {
        int end = offset;
        while (end < offset + size && end < data.length && data[end] != 0)
            end++;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
