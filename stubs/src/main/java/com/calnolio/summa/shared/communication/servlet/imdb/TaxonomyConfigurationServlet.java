// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.servlet.imdb;

import java.util.Map;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.eric.EricServerConfigContainer;

/** Reads and changes the configuration of taxonomy elements (books, report units, assignment tables). */
@Servlet(1600)
public interface TaxonomyConfigurationServlet {

    @Read
    @MethodKey(1601)
    InstanceDocumentCollectionState readParentCollection(long oid) throws ServerAccessException;

    @Read
    @MethodKey(1602)
    long readParentCollectionOID(long oid) throws ServerAccessException;

    @Read
    @MethodKey(1603)
    TaskType readTaskType(long oid) throws ServerAccessException;

    @Update
    @MethodKey(1604)
    void updateByAssignmentTableContainer(long objectID, AssignmentTableContainer assignmentTableContainer) throws ServerAccessException;

    @Update
    @MethodKey(1605)
    void updateByAssignmentTableContainer(long objectID, Map<String, Object> params) throws ServerAccessException;

    @Read
    @MethodKey(1606)
    boolean readIsInstanceDocumentCollectionOpen(long oid) throws ServerAccessException;

    @Read
    @MethodKey(1607)
    EricServerConfigContainer readEricServerConfigContainer(long oid) throws ServerAccessException;

    @Read
    @MethodKey(1608)
    boolean readIsICDataCollected(long reportingUnitOID) throws ServerAccessException;
}
