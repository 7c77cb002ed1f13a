/*
 * Routes spreadsheet generation: generate passes the record to a new GENEXCEL_ASPOSE instance,
 * while oldGenerate runs GENEXCEL_POI's static build steps in a fixed sequence and returns the
 * name given by finalizeBuild.
 */
package SOLDATIA.GENEXCEL;

import SOLDATIA.events.progressEventListener;

import javax.swing.event.EventListenerList;

public class GENEXCEL {
	
    /**
     * One static list is shared by all callers, so listeners registered here stay registered until
     * removed.
     */
    static public EventListenerList listenerList = new EventListenerList();
    
	static public void addListener(progressEventListener listener) {
		listenerList.add(progressEventListener.class, listener);
	}
	//======================================================================
	static public void removeListener(progressEventListener listener) {
		listenerList.remove(progressEventListener.class, listener);
	}
	
	static public String generate(String appPath, String record) throws Exception {
		GENEXCEL_ASPOSE gx = new GENEXCEL_ASPOSE();
		return gx.generate(appPath, record);
	}
	
	static public String oldGenerate(String appPath, String processString, int mode) throws Exception {
		String type = "POI";
		String fileName = null;
		if (!type.equals("JXL")) {
			// The following steps take no arguments, so they rely on state set up by prepareBuild
			// and should keep this order.
			GENEXCEL_POI.prepareBuild(null, null, processString);
			GENEXCEL_POI.createWorksheets();
			GENEXCEL_POI.createColumns();
			GENEXCEL_POI.createRows();
			GENEXCEL_POI.createMergeRegions();
			GENEXCEL_POI.manageInserts();
			GENEXCEL_POI.populateData();
			GENEXCEL_POI.autoFit();
			fileName = GENEXCEL_POI.finalizeBuild(mode);
		}
		return fileName;
	}
}
