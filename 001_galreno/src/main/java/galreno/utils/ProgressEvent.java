package galreno.utils;

import java.util.EventObject;

/**
 * A step of a long task: its message and progress, -1 when the progress is indeterminate.
 */
public class ProgressEvent extends EventObject {
    private String message;
    private int progress;

    public ProgressEvent(Object source, String message, int progress) {
	// EventObject rejects a null source with IllegalArgumentException, so callers must pass one.
	super(source);
	this.message = message;
	this.progress = progress;
    }

    public String getMessage() {
	return message;
    }

    public int getProgress() {
	return progress;
    }
}
