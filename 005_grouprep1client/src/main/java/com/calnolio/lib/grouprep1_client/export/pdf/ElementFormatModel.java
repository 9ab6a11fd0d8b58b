package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Format model for a {@link DOMTreeNode} tree view that renders the export
 * checkboxes in the second view column.
 */
class ElementFormatModel extends DefaultLNTreeTableFormatModel {
	/**
	 * Static formats are shared by all instances. They are cloned so that the changes below leave
	 * the factory formats untouched.
	 */
	private static final LNCellFormat checkBoxCenterFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
	private static final LNCellFormat disabledCenterFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
	private static final LNCellFormat leftBorderFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private static final LNCellFormat nonTraversableCenterFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
	private static final LNCellFormat columnLabelCenterFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
	protected static final LNCellFormat LEFT_LABEL_COLUMN_FORMAT = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();

	/**
	 * One checkbox serves as renderer and editor for every checkbox cell of all instances.
	 */
	private final static LNCheckBox checkBox = new LNCheckBox();
	private boolean usable = true;
	private final ExportSettingsPanelModel panelModel;

	static {
		checkBoxCenterFormat.setCellRenderer(checkBox.getCellRenderer());
		checkBoxCenterFormat.setCellEditor(checkBox);

		disabledCenterFormat.setCellRenderer(checkBox.getCellRenderer());
		disabledCenterFormat.setDisabledStyle(true);
		// No editor, so cells with this format show the checkbox but cannot be toggled.
		disabledCenterFormat.setCellEditor(null);

		leftBorderFormat.setBorderStyle(3, LNCellBorderStyle.BLACK);
	}


	public ElementFormatModel(ExportSettingsPanelModel panelModel) {
		super();
		this.panelModel = panelModel;
	}


	/**
	 * This method must return the UI symbol that should be displayed as the per-node icon
	 * on the control of the specified element value.
	 * @param element the element to look up the symbol for; defined by the underlying view model
	 * @return the appropriate symbol
	 */
	@Override
	public @NotNull Symbol getSymbol(Object element) {
		// Expects every element to be a DOMTreeNode.
		return ((DOMTreeNode)element).getSymbol();
	}


	/**
	 * Resolves a formatting object for a view column.
	 *
	 * @param column   view column index
	 * @param expanded whether the node is expanded
	 * @return the formatting object to use
	 */
	@Override
	public LNCellFormat getColumnCellFormat(int column, boolean expanded) {
		// Only two view columns are formatted; any other column gets null.
		if (column == 0)
			return leftBorderFormat;
		if (column == 1)
			return nonTraversableCenterFormat;
		else
			return null;
	}


	/**
	 * Called to describe cell format of the center column.
  *
	 * @param extraInfo an opaque object identifying the visual node to be formatted
	 * @param column    identifies the column to format
	 */
	@SuppressWarnings("unchecked")
	@Override
	public LNCellFormat getCellFormat(Object extraInfo, int column, boolean expansion) {
		if (column == 0) {
			return resolveRowFormat(extraInfo, expansion);
		}
		else {
			Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
			// Nodes that cannot carry export values get no format, so they show no checkbox.
			if (ExportValues.hasExportValues(((DOMTreeNode) extraInfo).getDomNode())) {
				AbstractDOMNode node = ((DOMTreeNode) extraInfo).getDomNode();
				AbstractDOMNode parent = node.getParent();

				// the nearest ancestor with export values decides: if it is exported, the checkbox is disabled
				while (parent != null) {
					UUID parentUUID = parent.getUUID();
					if (exportValuesMap.containsKey(parentUUID)) {
						if (exportValuesMap.get(parentUUID).isExportElement()) {
							return withRowBorder(disabledCenterFormat, extraInfo, expansion);
						}
						// The nearest ancestor found in the map decides. If it is not exported,
						// ancestors further up are not checked.
						break;
					}
					parent = parent.getParent();
				}

				if (exportValuesMap.containsKey(((DOMTreeNode) extraInfo).getElementUUID())) {
					// Editable only while usable is set and the node can be exported without its
					// parent.
					return withRowBorder(this.usable && ExportValues.canBeExportedIndependentFromParent(node) ? checkBoxCenterFormat : disabledCenterFormat, extraInfo, expansion);
				}
				else {
					// Nodes that can carry export values but have no map entry are shown disabled.
					return withRowBorder(disabledCenterFormat, extraInfo, expansion);
				}
			}
			else
				return null;
		}
	}


