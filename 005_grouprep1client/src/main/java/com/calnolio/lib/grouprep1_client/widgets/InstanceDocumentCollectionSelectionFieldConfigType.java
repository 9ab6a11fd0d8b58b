/*
 * Checks that a tree node picked in a selection field has the expected kind, judged only by
 * comparing the node's delegate class name string against fixed fully qualified names. Each
 * constant supplies its own checkSelection. It returns normally when the name matches one of its
 * accepted names and otherwise throws a SelectionException carrying a German prompt for the user.
 * Callers choose a constant to decide which node kinds a field accepts.
 */
package com.calnolio.lib.grouprep1_client.widgets;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.summa.shared.datamodel.TreeDataNodeSelectionValidator;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public enum InstanceDocumentCollectionSelectionFieldConfigType implements TreeDataNodeSelectionValidator {

	/**
	 * Accepts only the InstanceDocumentCollection name, matched as an exact string, so a node of
	 * any other class name is rejected.
	 */
	INSTANCE_DOCUMENT_COLLECTION
	{
		@Override
		public void checkSelection(TreeDataNode selectedNode) throws SelectionException
		{
			if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection"))
			{
				throw new SelectionException(UIText.DE("Bitte wählen Sie eine Datenerfassungsmappe!"));
			}
		}
	},
	/**
	 * Accepts only the EBalanceCollection name.
	 */
	E_BALANCE_INSTANCE_DOCUMENT_COLLECTION
	{
		@Override
		public void checkSelection(TreeDataNode selectedNode) throws SelectionException
		{
			if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.EBalanceCollection"))
			{
				throw new SelectionException(UIText.DE("Bitte wählen Sie eine E-Bilanzmappe!"));
			}
		}
	},
	INSTANCE_DOCUMENT
	{
		@Override
		public void checkSelection(TreeDataNode selectedNode) throws SelectionException
		{
			// The nested ifs act as an OR: the exception is reached only when the name is neither
			// InstanceDocument nor AccountingAreaInstanceDocument.
			if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocument"))
			{
				if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument"))
				{
					throw new SelectionException(UIText.DE("Bitte wählen Sie eine Berichtseinheit!"));
				}
			}
		}
	},
	/**
	 * Accepts the same two class names and shows the same message as INSTANCE_DOCUMENT.
	 */
	E_BALANCE_INSTANCE_DOCUMENT
	{
		@Override
		public void checkSelection(TreeDataNode selectedNode) throws SelectionException
		{
			if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocument"))
			{
				if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument"))
				{
					throw new SelectionException(UIText.DE("Bitte wählen Sie eine Berichtseinheit!"));
				}
			}
		}
	},
	/**
	 * Adds InstanceDocumentFolder as a third accepted name; the exception is thrown only after all
	 * three comparisons fail.
	 */
	INSTANCE_DOCUMENT_OR_FOLDER_OR_NULL
	{
		@Override
		public void checkSelection(TreeDataNode selectedNode) throws SelectionException
		{
			if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocument"))
			{
				if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument"))
				{
					if (!Util.equals(selectedNode.getDelegateClass(), "com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder")) {
						throw new SelectionException(UIText.DE("Bitte wählen Sie eine Berichtseinheit oder einen Ordner!"));
					}
				}
			}
		}
	};
	
	/**
	 * Redeclared abstract, so every constant must provide its own body.
	 */
	@Override
	public abstract void checkSelection(TreeDataNode selectedNode) throws SelectionException;

}
