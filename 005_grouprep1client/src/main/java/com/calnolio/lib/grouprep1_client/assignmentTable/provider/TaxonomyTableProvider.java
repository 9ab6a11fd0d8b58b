/*
 * Shows one taxonomy table in the explorer. The table is resolved once, from the name passed to
 * the constructor. The tree runs from the table's field group, to the table, to its columns and
 * column folders. When no table matches the name, or the match has no field group, a placeholder
 * TableElement shows an error symbol and a German message instead. In that case isAutoAssignable
 * is false.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMUserInteractionController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnFolderElement;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class TaxonomyTableProvider extends AbstractTaxonomyProvider {
    /**
     * Set only by resolveTable. It is never null after construction, because a placeholder is
     * created when no table matches.
     */
    private TableElement table;
    private final Taxonomy taxonomy;

    public TaxonomyTableProvider(Taxonomy taxonomy, String table) {
        super(taxonomy);
        this.taxonomy = taxonomy;
        resolveTable(taxonomy, table);
    }

    @Override
    public AbstractDOMNode getRootElement() {
        return this.table;
    }

    @Override
    AbstractDOMNode getTreeRoot() {
        return getRootElement();
    }

    @Override
    String getConfigKey() {
        return table.getIdentifier();
    }

    @Override
    public boolean isAutoAssignable() {
        return !(table instanceof MissingTableElement) && !(table instanceof TableWithoutFieldGroupElement);
    }

    /**
     * A table matches when its identifier prefix joined with its identifier equals the requested
     * name, e.g. prefix "t_" and identifier "Sales" matches "t_Sales". The loop stops at the first
     * match.
     */
    private void resolveTable(Taxonomy work, String table) {
        for (TableElement element : work.getAllTableElements().values()) {
            if (table.equals(element.getIdentifierPrefix() + element.getIdentifier())) {
                if (element.getFieldGroup() != null) {
                    this.table = element;
                } else {
                    this.table = new TableWithoutFieldGroupElement(table);
                }
                break;
            }
        }
        if (this.table == null) {
            this.table = new MissingTableElement(table);
        }
    }


    @Override
    protected TaxonomyExplorerViewModel createDOMExplorerViewModel(DOMUIContext domUIContext) {
        return new TableExplorerViewModel(domUIContext, new TaxonomyExplorerViewModel.DimensionExplorerConfig(), null);
    }

    @Override
    protected TaxonomyExplorerViewModel getDOMExplorerViewModel() {
        return domExplorerViewModel;
    }

    private class TableExplorerViewModel extends TaxonomyExplorerViewModel {
        private TableExplorerViewModel(DOMUIContext uiContext, DOMExplorerConfig config,
                                       AbstractDOMUserInteractionController interactionController) {
            // The view is rooted at the table's field group when it has one, otherwise at the
            // table itself.
            super(uiContext, TaxonomyTableProvider.this.table.getFieldGroup() != null ? TaxonomyTableProvider.this.table.getFieldGroup() :
                  TaxonomyTableProvider.this.table, config, interactionController, TaxonomyTableProvider.this.getConfigKey());
        }

        @Override
        public AbstractDOMNode getParent(Object child) {
            // A field group is the top of this view. A table reports its field group, and a column
            // its DOM parent. Every other type, including column folders, has no parent here.
            if (child instanceof FieldGroupElement) {
                return null;
            } else if (child instanceof TableElement) {
                TableElement table = (TableElement) child;
                return table.getFieldGroup();
            } else if (child instanceof TableColumnElement) {
                TableColumnElement col = (TableColumnElement) child;
                return col.getParent();
            }
            return null;
        }

        @Override
        public AbstractDOMNode getChild(Object parent, int index) {
            if (parent instanceof FieldGroupElement) {
                // A field group always has exactly one child, the resolved table, whatever the
                // index, in line with the count of 1 below.
                return TaxonomyTableProvider.this.table;
            } else if (parent instanceof TableElement) {
                TableElement table = (TableElement) parent;
                return table.getChildren().get(index);
            } else if (parent instanceof TableColumnFolderElement) {
                TableColumnFolderElement folder = (TableColumnFolderElement) parent;
                return folder.getChildren().get(index);
            }
            return null;
        }

        @Override
        public int getChildCount(Object parent) {
            if (parent instanceof FieldGroupElement) {
                return 1;
            } else if (parent instanceof TableElement || parent instanceof TableColumnFolderElement) {
                return ((AbstractDOMNode) parent).getChildren().size();
            }
            return 0;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            // The table sits at index 0 under a field group. Everything else uses the DOM child
            // list, so a non-table child under a field group gives -1.
            if (parent instanceof FieldGroupElement) {
                if (child instanceof TableElement) {
                    return 0;
                }
            }
            return ((AbstractDOMNode) parent).getChildren().indexOf(child);
        }
    }

    /**
     * Placeholder for a name that matched no table. It shows ERROR_16 and a message naming the
     * table, filled in through the %1 parameter.
     */
    private class MissingTableElement extends TableElement {
        private final String tableName;

        private MissingTableElement(String tableName) {
            this.tableName = tableName;
        }

        @Override
        @NotNull
        public Symbol getSymbol() {
            return Symbol.ERROR_16;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Die Tabelle '%1' konnte im Berichtsaufbau nicht gefunden " +
                                                 "werden!").param("%1", Text.valueOf(tableName)).build());
        }

        @Override
        public Taxonomy getDOMRootNode() {
            // Returns the provider's taxonomy so that lookups starting from this placeholder, such
            // as findNodeInTree, still search the real document.
            return TaxonomyTableProvider.this.taxonomy;
        }
    }

    /**
     * Placeholder for a matched table that has no field group. It is shown with ERROR_16 and a
     * message naming the table.
     */
    private class TableWithoutFieldGroupElement extends TableElement {
        private final String tableName;

        private TableWithoutFieldGroupElement(String tableName) {
            this.tableName = tableName;
        }

        @Override
        @NotNull
        public Symbol getSymbol() {
            return Symbol.ERROR_16;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Die Tabelle '%1' hat keine Feldgruppe!")
                                                    .param("%1", Text.valueOf(tableName)).build());
        }

        @Override
        public Taxonomy getDOMRootNode() {
            return TaxonomyTableProvider.this.taxonomy;
        }
    }
}
