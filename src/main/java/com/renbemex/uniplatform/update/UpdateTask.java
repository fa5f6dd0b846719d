/*
 * Runs an application update: it reports collected metrics, fetches and parses an update-source
 * XML from mainUrl, downloads each listed file and commits them. When the state ends as DONE it
 * also writes an update log. Each file goes either to staging, on up to three background threads
 * that retry and save their own file, or synchronously into memory, depending on the file system
 * service. setStatus, setNumUpdates and setCurrentUpdate each call fireUpdateEvent, so listeners
 * see the shared status, percentage and updateState after every step. The services and the
 * application core must be set before run.
 */
package com.renbemex.uniplatform.update;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.parsers.UpdateDataSourceParser;
import com.renbemex.uniplatform.parsers.UpdateLogParser;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IRemoteDataEventListener;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.IUpdateService;
import com.renbemex.uniplatform.services.RemoteData;
import com.renbemex.uniplatform.services.UpdateLog;
import com.renbemex.uniplatform.utils.MD5;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * UpdateTask updates an application via
 * an UpdateDataSource XML file.
 * 
 */
public class UpdateTask implements Runnable, IRemoteDataEventListener {
	
	private final static ILog LOG = LogFactory.getLog(UpdateTask.class.getSimpleName());
	
	/**
	 * Poll interval in milliseconds, used while waiting for download threads and before saving a
	 * staged file.
	 */
	private static final int THREAD_WAIT_TIME = 100;

	/**
	 * Caps how many staging download threads run at once; getListedUpdates holds off starting
	 * another while curDl is at this count.
	 */
	private static final int MAX_DL_THREADS = 3;
	/**
	 * Monitor used only by run, so two threads calling run on the same task execute one after the
	 * other.
	 */
	private final Object lock = new Object();
	private String appId;
	private IApplicationCore applicationCore;
	/**
	 * Count of staging downloads in flight. It is changed only inside synchronized(this) blocks,
	 * the same monitor waitForReady and notifyReady use, and the polling loops read it without
	 * locking.
	 */
	private volatile int curDl = 0;
	private IFileSystemService fileSystemService;
	private String mainUrl; // UpdateDataSource URL
	private int numUpdates = 0;
	private Vector pendingUpdates;
	/**
	 * Reused for the update-source fetch and for every in-memory download, with this task
	 * registered as its listener.
	 */
	private RemoteData remoteData = new RemoteData();
	private IRemoteDataService remoteDataService;
	private String status;
	/**
	 * Holds one of the IUpdateEventListener codes. It is passed to listeners as the event type,
	 * and run's finally block checks it to decide whether to write the update log.
	 */
	private int updateState;
	private Vector updateEventListeners;
	private IUpdateService updateService;
	private boolean updateRunning;
	/**
	 * A staging thread whose download fails clears this, which stops the download loop and the
	 * waits in getListedUpdates.
	 */
	private boolean dlSuccess = false;
	private int currentUpdate = 0;

	/**
	 * Define a basic update task without specifying an initial server URL.
	 */
	public UpdateTask() {
		this("");
	}

	/**
	 * Define a basic update task with an initial server URL.
	 * 
	 * @param mainUrl
	 */
	public UpdateTask(String mainUrl) {
		super();
		this.mainUrl = mainUrl;
		status = "";
		pendingUpdates = new Vector();
		updateEventListeners = new Vector();
	}

	/**
	 * This method is used to 
	 * copy an update to the device's staging file system.
	 * 
	 * @param update UpdateData bean to use for update information. Provides URL and file name.
	 * 
	 * @return true if successful, false if failure.
	 */
	private boolean copyToStaging(final UpdateData update) {
		// Becomes false only if starting the thread throws. A failed download instead clears
		// dlSuccess and leaves the update out of pendingUpdates, which later makes verifyUpdates
		// fail.
		boolean gotItToMem = true;
		// A size of zero or less means the file is not yet staged; a staged file with positive
		// size is queued without downloading.
		boolean needsToBeTransferred = (getFileSystemService().getUpdateFileSize(update.getFile(),appId) <= 0);
		final RemoteData remote = new RemoteData();
		remote.addRemoteDataEventListener(this);

		if (needsToBeTransferred) {
			try {
				synchronized (this) {
					// Counted before the thread starts, so the caller's wait loop sees the slot as
					// taken at once.
					curDl++;
				}
				new Thread() {
					@Override
                    public void run() {
						getRemoteDataService().fetchRemoteData(remote, update.getUrl());
						int tries = 0;
						// Allows one initial fetch plus up to 30 retries. The delay after retry n
						// is (n/2)*4000+1000 ms with integer division, giving 1000, 5000, 5000,
						// 9000 ms and so on.
						while(!remote.isSuccess() && tries < 30){
							getRemoteDataService().fetchRemoteData(remote, update.getUrl());
							tries++;
							try {Thread.sleep((tries/2)*4000+1000);} catch (Exception ie){}
						}
						if (remote.isSuccess()) {
							try {Thread.sleep(THREAD_WAIT_TIME);} catch (Exception e){}
							getFileSystemService().saveFile(update.getFile(), remote.getData(), appId);
							// Queued only after saving, so verifyUpdates can compare the queue
							// size with the number of updates listed.
							getPendingUpdates().addElement(update);
						} else {
							// handle error
							updateState = IUpdateEventListener.FAIL;
							setStatus("Problem downloading update "+update.getFile()+", please try again later.");
							dlSuccess = false;
						}
						// Released on the task's monitor and followed by notifyReady, so a
						// waitForReady call blocked at MAX_DL_THREADS wakes up.
						synchronized (UpdateTask.this) {
							curDl--;
						}
						notifyReady();
					}
				}.start();				 
			} catch (Exception e) {
				dlSuccess = false;
				gotItToMem = false;
			}
		} else {
			getPendingUpdates().addElement(update);
		}
		return gotItToMem;
	}

