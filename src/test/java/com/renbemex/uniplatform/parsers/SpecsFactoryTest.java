/*
 * Checks how the specs factory turns an XML form spec and a list of argument values into a
 * BaseSpecs, and how the parser puts argument values into operation strings. Arguments are bound
 * by position: the args element names them, and the Vector given to getSpecs supplies their values
 * in the same order. When the XML cannot be parsed, the factory is expected to fall back to its
 * default specs.
 */
package com.renbemex.uniplatform.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbemex.uniplatform.FakeHost;
import com.renbemex.uniplatform.specs.Banner;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class SpecsFactoryTest {

	/**
	 * The banner gives a height that is not a number, and its path has spaces around it. The
	 * footer element is empty, and datasrc names a data source built from $id.
	 */
	private static final String SPEC = "<form>\n"
			+ "  <args>$id,$name</args>\n"
			+ "  <title>Item $name</title>\n"
			+ "  <content bgColor='FF0000' fgColor='00ff00'/>\n"
			+ "  <menus><menu><menuItem text='Open' op='nav:item($id)'/><menuItem text='Ver' op='exe^ver(x)'/></menu></menus>\n"
			+ "  <button text='Done' op='navback'/>\n"
			+ "  <banner width='120' height='x' align='center' valign='top' op='nav:ad($id)'> ad.png </banner>\n"
			+ "  <pghdr trackingId='hdr1'>top.png</pghdr>\n"
			+ "  <pgftr></pgftr>\n"
			+ "  <update url='http://u/item' freq='30'/>\n"
			+ "  <datasrc>rows($id)</datasrc>\n"
			+ "</form>";

	@Test
	public void specFileGivesEveryValue() {
		FakeHost host = new FakeHost();
		// The host must hold a data source under the name datasrc gives once $id becomes 7.
		// Otherwise the factory has nothing to read.
		host.put("rows(7)", "a,b\nc,d\n");
		BaseSpecs specs = host.specsFactory.getSpecs(new ByteArrayInputStream(SPEC.getBytes(StandardCharsets.UTF_8)),
				new Vector(Arrays.asList("7", "Bolt")), "item(7,Bolt)");

		assertEquals("item(7,Bolt)", specs.getFormDescriptor());
		// The form has no trackingId attribute, so its tracking id is expected to equal the
		// descriptor passed to getSpecs.
		assertEquals("item(7,Bolt)", specs.getTrackingId());
		assertEquals("Item Bolt", specs.getTitle());
		assertEquals(0xFF0000, specs.getBgColor());
		// Colours are parsed as hex without regard to case: 'FF0000' gives 0xFF0000, and the
		// lowercase '00ff00' still gives 0x00FF00.
		assertEquals(0x00FF00, specs.getFgColor());
		assertEquals(2, specs.getMenuDetails().size());
		// In 'nav:item($id)', $id becomes 7. The second item's operation holds no argument name,
		// so it is expected to stay as written.
		assertEquals("nav:item(7)", ((MenuDetail) specs.getMenuDetails().elementAt(0)).getOperation());
		assertEquals("Done", specs.getButton().getText());

		Banner banner = specs.getBanner();
		// The banner text ' ad.png ' is expected back trimmed.
		assertEquals("ad.png", banner.getPath());
		assertEquals(120, banner.getWidth());
		// The height 'x' is not a number, so the expected height is -1.
		assertEquals(-1, banner.getHeight());
		assertEquals("center", banner.getJustification().getHorizontal());
		assertEquals("top", banner.getJustification().getVertical());
		assertEquals("nav:ad(7)", banner.getOperation());
		assertEquals("hdr1", specs.getHeader().getTrackingId());
		assertFalse(specs.getHeader().isAdDisplay());
		// An empty pgftr still counts as a footer and is expected to be an ad display. The header,
		// which names a file, is not.
		assertTrue(specs.hasFooter() && specs.getFooter().isAdDisplay());

		assertTrue(specs.isAutoUpdateAvailable());
		assertEquals("http://u/item", specs.getAutoUpdateDescr());
		assertEquals(30, specs.getAutoUpdateFrequency());
		// Nothing is left available on the opened data source stream, so the factory is expected
		// to read it to the end.
		assertEquals(0, host.opened.get("rows(7)").available());
	}

	@Test
	public void unreadableSpecFileGivesDefaultSpecs() {
		FakeHost host = new FakeHost();
		// The input "<form><title>" stops partway, so parsing fails. The specs are then compared
		// with the defaults by their descriptor.
		BaseSpecs specs = host.specsFactory.getSpecs(new ByteArrayInputStream("<form><title>".getBytes(StandardCharsets.UTF_8)),
				new Vector(), "broken");
		assertEquals(host.specsFactory.getDefaultSpecs().getFormDescriptor(), specs.getFormDescriptor());
	}

	@Test
	public void replaceValPutsTheDelimiterBetweenArgumentsOnly() {
		BaseSpecsParser parser = new BaseSpecsParser();
		parser.setArgVals(new Vector(Arrays.asList("1")));
		// Ending an args element with text "$a" names one argument, $a, and binds it to the value
		// "1" set just before.
		parser.endElement("args", "$a");
		// Here $a becomes 1 while b, which is not an argument, stays as it is. In the next check
		// the '::' between them is kept untouched.
		assertEquals("nav:f(1,b)", parser.replaceVal("nav:f($a,b)"));
		assertEquals("nav:f(1::b)", parser.replaceVal("nav:f($a::b)"));
	}
}
