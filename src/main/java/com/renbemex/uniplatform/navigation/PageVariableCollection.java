/*
 * Keeps a PageData per descriptor in memory. The pagedata file is read once, when the singleton is
 * built, and entries are made on their first getValue. A descriptor with no saved line therefore
 * starts at zero views, not viewed. Callers change the PageData objects they are given, and those
 * changes reach the file only when serialize writes every entry back.
 */
package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.utils.PropertyStorage;
import com.renbemex.uniplatform.utils.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * PageData by form descriptor, saved as "viewCount,viewed" lines of a PropertyStorage file.
 */
public class PageVariableCollection {

	private static final String STORAGE_FILE = "pagedata";

	private static PageVariableCollection instance;

	private PropertyStorage storage = new PropertyStorage(STORAGE_FILE);
	/**
	 * A raw Hashtable keyed by descriptor string, holding PageData values.
	 */
	private Hashtable pages = new Hashtable();

	private PageVariableCollection() {
		storage.deserialize();
	}

	public static synchronized PageVariableCollection getInstance() {
		if (instance == null) {
			instance = new PageVariableCollection();
		}
		return instance;
	}

	/** Makes the entry on first use, from the saved values if there are any. */
	public synchronized PageData getValue(String descriptor) {
		PageData data = (PageData) pages.get(descriptor);
		if (data == null) {
			data = new PageData();
			String saved = storage.getValue(descriptor);
			if (saved != null) {
				StringTokenizer tok = new StringTokenizer(saved, ",");
				// Saved text '3,true' gives count 3 and viewed true; the field order must match
				// what serialize writes.
				data.setViewCount(Short.parseShort(tok.nextToken()));
				data.setViewed(Boolean.valueOf(tok.nextToken()).booleanValue());
			}
			pages.put(descriptor, data);
		}
		return data;
	}

	public synchronized boolean isPage(String descriptor) {
		// Memory is checked first, then the file, so a page saved in an earlier run counts before
		// getValue has loaded it.
		return pages.containsKey(descriptor) || storage.getValue(descriptor) != null;
	}

	public synchronized void serialize() {
		Enumeration en = pages.keys();
		while (en.hasMoreElements()) {
			String descriptor = (String) en.nextElement();
			PageData data = (PageData) pages.get(descriptor);
			// Every page touched since the start is rewritten, even if its values did not change.
			storage.setValue(descriptor, data.getViewCount() + "," + data.isViewed());
		}
		storage.serialize();
	}
}
