/*
 * Defines a report-book transformer element with value type CUBE_LOAD that keeps an ordered list
 * of fixed output-to-input column mappings, whose optional tail comes from a dimension count and
 * six detail flags. Its configuration comes either from XML through readConfig or from defaults,
 * and doFillXMLElement writes the same attributes and ValueRowColumn children back out. UI edits
 * go through ReportBookLoadValuesEditController, whose registered operations call the private
 * setters. When a value changes, a setter rebuilds the columns, then calls updateOutput and
 * nodeChanged, and returns the property names the UI should refresh. getMappings and
 * getValueRowColumns return the same list object, which rebuildValueRowColumns refills in place.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration fields and valueRowColumns are used here but not declared in this class; every
 * column change goes through that one shared list.
 */
public class ReportBookLoadValuesTransformerElement extends ReportBookTransformerElement {
    @Override
    @NotNull
    public Data getTypeName() {
        // Returns German display text as the element's type name; it is fixed and does not depend
        // on the configuration.
        return UIText.DE("Daten in Berichtseinheiten importieren - Werte laden");
    }

    /**
     * Creates a new LoadValuesTransformerElement with config from the given element.
     */
    public ReportBookLoadValuesTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        // readConfig runs after the superclass constructor, so the count, flags and column list
        // read from XML replace whatever that constructor set up.
        readConfig(handler, element);
    }

    /**
     * Creates a new LoadValuesTransformerElement with default config.
     */
    public ReportBookLoadValuesTransformerElement() {
        // Starts with a FIXED output type, so the columns are the mappings built here rather than
        // ones derived from input.
        super(PipelineEntryElement.OutputType.FIXED);
        // The FieldID mapping is labelled "Field", while Value keeps its own name as label; both
        // are typed as VarChar.
        getMappings().add(new FixedOutputToInputMapping("FieldID", Text.valueOf("Field"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
        getMappings().add(new FixedOutputToInputMapping("Value", Text.valueOf("Value"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
        // Derives the optional columns from the default count and flags, and keeps the leading
        // mappings at indexes 0 to 2.
        rebuildValueRowColumns();
    }

    @Override
    public DOMEditController getEditController() {
        // Created lazily and cached, so later calls return the same controller and its registered
        // operations.
        if (editController == null) {
            editController = new ReportBookLoadValuesEditController(this);
        };
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, final boolean firstPage, final DOMGUIController.Mode mode,
            final DOMGUIController.Options... options) {
        return new ReportBookLoadValuesTransformerElementDPSection(context, model, mode, options);
    }

    @Override
    ReportBookScriptEngine.ValueType getValueType() {
        // Tells the report-book script engine that this element carries CUBE_LOAD values.
        return ReportBookScriptEngine.ValueType.CUBE_LOAD;
    }

    @Override
    List<FixedOutputToInputMapping> getMappings() {
        // Returns the live list rather than a copy, so callers that add to it, like the default
        // constructor, change this element's columns directly.
        return valueRowColumns;
    }

    @Override
    void initMappings() {
        // Only empties the list; rebuildValueRowColumns calls this just before it adds back the
        // saved leading mappings and the new optional ones.
        valueRowColumns.clear();
    }

    private int getDimensionCount() {
        return dimensionCount;
    }

    private boolean getHasItemDetails() {
        return hasItemDetails;
    }

    private boolean getHasPostingDetails() {
        return hasPostingDetails;
    }

    private boolean getHasTCValuesDetails() {
        return hasTCValuesDetails;
    }

    private boolean getHasAccountDetails() {
        return hasAccountDetails;
    }

    private boolean getHasAccountWithShareholderIDDetails() {
        return hasAccountWithShareholderIDDetails;
    }

    private boolean getHasTCValuesAndAccountDetails() {
        return hasTCValuesAndAccountDetails;
    }

    private List<FixedOutputToInputMapping> getValueRowColumns() {
        return valueRowColumns;
    }

    @Override
    protected void doFillXMLElement(final LNElement element) {
        super.doFillXMLElement(element);
        // The attribute names match those readConfig reads and the keys the edit controller
        // registers, so a save and reload keeps the count and all six flags.
        element.setAttribute("dimensionCount", XMLUtil.toString(dimensionCount));
        element.setAttribute("hasItemDetails", XMLUtil.toString(hasItemDetails));
        element.setAttribute("hasPostingDetails", XMLUtil.toString(hasPostingDetails));
        element.setAttribute("hasTCValuesDetails", XMLUtil.toString(hasTCValuesDetails));
        element.setAttribute("hasTCValuesAndAccountDetails", XMLUtil.toString(hasTCValuesAndAccountDetails));
        element.setAttribute("hasAccountDetails", XMLUtil.toString(hasAccountDetails));
        element.setAttribute("hasAccountWithShareholderIDDetails", XMLUtil.toString(hasAccountWithShareholderIDDetails));
        // Each mapping becomes a ValueRowColumn child in list order, which readConfig reads back
        // in the same order.
        for (final FixedOutputToInputMapping fixedOutputToInputMapping : valueRowColumns) {
            element.addChild(fixedOutputToInputMapping.getXMLElement("ValueRowColumn"));
        }
    }

    @Override
    protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
        super.parentChanged(context, oldParent, newParent);

        // Runs only when the element moves from one parent to another; a first attach or a detach,
        // where one side is null, skips updateConfig.
        if (oldParent != null && newParent != null) {
            updateConfig(context);
        }
    }

    @SuppressWarnings("unchecked")
    private void readConfig(final DOMImportExportHandler handler, final LNElement element) {
        // Unlike the flags below, the count is read with no default value.
        dimensionCount = XMLUtil.getInteger(element, "dimensionCount");
        // A missing flag attribute reads as false, so older XML without these attributes loads
        // with no optional detail columns.
        hasItemDetails = XMLUtil.getBoolean(element, "hasItemDetails", false);
        hasPostingDetails = XMLUtil.getBoolean(element, "hasPostingDetails", false);
        hasTCValuesDetails = XMLUtil.getBoolean(element, "hasTCValuesDetails", false);
        hasTCValuesAndAccountDetails = XMLUtil.getBoolean(element, "hasTCValuesAndAccountDetails", false);
        hasAccountDetails = XMLUtil.getBoolean(element, "hasAccountDetails", false);
        hasAccountWithShareholderIDDetails = XMLUtil.getBoolean(element, "hasAccountWithShareholderIDDetails", false);
        // The list is emptied before the stored columns are added, so columns the superclass
        // constructor may have set up don't stay in front of them.
        valueRowColumns.clear();
        // The raw double cast only retypes the result of getChildren; each child is parsed by the
        // FixedOutputToInputMapping XML constructor.
        for (final LNElement valueRowColumnElement : (List<LNElement>) (List) element.getChildren("ValueRowColumn")) {
            valueRowColumns.add(new FixedOutputToInputMapping(handler, valueRowColumnElement));
        }
        // once the import is complete, notify the following sibling node of this element
        handler.addImportFinalizer(new DOMImportExportHandler.ImportFinalizer() {
            @Override
            public void finalizeImport(final DOMImportExportHandler.ImportType importType, final AbstractDOMRootNode<?> rootNode) {
                // Runs once the whole import is done, when the parent and all siblings exist;
                // during readConfig itself the parent's children may not all be built yet.
                AbstractDOMNode parent = getParent();
                assert parent != null;
                List<DOMNodeListener> children = (List<DOMNodeListener>) (List) parent.getChildren();
                // Finds this element's position among its siblings so that the node right after it
                // can be told its predecessor changed.
                int indexOf = children.indexOf(ReportBookLoadValuesTransformerElement.this);
                // When this element is the last child, indexOf equals size minus one and no
                // sibling gets notified.
                if (indexOf < children.size() - 1) {
                    children.get(indexOf + 1).subjectChanged(handler.getDOMExecutionContext(), ReportBookLoadValuesTransformerElement.this);
                }
            }
        });
    }

    /**
     * Maps string property keys to the stateless singleton operations below; the UI reads and
     * writes this element's configuration through these keys.
     */
    public static class ReportBookLoadValuesEditController
            extends TransformerElement.TransformerElementEditController<ReportBookLoadValuesTransformerElement>
    {
        public static final String DIMENSION_COUNT = "dimensionCount";
        public static final String HAS_ITEM_DETAILS = "hasItemDetails";
        public static final String HAS_POSTING_DETAILS = "hasPostingDetails";
        public static final String HAS_TC_VALUES_DETAILS = "hasTCValuesDetails";
        public static final String HAS_TC_VALUES_AND_ACCOUNT_DETAILS = "hasTCValuesAndAccountDetails";
        public static final String HAS_ACCOUNT_DETAILS = "hasAccountDetails";
        public static final String HAS_ACCOUNTS_WITH_SHAREHOLDER_ID_DETAILS = "hasAccountWithShareholderIDDetails";
        public static final String VALUE_ROW_COLUMNS = "valueRowColumns";

        /**
         * Private, so the only way to get one is through getEditController, which caches it.
         */
        private ReportBookLoadValuesEditController(final ReportBookLoadValuesTransformerElement loadValuesTransformerElement) {
            super(loadValuesTransformerElement);

            // Each key is also what the matching setter returns first in its list of names to
            // refresh, which links a change back to its own property.
            registerEditControllerOperation(DIMENSION_COUNT, DimensionCountOperation.INSTANCE);
            registerEditControllerOperation(HAS_ITEM_DETAILS, ItemDetailsOperation.INSTANCE);
            registerEditControllerOperation(HAS_POSTING_DETAILS, PostingDetailsOperation.INSTANCE);
            registerEditControllerOperation(HAS_TC_VALUES_DETAILS, TCValuesDetailsOperation.INSTANCE);
            registerEditControllerOperation(HAS_TC_VALUES_AND_ACCOUNT_DETAILS, TCValuesAndAccountDetailsOperation.INSTANCE);
            registerEditControllerOperation(HAS_ACCOUNT_DETAILS, AccountDetailsOperation.INSTANCE);
            registerEditControllerOperation(HAS_ACCOUNTS_WITH_SHAREHOLDER_ID_DETAILS, AccountWithShareholderIDDetailsOperation.INSTANCE);
            registerEditControllerOperation(VALUE_ROW_COLUMNS, ValueRowColumnsOperation.INSTANCE);
        }
    }

    private List<String> setHasItemDetails(final DOMExecutionContext context, final boolean hasItemDetails) {
        // When the value is unchanged the setter returns an empty list and skips the rebuild, the
        // output update and the notification.
        if (this.hasItemDetails == hasItemDetails) {
            return Collections.emptyList();
        }
        // The flag is set before the rebuild because rebuildValueRowColumns reads the fields
        // directly; item details add only the ItemDescription column.
        this.hasItemDetails = hasItemDetails;
        rebuildValueRowColumns();
        updateOutput(context);
        nodeChanged(context);
        // Besides the flag itself, the output metadata, the output column list and the value row
        // columns all change with a rebuild, so all four names are returned.
        return Arrays.asList(
                ReportBookLoadValuesEditController.HAS_ITEM_DETAILS,
                "outputMetaData",
                "outputDataColumnList",
                ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
    }

    /**
     * One shared instance serves every controller, because the operation keeps no state and works
     * only on the element it is given.
     */
    private static class DimensionCountOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ReportBookLoadValuesTransformerElement, NaturalFormattedNumber> {

        private static final DimensionCountOperation INSTANCE = new DimensionCountOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final NaturalFormattedNumber value) {
            // setDimensionCount notifies only when the count changed, but the rebuild, the output
            // update and the notification below run on every call, even with the same count.
            reportBookLoadValuesTransformerElement.setDimensionCount(context, value.intValue());
            // For example, a count of 2 yields DimensionID_1, DimensionElementID_1, DimensionID_2
            // and DimensionElementID_2 after the leading columns.
            reportBookLoadValuesTransformerElement.rebuildValueRowColumns();
            reportBookLoadValuesTransformerElement.updateOutput(context);
            reportBookLoadValuesTransformerElement.nodeChanged(context);
            return Arrays.asList(
                    ReportBookLoadValuesEditController.DIMENSION_COUNT,
                    "outputMetaData",
                    "outputDataColumnList",
                    ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
        }

        @Override
        protected NaturalFormattedNumber getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            // Wraps the current count for display; the second constructor argument is passed
            // through as true.
            return new NaturalFormattedNumber(reportBookLoadValuesTransformerElement.getDimensionCount(), true);
        }
    }

    /**
     * Connects the hasItemDetails key to the private getter and setter; the Boolean is unboxed for
     * the setter, so it must not be null.
     */
    private static class ItemDetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReportBookLoadValuesTransformerElement, Boolean> {

        private static final ItemDetailsOperation INSTANCE = new ItemDetailsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final Boolean value) {
            // Returns the setter's list, which is empty when the flag did not change.
            return reportBookLoadValuesTransformerElement.setHasItemDetails(context, value);
        }

        @Override
        protected Boolean getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            return reportBookLoadValuesTransformerElement.getHasItemDetails();
        }
    }

    private List<String> setHasPostingDetails(final DOMExecutionContext context, final boolean hasPostingDetails) {
        // Posting details affect three column groups: Account and AccountDescription, the
        // transaction currency and value, and the reconciliation, description and date columns.
        if (this.hasPostingDetails == hasPostingDetails) {
            return Collections.emptyList();
        }
        this.hasPostingDetails = hasPostingDetails;
        rebuildValueRowColumns();
        updateOutput(context);
        nodeChanged(context);
        return Arrays.asList(
                ReportBookLoadValuesEditController.HAS_POSTING_DETAILS,
                "outputMetaData",
                "outputDataColumnList",
                ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
    }

    private static class PostingDetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReportBookLoadValuesTransformerElement, Boolean> {

        private static final PostingDetailsOperation INSTANCE = new PostingDetailsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final Boolean value) {
            return reportBookLoadValuesTransformerElement.setHasPostingDetails(context, value);
        }

        @Override
        protected Boolean getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            return reportBookLoadValuesTransformerElement.getHasPostingDetails();
        }
    }

    private List<String> setHasTCValuesDetails(final DOMExecutionContext context, final boolean hasTCValuesDetails) {
        // TC-values details alone add only TransactionCurrencyID and TransactionValue.
        if (this.hasTCValuesDetails == hasTCValuesDetails) {
            return Collections.emptyList();
        }
        this.hasTCValuesDetails = hasTCValuesDetails;
        rebuildValueRowColumns();
        updateOutput(context);
        nodeChanged(context);
        return Arrays.asList(
                ReportBookLoadValuesEditController.HAS_TC_VALUES_DETAILS,
                "outputMetaData",
                "outputDataColumnList",
                ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
    }

    private static class TCValuesDetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReportBookLoadValuesTransformerElement, Boolean> {

        private static final TCValuesDetailsOperation INSTANCE = new TCValuesDetailsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final Boolean value) {
            return reportBookLoadValuesTransformerElement.setHasTCValuesDetails(context, value);
        }

        @Override
        protected Boolean getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            return reportBookLoadValuesTransformerElement.getHasTCValuesDetails();
        }
    }

    private List<String> setHasTCValuesAndAccountDetails(final DOMExecutionContext context, final boolean hasTCValuesAndAccountDetails) {
        // This flag adds both the account columns and the transaction currency and value columns.
        if (this.hasTCValuesAndAccountDetails == hasTCValuesAndAccountDetails) {
            return Collections.emptyList();
        }
        this.hasTCValuesAndAccountDetails = hasTCValuesAndAccountDetails;
        rebuildValueRowColumns();
        updateOutput(context);
        nodeChanged(context);
        return Arrays.asList(
                ReportBookLoadValuesEditController.HAS_TC_VALUES_AND_ACCOUNT_DETAILS,
                "outputMetaData",
                "outputDataColumnList",
                ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
    }

    private static class TCValuesAndAccountDetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReportBookLoadValuesTransformerElement, Boolean> {

        private static final TCValuesAndAccountDetailsOperation INSTANCE = new TCValuesAndAccountDetailsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final Boolean value) {
            return reportBookLoadValuesTransformerElement.setHasTCValuesAndAccountDetails(context, value);
        }

        @Override
        protected Boolean getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            return reportBookLoadValuesTransformerElement.getHasTCValuesAndAccountDetails();
        }
    }

    private List<String> setHasAccountDetails(final DOMExecutionContext context, final boolean hasAccountDetails) {
        // Account details add only Account and AccountDescription.
        if (this.hasAccountDetails == hasAccountDetails) {
            return Collections.emptyList();
        }
        this.hasAccountDetails = hasAccountDetails;
        rebuildValueRowColumns();
        updateOutput(context);
        nodeChanged(context);
        return Arrays.asList(
                ReportBookLoadValuesEditController.HAS_ACCOUNT_DETAILS,
                "outputMetaData",
                "outputDataColumnList",
                ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
    }

    private static class AccountDetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReportBookLoadValuesTransformerElement, Boolean> {

        private static final AccountDetailsOperation INSTANCE = new AccountDetailsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final Boolean value) {
            return reportBookLoadValuesTransformerElement.setHasAccountDetails(context, value);
        }

        @Override
        protected Boolean getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            return reportBookLoadValuesTransformerElement.getHasAccountDetails();
        }
    }

    private List<String> setHasAccountWithShareholderIDDetails(final DOMExecutionContext context, final boolean hasAccountWithShareholderIDDetails) {
        // This flag adds the account columns plus ShareholderID.
        if (this.hasAccountWithShareholderIDDetails == hasAccountWithShareholderIDDetails) {
            return Collections.emptyList();
        }
        this.hasAccountWithShareholderIDDetails = hasAccountWithShareholderIDDetails;
        rebuildValueRowColumns();
        updateOutput(context);
        nodeChanged(context);
        return Arrays.asList(
                ReportBookLoadValuesEditController.HAS_ACCOUNTS_WITH_SHAREHOLDER_ID_DETAILS,
                "outputMetaData",
                "outputDataColumnList",
                ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS);
    }

    private static class AccountWithShareholderIDDetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReportBookLoadValuesTransformerElement, Boolean> {

        private static final AccountWithShareholderIDDetailsOperation INSTANCE = new AccountWithShareholderIDDetailsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final Boolean value) {
            return reportBookLoadValuesTransformerElement.setHasAccountWithShareholderIDDetails(context, value);
        }

        @Override
        protected Boolean getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            return reportBookLoadValuesTransformerElement.getHasAccountWithShareholderIDDetails();
        }
    }

    /**
     * Sets the count and notifies only when it changes; it does not rebuild columns itself, so the
     * operation that calls it does that afterwards.
     */
    private void setDimensionCount(final DOMExecutionContext context, final int dimensionCount) {
        if (this.dimensionCount != dimensionCount) {
            this.dimensionCount = dimensionCount;
            nodeChanged(context);
        }
    }

    /**
     * Handles the column list itself rather than one of the flags.
     */
    private static class ValueRowColumnsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ReportBookLoadValuesTransformerElement, List<FixedOutputToInputMapping>> {

        private static final ValueRowColumnsOperation INSTANCE = new ValueRowColumnsOperation();

        @Override
        protected List<String> setValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement,
                final List<FixedOutputToInputMapping> value) {
            // Only notifies and names the properties to refresh; the list passed in is not written
            // into the element.
            reportBookLoadValuesTransformerElement.nodeChanged(context);
            return Arrays.asList(
                    ReportBookLoadValuesEditController.VALUE_ROW_COLUMNS,
                    "outputMetaData",
                    "outputDataColumnList");
        }

        @Override
        protected List<FixedOutputToInputMapping> getValue(final DOMUIContext context, final ReportBookLoadValuesTransformerElement reportBookLoadValuesTransformerElement) {
            // Hands out the element's own list, not a copy, so any change made to that list
            // changes the element directly.
            return reportBookLoadValuesTransformerElement.getValueRowColumns();
        }
    }

    private static final String DIMENSION_ID_COLUMN_NAME = "DimensionID_";
    private static final String DIMENSION_ELEMENT_ID_COLUMN_NAME = "DimensionElementID_";

    /**
     * Dimension numbers start at zero but the suffix starts at one, so dimensionNo 0 gives
     * "DimensionID_1"; package visibility lets other classes in this package build matching names.
     */
    static String dimensionIdColumnName(int dimensionNo) {
        return  DIMENSION_ID_COLUMN_NAME + (dimensionNo + 1);
    }

    /**
     * Uses the same one-based suffix as dimensionIdColumnName, so each ID column and its element
     * ID column share a number.
     */
    static String dimensionElementIdColumnName(int dimensionNo) {
        return  DIMENSION_ELEMENT_ID_COLUMN_NAME + (dimensionNo + 1);
    }

    /**
     * The new list is built as a copy before initMappings clears valueRowColumns; the ArrayList
     * constructor copies the subList view, so clearing the list later does not empty the copy.
     */
    private void rebuildValueRowColumns() {
        // the first three mappings are kept, all optional columns are rebuilt
        final List<FixedOutputToInputMapping> newMappings = new ArrayList<>(valueRowColumns.subList(0, 3));

        // Adds the dimension columns in pairs, each ID followed by its element ID; a count of zero
        // or less adds none.
        for (int dimensionNo = 0; dimensionNo < dimensionCount; ++dimensionNo) {
            final String dimensionIdColumnName = dimensionIdColumnName(dimensionNo);
            addMapping(newMappings, dimensionIdColumnName, Text.safeValueOf(dimensionIdColumnName), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));

            final String dimensionElementIdColumnName = dimensionElementIdColumnName(dimensionNo);
            addMapping(newMappings, dimensionElementIdColumnName, Text.safeValueOf(dimensionElementIdColumnName), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        // The order of the blocks below sets the column order: item, account, shareholder,
        // transaction, then posting-only columns.
        if (hasItemDetails) {
            addMapping(newMappings, "ItemDescription", Text.safeValueOf("ItemDescription"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        // Account columns are added once even when several of these four flags are set, since they
        // share this single check.
        if (hasAccountDetails || hasAccountWithShareholderIDDetails || hasPostingDetails || hasTCValuesAndAccountDetails) {
            addMapping(newMappings, "Account", Text.safeValueOf("Account"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
            addMapping(newMappings, "AccountDescription", Text.safeValueOf("AccountDescription"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        // ShareholderID comes after the account columns because this flag also sets off the
        // account block above.
        if (hasAccountWithShareholderIDDetails) {
            addMapping(newMappings, "ShareholderID", Text.safeValueOf("ShareholderID"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        // For example, with only hasTCValuesDetails set, this block adds just the currency and
        // value columns, and the account block is skipped.
        if (hasPostingDetails || hasTCValuesDetails || hasTCValuesAndAccountDetails) {
            // The label here is built with Text.valueOf as "TransactionCurrency", which differs
            // from the column name TransactionCurrencyID.
            addMapping(newMappings, "TransactionCurrencyID", Text.valueOf("TransactionCurrency"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
            addMapping(newMappings, "TransactionValue", Text.safeValueOf("TransactionValue"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        // Only posting details add the reconciliation, description and date columns; all three are
        // typed as VarChar like every other column here.
        if (hasPostingDetails) {
            addMapping(newMappings, "ReconciliationID", Text.safeValueOf("ReconciliationID"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
            addMapping(newMappings, "TransactionDescription", Text.safeValueOf("TransactionDescription"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
            addMapping(newMappings, "TransactionDate", Text.safeValueOf("TransactionDate"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        // The list is cleared and refilled in place rather than replaced, so anyone holding the
        // list from getMappings or getValueRowColumns sees the new columns.
        initMappings();
        valueRowColumns.addAll(newMappings);
    }
}
