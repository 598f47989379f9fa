/*
 * Holds a workflow hierarchy of roles, users and groups in three maps keyed by id, plus an
 * optional map of users on leave, and fills them from an XML document or from database tables.
 * Both constructors first try to load an XML resource. Later load calls add to the same maps
 * rather than clearing them, so a key seen again replaces its earlier entry. The database path
 * reads the header row, groups, roles, users, role links, contact details, group steps and current
 * leavers in that order, then drops users that have no roles. toXML() and save() write the groups,
 * roles and users back as XML under one hierarchy root.
 */
package com.fs.dev.flow;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TwfHierarchy implements Serializable {
	private String hierarchyId = null;
	private String hierarchyName = "";
	private String fileName = null;
	/**
	 * These maps are created on first access by their getters. Roles, users and groups are keyed
	 * by their ids. Leavers are keyed by user id and hold the same user objects found in users.
	 */
	private Hashtable roles;
	private Hashtable users;
	private Hashtable groups;
	private Hashtable leavers;

public TwfHierarchy() {
	super();
	init();
}
/**
 * The id set here is replaced by the root's id attribute when init() finds and parses the XML
 * resource.
 */
public TwfHierarchy(String id) {
	super();
	setHierarchyId(id);
	init();
}
/**
 * Escapes a value for an XML attribute or text, so that load() reads back what toXML() wrote; null
 * is written as "null".
 */
static String escape(Object value) {
	return String.valueOf(value).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&apos;");
}
public TwfGroup findGroup(String groupId) {
	if (groupId == null)
		return null;
	return (TwfGroup)getGroups().get(groupId);
}
/**
 * Unlike the other finders this checks the field directly, so a lookup before any leaver load
 * returns null without creating the map.
 */
public TwfUser findLeaver(String userId) {
	if (userId == null)
		return null;
	if (this.leavers == null)
		return null;
	return (TwfUser)getLeavers().get(userId);
}
public TwfRole findRole(String roleId) {
	if (roleId == null)
		return null;
	return (TwfRole)getRoles().get(roleId);
}
public TwfUser findUser(String userId) {
	if (userId == null)
		return null;
	return (TwfUser)getUsers().get(userId);
}
/**
 * Scans the group's user list in order and returns the first entry whose user id equals userId. It
 * returns null when the group is unknown or no entry matches.
 */
public TwfUser findUserInGroup(String userId,String groupId) {
    TwfGroup group = findGroup(groupId);
    if (group != null) {
        int isz;
        Vector users = group.getUsers();
        isz = users.size();
        for (int i=0;i<isz;i++) {
            TwfUser user = (TwfUser)users.elementAt(i);
            if (user != null) {
                if (user.getUser().equals(userId))
                    return user;
            }
        }
        return null;
    } else {
        return null;
    }
}
public String getFileName() {
	return fileName;
}
/**
 * The map is created lazily, so callers never get null. The live field is returned, so changes
 * made by callers alter the hierarchy itself.
 */
public Map getGroups() {
	if (groups == null) {
		groups = new Hashtable();
	}
	return groups;
}
public String getHierarchyId() {
	return hierarchyId;
}
public String getHierarchyName() {
	return hierarchyName;
}
public Map getLeavers() {
	if (leavers == null) {
		leavers = new Hashtable();
	}
	return leavers;
}
public Map getRoles() {
	if (roles == null) {
		roles = new Hashtable();
	}
	return roles;
}
public Map getUsers() {
	if (users == null) {
		users = new Hashtable();
	}
	return users;
}
/**
 * Loads the hierarchy XML named by the "hierarchy" system property, default "hierarchy.xml".
 */
protected void init() {
    try {
        // When no resource is found, openResource returns null and load returns at once, leaving
        // the maps empty. Parse errors are printed and swallowed, so construction still succeeds.
        load(openResource(System.getProperty("hierarchy","hierarchy.xml")));
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}
/**
 * Opens the named resource, trying in order a URL, the context class path, a leading slash, then
 * META-INF; the first stream found wins, and null means none was found.
 */
public static InputStream openResource(String name) {
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    InputStream is = null;
    // Only names containing ":/" are tried as URLs. A failed open falls through to the class path
    // lookups below.
    if ((name != null) && (name.indexOf(":/") > -1)) {
        try {
            URL url = new URL(name);
            is = url.openStream();
        } catch (Exception e) {} // we might not find resource here
    }
    if (is == null) {
        try {
            is = classLoader.getResourceAsStream(name);
        } catch (Exception e) {} // we might not find resource here
    }
    if (is == null) {
        try {
            is = classLoader.getResourceAsStream("/"+name);
        } catch (Exception e) {} // we might not find resource here
    }
    if (is == null) {
        try {
            is = classLoader.getResourceAsStream("META-INF/"+name);
        } catch (Exception e) {} // we might not find resource here
    }
    if (is == null) {
        try {
            is = classLoader.getResourceAsStream("/META-INF/"+name);
        } catch (Exception e) {} // we might not find resource here
    }
    return is;
}
/**
 * Only direct element children named "group" are read; text, comments and other elements are
 * skipped. A repeated group id replaces the earlier entry, and initRoles and initUsers follow the
 * same rules for "role" and "user".
 */
protected void initGroups(Element root) {
	TwfGroup group;
	NodeList children = root.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
		Node child = children.item(i);
		if (child.getNodeType() != Node.ELEMENT_NODE)
			continue;
		if (child.getNodeName().equals("group")) {
			group = new TwfGroup((Element)child,this);
			getGroups().put(group.getGroupId(),group);
		}
	}
}
protected void initRoles(Element root) {
	TwfRole role;
	NodeList children = root.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
		Node child = children.item(i);
		if (child.getNodeType() != Node.ELEMENT_NODE)
			continue;
		if (child.getNodeName().equals("role")) {
			role = new TwfRole((Element)child,this);
			getRoles().put(role.getRoleId(),role);
		}
	}
}
protected void initUsers(Element root) {
	TwfUser user;
	NodeList children = root.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
		Node child = children.item(i);
		if (child.getNodeType() != Node.ELEMENT_NODE)
			continue;
		if (child.getNodeName().equals("user")) {
			user = new TwfUser((Element)child,this);
			getUsers().put(user.getUser(),user);
		}
	}
}
/**
 * Null input is a no-op. The document must contain roles, users and groups elements, and only the
 * first of each, found anywhere below the root, is passed on.
 */
