// Stand-in for the maker's com.fs.bean.misc.DBConnection, which cannot be had: opens JDBC
// connections through DriverManager with the url, user and password of dbconnection.properties,
// each key overridable by a system property of the same name.
package com.fs.bean.misc;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class DBConnection {
	private static Properties settings = null;

public static Connection getConnection() throws Exception {
	return getConnection(null);
}
/**
 * A named connection reads name.db.url, name.db.user and name.db.password, falling back to the
 * default db.url, db.user and db.password.
 */
public static Connection getConnection(String name) throws Exception {
	String prefix = name == null ? "" : name + ".";
	return DriverManager.getConnection(getSetting(prefix, "db.url"), getSetting(prefix, "db.user"),
		getSetting(prefix, "db.password"));
}
protected static String getSetting(String prefix, String key) throws Exception {
	String value = System.getProperty(prefix + key, getSettings().getProperty(prefix + key));
	if (value == null && !prefix.equals(""))
		return getSetting("", key);
	return value;
}
protected static synchronized Properties getSettings() throws Exception {
	if (settings == null) {
		Properties props = new Properties();
		InputStream is = DBConnection.class.getResourceAsStream("/dbconnection.properties");
		if (is != null) {
			props.load(is);
			is.close();
		}
		settings = props;
	}
	return settings;
}
}
