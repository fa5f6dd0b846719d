/*
 * Parses the whole update source in the constructor, then the getters return the results. Every
 * element with a file attribute becomes an UpdateData. The appId comes from the first element
 * without a file attribute that carries one. Element names are never checked.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an update source: a root element with an appId attribute, and one child per update with
 * file and url attributes. A source that cannot be read lists no update.
 */
public class UpdateDataSourceParser {

	private static final ILog LOG = LogFactory.getLog("UpdateDataSourceParser");

	private Vector updateList = new Vector();
	private String updateAppId;

	public UpdateDataSourceParser(InputStream stream) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(stream, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					if (attrs.getValue("file") != null) {
						// If an element has no url attribute, its UpdateData gets a null url.
						updateList.addElement(new UpdateData(attrs.getValue("file"), attrs.getValue("url")));
					} else if (updateAppId == null) {
						updateAppId = attrs.getValue("appId");
					}
				}
			});
		} catch (Exception e) {
			LOG.error("Could not read the update source", e);
			// On failure, the updates found before the error are dropped, but an appId already
			// read is kept.
			updateList.removeAllElements();
		}
	}

	public String getUpdateAppId() {
		return updateAppId;
	}

	public Vector getUpdateList() {
		return updateList;
	}
}
