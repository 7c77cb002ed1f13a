package com.gnostice.pdfone;

/**
 * Stand-in for Gnostice PDFOne's error (com.gnostice.pdfone.PdfException).
 */
public class PdfException extends Exception {

	public PdfException(String message) {
		super(message);
	}

	public PdfException(String message, Throwable cause) {
		super(message, cause);
	}
}