	/**
	 * This method is used to 
	 * download a list of updates that have been defined in an
	 * UpdateDataSource XML file.
	 * 
	 * @param updates Vector of UpdateData beans
	 */
	private void getListedUpdates(Vector updates) {
		// Setting the count fires an event, so listeners get the total before the first progress
		// step.
		setNumUpdates(updates.size());
		boolean gotItToMem = true;

		if (getNumUpdates() > 0) {
			dlSuccess = true;
			UpdateData update = null;
			// copyToMemory never touches curDl, so in the in-memory path both wait loops pass at
			// once.
			curDl=0;
			// Stops early once a staging thread has cleared dlSuccess or a copy reports failure;
			// items not reached are never queued.
			for (int i = 0; i < getNumUpdates() && dlSuccess && gotItToMem; i++) {
				updateState = IUpdateEventListener.PROGRESS;
				setCurrentUpdate(i);
				// For i = 1 with 5 listed updates this reads "Downloading update 2 of 5...".
				setStatus("Downloading update " + (getCurrentUpdate() + 1) + " of " + getNumUpdates() + "...");

				update = (UpdateData) updates.elementAt(i);

				// wait until fewer than the maximum number of downloads are running
				do {
					// Sleeps, then blocks in waitForReady while three downloads run. The
					// surrounding loop re-tests curDl after every wake-up and stops waiting once
					// dlSuccess is false.
					try {
						Thread.sleep(THREAD_WAIT_TIME);
						waitForReady();				
					} catch (Exception e){
						// ignore
					}
				} while(dlSuccess && curDl>=MAX_DL_THREADS);
				if (getFileSystemService().isStagedUpdateSupported()) {
					gotItToMem = copyToStaging(update);

				} else {
					gotItToMem = copyToMemory(update);
				}

			}
			// Polls every 100 ms until all staging threads have finished, so verifyUpdates counts
			// a complete queue; a failure ends the wait sooner.
			while(dlSuccess && curDl>0){
				try {Thread.sleep(THREAD_WAIT_TIME);} catch (Exception e){}
			}
			// Only when every listed update was saved are the matching pages in
			// PageVariableCollection marked as not viewed; file names that are not pages are
			// skipped.
			if(verifyUpdates()) {
				PageVariableCollection pvc = PageVariableCollection.getInstance();
				for(int i = 0; i < getNumUpdates(); i++) {
					String fileName = ((UpdateData) updates.elementAt(i)).getFile();
					if(pvc.isPage(fileName)) {
						pvc.getValue(fileName).setViewed(false);
					}
				}
			}

		} else {
			// An empty list ends in FAIL, so run writes no update log.
			updateState = IUpdateEventListener.FAIL;
			setStatus("No updates currently available. Please check again later.");
		}
	}

	/**
	 * Wakes one thread waiting on this task's monitor, which here is the run thread inside
	 * waitForReady.
	 */
	private synchronized void notifyReady() {
		notify();
	}

	/**
	 * This method is used to 
	 * save all downloaded updates to the file system.
	 * 
	 * @return true if all updates were saved, false means someone didn't save.
	 */
	private boolean saveUpdates() {
		boolean updateSuccessful = true;

		// Takes the first numUpdates queued items; verifyUpdates calls this only when the queue
		// holds exactly that many.
		UpdateData[] updates = new UpdateData[numUpdates];
		updateState = IUpdateEventListener.PROGRESS;
		setStatus("Saving updates...");

		if (!getFileSystemService().isStagedUpdateSupported()) {
			for (int i = 0; i < numUpdates; i++) {
				updates[i] = (UpdateData) pendingUpdates.elementAt(i);
			}
			updateSuccessful = getFileSystemService().saveFile(updates, appId);
		} else {
			// Staged files are already on disk, and this call returns no result, so this path
			// always reports success.
			getFileSystemService().commitUpdates();
		}

		if (!updateSuccessful) {
			updateState = IUpdateEventListener.FAIL;
			setStatus("Updates could not be saved, perhaps the device is full?");
		} else {
			// DONE set here is what makes run write the update log.
			updateState = IUpdateEventListener.DONE;
			setStatus("Finished updating.");
		}
		return updateSuccessful;
	}

