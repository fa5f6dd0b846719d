/*
 * Turns operation strings from form specs into navigation, exit and device-command actions.
 * processOperation dispatches on the prefix: navexit saves state and exits, the nav family goes
 * through getForm, and exe^ commands run a Cmd_ class loaded by name. getForm keeps a stack of
 * earlier form descriptors and calls doNavigate, which loads specs through the file system and
 * specs factory. Argument lists in parentheses are split by parseArgs into a Vector for the specs
 * factory or the command. The navigation stack belongs to each instance, while page view data
 * comes from the shared PageVariableCollection.
 */
package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.AppStateMgr;
import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.ILog;
import com.renbemex.uniplatform.LogFactory;
import com.renbemex.uniplatform.MetricCollector;
import com.renbemex.uniplatform.navigation.commands.ICommand;
import com.renbemex.uniplatform.parsers.ISpecsFactory;
import com.renbemex.uniplatform.services.ICommandService;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.utils.CollectionUtils;
import com.renbemex.uniplatform.utils.StringTokenizer;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class OperationHandler {

	private static final ILog LOG = LogFactory.getLog("OperationHandler");

	/**
	 * Delimiters of the operation grammar: cmd:descriptor(arg1,arg2), where an argument starting
	 * with '$' is a variable.
	 */
	private static String ARG_DELIM = ",";
	private static String OP_DELIM = ":";
	private static String ARG_START = "$";
	private static String ARG_CURSEL = "$cur";
	private static String LPAREN = "(";
	private static String RPAREN = ")";
	private static char CHAR_RPAREN = ')';

	private static String CMD_NAV = "nav";
	public static String CMD_NAVEXIT = "navexit";
	public static String CMD_NAVBACK = "navback";
	public static String CMD_NAVPEER = "navpeer";
	public static String CMD_NAVSELF = "navself";
	public static String CMD_EXEC = "exe";
	/**
	 * processOperation skips CMD_EXEC plus this delimiter, four characters in all, so exe^ver(Hi)
	 * becomes ver(Hi).
	 */
	public static String CMD_EXEC_ARG_DELIM = "^";

	/**
	 * Descriptors of previously shown forms, newest on top; navback pops from it and a plain nav
	 * pushes the current form's descriptor.
	 */
	private Stack navigationStack;

	private PageVariableCollection variableCollection;

	private IApplicationCore applicationCore;

	public OperationHandler(IApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
		navigationStack = new Stack();
		variableCollection = PageVariableCollection.getInstance();
	}

	public IApplicationCore getApplicationCore() {
		return this.applicationCore;
	}

	protected ICommandService getCommandService() {
		return getApplicationCore().getCommandService();
	}

	protected IFileSystemService getFileSystemService() {
		return getApplicationCore().getFileSystemService();
	}

	protected Stack getNavigationStack() {
		return navigationStack;
	}

	protected ISpecsFactory getSpecsFactory() {
		return getApplicationCore().getSpecsFactory();
	}

	/**
	 * Loads the specs for a descriptor, counts a view of the resulting form and records a page
	 * view metric. Returns a new form, or null when isAutoUpdate is set, because then the current
	 * form keeps its identity and only its specs are replaced.
	 */
	private IDisplayableForm doNavigate(String descriptor, boolean isAutoUpdate) {
		IDisplayableForm displayableForm = null;

		InputStream stream = null;
		BaseSpecs specs = null;

		int argsStart = descriptor.indexOf(LPAREN);
		String nativeDescriptor = descriptor;
		Vector params = new Vector();
		// The condition is argsStart > 0, so a '(' at index 0 leaves the descriptor whole with no
		// arguments; page(a,b) looks up the file page with params [a, b], while the full text
		// still goes to the factory.
		if (argsStart > 0) {
			nativeDescriptor = descriptor.substring(0, argsStart);
			params = parseArgs(descriptor, argsStart);
		}

		stream = getFileSystemService().getFile(nativeDescriptor);
		if (stream != null) {
			specs = getSpecsFactory().getSpecs(stream, params, descriptor);
		} else {
			// A descriptor with no file still yields a form, built from the default specs.
			specs = getSpecsFactory().getDefaultSpecs();
		}

		// View bookkeeping runs on every navigation, including navback and auto-update reloads,
		// keyed by the specs' own form descriptor.
		PageData data = variableCollection.getValue(specs.getFormDescriptor());
		data.setViewCount((short) (data.getViewCount() + 1));
		data.setViewed(true);

		MetricCollector.getInstance().recordPageView(specs.getTrackingId());

		if (!isAutoUpdate) {
			displayableForm = getApplicationCore().getFormFactory().getForm(specs);
		} else {
			IDisplayableForm currentForm = getApplicationCore().getCurrentForm();
			currentForm.updateSpecs(specs);
		}

		return displayableForm;
	}

	/**
	 * Splits the operation on ':' and returns the form to display, or null when the operation is
	 * empty, has no descriptor, navback finds an empty stack, or navself reloads in place.
	 */
	private IDisplayableForm getForm(String operation) {

		IDisplayableForm form = null;
		if (operation == null || operation.trim().length() == 0) {
			return form;
		}

		StringTokenizer tok = new StringTokenizer(operation, OP_DELIM);

		boolean cont = true;
		String cmd = null;

		if (tok.hasMoreTokens()) {
			cmd = tok.nextToken();

			if (cmd.equalsIgnoreCase(CMD_NAV) || cmd.equalsIgnoreCase(CMD_NAVPEER)) {

				if (tok.hasMoreTokens()) {
					String descriptor = tok.nextToken();

					// remove any stack entries of the same descriptor,
					// "navigating inside" of the stack
					Enumeration en = getNavigationStack().elements();
					// If the target is already in the stack, entries are popped from the top until
					// one equal to it has been popped, so going to B with stack [A, B, C] leaves
					// [A]; cont then ends the loop and keeps the current form from being pushed.
					while (cont && en.hasMoreElements()) {
						String d = (String) en.nextElement();
						if (descriptor.equals(d)) {
							cont = false;
							while (!descriptor.equals(getNavigationStack().pop())) {
							}
						}
					}

					// only operations that are not navpeer
					// get pushed on the stack
					if (cont && CMD_NAV.equalsIgnoreCase(cmd)) {
						IDisplayableForm oldForm = getApplicationCore().getCurrentForm();
						if (oldForm != null)
							getNavigationStack().push(oldForm.getDescriptor());
					}

					return doNavigate(descriptor, false);
				}
			} else if (cmd.equalsIgnoreCase(CMD_NAVBACK)) {
				// An empty stack makes navback a no-op that returns null.
				if (!getNavigationStack().isEmpty()) {
					// Navigates to the most recent form in the navigation stack.
					String nextForm = (String) getNavigationStack().pop();
					return doNavigate(nextForm, false);
				}
			} else if (cmd.equalsIgnoreCase(CMD_NAVSELF)) {
				// Reloads the specs of the current form in place.
				IDisplayableForm oldForm = getApplicationCore().getCurrentForm();

				// The result is discarded, since an auto-update navigation changes the current
				// form and returns null.
				doNavigate(oldForm.getDescriptor(), true);

			}
		}
		return form;
	}

	/**
	 * Runs a command such as ver(Hello): the name before '(' is lowercased and mapped to Cmd_ver
	 * in the commands package, instantiated reflectively and given the parsed arguments. A command
	 * with no argument list or an empty one is skipped, and load or run failures are only logged.
	 */
	private void handleDeviceCommand(String operation) {
		String commandName = null;
		Vector params = null;

		int argsStart = operation.indexOf(LPAREN);
		commandName = operation;
		if (argsStart > 0) {
			commandName = operation.substring(0, argsStart);
			params = parseArgs(operation, argsStart);
		}

		if (params == null || params.size() == 0)
			return;

		String className = "com.renbemex.uniplatform.navigation.commands.Cmd_" + commandName.toLowerCase();

		try {
			Class c = Class.forName(className);
			if (c != null) {
				ICommand command = (ICommand) c.newInstance();
				command.execute(getCommandService(), params);
			}
		} catch (ClassNotFoundException cnfe) {
			LOG.error(cnfe.getMessage());
		} catch (InstantiationException ie) {
			LOG.error(ie.getMessage());
		} catch (Exception e) {
			LOG.error(e.getMessage());
		}

	}

	/**
	 * @param arg
	 *            operation text containing the argument list
	 * @param lParenIdx
	 *            index of the opening parenthesis
	 * @return vector with all of the appropriate arguments added
	 */
	private Vector parseArgs(String arg, int lParenIdx) {
		// Expects a ')' after lParenIdx, using the last one in the text. An empty list such as
		// ver() has the parentheses one apart and yields an empty Vector; plain arguments are
		// added unchanged, so f(a,b) gives [a, b].
		Vector params = null;

		int rParenIdx = arg.lastIndexOf(CHAR_RPAREN);

		StringTokenizer tok;
		tok = new StringTokenizer(arg.substring(lParenIdx + 1, rParenIdx),
				ARG_DELIM);

		params = new Vector();
		if ((rParenIdx - lParenIdx) >= 2) {
			while (tok.hasMoreTokens()) {
				String param = tok.nextToken();
				if (param.startsWith(ARG_START)) {
					if (param.equals(ARG_CURSEL)) {
						IDisplayableForm currentForm = getApplicationCore()
								.getCurrentForm();
					} else {
						// unmatched variables are passed as a placeholder
						params.addElement("UNKOWN");
					}
				} else {
					params.addElement(param);
				}
			}
		}
		return params;
	}

	/**
	 * Same lookup as doNavigate, without counting a view or creating a form.
	 */
	public BaseSpecs getSpecs(String descriptor) {
		BaseSpecs specs = null;
		InputStream stream = null;

		int argsStart = descriptor.indexOf(LPAREN);
		String nativeDescriptor = descriptor;
		Vector params = new Vector();
		if (argsStart > 0) {
			nativeDescriptor = descriptor.substring(0, argsStart);
			params = parseArgs(descriptor, argsStart);
		}

		stream = getFileSystemService().getFile(nativeDescriptor);
		if (stream != null) {
			specs = getSpecsFactory().getSpecs(stream, params, descriptor);
		} else {
			specs = getSpecsFactory().getDefaultSpecs();
		}

		return specs;
	}

	/**
	 * Cleans up state prior to exiting the application
	 */
	public void onExit() {
		// The stack is cleared before state is saved, then the page variables are written out.
		CollectionUtils.clear(getNavigationStack());
		AppStateMgr.saveState();
		variableCollection.serialize();
	}

	public void popStack() {
		// Guarded so that popping an empty stack does nothing.
		if (!navigationStack.empty()) {
			getNavigationStack().pop();
		}
	}

	public void processOperation(String operation) {
		try {
			if (operation != null) {
				LOG.debug("Calling processOperation with operation: "
						+ operation);
				// Exit is checked first since it also starts with the nav command.
				if (operation.startsWith(CMD_NAVEXIT)) {
					onExit();
					getApplicationCore().exit();
				} else if (operation.startsWith(CMD_NAV)) {
					IDisplayableForm form = getForm(operation);
					getApplicationCore().display(form);
				} else if (operation.startsWith(CMD_EXEC)) {
					handleDeviceCommand(operation.substring(CMD_EXEC.length()
							+ CMD_EXEC_ARG_DELIM.length()));

				} else {
					LOG.debug("No operation defined.");
				}

			} else {
				LOG.debug("Attempted to execute a null operation, this is an indication of a defect in the parser implementation.  No-ops should be empty strings.");
			}
		} catch (Throwable t) {
			LOG.error("Error executing operation: " + operation
					+ ". Aborting...", t);
		}
	}

	/**
	 * Services are fetched through the core on each call, so later lookups use the new one.
	 */
	public void setApplicationCore(IApplicationCore app) {
		this.applicationCore = app;
	}
}
