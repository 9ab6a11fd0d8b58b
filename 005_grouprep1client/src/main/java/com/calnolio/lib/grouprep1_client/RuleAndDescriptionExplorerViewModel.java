package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMDescriptionNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerViewModel;
import com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElementParent;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;

/**
 * Tree table model showing the {@link RuleElement}s and {@link DOMDescriptionNode}s that are
 * relevant for one instance document, together with the rule violations reported by the
 * {@link RuleManager}.
 */
public class RuleAndDescriptionExplorerViewModel extends DOMExplorerViewModel
{
    /**
     * Rule manager that supplies the violation counts and the violated rows of per-row rules.
     */
    private final RuleManager ruleManager;
    private final int instanceDocumentId;

    /**
     * May be null, in which case the tree lists no children and the counts on the root and folders
     * ignore milestones. A supplier that returns null applies no filter to the children.
     */
    private Supplier<RuleDialogCreator.RuleFilter> milestoneSupplier;

    /**
     * Constructor for {@link RuleAndDescriptionExplorerViewModel}		.
     *
     * @param rootNode root node for the
     * 				   {@link com.calnolio.common.dom.base.section
     * 				   .DOMExplorerViewModel}
     * @param clonedManager rule manager providing the rule violations
     * @param instanceDocumentId ID of the instance document whose rules are shown
     * @param uiContext ui context instance passed from the creator
     * @param config explorer configuration
     * @param milestoneFilter supplies the filter and milestone applied to the shown rules
     */
    RuleAndDescriptionExplorerViewModel(final AbstractDOMNode rootNode,
                                        final RuleManager clonedManager,
                                        final int instanceDocumentId, final DOMUIContext uiContext,
                                        final DOMExplorerConfig config,
                                        final Supplier<RuleDialogCreator.RuleFilter> milestoneFilter)
    {
        // The interaction controller is built for the DOM section that is current when the model
        // is created.
        super(uiContext, rootNode, config, new DefaultDOMUserInteractionController(uiContext
            .getCurrentDOMSection(), DefaultDOMUserInteractionController.DEFAULT_NODE_LIST_BUILDER));

        this.ruleManager = clonedManager;
        this.instanceDocumentId = instanceDocumentId;
        this.milestoneSupplier = milestoneFilter;
    }

    /**
     * Children and counts are recomputed on every query, so a total reset is enough to make the
     * tree show new filter or violation results.
     */
    public void update()
    {
        fireTreeTableTotalReset();
    }

    /**
     * Get parent node for the node passed via the argument items parameter		.
     *
     * @param source parametric Object input wrapper for the
     * 				 {@link RuleElement} nodes
     * @return {@link AbstractDOMNode} parent of the provided source object
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getParent(java.lang.Object)
     */
    @Override public AbstractDOMNode getParent(final Object source)
    {
        AbstractDOMNode returnValue = null;

        // A violated row reports the rule it belongs to as its parent.
        if (source instanceof RuleManager.RowViolatedContainer)
        {
            returnValue = ((RuleManager.RowViolatedContainer) source).getParentRule();
        }

        else
        {
            // Every other source must be an AbstractDOMNode, or the cast fails.
            returnValue = toNode(source).getParent();
        }
        return returnValue;
    }

    /**
     * Get the child of specified node and the child index in the children of the node (relative to
     * the parent node)		.
     *
     * @param parent parametric object input for the anchor child node
     * @param index child index in the children of the parent node
     * @return {@link AbstractDOMNode} immediate child of the node
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getChild(java.lang.Object, int)
     */
    @Override public AbstractDOMNode getChild(final Object parent, final int index)
    {
        // The index refers to the filtered list, which is rebuilt on each call. It only matches
        // getChildCount while the tree, the filter and the violations stay unchanged.
        return getFilteredChildren(toNode(parent)).get(index);
    }

    /**
     * Get the number of the immediate children of the node passed via the argument		.
     *
     * @param parent parametric object input for the anchor node in the hierarchy of the
     *        {@link RuleElement}s
     * @return count of the child {@link AbstractDOMNode}s of the node
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getChildCount(java.lang.Object)
     */
    @Override public int getChildCount(final Object parent)
    {
        return getFilteredChildren(toNode(parent)).size();
    }

    /**
     * Get the index of the child node given as an argument in the potential children of the given
     * parent node		.
     *
     * @param parent parametric object input for the parent node in the relation
     * @param child parametric object input for the anchor child node
     * @return index of the child node in the children of the parent node
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getIndexOfChild(java.lang.Object, java.lang.Object)
     */
    @Override public int getIndexOfChild(final Object parent, final Object child)
    {
        // Returns -1 when the child is not part of the filtered list.
        return getFilteredChildren(toNode(parent)).indexOf(toNode(child));
    }

