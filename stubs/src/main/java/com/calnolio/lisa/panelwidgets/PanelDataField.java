// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.field.datafield.DataField;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;

/** A data field bound to a value of a panel model: what the user types goes to the model. */
public class PanelDataField extends DataField {

    public PanelDataField(UIContext context) {
        this(context, null);
    }

    public PanelDataField(UIContext context, DataType<?> type) {
        super(context, UserDefinedDataType.valueOf(type));
    }

    public void setModelAndKey(PanelModel model, String key) {
        setData((Data) model.get(key));
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> {
            if (!Objects.equals(getData(), e.getNewValue())) {
                setData((Data) e.getNewValue());
            }
        });
        getTextComponent().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }

            private void changed() {
                if (getTextComponent().isEditable() && !Objects.equals(getData(), model.get(key))) {
                    model.set(key, getData());
                }
            }
        });
    }
}
