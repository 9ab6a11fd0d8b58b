/*
 * Supplies cell and header formats for the reconciliation tree table. For each column it looks up
 * the column object in ReconciliationTableModel and lets it create the format. For body cells, the
 * node then restyles that format using column lookups and expansion state. The model also decides
 * which nodes are editable and moves resizing away from fixed-width columns.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

class ReconciliationTableFormatModel extends NodeFormatModel
{

  private final ReconciliationTableModel columnFormats;
  private final boolean readOnly;

  ReconciliationTableFormatModel(ReconciliationTableModel columnFormats, boolean readOnly)
  {
    this.columnFormats = columnFormats;
    this.readOnly = readOnly;
  }

  @Override
  public double getColumnAdjustingWeight(int column)
  {
    // Every column gets weight 0.
    return 0;
  }

  @Override
  public LNCellFormat getCellFormat(Object node, int column, boolean usable)
  {
    ReconciliationNode n = (ReconciliationNode) node;
    final ReconciliationCellFormats.ReconciliationColumn reconciliationColumn = columnFormats.getColumnAt(column);
    // This holds the index of the last column, not the count. With 5 columns it passes 4 to the
    // column and node formatters.
    final int columnCount = columnFormats.getColumnCount() - 1;
    final LNCellFormat format = reconciliationColumn.createCellFormat(n,
                                                                      isNodeEditable(n), usable, column, columnCount);

    return n.styleCell(format, usable, column, columnCount, columnFormats::getColumnAt, columnFormats::isExpanded);
  }

  @Override
  public LNCellFormat getColumnLabelFormat(int row, int column, boolean usable)
  {
    return columnFormats.getColumnAt(column).createColumnLabelFormat(super.getColumnLabelFormat(row, column, usable), column,
                                                                     columnFormats.getColumnCount() - 1);
  }

  @Override
  public int getResizeColumnIndex(int index)
  {
    // A drag next to a fixed-width column resizes the column on the left instead. For index 2 with
    // column 3 fixed, column 1 is resized.
    if (columnFormats.getColumnAt(index + 1).isFixedWidth())
    {
      return index - 1;
    }
    return super.getResizeColumnIndex(index);
  }

  private boolean isNodeEditable(ReconciliationNode n)
  {
    // Field nodes decide for themselves, even when the table is read-only. Item nodes are never
    // editable, and other nodes are editable unless readOnly is set.
    if (n instanceof AbstractFieldTreeDataNode)
    {
      return n.isEditable();
    }
    return !readOnly && !(n instanceof AbstractReconciliationItemNode);
  }
}
