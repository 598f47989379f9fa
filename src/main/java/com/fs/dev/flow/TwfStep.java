/*
 * Represents a numbered step of a TwfGroup that refers to a role by id and links to its
 * neighbouring steps. Both init forms take the hierarchy from the group, and setRoleId resolves
 * the role through it. The role is therefore filled in only once a group has been given.
 */
package com.fs.dev.flow;

import java.io.Serializable;

import org.w3c.dom.Element;

public class TwfStep implements Serializable {
	private TwfHierarchy hierarchy = null;
	private TwfGroup group = null;
	private String roleId = null;
	private int stepId;
	private String secondline = null;
	private TwfStep next;
	private TwfStep previous;
	private TwfRole role;
protected TwfStep() {
	super();
}
protected TwfStep(int id, TwfGroup group) {
	super();

	init(id, group);
}
protected TwfStep(Element root, TwfGroup group) {
	super();

	init(root, group);
}
public TwfGroup getGroup() {
	return group;
}
public TwfHierarchy getHierarchy() {
	return hierarchy;
}
public TwfStep getNext() {
	return next;
}
public TwfStep getPrevious() {
	return previous;
}
public TwfRole getRole() {
	return role;
}
public String getRoleId() {
	return roleId;
}
public String getSecondline() {
	return secondline;
}
public int getStepId() {
	return stepId;
}
protected void init(int id, TwfGroup group) {
	this.group = group;
	this.hierarchy = group.getHierarchy();
	
	setStepId(id);
}
protected void init(Element root, TwfGroup group) {
	this.group = group;
	this.hierarchy = group.getHierarchy();

	// The id attribute must be an integer; otherwise parseInt throws and the step is not built.
	setStepId(Integer.parseInt(root.getAttribute("id")));
	setRoleId(root.getAttribute("roleid"));
}
protected void setNext(TwfStep nextStep) {
	next = nextStep;
	// Only setNext keeps both links: it sets the back link on the next step, while setPrevious
	// alone changes just this step.
	if (nextStep != null) nextStep.setPrevious(this);
}
protected void setPrevious(TwfStep previousStep) {
	previous = previousStep;
}
protected void setRoleId(String id) {
	roleId = id;
	if (hierarchy != null) role = hierarchy.findRole(roleId);
}
protected void setSecondline(String secondline) {
	this.secondline = secondline;
}
protected void setStepId(int id) {
	stepId = id;
}
public String toString() {
	return super.toString() + "[id=" + stepId + ",roleid=" + roleId + ",secondline=" + secondline + "]";
}
/**
 * Only id and roleid are written; secondline, the role object and the links are not.
 */
public String toXML() {
	StringBuffer buf = new StringBuffer();

	buf.append("\t\t<step id=\"" + stepId + "\"");

	if (roleId != null) {
		buf.append(" roleid=\"" + TwfHierarchy.escape(roleId) + "\"");
	}

	buf.append("></step>\n");

	return buf.toString();
}
}
