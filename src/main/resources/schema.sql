-- The engine's tables, created on connect when missing, and the definition of workflow WFOPA.
CREATE TABLE IF NOT EXISTS twfe (workflowid BIGINT PRIMARY KEY, name VARCHAR(50), state INT);
CREATE TABLE IF NOT EXISTS mapr (id BIGINT AUTO_INCREMENT PRIMARY KEY, workflowid BIGINT,
  roleid VARCHAR(20), action VARCHAR(20), status VARCHAR(20), owner VARCHAR(50),
  startdate TIMESTAMP, finishdate TIMESTAMP);
CREATE TABLE IF NOT EXISTS hmapr (id BIGINT, workflowid BIGINT,
  roleid VARCHAR(20), action VARCHAR(20), status VARCHAR(20), owner VARCHAR(50),
  startdate TIMESTAMP, finishdate TIMESTAMP);
CREATE TABLE IF NOT EXISTS taction (action VARCHAR(20) PRIMARY KEY, actionname VARCHAR(100),
  type VARCHAR(1));
CREATE TABLE IF NOT EXISTS taps (status VARCHAR(20) PRIMARY KEY, statusname VARCHAR(100));
CREATE TABLE IF NOT EXISTS tstep (wfcode VARCHAR(20), step VARCHAR(20), action VARCHAR(20),
  nextstep VARCHAR(20), joinstep VARCHAR(20), flowid VARCHAR(20));
CREATE TABLE IF NOT EXISTS twf (wfcode VARCHAR(20) PRIMARY KEY, wfname VARCHAR(100),
  xmlfile VARCHAR(200));
CREATE TABLE IF NOT EXISTS thrg (hierarchygroup VARCHAR(20) PRIMARY KEY, groupname VARCHAR(100),
  commandid VARCHAR(50), description VARCHAR(200));
CREATE TABLE IF NOT EXISTS tr (roleid VARCHAR(20) PRIMARY KEY, rolename VARCHAR(100),
  splitflag VARCHAR(5), numaccept INT);
CREATE TABLE IF NOT EXISTS tuser (userid VARCHAR(50) PRIMARY KEY, userename VARCHAR(100),
  supervisor VARCHAR(50));
CREATE TABLE IF NOT EXISTS tuserinfo (userid VARCHAR(50) PRIMARY KEY, email1 VARCHAR(100),
  email2 VARCHAR(100));
CREATE TABLE IF NOT EXISTS tusergrp (userid VARCHAR(50), groupname VARCHAR(50));
CREATE TABLE IF NOT EXISTS trus (roleid VARCHAR(20), userid VARCHAR(50));
CREATE TABLE IF NOT EXISTS twfg (wfcode VARCHAR(20), hierarchygroup VARCHAR(20));
CREATE TABLE IF NOT EXISTS thr (hierarchygroup VARCHAR(20), stepid INT, roleid VARCHAR(20));
CREATE TABLE IF NOT EXISTS tleave (leaveuserid VARCHAR(50), effdate DATE, enddate DATE);

MERGE INTO twf KEY (wfcode) VALUES ('WFOPA', 'Operation approval', NULL);
MERGE INTO thrg KEY (hierarchygroup) VALUES ('WFCOM', 'Common approval', 'WFOPA', 'Staff submit, manager approves');
MERGE INTO twfg KEY (wfcode, hierarchygroup) VALUES ('WFOPA', 'WFCOM');
MERGE INTO thr KEY (hierarchygroup, stepid, roleid) VALUES ('WFCOM', 1, 'R1'), ('WFCOM', 2, 'R2');
MERGE INTO tr KEY (roleid) VALUES ('R1', 'Staff', '0', 0), ('R2', 'Manager', '0', 0);
MERGE INTO tuser KEY (userid) VALUES ('TSO', 'Test Staff Officer', 'MGR'), ('MGR', 'Manager', NULL);
MERGE INTO tuserinfo KEY (userid) VALUES ('TSO', 'tso@example.com', NULL), ('MGR', NULL, 'mgr@example.com');
MERGE INTO tusergrp KEY (userid, groupname) VALUES ('TSO', 'OPS'), ('MGR', 'OPS');
MERGE INTO trus KEY (roleid, userid) VALUES ('R1', 'TSO'), ('R2', 'MGR');
MERGE INTO taction KEY (action) VALUES ('01', 'Submit', 'S'), ('02', 'Approve', 'P'),
  ('03', 'Reject', 'J'), ('04', 'Return', 'R'), ('05', 'Delete', 'D'), ('06', 'Record', '0');
MERGE INTO tstep KEY (wfcode, step, action) VALUES ('WFOPA', '010', '01', '020', NULL, '1'),
  ('WFOPA', '020', '02', NULL, NULL, NULL), ('WFOPA', '020', '03', NULL, NULL, NULL),
  ('WFOPA', '020', '04', '010', NULL, NULL), ('WFOPA', '020', '05', NULL, NULL, NULL),
  ('WFOPA', '020', '06', '020', NULL, NULL);
MERGE INTO taps KEY (status) VALUES ('010', 'Submission'), ('020', 'Approval');
