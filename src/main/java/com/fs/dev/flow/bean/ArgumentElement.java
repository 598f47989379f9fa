/*
 * Holds one argument read from an arg element: init takes the name attribute and the trimmed text,
 * and createElement writes them back as a new arg element in a given document. A missing or empty
 * name attribute leaves name null, and a null name or value is left out when the element is
 * written.
 */
package com.fs.dev.flow.bean;

/**
 * 对应"arg"节点: a named value, written as the element's text.
 *
 */
public class ArgumentElement implements java.io.Serializable {
    /**
     * 名称
     */
    private String name = null;

    /**
     * 值
     */
    private String value = null;

    public ArgumentElement(org.w3c.dom.Element node) {
        init(node);
    }

    public org.w3c.dom.Element createElement(org.w3c.dom.Document document)
        throws Exception {
        if (null == document) {
            // With no document nothing can be created, so the caller gets null.
            return null;
        }

        org.w3c.dom.Element element = document.createElement("arg");

        if (null != name) {
            element.setAttribute("name", name);
        }

        if (null != value) {
            element.appendChild(document.createTextNode(value));
        }

        return element;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * 初始化; the value is the element's text, trimmed.
     *
     * @param element
     */
    protected void init(org.w3c.dom.Element element) {
        initAttributes(element);
        // getTextContent joins the text of every descendant, so nested markup adds its text to the
        // value; an element with no text gives an empty string, not null.
        value = element.getTextContent().trim();
    }

    /**
     * 节点属性集合
     *
     * @param element
     */
    protected void initAttributes(org.w3c.dom.Element element) {
        String attr = element.getAttribute("name");

        if ((null != attr) && !(attr.equals(""))) {
            name = attr;
        }
    }

    public String toString() {
        return super.toString() + "{name=" + name + ",value=" + value + "}";
    }
}
