/*
 * A tree selection field lets the user pick one node from a folder tree loaded from the server for
 * a given root folder object ID, accepting only nodes whose delegate class equals the one passed
 * to the constructor. The constructor builds a partial tree data model and a tree view model over
 * it. One of the initSelectionField overloads must then run to set the shown root and install the
 * field model, its validator and its selection delegate. activate and deactivate bracket the tree
 * view model's lifetime inside the superclass's.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.DefaultSelectionModel;
import com.calnolio.lisa.selection.PanelSelectionModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.sections.PartialTreeDataModel;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public class InstanceDocumentAssignmentTableSelectionField extends TreeSelectionField {

    /**
     * Shared by the constructor, initSelectionField and setAssignmentTableRootFolder;
     * treeViewModel wraps this same instance, so re-rooting it changes what the popup shows.
     */
    private PartialTreeDataModel partialTreeModel;
    private final TreeViewModel treeViewModel;
    /**
     * The delegate class that the selection validator requires a chosen node to have.
     */
    private final String delegateClass;

    public InstanceDocumentAssignmentTableSelectionField(long rootFolderObjectID, String delegateClass) {
        this.delegateClass = delegateClass;
        this.partialTreeModel = new PartialTreeDataModel((TreeDataModel) DataModelAccess.get(TreeDMG.class,
              new ObjectDataModelGeneratorParameter<>(TreeDMG.class, rootFolderObjectID)));
        this.treeViewModel = new TreeViewModel(this.partialTreeModel);
    }

    public void initSelectionField(final IdentifiableView rootPanel, final PanelModel model,
                                   final String systemIdentifier) {
        // The chosen object is written through a PanelSelectionModel bound to the given panel
        // model and system identifier.
        this.initSelectionField(rootPanel, new PanelSelectionModel(model, systemIdentifier));
    }

    public void initSelectionField(final IdentifiableView rootPanel) {
        // The chosen object goes to a standalone DefaultSelectionModel not bound to any panel.
        this.initSelectionField(rootPanel, new DefaultSelectionModel());
    }

    public void initSelectionField(IdentifiableView configuration, SelectionModel objectSelectionModel) {
        // Roots the tree at the configuration's first representant before the field model is built
        // on top of it.
        this.partialTreeModel.setFirstRepresentantAsRoot(configuration);
        // The popup size controller is keyed by a fixed view-config string, so every field of this
        // class shares one size entry.
        this.setPopupSizeController(
              new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeInstanceDocumentCollectionAssignmentTable",
                    super.getUIScaleContext()));

        DefaultTreeSelectionFieldModel model = new DefaultTreeSelectionFieldModel(
              new SortedLNTreeTableModel(treeViewModel), new NodeFormatModel(),null, true);
        // A cleared selection (the empty path) always passes; any other node must be an
        // IdentifiableView whose delegate class matches, otherwise a SelectionException carrying
        // the user message rejects it.
        model.setSelectionValidator(path -> {
            if (!TreeSelectionFieldTreePath.EMPTY.equals(path)) {
                Object value = model.toObject(path);
                if (!(value instanceof IdentifiableView) || !Util.equals(((IdentifiableView)value).getDelegateClass(), delegateClass)) {
                    throw new SelectionException(UIText.DE("Bitte wählen Sie eine Zuordnungstabelle!"));
                }
            }
        });
        // Accepted selections are passed on to the selection model chosen by the calling overload.
        model.setObjectSelectionDelegate(objectSelectionModel);

        this.setTreeSelectionFieldModel(model);
    }

    @Override
    public void activate() {
        // The tree view model is activated before the superclass so its data is live when the
        // field activates; deactivate reverses this order.
        this.treeViewModel.activate();
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        this.treeViewModel.deactivate();
    }

    /**
     * Changes only the displayed root; the field model and validator installed by
     * initSelectionField stay in place.
     */
    public void setAssignmentTableRootFolder(IdentifiableView configuration) {
        this.partialTreeModel.setFirstRepresentantAsRoot(configuration);
    }
}