	/**
	 * This method is used to verify 
	 * all downloaded updates and if verified, save them to the file system.
	 * 
	 * @return true if all updates were saved, false means someone didn't save.
	 * 
	 * @see UpdateTask#saveUpdates() 
	 */
	private boolean verifyUpdates() {
		boolean saveUpdatesSuccessful = false;

		// Compares counts only: 4 listed updates with 3 queued gives FAIL, and nothing is saved.
		if (numUpdates == pendingUpdates.size()) {
			saveUpdatesSuccessful = saveUpdates();
		} else {
			updateState = IUpdateEventListener.FAIL;
			setStatus("Some of the updates failed, try again later.");
		}

		return saveUpdatesSuccessful;
	}

	private synchronized void waitForReady() {
		try {
			// Waits at most once per call; the caller's do-while re-tests curDl after waking.
			if(curDl>=MAX_DL_THREADS){
				wait();
			}
		}catch (Exception e){
			// ignore
		}
	}

	/**
	 * Allows classes to register themselves for update events.
	 * 
	 * @param e Class that wants to be notified of update events. Must implement {@link IUpdateEventListener}
	 */
	public void addUpdateEventListener(IUpdateEventListener e) {
		getUpdateEventListeners().addElement(e);
	}

	protected void addUpdateLogEntry() {

	}
	
	public RemoteData getRemoteData() {
		return remoteData;
	}
	
	/**
	 * This method is used to copy update to the device's memory (session). 
	 *
	 * @param update UpdateData bean used for update information
	 * 
	 * @return true if success
	 */
	boolean copyToMemory(UpdateData update) {
		// Synchronous, so it never counts toward curDl.
		boolean success = false;

		// get the file from the url
		getRemoteDataService().fetchRemoteData(getRemoteData(), update.getUrl());

		if (getRemoteData().isSuccess()) {

			// The shared remoteData is fetched into again for the next update, so each queued
			// update keeps its own RemoteData built from it.
			update.setRemoteData(new RemoteData(getRemoteData()));
			getPendingUpdates().addElement(update);
			success = true;

		} else {
			// handle error
			updateState = IUpdateEventListener.FAIL;
			// The update stays out of pendingUpdates and false is returned, which stops the
			// download loop.
			setStatus("Problem downloading update "+update.getFile()+", please try again later.");
		}

		return success;
	}

	/**
	 * Calls listeners in registration order on whichever thread changed the state, including a
	 * staging thread that sets a failure status.
	 */
	protected void fireUpdateEvent() {
		LOG.debug("Update event: " + getStatus() +
				", Progress percentage: " + getProgressPercentage());
		for (int i = 0; i < getUpdateEventListeners().size(); i++) {
			((IUpdateEventListener)getUpdateEventListeners().elementAt(i)).onUpdateEvent(getStatus(), getProgressPercentage(), appId, updateState);
		}
	}

	public String getAppId() {
		return appId;
	}

	public IApplicationCore getApplicationCore() {
		return applicationCore;
	}

	public int getCurrentUpdate() {
		return currentUpdate;
	}

