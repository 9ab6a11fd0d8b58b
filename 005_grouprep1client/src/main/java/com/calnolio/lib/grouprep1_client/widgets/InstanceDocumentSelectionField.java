/*
 * Tree-based selection field whose data comes from a TreeDMG data model fetched by a numeric
 * handle. The constructor builds a partial tree model over that data and a view model on top of
 * it. initSelectionField must then be called to set the root, the popup size and a field model.
 * That field model's validator admits the empty path or entries whose delegate class is
 * InstanceDocument or AccountingAreaInstanceDocument. activate and deactivate start and stop the
 * view model around the superclass.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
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

public class InstanceDocumentSelectionField extends TreeSelectionField
{
	/**
	 * Shared by the view model and containsInstanceDocument, so setting its root in
	 * initSelectionField changes what both see.
	 */
	private final PartialTreeDataModel dataModel;
	private final TreeViewModel viewModel;

	public InstanceDocumentSelectionField(final long handle)
	{
		super();

		// Pairs the generator class with the handle so that DataModelAccess returns the tree model
		// for that handle.
		ObjectDataModelGeneratorParameter parameter = new ObjectDataModelGeneratorParameter(TreeDMG.class, handle);
		TreeDataModel treeDataModel = DataModelAccess.get(TreeDMG.class, parameter);

		this.dataModel = new PartialTreeDataModel(treeDataModel);

		this.viewModel = new TreeViewModel(dataModel);
	}

	/**
	 * The chosen value is written into the given panel model under panelId.
	 */
	public void initSelectionField(final IdentifiableView root, PanelModel model, String panelId)
	{
		initSelectionField(root, new PanelSelectionModel(model, panelId));
	}

	/**
	 * Uses a standalone DefaultSelectionModel when no panel model is involved.
	 */
	public void initSelectionField(final IdentifiableView root)
	{
		initSelectionField(root, new DefaultSelectionModel());
	}

	public void initSelectionField(final IdentifiableView root, SelectionModel input)
	{
		// The root is set on the same dataModel the view model wraps, so the table model built
		// below shows the tree under this root.
		dataModel.setFirstRepresentantAsRoot(root);
		// The popup size is stored in the user view config under this fixed key.
		setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeInstanceDocumentCollectionAssignmentTable", getUIScaleContext()));

		final DefaultTreeSelectionFieldModel model = new DefaultTreeSelectionFieldModel(
			new SortedLNTreeTableModel(viewModel), new NodeFormatModel(), null, true);
		// Any path other than EMPTY must resolve to an IdentifiableView with one of the two
		// accepted class names; other rows, including non-IdentifiableView objects, throw the
		// SelectionException.
		model.setSelectionValidator(path ->
		{
			//Der leere Knoten (bei null-Einträgen) ist auswählbar
			if (TreeSelectionFieldTreePath.EMPTY.equals(path))
			{
				return;
			}
			Object entry = model.toObject(path);
			if (entry instanceof IdentifiableView)
			{
				if (Util.equals(((IdentifiableView)entry).getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocument"))
				{
					return;
				}
				if (Util.equals(((IdentifiableView)entry).getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument"))
				{
					return;
				}
			}
			throw new SelectionException(UIText.DE("Bitte wählen Sie eine Berichtseinheit!"));
		});
		// Selected objects are passed on to the caller's selection model.
		model.setObjectSelectionDelegate(input);
		setTreeSelectionFieldModel(model);
	}

	@Override
	public void activate()
	{
		// The view model starts before the field and stops after it in deactivate, so the field is
		// active only while its model is active.
		this.viewModel.activate();
		super.activate();
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		this.viewModel.deactivate();
	}

	public boolean containsInstanceDocument(long handle)
	{
		// The handle is looked up as an OID in the partial model; a null node counts as not
		// contained.
		TreeDataNode node = dataModel.getTreeDataNodeForOID(handle);
		return node != null;
	}
}
