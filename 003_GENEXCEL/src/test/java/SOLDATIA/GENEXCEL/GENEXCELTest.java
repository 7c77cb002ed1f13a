/*
 * Runs both GENEXCEL entry points on one record that holds every directive type, then reopens the
 * written file with WorkbookFactory. The .xls test checks widths, heights, the merge, the row
 * moved by INSERT, values, fill and font, and the progress events. The .xlsx test checks the
 * output path, the format and an RGB fill.
 */
package SOLDATIA.GENEXCEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import SOLDATIA.events.progressEventListener;

import galreno.utils.ProgressEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class GENEXCELTest {
	/**
	 * Each progress event is recorded as "progress message", such as "100 Completed old.xls".
	 */
	private final List<String> heard = new ArrayList<String>();
	private final progressEventListener listener = new progressEventListener() {
		public void progressChanged(ProgressEvent event) {
			heard.add(event.getProgress() + " " + event.getMessage());
		}
	};

	/**
	 * Each directive's fields are joined by char 253 and each directive ends with char 254. The
	 * amount and note cells give no colour or bold fields.
	 */
	private static String record(String fileName) {
		String[][] directives = { { "FILE", fileName }, { "SHEET", "Sales" }, { "SHEET", "Notes" },
				{ "COLUMN", "Sales", "1", "30" }, { "ROW", "Sales", "1", "24" }, { "ROW", "Sales", "3", "18" },
				{ "MERGE", "Sales", "1", "1", "1", "3" }, { "INSERT", "Sales", "2", "2" },
				{ "CELL", "Sales", "1", "1", "Monthly Sales", "RED", "1" }, { "CELL", "Sales", "4", "2", "1250.50" },
				{ "CELL", "Sales", "4", "3", "a long text that needs a wide column", "0,255,0" },
				{ "CELL", "Notes", "1", "1", "note" } };
		StringBuilder record = new StringBuilder();
		for (String[] directive : directives)
			record.append(String.join("" + '\u00fd', directive)).append('\u00fe');
		return record.toString();
	}

	@Test
	public void oldGenerateWritesEveryDirectiveToAnXlsWorkbook() throws Exception {
		GENEXCEL.addListener(listener);
		String path = GENEXCEL.oldGenerate(null, record("old.xls"), 0);
		GENEXCEL.removeListener(listener);

		// A null output folder means the temp folder, and the name comes from the FILE directive.
		assertEquals(new File(System.getProperty("java.io.tmpdir"), "old.xls").getAbsolutePath(), path);
		Workbook workbook = WorkbookFactory.create(new File(path));
		assertTrue(workbook instanceof HSSFWorkbook);
		assertEquals(2, workbook.getNumberOfSheets());
		Sheet sales = workbook.getSheet("Sales");
		// Column A was given width 30, which is 30 * 256 = 7680 units.
		assertEquals(30 * 256, sales.getColumnWidth(0));
		assertEquals(24, sales.getRow(0).getHeightInPoints(), 0);
		// the row given height 18 was row 3, moved down two rows by the insert at row 2, taking its height along
		assertEquals(18, sales.getRow(4).getHeightInPoints(), 0);
		// Index 2, where the old row 3 stood, got its height reset when that row moved away.
		assertEquals(sales.getDefaultRowHeightInPoints(), sales.getRow(2).getHeightInPoints(), 0);
		// MERGE 1,1,1,3 covers row 1, columns 1 to 3.
		assertEquals("A1:C1", sales.getMergedRegion(0).formatAsString());
		Cell title = sales.getRow(0).getCell(0);
		assertEquals("Monthly Sales", title.getStringCellValue());
		assertTrue(workbook.getFontAt(title.getCellStyle().getFontIndex()).getBold());
		assertEquals("[255, 0, 0]", Arrays.toString(((HSSFWorkbook) workbook).getCustomPalette()
				.getColor(title.getCellStyle().getFillForegroundColor()).getTriplet()));
		// CELL directives are applied after the insert, so row 4, column 2 stays at index 3,1 (B4)
		// and is not moved.
		Cell amount = sales.getRow(3).getCell(1);
		assertEquals(CellType.NUMERIC, amount.getCellType());
		assertEquals(1250.50, amount.getNumericCellValue(), 0);
		// Column C holds the long text and is auto-fitted, so it comes out wider than B, which
		// holds only the number.
		assertTrue(sales.getColumnWidth(2) > sales.getColumnWidth(1));
		// Ten events, one for each step from 0 to 100 percent.
		assertEquals(10, heard.size());
		assertEquals("100 Completed old.xls", heard.get(9));

		heard.clear();
		GENEXCEL.oldGenerate(null, record("again.xls"), 0);
		// The listener was removed, so a second build reports nothing to it.
		assertTrue(heard.isEmpty());
	}

	@Test
	public void generateWritesAnXlsxWorkbookToTheAppPath() throws Exception {
		File folder = Files.createTempDirectory("genexcel").toFile();
		String path = GENEXCEL.generate(folder.getPath(), record("new.xlsx"));

		assertEquals(new File(folder, "new.xlsx").getAbsolutePath(), path);
		Workbook workbook = WorkbookFactory.create(new File(path));
		assertTrue(workbook instanceof XSSFWorkbook);
		Cell cell = workbook.getSheet("Sales").getRow(3).getCell(2);
		assertEquals("a long text that needs a wide column", cell.getStringCellValue());
		// getRGB returns signed bytes, so 255 is compared as (byte) 255, which is -1.
		byte[] rgb = ((XSSFCellStyle) cell.getCellStyle()).getFillForegroundXSSFColor().getRGB();
		assertEquals(0, rgb[0]);
		assertEquals((byte) 255, rgb[1]);
		// This cell's bold field is absent, so it keeps the default, non-bold font.
		assertFalse(workbook.getFontAt(cell.getCellStyle().getFontIndex()).getBold());
	}
}
