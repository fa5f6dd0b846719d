package com.renbemex.uniplatform.utils;

import java.util.Hashtable;

/**
 * Collection of string utility methods
 * 
 */

public class StringUtils {

	public static final String EMPTY						= "";

	
	private StringUtils() {						// to prevent instantiation
	}
	
	/**
	 * Extracts parameters from the input string and puts them into the supplied hash table.<BR>
	 * If the temporary value at any stage is empty or null then no action takes place and the parsing continues.<BR>
	 * If the temporary value is not empty or null, then it is stored in the hash table along with its key.
	 * 
	 * By default any temporary value that is placed in the hash table overwrites the previous value.
	 * 
	 * @param inputString - the input string
	 * @param hashTable - the empty hash table with some predefined keys
	 * @param strictKeyMatch - if true, accept only predefined keys
	 */
	public static void extractParamsIntoMap( final String inputString, final Hashtable hashTable, final boolean strictKeyMatch ) {
		int startPtr = 0;
		// Input is key and value strings joined by "::". For example "a::1::b::::c::3" stores a=1
		// and c=3, and skips b because its value is empty.
		int endPtr = inputString.indexOf( "::", startPtr );
		
		// Stops when no further "::" is found or when a key would be empty, so input starting with
		// "::" stores nothing.
		while ( endPtr > startPtr ) {
			
			final String key = inputString.substring( startPtr, endPtr );
			
			startPtr = endPtr + 2;
			endPtr = inputString.indexOf( "::", startPtr );
			
			String value = null;

			// the very last key-value pair
			if ( endPtr < startPtr )  {
				value = inputString.substring( startPtr );
				// Sets startPtr to -1, equal to endPtr, which ends the loop.
				startPtr = endPtr;
			}
			else {
				if ( endPtr == startPtr ) {		// the value is empty
					value = null;
				}
				else {
					value = inputString.substring( startPtr, endPtr );
				}

				startPtr = endPtr + 2;
				endPtr = inputString.indexOf( "::", startPtr );
			}
			
			
			if ( key != null && value != null && value.length() > 0 ) {					// if key and value are not null and not empty
				if ( !strictKeyMatch || hashTable.containsKey( key ) ) {	// ok if strictKeyMatch is false or we have predefined key
					hashTable.put( key, value );
				}
			}
		}
	}
	
	
	/**
	 * Returns true if the argument string is empty or is null.
	 * 
	 * @param str	String to check for emptiness
	 * @return 		true if the argument String is empty or is null
	 */
	public static boolean isBlank( final String str ) {
		// Whitespace-only strings also count as blank.
		return ( str == null || EMPTY.equals( str.trim() ) );
	}
	
	
	/**
	 * Returns true if the argument string is not empty and is not null.
	 * 
	 * @param str	String to check for emptiness
	 * @return 		true if the argument String is not empty and is not null
	 */
	public static boolean isNotBlank( final String str ) {
		return !isBlank(str);
	}

	
	public static String padRight(String str, int length) {
	    StringBuffer sb = new StringBuffer(str);
	    // Never truncates, so a string already at or over length is returned unchanged.
	    while (sb.length() < length) {
	        sb.append(" ");
	    }        
	    return sb.toString();
	}


	/**
	 * Replaces characters from the argument string.
	 * 
	 * @param source starting string
	 * @param offset character start offset
	 * @param length number of characters to replace
	 * @param replacement replacement string
	 * @return new String with replaced characters
	 */
	public static String replace(String source, int offset, int length, String replacement ) {
		// Offset must not be negative. A blank source, or an offset at or past its end, returns
		// source unchanged, so this cannot append.
		if ( StringUtils.isNotBlank( source ) && source.length() > offset ) {
			StringBuffer sb = new StringBuffer();
			sb.append( source.substring( 0, offset ) );
			sb.append( replacement );
			// Replaced characters stop at the end of source, so replace("abcdef", 2, 10, "X")
			// gives "abX".
			sb.append( source.substring( Math.min( offset + length, source.length() ) ) );
			return sb.toString();
		}
		else {
			return source;
		}
	}

		
}
