/*
 * Makes random hex or digit strings from one SecureRandom, and gives and creates the app's folder
 * on external storage.
 */
package cloud.melvono.api.util;

import android.os.Environment;

import java.io.File;
import java.security.SecureRandom;

public class SystemUtil {
	/**
	 * One generator is shared by every call to RandomHex and RandomNumber.
	 */
	private static final SecureRandom random = new SecureRandom();

	public static String RandomHex(int n) {
		return Random("0123456789abcdef", n);
	}

	public static String RandomNumber(int n) {
		return Random("0123456789", n);
	}

	/**
	 * Each of the n characters is drawn uniformly from chars; n of 0 or less gives "".
	 */
	private static String Random(String chars, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/**
	 * The app's folder on external storage, ending with "/".
	 */
	public static String BaseDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cloudapps/";
	}

	public static void checkFile(String dir) {
		File file = new File(dir);
		// mkdirs also creates missing parent folders; an existing path is left as it is.
		if (!file.exists()) file.mkdirs();
	}
}
