package com.aspose.pdf.printing;

/**
 * Stand-in for Aspose.PDF's page settings (com.aspose.pdf.printing.PrintPageSettings).
 */
public class PrintPageSettings {
	private PrintPaperSize paperSize;

	public void setPaperSize(PrintPaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public PrintPaperSize getPaperSize() {
		return paperSize;
	}
}
