/*
 * Holds the texts and link of an application-selection view as string entries in one Hashtable
 * keyed by fixed names, on top of the shared view settings from BaseSpecs. Callers fill the table
 * through getKeyValMap, and each getter reads one key back, so a getter returns null until its key
 * has been put.
 */
package com.renbemex.uniplatform.specs;

import java.util.Hashtable;

public class AppSelectViewSpecs extends BaseSpecs {

	private static final String LABEL = "label";
	private static final String CONFIRMDELETETEXT = "confirmDeleteText";
	private static final String CANCEL = "cancel";
	private static final String UPDATEURL = "updateURL";
	private static final String SELECTNEWAPPTITLE = "selectNewAppTitle";
	private static final String INSTRUCTIONS = "instructions";
	private static final String BADAPPIDERR = "badAppIdErr";
	private static final String OK = "ok";
	private static final String ENTERAPPID = "enterAppId";
	private static final String MUSTDELETEAPPTEXT = "mustDeleteAppText";
	private static final String SELECTCURRAPPTITLE = "selectCurrentAppTitle";
	private static final String IMG_TAG = "img";
	
	/**
	 * Shared by reference with callers. Every getter casts its value to String, so storing any
	 * other type under one of these keys makes that getter throw ClassCastException.
	 */
	private Hashtable keyValMap;
	
	public AppSelectViewSpecs() {
		keyValMap = new Hashtable();
	}

	public String getAppIdLabel() {
		return (String)this.keyValMap.get(LABEL);
	}

	public String getCancelButtonText() {
		return (String)this.keyValMap.get(CANCEL);
	}

	public String getConfirmDeleteText() {
		return (String)this.keyValMap.get(CONFIRMDELETETEXT);
	}

	/**
	 * Reads the "updateURL" entry; no key here carries the method's own name.
	 */
	public String getContainedAppURL() {
		return (String)this.keyValMap.get(UPDATEURL);
	}

	public String getCurrentAppLabel() {
		return (String)this.keyValMap.get(SELECTCURRAPPTITLE);
	}
	
	public String getImg() {
		return (String)this.keyValMap.get(IMG_TAG);
	}

	public String getInstructions() {
		return (String)this.keyValMap.get(INSTRUCTIONS);
	}

	public String getInvalidSelectionError() {
		return (String)this.keyValMap.get(BADAPPIDERR);
	}

	public Hashtable getKeyValMap() {
		return keyValMap;
	}

	public String getNewAppLabel() {
		return (String)this.keyValMap.get(SELECTNEWAPPTITLE);
	}

	public String getOkButtonText() {
		return (String)this.keyValMap.get(OK);
	}

	public String getRequiredDeleteText() {
		return (String)this.keyValMap.get(MUSTDELETEAPPTEXT);
	}

	public String getSelectionHint() {
		return (String)this.keyValMap.get(ENTERAPPID);
	}

}
