package utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's network library (utils.NetParms).
 */
public class NetParms {

	/**
	 * The addresses of this machine's running, non-loopback interfaces, IPv4 first (so [0] is its
	 * IP address), or the local host's address when there are none.
	 */
	public static String[] getNetworkInfo() throws Exception {
		List<String> addresses = new ArrayList<String>();
		int ipv4 = 0;
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nic.isUp() && !nic.isLoopback()) {
				for (InetAddress address : Collections.list(nic.getInetAddresses()))
					addresses.add(address instanceof Inet4Address ? ipv4++ : addresses.size(), address.getHostAddress());
			}
		}
		if (addresses.isEmpty())
			addresses.add(InetAddress.getLocalHost().getHostAddress());
		return addresses.toArray(new String[0]);
	}
}
