/*
 * Defines fixed node identifiers for group report nodes, each built by NodeID.valueOf from one
 * shared namespace string and its own number.
 */
package com.calnolio.lib.grouprep1_shared;

import ln.modeling.node.NodeID;

public class NodeIDs {

  /**
   * Every NodeID below uses this namespace with the numbers 1 to 11, each used once, so the next
   * unused number is 12.
   */
  public static final String GROUP_REPORT_NAMESPACE = "groupreport";

  public static final NodeID ACCOUNTING_AREA_INSTANCE_DOCUMENT = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 1);

  public static final NodeID GROUP_REPORT_COLLECTION = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 2);

  public static final NodeID INSTANCE_DOCUMENT = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 3);

  public static final NodeID INSTANCE_DOCUMENT_ASSIGNMENT_TABLE = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 4);

  public static final NodeID INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 5);

  public static final NodeID INSTANCE_DOCUMENT_DATA_SOURCE = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 6);

  public static final NodeID INSTANCE_DOCUMENT_DATA_SOURCE_FOLDER = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 7);

  public static final NodeID INSTANCE_DOCUMENT_FOLDER = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 8);

  public static final NodeID INSTANCE_DOCUMENT_TASK_FOLDER = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 9);

  public static final NodeID INSTANCE_DOCUMENT_TASK_NODE = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 10);

  public static final NodeID E_BALANCE_COLLECTION = NodeID.valueOf(GROUP_REPORT_NAMESPACE, 11);

}
