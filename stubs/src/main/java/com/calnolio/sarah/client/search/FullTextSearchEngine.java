// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.selectionsearch.DefaultSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.SearchEngine;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.summa.database.model.SummaRoot;

import ln.base_data.text.Text;
import ln.imdb.IMDB;

/** Finds the nodes of the model whose name contains the search text; the identifier label is "OBJID" and the OID. */
public class FullTextSearchEngine implements SearchEngine<DefaultSearchResult> {

    public FullTextSearchEngine(UIContext context) {
    }

    @Override
    public List<DefaultSearchResult> search(String searchString) {
        long rootOID;
        try {
            rootOID = IMDB.current().read(() -> SummaRoot.current().getRootNode().getObjectID());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        TreeDataModel<?> tree = DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, rootOID));
        List<DefaultSearchResult> found = new ArrayList<>();
        for (Iterator<TreeDataNode> it = TreeDataNode.createTreeIterator(tree.getRoot()); it.hasNext();) {
            TreeDataNode node = it.next();
            if (String.valueOf(node).toLowerCase().contains(searchString.toLowerCase())) {
                found.add(new DefaultSearchResult(Text.valueOf("OBJID" + node.getObjectID()), node.getNameData()));
            }
        }
        return found;
    }
}
