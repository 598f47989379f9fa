/*
 * Flow condition that picks a check by the "method" argument and runs it against the flow property
 * set.
 */
package com.fs.dev.flow.app;

import com.fs.bean.misc.Trace;
import com.fs.dev.flow.interfaces.FlowCondition;
import com.fs.dev.flow.interfaces.FlowProperty;

import java.util.Map;

public class MyFlowCondition implements FlowCondition{

  public MyFlowCondition() {
  }

  @Override
  public boolean passesCondition(Map transientVars, Map args, FlowProperty ps) throws Exception {
    System.out.println(this + " : " + transientVars);
    System.out.println(this + " : " + args);
    System.out.println(this + " : " + ps);

    // A missing method gives false. The value is cast to String outside the try, so a non-String
    // value throws out of passesCondition.
    Object methodName = args.get("method");
    String sMethodName = "";
    if(methodName == null) {
      return false;
    } else {
      sMethodName = (String) methodName;
      try {
         // Only "isAllApprove", in any case, is known; other names give false, and any Throwable
         // from the check is logged and turned into false.
         if(sMethodName.equalsIgnoreCase("isAllApprove")) {
           return this.isAllApprove(transientVars, args, ps);
         }else {
           //no method
           return false;
         }
       }  catch(Throwable t) {
          Trace.error(t);
          return false;
       }
    }
  }

  public boolean isAllApprove(Map transientVars, Map args, FlowProperty ps) throws Throwable {
    Trace.debug(this + " isAllApprove ...");
    try {
      ps.setString("isAllApprove", "1");
      return true;
    } catch(Throwable t) {
      throw new Throwable("Error on isAllApprove " + t.getMessage());
    }
  }

}
