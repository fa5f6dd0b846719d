package com.renbemex.uniplatform.utils;

import com.renbemex.uniplatform.services.IFileSystemService;

import java.util.Enumeration;
import java.util.Hashtable;

/** Simple property storage object. Serialized into single file.
 * 
 * Used as storage of global/persistent configuration parameters and variables.
 * 
 */
public class PropertyStorage {

    private String storageLocation;
    private Hashtable propMap = new Hashtable();

    /**
     * Shared by all instances, so it must be set before any instance calls deserialize or
     * serialize.
     */
    private static IFileSystemService fileSystemService;
    
    private static final String PROPSEPARATOR = "\n";

    private PropertyStorage() {
    }

    public PropertyStorage(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public static void setFileSystemService(IFileSystemService fileSystemService) {
        PropertyStorage.fileSystemService = fileSystemService;
    }

    /** Initialises internal storage from file. Old state is discarded.
	 * 
	 */
    public void deserialize() {
        byte[] source = fileSystemService.getFileBytes(storageLocation);
        // A missing file leaves the current properties untouched instead of clearing them.
        if (source != null) {
            propMap.clear();

            String content = new String(source);
            StringTokenizer st = new StringTokenizer(content, PROPSEPARATOR);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                StringTokenizer tokenParts = new StringTokenizer(token, "=");
                String name = tokenParts.next();
                String value = tokenParts.next();
                // A later line with the same name overwrites an earlier one.
                propMap.put(name, value);
            }
        }
    }

    /** Returns named property.
	 * 
	 * @param key	Name of property
	 * @return		Value of property
	 */
    public String getValue(String key) {
        return (String)propMap.get(key);
    }

    /** Serializes current state into corresponding storage file.
	 * 
	 */
    public void serialize() {
        // Entries are written in Hashtable enumeration order, not in the order they were set.
        Enumeration en = propMap.keys();
        StringBuffer buffer = new StringBuffer();
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            buffer.append(obj).append("=").append(propMap.get(obj)).append(PROPSEPARATOR);
        }
        // Uses the platform default charset, the same one new String(source) uses in deserialize.
        byte[] data = buffer.toString().getBytes();

        fileSystemService.saveFile(storageLocation, data);
    }

    /** Sets named property.
	 * 
	 * @param key	Name of property
	 * @param value	Value of property
	 */
    public void setValue(String key, String value) {
        // Hashtable rejects null keys and values, so both must be non-null.
        propMap.put(key, value);
    }
}
