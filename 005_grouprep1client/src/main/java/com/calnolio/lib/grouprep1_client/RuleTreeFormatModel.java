package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.ArrayDeque;
import java.util.Queue;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Tree formats that flag rule violations with a warning symbol, invalid row formats and a red,
 * bold rule root.
 */
class RuleTreeFormatModel extends NodeFormatModel {
    private final RuleManager ruleManager;
    
    RuleTreeFormatModel(RuleManager ruleManager) {
        this.ruleManager = ruleManager;
    }
    
    @NotNull
    public Symbol getSymbol(Object node) {
        AbstractDOMNode domNode = (AbstractDOMNode)node;
        Symbol symbol = domNode.getSymbol();
        
        // use the blue folder symbol for the rule root node
        if (node instanceof RuleRootElement) {
            // The root's own symbol is replaced before the warning overlay, so a failing root
            // shows the blue folder plus the warning icon.
            symbol = Symbol.FOLDER_BLUE_16;
        }

        // if the subtree of this node does not satisfy all rules
        if (!isSubtreeValid(domNode)) {
            // add small warning icon
            symbol = Symbol.createCascadingSymbol(new Symbol[] { symbol, Symbol.SMALL_WARNING_16 });
        }

        return symbol;
    }

    @Override
    public LNCellFormat getRowFormat(Object node, boolean expanded) {
        AbstractDOMNode domNode = (AbstractDOMNode)node;
        LNTreeTableRowFormat treeRowFormat = findRowFormat(domNode);
        
        // if there are rule violations, mark the root folder node
        if (node instanceof RuleRootElement && ruleManager.calculateRuleViolationCount() > 0) {
            // use red directory formats
            LNTreeTableRowFormat redTreeRowFormat = Resources.getInstance()
                    .getRowFormat(Resources.FORMAT_FOLDER_4_STANDARD_RED);
            LNCellFormat rowFormat = expanded ? redTreeRowFormat.getExpandedRowFormat() : redTreeRowFormat.getRowFormat();
            // The red format comes from shared resources. Cloning before setting the bold font
            // keeps that change from leaking to every other row using it.
            rowFormat = rowFormat.cloneFormat();
            // indicator for rule violations is bold face directory
            rowFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
            return rowFormat;
        }
        
        // if no row format could be found return "null"
        if (treeRowFormat == null) {
            return null;
        }
        
        if (expanded) {
            return isSubtreeValid(domNode) ? treeRowFormat.getExpandedRowFormat() : treeRowFormat.getInvalidExpandedRowFormat();
        } else {
            return isSubtreeValid(domNode) ? treeRowFormat.getRowFormat() : treeRowFormat.getInvalidRowFormat();
        }
    }

    @Override
    public int getRowHeight(Object node, boolean expanded, UIScaleContext scaleContext) {
        LNTreeTableRowFormat treeRowFormat = findRowFormat((AbstractDOMNode)node);
        if (treeRowFormat == null) {
            // Without a row format, the default height from the superclass is used.
            return super.getRowHeight(node, expanded, scaleContext);
        }
        return treeRowFormat.getHeight(expanded, scaleContext);
    }
    
    /**
     * Searches the row format of given node.
     */
    private LNTreeTableRowFormat findRowFormat(AbstractDOMNode node) {
        int formatID = node.getRowFormatID();
        return Resources.getInstance().getRowFormat(formatID);
    }
    
    /**
     * Returns true if the subtree starting with the given node does not violate any rules.
     */
    private boolean isSubtreeValid(AbstractDOMNode node) {
        // Breadth-first walk over the whole subtree that stops at the first invalid rule. It runs
        // on every symbol and row-format request, so cost grows with subtree size.
        Queue<AbstractDOMNode> q = new ArrayDeque<>();
        q.add(node);
        
        while (!q.isEmpty()) {
            // The parameter is reused as the walk cursor.
            node = q.remove();
            
            if (node instanceof RuleElement) {
                RuleElement ruleElement = (RuleElement)node;
                if (!ruleManager.isRuleElementValid(ruleElement)) {
                    return false;
                }
            }
            
            q.addAll(node.getChildren());
        }
        
        return true;
    }
}
