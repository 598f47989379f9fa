/*
 * Drives TwfWorkflow end to end against the test database. The console tests feed standard input
 * and capture standard output through run; the other tests call initialize and doAction through
 * submit and act, then read back the entry state, the open process rows and the history rows.
 * submit creates an entry as TSO and performs action 01 at step 010; act performs one action at
 * step 020 as the given caller. Before each test, reset is called on a new TwfWorkflow.
 */
package com.fs.dev.flow.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fs.bean.misc.DBConnection;
import com.fs.dev.flow.interfaces.FlowProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The console and the transitions behind it, on the shipped WFOPA (TSO submits at 010, MGR acts at
 * 020) and on the test WFSPL, whose role RS at 020 is split among U1, U2 and U3 and needs two.
 */
public class TwfWorkflowTest {

    @Before
    public void resetHierarchy() {
        new TwfWorkflow("TSO").reset();
    }

    /**
     * Swaps System.in and System.out for the call and restores both in finally, even when the
     * program throws, so later tests print to the real console.
     */
    static String run(String input, Runnable program) {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            System.setOut(new PrintStream(buf, true));
            program.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString();
    }

    private static String console(String input, String... args) {
        return run(input, () -> TwfWorkflow.main(args));
    }

    private static TwfWorkflow workflow(String caller, String name) {
        TwfWorkflow wf = new TwfWorkflow(caller);
        wf.setWorkflowName(name);
        // WFOPA uses group WFCOM; any other name, here WFSPL, uses GSPL.
        wf.setHierarchyGroup(name.equals("WFOPA") ? "WFCOM" : "GSPL");
        wf.setInitialStep("010");
        wf.setInitialAction("01");
        wf.setInitialRole("R1");
        return wf;
    }

    private static long submit(String name) throws Exception {
        TwfWorkflow wf = workflow("TSO", name);
        // initialize returns the new entry's id, which doAction then moves on from step 010 with
        // action 01.
        long id = wf.initialize(name, "01", new HashMap());
        wf.doAction(id, "010", "01", "R1", null);
        return id;
    }

    private static void act(String name, long id, String caller, String action) throws Exception {
        workflow(caller, name).doAction(id, "020", action, name.equals("WFOPA") ? "R2" : "RS", null);
    }

    private static int state(long id) throws Exception {
        // The entry is looked up by its id alone.
        return workflow("TSO", "WFOPA").getPersistence().findEntry(id).getState();
    }

    private static List rows(long id) throws Exception {
        return workflow("TSO", "WFOPA").getFlowProcess(id, null);
    }

