package com.fs.dev.flow.aps;

import com.fs.bean.ctrl.BeanData;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.dev.flow.TwfGroup;
import com.fs.dev.flow.TwfHierarchy;
import com.fs.dev.flow.TwfRole;
import com.fs.dev.flow.TwfStep;
import com.fs.dev.flow.TwfUser;
import com.fs.dev.flow.interfaces.FlowContext;
import com.fs.dev.flow.interfaces.FlowEntry;
import com.fs.dev.flow.interfaces.FlowPersistence;
import com.fs.dev.flow.interfaces.FlowProcess;
import com.fs.dev.flow.interfaces.WorkProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class is a workflow management implementation of Flow (a work processes 
 * management). This class is design to be used to handle the real work flow 
 * since it load all <code>TwfGroup</code>, <code>TwfRole</code>, <code>TwfUser</code> 
 * of a specified work flow name.<br>
 * It also load the <code>TwfFlowStep</code>, <code>TwfFlowAction</code> and 
 * the status descriptions of a specified flow and keeps them for use along 
 * the work process.
 * <br><br>
 * Since a running instance of application will only load the definition of one 
 * work flow. Each instance of this class will differ.
 */
public class TwfWorkflow {
	private TwfWorkflowContext context = null;
	/**
	 * Static, so every instance in the JVM shares one hierarchy, whichever workflow name loaded it
	 * first. cache, refresh and reset clear it for all of them.
	 */
	private static TwfHierarchy hir = null;
	private Connection connection = null, flowconnection = null;
	private String initAction = "0", initStep = "00", initRole = null;
	private String flowName = null; 
	private Map actions = null;
	private Map statuses = null;
	private Map steps = null;
	private TwfWorkflowPersistence persistence = null;
	private BeanData bean = null;
    private String hierarchyGroup = null;
    private TwfWorkflowController controller = null;

	/**
	 * The default class constructor. This is binds with one caller.
	 */
	public TwfWorkflow(String caller) {
		context = new TwfWorkflowContext(caller);
	}
	
	/**
	 * This will cache (load) the current hierarchy definition of the specified 
	 * work flow.
	 */
	public void cache() throws Exception {
		hir = null;
		getHierarchy();
	}

    /**
     * Closes the result set, the statement and a connection opened for this call; one given to
     * setConnection or setWorkflowConnection stays open.
     */
    protected void cleanup(Connection c, Statement sqlstatement, ResultSet sqlresult) {
        if (sqlresult != null) {
            try {
                sqlresult.close();
            }
            catch (SQLException _exception) {
            }
        }
        if (sqlstatement != null) {
            try {
                sqlstatement.close();
            }
            catch (SQLException _ex) {
            }
        }
        if (c != null && c != connection && c != flowconnection) {
            try {
                c.close();
            }
            catch (SQLException _e) {
            }
        }
    }

	/**
	 * This will move a work flow entry (requirements of a work flow process) 
	 * into the history storage (set to finish state). This is used when 
	 * there is no next step for the work flow entry.
	 *
	 * @param id	the work flow entry id
	 */
    protected void completeEntry(long id) throws Exception {
        // The state is set before the move, so the history record carries the finished state.
        getPersistence().setEntryState(id, 4);
        getPersistence().moveToHistory(id);
    }
	
	/**
	 * This is to create a work flow entry with the specified work flow name.
	 *
	 * @return the created work flow entry result.
	 */
	public long create() throws Exception {
		Map transientVars = new HashMap();
		transientVars.put("hierarchy", getHierarchy());
		return initialize(getWorkflowName(), getInitialAction(), transientVars);
	}
	
	/**
	 * This will do an action given for a work flow entry works on a 
	 * specified step. The corresponding role-id is also required.
	 *
	 * @param id	the entry id of the work flow
	 * @param stepId	the step id while the action is processing
	 * @param actionId	the action id to perform
	 * @param roleId	the role id of the actionee
	 * @param trdatas	the transient datas, to pass to process controller, 
	 *					post processor or a runner class
	 */
	public void doAction(long id, String stepId, String actionId, String roleId, 
							Map trdatas) throws Exception {
		
		FlowEntry entry = getPersistence().findEntry(id);
		if (entry == null)
			throw new Exception("Workflow Entity '" + id + "' is not found");
		
		Map args = new HashMap();
		// The caller's map is filled in place, so these keys overwrite any the caller supplied
		// under the same names.
		if (trdatas == null) trdatas = new HashMap();
		trdatas.put("hierarchy", getHierarchy());
		trdatas.put("context", getContext());
		trdatas.put("store", getPersistence());
		trdatas.put("entry", entry);
		
        if (getBean() != null)
			trdatas.put("bean", getBean());

        // The step definition is optional. Without one, process control and post-processing are
        // skipped, but the transition still runs.
        TwfFlowStep curstep = findStep(stepId, actionId);
        
    	if (curstep != null) {
	    	//do the process control
    		if (!getController().controlProcess(curstep.getFlowId(), trdatas, args)) {
    			//do nothing if the process control returns false
    			return;
    		}
    	}
        
		//process for the transitional workflow
		transitionWorkflow(entry, stepId, actionId, roleId, trdatas, args);

    	if (curstep != null) {
	    	//do the post process
	    	getController().postProcess(curstep.getFlowId(), trdatas, args);
		}
	}
    
