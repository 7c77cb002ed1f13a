package com.aspose.pdf;

import java.io.InputStream;

/**
 * Stand-in for Aspose.PDF's licence (com.aspose.pdf.License). No licence can be had here, so
 * setting one is always refused.
 */
public class License {

	public void setLicense(InputStream licenseStream) throws Exception {
		// Always throws here, while Aspose accepts a valid licence.
		throw new Exception("Aspose.PDF licence refused");
	}
}