    /**
     * Returns whether the node has no filtered children		.
     *
     * @param flatParentRow parametric input coming from the
     *        {@link com.calnolio.lisa.widgets.treetable.LNTreeTableModel}
     * @return true if no children are shown under the node
     */
    public boolean isLeaf(final Object flatParentRow)
    {
        // A folder whose children are all filtered out is shown as a leaf.
        return getChildCount(flatParentRow) == 0;
    }

    /**
     * Get the data item for a row; rule folders and the rule root get their number of violated
     * rules appended when there are any		.
     *
     * @param flatParentRow parametric input coming from the
     *        {@link com.calnolio.lisa.widgets.treetable.LNTreeTableModel}
     * @param columnIndex index of the column
     * @return the data item
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getDataItem(java.lang.Object, int)
     */
    @Override public Object getDataItem(final Object flatParentRow, final int columnIndex)
    {
        final Object returnItem;

        if (flatParentRow instanceof RuleFolderElement || flatParentRow instanceof RuleRootElement)
        {
            final int ruleViolationCount;
            // A milestone from the supplier takes precedence over the plain totals. The supplier
            // is queried again for each check.
            if (milestoneSupplier != null && milestoneSupplier.get() != null
                && milestoneSupplier.get().getMilestone() != null)
            {
                ruleViolationCount =
                    ruleManager.getNumberOfMilestoneViolatedRuleUnderGivenParent(
                        milestoneSupplier.get().getMilestone(), (AbstractDOMNode) flatParentRow);
            }
            else if (flatParentRow instanceof RuleRootElement)
            {
                ruleViolationCount = ruleManager.calculateRuleViolationCount();
            }
            else
            {
                ruleViolationCount = ruleManager.getRuleFolderElementViolations(
                    (RuleFolderElement) flatParentRow);
            }

            // With zero violations the node itself is returned, so it is rendered without a count.
            if (ruleViolationCount > 0)
            {
                if(flatParentRow instanceof RuleFolderElement)
                {
                    // The row shows a label object rather than the folder node, so code reading
                    // this data item must not expect a RuleFolderElement.
                    returnItem = new RuleFolderLabel((RuleFolderElement)flatParentRow, ruleViolationCount);
                }
                else
                {
                    // The count replaces the %1 placeholder, so 3 violations show as "Regeln (3)".
                    returnItem =
                        UIText.textDE("Regeln (%1)").param("%1", ruleViolationCount)
                            .build();
                }

            }
            else
            {
                returnItem = flatParentRow;
            }
		}
        else
        {
            returnItem = flatParentRow;
        }
        return returnItem;
    }

    /**
     * Returns the number of columns in the model for the tree table		.
     *
     * @return number of columns
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getColumnCount()
     */
    @Override public int getColumnCount()
    {
        // The tree has a single column that holds the node or its label.
        return 1;
    }

    /**
     * Returns the number of the column labels		.
     *
     * @return number of the column labels
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getColumnLabelRowCount()
     */
    @Override public int getColumnLabelRowCount()
    {
        // There is no header row.
        return 0;
    }

    /**
     * Returns the label of the column		.
     *
     * @param rowIx index of the row (ignored)
     * @param colIx index of the column (ignored)
     * @return always null, the tree table has no column labels
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getColumnLabel(int, int)
     */
    @Override public Object getColumnLabel(final int rowIx, final int colIx)
    {
        return null;
    }

    /**
     * Returns an empty {@link com.calnolio.lisa.useraction.UserActionList} since there is nothing of
     * interest happening on the tree table		.
     *
     * @param context the context of the tree table
     * @return the user action list instance for this tree table model
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#getUserActionList
     * (com.calnolio.lisa.widgets.treetable.LNTreeTableContext)
     */
    @Override public UserActionList getUserActionList(final LNTreeTableContext context)
    {
        return UserActionList.EMPTY_USER_ACTION_LIST;
    }

    /**
     * Method to ignore a value attempted to be set in the tree table model instance		.
     *
     * @param flatParentRow  parametric input coming from the
     *        {@link com.calnolio.lisa.widgets.treetable.LNTreeTableModel}
     * @param columnIndex column index (ignored)
     * @param value the object to set on the provided model position
     * @return success of the set operation (is always false in this case)
     *
     * @see com.calnolio.common.dom.base.section.DOMExplorerViewModel#setDataItem(java.lang.Object, int, java.lang.Object)
     */
    @Override protected boolean setDataItem(final Object flatParentRow, final int columnIndex,
        final Object value)
    {
        // The tree is read-only, so edits are always rejected.
        return false;
    }

