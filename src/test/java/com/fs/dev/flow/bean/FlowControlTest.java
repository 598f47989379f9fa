/*
 * Tests workflow process control through JUnit. The first test creates a WFOPA workflow instance
 * and captures standard output while doAction runs. It then checks the order of the printed phases
 * and the step reached next. The control tests call controlProcess directly with WFTEST flow ids
 * and assert only the boolean result. loadTestFlows has to run first because every test reads the
 * shared FlowConfiguration singleton it fills. The last test writes a workflow element to DOM,
 * reads it back, and compares the serialized XML of both.
 */
package com.fs.dev.flow.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fs.dev.flow.aps.TwfWorkflow;
import com.fs.dev.flow.aps.TwfWorkflowController;
import com.fs.dev.flow.aps.WorkflowEntity;
import com.fs.dev.flow.interfaces.FlowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Process control as TwfWorkflow.doAction runs it, and the flows of testflow.xml (workflow WFTEST),
 * which the test adds to the shared configuration beside the shipped WFOPA.
 */
public class FlowControlTest {

    @BeforeClass
    public static void loadTestFlows() {
        // Runs once before any test, adding the WFTEST flows to the singleton that controlProcess
        // and getWorkflowElement read.
        FlowConfiguration.getInstance().load(FlowControlTest.class.getResourceAsStream("/testflow.xml"));
    }

    /**
     * Each call builds a new map, so one control never sees values an earlier call put in.
     */
    private static Map vars() {
        Map vars = new HashMap();
        vars.put("entry", new WorkflowEntity(0, "WFTEST", 0));
        return vars;
    }

    private static boolean control(String flowId) throws Exception {
        return new TwfWorkflowController().controlProcess(flowId, vars(), new HashMap());
    }

    @Test
    public void doActionRunsTheConditionTheTransitionThenThePostFunction() throws Exception {
        // reset is called on a separate instance with the same name before the instance under test
        // is created.
        new TwfWorkflow("TSO").reset();
        TwfWorkflow wf = new TwfWorkflow("TSO");
        wf.setWorkflowName("WFOPA");
        wf.setHierarchyGroup("WFCOM");
        wf.setInitialStep("010");
        wf.setInitialAction("01");
        wf.setInitialRole("R1");
        long id = wf.create();

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The PrintStream autoflushes, and the finally block restores System.out even if doAction
        // throws, so later tests print normally.
        System.setOut(new PrintStream(buf, true));
        try {
            wf.doAction(id, "010", "01", "R1", new HashMap());
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        // (?s) lets .* cross line breaks, so the pattern checks only that the five markers appear
        // in this order.
        assertTrue(printed, printed.matches("(?s)pre process.*condition result = true.*updateFlow.*post process.*MyFlowFunction.*"));
        // After action 01 at step 010, the process held for role MGR sits at step 020.
        FlowProcess next = (FlowProcess) wf.getFlowProcess(id, "MGR").get(0);
        assertEquals("020", next.getStep());
    }

    @Test
    public void conditionsCombineByTheFlowOperator() throws Exception {
        assertFalse(control("1"));
        assertTrue(control("2"));
    }

    @Test
    public void anOrFlowTriesEveryConditionAndPostFunctionsWaitForPostProcess() throws Exception {
        assertTrue(control("3"));
        // Flow 2 passed controlProcess even though its post step names no.such.PostFunction. That
        // class is first loaded here, which raises the exception.
        assertThrows(ClassNotFoundException.class,
            () -> new TwfWorkflowController().postProcess("2", vars(), new HashMap()));
    }

    @Test
    public void aNamedMethodIsCalledAndAnEmptyOrUnknownFlowPasses() throws Exception {
        assertTrue(control("4"));
        // Flow 9 and the empty id are both expected to pass.
        assertTrue(control("9"));
        assertTrue(control(""));
    }

    @Test
    public void aWorkflowElementWritesWhatItReads() throws Exception {
        WorkflowElement read = FlowConfiguration.getInstance().getWorkflowElement("WFTEST");
        WorkflowElement again = new WorkflowElement(read.createElement(newDocument()));
        // Both sides go through the same serializer, so equal strings mean writing and re-reading
        // lost nothing.
        assertEquals(xml(read), xml(again));
        // steps() is indexed from zero, so this is the third step of flow 2.
        StepElement step = (StepElement) again.getFlowElement(2).steps().elementAt(2);
        assertTrue(step.isFunction() && step.isPost());
        assertEquals("no.such.PostFunction", step.getClassName());
        step = (StepElement) again.getFlowElement(4).steps().elementAt(0);
        assertEquals("isAllApprove", step.getMethod());
        ArgumentElement arg = (ArgumentElement) ((StepElement) again.getFlowElement(1).steps().elementAt(1)).arguments().elementAt(0);
        assertEquals("method=isAllApprove", arg.getName() + "=" + arg.getValue());
        assertEquals("OR", again.getFlowElement(3).getOperator());
    }

    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static String xml(WorkflowElement workflow) throws Exception {
        Document document = newDocument();
        Element element = workflow.createElement(document);
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(writer));
        return writer.toString();
    }
}
