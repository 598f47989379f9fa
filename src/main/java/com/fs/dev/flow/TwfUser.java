/*
 * Models a workflow user with an id, name, email, group, supervisor and the roles the user holds.
 * init fills these from a user XML element and links each nested role id it finds through the
 * hierarchy. Membership stays two-way through addRole and TwfRole.addUser. findRole, getRole and
 * getRoleIds read the role list, isLeave asks the hierarchy for a matching leaver, and toXML
 * writes the element back.
 */
package com.fs.dev.flow;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TwfUser implements Serializable{
  private String userID;
  private String userName;
  private String email;
  private String groupName;
  private Vector userRoles;
  private TwfHierarchy hierarchy;
  private String supervisor;

  public TwfUser() {
    super();
  }
  public TwfUser(TwfHierarchy hierarchy) {
    super();

    this.hierarchy = hierarchy;
  }
  public TwfUser(Element root, TwfHierarchy hierarchy) {
    super();

    this.hierarchy = hierarchy;
    init(root, hierarchy);
  }
  public void addRole(TwfRole role) {
    if(role == null) return;
    // The contains guard stops the mutual calls with TwfRole.addUser once both sides hold the
    // link.
    if(getRoles().contains(role)) return;
    getRoles().addElement(role);
	role.addUser(this);
  }
  public TwfRole findRole(String roleId) {
    if(roleId == null) return null;

    // Reads the field directly, so a user with no roles gets null without the Vector being
    // created.
    if(this.userRoles != null) {
      int size = this.userRoles.size();
      for(int i=0; i<size; i++) {
        TwfRole role = (TwfRole)this.userRoles.elementAt(i);
        if(role != null) if(roleId.equals(role.getRoleId())) return role;
      }

      return null;
    }
    else return null;
  }

  public String getEmail() {
    return email;
  }
  public String getGroupName() {
    return groupName;
  }

  public TwfUser getHeader() {
    return this;
  }

  public TwfHierarchy getHierarchy() {
    return hierarchy;
  }
  /**
   * 一個人可能兼多個角色
   * @return TwfRole
   */
  public TwfRole getRole() {
    // Returns the first role added, or null when the user has none.
    if(userRoles != null) {
      if(userRoles.size() > 0) return (TwfRole)userRoles.elementAt(0);
      else return null;
    }
    else return null;
  }

  public String getRoleIds() {
    StringBuffer buf = new StringBuffer();

    Vector vector = getRoles();
    int size = vector.size();

    for(int i=0; i<size; i++) {
      TwfRole role = (TwfRole)vector.elementAt(i);
      if(role != null) {
        // Joins role ids with commas: roles r1 and r2 give "r1,r2", and no roles give an empty
        // string.
        if(!buf.toString().equals("")) buf.append(",");
        buf.append(role.getRoleId());
      }
    }

    return buf.toString();
  }
  public Vector getRoles() {
    if(userRoles == null) userRoles = new Vector();

    return userRoles;
  }
  public String getSupervisor() {
    return supervisor;
  }
  public String getUser() {
    return userID;
  }
  public String getUserName() {
    return userName;
  }
  public void init(Element root, TwfHierarchy hierarchy) {
    // DOM returns an empty string for an absent attribute, so after init these fields are not null
    // and toXML writes every one of them.
    userID = root.getAttribute("id");
    userName = root.getAttribute("name");
    email = root.getAttribute("email");
    groupName = root.getAttribute("group");
    supervisor = root.getAttribute("supervisor");

    NodeList children = root.getChildNodes();
    for(int i=0; i<children.getLength(); i++) {
      Node child = children.item(i);

      if(child.getNodeType() == Node.ELEMENT_NODE) {
        if(child.getNodeName().equals("role")) {
          // Each role element must hold a text child; the lookup uses the hierarchy argument
          // rather than the field, and a null result is ignored by addRole.
          String roleCode = child.getFirstChild().getNodeValue();
          TwfRole role = hierarchy.findRole(roleCode);
		  addRole(role);
        }
      }
    }
  }
  public boolean isLeave() {
	// Needs a hierarchy set through a constructor or setHierarchy; the user is on leave when
	// findLeaver returns anything for its id.
	TwfUser leaver = getHierarchy().findLeaver(getUser());
	if(leaver != null) return true;

	return false;
  }
  public void setEmail(String email) {
    this.email = email;
  }
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setHierarchy(TwfHierarchy hierarchy) {
    this.hierarchy = hierarchy;
  }
  public void setSupervisor(String supervisor) {
    this.supervisor = supervisor;
  }

  public void setUser(String user) {
    userID = user;
  }

  public void setUserName(String newName) {
    userName = newName;
  }
  public String toString() {
    return super.toString() + "[id=" + userID + ",group=" + (groupName == null ? "" : groupName) + "]";
  }

  /**
   * Optional attributes are written only when non-null, and role children are written by id.
   */
  public String toXML() {
    StringBuffer buf = new StringBuffer();

    buf.append("\t\t<user id=\"" + TwfHierarchy.escape(userID) + "\"");

    if(groupName != null) {
      buf.append(" group=\"" + TwfHierarchy.escape(groupName) + "\"");
    }

    if(userName != null) {
      buf.append(" name=\"" + TwfHierarchy.escape(userName) + "\"");
    }

	if(email != null) {
	  buf.append(" email=\"" + TwfHierarchy.escape(email) + "\"");
	}

    if(supervisor != null) {
      buf.append(" supervisor=\"" + TwfHierarchy.escape(supervisor) + "\"");
    }

    buf.append(">\n");

    Vector vector = getRoles();
    int size = vector.size();

    for(int i=0; i<size; i++) {
      TwfRole role = (TwfRole)vector.elementAt(i);
      if(role != null) buf.append("\t\t\t<role>" + TwfHierarchy.escape(role.getRoleId()) + "</role>\n");
    }

    buf.append("\t\t</user>\n");

    return buf.toString();
  }
}
