package com.fs.dev.flow.bean;

import com.fs.dev.flow.TwfHierarchy;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 流程配置: the workflow configuration XML, named by the "workflow" system property (default
 * "workflow.xml") and found the way the hierarchy XML is; it is loaded once and shared.
 */
public class FlowConfiguration implements java.io.Serializable {
    /**
     * One instance is shared by every caller. It is created on the first getInstance call and
     * never replaced.
     */
    private static FlowConfiguration instance = null;

    /**流程定义集合, keyed by workflow name**/
    private Map workflows = new Hashtable();

    protected FlowConfiguration() {
    }

    /**
     * synchronized makes concurrent first calls load the file once. A failed or empty load is kept
     * and never retried.
     */
    public static synchronized FlowConfiguration getInstance() {
        if (null == instance) {
            instance = new FlowConfiguration();
            instance.load(TwfHierarchy.openResource(System.getProperty("workflow", "workflow.xml")));
        }

        return instance;
    }

    /**
     * Returns null for a null or unknown name.
     */
    public WorkflowElement getWorkflowElement(String name) {
        return (null != name) ? (WorkflowElement) workflows.get(name) : null;
    }

    /**
     * Keeps each "workflow" element found anywhere in the document; a missing stream loads
     * nothing, and parse errors are printed.
     */
    protected void load(InputStream is) {
        if (null == is) {
            return;
        }

        try {
            NodeList nodeList = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                                      .parse(is).getElementsByTagName("workflow");

            // getElementsByTagName returns matches in document order, so a later workflow with the
            // same name replaces an earlier one.
            for (int i = 0; i < nodeList.getLength(); i++) {
                WorkflowElement workflow = new WorkflowElement((Element) nodeList.item(i));

                if (null != workflow.getName()) {
                    workflows.put(workflow.getName(), workflow);
                }
            }

            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
