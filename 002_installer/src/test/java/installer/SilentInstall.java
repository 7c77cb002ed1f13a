package installer;

/**
 * Runs setup in silent mode into the given install and shared folders.
 */
public class SilentInstall {
	public static void main(String[] args) {
		Main.InstallDir = args[0];
		Main.SharedDir = args[1];
		// Main receives only the -silent flag, so both folders are set on it before it runs.
		Main.main(new String[] { "-silent" });
	}
}