    private static int history(long id) throws Exception {
        // Counts the hmapr rows for this workflow id; try-with-resources closes the result set and
        // the connection.
        try (Connection c = DBConnection.getConnection();
             ResultSet rs = c.createStatement().executeQuery("select count(*) from hmapr where workflowid=" + id)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void assertReopenedForStaff(long id) throws Exception {
        List rows = rows(id);
        assertEquals(1, rows.size());
        FlowProcess p = (FlowProcess) rows.get(0);
        // A reopened entry has exactly one open row: role R1 at step 010, owned by TSO, with no
        // finish date.
        assertEquals("R1/010/TSO/null", p.getRole() + "/" + p.getStep() + "/" + p.getOwner() + "/" + p.getFinishDate());
    }

    @Test
    public void consoleSubmitsAsStaffThenTheManagerApproves() throws Exception {
        // The input lines answer the console's prompts in order: a blank line, then action 01.
        String out = console("\n01\n", "-create");
        assertTrue(out, out.contains("Action 01 - Submit"));
        // The regex keeps only the digits after "workflow ID = "; (?s) lets .* cross line breaks
        // in the output.
        long id = Long.parseLong(out.replaceAll("(?s).*workflow ID = (\\d+).*", "$1"));
        // The second open row is the step after the submit.
        FlowProcess next = (FlowProcess) rows(id).get(1);
        assertEquals("R2/020/MGR", next.getRole() + "/" + next.getStep() + "/" + next.getOwner());

        out = console(id + "\n\n02\n", "-caller", "MGR");
        assertTrue(out, out.contains("query[") && out.contains("Action 02 - Approve"));
        // Approval ends with state 4, no open rows and two history rows after the two actions.
        assertEquals(4, state(id));
        assertEquals(0, rows(id).size());
        assertEquals(2, history(id));
    }

    @Test
    public void theWorkflowAndItsStoreCloseTheConnectionsTheyOpen() throws Exception {
        // Sessions are counted before a submit and an approval and again after them; an equal
        // count means no connection was left open.
        int open = sessions();
        long id = submit("WFOPA");
        act("WFOPA", id, "MGR", "02");
        assertEquals(open, sessions());
    }

    private static int sessions() throws Exception {
        // The query's own connection is counted both times, so it cancels out of the comparison.
        try (Connection c = DBConnection.getConnection();
             ResultSet rs = c.createStatement().executeQuery("select count(*) from information_schema.sessions")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void consoleRefusesAnActionNotOfferedAndPrintsTheUsage() {
        // An action id the console does not offer is reported by name.
        assertTrue(console("\nxx\nq\n", "-create").contains("ACTION 'xx' not found"));
        assertTrue(console("", "-h").startsWith("USAGE"));
        // With no arguments at all, the usage is printed just as for -h.
        assertTrue(console("").startsWith("USAGE"));
    }

    @Test
    public void rejectAndDeleteEndTheEntryInHistory() throws Exception {
        long rejected = submit("WFOPA");
        act("WFOPA", rejected, "MGR", "03");
        // Action 03 ends in state 3 with two history rows; action 05 below ends in state 5 with no
        // open rows.
        assertEquals(3, state(rejected));
        assertEquals(2, history(rejected));

        long deleted = submit("WFOPA");
        act("WFOPA", deleted, "MGR", "05");
        assertEquals(5, state(deleted));
        assertEquals(0, rows(deleted).size());
    }

    @Test
    public void returnReopensTheStaffRowAndRecordKeepsTheFlow() throws Exception {
        long returned = submit("WFOPA");
        act("WFOPA", returned, "MGR", "04");
        assertReopenedForStaff(returned);
        // A returned entry still has a current process, the reopened staff row.
        assertNotNull(workflow("TSO", "WFOPA").getCurrentProcess(returned));

        long recorded = submit("WFOPA");
        act("WFOPA", recorded, "MGR", "06");
        // Action 06 leaves state 0, and the current process stays at step 020 with action 06 on
        // it.
        assertEquals(0, state(recorded));
        FlowProcess p = workflow("MGR", "WFOPA").getCurrentProcess(recorded);
        assertEquals("020/06", p.getStep() + "/" + p.getAction());
    }

    @Test
    public void lookupsAnswerFromTheTables() throws Exception {
        TwfWorkflow wf = workflow("TSO", "WFOPA");
        assertEquals("Approval", wf.getStatusDescriptor("020"));
        assertEquals("Approve", wf.getActionDescriptor("02"));
        assertEquals("020", wf.getNextStep("010", "01"));
        // getFlowSteps lists five entries for step 020.
        assertEquals(5, wf.getFlowSteps("020").size());
        long id = submit("WFOPA");
        assertTrue(wf.query().stream().anyMatch(e -> ((WorkflowEntity) e).getId() == id));
        // For the entry just submitted, action 01 by role R1 gives 1.
        assertEquals(1, new TwfWorkflowPersistence().getPointForAction(String.valueOf(id), "01", "R1"));
    }

    @Test
    public void aSplitRoleMovesOnWhenApprovalsReachItsAcceptance() throws Exception {
        long id = submit("WFSPL");
        // After the submit, WFSPL has four open rows.
        assertEquals(4, rows(id).size());
        act("WFSPL", id, "U1", "02");
        // One approval out of the two the split role needs leaves state 0; the second reaches the
        // acceptance of 2 and gives state 4.
        assertEquals(0, state(id));
        act("WFSPL", id, "U2", "02");
        assertEquals(4, state(id));
    }

    @Test
    public void aSplitRoleRejectsWhenRejectionsReachItsAcceptance() throws Exception {
        long id = submit("WFSPL");
        act("WFSPL", id, "U1", "03");
        // Rejections count the same way: the second 03 reaches 2 and gives state 3.
        assertEquals(0, state(id));
        act("WFSPL", id, "U2", "03");
        assertEquals(3, state(id));
    }

    @Test
    public void aSplitRoleReturnsOnReturnsOrWhenAllActedWithoutAcceptance() throws Exception {
        long returned = submit("WFSPL");
        act("WFSPL", returned, "U1", "04");
        act("WFSPL", returned, "U2", "04");
        assertReopenedForStaff(returned);

        long split = submit("WFSPL");
        act("WFSPL", split, "U1", "02");
        // One approval and one rejection reach 2 for neither outcome, so all four rows stay open.
        act("WFSPL", split, "U2", "03");
        assertEquals(4, rows(split).size());
        // U3 is the last of the three users to act, and without an acceptance reached, the staff
        // row is reopened.
        act("WFSPL", split, "U3", "04");
        assertReopenedForStaff(split);
    }

    @Test
    public void templateDemoPrintsTheTranslatedTemplates() {
        String out = run("", () -> ScriptParser.main(new String[0]));
        // Line ends are changed to \n before the comparison, so it gives the same result on any
        // platform.
        assertEquals("ABC\nDEF,GHI,JKL\nnull\nreviewer\n", out.replace(System.lineSeparator(), "\n"));
    }
}
