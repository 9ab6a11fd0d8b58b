package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.NameData;

/**
 * An item row that owns a chat with the partner: its chat key is made from the item, and the field
 * rows below it open this chat. Cut field rows may be pasted onto it.
 */
abstract class ChatOwner extends AbstractReconciliationItemNode {

    ChatOwner(ReconciliationItemDPSectionModel dpSectionModel, final UIContext context,
              final ContactReconciliationNode parent, NameData name, InstanceDocumentCurrency defaultUserObject) {
        super(dpSectionModel, context, parent, name, defaultUserObject);
    }
}
