/*
 * A stand-in for the device that hosts the core, and the program's start. It hands the core its
 * services: the screen is standard output, the files are those of a folder, the network is
 * java.net. Run: java -cp target/classes stubs/DeviceHost.java FOLDER FORM
 * Options: -Dstaged=true stages updates in FOLDER/staging; -DappId and -DmetricReportURL set the
 * app's settings.
 */
import com.renbemex.uniplatform.AppConfigData;
import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.navigation.IDisplayableForm;
import com.renbemex.uniplatform.navigation.IFormFactory;
import com.renbemex.uniplatform.navigation.OperationHandler;
import com.renbemex.uniplatform.navigation.PageVariableCollection;
import com.renbemex.uniplatform.parsers.ISpecsFactory;
import com.renbemex.uniplatform.parsers.SpecsFactory;
import com.renbemex.uniplatform.parsers.UpdateData;
import com.renbemex.uniplatform.services.ICommandService;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.services.IRemoteDataEventListener;
import com.renbemex.uniplatform.services.IRemoteDataService;
import com.renbemex.uniplatform.services.RemoteData;
import com.renbemex.uniplatform.services.UpdateService;
import com.renbemex.uniplatform.specs.Banner;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;
import com.renbemex.uniplatform.update.UpdateTask;
import com.renbemex.uniplatform.utils.PropertyStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Map;

public class DeviceHost implements IApplicationCore, IFileSystemService, ICommandService, IRemoteDataService, IFormFactory {

	private static final String[] EVENT_NAMES = { "FAIL", "STARTING", "DONE", "PROGRESS", "FOUND" };

	private final File folder;
	private final File staging;
	private final SpecsFactory specsFactory = new SpecsFactory();
	private final AppConfigData config = new AppConfigData(System.getProperty("appId"), System.getProperty("metricReportURL"));
	private Form currentForm;

