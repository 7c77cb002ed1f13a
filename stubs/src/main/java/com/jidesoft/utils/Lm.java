package com.jidesoft.utils;

/**
 * Stand-in for JIDE's commercial licence check (com.jidesoft.utils.Lm). No licence can be had
 * here, so every check is refused.
 */
public class Lm {

	public static void verifyLicense(String companyName, String projectName, String licenseKey) {
		// Always throws here, while JIDE returns normally for a valid key.
		throw new SecurityException("JIDE licence refused for " + projectName);
	}
}
