/*
 * Detail-panel section for instance document task nodes that differs from the generic task section
 * only in its model class.
 */
package com.calnolio.lib.grouprep1_client.task;

import com.calnolio.sarah.client.task.TaskNodeDPSection;

public class InstanceDocumentTaskNodeDPSection
        extends TaskNodeDPSection {

    @Override
    public Class getDPSectionModelClass() {
        return InstanceDocumentTaskNodeDPSectionModel.class;
    }
}
