// Stand-in for the host platform: only what this project calls; the host's model XML export and import.
package com.calnolio.sarah.server.model.xml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilderFactory;

import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.service.XMLImportProviderService;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingAreaFolder;

import ln.imdb.IMDB;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The model tree below the root folder as XML: an element "Node" per node (Node.fillXMLElement), its
 * child nodes in its element "ChildNodes"; before them, in "AccountingAreas", the accounting areas' root folder,
 * which the database holds apart from the tree. The import gives each node its OID again, as the nodes'
 * XML refers to each other by OID; an OID in use ends it.
 */
public final class ModelXML {

    private ModelXML() {
    }

    /** Writes the model of the current database to the file; the number of nodes. */
    public static int exportModel(File file) throws Exception {
        LNElement model = new LNElement("Model");
        LNElement areas = new LNElement("AccountingAreas");
        model.addChild(areas);
        int count = IMDB.current().read(() -> {
            PersistentAccountingAreaFolder areaRoot = PersistentAccountingAreaFolder.root();
            return write(areaRoot == null ? List.of() : List.of(areaRoot), areas) + write(SummaRoot.current().getRootNode().getChildren(), model);
        });
        Files.writeString(file.toPath(), model.toString(), StandardCharsets.UTF_8);
        return count;
    }

    private static int write(List<Node> nodes, LNElement container) {
        int count = 0;
        for (Node node : nodes) {
            LNElement element = new LNElement("Node");
            node.fillXMLElement(element);
            LNElement children = new LNElement("ChildNodes");
            count += 1 + write(node.getChildren(), children);
            element.addChild(children);
            container.addChild(element);
        }
        return count;
    }

    /** Adds the file's nodes to the root folder, runs the finalizers and the plug-ins' import checks; all or nothing. The number of nodes. */
    public static int importModel(File file) throws Exception {
        LNElement model = new LNElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
        IMDB imdb = IMDB.current();
        return imdb.write(() -> {
            XMLImportFinalizer.getGlobalXMLImportFinalizer().clear();
            LNElement areas = model.getChild("AccountingAreas");
            imdb.skipOIDs(Math.max(maxOID(model), maxOID(areas)));
            // the accounting areas first: the report units of accounting areas name theirs by OID
            int count = read(null, areas) + read(SummaRoot.current().getRootNode(), model);
            XMLImportFinalizer.getGlobalXMLImportFinalizer().executeAll();
            ServiceLoader.load(XMLImportProviderService.class).forEach(XMLImportProviderService::doAdditionalImportChecks);
            return count;
        });
    }

    private static long maxOID(LNElement container) {
        long max = 0;
        for (LNElement element : container == null ? List.<LNElement>of() : container.getChildren("Node")) {
            max = Math.max(max, Math.max(XMLUtil.getLong(element, "oid"), maxOID(element.getChild("ChildNodes"))));
        }
        return max;
    }

    private static int read(Node parent, LNElement container) {
        int count = 0;
        for (LNElement element : container == null ? List.<LNElement>of() : container.getChildren("Node")) {
            String id = XMLUtil.getString(element, "nodeID");
            int colon = id.lastIndexOf(':');
            NodeMetaInfo type = NodeMetaInfo.getNodeMetaInfo(NodeID.valueOf(id.substring(0, colon), Integer.parseInt(id.substring(colon + 1))));
            if (type == null) {
                throw new IllegalStateException("Unknown node type " + id);
            }
            long oid = XMLUtil.getLong(element, "oid");
            IMDB.restoreOID(oid);
            Node node = type.createNode(element);
            if (node.getObjectID() != oid) {
                throw new IllegalStateException("The node " + id + " did not take its OID " + oid);
            }
            if (parent == null) {
                PersistentAccountingAreaFolder.setRoot((PersistentAccountingAreaFolder) node);
            } else {
                parent.addHierarchyElementChild(parent.getChildCount(), node);
            }
            count += 1 + read(node, element.getChild("ChildNodes"));
        }
        return count;
    }
}
