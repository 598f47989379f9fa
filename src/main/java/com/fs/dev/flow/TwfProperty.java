/*
 * Holds one typed property entry, keyed by a global key and an item key, for an OpenSymphony
 * PropertySet store. Boolean, int, long and double values share numberValue as a Double, dates go
 * to dateValue and strings to stringValue. assignValues fills the matching field from a
 * PropertySet type code, and get converts it back.
 */
package com.fs.dev.flow;

import com.opensymphony.module.propertyset.InvalidPropertyTypeException;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.module.propertyset.PropertySet;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

public class TwfProperty implements Serializable {
	public String globalKey;
	public String itemKey;
	public int itemType;
	public String stringValue;
	public Timestamp dateValue;
	public float floatValue;
	public Double numberValue;

public TwfProperty(String globalKey,String itemKey,int itemType
		,String stringValue
		,Timestamp dateValue
		,float floatValue
		,Double numberValue) {
	this.globalKey = globalKey;
	this.itemKey = itemKey;
	this.itemType = itemType;
	this.stringValue = stringValue;
	this.dateValue = dateValue;
	this.floatValue = floatValue;
	this.numberValue = numberValue;
}
/**
 * Booleans are stored as 1.0 or 0.0, and ints and longs are widened to Double. A date is copied
 * into a new Timestamp. Types not listed change nothing, and itemType is not updated here.
 */
public void assignValues(int type,String key,Object value) {
	switch (type) {
		case PropertySet.BOOLEAN:
			Boolean boolVal = (Boolean)value;
			if (boolVal.booleanValue())
				this.numberValue = new Double(1);
			else
				this.numberValue = new Double(0);
			break;
		case PropertySet.DATE:
			Date date = (Date)value;
			this.dateValue = new Timestamp(date.getTime());
			break;
		case PropertySet.DOUBLE:
			this.numberValue = (Double)value;
			break;
		case PropertySet.INT:
			Integer i = (Integer)value;
			this.numberValue = new Double(i.intValue());
			break;
		case PropertySet.LONG:
			Long l = (Long)value;
			this.numberValue =  new Double(l.longValue());
			break;
		case PropertySet.STRING:
			this.stringValue = (String)value;
			break;
		default:
			break;
	}				
}
/**
 * The requested type must equal itemType, otherwise InvalidPropertyTypeException is thrown.
 */
public Object get(int propertyType) throws PropertyException {
	if (propertyType != this.itemType) {
		throw new InvalidPropertyTypeException();
	}

	switch (itemType) {
		case PropertySet.BOOLEAN:
			// Only a stored value of exactly 1 reads as true. INT and LONG truncate toward zero,
			// so 2.7 gives 2, while DATA and OBJECT always return null.
			return new Boolean((numberValue.intValue() == 1));
		case PropertySet.DATE:
			return this.dateValue;
		case PropertySet.DOUBLE:
			return this.numberValue;
		case PropertySet.INT:
			return new Integer(this.numberValue.intValue());
		case PropertySet.LONG:
			return new Long(this.numberValue.longValue());
		case PropertySet.STRING:
			return this.stringValue;
		case PropertySet.DATA:
			return null;
		case PropertySet.OBJECT:
			return null;
		default:
			throw new InvalidPropertyTypeException(this.getClass()+" doesn't support this type yet.");
	}
}
public String toString() {
	return super.toString()+"{"
			+this.globalKey+","
			+this.itemKey+","
			+this.itemType+","
			+this.stringValue+","
			+this.numberValue+","
			+this.floatValue+","
			+this.dateValue
			+"}";
}
}
