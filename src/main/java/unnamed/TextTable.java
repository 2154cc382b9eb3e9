package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class TextTable {

	private Vector texts;

	/**
	 * Reads one text per line; the line number, from 0, is its id.
	 * @param in the text file
	 * @param encoding its encoding, null for the platform's
	 * @param capacity how many texts to make room for at first
	 * @param lineCapacity how many chars of a line to make room for at first
	 */
	public void load(InputStream in, String encoding, int capacity, int lineCapacity) {
		texts = new Vector(capacity);
		try {
			InputStreamReader reader = encoding == null ? new InputStreamReader(in) : new InputStreamReader(in, encoding);
			StringBuffer line = new StringBuffer(lineCapacity);
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					texts.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			if (line.length() > 0) {
				texts.addElement(line.toString());
			}
			reader.close();
		} catch (IOException e) {
		}
	}

	public String getText(int id) {
		return (String) texts.elementAt(id);
	}

	public void release() {
		texts = null;
	}
}
