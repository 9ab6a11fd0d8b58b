/*
 * Data model for the instance document collections of one account. It passes the account OID,
 * together with the InstanceDocumentCollectionDelegatingDataModelGenerator class, as its generator
 * parameter and keeps no state of its own.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.datamodel.AbstractDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.summa.shared.communication.datamodel.InstanceDocumentCollectionDelegatingDataModelGenerator;

public class InstanceDocumentCollectionDataModel extends AbstractDataModel {

    public InstanceDocumentCollectionDataModel(long accountOID)
    {
        super(new ObjectDataModelGeneratorParameter(InstanceDocumentCollectionDelegatingDataModelGenerator.class, accountOID));
    }

}