    /**
     * This will find action with specified action id.
     * 
     * @param actionId	the action id
     * @return the <code>TwfFlowAction</code> instance
     */
	public TwfFlowAction findAction(String actionId) {
		if (actionId == null) return null;
        return (TwfFlowAction) getActions().get(actionId);
    }
    
    /**
     * This will find step of with specified step id and action id.
     * 
     * @param stepId	the step id
     * @param actionId	the action id
     * @return the <code>TwfFlowStep</code> instance
     */
	public TwfFlowStep findStep(String stepId, String actionId) {
		if (stepId == null || actionId == null) return null;
        // Steps are keyed as "stepId-actionId", for example "010-01". retrieveSteps builds the
        // same key.
        return (TwfFlowStep) getSteps().get(stepId + "-" + actionId);
    }

	/**
	 * This is to get the action descriptor or name of with specified action id.
	 * 
     * @param actionId the action id of the action to find
     * @return the action description
	 */
	public String getActionDescriptor(String actionId) {
		TwfFlowAction action = findAction(actionId);
        if (action != null)
            return action.getActionName();
		return null;
	}

	/**
	 * This is to get all actions of the specified workflow.
	 * 
     * @return the action map details which actionId as key and 
     * 			<code>TwfFlowAction</code> as object
	 */
	public Map getActions() {
		if (actions == null)
			actions = retrieveActions();
		return actions;
	}

	/**
     * This will return all available job to do at current time. This will be 
     * all not finished work process for the caller.
     * 
	 * @param id the id of the flow entry
	 * @return the list of current available job
	 */
    public List getAvailableProcess(long id) throws Exception {
        return getAvailableProcess(id, getContext().getCaller());
    }

	/**
     * This will return all available job to do at current time. This will be 
     * all not finished work process for specified owner.
     * 
	 * @param id the id of the flow entry
	 * @param owner the owner of the running flow entry. A running entry 
	 *				can have many owners.
	 * @return the list of the current available job
	 */
    public List getAvailableProcess(long id, String owner) throws Exception {
        Vector result = new Vector();
        List list = getPersistence().getFlowProcess(id, owner);
        if(list != null)
        {
            int isz = list.size();
            for (int i = 0; i < isz; i++)
            {
                FlowProcess fp = (FlowProcess)list.get(i);
                // A process counts as available only while its finish date is null.
                if(fp != null && fp.getFinishDate() == null)
                    result.addElement(fp);
            }

            return result;
        } else
        {
            return result;
        }
    }

	public BeanData getBean() {
		return bean;
	}
	
	protected Connection getConnection() throws Exception {
		if (connection == null)
			return DBConnection.getConnection("REFERENCE");
		return connection;
	}

	public FlowContext getContext() {
		return context;
	}
    
    public TwfWorkflowController getController() {
        if (controller == null)
            controller = new TwfWorkflowController();
        return controller;
	}

    /**
     * This will return the current work process of this flow entry.
     * 
     * @param id the id of this flow entry
     * @return the current work process if any
     */
	public FlowProcess getCurrentProcess(long id) throws Exception {
		return getCurrentProcess(id, getContext().getCaller());
	}

	/**
     * This will return the current work process of this flow entry for specified 
     * owner.
     * 
     * @param id the id of this flow entry
     * @param owner the owner of the working flow process to find
     * @return the current work process if any
     */
	public FlowProcess getCurrentProcess(long id, String owner) throws Exception {
        List list = getAvailableProcess(id, owner);
        if (list != null && list.size() > 0) {
            // "Current" means the first unfinished process in the order persistence returns.
            return (FlowProcess)list.get(0);
        }
        return null;
    }

	public List getFlowProcess(long id) throws Exception {
        return getPersistence().getFlowProcess(id, getContext().getCaller());
    }

