/*
 * Expands ${name} placeholders in text from a map. translateVariables returns the raw map value
 * when the trimmed text is one placeholder, and otherwise replaces each placeholder with its
 * value's text; both paths look names up through getVariableFromMaps. main prints sample
 * expansions.
 */
package com.fs.dev.flow.aps;

import java.util.Hashtable;
import java.util.Map;

public class ScriptParser {

    /**
     * Only the part before the first dot is the key, so "entry.name" looks up "entry" and the rest
     * is dropped.
     */
    public static Object getVariableFromMaps(String variable, Map transientVars) {
        int firstDot = variable.indexOf('.');
        String actualVariable = variable;
        if (firstDot != -1) {
            actualVariable = variable.substring(0, firstDot);
        }
        return transientVars.get(actualVariable);
    }

    public static void main(String[] args) {

	Hashtable hat = new Hashtable();
	hat.put("caller","ABC");
	hat.put("approver1","DEF");
	hat.put("approver2","GHI");
	hat.put("approver3","JKL");

	String callerTemplate = "${caller}";

	String approversTemplate = "${approver1},${approver2},${approver3}";

	System.out.println(ScriptParser.translateVariables(callerTemplate, hat));
	System.out.println(ScriptParser.translateVariables(approversTemplate, hat));

	// This is the single-placeholder path: the name is absent, so the lookup gives null and
	// println prints null.
	System.out.println(ScriptParser.translateVariables("${reveiwer}", hat));

	// No placeholder, so the text comes back unchanged.
	System.out.println(ScriptParser.translateVariables("reviewer", hat));
    }

    public static Object translateVariables(String text, Map transientVars) {

	String temp = text.trim();
	// A '$' after position 0 means more than one placeholder, so this shortcut serves exactly one
	// and keeps the value's own type instead of turning it into a string.
	if (temp.startsWith("${") && temp.endsWith("}") && temp.indexOf('$',1) == -1) {
	    String variable = temp.substring(2, temp.length() - 1);
	    return ScriptParser.getVariableFromMaps(variable, transientVars);
	}
        int start = -1;

        int end = -1;

        while (true) {
            start = text.indexOf("${");
            end = text.indexOf("}", start);
            if ((start == -1) || (end == -1)) {
                break;
            }
            String variable = text.substring(start + 2, end);
            String replacement = null;
            Object found = ScriptParser.getVariableFromMaps(variable, transientVars);
            if (found != null) {
                replacement = found.toString();
            }
            if (replacement != null) {
                text = text.substring(0, start) + replacement + text.substring(end + 1);
            } else {
                // An unknown or null-valued name is simply removed, e.g. "a${x}b" with no x
                // becomes "ab".
                text = text.substring(0, start) + text.substring(end + 1);
            }
        }
        return text;
    }
}
