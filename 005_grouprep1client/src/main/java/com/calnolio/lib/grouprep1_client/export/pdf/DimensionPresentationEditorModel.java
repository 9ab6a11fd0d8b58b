/*
 * Edits how each dimension of one cube appears in the PDF export, as a list editor with two
 * columns: the dimension element and its presentation option. All state lives in the panel model's
 * "exportValues" map, keyed by the cube's UUID, whose ExportValues holds a map from dimension UUID
 * to option. The constructor orders the rows by that map's key order. setValue and moveRow write
 * back into the map and then fire "exportValues" so that listeners re-read it. At most one
 * dimension may hold COLUMN: setValue and the combo-box editor's check both enforce this through
 * isColumnOptionAvailable.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.lib.grouprep1_shared.container.DimensionPresentationOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Model for the editor to select the dimensions for columns and rows.
 */
class DimensionPresentationEditorModel extends AbstractListEditorModel<DimensionElement> {
	/**
	 * Cell type that getCellType reports for every column except 0.
	 */
	private static final LNTableCellType DIMENSION_OPTION_CELL_TYPE = new LNTableCellType("dimensionPresentationOption");
	/**
	 * Two separate clones, so the editor that getCellFormat installs on optionFormat never reaches
	 * plainFormat or the shared factory format.
	 */
	private final LNCellFormat plainFormat;
	private final LNCellFormat optionFormat;
	private final ExportTreeNode cube;
	private final PanelModel panelModel;
	/**
	 * Row order of the editor; getList exposes it, and super.moveRow reorders it in place.
	 */
	private final List<DimensionElement> dimensionElements;
	/**
	 * Element read by the last moveRow, or null before any move; returned by
	 * getMovedDimensionElement.
	 */
	private DimensionElement movedElement;


	@SuppressWarnings("unchecked")
	DimensionPresentationEditorModel(ExportTreeNode cube, PanelModel panelModel) {
		super(0);
		plainFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		optionFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		this.cube = cube;
		this.panelModel = panelModel;

		Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
		ExportValues exportValues = exportValuesMap.get(cube.getUUID());
		final List<UUID> keyList = new ArrayList<>(exportValues.getDimensions().keySet());
		// Sorts by each UUID's position in the stored key order; a dimension missing from the map
		// gets indexOf -1 and comes first. Example: keys [B, A] with elements A, B, C gives C(-1),
		// B(0), A(1).
		dimensionElements = cube.getDimensionElements().stream()
				.sorted((o1, o2) -> keyList.indexOf(o1.getUUID()) - keyList.indexOf(o2.getUUID()))
				.collect(Collectors.toList());
	}


	/**
	 * Empty on purpose, together with isMasterColumnValueInsertable returning false, so the rows
	 * stay fixed to the cube's dimensions.
	 */
	@Override
	public void insertRow(int index, Object masterColumnValue) {
	}


	@SuppressWarnings("unchecked")
	@Override
	public Object getValue(int rowIndex, int colIndex) {
		// Column 0 yields the element itself; other columns re-read the shared map on each call,
		// so changes made elsewhere show up.
		DimensionElement dimensionElement = getList().get(rowIndex);

    // column 0 -> elementName
		if (colIndex == 0)
			return dimensionElement;

    // column 1 -> option Row, Column, Detail
		else {
			Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
			ExportValues exportValues = exportValuesMap.get(cube.getUUID());

			// Null when the dimension has no stored option.
			return exportValues.getDimensions().get(dimensionElement.getUUID());
		}
	}


