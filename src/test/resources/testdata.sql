-- Test rows beside the shipped WFOPA: workflow WFSPL, whose step 2 role RS is split and needs two
-- of its three users, a user on leave today (U1), one on leave later (U2) and one with no role.
MERGE INTO twf KEY (wfcode) VALUES ('WFSPL', 'Split approval', NULL);
MERGE INTO thrg KEY (hierarchygroup) VALUES ('GSPL', 'Split group', NULL, NULL);
MERGE INTO twfg KEY (wfcode, hierarchygroup) VALUES ('WFSPL', 'GSPL');
MERGE INTO thr KEY (hierarchygroup, stepid, roleid) VALUES ('GSPL', 1, 'R1'), ('GSPL', 2, 'RS');
MERGE INTO tr KEY (roleid) VALUES ('RS', 'Panel', '1', 2);
MERGE INTO tuser KEY (userid) VALUES ('U1', 'One', NULL), ('U2', 'Two', NULL), ('U3', 'Three', NULL),
  ('NOROLE', 'No role', NULL);
MERGE INTO tusergrp KEY (userid, groupname) VALUES ('U1', 'A'), ('U2', 'B');
MERGE INTO trus KEY (roleid, userid) VALUES ('RS', 'U1'), ('RS', 'U2'), ('RS', 'U3');
MERGE INTO tleave KEY (leaveuserid) VALUES
  ('U1', DATEADD('DAY', -1, CURRENT_DATE), DATEADD('DAY', 1, CURRENT_DATE)),
  ('U2', DATEADD('DAY', 1, CURRENT_DATE), DATEADD('DAY', 5, CURRENT_DATE));
MERGE INTO tstep KEY (wfcode, step, action) VALUES ('WFSPL', '010', '01', '020', NULL, NULL),
  ('WFSPL', '020', '02', NULL, NULL, NULL), ('WFSPL', '020', '03', NULL, NULL, NULL),
  ('WFSPL', '020', '04', NULL, NULL, NULL);