public void load(InputStream is) throws Exception {
	if (is == null)
		return;
		
	Document doc;
	DocumentBuilder db;
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setNamespaceAware(true);
	try {
			// no external entities or DTDs are resolved while parsing
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db = dbf.newDocumentBuilder();
	} catch (ParserConfigurationException e) {
			// A parser that does not support one of the features set above fails here, and the
			// error is rethrown as a SAXException.
			throw new SAXException("Error creating document builder", e);
	}
	doc = db.parse(is);
    Element root = doc.getDocumentElement();
    
    // DOM getAttribute returns an empty string, not null, when the attribute is absent, so a root
    // without an id leaves hierarchyId as "".
    hierarchyId = root.getAttribute("id");
    hierarchyName = root.getAttribute("name");
    
    Element rootRoles = (Element)root.getElementsByTagName("roles").item(0);
    initRoles(rootRoles);
    Element rootUsers = (Element)root.getElementsByTagName("users").item(0);
    initUsers(rootUsers);
    Element rootGroups = (Element)root.getElementsByTagName("groups").item(0);
    initGroups(rootGroups);
}
/**
 * Uses one connection for both table sets and the current hierarchy id. That id is null unless it
 * was set or loaded, and a null id makes the full load throw.
 */
public void load(Connection connection) throws Exception {
    load(connection,connection,getHierarchyId());
}
public void load(Connection connection,String hierarchyId) throws Exception {
    load(connection,connection,hierarchyId);
}
public void load(Connection connection,Connection wfconnection) throws Exception {
    load(connection,wfconnection,getHierarchyId());
}
/**
 * Workflow tables (twf, thrg, tr, trus, twfg, thr) are read through wfconnection. User, contact,
 * user-group and leave tables are read through connection.
 */
