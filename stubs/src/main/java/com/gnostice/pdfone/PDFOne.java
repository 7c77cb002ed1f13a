package com.gnostice.pdfone;

/**
 * Stand-in for Gnostice PDFOne's activation (com.gnostice.pdfone.PDFOne). No key can be had
 * here, so activation is always refused.
 */
public class PDFOne {

	public static void activate(String activationKey, String productKey) throws PdfException {
		// Always throws here, while PDFOne activates with valid keys.
		throw new PdfException("PDFOne activation refused");
	}
}
