/*
 * Persists workflow state through KnSQL statements. Table twfe holds one entry row per workflow
 * (id, name, state), and mapr holds the per-role flow rows that record step, action, owner and
 * dates for that workflow id. createEntry allocates the id that every other method then uses as
 * the key into mapr. createFlow or makeFlow add rows; updateFlow, updateAction and markFinish
 * change them; clearFlow, resetFlow, deleteFlow or moveToHistory wind them down. Each public
 * method takes a connection from getWorkflowConnection and releases it through cleanup in its
 * finally block, while protected helpers that take a connection close only their own result set.
 */
package com.fs.dev.flow.aps;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.misc.KnSQL;
import com.fs.dev.flow.interfaces.FlowContext;
import com.fs.dev.flow.interfaces.FlowEntry;
import com.fs.dev.flow.interfaces.FlowPersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

/**
 * Stores workflow entries in table twfe and their per-role flow rows in mapr, with hmapr holding
 * rows moved out by moveToHistory. Each call opens its own connection and closes it when done,
 * unless a connection was given to setWorkflowConnection, which all calls then share.
 */
public class TwfWorkflowPersistence implements FlowPersistence
{
  private Connection flowconnection;
  /**
   * Supplies the caller name that the four-argument createFlow uses as owner; it stays null with
   * the no-argument constructor until setContext is called.
   */
  private FlowContext context = null;

  public TwfWorkflowPersistence()
  {
  }

  public TwfWorkflowPersistence(FlowContext context)
  {
    this.context = context;
  }

  /**
   * Closes the result set, the statement and a connection that getWorkflowConnection opened; one
   * given to setWorkflowConnection stays open. Close failures are swallowed so they cannot mask an
   * earlier exception.
   */
  protected void cleanup(Connection connection, Statement statement, ResultSet result)
  {
    if (result != null)
    {
      try
      {
        result.close();
      }
      catch (SQLException e)
      {
      }
    }
    if (statement != null)
    {
      try
      {
        statement.close();
      }
      catch (SQLException e)
      {
      }
    }
    if (connection != null && connection != flowconnection)
    {
      try
      {
        connection.close();
      }
      catch (SQLException e)
      {
      }
    }
  }


  /**
   * Keeps the workflow's mapr rows, with their ids and roles, but nulls action, status, owner and
   * both dates, so the same rows can be filled again by updateFlow; returns the executeUpdate
   * result.
   */
  public int clearFlow(long workflowId) throws Exception
  {
    Connection theConnection = null;
    try {
      theConnection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("update mapr set action=null, status=null, owner=null, startdate=null, finishdate=null ");
      knsql.append("where workflowid=" + workflowId);
      return knsql.executeUpdate(theConnection);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(theConnection, null, null);

    }

  }

