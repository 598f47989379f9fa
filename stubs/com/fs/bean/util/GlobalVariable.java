// Stand-in for the maker's com.fs.bean.util.GlobalVariable, which cannot be had: global variables
// are read from system properties, and the encoding is the platform charset.
package com.fs.bean.util;

import java.nio.charset.Charset;

public class GlobalVariable {

public static Object getVariable(String name) {
	return System.getProperty(name);
}
public static String getEncoding() {
	return Charset.defaultCharset().name();
}
}
