// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.developuseractions.groupreport;

import java.util.Collection;
import java.util.function.Function;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

/** A plug-in's debug actions of the group reporting. */
public interface DebugActionProviderService {

    Collection<Function<UIContext, AbstractUserAction>> getDebugUserActions();
    /** Stand-in internal: the debug actions of every plug-in that provides them. */
    static java.util.List<Function<UIContext, AbstractUserAction>> getAllDebugUserActions() {
        java.util.List<Function<UIContext, AbstractUserAction>> actions = new java.util.ArrayList<>();
        java.util.ServiceLoader.load(DebugActionProviderService.class).forEach(service -> actions.addAll(service.getDebugUserActions()));
        return actions;
    }
}
