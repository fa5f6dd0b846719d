/*
 * Shared base for spec parsers, called once per XML element through startElement and endElement
 * and filling the BaseSpecs returned by getSpecs. startElement copies the element's attributes
 * into currentAttrs after variable substitution, handles menu items, buttons, content colours and
 * auto-update settings, and passes other names outside BASE_ELEMENTS to handleStartElement.
 * endElement reads the same currentAttrs for banner, header and footer, and handles titles,
 * argument names and data source files. Values given through setArgVals are paired with the names
 * from the args element in argValMap, which bind, replaceVal and replaceVariables use to
 * substitute $-variables.
 */
package com.renbemex.uniplatform.parsers;

import com.renbemex.uniplatform.IApplicationCore;
import com.renbemex.uniplatform.IApplicationCoreAware;
import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.specs.Banner;
import com.renbemex.uniplatform.specs.BaseSpecs;
import com.renbemex.uniplatform.specs.MenuDetail;
import com.renbemex.uniplatform.utils.StringTokenizer;
import com.renbemex.uniplatform.utils.StringUtils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;

public abstract class BaseParser implements IApplicationCoreAware {

	private static String ELEM_MENUS = "menus";
	private static String ELEM_MENU = "menu";
	private static String ELEM_MENUITEM = "menuItem";
	private static String ELEM_BUTTON = "button";
	private static String ELEM_DATASRC = "datasrc";
	private static String ELEM_TITLE = "title";
	private static String ELEM_CONTENT = "content";
	private static String ELEM_ARGS = "args";
	private static String ELEM_BANNER = "banner";
	private static String ELEM_UPDATE = "update";
	private static String ELEM_FOOTER = "pgftr";
	private static String ELEM_HEADER = "pghdr";

	private static String MENU_ATTR_TEXT = "text";
	private static String MENU_ATTR_OP = "op";
	
	private static String BANNER_ATTR_WIDTH = "width";
	private static String BANNER_ATTR_HEIGHT = "height";
	private static String BANNER_ATTR_ALIGN = "align";
	private static String BANNER_ATTR_VALIGN = "valign";
	
	private static String CONTENT_BGCOL_ATTR = "bgColor";
	private static String CONTENT_FGCOL_ATTR = "fgColor";
	
	private static String AUTO_UPDATE_URL = "url";
	private static String AUTO_UPDATE_TIME = "freq"; 
	
	private static String HDR_FTR_ID = "trackingId";
	
	protected static final int HEX_RADIX = 16;
	
	/**
	 * Names kept away from the subclass hooks; a name missing from this list reaches
	 * handleStartElement or handleEndElement once no earlier branch has matched it.
	 */
	private static final Vector BASE_ELEMENTS = new Vector();
	
	static {
		String[] elems =  { ELEM_MENUS, ELEM_MENU, ELEM_MENUITEM, ELEM_DATASRC,
								ELEM_BUTTON, ELEM_TITLE, ELEM_CONTENT, ELEM_ARGS, ELEM_BANNER, ELEM_FOOTER, ELEM_UPDATE};
		
		for (int i = 0; i < elems.length; i++) {
			BASE_ELEMENTS.addElement(elems[i]);
		}
	}
	
	
	protected IApplicationCore applicationCore;
	
	/**
	 * argNames and argVals run parallel by position, and argValMap maps each name from the args
	 * element to the value at the same index.
	 */
	protected Vector argNames = new Vector();
	protected Vector argVals = new Vector();
	protected Hashtable argValMap = new Hashtable();
	
	/**
	 * Attributes of the most recently started element; endElement reads them, so it relies on no
	 * other element starting between an element's start and its end.
	 */
	protected Hashtable currentAttrs = new Hashtable();
	
	protected DataSourceParser dataSrcParser;
	
	/**
	 * Replaces the first occurrence of each argument name with its value: with $n=Bob, "Hi $n"
	 * becomes "Hi Bob$n" after the insert at 3 and "Hi Bob" after deleting characters 6 to 8.
	 * Names are tried in Hashtable key order, each search sees earlier replacements, and null
	 * input becomes empty.
	 */
	protected String bind(String val) {
		if(val == null) {
			val = "";
		}
		
		StringBuffer sb = new StringBuffer(val);
		Enumeration e = getArgValMap().keys();
		
		while(e.hasMoreElements()) {
			String argName = (String) e.nextElement();
			int idx = sb.toString().indexOf(argName);
			if(idx > -1) {
				int stringLength = argName.length();
				String argVal = (String) getArgValMap().get(argName);
				sb.insert(idx, argVal);
				sb.delete(argVal.length() + idx, argVal.length() + stringLength + idx);
			}
		}
		
		return sb.toString();
	}
	
