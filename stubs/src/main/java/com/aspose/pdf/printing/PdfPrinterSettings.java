package com.aspose.pdf.printing;

/**
 * Stand-in for Aspose.PDF's printer settings (com.aspose.pdf.printing.PdfPrinterSettings).
 */
public class PdfPrinterSettings {
	private String printerName;

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPrinterName() {
		return printerName;
	}
}
