/*
 * Parses a spec stream with SAX and passes each element's start, attributes and collected text to
 * a new BaseSpecsParser, which yields the BaseSpecs. The parser first gets the core, the argument
 * values and the descriptor, which also serves as the tracking id. Any parse failure, including a
 * null stream (SAXParser.parse rejects null), logs the error and returns the default specs.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.IApplicationCoreAware;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.specs.BaseSpecs;

import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads spec XML with the JDK's SAX parser into a BaseSpecsParser. Each element's own text,
 * trimmed, goes to endElement.
 */
public class SpecsFactory implements ISpecsFactory, IApplicationCoreAware {

	private static final ILog LOG = LogFactory.getLog("SpecsFactory");

	/**
	 * The descriptor set on the fallback specs, so a form built from them reports this value.
	 */
	private static final String DEFAULT_DESCRIPTOR = "default";

	private IApplicationCore applicationCore;

	@Override
	public BaseSpecs getDefaultSpecs() {
		BaseSpecs specs = new BaseSpecs();
		specs.setFormDescriptor(DEFAULT_DESCRIPTOR);
		return specs;
	}

	@Override
	public BaseSpecs getSpecs(InputStream stream, Vector params, String descriptor) {
		// A new parser is made for each call because it gathers the state of one spec.
		final BaseParser parser = new BaseSpecsParser();
		parser.setApplicationCore(applicationCore);
		parser.setArgVals(params);
		parser.setFormDescriptor(descriptor);
		parser.setTrackingId(descriptor);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(stream, new DefaultHandler() {
				// Keeps one buffer per open element, so nested text goes to its own element:
				// '<a>x<b>y</b>z</a>' gives b the text 'y' and a the text 'xz'.
				private Stack texts = new Stack();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attrs) {
					texts.push(new StringBuffer());
					parser.startElement(qName, attrs);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					((StringBuffer) texts.peek()).append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) {
					// Trimming removes the whitespace between child elements from the parent's
					// text.
					parser.endElement(qName, texts.pop().toString().trim());
				}
			});
		} catch (Exception e) {
			LOG.error("Could not read the specs of " + descriptor, e);
			return getDefaultSpecs();
		}
		// Reached only when parsing ended without an exception.
		return parser.getInitializedSpecs();
	}

	@Override
	public void setApplicationCore(IApplicationCore appCore) {
		this.applicationCore = appCore;
	}
}