public void load(Connection connection,Connection wfconnection,String hierarchyId) throws Exception {
    if (connection == null)
	    throw new Exception("Connection is undefined");

    if (hierarchyId == null)
        throw new Exception("Hierarchy code is unspecified");

    long st1 = System.currentTimeMillis();
    Trace.debug("loading "+hierarchyId);

    StringBuffer sql=new StringBuffer();
    sql.append("select * from twf ");
    sql.append("where wfcode = ? ");
	Trace.debug(sql);
    Statement stm = connection.createStatement();
    Statement wfstm = wfconnection.createStatement();
    PreparedStatement wfpstm = wfconnection.prepareStatement(sql.toString());
    wfpstm.setString(1, hierarchyId);
    ResultSet rs = wfpstm.executeQuery();
    Hashtable hat = new Hashtable();
    TwfGroup group;
    TwfStep step;

    // The id is stored before the existence check, so it stays set even when the SQLException at
    // the end is thrown.
    setHierarchyId(hierarchyId);
    if (rs.next()) {
        int rows;

        setHierarchyName(rs.getString("wfname"));
        setFileName(rs.getString("xmlfile"));

        // Initialize Groups
        rows = 0;
        // Every group in thrg is staged in hat. Only groups that later get at least one step for
        // this hierarchy are published to getGroups().
        sql=new StringBuffer();
        sql.append("select * from thrg ");
        Trace.debug(sql);
        rs = wfstm.executeQuery(sql.toString());
        while(rs.next()) {
            rows++;
            String groupid = rs.getString("hierarchygroup");
            String name = rs.getString("groupname");
            String commandid = rs.getString("commandid");
            String description = rs.getString("description");
            if (groupid != null)
                groupid = groupid.trim();
            if (name != null)
                name = name.trim();
            if (commandid != null)
                commandid = commandid.trim();
            if (description != null)
                description = description.trim();

            group = new TwfGroup(groupid,this);
            group.setGroupName(name);
            group.setCommandid(commandid);
            group.setDescription(description);

            hat.put(groupid,group);
        } // end while;
        Trace.debug("found "+rows+" records.");

        // Initialize Roles
        rows=0;
        sql=new StringBuffer();
        sql.append("select * from tr ");
        Trace.debug(sql);
        rs = wfstm.executeQuery(sql.toString());
        while(rs.next()) {
            rows++;
            String roleid = rs.getString("roleid");
            String name = rs.getString("rolename");
            String split = rs.getString("splitflag");
            if (roleid != null)
                roleid = roleid.trim();
            if (name != null)
                name = name.trim();
            if (split != null)
                split = split.trim();
            // A SQL NULL numaccept reads as 0 through getInt.
            int acceptance = rs.getInt("numaccept");
            TwfRole role = new TwfRole();
            role.setRoleId(roleid);
            role.setRoleName(name);
            role.setSplit(split);
            role.setAcceptance(acceptance);
            getRoles().put(role.getRoleId(),role);
        } // end while;
        Trace.debug("found "+rows+" records.");

        // Initialize Users & Email
        rows=0;
        sql=new StringBuffer();
        sql.append("select email1,email2 from tuserinfo ");
        sql.append("where userid=? ");
        Trace.debug(sql);
        // Both per-user queries are prepared once here and reused for every user in the loop
        // further down.
        PreparedStatement pps1 = connection.prepareStatement(sql.toString());

        sql=new StringBuffer();
        sql.append("select groupname from tusergrp ");
        sql.append("where userid=? ");
        Trace.debug(sql);
        PreparedStatement pps2 = connection.prepareStatement(sql.toString());

        sql=new StringBuffer();
        sql.append("select * from tuser ");
        Trace.debug(sql);
        rs = stm.executeQuery(sql.toString());
        // Every tuser row is loaded, not only users tied to this hierarchy. Each is keyed by its
        // trimmed user id.
        while(rs.next()) {
            rows++;
            String uid = rs.getString("userid");
            String name = rs.getString("userename");
            String supervisor = rs.getString("supervisor");
            if (uid != null)
                uid = uid.trim();
            if (name != null)
                name = name.trim();
            if (supervisor != null)
                supervisor = supervisor.trim();

            TwfUser user = new TwfUser(this);
            user.setUser(uid);
            user.setUserName(name);
            user.setSupervisor(supervisor);
            getUsers().put(user.getUser(),user);
        } // end while;
        Trace.debug("found "+rows+" records.");

        // Assign Roles
        rows=0;
        sql=new StringBuffer();
        sql.append("select * from trus ");
        Trace.debug(sql);
        rs = wfstm.executeQuery(sql.toString());
        // Links to user ids that were not loaded are ignored. Whatever findRole returns, including
        // null for a role id missing from tr, is passed to addRole as is.
        while(rs.next()) {
            rows++;
            String roleid = rs.getString("roleid");
            String uid = rs.getString("userid");
            if (roleid != null)
                roleid = roleid.trim();
            if (uid != null)
                uid = uid.trim();
            TwfRole role = findRole(roleid);
            TwfUser user = findUser(uid);
            if (user != null) {
                user.addRole(role);
            }
        }
        Trace.debug("found "+rows+" records.");

        Iterator it = getUsers().keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            TwfUser user = (TwfUser)getUsers().get(key);
            if (user != null) {
                pps1.setString(1, user.getUser());
                rs = pps1.executeQuery();
                if (rs.next()) {
					String email1 = rs.getString("email1");
					String email2 = rs.getString("email2");
					// email1 wins when it has non-blank text, otherwise email2. The chosen value
					// is stored untrimmed, and when both are blank the user's email is left
					// unchanged.
					if ((email1 != null) && !(email1.trim().equals(""))) {
						user.setEmail(email1);
					} else if ((email2 != null) && !(email2.trim().equals(""))) {
						user.setEmail(email2);
					}
                }
                StringBuffer buf = null;
                pps2.setString(1,user.getUser());
                rs = pps2.executeQuery();
                // Non-null group names are joined with commas in result order; for example, rows A
                // then B give "A,B". With no such rows, buf stays null and the user's group name
                // is not set.
                while (rs.next()) {
                	String groupName = rs.getString("groupname");
                	if (groupName != null) {
                		if (buf == null)
                			buf = new StringBuffer();
	                	if (!buf.toString().equals(""))
	                	    buf.append(",");
						buf.append(groupName);                	
                	}
                }
                if (buf != null) {
	                user.setGroupName(buf.toString());
                }
            }
        }

        rows = 0;

        // assign groups
        Hashtable sechat = new Hashtable();
        sql=new StringBuffer();
        sql.append("select thr.* ");
        sql.append("from twfg,thr ");
        sql.append("where twfg.wfcode = ? ");
        sql.append("and twfg.hierarchygroup = thr.hierarchygroup ");
        // This ordering means each group's steps reach addStep in ascending step id.
        sql.append("order by hierarchygroup,stepid,roleid	");
        Trace.debug(sql);
        PreparedStatement gpstm = wfconnection.prepareStatement(sql.toString());
        gpstm.setString(1, hierarchyId);
        rs = gpstm.executeQuery();
        while (rs.next()) {
            rows++;
            String roleid = rs.getString("roleid");
            int stepid = rs.getInt("stepid");
            String groupid = rs.getString("hierarchygroup");
            if (roleid != null)
                roleid = roleid.trim();
            if (groupid != null)
                groupid = groupid.trim();

            // Rows whose group was not staged from thrg are skipped. The put repeats for every row
            // of a group but always maps the group to itself.
            group = (TwfGroup)hat.get(groupid);
            if (group != null) {
                step = new TwfStep(stepid,group);
                step.setRoleId(roleid);
                group.addStep(step);
                getGroups().put(group.getGroupId(),group);
            }
        }  // end while;
        Trace.debug("found "+rows+" records.");

// Leavers are cached when CACHE_LEAVERS is unset or equals "true" in any case. Otherwise the
// leavers field keeps whatever it held before.
String cacheleavers = (String)GlobalVariable.getVariable("CACHE_LEAVERS");
if ((cacheleavers == null) || (cacheleavers.equalsIgnoreCase("true"))  ) {
		// preload leavers into cache memory
	    rows=0;
	    java.sql.Date curdate = new java.sql.Date(System.currentTimeMillis()); 
	    Trace.debug("current date "+curdate);
	    
	    sql=new StringBuffer();
	    sql.append("select distinct leaveuserid from tleave ");
	    // A user counts as a leaver when the current date falls between effdate and enddate. SQL
	    // BETWEEN includes both ends.
	    sql.append("where ? between effdate and enddate ");
		Trace.debug(sql);	    
	    PreparedStatement psql = connection.prepareStatement(sql.toString());
	    psql.setDate(1,curdate);
	    rs = psql.executeQuery();
		// Replacing the map discards leavers from any earlier load. Only leave user ids that match
		// a loaded user are kept.
		leavers = new Hashtable();
	    while (rs.next()) {
	        rows++;
	        String uid = rs.getString("leaveuserid");
	        if (uid != null)
	            uid = uid.trim();
	        TwfUser user = findUser(uid);
	        if (user != null) {
	            leavers.put(user.getUser(),user);
	        }
	    }
	    Trace.debug("found "+rows+" records.");
	    Trace.debug("leavers "+leavers);
} // end if;
        // remove roleless
        boolean found = true;
        // Removing through the map while its key iterator is open would make that iterator fail.
        // So after each removal the scan restarts, and the loop ends when a full pass removes
        // nothing. Leavers were collected before this step, so a removed user can remain in
        // leavers.
        while (found) {
            found = false;
            Iterator its = getUsers().keySet().iterator();
            while (its.hasNext()) {
                String key = (String)its.next();
                TwfUser user = (TwfUser)getUsers().get(key);
                if ((user != null) && (user.getRoles().size() <= 0)) {
                    // sechat is never filled in this method, so every user without roles is
                    // removed.
                    if (sechat.get(user.getUser()) == null) {
                        getUsers().remove(key);
                        found = true;
                        break;
                    }
                }
            }
        }
        long st2 = System.currentTimeMillis();
        Trace.debug("loading hierarchy response time "+(st2-st1));
    } else {
        // Raised when twf has no row for the requested hierarchy id.
        throw new SQLException(hierarchyId+" does not existed");
    }
}
/**
 * The string is turned into bytes with the platform default charset before it is parsed.
 */
