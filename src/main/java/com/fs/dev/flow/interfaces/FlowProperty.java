/*
 * Typed variable store keyed by string. Each value type has a getter and setter pair, and there
 * are key queries, existence checks and removal.
 */
package com.fs.dev.flow.interfaces;

import com.opensymphony.module.propertyset.PropertyException;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public interface FlowProperty {
    /**
     * Receives the persistent and transient maps. It is the only member that takes them.
     */
    void init(Map persistentVars, Map transientVars);

    Object getAsActualType(String key) throws RuntimeException;

    boolean getBoolean(String key) throws RuntimeException;

    byte[] getData(String key) throws RuntimeException;

    Date getDate(String key) throws RuntimeException;

    double getDouble(String key) throws RuntimeException;

    int getInt(String key) throws RuntimeException;

    long getLong(String key) throws RuntimeException;

    Properties getProperties(String key) throws RuntimeException;

    String getString(String key) throws RuntimeException;

    String getText(String key) throws RuntimeException;

    Object getObject(String key) throws RuntimeException;

    Document getXML(String key) throws RuntimeException;

    /**
     * The only member that declares the library's checked PropertyException. The others declare
     * unchecked RuntimeException, which callers need not catch.
     */
    int getType(String key) throws PropertyException;

    /**
     * Four overloads combine an optional prefix with an optional int rule. Without an argument,
     * every key is asked for.
     */
    Collection getKeys(String prefix, int rule) throws RuntimeException;

    Collection getKeys(String prefix) throws RuntimeException;

    Collection getKeys(int rule) throws RuntimeException;

    Collection getKeys() throws RuntimeException;

    boolean exists(String key) throws RuntimeException;

    /**
     * Declares no exception, unlike the typed setters.
     */
    boolean isSettable(String key);

    void remove(String key) throws RuntimeException;

    void remove() throws RuntimeException;

    void setAsActualType(String key, Object value) throws RuntimeException;

    void setBoolean(String key, boolean value) throws RuntimeException;

    void setData(String key, byte[] value) throws RuntimeException;

    void setDate(String key, Date value) throws RuntimeException;

    void setDouble(String key, double value) throws RuntimeException;

    void setInt(String key, int value) throws RuntimeException;

    void setLong(String key, long value) throws RuntimeException;

    void setProperties(String key, Properties value) throws RuntimeException;

    void setString(String key, String value) throws RuntimeException;

    void setText(String key, String value) throws RuntimeException;

    void setObject(String key, Object value) throws RuntimeException;

    void setXML(String key, Document value) throws RuntimeException;
}
