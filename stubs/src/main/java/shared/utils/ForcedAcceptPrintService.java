package shared.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;

/**
 * Stand-in for the maker's shared library (shared.utils.ForcedAcceptPrintService): lets a job go
 * to a print service that says it is not accepting jobs, by giving the job a view of its service
 * that says it is. Reaching the JDK's job needs java.desktop/sun.print opened to this code.
 */
public class ForcedAcceptPrintService {

	public static void setupPrintJob(DocPrintJob job) throws Exception {
		final PrintService service = job.getPrintService();
		PrintService accepting = (PrintService) Proxy.newProxyInstance(PrintService.class.getClassLoader(),
				new Class<?>[] { PrintService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("getAttribute") && args[0] == PrinterIsAcceptingJobs.class)
							return PrinterIsAcceptingJobs.ACCEPTING_JOBS;
						return method.invoke(service, args);
					}
				});
		for (Class<?> type = job.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == PrintService.class) {
					field.setAccessible(true);
					field.set(job, accepting);
					return;
				}
			}
		}
	}
}
