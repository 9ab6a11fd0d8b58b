/*
 * A client action that opens a contact details dialog for the users linked to a view. Static
 * factories choose between the collect-user and the approve-user dialog through a boolean flag,
 * and doExecute branches on that flag. Without explicit data, the action's display data is the
 * text "Kontaktdaten".
 */
package com.calnolio.lib.grouprep1_client.useraction.show;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.UserContactDetailsExplorerDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Show contact details of users for a given object_id.
 */
public class ShowContactUserAction extends ClientUserAction {

    private final IdentifiableView view;
    /**
     * Set only by the factories; true only for the collect-user factories, which decides the
     * dialog doExecute opens.
     */
    private final boolean collectUsers;
    private final Component component;

    public static ShowContactUserAction createForCollectUsers(UIContext uiContext, IdentifiableView context) {
        return createForCollectUsersWithComponent(uiContext, null, context);
    }

    /**
     * Same as the public collect factory, but also keeps a component, which may be null.
     */
    static ShowContactUserAction createForCollectUsersWithComponent(UIContext uiContext, @Nullable Component component, IdentifiableView context) {
        return new ShowContactUserAction(uiContext, component, context, true);
    }

    /**
     * Lets the caller supply the display data instead of the default text.
     */
    public static ShowContactUserAction createForCollectUsers(UIContext uiContext, Component component, IdentifiableView context, @NotNull Data data) {
        return new ShowContactUserAction(uiContext, component, context, data, true);
    }

    public static ShowContactUserAction createForApproveUsers(UIContext uiContext, IdentifiableView context) {
        return createForApproveUsersWithComponent(uiContext, null, context);
    }

    static ShowContactUserAction createForApproveUsersWithComponent(UIContext uiContext, @Nullable Component component, IdentifiableView context) {
        return new ShowContactUserAction(uiContext, component, context, false);
    }

    public static ShowContactUserAction createForSendUsers(UIContext uiContext, IdentifiableView context) {
        return createForSendUsersWithComponent(uiContext, null, context);
    }

    /**
     * Passes false, so doExecute takes the approve-user branch.
     */
    static ShowContactUserAction createForSendUsersWithComponent(UIContext uiContext, @Nullable Component component, IdentifiableView context) {
        return new ShowContactUserAction(uiContext, component, context, false);
    }

    /**
     * Supplies "Kontaktdaten" as the display data and delegates to the full constructor.
     */
    private ShowContactUserAction(UIContext uiContext, Component component, IdentifiableView context, boolean isCollect) {
        this(uiContext, component, context, UIText.DE("Kontaktdaten"), isCollect);
    }

    private ShowContactUserAction(UIContext uiContext, Component component, IdentifiableView context, @NotNull Data data, boolean isCollect) {
        super(uiContext, data);
        this.view = context;
        this.collectUsers = isCollect;
        this.component = component;
    }

    @Override
    public void doExecute(@Nullable ActionEvent e) {
        // The event is not used; only the flag and the stored view decide what is shown.
        if (collectUsers) {
            UserContactDetailsExplorerDialogCreator.showDialogForCollectUsers(getUIContext(), view);
        } else {
            UserContactDetailsExplorerDialogCreator.showDialogForApproveUsers(getUIContext(), view);
        }
    }

    @Override
    public String toString() {
        // Uses the locale-aware display form of the action's name.
        return DisplayDataFormatContextManager.toDisplayString(getName());
    }
}
