/*
 * Defines byte action codes for changes to instance documents, their collections and folders, and
 * an event type that carries one of these codes.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Data model event for the instance document data model.
 */
public class InstanceDocumentDataModelEvent extends DataModelEvent {

    /**
     * Codes 100 to 103 cover instance documents themselves; every value here fits in a byte, whose
     * range ends at 127.
     */
    public static final byte INSTANCE_DOCUMENT_CREATED = 100;
    public static final byte INSTANCE_DOCUMENT_CHANGED = 101;
    public static final byte INSTANCE_DOCUMENT_DELETED = 102;
    public static final byte INSTANCE_DOCUMENT_DATA_EDITED = 103;

    /**
     * Codes 110 to 116 cover collections and the adding or removing of documents and folders as
     * collection members.
     */
    public static final byte INSTANCE_DOCUMENT_COLLECTION_CREATED = 110;
    public static final byte INSTANCE_DOCUMENT_COLLECTION_EDITED = 111;
    public static final byte INSTANCE_DOCUMENT_COLLECTION_DELETED = 112;
    public static final byte INSTANCE_DOCUMENT_ADDED = 113;
    public static final byte INSTANCE_DOCUMENT_REMOVED = 114;
    public static final byte INSTANCE_DOCUMENT_FOLDER_ADDED = 115;
    public static final byte INSTANCE_DOCUMENT_FOLDER_REMOVED = 116;

    public static final byte INSTANCE_DOCUMENT_FOLDER_CREATED = 120;
    public static final byte INSTANCE_DOCUMENT_FOLDER_EDITED = 121;
    public static final byte INSTANCE_DOCUMENT_FOLDER_DELETED = 122;

    /**
     * Passes null as the third argument to the base event, so only the generator parameter and the
     * action code are supplied.
     */
    public InstanceDocumentDataModelEvent(DataModelGeneratorParameter dataModelGeneratorParameter, byte actionType) {
        super(dataModelGeneratorParameter, actionType, null);
    }

}
