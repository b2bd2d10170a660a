/*
 * Part of the stand-in server: the seed data file, one record a line, fields split by '|',
 * the first field naming the kind of record. Lines starting with '#' are comments.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Seed {
	private final List<String[]> rows = new ArrayList<String[]>();
	final File folder;

	private Seed(File folder) {
		this.folder = folder;
	}

	static Seed load(File file) throws IOException {
		Seed seed = new Seed(file.getAbsoluteFile().getParentFile());
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				seed.rows.add(line.split("\\|", -1));
			}
		}
		return seed;
	}

	/** The records of one kind, without the kind field. */
	public List<String[]> rows(String kind) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] row : rows) {
			if (row[0].equals(kind)) {
				String[] fields = new String[row.length - 1];
				System.arraycopy(row, 1, fields, 0, fields.length);
				list.add(fields);
			}
		}
		return list;
	}
}
