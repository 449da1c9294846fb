/*
 * Saves one object to a file with Java serialization, creating missing parent folders first, and
 * reads it back as a plain Object for the caller to cast; any I/O or class error is thrown to the
 * caller.
 */
package nr.co.kodfod.ss;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SLAPI {
	public static void save(Object obj, String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
		oos.writeObject(obj);
		oos.close();
	}

	public static Object load(String path) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
		Object result = ois.readObject();
		ois.close();
		return result;
	}
}