	DeviceHost(File folder) {
		this.folder = folder;
		this.staging = new File(folder, "staging");
		specsFactory.setApplicationCore(this);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java -cp target/classes stubs/DeviceHost.java FOLDER FORM");
			System.exit(2);
		}
		DeviceHost host = new DeviceHost(new File(args[0]));
		PropertyStorage.setFileSystemService(host);
		OperationHandler handler = new OperationHandler(host);
		handler.processOperation("nav:" + args[1]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			if (line.matches("\\d+")) {
				int item = Integer.parseInt(line);
				if (host.currentForm == null || item < 1 || item > host.currentForm.specs.getMenuDetails().size()) {
					System.out.println("No menu item " + item);
				} else {
					handler.processOperation(((MenuDetail) host.currentForm.specs.getMenuDetails().elementAt(item - 1)).getOperation());
				}
			} else if (line.startsWith("update ")) {
				host.update(line.substring("update ".length()).trim());
			} else {
				handler.processOperation(line);
			}
		}
		handler.processOperation(OperationHandler.CMD_NAVEXIT);
	}

	private void update(String url) {
		UpdateTask task = new UpdateTask(url);
		task.setApplicationCore(this);
		task.setFileSystemService(this);
		task.setRemoteDataService(this);
		task.setUpdateService(new UpdateService(this));
		task.setAppId(config.getAppID());
		task.addUpdateEventListener((status, progress, appId, eventType) ->
				System.out.println("update " + EVENT_NAMES[eventType + 1] + " " + progress + "% " + status));
		task.run();
	}

	private class Form implements IDisplayableForm {
		private BaseSpecs specs;

		Form(BaseSpecs specs) {
			this.specs = specs;
		}

		public String getDescriptor() {
			return specs.getFormDescriptor();
		}

		public void updateSpecs(BaseSpecs specs) {
			this.specs = specs;
			print();
		}

		void print() {
			System.out.println("== " + (specs.hasTitle() ? specs.getTitle() : "(no title)") + "  [" + getDescriptor() + ", views: "
					+ PageVariableCollection.getInstance().getValue(getDescriptor()).getViewCount() + ", colours: "
					+ String.format("%06X on %06X", specs.getFgColor(), specs.getBgColor()) + "]");
			printBanner("header", specs.getHeader());
			printBanner("banner", specs.getBanner());
			for (int i = 0; i < specs.getMenuDetails().size(); i++) {
				MenuDetail item = (MenuDetail) specs.getMenuDetails().elementAt(i);
				System.out.println("  " + (i + 1) + ". " + item.getText() + "  -> " + item.getOperation());
			}
			System.out.println("  [" + specs.getButton().getText() + "]  -> " + specs.getButton().getOperation());
			printBanner("footer", specs.getFooter());
		}

		private void printBanner(String label, Banner banner) {
			if (banner.isDefined()) {
				System.out.println("  " + label + ": " + (banner.isAdDisplay() ? "(ad)" : banner.getPath()) + " "
						+ banner.getWidth() + "x" + banner.getHeight() + " " + banner.getJustification().getHorizontal()
						+ "/" + banner.getJustification().getVertical() + "  -> " + banner.getOperation());
			}
		}
	}

	// IApplicationCore

	public ICommandService getCommandService() {
		return this;
	}

	public IFileSystemService getFileSystemService() {
		return this;
	}

	public ISpecsFactory getSpecsFactory() {
		return specsFactory;
	}

	public IFormFactory getFormFactory() {
		return this;
	}

	public IDisplayableForm getCurrentForm() {
		return currentForm;
	}

	public void display(IDisplayableForm form) {
		if (form != null) {
			currentForm = (Form) form;
			currentForm.print();
		}
	}

	public void exit() {
		System.out.println("Bye.");
		System.exit(0);
	}

	public AppConfigData getAppConfigData() {
		return config;
	}

	public String getDeviceId() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return "localhost";
		}
	}

	public String getDeviceType() {
		return System.getProperty("os.name");
	}

	// IFormFactory

	public IDisplayableForm getForm(BaseSpecs specs) {
		return new Form(specs);
	}

	// ICommandService

	public void showVersion(String text) {
		System.out.println(text);
	}

	// IFileSystemService

	public InputStream getFile(String file) {
		try {
			return new File(folder, file).isFile() ? new FileInputStream(new File(folder, file)) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte[] getFileBytes(String file) {
		try {
			return new File(folder, file).isFile() ? Files.readAllBytes(new File(folder, file).toPath()) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveFile(String file, byte[] data) {
		write(new File(folder, file), data);
	}

	public long getUpdateFileSize(String file, String appId) {
		return new File(staging, file).length();
	}

	public void saveFile(String file, byte[] data, String appId) {
		write(new File(staging, file), data);
	}

	public boolean isStagedUpdateSupported() {
		return Boolean.getBoolean("staged");
	}

	public boolean saveFile(UpdateData[] updates, String appId) {
		for (UpdateData update : updates) {
			write(new File(folder, update.getFile()), update.getRemoteData().getData());
		}
		return true;
	}

	public void commitUpdates() {
		File[] staged = staging.listFiles();
		try {
			for (int i = 0; staged != null && i < staged.length; i++) {
				Files.move(staged[i].toPath(), new File(folder, staged[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void write(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// IRemoteDataService

	public void fetchRemoteData(RemoteData remoteData, String url) {
		byte[] data = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try (InputStream in = connection.getInputStream()) {
					data = in.readAllBytes();
				}
			}
		} catch (IOException e) {
			System.out.println("Cannot fetch " + url + ": " + e);
		}
		remoteData.setData(data);
		remoteData.setSuccess(data != null);
		int length = data == null ? 0 : data.length;
		remoteData.fireRemoteDataEvent(IRemoteDataEventListener.COMPLETED, length, length);
	}

	public boolean sendData(Hashtable values, String url) {
		StringBuilder body = new StringBuilder();
		for (Object entry : values.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode((String) e.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode((String) e.getValue(), StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			System.out.println("Cannot send to " + url + ": " + e);
			return false;
		}
	}
}
