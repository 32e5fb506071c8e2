/*
 * Stand-in for the xmlwise library, which no registry serves: only what A_Plist calls.
 * The parsing is handed on to dd-plist; dicts come back as HashMap, arrays as ArrayList and
 * strings as String, as A_Plist's callers cast them.
 */
package xmlwise;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Plist {

	private Plist() {
	}

	/** Reads the plist file at the path; its root must be a dict. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> load(String filename) throws XmlParseException, IOException {
		NSObject root;
		try {
			root = PropertyListParser.parse(new File(filename));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlParseException(e);
		}
		if (!(root instanceof NSDictionary)) {
			throw new XmlParseException(new IllegalArgumentException("root is not a dict: " + filename));
		}
		return (Map<String, Object>) toJava(root);
	}

	private static Object toJava(NSObject object) {
		if (object instanceof NSDictionary) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				map.put(entry.getKey(), toJava(entry.getValue()));
			}
			return map;
		}
		if (object instanceof NSArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSArray) object).getArray()) {
				list.add(toJava(item));
			}
			return list;
		}
		return object.toJavaObject();
	}
}
