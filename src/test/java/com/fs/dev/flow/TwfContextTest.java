/*
 * Checks TwfContext both through JNDI and directly: with TwfInitialContextFactoryBuilder
 * installed, an object bound through one InitialContext is found through another, and the naming
 * methods refuse a missing or already bound name, including on either side of rename.
 */
package com.fs.dev.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.spi.NamingManager;

import org.junit.Test;

public class TwfContextTest {

    @Test
    public void anObjectBoundThroughOneInitialContextIsFoundThroughAnother() throws Exception {
        // NamingManager accepts a builder only once per JVM and throws IllegalStateException on a
        // second call.
        NamingManager.setInitialContextFactoryBuilder(new TwfInitialContextFactoryBuilder());
        new InitialContext().bind("flow/name", "WFOPA");
        assertEquals("WFOPA", new InitialContext().lookup("flow/name"));
    }

    @Test
    public void missingAndAlreadyBoundNamesAreRefused() throws Exception {
        TwfContext context = new TwfContext();
        assertThrows(NameNotFoundException.class, () -> context.lookup("a"));
        context.bind("a", "1");
        assertThrows(NameAlreadyBoundException.class, () -> context.bind("a", "2"));
        context.bind("b", "2");
        // b is already taken, so this rename must fail and leave a bound.
        assertThrows(NameAlreadyBoundException.class, () -> context.rename("a", "b"));
        assertThrows(NameNotFoundException.class, () -> context.rename("c", "d"));

        // After a rename the old name is gone and the new one holds the same object.
        context.rename("a", "c");
        assertEquals("1", context.lookup("c"));
        assertThrows(NameNotFoundException.class, () -> context.lookup("a"));
        context.unbind("c");
        assertThrows(NameNotFoundException.class, () -> context.lookup("c"));
    }
}
