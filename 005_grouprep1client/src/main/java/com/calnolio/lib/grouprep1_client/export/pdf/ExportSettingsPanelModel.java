/*
 * Holds the PDF export options as named properties of a panel model, seeded from an export
 * information container and from two values of a parent panel model. Every property read, write,
 * change event and the changed flag is delegated to one PanelModelSupport. Once the panel has
 * edited the properties, toExportContainer reads them back into a new container.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.beans.VetoableChangeFacade;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelModelSupport;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Map;

import ln.base_binding.bool.R_ObservableBoolean;

import org.jetbrains.annotations.Nullable;

final class ExportSettingsPanelModel implements PanelModel {
    /**
     * Property keys for the options; the constructor and toExportContainer write the same strings
     * out literally, so a renamed key must be changed in all three places.
     */
    static final String exportIndividualKey = "exportIndividual";
    static final String exportValuesKey = "exportValues";
    static final String exportDetailOutlinesKey = "exportDetailOutlines";
    static final String exportReconciliationKey = "exportReconciliation";
    static final String reconciliationColumnCountKey = "reconciliationColumnCount";
    static final String exportNullValuesCubeKey = "exportNullValuesCube";
    static final String exportOnlyDifferencesReconciliationKey = "exportOnlyDifferencesReconciliation";
    private final PanelModelSupport panelSupport = new PanelModelSupport(this);

    /**
     * Copies parentCollection and taxonomyWorkspaceType from the parent panel model, then one
     * property per option of the container.
     */
    ExportSettingsPanelModel(final PanelModel panelModel, final PDFExportInformationContainer pdfExportInformationContainer) {
        this.set("parentCollection", panelModel.getValue("parentCollection"));
        this.set("taxonomyWorkspaceType", panelModel.getValue("taxonomyWorkspaceType"));
        this.set("exportIndividual", pdfExportInformationContainer.isExportIndividual());
        this.set("exportValues", pdfExportInformationContainer.getExportValues());
        this.set("exportDetailOutlines", pdfExportInformationContainer.isExportDetailOutlines());
        this.set("exportReconciliation", pdfExportInformationContainer.isExportReconciliation());
        this.set("reconciliationColumnCount", pdfExportInformationContainer.getReconciliationColumnCount());
        this.set("exportNullValuesCube", pdfExportInformationContainer.isExportNullValuesForCube());
        this.set("exportOnlyDifferencesReconciliation", pdfExportInformationContainer.isExportDifferencesOnlyForReconciliation());
        // The changed flag is cleared only after all initial values are set, so loading them does
        // not count as an edit and only later changes mark the model as changed.
        this.panelSupport.changed().set(false);
    }

    @Override
    public void firePropertyChange(final String propertyName) {
        this.panelSupport.firePropertyChange(propertyName);
    }

    @Override
    public void set(final String propertyName, @Nullable final Object propertyValue) {
        this.panelSupport.set(propertyName, propertyValue);
    }

    @Override
    public Object get(final String propertyName) {
        return this.panelSupport.get(propertyName);
    }

    @Override
    public PropertyChangeFacade getPropertyChangeFacade() {
        return this.panelSupport.getPropertyChangeFacade();
    }

    public VetoableChangeFacade getVetoableChangeFacade() {
        return this.panelSupport.getVetoableChangeFacade();
    }

    public R_ObservableBoolean changed() {
        return this.panelSupport.changed();
    }

    PDFExportInformationContainer toExportContainer() {
        // Builds a new container from the current property values, in the constructor's argument
        // order rather than the order they were loaded. Each cast fails with a ClassCastException
        // if a property was set to a value of another type.
        return new PDFExportInformationContainer((Map)this.getValue("exportValues"), (Boolean)this.getValue("exportIndividual"), (Boolean)this.getValue("exportDetailOutlines"), (Boolean)this.getValue("exportReconciliation"), (Boolean)this.getValue("exportNullValuesCube"), (Boolean)this.getValue("exportOnlyDifferencesReconciliation"), (FormattedNumber)this.getValue("reconciliationColumnCount"));
    }
}
