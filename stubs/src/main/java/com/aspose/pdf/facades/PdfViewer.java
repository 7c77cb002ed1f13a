package com.aspose.pdf.facades;

import com.aspose.pdf.printing.PdfPrinterSettings;
import com.aspose.pdf.printing.PrintPageSettings;
import com.aspose.pdf.printing.PrintPaperSize;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

import com.gnostice.pdfone.PdfPrinter;

/**
 * Stand-in for Aspose.PDF's viewer (com.aspose.pdf.facades.PdfViewer): prints the bound PDF to
 * the named printer on the given paper, handing the work on to PDFBox.
 */
public class PdfViewer {
	private PDDocument document;
	private boolean printPageDialog = true;

	public void bindPdf(String path) throws Exception {
		document = PDDocument.load(new File(path));
	}

	public void setPrintPageDialog(boolean show) {
		printPageDialog = show;
	}

	public void printDocumentWithSettings(PrintPageSettings pageSettings, PdfPrinterSettings printerSettings) throws Exception {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(PdfPrinter.FindPrintService(printerSettings.getPrinterName()));
		PrintPaperSize size = pageSettings.getPaperSize();
		Paper paper = new Paper();
		paper.setSize(size.getWidth() * 72 / 100.0, size.getHeight() * 72 / 100.0);
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		PageFormat format = job.defaultPage();
		format.setPaper(paper);
		Book book = new Book();
		book.append(new PDFPrintable(document, Scaling.SHRINK_TO_FIT), format, document.getNumberOfPages());
		job.setPageable(book);
		if (!printPageDialog || job.printDialog())
			job.print();
	}

	public void close() throws Exception {
		if (document != null)
			document.close();
	}
}
