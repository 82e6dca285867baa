package com.dorvevex.f20ad.protocol;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, start 0xFFFF, no final xor). Frames carry it
 * little-endian after the payload, e.g. 68 14 00 00 gives 0x405C, sent as 5C 40.
 */
public class CRC16 {

    public static int get(byte[] data) {
        return get(data, 0, data.length);
    }

    public static int get(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }
}
