/*
 * Holds fixed node ids for the repository and the branch, both in the "repository" namespace with
 * local numbers 1 and 2.
 */
package com.calnolio.lib.app_repository_shared;

import ln.modeling.node.NodeID;

public class NodeIDs {

  public static final String REPOSITORY_NAMESPACE = "repository";

  public static final NodeID REPOSITORY = NodeID.valueOf(REPOSITORY_NAMESPACE, 1);
  public static final NodeID BRANCH     = NodeID.valueOf(REPOSITORY_NAMESPACE, 2);
}