public void loadXML(String xml) throws Exception {
    if (xml == null)
        return;
    load(new ByteArrayInputStream(xml.getBytes()));
}
/**
 * The flags -in, -name and -out each take the next argument, and -in wins over -name. The
 * hierarchy is built with a fixed id, so init() runs first and its resource data merges with what
 * is loaded here. The XML is printed even when no input was given.
 */
public static void main(String[] args) {
    TwfHierarchy hir;
    String infile = null;
    String outfile = null;
    String wfName = null;
    try {
        if (args.length > 0) {
            int isz = args.length;
            for (int i=0;i<isz;i++) {
				String para = args[i];
            	if (para.equalsIgnoreCase("-in")) {
            		if (args.length > (i+1)) {
            			infile = args[i+1];
            		}
            	} else if (para.equalsIgnoreCase("-name")) {
            		if (args.length > (i+1)) {
            			wfName = args[i+1];
            		}
            	} else if (para.equalsIgnoreCase("-out")) {
            		if (args.length > (i+1)) {
            			outfile = args[i+1];
            		}
            	}
            }
            
		    hir = new TwfHierarchy("HCY001");
		    if (infile != null) {
			    FileInputStream fis = new FileInputStream(infile);                    
			    hir.load(fis);
		    } else if (wfName != null) {
	            // The REFERENCE connection serves the user tables and the default connection
	            // serves the workflow tables, matching the parameter order of load.
	            Connection refconn = DBConnection.getConnection("REFERENCE");
	            Connection wfconn = DBConnection.getConnection();
			    hir.load(refconn,wfconn,wfName);
			    refconn.close();
			    wfconn.close();
		    } else {
				System.out.println("Workflow name is not defined");		    
			}
		    if (outfile != null) {
			    FileOutputStream fos = new FileOutputStream(outfile);                    
			    hir.save(fos);
			    fos.close();
		    }
		    System.out.println(hir.toXML());
        } else {
    	    System.out.println("USAGE : "+TwfHierarchy.class);
    	    System.out.println("\t-in xml input file");
    	    System.out.println("\t-out xml output file");
    	    System.out.println("\t-name workflow name");
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}
/**
 * Closing the writer also closes the given output stream.
 */
public void save(OutputStream output) throws IOException {
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));

    writer.write("<?xml version=\"1.0\" encoding=\""+GlobalVariable.getEncoding()+"\"?>\n");
    writer.write(toXML());
    writer.close();
}
public void save(String filename) throws IOException {
    FileOutputStream fos = new FileOutputStream(filename);
    save(fos);
    fos.close();
}
public void setFileName(String fileName) {
	this.fileName = fileName;
}
protected void setHierarchyId(String newId) {
	hierarchyId = newId;
}
protected void setHierarchyName(String name) {
	hierarchyName = name;
}
public String toString() {
	return super.toString()+"[id="+hierarchyId+",name="+hierarchyName+"]";
}
/**
 * Writes groups, then roles, then users, each in its map's iteration order. Each item's markup
 * comes from its own toXML, and escape is applied only to the root's attributes.
 */
public String toXML() {
	StringBuffer buf=new StringBuffer();

	// The root attribute is "id", as load() reads it.
	buf.append("<hierarchy id=\""+escape(hierarchyId)+"\" name=\""+escape(hierarchyName)+"\">\n");
	buf.append("	<groups>\n");
    Iterator its = getGroups().values().iterator();
    while (its.hasNext()) {
		TwfGroup elm = (TwfGroup)its.next();
		buf.append(elm.toXML());
    }
	buf.append("	</groups>\n");
	buf.append("	<roles>\n");
    its = getRoles().values().iterator();
    while (its.hasNext()) {
		TwfRole elm = (TwfRole)its.next();
		buf.append(elm.toXML());
    }
	buf.append("	</roles>\n");
	buf.append("	<users>\n");
    its = getUsers().values().iterator();
    while (its.hasNext()) {
		TwfUser elm = (TwfUser)its.next();
		buf.append(elm.toXML());
    }
	buf.append("	</users>\n");
	buf.append("</hierarchy>\n");

	return buf.toString();
}
}
