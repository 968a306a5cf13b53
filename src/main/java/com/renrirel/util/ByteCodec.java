/*
 * Byte helpers for little-endian int and short packing, dotted IP and hex text, and a 16-bit
 * checksum computed one nibble at a time from a 16-entry table. They also provide a keyed
 * keystream XOR over everything after an 11-byte header. xorWithKey derives the key from a
 * string's checksum and the start value from the header. The XOR changes neither, so the same call
 * both scrambles and restores a packet.
 */
package com.renrirel.util;

public final class ByteCodec {

    private static int[] crcTable = null;
    static {
        crcTable = new int[16];
        crcTable[1] = 52225;
        crcTable[2] = 55297;
        crcTable[3] = 5120;
        crcTable[4] = 61441;
        crcTable[5] = 15360;
        crcTable[6] = 10240;
        crcTable[7] = 58369;
        crcTable[8] = 40961;
        crcTable[9] = 27648;
        crcTable[10] = 30720;
        crcTable[11] = 46081;
        crcTable[12] = 20480;
        crcTable[13] = 39937;
        crcTable[14] = 34817;
        crcTable[15] = 17408;
    }

    /**
     * One keystream step in long arithmetic. val and 536870912 minus val are compared, the larger
     * is used as val and the smaller as other, and both are multiplied with key.
     */
    private static int step(int key, int val) {
        int other;
        if (val > 268435456) {
            other = 536870912 - val;
        } else {
            other = val;
            val = 536870912 - val;
        }
        return (int) ((((long) key * val) >> 28) * other >> 29);
    }

    public static int seedFromString(String keyString) {
        // crc16 stays within 0 to 65535, so the seed lands between 1046233471 and 1046299006,
        // inside the range xorStream accepts.
        return 1046233471 + crc16(keyString.getBytes());
    }

    /**
     *
     * @param b
     *            源数据
     * @param key
     *            目标种子数
     * @param val
     *            初始值
     * @return 0: 无错误; 1: 数据为空; 2: key超出范围; 3: value超出范围
     */
    public static int xorStream(byte[] b, int key, int val) {
        if (b == null || b.length <= 11) {
            return 1;
        }

        if (key < 1046233471 || key >= 1073741824) {
            return 2;
        }

        if (val == 0 || val >= 536870912) {
            return 3;
        }

        // Sixty warm-up steps run before any byte is touched.
        for (int j = 0; j < 60; j++) {
            val = step(key, val);
        }

        int add = 0;
        // First pass: each byte from index 11 on is XORed with the low byte of the next value,
        // while bits 8 to 23 of each value are summed.
        for (int i = 11; i < b.length; i++) {
            val = step(key, val);
            b[i] ^= val & 0xff;

            add += (val >> 8) & 0xffff;
        }

        // The low 16 bits of that sum raise the key for a second XOR pass over the same bytes,
        // continuing the value sequence. The sum depends only on key and val and never on the
        // data, so both passes are reproducible.
        key = key + (add & 0xffff);
        for (int i = 11; i < b.length; i++) {
            val = step(key, val);
            b[i] ^= val & 0xff;
        }
        return 0;
    }

    public static int xorWithKey(byte[] b, String key) {
        int ckey = ByteCodec.seedFromString(key);
        // Needs at least 11 bytes. The checksum plus 226306041 is always non-zero and below
        // 536870912, so the start value passes xorStream's check.
        int header = headerChecksum(b);
        return xorStream(b, ckey, header);
    }

    public static String ipToString(byte[] ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(ip[0] & 0xff);
        sb.append('.');
        sb.append(ip[1] & 0xff);
        sb.append('.');
        sb.append(ip[2] & 0xff);
        sb.append('.');
        sb.append(ip[3] & 0xff);
        return sb.toString();
    }

    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        // Least significant byte first, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        b[0] = (byte) ((value >> 0) & 0xFF);
        b[1] = (byte) ((value >> 8) & 0xFF);
        b[2] = (byte) ((value >> 16) & 0xFF);
        b[3] = (byte) ((value >> 24) & 0xFF);

        return b;
    }

    public static long bytesToLong(byte[] b) {
        // Reads four bytes least significant first as an unsigned value, so {0xFF, 0xFF, 0xFF,
        // 0xFF} gives 4294967295 rather than -1.
        long l = (b[0] & 0xffL) << 0 | (b[1] & 0xffL) << 8
                | (b[2] & 0xffL) << 16 | (b[3] & 0xffL) << 24;
        return l;
    }

    public static byte[] shortToBytes(int value) {
        byte[] b = new byte[2];
        // Keeps only the low 16 bits, so 0x1234 gives {0x34, 0x12}.
        b[0] = (byte) ((value >> 0) & 0xFF);
        b[1] = (byte) ((value >> 8) & 0xFF);

        return b;
    }

    public static int bytesToShort(byte[] b) {
        int s = (b[0] & 0xff) << 0 | (b[1] & 0xff) << 8;
        return s;
    }
    public static int headerChecksum(byte[] data) {
        int checksum = crc16(new byte[]{data[0], data[1], data[2], data[3],
                data[4], data[5], data[6], data[7], data[8], data[9], data[10]});
        return checksum + 226306041;
    }

    public static int crc16(byte[] data) {
        int i;
        // Starts at 65535. Each byte feeds its low nibble and then its high nibble through the
        // table. The mask with 15 keeps sign-extended bytes from affecting the index, and the
        // result stays within 16 bits.
        int crc = 65535;
        for (i = 0; i < data.length; i++) {
            crc = (crc >> 4) ^ crcTable[(crc ^ data[i]) & 15];
            crc = (crc >> 4) ^ crcTable[(crc ^ (data[i] >> 4)) & 15];
        }
        return crc;
    }

    public static String toHex(byte[] b) {
        // Returns "" for null; otherwise two uppercase hex digits per byte, so {0x0A, 0xFF} gives
        // "0AFF".
        String result = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                // byte[]—>String
                result += String.format("%02X", b[i]);
            }
        }
        return result;
    }
}
