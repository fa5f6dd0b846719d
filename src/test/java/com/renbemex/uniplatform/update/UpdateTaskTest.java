/*
 * Runs UpdateTask against the fake host from start to end. The task fetches an update list from
 * SOURCE, sends a report of collected metrics, and downloads and saves each listed file. It also
 * clears the page's viewed state, logs the update and tells listeners about each event type. setUp
 * first navigates to home, so the page counts as viewed and has a metric before any update runs.
 */
package com.renbemex.uniplatform.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbemex.uniplatform.FakeHost;
import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.navigation.OperationHandler;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.UpdateLogParser;
import com.renbemex.uniplatform.services.UpdateService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class UpdateTaskTest {

	/**
	 * The update list served at this URL names appId app1 and one file, home, together with the
	 * URL to download it from.
	 */
	private static final String SOURCE = "http://updates/source.xml";

	private FakeHost host;
	private final List<Integer> events = new ArrayList<Integer>();
	private final List<String> statuses = new ArrayList<String>();

	@Before
	public void setUp() {
		host = new FakeHost();
		host.put("home", "<form><title>Old</title></form>");
		host.remote.put(SOURCE, ("<updates appId='app1'><update file='home' url='http://updates/home'/></updates>")
				.getBytes(StandardCharsets.UTF_8));
		host.remote.put("http://updates/home", "<form><title>New</title></form>".getBytes(StandardCharsets.UTF_8));
		// Navigating to home marks the page viewed and records a metric for it. The success test
		// expects the update to clear that viewed state, and the failure test expects it to stay.
		new OperationHandler(host).processOperation("nav:home");
	}

	/**
	 * All four services are set before run(), which runs on the calling thread. The listener
	 * records each event type and status in order, so lastEvent gives the outcome.
	 */
	private void runUpdate() {
		UpdateTask task = new UpdateTask(SOURCE);
		task.setApplicationCore(host);
		task.setFileSystemService(host);
		task.setRemoteDataService(host);
		task.setUpdateService(new UpdateService(host));
		task.addUpdateEventListener(new IUpdateEventListener() {
			public void onUpdateEvent(String status, int progress, String appId, int eventType) {
				events.add(eventType);
				statuses.add(status);
			}
		});
		task.run();
	}

	private int lastEvent() {
		return events.get(events.size() - 1);
	}

	@Test
	public void updateReportsDownloadsSavesAndLogs() {
		runUpdate();
		Hashtable report = host.sent.get(0);
		// The device id is expected in the report exactly as written here.
		assertEquals("phone-15668dafe671e367367e81facb0da2a4", report.get("devId"));
		assertEquals("app1", report.get("appId"));
		assertTrue(((String) report.get("metrics")).startsWith("home@"));
		// The collector is expected to be empty once the report is sent, so the same metrics are
		// not reported twice.
		assertEquals("", MetricCollector.getInstance().getMetrics());

		assertEquals("<form><title>New</title></form>", host.text("home"));
		assertFalse(PageVariableCollection.getInstance().getValue("home").isViewed());
		assertTrue(events.contains(IUpdateEventListener.STARTING));
		assertTrue(events.contains(IUpdateEventListener.FOUND));
		assertTrue(events.contains(IUpdateEventListener.PROGRESS));
		assertEquals(IUpdateEventListener.DONE, lastEvent());

		runUpdate();
		// A second run appends to the app's log rather than replacing it, so the log ends with one
		// home line for each run.
		assertTrue(host.text(UpdateLogParser.getLogFileName("app1")).endsWith("\nhome\nhome\n"));
	}

	@Test
	public void unreachableSourceFails() {
		// With no remote data at all, the update list cannot be fetched and the task is expected
		// to end with FAIL.
		host.remote.clear();
		runUpdate();
		assertEquals(IUpdateEventListener.FAIL, lastEvent());
	}

	@Test
	public void failedDownloadLeavesFileAndFails() {
		// Here the list can be fetched but the file's download cannot. The file must keep its old
		// text and the page must stay viewed, so nothing is saved when a download fails.
		host.remote.remove("http://updates/home");
		runUpdate();
		assertEquals(IUpdateEventListener.FAIL, lastEvent());
		assertEquals("<form><title>Old</title></form>", host.text("home"));
		assertTrue(PageVariableCollection.getInstance().getValue("home").isViewed());
	}

	@Test
	public void stagedUpdateWaitsForTheLastDownload() {
		host.staging = true;
		// With staging on and each fetch delayed, the task must wait for the delayed download
		// before it reports DONE and the new text is in place.
		host.fetchDelay = 200;
		runUpdate();
		assertEquals(IUpdateEventListener.DONE, lastEvent());
		assertEquals("<form><title>New</title></form>", host.text("home"));
	}
}
