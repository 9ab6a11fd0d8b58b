/*
 * Shows an OK/Cancel dialog titled "Beschreibung" that edits one MediaDocument through a
 * DescriptionPanel. A private single-value PanelModel holds the document: setData seeds it before
 * the dialog appears, the panel's editor writes changes into it, and getData reads it back
 * afterwards. The constructor is private, so the static showDialog is the way to use it, and it
 * returns the cancel flag together with the model's final document.
 */
package com.calnolio.lib.grouprep1_client.task;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelModelSupport;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.XOKCancelDialog;

public class HTMLEditorDialogCreator extends AbstractComplexDataDialogBuilder<MediaDocument> {

    private static final UIText dialogTitle = UIText.DE("Beschreibung");
    private final DescriptionPanel descriptionPanel;
    /**
     * Initialised before the constructor body runs, so the model already exists when the
     * DescriptionPanel created there subscribes to it.
     */
    private final DescriptionPanelModel panelModel = new DescriptionPanelModel();

    public static ComplexDataResult<MediaDocument> showDialog(UIContext uiContext, boolean isEditable, Mode mode, MediaDocument currentValue) {
        HTMLEditorDialogCreator builder = new HTMLEditorDialogCreator(uiContext, isEditable, mode);
        // A null value skips setData, leaving the model's document null and firing no property
        // change.
        if (currentValue != null) {
            builder.setData(currentValue);
        }

        XOKCancelDialog dialog = builder.getBuilder(uiContext, dialogTitle, mode, isEditable)
                .minimumSizeFunction(d -> Size.valueOf(500,300))
                .create();
        dialog.show();
        // The model's document is returned even when the dialog was cancelled, so callers must
        // check the cancel flag before using it.
        return new ComplexDataResult<>(dialog.isCanceled(), builder.getData());
    }

    private HTMLEditorDialogCreator(UIContext uiContext, boolean isEditable, Mode mode) {
        super(uiContext, mode);
        descriptionPanel = new DescriptionPanel(uiContext, panelModel);
        // Must run after descriptionPanel is assigned, because buildPanels places that panel in
        // the layout.
        buildPanels();
    }

    @Override
    protected MediaDocument getData() {
        return panelModel.currentDocument();
    }

    @Override
    protected void setData(MediaDocument data) {
        panelModel.set(DescriptionPanel.DESCRIPTION, data);
    }

    private void buildPanels() {
        FormPanel formPanel = new FormPanel(true);
        FormLayout formLayout = formPanel.getFormLayout();
        formLayout.add(0, 0, descriptionPanel, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
        // Only Mode.WRITE leaves the form usable. In READ mode the whole form panel, editor
        // included, is disabled.
        formPanel.setUsable(getMode() == Mode.WRITE);

        final FormLayout rootLayout = FormLayout.createEmbeddedDefault(getRootPanel());
        rootLayout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
        rootLayout.addColumnToFillIfSpaceAvailable(0);
        rootLayout.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Holds a single document and ignores the key: set stores under any key, and get returns the
     * same document for every key. Each set fires a property change carrying the key it was given.
     */
    private static class DescriptionPanelModel implements PanelModel {
        PanelModelSupport support = new PanelModelSupport(this);
        private MediaDocument document;

        @Override
        public void firePropertyChange(String key) {
            support.firePropertyChange(key);
        }

        @Override
        public void set(String key, Object value) {
            // A value that is not a MediaDocument throws ClassCastException here. Null is stored
            // as-is.
            this.document = (MediaDocument) value;
            firePropertyChange(key);
        }

        @Override
        public Object get(String key) {
            return currentDocument();
        }

        @Override
        public PropertyChangeFacade getPropertyChangeFacade() {
            return support.getPropertyChangeFacade();
        }

        private MediaDocument currentDocument() {
            return document;
        }
    }

}
