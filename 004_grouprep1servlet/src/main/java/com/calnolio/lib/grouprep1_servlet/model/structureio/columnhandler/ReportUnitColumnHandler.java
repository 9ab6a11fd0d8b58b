/*
 * Imports one row of a structure file into a report unit. The row is rejected if it would change
 * the report currency or the linked accounting area. Otherwise the State value is applied, and the
 * six user-role columns are resolved to users and attached to the row's handler. Each user and
 * accounting-area column is paired with an "_Attribute" column, which names the attribute used to
 * search for the value. The resolved objects are read through the row's attributable cache with
 * READ permission.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingAreaElement;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AccountingAreaElementHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.model.structureio.columnhandler.UserElementHandler;
import com.calnolio.summa.servlet.web.action.LNActionException;
import com.calnolio.user.database.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Column handler for elements of type {@link AbstractInstanceDocument}.
 * 
 */
public class ReportUnitColumnHandler extends AbstractColumnHandler<ElementHandler<?>> {
  
  /**
   * One user handler is built per column handler and reused for all six user lookups of every row.
   */
  private final UserElementHandler userElementHandler;

  public ReportUnitColumnHandler(final List<String> languages) throws LNActionException {
    // Declares sixteen columns: State, CurrencyID, the accounting area pair and six user pairs;
    // ReportUnitColumnWriter uses the same names for the user and accounting-area columns.
    super(languages, new ArrayList<Column>() {
      
      { /* instance initializer */
        add(new Column("State", false));
        add(new Column("CurrencyID", false));
        add(new Column("AccountingAreaID", false));
        add(new Column("AccountingAreaID_Attribute", false));
        add(new Column("EntryUserID", false));
        add(new Column("EntryUserID_Attribute", false));
        add(new Column("EntryObserverID", false));
        add(new Column("EntryObserverID_Attribute", false));
        add(new Column("ApprovalUserID", false));
        add(new Column("ApprovalUserID_Attribute", false));
        add(new Column("ApprovalObserverID", false));
        add(new Column("ApprovalObserverID_Attribute", false));
        add(new Column("SendUserID", false));
        add(new Column("SendUserID_Attribute", false));
        add(new Column("SendObserverID", false));
        add(new Column("SendObserverID_Attribute", false));
      }
    });
    this.userElementHandler = new UserElementHandler(Collections.emptySet());
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler
   * #handleCheckedRow(com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext)
   */
  @Override
  protected void handleCheckedRow(@NotNull RowContext<ElementHandler<?>> rowContext)
          throws LNActionException {
    // isCorrectHandler admits only InstanceDocumentElementHandler, matching this cast; any other
    // handler type would make the cast throw ClassCastException.
    InstanceDocumentElementHandler handler =
            InstanceDocumentElementHandler.class.cast(rowContext.getHandler());
    // Rows whose handler does not represent an instance document are skipped entirely, with no
    // validation and no updates.
    if (handler.isInstanceDocument()) {
      // the report currency must not change
      Name currencyName = Name.safeValueOf(getStringValueFor("CurrencyID", rowContext));
      // In E_BALANCE workspaces the currency is checked even when the cell is empty; elsewhere it
      // is checked only when a currency is given, so an empty cell leaves it alone.
      if (handler.supportsWorkspaceType(TaxonomyWorkspaceType.E_BALANCE) || !currencyName.isNIL()) {
        // The document's currency is looked up in the parent collection of the element, using the
        // row's currency name as the search key.
        Name docCurrencyName =
                handler.findCurrency(
                        InstanceDocumentUtil.getParentCollection((HierarchyElement) handler.getElement()),
                        currencyName)
                        .getCurrencyName();
        // For example, a cell "USD" against a document currency that resolves to "EUR" gives
        // unequal names, so the whole row fails with an internal error.
        if (!currencyName.equals(docCurrencyName))
          throw LNActionException
                  .createInternalError(UIText.DE("Die Berichtswährung einer Berichtseinheit kann nicht geändert werden."));
      }

      // the accounting area must not change
      String accountingAreaId = getStringValueFor("AccountingAreaID", rowContext);
      // The accounting area is checked only when an ID is given and the handler is a reference;
      // the lookup itself throws if nothing matches.
      if (!StringUtil.isEmpty(accountingAreaId) && handler.isReference()) {
        AccountingAreaElementHandler accountingAreaHandler =
                new AccountingAreaElementHandler(Collections.emptySet());
        AccountingAreaElement accountingArea =
                (AccountingAreaElement)accountingAreaHandler.searchIdentifiableThrowException(
                  getStringValueFor("AccountingAreaID_Attribute", rowContext),
                  accountingAreaId,
                  ObjectHandler.PermissionCheckType.READ,
                  rowContext.getAttributableCache());
        // A found area whose object ID differs from the referenced object ID aborts the row,
        // because a report unit's accounting area cannot be reassigned on import.
        if (accountingArea != null && accountingArea.getObjectID() != handler.getReferencedObjectId()) {
          throw LNActionException
                  .createInternalError(UIText.DE("Der Buchungskreis einer Berichtseinheit kann nicht geändert werden."));
        }
      }

      // set state
      String state = getStringValueFor("State", rowContext);
      // An empty State cell keeps the document's current state.
      if (!StringUtil.isEmpty(state))
        handler.setInstanceDocumentState(state);

      // set users
      handler.addUser("EntryUserID", findUser(getStringValueFor("EntryUserID_Attribute", rowContext),
              getStringValueFor("EntryUserID", rowContext), rowContext));
      // For each role, findUser returns null when the value cell is absent, and that null is
      // passed on to addUser unchanged.
      handler.addUser("EntryObserverID",
              findUser(getStringValueFor("EntryObserverID_Attribute", rowContext),
                      getStringValueFor("EntryObserverID", rowContext), rowContext));
      handler.addUser("ApprovalUserID",
              findUser(getStringValueFor("ApprovalUserID_Attribute", rowContext),
                      getStringValueFor("ApprovalUserID", rowContext), rowContext));
      handler.addUser("ApprovalObserverID",
              findUser(getStringValueFor("ApprovalObserverID_Attribute", rowContext),
                      getStringValueFor("ApprovalObserverID", rowContext), rowContext));

      handler.addUser("SendUserID",
              findUser(getStringValueFor("SendUserID_Attribute", rowContext),
                      getStringValueFor("SendUserID", rowContext), rowContext));
      handler.addUser("SendObserverID",
              findUser(getStringValueFor("SendObserverID_Attribute", rowContext),
                      getStringValueFor("SendObserverID", rowContext), rowContext));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler
   * #isCorrectHandler
   * (com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler)
   */
  @Override
  protected boolean isCorrectHandler(ObjectHandler<?> handler) {
    // Accepts only instance-document handlers, so handleCheckedRow can cast without a further type
    // test.
    return handler instanceof InstanceDocumentElementHandler;
  }

  /**
   * Resolves one user cell; the attribute cell chooses which attribute the value is matched on,
   * and a search that finds nothing throws instead of returning null.
   */
  private User findUser(String searchAttribute, String searchValue, RowContext<?> rowContext)
          throws LNActionException {
    // A null value short-circuits the search, but an empty string is still searched.
    if (searchValue == null)
      return null;

    return (User) userElementHandler.searchIdentifiableThrowException(searchAttribute, searchValue,
            ObjectHandler.PermissionCheckType.READ, rowContext.getAttributableCache());
  }

}