	public void endElement(String qName, String text) {
		if(ELEM_BANNER.equals(qName) || ELEM_FOOTER.equals(qName) || ELEM_HEADER.equals(qName) ) {
			Banner banner = null;
			if(ELEM_BANNER.equals(qName)) {
				banner = getSpecs().getBanner();
			}else if(ELEM_FOOTER.equals(qName)) {
				banner = getSpecs().getFooter();
			}else {
				//implied
				banner = getSpecs().getHeader();
			}
			
			// Width and height fall back to -1 when missing or not decimal, and the op attribute
			// is resolved against argValMap.
			banner.setPath(text);
			
			banner.setWidth(getInt(currentAttrs.get(BANNER_ATTR_WIDTH), 10, -1));
			banner.setHeight(getInt(currentAttrs.get(BANNER_ATTR_HEIGHT), 10, -1));
			
			String attrVal = (String) currentAttrs.get(BANNER_ATTR_ALIGN);
			if(attrVal != null) {
				banner.getJustification().setHorizontal(attrVal);
			}
			
			attrVal = (String) currentAttrs.get(BANNER_ATTR_VALIGN);
			if(attrVal != null) {
				banner.getJustification().setVertical(attrVal);
			}
			
			String operation = getString(currentAttrs.get(MENU_ATTR_OP));
			banner.setOperation(replaceVal(operation));
			
			String trackingId = (String) currentAttrs.get(HDR_FTR_ID);
			
			if (trackingId != null)
				banner.setTrackingId(trackingId);
			//if the path is empty, and we don't have a tracking id, enable ad
			//display
			else if (StringUtils.isBlank(text))
				banner.enableAdDisplay();
		}
		else if(ELEM_TITLE.equals(qName)) {
			String title = bind(text);
			getSpecs().setTitle(title);
		}
		else if(ELEM_ARGS.equals(qName)) {
			// Names are matched with argVals by position, so "$a,$b" with values [1, 2] maps $a to
			// 1 and $b to 2; argVals needs at least as many entries as there are names.
			StringTokenizer argNameTokenizer = new StringTokenizer(text, ",");
			int idx = 0;
			while(argNameTokenizer.hasMoreTokens()) {
				String argName = argNameTokenizer.nextToken();
				argValMap.put(argName, argVals.elementAt(idx));
				argNames.addElement(argName);
				idx++;
			}
		} else if (ELEM_DATASRC.equals(qName)) {
			// A blank file name leaves any earlier dataSrcParser in place.
			String dsFile = replaceVariables(text);
			if (StringUtils.isNotBlank(dsFile)) {
				InputStream dsFileStream = getFileSystemService()
						.getFile(dsFile);
				dataSrcParser = new DataSourceParser();
				dataSrcParser.parse(dsFileStream);
			}
		}
		else if(!BASE_ELEMENTS.contains(qName)) {
			handleEndElement(qName, text);
		}
	}
	
	protected IApplicationCore getApplicationCore() {
		return this.applicationCore;
	}
	
	protected Hashtable getArgValMap() {
		return this.argValMap;
	}
	
	/**
	 * True only for "true" in any letter case; null gives false.
	 */
	protected boolean getBoolean(Object value) {
		return Boolean.TRUE.toString().equalsIgnoreCase(getString(value));
	}
	
	protected IFileSystemService getFileSystemService() {
		return getApplicationCore().getFileSystemService();
	}
	
	public abstract BaseSpecs getInitializedSpecs();

	protected int getInt(Object value) {
		return getInt(value, 10);
	}
	
	protected int getInt(Object value, int radix) {
		return Integer.parseInt(value.toString(), radix);
	}

	/**
	 * Returns otherwise for null or unparsable input: getInt("12", 10, -1) is 12 and getInt("px",
	 * 10, -1) is -1.
	 */
	protected int getInt(Object value, int radix, int otherwise) {
		try {
			otherwise = (value == null) ? otherwise : getInt(value, radix);
		} catch (NumberFormatException nfe) {
			// we drop this exception on the floor. It's legal for us to parse
			// nulls so long
			// as we had a value to fall back on.
		}
		return otherwise;
	}
	
	protected abstract BaseSpecs getSpecs();
	
