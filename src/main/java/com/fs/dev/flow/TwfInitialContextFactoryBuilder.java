/*
 * Implements a JNDI InitialContextFactoryBuilder that ignores the environment and returns one
 * TwfInitialContextFactory per builder, created on the first request. Contexts obtained through
 * the same builder therefore share one TwfContext.
 */
package com.fs.dev.flow;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

public class TwfInitialContextFactoryBuilder implements Serializable,InitialContextFactoryBuilder {
	private InitialContextFactory factory = null;

public TwfInitialContextFactoryBuilder() {
	super();
}
public InitialContextFactory createInitialContextFactory(Hashtable environment) throws NamingException {
	if (factory == null)
		factory = new TwfInitialContextFactory();

	return factory;
}
}
