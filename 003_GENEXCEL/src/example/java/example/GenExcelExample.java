package example;

import SOLDATIA.GENEXCEL.GENEXCEL;
import SOLDATIA.events.progressEventListener;

import galreno.utils.ProgressEvent;

import java.io.File;
import java.nio.file.Files;

/**
 * Builds a workbook from a record file (ISO-8859-1, directives separated by char 254, fields by
 * char 253) and prints its path:
 *   generate RECORD FOLDER        GENEXCEL.generate, written to FOLDER
 *   oldGenerate RECORD [MODE]     GENEXCEL.oldGenerate, written to the temp folder; mode 1 opens it
 */
public class GenExcelExample {

	public static void main(String[] args) throws Exception {
		// The record file is always args[1]. The folder or the mode follows it in args[2].
		String record = new String(Files.readAllBytes(new File(args[1]).toPath()), "ISO-8859-1");
		GENEXCEL.addListener(new progressEventListener() {
			public void progressChanged(ProgressEvent event) {
				System.out.println(event.getProgress() + "% " + event.getMessage());
			}
		});
		// Any command other than generate takes the oldGenerate path. A missing mode counts as 0,
		// so the workbook is not opened.
		if (args[0].equals("generate"))
			System.out.println(GENEXCEL.generate(args[2], record));
		else
			System.out.println(GENEXCEL.oldGenerate(null, record, args.length > 2 ? Integer.parseInt(args[2]) : 0));
	}
}