	public List getFlowProcess(long id, String owner) throws Exception {
        return getPersistence().getFlowProcess(id, owner);
	}
    
    public List getFlowSteps(String stepId) throws Exception {
        Vector result = new Vector();
        if (stepId == null || stepId.trim().equals(""))
            return result;
        Iterator it = getSteps().values().iterator();
        while (it.hasNext()) {
            TwfFlowStep step = (TwfFlowStep) it.next();
            if (stepId.equals(step.getStepId())) {
                result.addElement(step);
            }
        }
        return result;
    }

    /**
     * This will return the work flow hierarchy details of the specified 
     * work flow. The hierarchy is loaded once and shared by all instances 
     * of this class in the jvm.
     * 
     * @return the hierarchy details
     */
	public TwfHierarchy getHierarchy() throws Exception {
		if (hir == null) {
			// The first instance to load fixes the hierarchy for the whole JVM. A later instance
			// with a different workflow name still gets this one.
			hir = new TwfHierarchy("HCY001");
			Connection conn = null, wfconn = null;
			try {
				conn = getConnection();
				wfconn = getWorkflowConnection();
				hir.load(conn, wfconn, getWorkflowName());
			} finally {
				cleanup(conn, null, null);
				cleanup(wfconn, null, null);
			}
		}
        
		return hir;
	}

    public String getHierarchyGroup() {
        return hierarchyGroup;
    }

	public String getInitialAction() {
		return initAction;
	}
	
	public String getInitialRole() {
		return initRole;
	}
	
	public String getInitialStep() {
		return initStep;
	}

	/**
	 * This is method to get the next step for specified current step when 
	 * specified action is done. This should be used from the controller or 
	 * from within of working flow process which apply dynamic workflow 
	 * synthesis. Usually this will help to get the next available step, but 
	 * any persistence storage may not be filled.
	 * 
	 * @param stepId the current step id
	 * @param actionId the action done
	 * @return the next step of the work flow of this entry
	 */
	public String getNextStep(String stepId, String actionId) {
    	TwfFlowStep st = findStep(stepId, actionId);
    	if (st != null) {
    		return st.getNextStep();
		}
		return null;
	}

	public FlowPersistence getPersistence() {
		if (persistence == null) {
			persistence = new TwfWorkflowPersistence(getContext());
		}
		return persistence;
	}

	/**
	 * This is to get the status descriptor from the specified code.
	 * 
     * @param statusId the status code of the status to find
     * @return the status description
	 */
	public String getStatusDescriptor(String statusId) {
		if (statusId == null) return null;
		return (String) getStatuses().get(statusId);
	}

	/**
	 * This is to get all status of the specified work flow (definition).
	 * 
     * @return map of status details which key is status code and object 
     * 			is the status description
	 */
	public Map getStatuses() {
		if (statuses == null)
			statuses = retrieveStatuses();
		return statuses;
	}

	public Map getSteps() {
        if (steps == null)
            steps = retrieveSteps();
        return steps;
	}
    
	protected Connection getWorkflowConnection() throws Exception{
		if (flowconnection == null)
			return DBConnection.getConnection();
		return flowconnection;
	}

	public String getWorkflowName() {
		return flowName;
	}

	protected long initialize(String flowName, String action, Map trdatas) throws Exception {
		FlowEntry wfe = getPersistence().createEntry(flowName);
		// Initial step, role and caller come from this instance's settings. The action parameter
		// is used in place of getInitialAction.
		getPersistence().createFlow(wfe.getId(), getInitialStep(), action, getInitialRole(), 
									getContext().getCaller(), new Timestamp(System.currentTimeMillis()), null);
		return wfe.getId();
	}
	
