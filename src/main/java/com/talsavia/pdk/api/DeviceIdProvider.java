/*
 * Supplies a device identifier, trying three sources in turn. It prefers the hex hardware address
 * of the first interface whose name starts with wlan or eth, then ANDROID_ID, then a random 64-bit
 * hex value. The provider is a lazily created singleton that holds the first Context passed to it.
 * The chosen ID is cached in a static field, so later calls in the process return the same value.
 */
package com.talsavia.pdk.api;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

/**
 * Provides device ID of current device.
 */
final class DeviceIdProvider {
	private static DeviceIdProvider instance = null;
	private Context context = null;
	private static String deviceId = null;

	private DeviceIdProvider(Context context) {
		this.context = context;
	}

	public static DeviceIdProvider getInstance(Context context) {
		// Only the first call's Context is kept; the argument is ignored once an instance exists.
		if (instance == null) {
			instance = new DeviceIdProvider(context);
		}

		return instance;
	}

	private static String readMacAddress() {
		NetworkInterface iface = null;
		try {
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces
					.hasMoreElements();) {
				NetworkInterface candidate = interfaces.nextElement();

				String name = candidate.getName().toLowerCase();
				if (name.startsWith("wlan") || name.startsWith("eth")) {
					iface = candidate;
					break;
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();

			// Returns null on a socket error and "" when no interface matches or it has no
			// address. getDeviceId treats both as missing.
			return null;
		}

		// 没有wlan或eth网卡
		if (iface == null) {
			return "";
		}

		byte[] addr = null;
		try {
			addr = iface.getHardwareAddress();
		} catch (SocketException ex) {
			ex.printStackTrace();
		}

		if (addr == null) {
			return "";
		}

		String deviceId = "";
		// Each byte becomes two lowercase hex digits. For example, 0x0a gives "0a" and 0x3f gives
		// "3f", while 0xc4, negative as a byte, gives "ffffffc4" from toHexString and is cut to
		// "c4". A six-byte address yields 12 characters.
		for (int i = 0; i < addr.length; i++) {
			if ((addr[i] & 0x0f) == (addr[i] & 0xff)) {
				deviceId += "0";
				deviceId += Integer.toHexString(addr[i]);
			} else if ((addr[i] & 0x80) != 0) {
				deviceId += Integer.toHexString(addr[i]).substring(6, 8);
			} else {
				deviceId += Integer.toHexString(addr[i]);
			}
		}

		return deviceId;
	}

	public final String getDeviceId() {
		if (deviceId == null) {
			deviceId = readMacAddress();
		}

		if (deviceId == null || "".equals(deviceId) || "" == deviceId) {

			String androidId = Settings.Secure.getString(this.context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// Falls back to a random value when ANDROID_ID is null, shorter than 15 characters, or
			// equal to one fixed value.
			if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
				// ANDROID_ID为非法值或长度小于15位时，生成随机ID
				SecureRandom random = new SecureRandom();
				// 64 random bits in base 16 give at most 16 hex digits, fewer when the leading
				// bits are zero.
				androidId = new BigInteger(64, random).toString(16);
			}
			// Caching the fallback here means the settings lookup and random generation happen
			// once per process.
			deviceId = androidId;
		}

		return deviceId;
	}
}
