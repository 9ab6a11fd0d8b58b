/*
 * Checks that DEMTemplateCopyUpdate rewrites a script's stored parameters after a report unit has
 * been copied from one book into another. A ScriptNode holds a script with a book field, a field
 * and a table column that read report units through that book field, and a plain field; the
 * wrapper's parameters point at the original units. After createTemplateCopy fills a CopyContext,
 * the update is applied and its parameter list is compared with the wrapper's own list, which must
 * stay as it was.
 */
package com.calnolio.lib.grouprep1_imdb.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.GroupReportCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.summa.database.PersistentUserDefinedParameterWrapper;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.script.ScriptNode;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;
import com.calnolio.summa.shared.etl.fsa.ScriptTableContainer;

import ln.base_data.Data;
import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.IMDB;

class DEMTemplateCopyUpdateTest {

    private static final TaxonomyWorkspaceType GR = TaxonomyWorkspaceType.GROUP_REPORTING;

    /**
     * Makes a group reporting book under the model root; it needs a running write, because
     * SummaRoot.current() is used.
     */
    private static InstanceDocumentCollection book(String name) {
        InstanceDocumentCollection book = new GroupReportCollection(GR);
        SummaRoot.current().getRootNode().addChild(book);
        book.setName(Name.valueOf(name));
        book.initRootFolders(GR);
        return book;
    }

    private static InstanceDocument unit(InstanceDocumentCollection book, String name) {
        // Each unit gets its own EUR container with 2 decimals.
        InstanceDocument unit = new InstanceDocument(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("EUR"), 2), GR);
        unit.setName(Name.valueOf(name));
        book.getReportUnitRootFolder().addChild(unit);
        return unit;
    }

    private static <T extends AbstractDOMNode> T set(T node, String key, Object value) {
        // Sets one property through the node's edit controller, passing null as the first
        // argument, and returns the node so calls can be chained.
        node.getEditController().setValue(null, key, value);
        return node;
    }

    private static Serializable parameter(List<DOMParameter> parameters, AbstractDOMNode variable) {
        // Finds the parameter by the variable's element ID; orElseThrow makes a missing parameter
        // fail the test with NoSuchElementException.
        return parameters.stream().filter(p -> p.getVariableID().equals(variable.getElementID())).findFirst().orElseThrow().getValue();
    }

    /**
     * A data source's script reads report units of its book through an input field and a table
     * column; when the report unit is copied into another book, their parameters name the copy,
     * while other parameters and report units not copied stay.
     */
    @Test
    void parametersNamingCopiedReportUnitsNameTheCopies() throws Exception {
        IMDB imdb = IMDB.create();
        imdb.write(SummaRoot::create);
        imdb.write(() -> {
            InstanceDocumentCollection template = book("Vorlage");
            InstanceDocumentCollection target = book("Konzern 2025");
            InstanceDocument copied = unit(template, "Mutter AG");
            InstanceDocument notCopied = unit(template, "Tochter GmbH");

            Script script = new Script();
            // Book field: its system variable type marks it as holding a book's OID, and the
            // report-unit value source below refers to it by its element ID.
            InputFieldElement collection = set(new InputFieldElement(), "systemVariableType", SystemVariableType.INSTANCE_DOCUMENT_COLLECTION_OID);
            // Value source that reads data-model objects of the instance document category, scoped
            // by the variable naming the book field; both the unit field and the first table
            // column use it.
            FIValueSourceConfiguration readsUnits = new FIValueSourceConfiguration(ValueSourceCapable.ValueSource.FI_DataModel,
                    new FICategoryContainer(FICategory.InstanceDocument, new Variable(collection.getElementID())));
            InputFieldElement unitField = set(new InputFieldElement(), "valueSourceConfiguration", readsUnits);
            // A field with no value source; its parameter also holds the copied unit's OID, but
            // the update must not rewrite it.
            InputFieldElement plainField = new InputFieldElement();
            // Only the first column reads report units; the text column is given no value source.
            ScriptTableElement table = new ScriptTableElement(List.of(new ColumnConfiguration("Einheit", null, readsUnits), new ColumnConfiguration("Text", null)));
            for (AbstractDOMNode element : List.of(collection, unitField, plainField, table)) {
                script.addChild(null, element);
            }
            ScriptNode scriptNode = new ScriptNode(Name.valueOf("Werte laden"), script);
            SummaRoot.current().getRootNode().addChild(scriptNode);

            // The first cell of each row holds a unit OID: row one the unit that gets copied, row
            // two the one that does not. The rows are mutable ArrayLists, and the final assertions
            // show that the wrapper's own rows still hold the old OID.
            List<Data> row1 = new ArrayList<>(List.of(OID.valueOf(copied.getObjectID()), Text.valueOf("eins")));
            List<Data> row2 = new ArrayList<>(List.of(OID.valueOf(notCopied.getObjectID()), Text.valueOf("zwei")));
            ScriptTableContainer rows = new ScriptTableContainer();
            rows.getRows().add(new ScriptTableContainer.Row(row1));
            rows.getRows().add(new ScriptTableContainer.Row(row2));
            // The wrapper binds the four parameters to the script node.
            PersistentUserDefinedParameterWrapper wrapper = new PersistentUserDefinedParameterWrapper(scriptNode, List.of(
                    new DOMParameter(collection.getElementID(), OID.valueOf(template.getObjectID())),
                    new DOMParameter(unitField.getElementID(), OID.valueOf(copied.getObjectID())),
                    new DOMParameter(plainField.getElementID(), OID.valueOf(copied.getObjectID())),
                    new DOMParameter(table.getElementID(), rows)));

            CopyContext copyContext = new CopyContext();
            // The copy goes into the target book's report unit folder; the copy context records
            // the copy made of each original, and the update receives it.
            AbstractInstanceDocument copy = (AbstractInstanceDocument) copied.createTemplateCopy(target.getReportUnitRootFolder(), copyContext);
            assertNotEquals(copied.getObjectID(), copy.getObjectID());

            // apply returns a wrapper whose container yields the rewritten list; the original
            // wrapper is read again at the end.
            List<DOMParameter> updated = new DEMTemplateCopyUpdate(wrapper, copyContext).apply().createContainer().getScriptParameterList();
            assertEquals(OID.valueOf(copy.getObjectID()), parameter(updated, unitField));
            assertEquals(OID.valueOf(copied.getObjectID()), parameter(updated, plainField));
            // The book field still names the template book, because the book itself was not
            // copied.
            assertEquals(OID.valueOf(template.getObjectID()), parameter(updated, collection));
            List<ScriptTableContainer.Row> updatedRows = ((ScriptTableContainer) parameter(updated, table)).getRows();
            assertEquals(List.of(OID.valueOf(copy.getObjectID()), Text.valueOf("eins")), updatedRows.get(0).getValues());
            // Row two keeps its OID, because only the first unit has a copy in the context.
            assertEquals(List.of(OID.valueOf(notCopied.getObjectID()), Text.valueOf("zwei")), updatedRows.get(1).getValues());
            // the wrapper given keeps its parameters
            List<DOMParameter> original = wrapper.createContainer().getScriptParameterList();
            assertEquals(OID.valueOf(copied.getObjectID()), parameter(original, unitField));
            assertEquals(OID.valueOf(copied.getObjectID()), ((ScriptTableContainer) parameter(original, table)).getRows().get(0).getValues().get(0));
            return null;
        });
    }
}
