/*
 * Plays every host role in one object: the core, file system, command service, remote data service
 * and form factory. All of these are backed by public maps and fields that callers read and set.
 * The constructor makes this object the SpecsFactory's core and PropertyStorage's file system,
 * then clears the core's singletons, so nothing carries over from an earlier host. Fetches run on
 * the caller's thread after an optional delay and notify listeners before returning.
 */
package com.renbemex.uniplatform;

import com.renbemex.uniplatform.navigation.IDisplayableForm;
import com.renbemex.uniplatform.navigation.IFormFactory;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.ISpecsFactory;
import com.renbemex.uniplatform.parsers.SpecsFactory;
import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.services.ICommandService;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IRemoteDataEventListener;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.RemoteData;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.utils.PropertyStorage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/** An in-memory host for the tests: its files, network, command service and forms. */
public class FakeHost implements IApplicationCore, IFileSystemService, ICommandService, IRemoteDataService, IFormFactory {

	/**
	 * Saved files by name; getFile, getFileBytes and the plain saveFile work on this map.
	 */
	public final Map<String, byte[]> files = new Hashtable<String, byte[]>();
	/**
	 * Staged updates, kept apart until commitUpdates copies them into files.
	 */
	public final Map<String, byte[]> staged = new Hashtable<String, byte[]>();
	/**
	 * The last stream handed out for each file name, so a test can check what was opened.
	 */
	public final Map<String, ByteArrayInputStream> opened = new Hashtable<String, ByteArrayInputStream>();
	/**
	 * Content that fetchRemoteData serves, keyed by URL; a URL that is missing here makes the
	 * fetch fail.
	 */
	public final Map<String, byte[]> remote = new Hashtable<String, byte[]>();
	/**
	 * Every table passed to sendData, in order.
	 */
	public final Vector<Hashtable> sent = new Vector<Hashtable>();
	public boolean staging;
	/**
	 * The number of milliseconds fetchRemoteData sleeps before it answers.
	 */
	public long fetchDelay;
	public String shownVersion;
	public boolean exited;
	public Form currentForm;
	public final SpecsFactory specsFactory = new SpecsFactory();

	public FakeHost() {
		specsFactory.setApplicationCore(this);
		// The setter is static, so the most recently built FakeHost serves every PropertyStorage.
		PropertyStorage.setFileSystemService(this);
		// Clearing comes after the storage is wired, so the next getInstance calls read their
		// state files from this host.
		forgetState();
	}

	/** Drops the core's singletons, as a new start of the program does. */
	public static void forgetState() {
		try {
			// Reflection sets each class's private static instance field to null; if that field is
			// renamed in either class, this throws IllegalStateException.
			for (Class c : new Class[] { MetricCollector.class, PageVariableCollection.class }) {
				java.lang.reflect.Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void put(String file, String text) {
		files.put(file, text.getBytes(StandardCharsets.UTF_8));
	}

	public String text(String file) {
		// Returns null when the file is absent, and otherwise the file's bytes decoded as UTF-8.
		return files.get(file) == null ? null : new String(files.get(file), StandardCharsets.UTF_8);
	}

	public static class Form implements IDisplayableForm {
		public BaseSpecs specs;

		Form(BaseSpecs specs) {
			this.specs = specs;
		}

		@Override
		public String getDescriptor() {
			return specs.getFormDescriptor();
		}

		@Override
		public void updateSpecs(BaseSpecs specs) {
			this.specs = specs;
		}
	}

	// IApplicationCore
	public ICommandService getCommandService() { return this; }
	public IFileSystemService getFileSystemService() { return this; }
	public ISpecsFactory getSpecsFactory() { return specsFactory; }
	public IFormFactory getFormFactory() { return this; }
	public IDisplayableForm getCurrentForm() { return currentForm; }
	public void exit() { exited = true; }
	/**
	 * Builds a new settings object on each call, always with the same app id and report URL.
	 */
	public AppConfigData getAppConfigData() { return new AppConfigData("app1", "http://updates/metrics"); }
	public String getDeviceId() { return "dev42"; }
	public String getDeviceType() { return "phone"; }

	public void display(IDisplayableForm form) {
		// A null form leaves the current form unchanged.
		if (form != null) {
			// The cast expects forms made by getForm; any other IDisplayableForm throws
			// ClassCastException.
			currentForm = (Form) form;
		}
	}

	// IFormFactory
	public IDisplayableForm getForm(BaseSpecs specs) { return new Form(specs); }

	// ICommandService
	public void showVersion(String text) { shownVersion = text; }

	// IFileSystemService
	public InputStream getFile(String file) {
		if (!files.containsKey(file)) {
			// Returns null for a missing file, as the interface states; DataSourceParser and
			// SpecsFactory treat that as no rows and as the default specs.
			return null;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(files.get(file));
		// Opening the same file again replaces the stored stream.
		opened.put(file, stream);
		return stream;
	}

	public byte[] getFileBytes(String file) { return files.get(file); }
	public void saveFile(String file, byte[] data) { files.put(file, data); }
	/**
	 * Returns 0 for a file that is not staged, which the interface reads as not staged.
	 */
	public long getUpdateFileSize(String file, String appId) { return staged.containsKey(file) ? staged.get(file).length : 0; }
	public void saveFile(String file, byte[] data, String appId) { staged.put(file, data); }
	public boolean isStagedUpdateSupported() { return staging; }

	public boolean saveFile(UpdateData[] updates, String appId) {
		for (UpdateData update : updates) {
			// Writes straight into files, not into staging, and expects every update to have its
			// RemoteData set.
			files.put(update.getFile(), update.getRemoteData().getData());
		}
		return true;
	}

	public void commitUpdates() {
		// putAll followed by clear moves every staged file, overwriting any saved file with the
		// same name.
		files.putAll(staged);
		staged.clear();
	}

	// IRemoteDataService
	public void fetchRemoteData(RemoteData remoteData, String url) {
		try {
			// The sleep blocks the caller for fetchDelay; an interrupt ends it early and sets the
			// interrupt flag again.
			Thread.sleep(fetchDelay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] data = remote.get(url);
		remoteData.setData(data);
		// A fetch succeeds when the URL is in remote. The event reports the data length as both
		// received and total, or 0 when the URL is absent.
		remoteData.setSuccess(data != null);
		int length = data == null ? 0 : data.length;
		remoteData.fireRemoteDataEvent(IRemoteDataEventListener.COMPLETED, length, length);
	}

	public boolean sendData(Hashtable values, String url) {
		// The same table object is stored, so later changes to it show in sent.
		sent.add(values);
		return true;
	}
}
