/*
 * Decodes a device announcement packet into public fields. The PacketFrame parse reads the header,
 * sequence, command and length first. Fixed byte offsets then give the MAC text, four-byte IP,
 * UUID text, UDP port and switch state. A field is set only when the packet is long enough to hold
 * it, so a short packet leaves the later fields at their old values. Equality and hashing use uuid
 * alone.
 */
package com.renrirel.device;

import com.renrirel.util.ByteCodec;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

/**
 * 设备信息
 *
 */
public final class DeviceInfo extends PacketFrame {

  // SECTION VARIABLE DEFINITION
  public int channelId = 0x00; // P2P通道ID
  public String uuid = null; // 设备UUID
  public String ip = null; // 设备IP地址
  public String macAddress = null; // 设备的MAC地址
  public String name = null; // 设备名称
  public int udpPort = 0x00; // UDP监听端口
  public int replyCode = 0; // 最近应答的命令字
  public String password = null; // 密码
  public String label = null; // 扩展字段
  public boolean open = false; // 开关状态
  public boolean online = false; // 在离线标识
  public boolean connected = false; // 连接标识
  public boolean udp = false; // UDP通信支持
  public boolean p2p = false; // P2P通信支持
  public int sendSequence = 0x00; // 最近发送指令的序列号
  public int replySequence = 0x00; // 最近应答的序列号

  // !SECTION

  // SECTION PUBLIC
  @Override
  public final void parse(byte[] packet) {
    // A null packet leaves every field unchanged.
    if (null != packet) {
      super.parse(packet);
      if (null != commandBytes) {
        // The announcement's command word is kept as the reply code.
        replyCode = ByteCodec.bytesToShort(commandBytes);
      }
      // MAC地址
      if (packet.length >= 17) {
        // Bytes 11–16 are decoded as six UTF-8 characters, not as six binary octets, so the MAC is
        // kept as it arrived in text form.
        byte[] macArr = new byte[] { packet[11], packet[12], packet[13], packet[14], packet[15], packet[16], };
        try {
          macAddress = new String(macArr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      // IP地址
      if (packet.length >= 21) {
        byte[] ipArr = new byte[] { packet[17], packet[18], packet[19], packet[20] };
        ip = ByteCodec.ipToString(ipArr);
      }
      if (packet.length >= 53) {
        // This takes the 26 bytes at offsets 21–46, but only once the packet is at least 53 bytes
        // long. Bytes 47–54 are not read into any field.
        byte[] uuidArr = new byte[] { packet[21], packet[22], packet[23], packet[24], packet[25], packet[26], packet[27], packet[28], packet[29],
            packet[30], packet[31], packet[32], packet[33], packet[34], packet[35], packet[36], packet[37], packet[38], packet[39], packet[40],
            packet[41], packet[42], packet[43], packet[44], packet[45], packet[46] };
        try {
          uuid = new String(uuidArr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      // udp_port
      if (packet.length >= 57) {
        udpPort = ByteCodec.bytesToShort(new byte[] { packet[55], packet[56] });
      }
      // switch
      if (packet.length >= 61) {
        // Only the exact value 0x55 in bytes 57–60 sets open. Any other value, zero included,
        // clears it, so each long-enough parse resets the flag.
        long v = ByteCodec.bytesToLong(new byte[] { packet[57], packet[58], packet[59], packet[60] });
        if (v == 0x00000055) {
          this.open = true;
        } else {
          this.open = false;
        }
      }
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (null == obj || !(obj instanceof DeviceInfo)) {
      return false;
    }
    DeviceInfo devInfo = (DeviceInfo) obj;
    // Equality uses the uuid alone, which may be unset (a short packet). All other fields are
    // ignored.
    return Objects.equals(uuid, devInfo.uuid);
  }

  @Override
  public final int hashCode() {
    // This hashes the same field that equals compares, so equal devices get equal hashes. A null
    // uuid hashes to 0.
    return Objects.hashCode(uuid);
  }

  @Override
  public final String toString() {
    // channelId, udpPort, replyCode, label and the two sequence numbers are left out of this text.
    return "name=" + name + ", uuid=" + uuid + ", online=" + online + ", open=" + open + ", pwd=" + password + ", ip=" + ip + ", mac_address="
        + macAddress + ", udp=" + udp + ", p2p=" + p2p;
  }
  // !SECTION
}
