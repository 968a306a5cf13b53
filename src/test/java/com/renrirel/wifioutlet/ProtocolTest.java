/*
 * Unit-tests the byte rules below the LAN commands without Robolectric: ByteCodec's cipher,
 * PacketFrame building and parsing, ResponseParser's result codes and DeviceInfo's announcement
 * parsing. frame() builds a plain frame from a sequence, a command and a body. Tests then cipher
 * it with xorWithKey wherever an answer from an outlet is needed.
 */
package com.renrirel.wifioutlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrirel.device.DeviceInfo;
import com.renrirel.device.PacketFrame;
import com.renrirel.util.ByteCodec;
import com.renrirel.wifioutlet.protocol.ResponseParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The frame rules the LAN jobs rest on: cipher, frame layout, answer checks, announcements. */
public class ProtocolTest {

    private static byte[] frame(int sequence, int code, byte... body) {
        PacketFrame frame = new PacketFrame();
        frame.sequenceBytes = ByteCodec.shortToBytes(sequence);
        frame.commandBytes = ByteCodec.shortToBytes(code);
        frame.lengthBytes = ByteCodec.shortToBytes(body.length);
        frame.body = body;
        // Cloned so that edits made in a test cannot reach the array build() returned.
        return frame.build().clone();
    }

    private static DeviceInfo outlet() {
        DeviceInfo device = new DeviceInfo();
        // A UDP outlet with password 666666, the key the answers below are ciphered with.
        device.udp = true;
        device.password = "666666";
        return device;
    }

    @Test
    public void cipherIsItsOwnInverseAndRefusesBadInput() {
        byte[] plain = frame(7, 1024, (byte) 0, (byte) 0x55);
        byte[] f = plain.clone();
        assertEquals(0, ByteCodec.xorWithKey(f, "666666"));
        assertFalse(java.util.Arrays.equals(plain, f));
        // The first 11 bytes, the header, stay plain and only the bytes after them change. A
        // second pass restores the frame.
        assertArrayEquals(java.util.Arrays.copyOf(plain, 11), java.util.Arrays.copyOf(f, 11));
        assertEquals(0, ByteCodec.xorWithKey(f, "666666"));
        assertArrayEquals(plain, f);

        // Each bad input gets its own nonzero code: 1 for an 11-byte buffer, 2 for the other
        // second argument, and 3 for a third argument of 0.
        assertEquals(1, ByteCodec.xorStream(new byte[11], 1046233471, 1));
        assertEquals(2, ByteCodec.xorStream(plain, 1046233470, 1));
        assertEquals(3, ByteCodec.xorStream(plain, 1046233471, 0));
    }

    @Test
    public void frameBuildsParsesAndChecksItsSum() {
        byte[] f = frame(0x0102, 1025, (byte) 1, (byte) 2, (byte) 3);
        // 11 header bytes, 3 body bytes and one check byte make 15. From offset 5 on, the sequence
        // 0x0102, the command 1025 (0x0401) and the length 3 each appear low byte first.
        assertEquals(15, f.length);
        assertArrayEquals(new byte[] { 0x49, 0x6f, 0x54, 0x00, 0x10, 0x02, 0x01, 0x01, 0x04, 0x03, 0x00, 1, 2, 3 },
                java.util.Arrays.copyOf(f, 14));

        PacketFrame parsed = new PacketFrame();
        parsed.parse(java.util.Arrays.copyOf(f, 40));
        assertEquals(0x0102, parsed.sequence);
        assertEquals(1025, parsed.command);
        assertEquals(15, parsed.frameLength);
        assertTrue(parsed.verifyChecksum());

        // Changing a single body byte breaks the check sum.
        f[12]++;
        parsed.parse(f);
        assertFalse(parsed.verifyChecksum());

        // A frame with no sequence set and an empty body still builds with a valid sum.
        PacketFrame built = new PacketFrame();
        built.commandBytes = ByteCodec.shortToBytes(1025);
        built.lengthBytes = ByteCodec.shortToBytes(0);
        built.build();
        assertTrue(built.verifyChecksum());
    }

