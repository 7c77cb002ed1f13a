/*
 * Turns a record into a workbook file through static steps that share one build's state.
 * prepareBuild splits the record into field arrays and creates the workbook, the output file and
 * the two lookup maps. Each later step uses get to pick its directives in record order and applies
 * them, so CELL positions land where given after INSERT has moved earlier rows. finalizeBuild
 * writes and closes the workbook. prepareBuild must run first and resets everything, so two builds
 * running at once would overwrite each other's state.
 */
package SOLDATIA.GENEXCEL;

import SOLDATIA.events.progressEventListener;

import galreno.utils.ProgressEvent;
import galreno.utils.UIUtilities;

import java.awt.Color;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import shared.utils.ConvertUtils;

/**
 * Builds a workbook with POI from a record: directives separated by char 254, their fields by
 * char 253 (FILE, SHEET, COLUMN, ROW, MERGE, INSERT, CELL). The steps share this static state and
 * run in the order GENEXCEL.oldGenerate calls them.
 */
public class GENEXCEL_POI {

	private static List<String[]> directives;
	private static Workbook workbook;
	private static File outputFile;
	/**
	 * Per sheet name, the zero-based columns given an explicit width, which autoFit leaves alone;
	 * a sheet gets its set in createWorksheets, so a COLUMN or CELL directive naming a sheet with
	 * no SHEET directive finds no set.
	 */
	private static Map<String, Set<Integer>> sizedColumns;
	/**
	 * Cache keyed by colour and weight, so cells with the same combination share one CellStyle
	 * instead of each adding a new one to the workbook.
	 */
	private static Map<String, CellStyle> styles;

	static public void prepareBuild(String outputFolder, String fileName, String processString) throws Exception {
		directives = new ArrayList<String[]>();
		// Whitespace-only pieces are skipped, and String.split drops trailing empty ones, so a
		// record ending in char 254 adds no empty directive.
		for (String directive : processString.split("" + '\u00fe')) {
			if (!directive.trim().equals(""))
				directives.add(UIUtilities.formulateArray(directive, '\u00fd', 7));
		}
		// Only a FILE directive in first place names the file; one found later is ignored. With no
		// directives at all, get(0) throws.
		if (fileName == null)
			fileName = directives.get(0)[0].equals("FILE") ? directives.get(0)[1] : "GENEXCEL.xls";
		if (outputFolder == null)
			outputFolder = System.getProperty("java.io.tmpdir");
		outputFile = new File(outputFolder, fileName);
		// The format follows the extension in any case: "new.xlsx" gives an XSSFWorkbook,
		// "old.xls" or any other name an HSSFWorkbook.
		workbook = fileName.toLowerCase().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
		sizedColumns = new HashMap<String, Set<Integer>>();
		styles = new HashMap<String, CellStyle>();
		fireProgress("Preparing " + fileName + "...", 0);
	}

	static public void createWorksheets() {
		fireProgress("Creating Worksheets...", 10);
		for (String[] fields : get("SHEET")) {
			workbook.createSheet(fields[1]);
			sizedColumns.put(fields[1], new HashSet<Integer>());
		}
	}

	static public void createColumns() {
		fireProgress("Setting Column Widths...", 20);
		for (String[] fields : get("COLUMN")) {
			// Record positions are 1-based and POI's are 0-based. POI widths are in 1/256 of a
			// character, so a width of 30 becomes 7680.
			int col = Integer.parseInt(fields[2]) - 1;
			workbook.getSheet(fields[1]).setColumnWidth(col, (int) (Double.parseDouble(fields[3]) * 256));
			sizedColumns.get(fields[1]).add(col);
		}
	}

	static public void createRows() {
		fireProgress("Setting Row Heights...", 30);
		for (String[] fields : get("ROW")) {
			// getRow reuses an existing row, so a row given a height here is the same row that
			// CELL later fills.
			getRow(workbook.getSheet(fields[1]), Integer.parseInt(fields[2]) - 1).setHeightInPoints(Float.parseFloat(fields[3]));
		}
	}

	static public void createMergeRegions() {
		fireProgress("Merging Cells...", 40);
		for (String[] fields : get("MERGE")) {
			// Fields are first row, last row, first column, last column, all 1-based: 1,1,1,3
			// becomes A1:C1.
			workbook.getSheet(fields[1]).addMergedRegion(new CellRangeAddress(Integer.parseInt(fields[2]) - 1,
					Integer.parseInt(fields[3]) - 1, Integer.parseInt(fields[4]) - 1, Integer.parseInt(fields[5]) - 1));
		}
	}

