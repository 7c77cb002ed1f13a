package SOLDATIA.GENEXCEL;

/**
 * GENEXCEL.generate's builder. Aspose Cells is not to be had, so the workbook is built by
 * GENEXCEL_POI's steps, written to appPath and not opened.
 */
public class GENEXCEL_ASPOSE {

	public String generate(String appPath, String record) throws Exception {
		// A null file name lets the record's FILE directive name the output, else GENEXCEL.xls is
		// used.
		GENEXCEL_POI.prepareBuild(appPath, null, record);
		GENEXCEL_POI.createWorksheets();
		GENEXCEL_POI.createColumns();
		GENEXCEL_POI.createRows();
		GENEXCEL_POI.createMergeRegions();
		GENEXCEL_POI.manageInserts();
		GENEXCEL_POI.populateData();
		GENEXCEL_POI.autoFit();
		// Mode 0 writes the file and never opens it.
		return GENEXCEL_POI.finalizeBuild(0);
	}
}
