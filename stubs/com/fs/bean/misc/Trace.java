// Stand-in for the maker's com.fs.bean.misc.Trace, which cannot be had: hands debug messages and
// errors on to java.util.logging.
package com.fs.bean.misc;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Trace {
	private static final Logger logger = Logger.getLogger(Trace.class.getName());

public static void debug(Object message) {
	logger.fine(String.valueOf(message));
}
public static void error(Throwable error) {
	logger.log(Level.SEVERE, String.valueOf(error), error);
}
}
