// Stand-in for the maker's com.fs.bean.misc.KnSQL, which cannot be had: SQL text with named
// parameters written ?name, each bound as a JDBC parameter when the statement runs.
package com.fs.bean.misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class KnSQL {
	private StringBuffer sql = new StringBuffer();
	private Hashtable parameters = new Hashtable();
	private static final Object NULL = new Object();

public KnSQL() {
	super();
}
public KnSQL(String sql) {
	super();
	append(sql);
}
public void append(String text) {
	sql.append(text);
}
public void clear() {
	sql.setLength(0);
	parameters.clear();
}
public ResultSet executeQuery(Connection connection) throws SQLException {
	PreparedStatement statement = prepare(connection);
	statement.closeOnCompletion();
	return statement.executeQuery();
}
public int executeUpdate(Connection connection) throws SQLException {
	PreparedStatement statement = prepare(connection);
	try {
		return statement.executeUpdate();
	} finally {
		statement.close();
	}
}
/**
 * Turns each ?name outside a quoted literal into a JDBC ? and binds it from its parameter; a name
 * may stand more than once.
 */
protected PreparedStatement prepare(Connection connection) throws SQLException {
	StringBuffer text = new StringBuffer();
	Vector names = new Vector();
	boolean quoted = false;
	for (int i = 0; i < sql.length(); i++) {
		char c = sql.charAt(i);
		if (c == '\'') quoted = !quoted;
		text.append(c);
		if (c == '?' && !quoted) {
			int end = i + 1;
			while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) end++;
			names.addElement(sql.substring(i + 1, end));
			i = end - 1;
		}
	}
	PreparedStatement statement = connection.prepareStatement(text.toString());
	for (int i = 0; i < names.size(); i++) {
		Object value = parameters.get(names.elementAt(i));
		// A name with no value is left unbound, and the driver says so when the statement runs.
		if (value != null)
			statement.setObject(i + 1, value == NULL ? null : value);
	}
	return statement;
}
public void setParameter(String name, Object value) {
	parameters.put(name, value == null ? NULL : value);
}
public String toString() {
	return sql.toString();
}
}
