package inet;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
	Properties class that simplifies usage of applet parameters and various
	configuration and status variables.
	<p>
	The only data entry added is some strings used in the menus
	<P>
	@see Emul#Emul
 */
class Constants extends Properties {
	/**
	 * Must stay above the string constants, because their initializers call addToProps, which
	 * writes into defs while the class initializes. Every instance uses defs as its defaults, so
	 * lookups fall back to it.
	 */
	static Properties defs= new Properties();

	/**
	 * Each constant holds the key, not the text. The one-argument addToProps stores the key as its
	 * own default value, so getS(Label_host) gives "Host to log on to" until a loaded file
	 * overrides it.
	 */
	public static final String
		// These register stuff for translation to other languages,
		// and come in three flavours, one for when the translated 
		// string takes same position as the English one, in which 
		// case you just have to do (nothing but) replace the right side
		// of the addToProps() call,
		// another when the strings have been moved around to fit other languages.
		// Then you just pick up the strings and may have to be a bit clever.
		// Then there is the case of file names/dir names and such,
		// where you may need to modify file names and such,
		// so they wont conflict with the English version.
		Connect_title = addToProps("Enter connection parameters"),
		Connect_remport = addToProps("remport", "23"),
		Connect_remhost = addToProps("remhost", ""),

		KeyMap_title = addToProps("Setup for keybord mappings"),
		CurSpeed_title = addToProps("Set cursor speed"),
		Setup_title = addToProps("General setup options"),
		
		Label_ENVal = addToProps("Enter new values"),
		Label_presKey = addToProps("Press any key"),
		Label_curAss = addToProps("Current assignment"),
		Label_mapTo = addToProps("map to"),
		Label_mapToH = addToProps("in hex"),
		Label_func = addToProps("function"),
		Label_host = addToProps("Host to log on to"),
		Label_port = addToProps("Remote port number"),
		Mes_HostNotFound = addToProps("Inet cannot establish a connection to the specified host and port."),
		Mes_ConFailed = addToProps("Connection failed"),
		
		ConNotS_title = addToProps("ConNotS.title", "Settings not saved - "),
		ConNotS_Mes = addToProps("ConNotS.Mes", "Do you want to save your settings?"),

		Screen_rows = addToProps("Screen.rows", "24"),
		Screen_cols = addToProps("Screen.cols", "80"),
		Screen_pages = addToProps("Screen.pages", "6"),

		F_FACE = addToProps("Screen.fontface", "Courier"),
		F_SIZE = addToProps("Screen.fontsize", "13"),

		SET_LOAD = addToProps("Load settings"),
		SET_SAVE = addToProps("Save settings"),
		SET_TITLE = addToProps("Settings for Inet java terminal emulators"),
		
		ok = addToProps("Ok"),
		cancel = addToProps("Cancel"),
		yes = addToProps("Yes"),
		no = addToProps("No"),
		retry = addToProps("Retry"),
		done = addToProps("Done"),
		clear = addToProps("Clear"),
		assign = addToProps("Assign");



	/*
		Property handling helpers:
		-This class is an extension of Propperties, but it contains certain
		 helpers that simplify loading, saving and retrieving data from the property
		 values.
		-defs is a static object containing known constants used
		 as default values for variables and keys.

	 */

	private boolean modified= false;
		private String pathname;

