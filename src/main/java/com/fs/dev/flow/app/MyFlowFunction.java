/*
 * Flow function that runs an action chosen by the "method" argument; only "mailToApprover", in any
 * case, does anything.
 */
package com.fs.dev.flow.app;

import com.fs.bean.misc.Trace;
import com.fs.dev.flow.interfaces.FlowFunction;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

public class MyFlowFunction implements FlowFunction {

  public MyFlowFunction() {
  }

  public void execute(Map transientVars, Map args, FlowProperty ps) throws Exception {
    System.out.println(this + " : " + transientVars);
    System.out.println(this + " : " + args);
    System.out.println(this + " : " + ps);

    Object methodName = args.get("method");
    String sMethodName = "";
    // A missing method does nothing, the same as an unknown name.
    if(methodName == null) {
    } else {
      sMethodName = (String) methodName;
      try {
        if(sMethodName.equalsIgnoreCase("mailToApprover")) {
          this.mailToApprover(transientVars, args, ps);
        }
      }  catch(Throwable t) {
        Trace.error(t);
        // Any Throwable is logged and rethrown as a plain Exception carrying only its message.
        throw new  Exception(t.getMessage());
      }
    }
  }
  public void mailToApprover(Map transientVars, Map args, FlowProperty ps) throws Throwable {
    // Only writes a debug trace; the maps and property set are not used.
    Trace.debug(this + " mailToApprover ...");
  }

}
