/*
 * Checks that a TwfProperty returns through get what assignValues stored for the same type, and
 * that asking get for a different type than the stored one throws InvalidPropertyTypeException.
 */
package com.fs.dev.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.opensymphony.module.propertyset.InvalidPropertyTypeException;
import com.opensymphony.module.propertyset.PropertySet;

import java.sql.Date;
import java.sql.Timestamp;

import org.junit.Test;

public class TwfPropertyTest {

    private static Object readBack(int type, Object value) throws Exception {
        TwfProperty property = new TwfProperty("global", "key", type, null, null, 0f, null);
        // The value is stored under the same type that get then asks for.
        property.assignValues(type, "key", value);
        return property.get(type);
    }

    @Test
    public void eachAssignedTypeReadsBack() throws Exception {
        assertEquals(Boolean.TRUE, readBack(PropertySet.BOOLEAN, Boolean.TRUE));
        assertEquals(Boolean.FALSE, readBack(PropertySet.BOOLEAN, Boolean.FALSE));
        // A java.sql.Date goes in and a Timestamp with the same milliseconds comes out; 86400000
        // ms is one day after the epoch.
        assertEquals(new Timestamp(86400000L), readBack(PropertySet.DATE, new Date(86400000L)));
        assertEquals(2.5, readBack(PropertySet.DOUBLE, 2.5));
        assertEquals(7, readBack(PropertySet.INT, 7));
        assertEquals(9L, readBack(PropertySet.LONG, 9L));
        assertEquals("text", readBack(PropertySet.STRING, "text"));
    }

    @Test
    public void anotherTypeThanTheStoredOneIsRefused() {
        // The property is built as INT, so asking for STRING must throw.
        TwfProperty property = new TwfProperty("global", "key", PropertySet.INT, null, null, 0f, 7.0);
        assertThrows(InvalidPropertyTypeException.class, () -> property.get(PropertySet.STRING));
    }
}
