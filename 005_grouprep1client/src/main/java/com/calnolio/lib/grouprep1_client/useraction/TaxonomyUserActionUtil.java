/*
 * Static helpers that run the group-reporting client's server calls behind a please-wait dialog
 * and bring their failures into one form. executeServlet is the core: the taxonomy and
 * value-manager helpers route their servlet calls through it. getTaxonomy then either shows the
 * failure and returns null or throws, depending on throwOnError and on whether a UI context
 * exists, while createValueManager passes the failure to its caller. The dialog message is chosen
 * per workspace type through PleaseWaitDialogType. readIsNewActionable calls the server directly,
 * without a dialog, and maps any failure to false.
 */
package com.calnolio.lib.grouprep1_client.useraction;

import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.communication.servlet.imdb.TaxonomyConfigurationServlet;

import java.util.concurrent.ExecutionException;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Server calls that the user actions and panels of group reporting share: the taxonomy of a
 * collection, its concept root, the value manager of a report unit and whether new elements may be
 * created below a node.
 */
public final class TaxonomyUserActionUtil {

    /**
     * The kinds of server calls that run behind a please-wait dialog; each names its message for
     * group reporting and for e-balance.
     */
    public enum PleaseWaitDialogType {
        /**
         * Each constant carries two texts, the first for group reporting and the second for
         * e-balance; for LOAD_VALUES and UPDATE_CHATDATA both texts are the same.
         */
        LOAD_TAXONOMY(UIText.DE("Berichtsaufbau wird geladen..."), UIText.DE("Taxonomie wird geladen...")),
        LOAD_VALUES(UIText.DE("Werte werden geladen..."), UIText.DE("Werte werden geladen...")),
        UPDATE_CHATDATA(UIText.DE("Chat wird aktualisiert..."), UIText.DE("Chat wird aktualisiert..."));

        private final UIText groupReportingText;
        private final UIText eBalanceText;

        PleaseWaitDialogType(UIText groupReportingText, UIText eBalanceText) {
            this.groupReportingText = groupReportingText;
            this.eBalanceText = eBalanceText;
        }

        public UIText getText(@Nullable TaxonomyWorkspaceType workspaceType) {
            // A null workspace type counts as group reporting, so callers that pass none, such as
            // createValueManager, get the first text.
            return workspaceType != null && workspaceType.isEBalance() ? eBalanceText : groupReportingText;
        }
    }

    /**
     * A server call that gives a result.
     */
    @FunctionalInterface
    public interface ServletSupplier<T> {
        /**
         * Unlike java.util.function.Supplier, this may throw ServerAccessException, which
         * executeServlet later unwraps from the ExecutionException.
         */
        T get() throws ServerAccessException;
    }

    private TaxonomyUserActionUtil() {
    }

    /**
     * Runs the call behind a please-wait dialog with the type's message; its server failure comes
     * back as it was thrown.
     */
    public static <T> T executeServlet(@Nullable TaxonomyWorkspaceType workspaceType, PleaseWaitDialogType type, UIContext context,
                                       ServletSupplier<T> supplier) throws ServerAccessException {
        try {
            // The supplier runs inside PleaseWaitFactory, which reports its failures wrapped in an
            // ExecutionException; the branches below unwrap the cause.
            return PleaseWaitFactory.showIfNecessary(context, type.getText(workspaceType), supplier::get);
        } catch (ExecutionException e) {
            // ServerAccessException and runtime exceptions are rethrown as they are, so callers
            // see the original type; any other cause, such as a checked exception or an Error, is
            // wrapped in a new ServerAccessException.
            if (e.getCause() instanceof ServerAccessException) {
                throw (ServerAccessException) e.getCause();
            }
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new ServerAccessException(e.getCause());
        }
    }