	public IFileSystemService getFileSystemService() {
		return fileSystemService;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public int getNumUpdates() {
		return numUpdates;
	}

	public Vector getPendingUpdates() {
		return pendingUpdates;
	}

	public int getProgressPercentage() {
		// Integer percentage with the current update counted from one: currentUpdate 1 of 3 gives
		// 200/3 = 66. Zero updates gives 0 instead of dividing by zero.
		return getNumUpdates() == 0 ? 0 : (((getCurrentUpdate() + 1) * 100) / getNumUpdates());
	}
	
	public IRemoteDataService getRemoteDataService() {
		return remoteDataService;
	}

	public String getStatus() {
		return status;
	}

	public Vector getUpdateEventListeners() {
		return updateEventListeners;
	}

	public IUpdateService getUpdateService() {
		return updateService;
	}

	public boolean isUpdateRunning() {
		return updateRunning;
	}

	public boolean isUpdateStopped() {
		return !isUpdateRunning();
	}
	
	@Override
	public void onRemoteDataEvent(int event, int received,
			int total, boolean success) {
		// Ignores the transfer figures and republishes the current status, percentage and state.
		fireUpdateEvent();	
	}

	/**
	 * Reports collected metrics, fetches and parses the update source,
	 * downloads the listed updates and finally records them in the update log.
	 */
	@Override
	public void run() {
		synchronized (lock) {
			Vector updates = new Vector();
			UpdateDataSourceParser updateDataSourceParser = null;
			try {
				setUpdateRunning(true);
				
				// report events back to server
				String metrics = MetricCollector.getInstance().getMetrics();
				String metricReportURL = getApplicationCore().getAppConfigData().getMetricReportURL();
				// Metrics are reported only when a report URL is configured; without one,
				// resetEvents discards them.
				if (StringUtils.isNotBlank(metricReportURL)) {
					String appID = getApplicationCore().getAppConfigData().getAppID();
					
					String deviceID = getApplicationCore().getDeviceId();
					String deviceType = getApplicationCore().getDeviceType();
					Hashtable metricTable = new Hashtable();
					metricTable.put("appId", appID);
					metricTable.put("metrics", metrics);
					metricTable.put("base", Long.toString(MetricCollector.getInstance().getStartTime()));
					if (StringUtils.isNotBlank(deviceID) && StringUtils.isNotBlank(deviceType)) {
						// The raw device id is replaced by the device type, a dash and the MD5 hex
						// of id, type and a fixed suffix. It is sent only when both id and type
						// are non-blank.
						deviceID = deviceType + "-" + new MD5(deviceID + deviceType + "NaCl").asHex();
						metricTable.put("devId", deviceID);
					}
					// When sending fails the events are kept for the next run.
					if (getRemoteDataService().sendData(metricTable, metricReportURL)) {
						// Only reset if we're actually successful with request to save events
						MetricCollector.getInstance().resetEvents();
					}
				}
				else {
					MetricCollector.getInstance().resetEvents();
				}
	
				// Lets transfer progress on the shared remoteData fire update events.
				getRemoteData().addRemoteDataEventListener(this);
	
				updateState = IUpdateEventListener.STARTING;
				setStatus("Searching for updates...");
	
				// get update source xml
				getRemoteDataService().fetchRemoteData(getRemoteData(), mainUrl);
	
				if (getRemoteData().isSuccess()) {
					// parse update source xml
					updateDataSourceParser = new UpdateDataSourceParser(new ByteArrayInputStream(getRemoteData().getData()));
					updates = updateDataSourceParser.getUpdateList();
					// The source's app id replaces appId only when the source lists at least one
					// update and gives an id; otherwise the id set through setAppId stays.
					if (updates.size() > 0 && updateDataSourceParser.getUpdateAppId() != null) {
						appId = updateDataSourceParser.getUpdateAppId();
					}
					updateState = IUpdateEventListener.FOUND;
					getListedUpdates(updates);
				} else {
					// can't connect to server
					updateState = IUpdateEventListener.FAIL;
					setStatus("Can't connect to server to download updates. Please try again later.");
				}
			} finally{
				// Put update log
				UpdateLogParser logParser = new UpdateLogParser();
				logParser.setFileSystemService(getApplicationCore().getFileSystemService());
				// The log is written only after saveUpdates reached DONE, recording the time and
				// every listed file name. Any other outcome, an exception included, leaves the log
				// untouched and still clears the running flag.
				if (updateState == IUpdateEventListener.DONE) {
					UpdateLog updateLog = logParser.getUpdateLog(this.appId);
					updateLog.setLastUpdate(System.currentTimeMillis());
					
					for(int i =0; i < updates.size(); i++) {
						updateLog.addFile(((UpdateData)updates.get(i)).getFile());
					}
					getUpdateService().saveUpdateLog(updateLog, this.appId);
				}
				
				setUpdateRunning(false);
			}
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setApplicationCore(IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
	}

	public void setCurrentUpdate(int i) {
		currentUpdate = i;
		fireUpdateEvent();
	}

	public void setFileSystemService(IFileSystemService fileSystemService) {
		this.fileSystemService = fileSystemService;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public void setNumUpdates(int i) {
		numUpdates = i;
		fireUpdateEvent();
	}
	
	public void setPendingUpdates(Vector vector) {
		pendingUpdates = vector;
	}

	public void setRemoteDataService(IRemoteDataService remoteDataService) {
		this.remoteDataService = remoteDataService;
	}

	/**
	 * Listeners are notified at once, so callers set updateState before calling this.
	 */
	public void setStatus(String string) {
		status = string;
		fireUpdateEvent();
	}

	public void setUpdateRunning(boolean b) {
		this.updateRunning = b;
	}

	public void setUpdateService(IUpdateService updateService) {
		this.updateService = updateService;
	}
	
}