	/**
	 * Rows from the INSERT row on move down by its count.
	 */
	static public void manageInserts() {
		fireProgress("Inserting Rows...", 50);
		for (String[] fields : get("INSERT")) {
			Sheet sheet = workbook.getSheet(fields[1]);
			int row = Integer.parseInt(fields[2]) - 1;
			// With rows at indexes 0 and 2 and an insert at row 2 of count 2, rows 1 to 2 move
			// down 2, so the old row 3 ends at index 4. The two true arguments carry row heights
			// with the rows and reset the heights of the rows left behind. If no row lies at or
			// below the insert point there is nothing to move.
			if (sheet.getLastRowNum() >= row)
				sheet.shiftRows(row, sheet.getLastRowNum(), Integer.parseInt(fields[3]), true, true);
		}
	}

	static public void populateData() {
		fireProgress("Populating Data...", 60);
		for (String[] fields : get("CELL")) {
			Row row = getRow(workbook.getSheet(fields[1]), Integer.parseInt(fields[2]) - 1);
			// createCell replaces any cell already there, so of two CELL directives for one
			// position the later one wins.
			Cell cell = row.createCell(Integer.parseInt(fields[3]) - 1);
			try {
				// Text Double.parseDouble accepts, such as "1250.50" or "1e3", is stored as a
				// number; anything else is stored as text.
				cell.setCellValue(Double.parseDouble(fields[4]));
			} catch (NumberFormatException exc) {
				cell.setCellValue(fields[4]);
			}
			// Field 6 equal to "1" makes the cell bold; a null style leaves the workbook's default
			// style on the cell.
			CellStyle style = getStyle(ConvertUtils.GetGenExcelColor(fields[5]), fields[6].equals("1"));
			if (style != null)
				cell.setCellStyle(style);
		}
	}

	/**
	 * Sizes every column holding data that no COLUMN directive gave a width.
	 */
	static public void autoFit() {
		fireProgress("Fitting Columns...", 80);
		// Columns are taken from the CELL directives, not from the sheets; TreeSet keeps each
		// sheet's columns in ascending order.
		Map<String, Set<Integer>> used = new HashMap<String, Set<Integer>>();
		for (String[] fields : get("CELL")) {
			if (!used.containsKey(fields[1]))
				used.put(fields[1], new TreeSet<Integer>());
			used.get(fields[1]).add(Integer.parseInt(fields[3]) - 1);
		}
		for (Map.Entry<String, Set<Integer>> entry : used.entrySet()) {
			for (int col : entry.getValue()) {
				// The true argument makes POI take merged cells into account when measuring the
				// column.
				if (!sizedColumns.get(entry.getKey()).contains(col))
					workbook.getSheet(entry.getKey()).autoSizeColumn(col, true);
			}
		}
	}

	/**
	 * Writes the workbook and returns its full path; mode 1 also opens it with the desktop's
	 * application.
	 */
	static public String finalizeBuild(int mode) throws Exception {
		fireProgress("Writing " + outputFile.getName() + "...", 90);
		// The finally block closes the stream and the workbook even when writing fails, so the
		// workbook cannot be used again until prepareBuild makes a new one.
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			workbook.write(out);
		} finally {
			out.close();
			workbook.close();
		}
		// Any mode other than 1 only writes the file.
		if (mode == 1)
			Desktop.getDesktop().open(outputFile);
		fireProgress("Completed " + outputFile.getName(), 100);
		return outputFile.getAbsolutePath();
	}

	private static List<String[]> get(String type) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] fields : directives) {
			if (fields[0].equals(type))
				found.add(fields);
		}
		return found;
	}

	private static Row getRow(Sheet sheet, int index) {
		Row row = sheet.getRow(index);
		return row != null ? row : sheet.createRow(index);
	}

	/**
	 * One style for each colour and weight used; null for a plain cell.
	 */
	private static CellStyle getStyle(Color color, boolean bold) {
		// A plain cell gets no style of its own, which keeps it on the default.
		if (color == null && !bold)
			return null;
		// Color.toString makes keys such as "java.awt.Color[r=255,g=0,b=0]~true"; a missing colour
		// gives "null~true".
		String key = color + "~" + bold;
		CellStyle style = styles.get(key);
		if (style != null)
			return style;
		style = workbook.createCellStyle();
		if (color != null) {
			// XSSF stores the RGB colour itself; HSSF can only point at a palette entry, so the
			// palette colour closest to the RGB value is used.
			if (style instanceof XSSFCellStyle) {
				((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(color, null));
			} else {
				style.setFillForegroundColor(((HSSFWorkbook) workbook).getCustomPalette()
						.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue()).getIndex());
			}
			// Without a solid fill pattern the foreground colour would not show.
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (bold) {
			Font font = workbook.createFont();
			font.setBold(true);
			style.setFont(font);
		}
		styles.put(key, style);
		return style;
	}

	private static void fireProgress(String message, int progress) {
		ProgressEvent event = new ProgressEvent(GENEXCEL_POI.class, message, progress);
		// Listeners are called one after another on the building thread, so a slow listener delays
		// the build.
		for (progressEventListener listener : GENEXCEL.listenerList.getListeners(progressEventListener.class)) {
			listener.progressChanged(event);
		}
	}
}