    /**
     * The cast is unchecked, so callers must pass an AbstractDOMNode.
     */
    private AbstractDOMNode toNode(final Object source)
    {
        return (AbstractDOMNode) source;
    }

    /**
     * A rule counts as relevant when it is activated and either applies to all instance documents
     * or lists this document's OID. A folder counts as relevant when at least one descendant at
     * any depth is relevant. Empty folders and all other node types are not relevant here.
     */
    private boolean isRelevantForInstanceDocument(final AbstractDOMNode child)
    {
        final boolean returnValue;
        if (child instanceof RuleElement)
        {
            final RuleElement rule = (RuleElement) child;
            final OID instanceDocumentOID = OID.valueOf(instanceDocumentId);
            returnValue = rule.isActivated() && (rule.isAllInstanceDocuments()
                || rule.getInstanceDocuments().contains(instanceDocumentOID));
        }
        else if (child instanceof RuleFolderElement)
        {
            if (child.getChildren().isEmpty())
            {
                returnValue = false;
            }
            else
            {
                boolean hasRelevantChild = false;
                // The recursion goes as deep as the folders are nested, and it stops at the first
                // relevant descendant.
                for (final AbstractDOMNode grandChild : ((RuleFolderElement) child).getChildren())
                {
                    if (isRelevantForInstanceDocument(grandChild))
                    {
                        hasRelevantChild = true;
                        break;
                    }
                }
                returnValue = hasRelevantChild;
            }
        }
        else
        {
            returnValue = false;
        }
        return returnValue;
    }

    private List<AbstractDOMNode> getFilteredChildren(final AbstractDOMNode node)
    {
        final List<AbstractDOMNode> allChildren = node.getChildren();
        final List<AbstractDOMNode> activatedChildNodes = new ArrayList<>();

        for (AbstractDOMNode child : allChildren)
        {
            // && binds tighter than ||. A folder therefore also needs active elements below it,
            // and the cast only runs for folders. Description nodes always pass.
            final boolean relevant =
                (!(child instanceof RuleFolderElement) || RuleActivationHandler
                    .hasActiveElementsInChildren((DeactivatableElementParent) child))
                    && isRelevantForInstanceDocument(child) || child instanceof DOMDescriptionNode;

            if (relevant)
            {
                if (milestoneSupplier != null)
                {
                    // A null filter from the supplier lets every relevant child through.
                    if ((milestoneSupplier.get() != null && milestoneSupplier.get()
                        .runFilter(child)) || milestoneSupplier.get() == null)
                    {
                        // rules validated per row show one entry per violated row
                        if (child instanceof RuleElement
                            && ((RuleElement) child).isValidateAgainstEachRow())
                        {
                            // A per-row rule without violated rows is listed as itself. Otherwise
                            // each violated row takes the rule's place, so a rule with 2 violated
                            // rows adds 2 entries.
                            if (ruleManager.getViolatedRows((RuleElement) child).isEmpty())
                            {
                                activatedChildNodes.add(child);
                            }
                            else
                            {
                                activatedChildNodes
                                    .addAll(ruleManager.getViolatedRows((RuleElement) child));
                            }
                        }
                        else
                        {
                            activatedChildNodes.add(child);
                        }
                    }
                }
            }
        }
        return activatedChildNodes;
    }

    /**
     * Display wrapper whose toString gives the folder label in the selected language followed by
     * the violation count.
     */
    private static class RuleFolderLabel
    {
        private final RuleFolderElement folder;
        private final int violationCount;

        private RuleFolderLabel(final RuleFolderElement folder, final int violationCount)
        {
            this.folder = folder;
            this.violationCount = violationCount;
        }

        private String getLabel()
        {
            final String label;
            // The language is read on every toString, so a change of the selected language shows
            // up at the next repaint.
            final DOMLanguage language = folder.getDOMRootNode().getSelectedLanguage();
            label = folder.getElementName(language.getID(), "label");
            return label;
        }

        /** {@inheritDoc} */
        @Override public String toString()
        {
            final String label = getLabel();
            // A count of 0 prints the label alone. getDataItem only creates labels with a count
            // above 0, so this branch is not used from there, for example "Assets (2)" versus
            // "Assets".
            return violationCount == 0 ? label : label + " (" + violationCount + ")";
        }
    }
}
