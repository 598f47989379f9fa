/*
 * Models a "workflow" XML element. init reads the name attribute and each direct "flow" child into
 * a FlowElement, and createElement writes them back as a new "workflow" element. Flows sit in a
 * TreeMap keyed by String.valueOf(id), created on the first add, so lookups return null until
 * then.
 */
package com.fs.dev.flow.bean;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 对应"workflow"节点
 *
 */
public class WorkflowElement implements Cloneable, java.io.Serializable {
    /**流程集合**/
    private Map flows = null;

    /**
     * 名称
     */
    private String name = null;

    public WorkflowElement() {
    }

    public WorkflowElement(org.w3c.dom.Element node) {
        // init is overridable and runs here, before any subclass fields are set.
        init(node);
    }

    /**
     * 增加流程
     *
     * @param flowElem
     */
    public void addElement(FlowElement flowElem) {
        if (null == flowElem) {
            return;
        }

        if (null == flows) {
            flows = new TreeMap();
        }

        // String keys sort as text: ids 2 and 10 are stored and written as "10", then "2".
        flows.put(String.valueOf(flowElem.getId()), flowElem);
    }

    public org.w3c.dom.Element createElement(org.w3c.dom.Document document)
        throws Exception {
        if (null == document) {
            // A null document yields null rather than an exception.
            return null;
        }

        org.w3c.dom.Element element = document.createElement("workflow");

        if (null != name) {
            element.setAttribute("name", name);
        }

        if (null != flows) {
            java.util.Iterator iterator = flows.values().iterator();

            while (iterator.hasNext()) {
                FlowElement flowElem = (FlowElement) iterator.next();

                if (null != flowElem) {
                    org.w3c.dom.Element node = flowElem.createElement(document);

                    // Flows whose own createElement returns null are left out.
                    if (node != null) {
                        element.appendChild(node);
                    }
                }
            }
        }

        return element;
    }

    public Map flows() {
        // Returns the field itself, so caller edits change this object.
        return flows;
    }

    public FlowElement getFlowElement(int id) {
        // Builds the key with String.valueOf, the same way addElement does, so int and String
        // lookups match.
        return getFlowElement(String.valueOf(id));
    }

    public FlowElement getFlowElement(String id) {
        if (null == id) {
            return null;
        }

        return (null != flows) ? (FlowElement) flows.get(id) : null;
    }
    /**
     * @return 返回 name。
     */
    public String getName() {
        return name;
    }

    /**
     * 初始化
     *
     * @param element
     */
    protected void init(org.w3c.dom.Element element) {
        //节点属性集合
        initAttributes(element);

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            // Text, comments and elements other than "flow" are skipped, and nested flows are not
            // searched.
            if ((node.getNodeType() == Node.ELEMENT_NODE) &&
                    node.getNodeName().equals("flow")) {
                addElement(new FlowElement((Element) node));
            }
        }
    }

    /**
     * 节点属性集合
     *
     * @param element
     */
    protected void initAttributes(org.w3c.dom.Element element) {
        // DOM returns "" for a missing attribute, so a missing or empty name leaves the current
        // name unchanged.
        String attr = element.getAttribute("name");

        if ((null != attr) && !(attr.equals(""))) {
            name = attr;
        }
    }

    public void setName(String string) {
        name = string;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString() + "{name=" + name + "," + flows + "}";
    }
}
