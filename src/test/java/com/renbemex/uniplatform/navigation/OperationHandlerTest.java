/*
 * Drives OperationHandler against a FakeHost holding three in-memory spec files. It checks what
 * operation strings visibly do: the form shown, its specs, the navigation stack, page view counts
 * and recorded metrics. Each test builds a new host, whose constructor clears the metric and page
 * singletons.
 */
package com.renbemex.uniplatform.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renbemex.uniplatform.FakeHost;
import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;

import org.junit.Before;
import org.junit.Test;

public class OperationHandlerTest {

	private FakeHost host;
	private OperationHandler handler;

	@Before
	public void setUp() {
		host = new FakeHost();
		// home declares two arguments, $who and $n, which its title and its single menu item's
		// operation both use.
		host.put("home", "<form><args>$who,$n</args><title>Hi $who #$n</title>"
				+ "<menus><menuItem text='Detail' op='nav:detail($who)'/></menus></form>");
		host.put("detail", "<form><args>$who</args><title>About $who</title></form>");
		host.put("peer", "<form><title>Peer</title></form>");
		handler = new OperationHandler(host);
	}

	private String current() {
		return host.currentForm.getDescriptor();
	}

	private short views(String descriptor) {
		return PageVariableCollection.getInstance().getValue(descriptor).getViewCount();
	}

	@Test
	public void navigatesWithArgsBackStackAndViewCounts() {
		// With home(Ann,2), $who is Ann and $n is 2, so the title reads 'Hi Ann #2' and the menu
		// operation becomes nav:detail(Ann).
		handler.processOperation("nav:home(Ann,2)");
		assertEquals("home(Ann,2)", current());
		assertEquals("Hi Ann #2", host.currentForm.specs.getTitle());
		MenuDetail item = (MenuDetail) host.currentForm.specs.getMenuDetails().elementAt(0);
		assertEquals("nav:detail(Ann)", item.getOperation());
		assertEquals(1, views("home(Ann,2)"));
		// The full descriptor, arguments included, serves as the tracking id in the metrics.
		assertTrue(MetricCollector.getInstance().getMetrics().startsWith("home(Ann,2)@"));

		handler.processOperation(item.getOperation());
		assertEquals("About Ann", host.currentForm.specs.getTitle());
		handler.processOperation("navpeer:peer");
		assertEquals("peer", current());
		// After home, then detail, then navpeer to peer, the stack holds only one entry.
		assertEquals(1, handler.getNavigationStack().size());

		handler.processOperation("navback");
		assertEquals("home(Ann,2)", current());
		// Going back shows home again and counts a second view of it.
		assertEquals(2, views("home(Ann,2)"));
		assertTrue(handler.getNavigationStack().isEmpty());

		// nav to a form on the stack pops back to it and pushes nothing
		handler.processOperation("nav:detail(Ann)");
		handler.processOperation("nav:home(Ann,2)");
		assertEquals("home(Ann,2)", current());
		assertTrue(handler.getNavigationStack().isEmpty());

		BaseSpecs before = host.currentForm.specs;
		handler.processOperation("navself");
		assertNotSame(before, host.currentForm.specs);
		// home now has four views: the first visit, navback, the return from detail, and navself.
		assertEquals(4, views("home(Ann,2)"));

		assertEquals("About Bob", handler.getSpecs("detail(Bob)").getTitle());
		// getSpecs builds specs without showing them, so no page entry exists for detail(Bob).
		assertTrue(!PageVariableCollection.getInstance().isPage("detail(Bob)"));
	}

	@Test
	public void exitSavesStateForTheNextStart() {
		handler.processOperation("nav:peer");
		handler.processOperation("nav:detail(Ann)");
		handler.processOperation("navexit");
		assertTrue(host.exited);
		// navexit asks the host to exit and leaves the stack empty.
		assertTrue(handler.getNavigationStack().isEmpty());

		FakeHost.forgetState();
		// Building a handler after forgetState reloads the page counts and metrics that the exit
		// saved to the host's files.
		new OperationHandler(host);
		assertEquals(1, views("peer"));
		assertTrue(MetricCollector.getInstance().getMetrics().contains("detail(Ann)@"));
	}

	@Test
	public void versionCommandShowsTextAndVersion() {
		handler.processOperation("exe^ver(hello)");
		// The shown text is the command's argument, a newline, then a fixed version string.
		assertEquals("hello\nCE 2.3.0", host.shownVersion);
	}

	@Test
	public void operationsThatDoNothing() {
		handler.processOperation("nav:peer");
		// A blank operation, an unknown prefix, an unknown command, a command with no arguments or
		// empty arguments, and navback with an empty stack all leave peer shown.
		for (String op : new String[] { "", "  ", "jump:home", "exe^nope(x)", "exe^ver", "exe^ver()", "navback" }) {
			handler.processOperation(op);
		}
		assertEquals("peer", current());
		assertNull(host.shownVersion);
	}

	@Test
	public void missingSpecFileShowsDefaultSpecs() {
		handler.processOperation("nav:nowhere(1)");
		assertEquals(host.specsFactory.getDefaultSpecs().getFormDescriptor(), current());
		// The fallback specs have no title.
		assertNull(host.currentForm.specs.getTitle());
	}
}