    /**
     * The taxonomy of the collection; a failure is shown to the user and gives null.
     */
    public static @Nullable Taxonomy getTaxonomy(@Nullable UIContext context, long collectionOID, @Nullable TaxonomyWorkspaceType workspaceType) {
        // Passes throwOnError as false, yet a null context still makes the call throw instead of
        // returning null.
        return getTaxonomy(context, collectionOID, workspaceType, false);
    }

    /**
     * The taxonomy of the collection. A failure is shown to the user and gives null, or, with
     * throwOnError (where there is no one to show it to), is thrown as IllegalArgumentException.
     */
    public static @Nullable Taxonomy getTaxonomy(@Nullable UIContext context, long collectionOID, @Nullable TaxonomyWorkspaceType workspaceType,
                                                 boolean throwOnError) {
        try {
            // The server sends the taxonomy as a zipped byte array that ZippedTaxonomy unpacks;
            // the lambda supplies a description naming the collection and is only evaluated if it
            // is asked for.
            byte[] zipped = executeServlet(workspaceType, PleaseWaitDialogType.LOAD_TAXONOMY, context,
                    () -> ServletAccess.get(InstanceDocumentCollectionServlet.class).readTaxonomyObjectByteArray(collectionOID));
            return new ZippedTaxonomy(zipped).getTaxonomy(() -> "taxonomy of collection " + collectionOID);
        } catch (ServerAccessException e) {
            // Only ServerAccessException is caught here; a failure while unpacking the bytes
            // propagates unchanged.
            if (throwOnError || context == null) {
                throw new IllegalArgumentException("The taxonomy of " + collectionOID + " cannot be read", e);
            }
            ServerAccessUIUtil.showErrorMessage(context, e);
            return null;
        }
    }

    /**
     * The concept root of the collection's taxonomy; null where the taxonomy cannot be read.
     */
    public static @Nullable ConceptRootElement getTaxonomyConceptRootElement(@Nullable UIContext context, IdentifiableView collection) {
        // Passing null as the workspace type makes the please-wait message the group-reporting
        // one.
        Taxonomy taxonomy = getTaxonomy(context, collection.getObjectID(), null);
        return taxonomy == null ? null : taxonomy.getRootElementUI();
    }

    /**
     * The value manager of a report unit, from the values the server holds. It belongs to no edit
     * session, so its version and edit version are 0.
     */
    public static SummaInstanceDocumentValueManager createValueManager(@Nullable UIContext context, IdentifiableView reportUnit, Taxonomy taxonomy,
                                                                       boolean readOnly, boolean showUndeletedElements) throws ServerAccessException {
        // Unlike getTaxonomy, a server failure is not shown here but thrown to the caller, and the
        // message is always the group-reporting one because no workspace type is passed.
        ValueManagerCreationContainer container = executeServlet(null,
                PleaseWaitDialogType.LOAD_VALUES, context,
                () -> ServletAccess.get(InstanceDocumentEditorServlet.class).readValueManagerContainer(reportUnit.getObjectID()));
        SummaInstanceDocumentValueManager valueManager = new SummaInstanceDocumentValueManager(container, readOnly, 0L, 0L, showUndeletedElements, taxonomy);
        valueManager.setInstanceDocumentOID(reportUnit.getObjectID());
        return valueManager;
    }

    /**
     * New elements can be created below a node of a group-reporting tree only while its
     * collection is open; below any other node, never. A server failure counts as not open.
     */
    public static boolean readIsNewActionable(@Nullable IdentifiableView node) {
        // instanceof also rejects null, so a null node gives false without any server call.
        if (!(node instanceof TaxonomyElementTreeDataNode)) {
            return false;
        }
        try {
            // Asked anew on every call and without a please-wait dialog; only the node's own OID
            // is sent, and the server decides from it whether the collection is open.
            return ServletAccess.get(TaxonomyConfigurationServlet.class).readIsInstanceDocumentCollectionOpen(node.getObjectID());
        } catch (ServerAccessException e) {
            return false;
        }
    }
}
