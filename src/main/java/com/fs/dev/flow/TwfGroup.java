package com.fs.dev.flow;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A hierarchy group: its steps in order, each step linked to the next, each naming a role.
 */
public class TwfGroup implements Serializable {
	private TwfHierarchy hierarchy = null;
	private String groupId = null;
	private String groupName = null;
	private String commandid = null;
	private String description = null;
	private Vector steps = new Vector();
public TwfGroup(String id, TwfHierarchy hierarchy) {
	super();

	this.groupId = id;
	this.hierarchy = hierarchy;
}
public TwfGroup(Element root, TwfHierarchy hierarchy) {
	super();

	this.hierarchy = hierarchy;
	init(root);
}
/**
 * Appends the step after the last one, so steps must come in step order.
 */
public void addStep(TwfStep step) {
	if (step == null) return;
	// Each new step becomes the next of the previous last step. The last step's next is left
	// unset.
	if (steps.size() > 0) ((TwfStep) steps.lastElement()).setNext(step);
	steps.addElement(step);
}
public TwfStep findStepByRole(String roleId) {
	if (roleId == null) return null;

	for (int i = 0; i < steps.size(); i++) {
		TwfStep step = (TwfStep) steps.elementAt(i);
		// Returns the first match in step order, so a role held by two steps finds only the
		// earlier step.
		if (roleId.equals(step.getRoleId())) return step;
	}

	return null;
}
/**
 * The first step whose role holds the user.
 */
public TwfStep findStepByUser(String userId) {
	for (int i = 0; i < steps.size(); i++) {
		TwfStep step = (TwfStep) steps.elementAt(i);
		// Steps whose role is unknown are skipped.
		if (step.getRole() != null && step.getRole().findUser(userId) != null) return step;
	}

	return null;
}
public String getGroupId() {
	return groupId;
}
public TwfHierarchy getHierarchy() {
	return hierarchy;
}
/**
 * The roles of the steps in step order; a step whose role is unknown is left out.
 */
public TwfRole[] getRoles() {
	Vector roles = new Vector();
	for (int i = 0; i < steps.size(); i++) {
		TwfRole role = ((TwfStep) steps.elementAt(i)).getRole();
		if (role != null) roles.addElement(role);
	}

	// With no steps, or no known roles, the array is empty, never null.
	return (TwfRole[]) roles.toArray(new TwfRole[roles.size()]);
}
/**
 * The users of the group's roles, each once, in step order.
 */
public Vector getUsers() {
	Vector users = new Vector();
	TwfRole[] roles = getRoles();
	for (int i = 0; i < roles.length; i++) {
		Vector vector = roles[i].getUsers();
		for (int j = 0; j < vector.size(); j++) {
			// contains compares with equals, so a user held by two roles is added once, at its
			// first role. The check is linear, so the loop is quadratic.
			if (!users.contains(vector.elementAt(j))) users.addElement(vector.elementAt(j));
		}
	}

	return users;
}
/**
 * Reads id, name, commandid and description, then the step children; roles must be loaded first.
 */
protected void init(Element root) {
	// DOM getAttribute returns "" for a missing attribute, so after init these fields are never
	// null. toXML then writes them as empty attributes.
	groupId = root.getAttribute("id");
	groupName = root.getAttribute("name");
	commandid = root.getAttribute("commandid");
	description = root.getAttribute("description");

	NodeList children = root.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
		Node child = children.item(i);

		// Only direct "step" children are read, in document order, which is the order addStep
		// links them.
		if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("step")) {
			addStep(new TwfStep((Element) child, this));
		}
	}
}
public void setCommandid(String commandid) {
	this.commandid = commandid;
}
public void setDescription(String description) {
	this.description = description;
}
public void setGroupName(String name) {
	groupName = name;
}
/**
 * Optional attributes are written only when non-null, followed by the steps.
 */
public String toXML() {
	StringBuffer buf = new StringBuffer();

	buf.append("\t\t<group id=\"" + TwfHierarchy.escape(groupId) + "\"");
	if (groupName != null) buf.append(" name=\"" + TwfHierarchy.escape(groupName) + "\"");
	if (commandid != null) buf.append(" commandid=\"" + TwfHierarchy.escape(commandid) + "\"");
	if (description != null) buf.append(" description=\"" + TwfHierarchy.escape(description) + "\"");
	buf.append(">\n");

	for (int i = 0; i < steps.size(); i++) {
		// The extra tab nests each step one level under the group element.
		buf.append("\t" + ((TwfStep) steps.elementAt(i)).toXML());
	}

	buf.append("\t\t</group>\n");

	return buf.toString();
}
}