  public FlowEntry createEntry(String workflowName) throws Exception
  {
    Connection connection = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("INSERT INTO twfe(workflowid,name,state) VALUES (?workflowid,?name,?state)");
      // The id is read before the insert, on the same connection, and the new entry starts in
      // state 0; the returned WorkflowEntity mirrors the inserted values without reading the row
      // back.
      long lastsequence = getNextEntrySequence(connection);
      knsql.setParameter("workflowid", lastsequence);
      knsql.setParameter("name", workflowName);
      knsql.setParameter("state", 0);
      knsql.executeUpdate(connection);
      return new WorkflowEntity(lastsequence, workflowName, 0);

    } catch(SQLException se) {
      throw se;

    }
    finally
    {
      cleanup(connection, null, null);
    }
  }


  /**
   * Stamps the start time as now, takes the owner from the context's caller and leaves finishdate
   * null; with no context set, getContext() is null and the call throws NullPointerException
   * before any database work.
   */
  public void createFlow(long workflowId, String stepId, String actionId, String roleId)
      throws Exception
  {
    Timestamp startdate = new Timestamp(System.currentTimeMillis());
    createFlow(workflowId, stepId, actionId, roleId, getContext().getCaller(), startdate, null);
  }

  public void createFlow(long workflowId, String stepId, String actionId, String roleId, String owner, Timestamp startdate, Timestamp finishdate)
      throws Exception
  {
    Connection connection = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("insert into mapr(workflowid,roleid,action,status,owner,startdate,finishdate) ");
      knsql.append("values(?workflowid,?roleid,?action,?status,?owner,?startdate,?finishdate)");
      knsql.setParameter("workflowid", workflowId);
      knsql.setParameter("roleid", roleId);
      knsql.setParameter("action", actionId);
      // The mapr status column holds the step id; updateAction matches on it and updateFlow sets
      // it from the same stepId.
      knsql.setParameter("status", stepId);
      knsql.setParameter("owner", owner);
      knsql.setParameter("startdate", startdate);
      knsql.setParameter("finishdate", finishdate);
      knsql.executeUpdate(connection);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(connection, null, null);
    }

  }

  /**
   * Removes every mapr row of the workflow but leaves its twfe entry; moveToHistory runs the same
   * delete after copying the rows to hmapr.
   */
  public void deleteFlow(long theEntryId) throws Exception
  {
    Connection connection = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL();
      knsql.append("delete from mapr where workflowid=" + theEntryId);
      knsql.executeUpdate(connection);
    }
    finally
    {
      cleanup(connection, null, null);
    }
  }

  public FlowEntry findEntry(long theEntryId) throws Exception
  {
    Connection connection = null;
    ResultSet result = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("select * from twfe where workflowid=" + theEntryId);
      result = knsql.executeQuery(connection);
      // Only the first matching row is read; when none exists the method returns null rather than
      // throwing.
      if(result.next())
      {
        String workflowName = result.getString("name");
        int state = result.getInt("state");
        return new WorkflowEntity(theEntryId, workflowName, state);
      }
      return null;

    }
    finally
    {
      cleanup(connection, null, result);
    }
  }


  public FlowContext getContext()
  {
    return context;
  }

  /**
   * A null owner means no owner filter, so all of the workflow's flow rows are returned.
   */
  public List getFlowProcess(long workflowId) throws Exception
  {
    return getFlowProcess(workflowId, null);
  }

  public List getFlowProcess(long workflowId, String owner) throws Exception
  {
    Connection c = null;
    try
    {
      c = getWorkflowConnection();
      return getFlowProcess(workflowId, c, owner);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(c, null, null);

    }
  }

  /**
   * Takes a connection owned by the caller and closes only its own result set, so it can run on a
   * shared connection. Rows come back in id order, and fetchResult fills each TwfWorkProcess from
   * the current row; a workflow with no rows gives an empty list.
   */
  protected List getFlowProcess(long workflowId, Connection c, String owner) throws Exception
  {
    List result = new Vector();
    ResultSet rs = null;
    try {
      KnSQL knsql = new KnSQL("select * from mapr where workflowid=" + workflowId + " ");
      if(owner != null)
      {
        knsql.append("and owner=?owner ");
        knsql.setParameter("owner", owner);

      }
      knsql.append("order by id");
      rs = knsql.executeQuery(c);
      while(rs.next())
      {
        TwfWorkProcess p = new TwfWorkProcess();
        p.fetchResult(rs);
        result.add(p);
      }

    } finally {
      cleanup(null, null, rs);

    }
    return result;
  }

  /**
   * Derives the next workflow id as the largest twfe id plus one, so a max of 41 gives 42. On an
   * empty table max yields SQL NULL, which getLong reads as 0, so the first id is 1; the 0 branch
   * is reached only if the query returns no row at all.
   */
  protected long getNextEntrySequence(Connection c) throws Exception
  {
    ResultSet rs = null;
    try
    {
      KnSQL knsql = new KnSQL("select max(workflowid) maxid from twfe");
      rs = knsql.executeQuery(c);
      if(rs.next())
      {
        return rs.getLong(1) + 1L;
      }
      else
      {
        return 0L;
      }

    }
    finally
    {
      cleanup(null, null, rs);
    }
  }

  /**
   * Counts the workflow's mapr rows for the given role and action; unlike the other methods, the
   * workflow id arrives as a String and is bound as a parameter.
   */
  public int getPointForAction(String workflowId, String actionId, String roleId) throws Exception
  {
    Connection connection = null;
    ResultSet rs = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("select count(*) from mapr ");
      knsql.append("where workflowid=?workflowid and roleid=?roleid and action=?action ");
      knsql.setParameter("workflowid", workflowId);
      knsql.setParameter("roleid", roleId);
      knsql.setParameter("action", actionId);
      rs = knsql.executeQuery(connection);
      if(rs.next())
      {
        return rs.getInt(1);
      }
      return 0;

    }
    finally
    {
      cleanup(connection, null, rs);
    }
  }

  /**
   * Opens a new connection for each call, which cleanup closes. A connection passed to
   * setWorkflowConnection is used as is instead.
   */
  protected Connection getWorkflowConnection() throws Exception
  {
    if(flowconnection == null)
    {
      return DBConnection.getConnection();
    }
    return flowconnection;
  }

  /**
   * Adds a mapr row with only workflow, role and owner set, leaving action, status and dates for a
   * later updateFlow.
   */
  public void makeFlow(long workflowId, String roleId, String owner)
      throws Exception
  {
    Connection connection = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("insert into mapr(workflowid,roleid,owner) ");
      knsql.append("values(?workflowid,?roleid,?owner)");
      knsql.setParameter("workflowid", workflowId);
      knsql.setParameter("roleid", roleId);
      knsql.setParameter("owner", owner);
      knsql.executeUpdate(connection);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(connection, null, null);
    }

  }


  /**
   * Sets only finishdate, and only on the row whose id, workflow and role all match; returns the
   * executeUpdate result.
   */
  public int markFinish(long id, long workflowId, String roleId, Timestamp finishdate) throws Exception
  {
    Connection c = null;
    try
    {
      c = getWorkflowConnection();
      KnSQL knsql = new KnSQL("update mapr set finishdate=?finishdate ");
      knsql.append("where id=?id and workflowid=?workflowid and roleid=?roleid");
      knsql.setParameter("finishdate", finishdate);
      knsql.setParameter("id", id);
      knsql.setParameter("workflowid", workflowId);
      knsql.setParameter("roleid", roleId);
      return knsql.executeUpdate(c);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(c, null, null);

    }
  }


  public void moveToHistory(long theEntryId) throws Exception
  {
    Connection c = null;
    try
    {
      c = getWorkflowConnection();
      // Copies the workflow's mapr rows into hmapr with select *, so both tables need the same
      // column order. The delete runs second, so if the copy statement throws, no rows are
      // removed.
      KnSQL knsql = new KnSQL("insert into hmapr select * from mapr where workflowid=" + theEntryId);
      knsql.executeUpdate(c);
      knsql.clear();
      knsql.append("delete from mapr where workflowid=" + theEntryId);
      knsql.executeUpdate(c);
    }
    finally
    {
      cleanup(c, null, null);
    }
  }

  public List queryEntry() throws Exception
  {
    Connection c = null;
    try
    {
      c = getWorkflowConnection();
      // Lists the entries whose state is at most 2, ordered by workflow id.
      return queryEntry(c, 2);

    } catch (SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(c, null, null);

    }
  }

  protected List queryEntry(Connection c, int entryState) throws Exception
  {
    List result = new Vector();
    ResultSet rs = null;
    try {
      KnSQL sql = new KnSQL("select * from twfe where state<=" + entryState + " order by workflowid");
      rs = sql.executeQuery(c);
      while(rs.next())
      {
        long id = rs.getLong("workflowid");
        String workflowName = rs.getString("name");
        int state = rs.getInt("state");
        result.add(new WorkflowEntity(id, workflowName, state));
      }

    } finally {
      cleanup(null, null, rs);

    }
    return result;
  }

  /**
   * Deletes the workflow's mapr rows for every role except roleId and keeps that role's rows.
   * Under SQL comparison rules a row whose roleid is NULL does not satisfy != and is kept as well.
   */
  public int resetFlow(long workflowId, String roleId) throws Exception
  {
    Connection theConnection = null;
    try {
      theConnection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("delete from mapr ");
      knsql.append("where workflowid=" + workflowId);
      knsql.append(" and roleid != ?roleid ");
      knsql.setParameter("roleid", roleId);
      return knsql.executeUpdate(theConnection);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(theConnection, null, null);

    }

  }

  /**
   * Accepts only a TwfWorkflowContext, although the field holds any FlowContext.
   */
  public void setContext(TwfWorkflowContext context)
  {
    this.context = context;
  }


  /**
   * Overwrites the twfe state of one entry; the no-argument queryEntry later filters on this
   * value.
   */
  public void setEntryState(long id, int state) throws Exception
  {
    Connection c = null;
    try
    {
      c = getWorkflowConnection();
      KnSQL knsql = new KnSQL("update twfe set state=" + state + " where workflowid=" + id);
      knsql.executeUpdate(c);
    }
    finally
    {
      cleanup(c, null, null);
    }
  }

  public void setWorkflowConnection(Connection connection)
  {
    flowconnection = connection;
  }


  /**
   * Changes action and finishdate only on the row that matches id, workflow, role, owner and step
   * (status) together, so a call whose owner or step differs from the stored row updates nothing.
   */
  public int updateAction(long id, long workflowId, String stepId, String actionId,
      String roleId, String owner, Timestamp finishdate)
      throws Exception
  {
    System.out.println("updateAction : step=" + stepId + ", action=" + actionId + ", role=" + roleId);
    Connection connection = null;
    try
    {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("update mapr set action=?action, finishdate=?finishdate ");
      knsql.append("where id=?id and workflowid=?workflowid and roleid=?roleid and owner=?owner and status=?status ");
      knsql.setParameter("action", actionId);
      knsql.setParameter("finishdate", finishdate);
      knsql.setParameter("id", id);
      knsql.setParameter("workflowid", workflowId);
      knsql.setParameter("roleid", roleId);
      knsql.setParameter("owner", owner);
      knsql.setParameter("status", stepId);
      return knsql.executeUpdate(connection);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(connection, null, null);

    }

  }


  /**
   * Always sets action, owner and status. startdate and finishdate join the SET list only when
   * non-null, so a null keeps the stored date instead of clearing it; a null startdate with a
   * given finishdate yields set action, owner, status, finishdate.
   */
  public int updateFlow(long id, long workflowId, String stepId, String actionId,
      String roleId, String owner, Timestamp startdate, Timestamp finishdate)
      throws Exception
  {
    System.out.println("updateFlow id=" + workflowId + ", step=" + stepId + ", action=" + actionId + ", role=" + roleId);
    Connection connection = null;
    try {
      connection = getWorkflowConnection();
      KnSQL knsql = new KnSQL("update mapr set action=?action, owner=?owner, status=?status ");
      // Each optional column is appended with a leading comma after status, which keeps the SET
      // list valid in every combination.
      if(startdate != null)
      {
        knsql.append(",startdate=?startdate ");
        knsql.setParameter("startdate", startdate);

      }
      if(finishdate != null)
      {
        knsql.append(",finishdate=?finishdate ");
        knsql.setParameter("finishdate", finishdate);

      }
      knsql.append("where id=?id and workflowid=?workflowid and roleid=?roleid");
      knsql.setParameter("action", actionId);
      knsql.setParameter("owner", owner);
      knsql.setParameter("status", stepId);
      knsql.setParameter("id", id);
      knsql.setParameter("workflowid", workflowId);
      knsql.setParameter("roleid", roleId);
      return knsql.executeUpdate(connection);

    } catch(SQLException sqle) {
      throw sqle;

    } finally {
      cleanup(connection, null, null);

    }
  }
}
