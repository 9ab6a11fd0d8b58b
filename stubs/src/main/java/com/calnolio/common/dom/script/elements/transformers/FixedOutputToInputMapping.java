// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;

import ln.base_data.DataType;
import ln.base_data.text.Text;
import ln.base_data.text.TextData;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** A mapping to an output column of fixed name, headline and type; a required one needs an input column. */
public class FixedOutputToInputMapping extends OutputToInputMapping {

    private final TextData headline;
    private final boolean required;
    private final StaticDataTypeBuilder fixedDataType;

    public FixedOutputToInputMapping(String outputColumn, TextData headline, boolean required, StaticDataTypeBuilder fixedDataType) {
        super(outputColumn, null);
        this.headline = headline;
        this.required = required;
        this.fixedDataType = fixedDataType;
    }

    public FixedOutputToInputMapping(DOMImportExportHandler handler, LNElement element) {
        super(XMLUtil.getString(element, "outputColumn"), XMLUtil.getString(element, "inputColumn", null));
        this.headline = Text.valueOf(XMLUtil.getString(element, "headline"));
        this.required = XMLUtil.getBoolean(element, "required", true);
        this.fixedDataType = StaticDataTypeBuilder.getStaticDataTypeBuilder(
                (DataType<?>) Encodings.getType(XMLUtil.getInteger(element, "dataType")));
    }

    public StaticDataTypeBuilder getFixedDataType() {
        return fixedDataType;
    }

    @Override
    public boolean isValid() {
        return !required || super.isValid();
    }

    @Override
    public LNElement getXMLElement(String name) {
        LNElement element = super.getXMLElement(name);
        element.setAttribute("headline", String.valueOf(headline));
        element.setAttribute("required", XMLUtil.toString(required));
        element.setAttribute("dataType", XMLUtil.toString(fixedDataType.getCode()));
        return element;
    }
}
