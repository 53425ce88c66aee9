package cloud.melvono.net;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {

	/**
	 * This device's hardware address, e.g. "02:42:ac:11:00:02", from the first network interface
	 * that has one; "" when none has.
	 */
	public static String MacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) sb.append(":");
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
