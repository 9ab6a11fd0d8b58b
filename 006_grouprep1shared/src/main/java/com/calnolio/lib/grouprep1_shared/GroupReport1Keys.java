/*
 * Holds fully qualified Java class names as string constants, sorted into two nested holder
 * classes: model classes in the grouprep1_imdb package and DP section classes in the
 * grouprep1_client package. The classes are never referenced by type here, so the compiler does
 * not check the strings. Moving or renaming a listed class leaves its constant holding a name that
 * no longer exists until the constant is edited by hand. Each value is a compile-time String
 * constant, so javac copies it into every class that reads it, and a changed value reaches those
 * classes only when they are recompiled.
 */
package com.calnolio.lib.grouprep1_shared;

public final class GroupReport1Keys {

  /**
   * Names of the model classes; every value is com.calnolio.lib.grouprep1_imdb followed by a
   * simple class name.
   */
  public static final class JavaClassNames {

    public static final String E_BALANCE_COLLECTION_FOLDER =
        "com.calnolio.lib.grouprep1_imdb.EBalanceCollectionFolder";

    public static final String INSTANCE_DOCUMENT_COLLECTION =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection";

    public static final String GROUP_REPORT_COLLECTION =
        "com.calnolio.lib.grouprep1_imdb.GroupReportCollection";

    public static final String E_BALANCE_COLLECTION =
        "com.calnolio.lib.grouprep1_imdb.EBalanceCollection";

    public static final String INSTANCE_DOCUMENT_FOLDER =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder";

    public static final String ABSTRACT_INSTANCE_DOCUMENT =
        "com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument";

    public static final String INSTANCE_DOCUMENT =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocument";

    public static final String INSTANCE_DOCUMENT_DATA_SOURCES_FOLDER =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSourceFolder";

    public static final String INSTANCE_DOCUMENT_DATA_SOURCE =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSource";

    public static final String INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTableFolder";

    public static final String INSTANCE_DOCUMENT_ASSIGNMENT_TABLE =
        "com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable";

    public static final String ACCOUNTING_AREA_INSTANCE_DOCUMENT =
        "com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument";

  }

  /**
   * Names of the DP section classes, all under com.calnolio.lib.grouprep1_client.
   */
  public static final class DPSections {

    public static final String REFERENCE_INSTANCE_DOCUMENT_DPSECTION =
        "com.calnolio.lib.grouprep1_client.ReferenceInstanceDocumentDPSection";

    public static final String INSTANCE_DOCUMENT_DPSECTION = "com.calnolio.lib.grouprep1_client.InstanceDocumentDPSection";

    public static final String INSTANCE_DOCUMENT_FOLDER_DPSECTION =
        "com.calnolio.lib.grouprep1_client.InstanceDocumentFolderDPSection";

    public static final String INSTANCE_DOCUMENT_COLLECTION_DPSECTION =
        "com.calnolio.lib.grouprep1_client.InstanceDocumentCollectionDPSection";

    public static final String E_BALANCE_COLLECTION_DPSECTION =
        "com.calnolio.lib.grouprep1_client.EBalanceCollectionDPSection";

    /**
     * This value and INSTANCE_DOCUMENT_TASK_NODE_DPSECTION point into subpackages (assignmentTable
     * and task) rather than directly into the client package, so their strings carry that extra
     * segment and must follow it if the class moves.
     */
    public static final String INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_DPSECTION =
        "com.calnolio.lib.grouprep1_client.assignmentTable.AssignmentTableDPSection";

    public static final String INSTANCE_DOCUMENT_DATA_SOURCE_DPSECTION =
        "com.calnolio.lib.grouprep1_client.InstanceDocumentDataSourceDPSection";

    public static final String INSTANCE_DOCUMENT_TASK_NODE_DPSECTION =
        "com.calnolio.lib.grouprep1_client.task.InstanceDocumentTaskNodeDPSection";

  }

}
