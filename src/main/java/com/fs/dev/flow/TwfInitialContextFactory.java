/*
 * Implements a JNDI InitialContextFactory that ignores the environment and hands out one
 * TwfContext. The context is created on the first call and reused for every later call on this
 * factory.
 */
package com.fs.dev.flow;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class TwfInitialContextFactory implements Serializable,InitialContextFactory {
	private Context context = null;

public TwfInitialContextFactory() {
	super();
}
public Context getInitialContext(Hashtable environment) throws NamingException {
	if (context == null)
		context = new TwfContext();

	return context;
}
}
