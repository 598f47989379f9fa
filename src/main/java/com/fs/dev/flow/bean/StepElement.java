/*
 * Holds one step element: init reads the type, post, class and method attributes, then wraps each
 * direct arg child in an ArgumentElement, in document order. createElement writes these back into
 * a given document, adding post only when it is true and each other attribute only when it is
 * non-null, followed by the arguments. isCondition and isFunction compare the type without regard
 * to case, so a step with another type or no type is neither one.
 */
package com.fs.dev.flow.bean;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对应"step"节点: a function or a condition, its class and method, each null when absent.
 *
 */
public class StepElement implements java.io.Serializable {
    /**参数集合**/
    private Vector arguments = new Vector();

    /**
     * 类型, function 或 condition
     */
    private String type = null;

    /**
     * 是否后处理
     */
    private boolean post = false;

    /**
     * 类名
     */
    private String className = null;

    /**
     * 方法名
     */
    private String method = null;

    public StepElement(org.w3c.dom.Element node) {
        init(node);
    }

    /**
     * Returns the live list of arguments, in document order.
     */
    public Vector arguments() {
        return arguments;
    }

    public org.w3c.dom.Element createElement(org.w3c.dom.Document document)
        throws Exception {
        if (null == document) {
            return null;
        }

        org.w3c.dom.Element element = document.createElement("step");

        if (null != type) {
            element.setAttribute("type", type);
        }

        // post="false" is never written, since false is also what a missing attribute reads back
        // as.
        if (post) {
            element.setAttribute("post", "true");
        }

        if (null != className) {
            element.setAttribute("class", className);
        }

        if (null != method) {
            element.setAttribute("method", method);
        }

        for (int i = 0; i < arguments.size(); i++) {
            // Arguments go out in list order, which is document order unless a caller changed the
            // list through arguments().
            element.appendChild(((ArgumentElement) arguments.elementAt(i)).createElement(document));
        }

        return element;
    }

    public String getClassName() {
        return className;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 初始化
     *
     * @param element
     */
    protected void init(org.w3c.dom.Element element) {
        initAttributes(element);

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            // Only direct arg children are taken; an arg nested deeper is not read.
            if ((node.getNodeType() == Node.ELEMENT_NODE) &&
                    node.getNodeName().equals("arg")) {
                arguments.addElement(new ArgumentElement((Element) node));
            }
        }
    }

    /**
     * 节点属性集合; an absent or empty attribute leaves its field null.
     *
     * @param element
     */
    protected void initAttributes(org.w3c.dom.Element element) {
        String attr = element.getAttribute("type");

        if ((null != attr) && !(attr.equals(""))) {
            type = attr;
        }

        // getAttribute returns an empty string for a missing attribute, so anything other than
        // true, in any case, makes post false.
        post = "true".equalsIgnoreCase(element.getAttribute("post"));
        attr = element.getAttribute("class");

        if ((null != attr) && !(attr.equals(""))) {
            className = attr;
        }

        attr = element.getAttribute("method");

        if ((null != attr) && !(attr.equals(""))) {
            method = attr;
        }
    }

    public boolean isCondition() {
        // A null type gives false, because equalsIgnoreCase returns false for a null argument.
        return "condition".equalsIgnoreCase(type);
    }

    public boolean isFunction() {
        return "function".equalsIgnoreCase(type);
    }

    public boolean isPost() {
        return post;
    }

    public String toString() {
        return super.toString() + "{type=" + type + ",post=" + post + ",class=" + className + ",method=" + method + "," + arguments + "}";
    }
}