	/**
	 * Unmapped variables turn into an empty string through this.
	 */
	protected String getString(Object value) {
		return value == null ? "" : value.toString();
	}
	
	protected abstract void handleEndElement(String qName, String value);
	
	protected abstract void handleStartElement(String qName, Hashtable attrTable);
	
	/**
	 * Substitutes $-variables in an operation's argument list. With a delimiter, the text between
	 * the first '(' and the last ')' is rebuilt with that delimiter, unmapped variables become
	 * empty and arguments starting with $cur are kept. Without one, a single variable running from
	 * '$' to the last ')' is replaced only by a non-blank value: "nav:page($id)" with $id=7 gives
	 * "nav:page(7)".
	 */
	protected String replaceVal(String operation) {
		String newVal = operation;
		
		if(newVal != null && newVal.indexOf('$') > -1) {
			String delimToUse = null;
			StringBuffer sb = null;
			StringTokenizer tokenizer = null;
			
			int operationStart = newVal.indexOf('(');
			int operationStop = newVal.lastIndexOf(')');
			
			// "::" is chosen over "," when both appear.
			if(newVal.indexOf("::") > 0) {
				//the most correct delimiter
				delimToUse = "::";
			}else if(newVal.indexOf(",") > 0) {
				delimToUse = ",";
			}
			//else this could be a variable by itself
			
			if(delimToUse != null) {
				tokenizer = new StringTokenizer(newVal.substring(operationStart + 1, operationStop), delimToUse);
				sb = new StringBuffer(newVal.substring(0, operationStart + 1));
				
				while(tokenizer.hasMoreTokens()) {
					String arg = tokenizer.nextToken();
					if(arg.indexOf('$') == 0 && !arg.startsWith("$cur")) {
						String argVal = getString(argValMap.get(arg));
						sb.append(argVal);
					}else {
						sb.append(arg);
					}
					// The delimiter goes between arguments: "f($a,b)" with $a=1 gives "f(1,b)".
					if(tokenizer.hasMoreTokens()) {
						sb.append(delimToUse);
					}
				}
				// Everything from the last ')' on is copied unchanged.
				sb.append(newVal.substring(operationStop));
				newVal = sb.toString();
			}else {
				int stateVarIdx = newVal.indexOf("$");
				if(stateVarIdx > -1) {
					int endIdx = newVal.lastIndexOf(')');
					if(endIdx > -1) {
						if(stateVarIdx < endIdx) {
							String stateVar = newVal.substring(stateVarIdx, endIdx);
							String stateVal = getString(argValMap.get(stateVar));
							// An unmapped or blank value leaves the variable text in place, unlike
							// the delimited branch.
							if (StringUtils.isNotBlank(stateVal)) {
								sb = new StringBuffer(newVal.substring(0, stateVarIdx));
								sb.append(stateVal);
								sb.append(newVal.substring(endIdx));
								newVal = sb.toString();
							}
						}
					}
				}
			}
		}
		
		return newVal;
	}
	
	/**
	 * Replaces only the first occurrence of target, so ("a-b-c", "-", "+") gives "a+b-c".
	 */
	protected String replaceVal(String value, String target, String replacement) {
		// Null is returned as null, and a missing target leaves the string unchanged.
		String str = value;
		
		if(str != null) {
			
			int idx = str.indexOf(target);
			if(idx > -1) {
				StringBuffer sb = new StringBuffer();
				sb.append(str.substring(0, idx));
				sb.append(replacement);
				sb.append(str.substring(idx + target.length()));
				str = sb.toString();
			}
			
		}
		
		return str;
	}
	
	/**
	 * Applied to every attribute value and to data source names. With both '(' and ')', each
	 * comma-separated argument containing '$' (other than $cur in any case) is replaced when its
	 * value is not blank: "page($a,x)" with $a=5 gives "page(5,x)". Only text up to the last ')'
	 * is kept; without parentheses the whole value goes through bind.
	 */
	protected String replaceVariables(String value) {
		if (value == null) value = "";
		StringBuffer sb = new StringBuffer();
		
		int operationStart = value.indexOf('(');
		int operationStop = value.lastIndexOf(')');
		
		if(operationStart != -1 && operationStop != -1) {
			StringTokenizer tokenizer = new StringTokenizer(value.substring(operationStart + 1, operationStop), ",");
			
			boolean newVal = true;
			sb.append(value.substring(0, operationStart)).append("(");
			while(tokenizer.hasMoreTokens()) {
				if(!newVal) {
					sb.append(",");
				}
				String arg = tokenizer.nextToken();
				if (arg.indexOf("$") > -1 && !"$cur".equalsIgnoreCase(arg)) {
					String argVal = getString(argValMap.get(arg));
					if (StringUtils.isNotBlank(argVal)) {
						arg = argVal;
					}
				}
				sb.append(arg);
				
				newVal = false;
			}
			sb.append(")");
		} else {	
			sb.append(bind(value));
		}
		
		// When the built text is empty the input is returned instead: null input yields an empty
		// string, and a value that bind reduces to nothing comes back unchanged.
		return (sb.length() > 0) ? sb.toString() : value;
	}
	
