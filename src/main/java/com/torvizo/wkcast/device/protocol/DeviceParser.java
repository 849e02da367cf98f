/*
 * Turns a received Packet into a RemoteVideoDevice, taking the port from param1, the channel from
 * param2 and the name from the payload. Returns null only when the packet has no address.
 */
package com.torvizo.wkcast.device.protocol;

import androidx.annotation.Nullable;

import com.torvizo.wkhelper.common.ByteUtils;
import com.torvizo.wkhelper.common.DeviceInfoHolder;
import com.torvizo.wkhelper.common.Packet;

import java.net.InetAddress;
import java.nio.charset.Charset;

public class DeviceParser {
  /**
   * @return null maybe
   */
  @Nullable
  public static RemoteVideoDevice parseDevice(Packet packet) {
    RemoteVideoDevice device = null;
    InetAddress address = packet.getAddress();
    if (address == null) {
      return null;
    }
    // The mode is always 1 for devices built here.
    device = RemoteVideoDevice.create(address).setPort(packet.getParam1()).setMode(1);
    int param2 = packet.getParam2();
    int param2H = ByteUtils.unpackHigh(param2);
    // The low half is used as the channel only when the high half matches ByteUtils.MAGIC_NUMBER;
    // any other param2 gives channel 30.
    if (param2H == ByteUtils.MAGIC_NUMBER) {
      device.setChannel(ByteUtils.unpackLow(param2));
    } else {
      device.setChannel(30);
    }

    int payloadLen = packet.getPayloadLength();
    if (payloadLen > 0) {
      // At channel 38 or above the payload is read as a DeviceInfo structure; below that, the
      // whole payload is the name in UTF-8. An empty payload leaves the name unset.
      if (device.channel >= 38) {
        DeviceInfoHolder.DeviceInfo deviceInfo = DeviceInfoHolder.DeviceInfo.fromBytes(packet.getPayload());
        device.setName(deviceInfo.deviceName);
        device.setDeviceInfo(deviceInfo);
      } else {
        device.setName(new String(packet.getPayload(), Charset.forName("UTF-8")));
      }
    }
    return device;
  }
}