	/**
	 * There is only one column with modifiable values and it is the second column.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(int rowIndex, int colIndex, Object value) {
    // verify validity
    if(!(value instanceof DimensionPresentationOption) || !isColumnOptionAvailable(value))
      return;

    // Reached only for a DimensionPresentationOption that passed the single-COLUMN rule.
    Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
    DimensionPresentationOption option = (DimensionPresentationOption) value;
    ExportValues exportValues = exportValuesMap.get(cube.getUUID());

    // Stores the option under the element ID of the row's column-0 element.
    exportValues.getDimensions().put(((DimensionElement) getValue(rowIndex, 0)).getElementID(), option);

    // Any choice other than COLUMN resets the column count to 0.
    if (option != DimensionPresentationOption.COLUMN)
      exportValues.setColumnCount(0);

    // Writes the same map back and then fires the change, so views and other models reload the
    // export values.
    panelModel.set("exportValues", exportValuesMap);
    panelModel.firePropertyChange("exportValues");
	}


	@Override
	public LNCellFormat getCellFormat(int rowIndex, int colIndex) {
		// A new combo model and a new editor are built on every call and replace the previous
		// editor on the shared optionFormat.
		if (colIndex == 1) {
			DefaultLNComboBoxModel optionComboBox = new DefaultLNComboBoxModel(DimensionPresentationOption.values());

			optionFormat.setCellEditor(new ListSelectionField(optionComboBox, option -> {
				// Rejects COLUMN while any dimension already holds it, including this row, and
				// names that dimension in the message.
				if (!isColumnOptionAvailable(option))
          try {
            throw new SelectionException(UIText.textDE("Die Dimension '%1' wird bereits in Spalten dargestellt. Es kann nur eine Dimension in Spalten dargestellt werden!")
                .param("%1", Text.safeValueOf(getColumnDimensionName()))
                .build());
          } catch (SelectionException e) {
            // passThrough returns its argument unchanged, so the same SelectionException reaches
            // the ListSelectionField.
            throw passThrough(e);
          }
      }));
			return optionFormat;
		}
		else {
			return plainFormat;
		}
	}


	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		// A fresh clone for each call, so changes to it never reach the shared string format.
		return DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
	}


	@NotNull
	@Override
	public Data getColumnLabel(int column, int level) {
    // Column 0 is labelled "Dimensionen"; every other column is labelled "Darstellung".
    switch (column) {
      case 0:
        return UIText.DE("Dimensionen");
      default:
        return UIText.DE("Darstellung");
    }
  }


	@Override
	public boolean isMasterColumnValueInsertable(Object obj) {
		return false;
	}


	@Override
	public int getColumnCount() {
		return 2;
	}


	@SuppressWarnings("unchecked")
	@Override
	public void moveRow(int rowIndex, int newIndex) {
		// Read before super.moveRow reorders the list, at index rowIndex + newIndex.
		movedElement = getList().get(rowIndex + newIndex);

		super.moveRow(rowIndex, newIndex);

		// Rebuilds the option map in a LinkedHashMap in the new row order, so the constructor
		// restores this order next time. Example: after rows [A, B, C] become [B, A, C], the keys
		// iterate B, A, C, and any missing option is stored as null.
		List<DimensionElement> dimensionElements = getList();
		Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
		ExportValues exportValues = exportValuesMap.get(cube.getUUID());
		Map<UUID, DimensionPresentationOption> temp = exportValues.getDimensions();
		Map<UUID, DimensionPresentationOption> dimensionPresentationOptionMap = new LinkedHashMap<>();
		for (DimensionElement element : dimensionElements) {
			UUID elementId = element.getUUID();
			dimensionPresentationOptionMap.put(elementId, temp.get(elementId));
		}

		exportValues.setDimensionElements(dimensionPresentationOptionMap);

		panelModel.set("exportValues", exportValuesMap);
		panelModel.firePropertyChange("exportValues");
	}


	@Override
	public LNTableCellType getCellType(int row, int column) {
		// Column 0 is a string cell; every other column uses the option cell type.
		if (column == 0)
			return LNTableCellType.STRING_CELL_TYPE;
		else
			return DIMENSION_OPTION_CELL_TYPE;
	}


	@Override
	public boolean isCutAvailable(int row, int column) {
		return false;
	}


	/**
	 * Null until moveRow has run once.
	 */
	public DimensionElement getMovedDimensionElement() {
		return movedElement;
	}


	@Override
	protected List<DimensionElement> getList() {
		return dimensionElements;
	}


	/**
	 * Checks, if the dimension for columns is already used.
	 *
	 * @param option Option to check
	 * @return {@code true} if it can be used, else {@code false}
	 */
	@SuppressWarnings("unchecked")
	private boolean isColumnOptionAvailable(Object option) {
		// Only COLUMN is limited; every other value counts as available.
		if (option == DimensionPresentationOption.COLUMN) {
			Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
			ExportValues exportValues = exportValuesMap.get(cube.getUUID());
			for (Map.Entry<UUID, DimensionPresentationOption> dimensionAndOptionEntry : exportValues.getDimensions().entrySet())
				if (dimensionAndOptionEntry.getValue() == DimensionPresentationOption.COLUMN)
					return false;
		}
		return true;
	}


	/**
	 * Returns the name of the Dimension, that should be represented in columns
	 *
	 * @return The name of the Dimension
	 */
	@SuppressWarnings("unchecked")
	private String getColumnDimensionName() {
		// Resolves the first map entry holding COLUMN to the cube's element with that UUID and
		// returns its toString; returns "" when no entry holds COLUMN.
		Map<UUID, ExportValues> exportValuesMap = (Map<UUID, ExportValues>) panelModel.getValue("exportValues");
		ExportValues exportValues = exportValuesMap.get(cube.getUUID());
		for (Map.Entry<UUID, DimensionPresentationOption> dimensionAndOptionEntry : exportValues.getDimensions().entrySet())
			if (dimensionAndOptionEntry.getValue() == DimensionPresentationOption.COLUMN)
				return cube.getDimensionElements()
						.stream()
						.filter(elem -> elem.getUUID().equals(dimensionAndOptionEntry.getKey()))
						.findFirst()
						.get().toString();
		return "";
	}


	private static SelectionException passThrough(SelectionException exp) { return exp; }
}
