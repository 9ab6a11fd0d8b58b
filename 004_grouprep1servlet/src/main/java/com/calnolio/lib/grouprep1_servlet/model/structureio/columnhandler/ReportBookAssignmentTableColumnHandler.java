/*
 * Applies rows of a report book assignment table to instance document elements. Each checked row
 * needs a source name and a target dimension ID. A target element of "[DELETE]" removes the
 * assignment, and any other value updates it. One taxonomy cache map is held per handler instance
 * and handed to every update and removal.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ReportBookAssignmentTableColumnHandler extends AbstractColumnHandler<ElementHandler<?>> {

    /**
     * Keyed by collection; the same map is passed to every removeAssignment and updateAssignment
     * call. Anything stored in it therefore persists across all rows this instance handles.
     */
    private final Map<InstanceDocumentCollection,TaxonomyCache> taxonomyCaches;

    public ReportBookAssignmentTableColumnHandler(List<String> columnNames) throws LNActionException {
        // The boolean of each Column is passed on to AbstractColumnHandler; independent of it,
        // handleCheckedRow itself rejects empty source names and target dimension IDs.
        super(columnNames, new ArrayList<Column>() {{
            add(new Column("Source_Name", true));
            add(new Column("Target_Dimension_ID", true));
            add(new Column("Target_Element_ID", false));
        }});
        taxonomyCaches = new HashMap<InstanceDocumentCollection, TaxonomyCache>();
    }
    
    @Override
    protected void handleCheckedRow(@NotNull RowContext<ElementHandler<?>> rowContext) throws LNActionException {

        // The cast relies on isCorrectHandler, which only accepts InstanceDocumentElementHandler
        // instances.
        InstanceDocumentElementHandler editHandler = (InstanceDocumentElementHandler) rowContext.getHandler();


        // The raw cell is run through XMLUtil.enhanceName before the emptiness check, so the check
        // applies to the converted value.
        String sourceName = XMLUtil.enhanceName(getStringValueFor("Source_Name", rowContext));

        if (StringUtil.isEmpty(sourceName)) {
            throw LNActionException.createInternalError(UIText.textDE("Für das Element '%1' wurde in der Spalte '%2' kein Wert eingegeben!").param("%1", Text.safeValueOf(((Node)editHandler.getElement()).toString())).param("%2", Text.valueOf("Source_Name")).build());
        }

        String targetDimensionId = getStringValueFor("Target_Dimension_ID", rowContext);

        if (StringUtil.isEmpty(targetDimensionId)) {
            throw LNActionException.createInternalError(UIText.textDE("Für das Element '%1' wurde in der Spalte '%2' kein Wert eingegeben!").param("%1", Text.safeValueOf(((Node)editHandler.getElement()).toString())).param("%2", Text.valueOf("Target_Dimension_ID")).build());
        }

        String targetElementId = getStringValueFor("Target_Element_ID", rowContext);

        // Only the exact text "[DELETE]" removes. An empty or null target element ID is not
        // treated as a delete and goes to updateAssignment unchanged.
        if (Util.equals(targetElementId, "[DELETE]")) {
            editHandler.removeAssignment(taxonomyCaches, sourceName, targetDimensionId);
        }
        else {
            editHandler.updateAssignment(taxonomyCaches, sourceName, targetDimensionId, targetElementId);
        }
    }

    @Override
    protected boolean isCorrectHandler(ObjectHandler<?> objectHandler) {
        return (objectHandler instanceof InstanceDocumentElementHandler);
    }
}
