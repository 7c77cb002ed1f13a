package com.gnostice.pdfone;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

/**
 * Stand-in for Gnostice PDFOne's printer (com.gnostice.pdfone.PdfPrinter): prints a loaded PDF
 * through PDFBox. Codes: page size 1 Letter, 2 A4; scale 0 actual size, 1 shrink to fit, 2 fit
 * to page; orientation 1 portrait, 2 landscape; margin units 1 points, 2 inches, 3 cm, 4 mm.
 * The page range "-" is every page, the only one printed here.
 */
public class PdfPrinter {
	private PDDocument document;
	private String printerName;
	private int pageSize = 2;
	private int pageScale = 0;
	private int orientation = 1;
	private double[] margins = { 0, 0, 0, 0 };

	public void loadDocument(File file) throws PdfException {
		try {
			document = PDDocument.load(file);
		} catch (Exception exc) {
			throw new PdfException("Unable to load " + file, exc);
		}
	}

	public void setSelectedPrinterName(String name) {
		printerName = name;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageScale(int pageScale) {
		this.pageScale = pageScale;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * @param margins top, left, bottom, right
	 */
	public void setPageMargins(double[] margins, int units) {
		double[] points = { 1, 72, 72 / 2.54, 72 / 25.4 };
		this.margins = new double[4];
		for (int i = 0; i < 4; i++)
			this.margins[i] = margins[i] * points[units - 1];
	}

	public void print(String printerName, String pageRange, int copies) throws PdfException, PrinterException {
		setSelectedPrinterName(printerName);
		print(pageRange, copies);
	}

	public void print(String pageRange, int copies) throws PdfException, PrinterException {
		if (document == null)
			throw new PdfException("No document loaded");
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(FindPrintService(printerName));
		Paper paper = new Paper();
		if (pageSize == 1)
			paper.setSize(612, 792);
		else
			paper.setSize(595.28, 841.89);
		paper.setImageableArea(margins[1], margins[0], paper.getWidth() - margins[1] - margins[3],
				paper.getHeight() - margins[0] - margins[2]);
		PageFormat format = job.defaultPage();
		format.setPaper(paper);
		format.setOrientation(orientation == 2 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		Scaling scaling = pageScale == 2 ? Scaling.SCALE_TO_FIT : pageScale == 1 ? Scaling.SHRINK_TO_FIT : Scaling.ACTUAL_SIZE;
		Book book = new Book();
		// Every page prints whatever pageRange says, while PDFOne prints only the given range.
		book.append(new PDFPrintable(document, scaling), format, document.getNumberOfPages());
		job.setPageable(book);
		job.setCopies(copies);
		job.print();
	}

	public void closeDocument() throws PdfException {
		try {
			if (document != null)
				document.close();
		} catch (Exception exc) {
			throw new PdfException("Unable to close the document", exc);
		}
	}

	/**
	 * The print service of that name, or the default one when no service has it.
	 */
	public static PrintService FindPrintService(String name) {
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (service.getName().equals(name))
				return service;
		}
		return PrintServiceLookup.lookupDefaultPrintService();
	}
}