	/**
		Save configuration as (intended when setting up):
		<ul><li>
		present user with file save dialog,
		</li><li>
		get result, save.
		</li></ul>
		<!-- FILE -->
		@param cFrame the parent frame that this dialog belongs to
		@return 0 on success, -1 on failure
		@see #save
	 */
	int saveAs(Frame cFrame) {
		try {
			FileDialog dialog= new FileDialog(cFrame, getS(SET_SAVE), FileDialog.SAVE);
			dialog.show();
			// A null file name means the dialog was cancelled.
			if (null == dialog.getFile())
				return -1;
			pathname= dialog.getDirectory()+ dialog.getFile();
			save();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
		retrieves a boolean value under the specified key
		without error checking

		@param key the property key to retrieve under
		@return true, unless the value is 0 or null

	 */
	boolean getB(String key) {
		String s= getProperty(key);
		// Any value other than "0", including "" or "false", reads as true.
		return null != s && !"0".equals(s);
	}
	/**
		stores the boolean b under key k

		@param k the key to save under
		@param v the boolean value to save

	 */
	void setB(String k, boolean v) { put(k, v ? "1" : "0"); }

	/**
	 * Writes into the shared static defs, so every instance sees the value as a default, and
	 * modified is not set.
	 */
	void defPut(String k, String v) { defaults.put(k, v); }
	void put(String k, String v) { modified= true; super.put(k, v); }

	/**
		default, empty constructor
	 */
	Constants() { super(defs); }

	/**
		creates an object read from the specified resource

		@param name the resource file to read from
	 */
	Constants(String name) {
		super(defs);
		InputStream stream;
		try {
			// A missing resource makes load fail, and the instance then holds only the defaults.
			load(stream= getClass().getResourceAsStream(name));
			stream.close();
		} catch (Exception e) {
			// if this causes an exception, it's not important to us!
		}
	}

	/**
		creates a property set from the specified url

		@param codebase the base-url the code resides at
		@param name the file to read
	 */
	Constants(URL codebase, String name) {
		super(defs);
		URL url;
		try {
			// pathname is set before the stream is opened, so it is kept even when reading fails.
			pathname= (url= new URL(codebase, name)).getHost()+ url.getFile();
			InputStream stream= url.openStream();
			try {
				load(stream);
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			// if this causes an exception, it's not important to us!
		}
	}

	/**
		As we have the properties entries as variables, this
		creates these keys with the string as value
		
		@param name the key/value to be added to the default props
		@return the name passed, for convenience
	 */
	static String addToProps(String name, String value) {
		defs.put(name, value);
		return(name);
	}
	static String addToProps(String name) {
		defs.put(name, name);
		return(name);
	}

	/**
		stores the hex-representation of i at key k

		@param k the key to save under
		@param i the integer to save, saved as hex with prepended "0x"
	 */
	void setH(String k, int i) { put(k, "0x"+Integer.toHexString(i)); }

	/**
		separates the string into tokens, and convert these to hex-ints
		splits on spaces, commas, semicolon, periods or tabs.
		
		@param s the string to convert
	 */
	static int[] getIntsFromHexString(String s) {
		try {
			StringTokenizer st= new StringTokenizer(s, " ,;.\t");
			int[] ret= new int[st.countTokens()];
			for (char i= 0; i<ret.length; i++) {
				// ignore all errors when decoding tokens!
				try {
					// Unreadable tokens become 0, so the array always has one slot per token.
					ret[i]= Integer.parseInt(st.nextToken(), 16);
				} catch (NumberFormatException n) {
					ret[i]= 0;
				}
			}
			return(ret);
		} catch (Exception e) {
			// Reached when s is null, so a missing key makes getIntArray return null rather than
			// an empty array.
			return(null);
		}
	}

	String getS(String key) { return getProperty(key); }
	String getS(String key, String def) {
		String s= getS(key);
		if (null == s)
			return def;
		else
			return s;
	}
	void setS(String k, String v) { put(k, v); }

	/**
		Loads a set of configuration as:
		<ul><li>
		present user with file open dialog,
		</li><li>
		get result, open, load.
		</li></ul>
		<!-- FILE -->
		@param cFrame the parent frame that this dialog belongs to
		
		@see #save
	 */
	void load(Frame cFrame) {
		try {
			FileDialog dialog= new FileDialog(cFrame, getS(SET_LOAD), FileDialog.LOAD);
			dialog.show();
			if (null == dialog.getFile())
				return;
			InputStream is= new FileInputStream(dialog.getDirectory()+ dialog.getFile());
			try {
				// Properties.load stores through put(Object, Object), not the put(String, String)
				// of this class, so loaded entries leave modified unchanged. pathname is not
				// updated either.
				load(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// if this causes an exception, it's not important to us!
		}
	}

	private void save() throws Exception {
		OutputStream os= new FileOutputStream(pathname);
		save(os, getS(SET_TITLE));
		os.close();
		modified= false;
	}
	/**
		save entire settings group
		makes a simple try to save at current location,
		if that fails, presents the user with a filedialog
		
		@param cFrame	The master frame that this data pertains to,
		used to set parent for save dialog.
		@return 0 on success, -1 on failure
		@see #load, #saveAs */
	int save(Frame cFrame) {
		try {
			// Throws when pathname was never set or cannot be written; either way the user is then
			// asked for a file.
			save();
			return 0;
		} catch (Exception e) {
			return(saveAs(cFrame));
		}
	}

	/**
		retrieves an integer under the specified key

		@param key the property key to retrieve under
		@return the integer, or -1 in case of error

	 */
	int getI(String key) {
		try {
			// decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "31", "0x1F" and
			// "#1F" all give 31.
			return Integer.decode(getProperty(key)); 
		} catch (Exception e) {
			return -1;
		}
	}
	/**
		retrieves an integer under the specified key
		If the value is not readable, or doesn't exist
		the default is returned

		@param key the property key to retrieve under
		@param def the default value to use (if no value exists)
		@return the integer

	 */
	int getI(String key, int def) {
		int i= getI(key);
		// A stored -1 cannot be told apart from a missing or unreadable value, so it also yields
		// def.
		if (-1 == i)
			return def;
		else
			return i;
	}
	/**
		stores the integer i at key k

		@param k key under which to store
		@param i int to store
	 */
	void setI(String k, int i) { put(k, ""+i); }
	
	/**
		retrieves an integer-array data as a hex-string under the specified key

		@param key the key to get data for
		@return the retrieved int-array, or null if not found
	 */
	int[] getIntArray(String key) { return getIntsFromHexString(getProperty(key)); }
	int[] getIntArray(String key, int[] def) {
		int[] ret= getIntArray(key);
		if (null == ret)
			return def;
		else
			return ret;
	}

	/**
		retrieves all properties with a certain prefix, stripped of this prefix
		<p>
		For the prefix of Screen., the string "Screen.fontsize" would be stored
		as "fontsize".
		
		@param prefix the prefix that the keys must begin with
		@return a set of properties with matching entries
	 */
	Constants getGroup(String prefix) {
		// The +1 also drops the separator after the prefix: prefix "Screen" turns
		// "Screen.fontsize" into "fontsize". propertyNames includes the defaults, so matching
		// default entries are copied too.
		int length= prefix.length()+ 1;
		Constants ret= new Constants();
		Enumeration e= propertyNames();
		String s;
		while (e.hasMoreElements()) {
			if ((s= (String) e.nextElement()).startsWith(prefix)) {
				ret.put(s.substring(length), getProperty(s));
			}
		}
		return ret;
	}

	/**
	 * Every value is followed by a space, which getIntsFromHexString treats as a separator: {0x1b,
	 * 255} gives "1b ff ".
	 */
	public static String getHexStringFromInts(int[] ints) {
		StringBuffer hex= new StringBuffer();
		for (char i=0; i<ints.length; i++) {
			hex.append(Integer.toHexString(ints[i]))
			.append(' ');
		}
		return new String(hex);
	}
	boolean isModified() { return modified; }

	public static String getKeyStateString(int mods, int key) {
		String m= KeyEvent.getKeyModifiersText(mods);
		String k= KeyEvent.getKeyText(key);
		// Drops the empty side: no modifiers gives just the key text, key 0 gives just the
		// modifiers, and otherwise the result looks like "Shift+A".
		if (0 == mods)
			return k;
		else if (0 == key)
			return m;
		else
			return m+ "+"+ k;
	}
	/**
		removes the key, marking the set as modified if it was present

		@param s attribute to remove
	 */
	void remove(String s) {
		if (containsKey(s)) {
			modified= true;
			super.remove(s);
		}
	}
}
