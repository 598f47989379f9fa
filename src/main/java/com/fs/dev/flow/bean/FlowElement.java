/*
 * Holds one flow element: init reads the id and operator attributes, then wraps each direct step
 * child in a StepElement, in document order. createElement turns this back into a flow element of
 * a given document, and each step writes its own child through its createElement. The step list is
 * shared through steps(), so any change a caller makes to it shows up in createElement and
 * toString.
 */
package com.fs.dev.flow.bean;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对应"flow"节点
 *
 */
public class FlowElement implements java.io.Serializable {
    /**步骤集合**/
    private Vector steps = new Vector();

    /**
     * 标识
     */
    private int id = 0;

    /**
     * 条件的组合方式, AND 或 OR
     */
    private String operator = null;

    public FlowElement(org.w3c.dom.Element node) {
        init(node);
    }

    public org.w3c.dom.Element createElement(org.w3c.dom.Document document)
        throws Exception {
        if (null == document) {
            return null;
        }

        org.w3c.dom.Element element = document.createElement("flow");
        // The id is always written, as 0 when the source element had none.
        element.setAttribute("id", String.valueOf(id));

        if (null != operator) {
            element.setAttribute("operator", operator);
        }

        for (int i = 0; i < steps.size(); i++) {
            // A step's createElement returns null only for a null document, which was ruled out
            // above.
            element.appendChild(((StepElement) steps.elementAt(i)).createElement(document));
        }

        return element;
    }

    public int getId() {
        return id;
    }

    public String getOperator() {
        return operator;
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

            // Only direct step children count; text nodes and other elements are skipped, and
            // steps nested deeper are not read here.
            if ((node.getNodeType() == Node.ELEMENT_NODE) &&
                    node.getNodeName().equals("step")) {
                steps.addElement(new StepElement((Element) node));
            }
        }
    }

    /**
     * 节点属性集合; an id that is not an integer throws NumberFormatException.
     *
     * @param element
     */
    protected void initAttributes(org.w3c.dom.Element element) {
        String attr = element.getAttribute("id");

        if ((null != attr) && !(attr.equals(""))) {
            // The text is trimmed before parsing, so an id of " 3 " gives 3.
            id = Integer.parseInt(attr.trim());
        }

        attr = element.getAttribute("operator");

        if ((null != attr) && !(attr.equals(""))) {
            // The operator is kept exactly as written, in whatever case it has.
            operator = attr;
        }
    }

    /**
     * Returns the live list of steps, in document order.
     */
    public Vector steps() {
        return steps;
    }

    public String toString() {
        return super.toString() + "{id=" + id + ",operator=" + operator + "," + steps + "}";
    }
}
