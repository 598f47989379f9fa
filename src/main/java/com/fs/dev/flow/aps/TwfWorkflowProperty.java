/*
 * Implements FlowProperty with no storage at all: every getter returns a fixed default (false,
 * null, 0 or 0.0) whatever the key, and every setter, remove and init accept their arguments and
 * do nothing. A value written through a setter can therefore never be read back, and exists and
 * isSettable report false for every key.
 */
package com.fs.dev.flow.aps;

import com.fs.dev.flow.interfaces.FlowProperty;
import com.opensymphony.module.propertyset.PropertyException;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class TwfWorkflowProperty implements FlowProperty
{

  /**
   * Reports false for any key, matching the getters, which never hold a value.
   */
  public boolean exists(String key)
      throws RuntimeException
  {
    return false;
  }

  public Object getAsActualType(String key)
      throws RuntimeException
  {
    return null;
  }

  public boolean getBoolean(String key)
      throws RuntimeException
  {
    return false;
  }

  public byte[] getData(String key)
      throws RuntimeException
  {
    return null;
  }

  public Date getDate(String key)
      throws RuntimeException
  {
    return null;
  }

  public double getDouble(String key)
      throws RuntimeException
  {
    return 0.0D;
  }

  public int getInt(String key)
      throws RuntimeException
  {
    return 0;
  }

  /**
   * All four getKeys forms return null rather than an empty collection, so a caller iterating the
   * result must check for null first.
   */
  public Collection getKeys()
      throws RuntimeException
  {
    return null;
  }

  public Collection getKeys(int type)
      throws RuntimeException
  {
    return null;
  }

  public Collection getKeys(String prefix)
      throws RuntimeException
  {
    return null;
  }

  public Collection getKeys(String prefix, int type)
      throws RuntimeException
  {
    return null;
  }

  public long getLong(String key)
      throws RuntimeException
  {
    return 0L;
  }

  public Object getObject(String key)
      throws RuntimeException
  {
    return null;
  }

  public Properties getProperties(String key)
      throws RuntimeException
  {
    return null;
  }

  public String getString(String key)
      throws RuntimeException
  {
    return null;
  }

  public String getText(String key)
      throws RuntimeException
  {
    return null;
  }

  /**
   * Returns 0 for every key and, unlike the other getters, declares PropertyException, though it
   * never throws it.
   */
  public int getType(String key)
      throws PropertyException
  {
    return 0;
  }

  public Document getXML(String key)
      throws RuntimeException
  {
    return null;
  }

  /**
   * Ignores both maps, so no configuration changes what the other methods return.
   */
  public void init(Map config, Map args)
  {
  }

  public boolean isSettable(String key)
  {
    return false;
  }

  public void remove()
      throws RuntimeException
  {
  }

  public void remove(String key)
      throws RuntimeException
  {
  }

  public void setAsActualType(String key, Object value)
      throws RuntimeException
  {
  }

  /**
   * Setters discard the value, so a following getBoolean on the same key still returns false.
   */
  public void setBoolean(String key, boolean value)
      throws RuntimeException
  {
  }

  public void setData(String key, byte[] value)
      throws RuntimeException
  {
  }

  public void setDate(String key, Date value)
      throws RuntimeException
  {
  }

  public void setDouble(String key, double value)
      throws RuntimeException
  {
  }

  public void setInt(String key, int value)
      throws RuntimeException
  {
  }

  public void setLong(String key, long value)
      throws RuntimeException
  {
  }

  public void setObject(String key, Object value)
      throws RuntimeException
  {
  }

  public void setProperties(String key, Properties value)
      throws RuntimeException
  {
  }

  public void setString(String key, String value)
      throws RuntimeException
  {
  }

  public void setText(String key, String value)
      throws RuntimeException
  {
  }

  public void setXML(String key, Document value)
      throws RuntimeException
  {
  }
}