    @Test
    public void parseResponseSortsAnswers() {
        DeviceInfo device = outlet();
        byte[] answer = frame(5, 1024, (byte) 0, (byte) 0x55);
        ByteCodec.xorWithKey(answer, "666666");
        byte[] repeated = answer.clone();
        // The first answer returns 0 and sets replyCode. It is deciphered in place, so body byte 1
        // at offset 12 reads 0x55. The same sequence 5 sent again returns 1.
        assertEquals(0, ResponseParser.parseResponse(device, answer));
        assertEquals(0x55, answer[12]);
        assertEquals(1024, device.replyCode);
        assertEquals(1, ResponseParser.parseResponse(device, repeated));

        byte[] wrongKey = frame(6, 1024, (byte) 0, (byte) 0x55);
        ByteCodec.xorWithKey(wrongKey, "123456");
        // An answer ciphered with a key other than the device's returns 3.
        assertEquals(3, ResponseParser.parseResponse(device, wrongKey));

        // Command 511 frames are not ciphered here. The 9-byte body returns 5 and leaves replyCode
        // at 1024. A 1 in byte 6 or a last byte of 3 returns 2, and a 5-byte body returns 3.
        assertEquals(5, ResponseParser.parseResponse(device, frame(7, 511, new byte[] { 0, 0, 0, 0, 0, 0, 0x00, 0x04, 5 })));
        assertEquals(1024, device.replyCode);
        assertEquals(2, ResponseParser.parseResponse(device, frame(8, 511, new byte[] { 0, 0, 0, 0, 0, 0, 0x01, 0x04, 5 })));
        assertEquals(2, ResponseParser.parseResponse(device, frame(9, 511, new byte[] { 0, 0, 0, 0, 0, 0, 0x00, 0x04, 3 })));
        assertEquals(3, ResponseParser.parseResponse(device, frame(10, 511, new byte[] { 0, 0, 0, 0, 0 })));
    }

    @Test
    public void deviceInfoReadsAnAnnouncement() {
        // The 50-byte body carries 6 bytes of MAC text at offset 0, four IPv4 bytes at 6 and the
        // 26-byte UUID at 10. udpPort is read from byte 44 and the switch state from byte 46,
        // where 0x55 reads as open and 0x54 as closed.
        byte[] body = new byte[50];
        System.arraycopy("AC0001".getBytes(StandardCharsets.UTF_8), 0, body, 0, 6);
        System.arraycopy(new byte[] { (byte) 192, (byte) 168, 1, 20 }, 0, body, 6, 4);
        System.arraycopy(TestApp.UUID.getBytes(StandardCharsets.UTF_8), 0, body, 10, 26);
        body[44] = 1;
        body[46] = 0x55;
        DeviceInfo device = new DeviceInfo();
        device.parse(frame(1, 2, body));

        assertEquals("AC0001", device.macAddress);
        assertEquals("192.168.1.20", device.ip);
        assertEquals(TestApp.UUID, device.uuid);
        assertEquals(1, device.udpPort);
        // replyCode takes the frame's command, which is 2 here.
        assertEquals(2, device.replyCode);
        assertTrue(device.open);

        body[46] = 0x54;
        device.parse(frame(1, 1, body));
        assertFalse(device.open);

        DeviceInfo same = new DeviceInfo();
        same.uuid = TestApp.UUID;
        // Two DeviceInfo objects sharing only the UUID count as one entry in a set.
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(device, same)).size());
        DeviceInfo shortAnnouncement = new DeviceInfo();
        // A 10-byte announcement does not compare equal to the parsed device.
        shortAnnouncement.parse(frame(1, 1, new byte[10]));
        assertFalse(shortAnnouncement.equals(device));
    }
}