	public static void main(String args[]) {
		if (args.length > 0) {
			try {
				String wfName = "WFOPA", caller = "TSO", action = "01", role = "R1", 
                            step = "010", group = "WFCOM";
				boolean create = false;
				for (int i = 0, isz = args.length; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-caller")) {
						if (args.length > i+1)
							caller = args[i+1]; 
					} else if (para.equalsIgnoreCase("-name")) {
						if (args.length > i+1)
							wfName = args[i+1];
					} else if (para.equalsIgnoreCase("-action")) {
						if (args.length > i+1)
							action = args[i+1];
					} else if (para.equalsIgnoreCase("-step")) {
						if (args.length > i+1)
							step = args[i+1];
					} else if (para.equalsIgnoreCase("-role")) {
						if (args.length > i+1)
							role = args[i+1];
					} else if (para.equalsIgnoreCase("-group")) {
						if (args.length > i+1)
							group = args[i+1];
					} else if (para.equalsIgnoreCase("-create")) {
						create = true;
					} else if (para.equalsIgnoreCase("-?") || para.equalsIgnoreCase("-h")) {
						usage();
						return;
					}
				}

				boolean selected = false;
				BufferedReader rd = new BufferedReader(new InputStreamReader(System.in));
				long wfID = 0;
				TwfWorkflow wf = new TwfWorkflow(caller);
				wf.setWorkflowName(wfName);
				wf.setInitialStep(step);
				wf.setInitialAction(action);
				wf.setInitialRole(role);
                wf.setHierarchyGroup(group);
				Map transientVars = new Hashtable();
                transientVars.put("caller", caller);
                transientVars.put("groupId", group);
                transientVars.put("roleId", role);
                transientVars.put("actionId", action);
                transientVars.put("stepId", step);
                transientVars.put("workflowName", wfName);
				if (!create) {
					List list = wf.query();
					System.out.println("listing size = " + list.size());
					for (int i = 0, isz = list.size(); i < isz; i++) {
						FlowEntry fe = (FlowEntry) list.get(i);
						System.out.println("query[" + i + "] = " + fe.getId() + " - " + fe);
					}
					if (list.size() > 0) {
						System.out.print("please ENTER Work Flow ID : ");
						String input = rd.readLine();
						// Parsed as an int and widened to long, so ids beyond the int range are
						// rejected here.
						wfID = Integer.parseInt(input);
						selected = true;
					}
				}
				
				if (!selected || create) {
					wfID = wf.initialize(wfName, action, transientVars);
					System.out.println("workflow ID = " + wfID + " do action = " + action);
				}
				System.out.print("press ENTER to continue ...");
				rd.readLine();
				FlowProcess process = wf.getCurrentProcess(wfID);
				System.out.println(process);
				List steps = null;
				if (process != null) {
					steps = wf.getFlowSteps(process.getStep());
		            for (int i = 0, isz = steps.size(); i < isz; i++) {
		                TwfFlowStep s = (TwfFlowStep) steps.get(i);
                        System.out.println("Action " + s.getActionId() + " - " + 
                                           wf.getActionDescriptor(s.getActionId()));
	                }
				}
				System.out.print("press ACTION to do the action or q-quit...");
				String input = rd.readLine();
				while (input != null && !input.equals("q")) {
					action = input.trim();
					boolean found = false;
					
					if (steps != null) {
						for (int i = 0, isz = steps.size(); i < isz; i++) {
			                TwfFlowStep s = (TwfFlowStep) steps.get(i);
			                if (action.equals(s.getActionId())) {
			                	step = s.getStepId();
			                	found = true;
			                	break;
							}
		                }
					}
					
					if (found) {
						TwfGroup g = wf.getHierarchy().findGroup(wf.getHierarchyGroup());
						// The caller must belong to a step in the chosen group. The role used for
						// the action comes from that step, not from the -role option.
						TwfStep st = g.findStepByUser(caller);
						role = st.getRoleId();

						transientVars.put("roleId", role);
						transientVars.put("actionId", action);
						transientVars.put("stepId", step);
								  
						wf.doAction(wfID, step, action, role, transientVars);
					} else {
						System.out.println("ACTION '" + action + "' not found");
					}
					
					process = wf.getCurrentProcess(wfID);
					System.out.println(process);
					if (process != null) {
						steps = wf.getFlowSteps(process.getStep());
			            for (int i = 0, isz = steps.size(); i < isz; i++) {
			                TwfFlowStep s = (TwfFlowStep) steps.get(i);
                            System.out.println("Action " + s.getActionId() + " - " + 
                                               wf.getActionDescriptor(s.getActionId()));
		                }
	
						System.out.print("please ACTION to do the action " +
										 "or q-quit ...");
						input = rd.readLine();
					} else {
						input = "q";
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			usage();
		}
	}
    
    /**
     * This will query all work flow entry in workflow persistence storage. 
     * 
     * @return the list of work flow entry in persistence storage
     */
	public List query() throws Exception {
		return getPersistence().queryEntry();
	}
    
	/**
	 * This is to refresh / reload the hierarchy for all instances of this 
	 * class in the running jvm.
	 */
    public void refresh() {
        hir = null;
        try {
            getHierarchy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * This is to reset, release, the hierarchy for all instances of this 
	 * class in the running jvm.
	 */
    public void reset() {
        hir = null;
    }
	
	//retrieve all actions
	protected Map retrieveActions() {
		Map result = new Hashtable();
		
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getWorkflowConnection();
			KnSQL knsql = new KnSQL("select * from taction");
			rs = knsql.executeQuery(conn);
			
			while (rs.next()) {
				TwfFlowAction action = new TwfFlowAction();
				action.fetchResult(rs);
				if (action.getActionId() != null) {
					result.put(action.getActionId(), action);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cleanup(conn, null, rs);
		}
	    
		return result;
	}
	
	//retrieve all statuses
	protected Map retrieveStatuses() {
		Map result = new Hashtable();
		
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getWorkflowConnection();
			KnSQL knsql = new KnSQL("select * from taps");
			rs = knsql.executeQuery(conn);
			
			while (rs.next()) {
				String statusId = rs.getString("status");
				String statusName = rs.getString("statusname");
				if (statusId != null && statusName != null) {
					result.put(statusId, statusName);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cleanup(conn, null, rs);
		}
	    
		return result;
	}
    
	//retrieve all steps of a work flow, falling back to the steps without work flow code
	protected Map retrieveSteps() {
		Map result = new Hashtable();
		
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getWorkflowConnection();
			KnSQL knsql = new KnSQL("select * from tstep where wfcode='" 
					+ String.valueOf(getWorkflowName()).replace("'", "''") + "' ");
			rs = knsql.executeQuery(conn);
			
			while (rs.next()) {
				TwfFlowStep st = new TwfFlowStep();
				st.fetchResult(rs);
				if (st.getStepId() != null && st.getActionId() != null) {
					result.put(st.getStepId() + "-" + st.getActionId(), st);
				}
			}
            
            // Falls back to shared steps (null wfcode) only when the named workflow has none at
            // all. The two sets are never merged.
            if (result.size() <= 0) {
	            knsql = new KnSQL("select * from tstep where wfcode is null");
				rs.close();
				rs = knsql.executeQuery(conn);
				
				while (rs.next()) {
					TwfFlowStep st = new TwfFlowStep();
					st.fetchResult(rs);
					if (st.getStepId() != null && st.getActionId() != null) {
						result.put(st.getStepId() + "-" + st.getActionId(), st);
					}
				}
            }

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cleanup(conn, null, rs);
		}
	    
		return result;
	}

	public void setBean(BeanData bean) {
		this.bean = bean;
	}
	
	public void setConnection(Connection conn) {
		this.connection = conn;	
	}

    /**
     * This will set the hierarchy group id for this work flow.
     * @param group the hierarchy group id
     */
    public void setHierarchyGroup(String group) {
        this.hierarchyGroup = group;
    }

	public void setInitialStep(String st) {
		initStep = st;
	}
	
	public void setInitialAction(String act) {
		initAction = act;
	}
	
	public void setInitialRole(String role) {
		initRole = role;
	}
	
	public void setWorkflowConnection(Connection conn) {
		this.flowconnection = conn;
	}
	
	public void setWorkflowName(String wfname) {
		flowName = wfname;
	}
	
	protected boolean transitionWorkflow(FlowEntry wfe, String step, String action, String role, 
										Map trdatas, Map args) throws Exception {

		TwfFlowAction fwAction = findAction(action);
		if (fwAction == null) {
			throw new Exception("Action definition for '" + action + "' " +
								"is not found");
		}
		
        WorkProcess curprocess = null;
		List works = getPersistence().getFlowProcess(wfe.getId(), null);
        if (works != null) {
            for (int i = 0, isz = works.size(); i < isz; i++) {
                WorkProcess p = (WorkProcess) works.get(i);
        		if (p != null && p.getFinishDate() == null && p.getRole().equals(role)) {
        			curprocess = p;
        			break;
        		}
            }
        }
		
        // The hierarchy must define this role. findRole's result is dereferenced without a null
        // check.
        TwfRole r = getHierarchy().findRole(role);
        // For a split role, the same role can have several open rows, one per user. The current
        // process is therefore narrowed to the row owned by the caller.
        if (r.isSplited()) {
            curprocess = null;
            if (works != null) {
                for (int i = 0, isz = works.size(); i < isz; i++) {
                    WorkProcess p = (WorkProcess) works.get(i);
                    if (p != null && p.getFinishDate() == null 
                        && p.getRole().equals(role) && p.getOwner().equals(context.getCaller())) {
                        curprocess = p;
                        break;
                    }
                }
            }
        }
        
		// Only reached for a non-split role. An open row for this role that belongs to someone
		// else makes the action fail instead of being taken over.
		if (curprocess != null && !curprocess.getOwner().equals(getContext().getCaller())) {
			throw new Exception("Owner process is not allowed");
		}
		
		// A null or "0" action type just records the action on the current row, or opens a new
		// row. It never advances the flow.
		if (fwAction.getActionType() == null || "0".equals(fwAction.getActionType())) {
	        if (curprocess != null) {
				getPersistence().updateFlow(curprocess.getId(), wfe.getId(), step, action, role, 
					getContext().getCaller(), null, null);
			} else {
				getPersistence().createFlow(wfe.getId(), step, action, role, 
					getContext().getCaller(), new Timestamp(System.currentTimeMillis()), null);
			}
		} else {
			TwfGroup grp = getHierarchy().findGroup(getHierarchyGroup());
			if (grp == null)
				throw new Exception("Hierarchy group for '" + getHierarchyGroup() 
									+ "' is not found");
			
			if ("S".equals(fwAction.getActionType())) {
                // "S" fans out only when the entry has at most one process row, so repeating the
                // action does not open duplicate rows. Each other role in the group gets one row.
                // A role with acceptance above zero gets one row per user, for example 3 users
                // gives 3 rows (1 + 2 extra).
                if (works == null || works.size() <= 1) {
					TwfRole[] roles = grp.getRoles();
					if (roles != null) {
						for (int i = 0; i < roles.length; i++) {
							if (!roles[i].getRoleId().equals(role)) {
								getPersistence().makeFlow(wfe.getId(), roles[i].getRoleId(), null);
			                    if (roles[i].getAcceptance() > 0) {
                                    Vector acr = roles[i].getUsers();
                                    if (acr != null) {
                                        int jsz = acr.size();
                                        for (int j = 1; j < jsz; j++) {
                                            getPersistence().makeFlow(wfe.getId(), roles[i].getRoleId(), null);
			                            }
			                        }
								}
		                    }
		                }
					}
                }
                
                if (curprocess != null) {
					Timestamp fdate = new Timestamp(System.currentTimeMillis());
					getPersistence().updateAction(curprocess.getId(), wfe.getId(), 
                                curprocess.getStep(), action, curprocess.getRole(), 
                                getContext().getCaller(), fdate);
	                getPersistence().markFinish(curprocess.getId(), wfe.getId(), curprocess.getRole(), fdate);
                }
                
				// The rows are re-read so that updateNextFlow sees the rows that makeFlow just
				// created.
				works = getPersistence().getFlowProcess(wfe.getId(), null);
				
				return updateNextFlow(works, wfe, step, action, role, trdatas, args);
				
			} else if ("D".equals(fwAction.getActionType())) {
		        if (curprocess == null)
		        	throw new Exception("Not found current process of '" + wfe.getId() + "' " +
								"on role '" + role + "' with step '" + step + "' for '" + 
								context.getCaller() + "'");
				Timestamp fdate = new Timestamp(System.currentTimeMillis());
				getPersistence().updateAction(curprocess.getId(), wfe.getId(), 
                        curprocess.getStep(), action, curprocess.getRole(), 
                        getContext().getCaller(), fdate);
				//store the workflow into history status
				getPersistence().setEntryState(wfe.getId(), 5);
				getPersistence().moveToHistory(wfe.getId());
				return true;
			} else if (r.isSplited() || ("J".equals(fwAction.getActionType()) == false 
					&& "R".equals(fwAction.getActionType()) == false)) {
		        if (curprocess == null)
		        	throw new Exception("Not found current process of '" + wfe.getId() + "' " +
								"on role '" + role + "' with step '" + step + "' for '" + 
								context.getCaller() + "'");
				//finish the current process for current role if done
				Timestamp sdate = curprocess.getStartDate() == null ?
						new Timestamp(System.currentTimeMillis()) : curprocess.getStartDate();
				Timestamp fdate = null;
				// Because this branch is entered only when the action type is neither null nor
				// "0", this test is always true here, so fdate is always set.
				if (!"0".equals(fwAction.getActionType())) {
					fdate = new Timestamp(System.currentTimeMillis());
				}
				getPersistence().updateFlow(curprocess.getId(), wfe.getId(), 
                        curprocess.getStep(), action, role, 
                        getContext().getCaller(), sdate, fdate);
				curprocess.setFinishDate(fdate);
				curprocess.setAction(action);
				curprocess.setOwner(getContext().getCaller());
                
                if (!r.isSplited()) {
        		    //update the next flow in groups
        			return updateNextFlow(works, wfe, step, action, role, trdatas, args);
                } else {
                    int totalAction = 0, numOfApprove = 0, numOfReject = 0, numOfReturn = 0;
                    if (works != null) {
                        for (int i = 0, isz = works.size(); i < isz; i++) {
                            WorkProcess p = (WorkProcess) works.get(i);
                            if (p != null && p.getRole().equals(role)) {
                                totalAction++;
                                if (p.getFinishDate() != null) {
                                    TwfFlowAction act = findAction(p.getAction());
                                    if (act != null) {
                						if ("P".equals(act.getActionType())) {
                							numOfApprove++;
                						}
						                if ("J".equals(act.getActionType())) {
                    							numOfReject++;
		                				}
                        				if ("R".equals(act.getActionType())) {
                							numOfReturn++;
		                				}
                                    }
                                }
                            }
                        }
                    }
                    
                    // The approve, reject and return tests run in this order against the same
                    // acceptance number. If approvals and rejections both reach it, approval wins.
                    // When totalAction equals the three counts combined and none reaches
                    // acceptance, the entry is returned.
                    if (numOfApprove >= r.getAcceptance()) {
                        if (works != null) {
                        	for (int i = 0, isz = works.size(); i < isz; i++) {
                                WorkProcess p = (WorkProcess) works.get(i);
				        		if (p != null && p.getFinishDate() == null && p.getRole().equals(role)) {
                                    getPersistence().markFinish(p.getId(), wfe.getId(), 
                                                                role, new Timestamp(System.currentTimeMillis()));
				        		}
                            }
                        }
                        // join=true lets updateNextFlow route to the step's join step instead of
                        // its next step, when a join step is defined.
                        return updateNextFlow(works, wfe, step, action, role, trdatas, args, true);
                    } else if (numOfReject >= r.getAcceptance()) {
                        // State 3 is used for rejection, 5 for "D" and 4 for normal completion.
                        // The entry then moves to history.
                        getPersistence().setEntryState(wfe.getId(), 3);
                        getPersistence().moveToHistory(wfe.getId());
                        return false;
                    } else if (numOfReturn >= r.getAcceptance()) {
                        // A return clears the flow and reopens the first listed process: its
                        // action and finish are cleared and its start time is restamped. This
                        // depends on the persistence list order putting the originating row first.
                        getPersistence().clearFlow(wfe.getId());
                        if (works != null && works.size() > 0) {
                            WorkProcess p = (WorkProcess) works.get(0);
                            if (p != null) {
                                getPersistence().resetFlow(wfe.getId(), p.getRole());
                                getPersistence().updateFlow(p.getId(), wfe.getId(), p.getStep(), 
                                        null, p.getRole(), p.getOwner(), new Timestamp(System.currentTimeMillis()), 
                                        null);
                            }
                        }
                        return false;
                    } else if (totalAction > 0 && totalAction == numOfApprove + numOfReject + numOfReturn) {
                        getPersistence().clearFlow(wfe.getId());
                        if (works != null && works.size() > 0) {
                            WorkProcess p = (WorkProcess) works.get(0);
                            if (p != null) {
                                getPersistence().resetFlow(wfe.getId(), p.getRole());
                                getPersistence().updateFlow(p.getId(), wfe.getId(), p.getStep(), 
                                        null, p.getRole(), p.getOwner(), new Timestamp(System.currentTimeMillis()), 
                                        null);
                            }
                        }
                        return false;
                    }
                }
            } else if ("J".equals(fwAction.getActionType())) {
				if (curprocess == null)
		        	throw new Exception("Not found current process of '" + wfe.getId() + "' " +
								"on role '" + role + "' with step '" + step + "' for '" + 
								context.getCaller() + "'");
				Timestamp fdate = new Timestamp(System.currentTimeMillis());
				getPersistence().updateAction(curprocess.getId(), wfe.getId(), 
                        curprocess.getStep(), action, curprocess.getRole(), 
                        getContext().getCaller(), fdate);
				//store the workflow into history status
				getPersistence().setEntryState(wfe.getId(), 3);
				getPersistence().moveToHistory(wfe.getId());
				return false;
			} else if ("R".equals(fwAction.getActionType())) {
				getPersistence().clearFlow(wfe.getId());
                if (works != null && works.size() > 0) {
                    WorkProcess p = (WorkProcess) works.get(0);
                    if (p != null) {
                        getPersistence().resetFlow(wfe.getId(), p.getRole());
                        getPersistence().updateFlow(p.getId(), wfe.getId(), p.getStep(), 
                                null, p.getRole(), p.getOwner(), new Timestamp(System.currentTimeMillis()), 
                                null);
                    }
                }
                return false;
			}
		}
		
		return true;
	}
	
	protected boolean updateNextFlow(List works, FlowEntry wfe, 
									String step, String action, String role, 
									Map trdatas, Map args) throws Exception {
		return updateNextFlow(works, wfe, step, action, role, trdatas, args, false);
	}

	protected boolean updateNextFlow(List works, FlowEntry wfe, 
									String step, String action, String role, 
									Map trdatas, Map args, boolean join) throws Exception {
		
		TwfGroup grp = getHierarchy().findGroup(getHierarchyGroup());
		if (grp == null)
			throw new Exception("Hierarchy group for '" + getHierarchyGroup() 
								+ "' is not found");
		
		TwfRole nextRole = null;
		
		TwfFlowStep curstep = findStep(step, action);
		
		TwfStep st = grp.findStepByRole(role);
		TwfUser caller = getHierarchy().findUser(getContext().getCaller());
		if (st != null) { 
			// A role with no successor in the group ends the whole entry with state 4.
			if (st.getNext() == null) {
				//finish the entire work
				completeEntry(wfe.getId());
			} else {
				nextRole = st.getNext().getRole();
				// A split next role gets its open rows assigned to its users by position. The k-th
				// open row goes to the k-th user, and rows beyond the user count stay unassigned.
				// Each assigned row goes to the step's next step.
				if (nextRole.isSplited()) {
                    if (works != null) {
                        Vector acr = nextRole.getUsers();
                        for (int i = 0, index = 0, isz = works.size(); i < isz; i++) {
                            FlowProcess p = (FlowProcess) works.get(i);
			        		if (p != null && p.getFinishDate() == null 
			        			&& p.getRole().equals(nextRole.getRoleId())) {
			        			if (acr != null && acr.size() > index) {
				           			TwfUser user = (TwfUser) acr.elementAt(index);
			        				if (user != null && curstep != null) {
	        		                    Timestamp startdate = p.getStartDate() == null ? 
	        		                            new Timestamp(System.currentTimeMillis()) : p.getStartDate();
	                                    getPersistence().updateFlow(p.getId(), wfe.getId(), 
									    					curstep.getNextStep(), null, nextRole.getRoleId(), 
					    									user.getUser(), startdate, null);
			        				}
                                }
                                index++;
			        		}
                        }
						// When works is null for a split next role, control falls through to the
						// final return true and nothing is assigned.
						return true;
					}
				} else {
                	FlowProcess nextprocess = null;
                    if (works != null) {
                        for (int i = 0, isz = works.size(); i < isz; i++) {
                            FlowProcess p = (FlowProcess) works.get(i);
			        		if (p != null && p.getFinishDate() == null && p.getRole().equals(nextRole.getRoleId())) {
                                nextprocess = p;
                                break;
			        		}
			        	}
					}
					
		           	Vector acr = nextRole.getUsers();
		           	if (acr != null && acr.size() > 0) {
	        			TwfUser user = (TwfUser) acr.elementAt(0);
	        			// Only an already existing open row of the next role is reassigned. If
	        			// none exists, no new row is created.
	        			if (user != null && curstep != null && nextprocess != null) {
	        				String userId = user.getUser();
                            // The caller's supervisor takes precedence over the role's first user,
                            // but only if the supervisor is a member of the next role.
                            if (caller != null && caller.getSupervisor() != null) {
                                if (nextRole.findUser(caller.getSupervisor()) != null)
                                    userId = caller.getSupervisor();
                            }
                            
                            String nextStep = curstep.getNextStep();
                            if (join && curstep.getJoinStep() != null 
                                && !curstep.getJoinStep().trim().equals("")) {
                                nextStep = curstep.getJoinStep();
                            }
                            
                            Timestamp startdate = nextprocess.getStartDate() == null ? 
                                    new Timestamp(System.currentTimeMillis()) : nextprocess.getStartDate();
                            getPersistence().updateFlow(nextprocess.getId(), wfe.getId(), 
	    							nextStep, null, nextRole.getRoleId(), 
	    							userId, startdate, null);
	    				}
	    			}
				}
			} 
		}
		return true;
	}
    
	public static void usage() {
		System.out.println("USAGE : " + TwfWorkflow.class);
		System.out.println("\t-caller caller, user or owner");
		System.out.println("\t-name workflow-name or workflow-code");
		System.out.println("\t-action action id");
		System.out.println("\t-step step id");
		System.out.println("\t-role role id");
        System.out.println("\t-group hierarchy group");
		System.out.println("\t-create to create new flow entry");
		System.out.println("\t-? or -h help");
	}
}