	/**
	 * Resolves a formatting object for a column label.
	 *
	 * @param leftColumn identifies the view column (may be more than one view column for the navigation column)
	 * @return the formatting object that can be used to format the column label.
	 */
	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int leftColumn, boolean expanded) {
		if (leftColumn == 0)
			return columnLabelCenterFormat;
		else
			return LEFT_LABEL_COLUMN_FORMAT;
	}

  /**
   * Returns the row height of the node's row format, or the default row height
   * if the node has no row format.
   */
	@Override
  public int getRowHeight(Object nodeValue, boolean expanded, UIScaleContext context) {
    LNTreeTableRowFormat rf = getTreeRowFormat((DOMTreeNode)nodeValue);
    // Falls back to the default height when no row format is registered for the node's ID.
    return rf != null ? rf.getHeight(expanded, context) : super.getRowHeight(nodeValue, expanded, context);
  }


	/**
	 * Allows marking a row as manually resized by the user.
	 * @param nodeValue The payload object whose row has been resized or the root
   *     which means "all rows".
	 * @param newHeight the new size assigned to the row or 0 if the row format
	 *     has been reverted to default.
	 */
	@Override
  public void setRowHeight(Object nodeValue, int newHeight) {
		// not implemented here
	}


	/**
	 * Sets whether the export checkboxes can be edited. Defaults to true.
	 *
	 * @param usable whether the checkboxes are editable
	 */
	public void setUsable(boolean usable) {
		// Applies to formats resolved after this call.
		this.usable = usable;
	}


	/**
	 * A copy of the format with the border (side 1) of the node's row format, where one is registered.
	 * Cloned per cell, because the border copied from the row format would otherwise change the
	 * shared static format.
	 */
	private LNCellFormat withRowBorder(LNCellFormat format, Object extraInfo, boolean expansion) {
		LNCellFormat lnCellFormat = format.cloneFormat();
		LNCellFormat rowCellFormat = resolveRowFormat(extraInfo, expansion);
		if (rowCellFormat != null)
			lnCellFormat.setBorderStyle(1, rowCellFormat.getBorderStyle(1));
		return lnCellFormat;
	}

	/**
	 * Resolves cell format for the actual node
	 *
	 * @param nodeValue The payload object whose row format is resolved
	 * @param expanded  identifies whether the node is expanded; if the value itself is not an expandable
	 *                  node, this attribute is meaningless
	 * @return The format, which can we applied to a table cell
	 */
	private LNCellFormat resolveRowFormat(Object nodeValue, boolean expanded) {
		// Null for non-DOMTreeNode values or for a row format ID without a registered format.
		if (nodeValue instanceof DOMTreeNode) {
			int rowFormatId = ((DOMTreeNode) nodeValue).getRowFormatID();
			Resources rs = Resources.getInstance();
			LNTreeTableRowFormat rowFormat = rs.getRowFormat(rowFormatId);

			if (rowFormat != null) {
				if (expanded) {
					return rowFormat.getExpandedRowFormat();
				}
				else {
					return rowFormat.getRowFormat();
				}
			}
		}
		return null;
	}


	private LNTreeTableRowFormat getTreeRowFormat(DOMTreeNode nodeValue) {
    int rowFormatId = nodeValue.getRowFormatID();
    Resources rs = Resources.getInstance();
    return rs.getRowFormat(rowFormatId);
  }
}
