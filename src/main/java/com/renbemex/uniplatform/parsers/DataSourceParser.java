/*
 * Turns a UTF-8 text stream into a Vector of RowData, each holding the cell strings of one
 * non-blank line. Rows accumulate across parse calls on one instance, and getRows hands out the
 * live Vector.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.specs.RowData;
import com.renbemex.uniplatform.utils.StringTokenizer;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads a data source file: one row a line, its cells separated by ",". Blank lines are skipped.
 */
public class DataSourceParser {

	private static final ILog LOG = LogFactory.getLog("DataSourceParser");

	private Vector rows = new Vector();

	public Vector getRows() {
		return rows;
	}

	/** A missing file (null) gives no rows. */
	public void parse(InputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (StringUtils.isNotBlank(line)) {
					Vector cells = new Vector();
					// The local tokenizer skips empty tokens, so 'a,,b' gives two cells, and a
					// line of only commas gives a row with no cells.
					StringTokenizer tok = new StringTokenizer(line, ",");
					while (tok.hasMoreTokens()) {
						cells.addElement(tok.nextToken());
					}
					rows.addElement(new RowData(cells));
				}
			}
			// If a read fails, the rows added before the error stay in the list.
			reader.close();
		} catch (IOException e) {
			LOG.error("Could not read the data source", e);
		}
	}
}