	@Override
	public void setApplicationCore(IApplicationCore appCore) {
		this.applicationCore = appCore;
	}
	
	protected void setArgValMap(Hashtable argValMap) {
		this.argValMap = argValMap;
	}
	
	/**
	 * Must be called before the args element ends, since that element pairs names with these
	 * values by index; the values are also stored on the specs.
	 */
	public void setArgVals(Vector argVals) {
		this.argVals = argVals;
		getSpecs().setArgVals(argVals);
	}
	
	public void setFormDescriptor(String formDescriptor) {
		getSpecs().setFormDescriptor(formDescriptor);
	}
	
	public void setTrackingId(String viewId) {
		getSpecs().setTrackingId(viewId);
	}
	
	public void startElement(String qName, Attributes attrs) {
		// currentAttrs is reset for every element, and each attribute value passes through
		// replaceVariables before it is stored.
		currentAttrs = null;
		
		if(attrs != null) {
			currentAttrs = new Hashtable();
				
			for(int i = 0; i < attrs.getLength(); i++) {
				String attrName = attrs.getLocalName(i);
				String attrVal = attrs.getValue(i);
				attrVal = replaceVariables(attrVal);
				currentAttrs.put(attrName, attrVal);
			}
		}
		
		if(ELEM_MENUITEM.equals(qName)) {
			String operation = getString(currentAttrs.get(MENU_ATTR_OP));
			String text = getString(currentAttrs.get(MENU_ATTR_TEXT));
			
			// Menu items keep the op as read here; updateMenuDetails resolves it again later.
			MenuDetail menuDetail = new MenuDetail(text, operation);
			getSpecs().getMenuDetails().addElement(menuDetail);
		}
		else if(ELEM_BUTTON.equals(qName)) {
			String text = (String) currentAttrs.get(MENU_ATTR_TEXT);
			String operation = (String) currentAttrs.get(MENU_ATTR_OP);
			MenuDetail menuDetail = new MenuDetail(text, operation);
			getSpecs().setButton(menuDetail);
		}
		else if(ELEM_CONTENT.equals(qName)) {
			if(currentAttrs.get(CONTENT_BGCOL_ATTR) != null) {
				// Colours are plain hex with no prefix, so bgColor "FF0000" gives 16711680.
				getSpecs().setBgColor(Integer.parseInt(((String) currentAttrs.get(CONTENT_BGCOL_ATTR)), HEX_RADIX));
			}
			
			if(currentAttrs.get(CONTENT_FGCOL_ATTR) != null) {
				getSpecs().setFgColor(Integer.parseInt(((String) currentAttrs.get(CONTENT_FGCOL_ATTR)), HEX_RADIX));
			}
		}
		else if(ELEM_UPDATE.equals(qName)) {
			getSpecs().setAutoUpdateURL((String) currentAttrs.get(AUTO_UPDATE_URL));
			// A missing or non-numeric freq becomes 0.
			int updateTime = 0;
			try {
				updateTime = Integer.parseInt((String) currentAttrs.get(AUTO_UPDATE_TIME));
			}catch(Exception ignore) {}
			getSpecs().setAutoUpdateFrequency(updateTime);
		}
		else if(!BASE_ELEMENTS.contains(qName)) {		
			handleStartElement(qName, currentAttrs);
		}
	}
	
	/**
	 * Runs replaceVal over every stored menu operation in place, using argValMap as it stands when
	 * this is called.
	 */
	protected void updateMenuDetails() {
		Vector menuDetails = getSpecs().getMenuDetails();
		
		for(int idx = 0; idx < menuDetails.size(); idx++) {
			MenuDetail md = (MenuDetail) menuDetails.elementAt(idx);
			
			String newVal = replaceVal(md.getOperation());
			md.setOperation(newVal);
		}
	}
}
