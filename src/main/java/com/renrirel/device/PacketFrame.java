package com.renrirel.device;

import com.renrirel.util.ByteCodec;

/**
 * 报文数据
 *
 */
public class PacketFrame implements SerializableFrame {
  // SECTION VARIABLE DEFINITION
  public byte[] header = { 0x49, 0x6f, 0x54 }; // 报文协议头，（IoT）
  public byte[] commandType = { 0x00, 0x10 }; // 命令类型
  public byte[] sequenceBytes = { 0x00, 0x01 }; // 报文序列号
  /**
   * build() writes fields back to back. If commandBytes or lengthBytes is still null, the later
   * fields shift left and no longer match the offsets parse() reads.
   */
  public byte[] commandBytes = null; // 命令字
  public byte[] lengthBytes = null; // 数据段负载的长度
  public byte[] body = null; // 数据段内容
  public int checksum = 0x00; // 校验码
  public int frameLength = 0; // 报文的长度
  public int sequence = 0;
  public int command = 0;
  private byte[] frame = null;

  /**
   * 构造方法
   */
  public PacketFrame() {
    super();
  }

  // !SECTION

  // SECTION PUBLIC
  public void parse(byte[] packet) {
    if (null != packet) {
      if (packet.length >= 3) {
        header = new byte[] { packet[0], packet[1], packet[2] };
      }
      if (packet.length >= 5) {
        commandType = new byte[] { packet[3], packet[4] };
      }
      if (packet.length >= 7) {
        sequenceBytes = new byte[] { packet[5], packet[6] };
        sequence = ByteCodec.bytesToShort(sequenceBytes);
      }
      if (packet.length >= 9) {
        commandBytes = new byte[] { packet[7], packet[8] };
        command = ByteCodec.bytesToShort(commandBytes);
      }
      if (packet.length >= 11) {
        lengthBytes = new byte[] { packet[9], packet[10] };
      }
      if (null == lengthBytes) {
        return;
      }
      int lenBody = ByteCodec.bytesToShort(lengthBytes);
      // The body plus the checksum byte must fit: 11 + lenBody + 1 <= packet.length. For example,
      // a 20-byte packet allows lenBody up to 8, with the checksum at index 19.
      if (lenBody < 0 || lenBody > packet.length - 12) {
        return;
      }
      // The byte is sign-extended into an int. This matches the signed (byte) cast in
      // verifyChecksum().
      checksum = packet[11 + lenBody];
      // Layout is header 3, command 2, sequence 2, time 2, length 2, body, checksum 1. For
      // example, lenBody 4 gives frameLength 16. Bytes past the frame are dropped.
      frameLength = 11 + lenBody + 1;
      frame = new byte[frameLength];
      System.arraycopy(packet, 0, frame, 0, frame.length);
    }
  }

  /**
   * 构建peket
   */
  public final byte[] build() {
    /**
     * 计算checksum: header + commandType + sequenceBytes + commandBytes + lengthBytes + body
     */
    checksum = 0;
    // 构建报文
    int index = 0;
    int frameLength = 11;
    // body
    if (null != body) {
      // The size comes from lengthBytes, not body.length, so lengthBytes must encode body.length.
      int lenBody = ByteCodec.bytesToShort(lengthBytes);
      frameLength += lenBody;
    }
    // 报文的长度
    frameLength += 1;
    this.frameLength = frameLength;
    frame = new byte[frameLength];
    if (null != body) {
      for (int i = 0, j = 0; i < body.length; i++, j++) {
        checksum += body[i];
        // The body starts at offset 11, right after the five fixed fields.
        this.frame[11 + j] = body[i];
      }
    }
    // header
    if (null != header) {
      for (int i = 0; i < header.length; i++) {
        checksum += header[i];
        frame[index++] = header[i];
      }
    }
    // commandType
    if (null != commandType) {
      for (int i = 0; i < commandType.length; i++) {
        checksum += commandType[i];
        frame[index++] = commandType[i];
      }
    }
    // sequenceBytes
    if (null != sequenceBytes) {
      for (int i = 0; i < sequenceBytes.length; i++) {
        checksum += sequenceBytes[i];
        frame[index++] = sequenceBytes[i];
      }
    }
    // commandBytes
    if (null != commandBytes) {
      for (int i = 0; i < commandBytes.length; i++) {
        checksum += commandBytes[i];
        frame[index++] = commandBytes[i];
      }
    }
    // lengthBytes
    if (null != lengthBytes) {
      for (int i = 0; i < lengthBytes.length; i++) {
        checksum += lengthBytes[i];
        frame[index++] = lengthBytes[i];
      }
    }
    // checksum: only the low byte is kept, as parse() reads it and verifyChecksum() compares it
    checksum = (byte) checksum;
    frame[frameLength - 1] = (byte) checksum;
    // Returns the internal array. The next build() allocates a fresh one.
    return frame;
  }

  /**
   * 校验报文的checksum（除最后一个字节外所有字节之和）
   */
  public final boolean verifyChecksum() {
    if (null == frame) {
      return false;
    }
    int lenSum = 0;
    for (int i = 0; i < frame.length - 1; i++) {
      lenSum += frame[i];
    }
    // Only the low byte of the sum counts. For example, a sum of 0x1F3 must match a checksum byte
    // of 0xF3.
    return (checksum == (byte) (lenSum & 0xff));
  }
  // !SECTION
}
