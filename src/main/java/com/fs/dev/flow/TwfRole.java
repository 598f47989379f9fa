/*
 * Holds one workflow role read from a role XML element: its id, name, split flag, acceptance count
 * and assigned users. init looks up each nested user id in the given TwfHierarchy. Membership is
 * kept two-way because addUser also calls TwfUser.addRole. toXML writes back the same attributes
 * and user children that init reads.
 */
package com.fs.dev.flow;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TwfRole implements Serializable {
	private String roleId;
	private String roleName;
	private String split;
	/**
	 * Package-visible and 0 by default; init replaces it only when the accept attribute parses as
	 * an int.
	 */
	int acceptance = 0;
	private Vector userLists;
protected TwfRole() {
	super();
}
protected TwfRole(Element root, TwfHierarchy hierarchy) {
	super();

	init(root, hierarchy);
}
protected void addUser(TwfUser user) {
	if (user == null) return;
	// The duplicate check ends the mutual calls with TwfUser.addRole: role.addUser(u) adds u, then
	// u.addRole(role) adds the role and calls back here, where contains now returns true.
	if (getUsers().contains(user)) return;

	getUsers().addElement(user);
	user.addRole(this);
}
public TwfUser findUser(String userId) {
	if (userId == null) return null;

	Vector vector = getUsers();
	int size = vector.size();

	for (int i = 0; i < size; i++) {
		TwfUser user = (TwfUser) vector.elementAt(i);
		if (user != null) if (userId.equals(user.getUser())) return user;
	}

	return null;
}
public int getAcceptance() {
	return acceptance;
}
public String getRoleId() {
	return roleId;
}
public String getRoleName() {
	return roleName;
}
public String getSplit() {
	return split;
}
public String getUserIds() {
	StringBuffer buf = new StringBuffer();

	Vector vector = getUsers();
	int size = vector.size();

	for (int i = 0; i < size; i++) {
		TwfUser user = (TwfUser) vector.elementAt(i);
		if (user != null) {
			// A comma goes before every id but the first, so users a and b give "a,b" and no users
			// give an empty string.
			if (!buf.toString().equals("")) buf.append(",");
 			buf.append(user.getUser());
		}
	}

	return buf.toString();
}
public Vector getUsers() {
	if (userLists == null) {
		userLists = new Vector();
	}

	return userLists;
}
public Vector getUsersByGroup(String groupName) {
	// A null or empty group returns the live user Vector itself, not a copy; otherwise users with
	// no group match any group.
	if (groupName == null || groupName.equals("")) return getUsers();

	Vector result = new Vector();
	if (this.userLists != null) {
		int size = this.userLists.size();
		for (int i = 0; i < size; i++) {
			TwfUser user = (TwfUser) this.userLists.elementAt(i);
			if (user != null) if (user.getGroupName() == null || user.getGroupName().equals("") || groupName.equals(user.getGroupName())) result.addElement(user);
		}

		return result;
	}
	else return result;
}
protected void init(Element root, TwfHierarchy hierarchy) {
	roleId = root.getAttribute("id");
	roleName = root.getAttribute("name");
	split = root.getAttribute("split");

	String accept = root.getAttribute("accept");
	// DOM returns an empty string for an absent attribute, so a missing or unparsable accept
	// leaves acceptance unchanged.
	if (accept != null && !accept.equals("")) {
		try {
			this.acceptance = Integer.parseInt(accept);
		}
		catch (Exception e) {
		
		}
	}
	
	NodeList children = root.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
		Node child = children.item(i);

		if (child.getNodeType() == Node.ELEMENT_NODE) {
			if (child.getNodeName().equals("user")) {
				// Each user element must hold a text child; its text is the id looked up in the
				// hierarchy, and a null result is ignored by addUser.
				String userId = child.getFirstChild().getNodeValue();
				TwfUser user = hierarchy.findUser(userId);
				addUser(user);
			}
		}
	}
}
public boolean isSplited() {
	if (split == null) return false;
	// Trimmed "1", "T" or "TRUE" in any case count as split, so " true " is split and "yes" is
	// not.
	if (split.trim().equals("1") || split.trim().equalsIgnoreCase("T") || split.trim().equalsIgnoreCase("TRUE")) return true;

	return false;
}
public void setAcceptance(int acceptance) {
	this.acceptance = acceptance;
}
protected void setRoleId(String id) {
	roleId = id;
}
protected void setRoleName(String name) {
	roleName = name;
}
public void setSplit(String split) {
	this.split = split;
}
public String toString() {
	return super.toString() + "[id=" + roleId + ",name=" + (roleName == null ? "" : roleName) + ",split=" + split + ",accept=" + this.acceptance + "]";
}
/**
 * Writes id, name, split (when set), accept and user children, as init reads them.
 */
public String toXML() {
	StringBuffer buf = new StringBuffer();

	buf.append("\t\t<role id=\"" + TwfHierarchy.escape(roleId) + "\" name=\"" + TwfHierarchy.escape(roleName) + "\"");
	if (split != null) buf.append(" split=\"" + TwfHierarchy.escape(split) + "\"");
	buf.append(" accept=\"" + acceptance + "\">\n");

	Vector vector = getUsers();
	int size = vector.size();

	for (int i = 0; i < size; i++) {
		TwfUser user = (TwfUser) vector.elementAt(i);
		if (user != null) buf.append("\t\t\t<user>" + TwfHierarchy.escape(user.getUser()) + "</user>\n");
	}

	buf.append("\t\t</role>\n");

	return buf.toString();
}
}
