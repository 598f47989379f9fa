/*
 * Exercises TwfHierarchy on data read from database tables and from XML. fromTables builds a
 * hierarchy and fills it through a DBConnection. One test writes WFOPA to a temporary file through
 * main and reads it back through the hierarchy system property, and another round-trips escaped
 * markup through toXML and loadXML. The leaver test reads WFSPL twice, the second time with
 * CACHE_LEAVERS set to false, and each system property is cleared in a finally block so later
 * tests see the default.
 */
package com.fs.dev.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.bean.misc.DBConnection;

import java.io.File;
import java.sql.Connection;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The hierarchy tool on the shipped WFOPA and the test rows (WFSPL, leavers, a roleless user).
 */
public class TwfHierarchyTest {

    private static TwfHierarchy fromTables(String name) throws Exception {
        TwfHierarchy hierarchy = new TwfHierarchy(name);
        try (Connection c = DBConnection.getConnection()) {
            // The same connection is passed as both arguments; try-with-resources closes it once
            // load returns.
            hierarchy.load(c, c, name);
        }
        return hierarchy;
    }

    @Test
    public void exportToXmlLoadsBackTheSameHierarchy() throws Exception {
        File file = File.createTempFile("hierarchy", ".xml");
        file.deleteOnExit();
        // Exports WFOPA through the command-line entry point into the temporary file.
        TwfHierarchy.main(new String[] {"-name", "WFOPA", "-out", file.getPath()});

        // The no-argument constructor is pointed at the exported file through this property, which
        // is cleared right after so no other test loads that file.
        System.setProperty("hierarchy", file.toURI().toString());
        TwfHierarchy loaded;
        try {
            loaded = new TwfHierarchy();
        } finally {
            System.clearProperty("hierarchy");
        }
        assertEquals("WFOPA", loaded.getHierarchyId());
        TwfRole panel = loaded.findRole("RS");
        assertTrue(panel.isSplited());
        assertEquals(2, panel.getAcceptance());
        assertEquals("U1,U2,U3", ids(panel.getUsers()));
        TwfUser staff = loaded.findUser("TSO");
        assertEquals("Test Staff Officer/tso@example.com/OPS/MGR/R1", staff.getUserName() + "/" + staff.getEmail()
            + "/" + staff.getGroupName() + "/" + staff.getSupervisor() + "/" + staff.getRoleIds());
        assertEquals("mgr@example.com", loaded.findUser("MGR").getEmail());
        TwfStep first = loaded.findGroup("WFCOM").findStepByRole("R1");
        assertEquals("R2", first.getNext().getRoleId());
        assertEquals(1, first.getStepId());
        // The user found through the group must equal the one found directly.
        assertEquals(loaded.findUser("MGR"), loaded.findUserInGroup("MGR", "WFCOM"));
    }

    @Test
    public void markupCharactersInAUserSurviveASaveAndLoad() throws Exception {
        TwfHierarchy hierarchy = new TwfHierarchy("X");
        // The parser turns the entities into & and ", so toXML must escape them again for the
        // second load to read back the same text.
        hierarchy.loadXML("<hierarchy id=\"X\"><groups/><roles/><users>"
            + "<user id=\"U\" name=\"Smith &amp; Sons\" email=\"a&quot;b@example.com\"/></users></hierarchy>");
        TwfHierarchy again = new TwfHierarchy("X");
        again.loadXML(hierarchy.toXML());
        TwfUser user = again.findUser("U");
        assertEquals("Smith & Sons/a\"b@example.com", user.getUserName() + "/" + user.getEmail());
    }

    @Test
    public void leaversAreTheUsersOnLeaveTodayAndAreCachedUnlessSwitchedOff() throws Exception {
        TwfHierarchy hierarchy = fromTables("WFSPL");
        assertTrue(hierarchy.findUser("U1").isLeave());
        assertFalse(hierarchy.findUser("U2").isLeave());

        // Set before fromTables so the load sees it, and cleared in finally even if the assertion
        // fails.
        System.setProperty("CACHE_LEAVERS", "false");
        try {
            assertFalse(fromTables("WFSPL").findUser("U1").isLeave());
        } finally {
            System.clearProperty("CACHE_LEAVERS");
        }
    }

    @Test
    public void usersWithoutARoleAreDroppedAndAGroupHasTheUsersOfItsRoles() throws Exception {
        TwfHierarchy hierarchy = fromTables("WFSPL");
        assertNull(hierarchy.findUser("NOROLE"));
        assertNotNull(hierarchy.findUserInGroup("U3", "GSPL"));
        // A user outside the group's roles is not found in it, and a group absent from these
        // tables gives null.
        assertNull(hierarchy.findUserInGroup("MGR", "GSPL"));
        assertNull(hierarchy.findGroup("WFCOM"));
        assertEquals("U1,U3", ids(hierarchy.findRole("RS").getUsersByGroup("A")));
    }

    private static String ids(Vector users) {
        // Sorting makes the joined ids independent of list order; users U3, U1, U2 give U1,U2,U3.
        return (String) users.stream().map(u -> ((TwfUser) u).getUser()).sorted().collect(Collectors.joining(","));
    }
}
