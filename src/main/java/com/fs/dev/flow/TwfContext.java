/*
 * Keeps JNDI names and objects in memory in one Hashtable keyed by the whole name string. Apart
 * from composeName, each method that takes a Name turns it into a string and calls the String
 * overload, which reads or writes that table. Listing goes through bindingsOf, which copies the
 * table into a Vector of Binding objects and wraps it in a TwfEnumeration; list then maps each
 * binding to a name-and-class pair. The environment is a second, separate Hashtable that no naming
 * operation reads.
 */
package com.fs.dev.flow;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;

/**
 * An in-memory, flat naming context: every name is one key of a single table, so it has no
 * subcontexts and no links. Only the empty name can be listed.
 */
public class TwfContext implements Serializable,Context {
	/**
	 * Maps each name string to its bound object; a Hashtable takes no null key or value, so
	 * binding or rebinding a null object throws NullPointerException.
	 */
	private Hashtable bindings = new Hashtable();
	/**
	 * Kept only for the three environment methods; lookups and binds never consult it.
	 */
	private Hashtable environment = new Hashtable();

public TwfContext() {
	super();
}
public Object addToEnvironment(String propName, Object propVal) throws NamingException {
	// Returns the value the property had before, or null when it was unset.
	return environment.put(propName, propVal);
}
public void bind(Name name, Object obj) throws NamingException {
	bind(name.toString(), obj);
}
public void bind(String name, Object obj) throws NamingException {
	// Unlike rebind, an existing name is refused, so bind never replaces an object.
	if (bindings.containsKey(name))
		throw new NameAlreadyBoundException(name);
	bindings.put(name, obj);
}
public void close() throws NamingException {
}
public Name composeName(Name name, Name prefix) throws NamingException {
	// The prefix is cloned so the caller's Name is left unchanged; for prefix a and name b/c the
	// result is a/b/c.
	return ((Name) prefix.clone()).addAll(name);
}
public String composeName(String name, String prefix) throws NamingException {
	return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
}
public Context createSubcontext(Name name) throws NamingException {
	return createSubcontext(name.toString());
}
public Context createSubcontext(String name) throws NamingException {
	throw new OperationNotSupportedException("A flat context has no subcontexts");
}
public void destroySubcontext(Name name) throws NamingException {
	destroySubcontext(name.toString());
}
public void destroySubcontext(String name) throws NamingException {
	throw new OperationNotSupportedException("A flat context has no subcontexts");
}
public Hashtable getEnvironment() throws NamingException {
	// A copy, so a caller who edits the returned table does not change this context's environment;
	// the values themselves are shared.
	return (Hashtable) environment.clone();
}
public String getNameInNamespace() throws NamingException {
	// This context is the root of its own namespace, so its full name is empty.
	return "";
}
public NameParser getNameParser(Name name) throws NamingException {
	return getNameParser(name.toString());
}
public NameParser getNameParser(String name) throws NamingException {
	// Names parse as composite names, the same syntax composeName(String, String) uses.
	return CompositeName::new;
}
public NamingEnumeration list(Name name) throws NamingException {
	return list(name.toString());
}
public NamingEnumeration list(String name) throws NamingException {
	Vector result = new Vector();
	Iterator it = bindingsOf(name).iterator();
	while (it.hasNext()) {
		Binding binding = (Binding) it.next();
		// Binding.getClassName gives the class of the bound object, so each pair carries the name
		// and that class name.
		result.addElement(new NameClassPair(binding.getName(), binding.getClassName()));
	}
	return new TwfEnumeration(result);
}
public NamingEnumeration listBindings(Name name) throws NamingException {
	return listBindings(name.toString());
}
public NamingEnumeration listBindings(String name) throws NamingException {
	return new TwfEnumeration(bindingsOf(name));
}
/**
 * Only the empty name is a context here; a bound name is not one and an unbound name is missing.
 */
protected Vector bindingsOf(String name) throws NamingException {
	if (!name.equals("")) {
		lookup(name);
		throw new NotContextException(name);
	}
	// The entries are copied into a new Vector, so an enumeration already handed out does not see
	// later binds or unbinds; the order is the Hashtable's and is not sorted.
	Vector result = new Vector();
	Enumeration keys = bindings.keys();
	while (keys.hasMoreElements()) {
		String key = (String) keys.nextElement();
		result.addElement(new Binding(key, bindings.get(key)));
	}
	return result;
}
public Object lookup(Name name) throws NamingException {
	return lookup(name.toString());
}
public Object lookup(String name) throws NamingException {
	if (!bindings.containsKey(name))
		throw new NameNotFoundException(name);
	return bindings.get(name);
}
public Object lookupLink(Name name) throws NamingException {
	// There are no links here, so following one is the same as a plain lookup.
	return lookup(name);
}
public Object lookupLink(String name) throws NamingException {
	return lookup(name);
}
public void rebind(Name name, Object obj) throws NamingException {
	rebind(name.toString(), obj);
}
public void rebind(String name, Object obj) throws NamingException {
	// Adds or replaces without checking whether the name is already bound.
	bindings.put(name, obj);
}
public Object removeFromEnvironment(String propName) throws NamingException {
	return environment.remove(propName);
}
public void rename(Name oldName, Name newName) throws NamingException {
	rename(oldName.toString(), newName.toString());
}
public void rename(String oldName, String newName) throws NamingException {
	// lookup first throws NameNotFoundException for a missing old name, and bind then throws
	// NameAlreadyBoundException for a taken new name; the old name is removed only after bind
	// succeeds, so a failed rename leaves both names as they were.
	Object obj = lookup(oldName);
	bind(newName, obj);
	bindings.remove(oldName);
}
public void unbind(Name name) throws NamingException {
	unbind(name.toString());
}
public void unbind(String name) throws NamingException {
	// Removing a name that is not bound does nothing and throws nothing.
	bindings.remove(name);
}

/**
 * Hands out the entries of a list taken when the enumeration was made.
 */
static class TwfEnumeration implements NamingEnumeration {
	private Iterator iterator;

	TwfEnumeration(Vector entries) {
		iterator = entries.iterator();
	}
	public void close() {
	}
	public boolean hasMore() {
		return iterator.hasNext();
	}
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}
	public Object next() {
		// Past the end this throws the iterator's NoSuchElementException, not a NamingException.
		return iterator.next();
	}
	public Object nextElement() {
		return iterator.next();
	}
}
}
