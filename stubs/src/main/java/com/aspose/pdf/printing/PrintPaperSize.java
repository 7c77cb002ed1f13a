package com.aspose.pdf.printing;

/**
 * Stand-in for Aspose.PDF's paper size (com.aspose.pdf.printing.PrintPaperSize): a name and its
 * width and height in hundredths of an inch.
 */
public class PrintPaperSize {
	private String name;
	private int width;
	private int height;

	public PrintPaperSize(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
