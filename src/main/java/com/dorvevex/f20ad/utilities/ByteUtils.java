/*
 * Converts between primitives, strings, hex text and byte arrays. longToBytes, bytesToLong and
 * intToBytes use big-endian order, while intToLittle and bytesToShort use little-endian. Every
 * method is static and stateless.
 */
package com.dorvevex.f20ad.utilities;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteUtils {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        // Big-endian, so 1L becomes seven zero bytes followed by 0x01.
        buffer.putLong(0, x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        // Input must be exactly 8 bytes. More overflows the buffer, and fewer leaves getLong too
        // few remaining bytes; both cases throw.
        buffer.put(bytes, 0, bytes.length);
        ((Buffer) buffer).flip();//need flip
        return buffer.getLong();
    }

    /**
     * limmit is a byte budget for the UTF-8 result. A null str throws at isEmpty, before the try.
     */
    public static byte[] stringToBytes(String str, int limmit) {
        if(str.isEmpty())
            return new byte[0];
        try {
            byte[] b = str.getBytes("UTF-8");
            if(b.length <= limmit)
                return b;

            byte[] temp = new byte[limmit];
            System.arraycopy(b, 0, temp, 0, limmit);
            // Decoding the cut bytes turns a trailing partial character into a replacement char,
            // so i counts characters including the cut one. For "aé" with limit 2, temp holds 'a'
            // plus the first byte of é, and i is 2.
            String s = new String(temp, Charset.forName("UTF-8"));
            int i = s.length();

            b = str.substring(0,i).getBytes("UTF-8");
            // Re-encoding the first i characters of "aé" gives 3 bytes, which is over the limit of
            // 2, so one more character is dropped and "a" is returned.
            if(b.length<=limmit)
                return b;

            b = str.substring(0,i-1).getBytes("UTF-8");
            return b;

        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking removes sign extension so v is 0 to 255, written high nibble first.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String bytesToHex(byte[] bytes ,char separator) {
        if (bytes == null || bytes.length == 0)
            return "";
        // Three slots per byte with the separator last. Dropping the final char removes the
        // trailing separator, so {0x0A,0xFF} with ':' gives "0A:FF".
        char[] hexChars = new char[bytes.length * (2+1)];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = HEX_ARRAY[v >>> 4];
            hexChars[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
            hexChars[j * 3 + 2] = separator;
        }
        return new String(hexChars,0,hexChars.length-1);
    }

    public static byte[] hexToBytes(String s) {
        // Odd-length input gets a leading zero, so "ABC" becomes {0x0A,0xBC}. A non-hex pair
        // throws NumberFormatException.
        String str = (s.length() % 2 != 0) ? "0" + s : s;
        int length = str.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = i * 2;
            String substring = str.substring(index, index + 2);
            bytes[i] = (byte) Integer.parseInt(substring, 16);
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        // ByteBuffer's default order is big-endian.
        return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
    }

    public static byte[] intToLittle(int value, int len) {
        ByteBuffer b = ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(value);
        ((Buffer) b).position(0);
        // Copies the first min(len,4) bytes, which are the low-order ones: 0x01020304 with len 2
        // gives {0x04,0x03}.
        byte[] dst = new byte[len>=Integer.BYTES?Integer.BYTES:len];
        b.get(dst);
        ((Buffer) b).clear();
        return dst;
    }

    public static short bytesToShort(byte[] bytes) {
        // Little-endian: bytes[0] is the low byte, so {0x34,0x12} gives 0x1234. At least two bytes
        // are required.
        int s1 = bytes[0] & 0xFF;
        int s2 = bytes[1] & 0xFF;
        s2 <<= 8;
        return (short) (s2 | s1);
    }

    public static byte[] concat(byte[] a,byte[] b){
        // copyOf zero-fills the tail, which b then overwrites, so a's bytes come first.
        byte[] c = Arrays.copyOf(a,a.length+b.length);
        System.arraycopy(b,0,c,a.length,b.length);
        return c;
    }

}
