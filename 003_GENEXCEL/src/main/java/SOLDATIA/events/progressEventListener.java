package SOLDATIA.events;

import galreno.utils.ProgressEvent;

import java.util.EventListener;

/**
 * Told of each step while GENEXCEL builds a workbook.
 */
public interface progressEventListener extends EventListener {
	/**
	 * Called at the start of each build step, with progress running from 0 to 100.
	 */
	void progressChanged(ProgressEvent event);
}
