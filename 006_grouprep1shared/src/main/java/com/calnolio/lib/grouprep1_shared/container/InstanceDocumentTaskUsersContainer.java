/*
 * Holds the editors and watchers of a task. Each appears both as a list that may mix users and
 * user groups and as an insertion-ordered set of users. Callers pick which collection to get by
 * user type.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.summa.shared.SummaKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InstanceDocumentTaskUsersContainer implements Serializable {
    private final List<IdentifiableView> editorsAndUserGroups = new ArrayList<>();

    private final Set<IdentifiableView> editors = new LinkedHashSet<>();

    private final List<IdentifiableView> watchersAndUserGroups = new ArrayList<>();

    private final Set<IdentifiableView> watchers = new LinkedHashSet<>();

    public InstanceDocumentTaskUsersContainer() {
    }

    /**
     * The given collections are copied into the container's own. Duplicates collapse in the sets,
     * while the lists keep every element in its order.
     */
    public InstanceDocumentTaskUsersContainer(final List<IdentifiableView> editorsAndUserGroups, final Set<IdentifiableView> editors,
                                              final List<IdentifiableView> watchersAndUserGroups, final Set<IdentifiableView> watchers) {
        this.editorsAndUserGroups.addAll(editorsAndUserGroups);
        this.editors.addAll(editors);
        this.watchersAndUserGroups.addAll(watchersAndUserGroups);
        this.watchers.addAll(watchers);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this container. A null
     * user type throws NullPointerException from the switch, and any other constant throws
     * IllegalStateException.
     */
    public List<IdentifiableView> getUsersAndUserGroups(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType userType) {
        switch (userType) {
            case EDITOR:
                return editorsAndUserGroups;
            case WATCHER:
                return watchersAndUserGroups;
            default:
                throw new IllegalStateException("snh - unknown user type: " + userType);
        }
    }

    /**
     * Works like getUsersAndUserGroups but returns the internal set instead of the list.
     */
    public Set<IdentifiableView> getUsers(SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType userType) {
        switch (userType) {
            case EDITOR:
                return editors;
            case WATCHER:
                return watchers;
            default:
                throw new IllegalStateException("snh - unknown user type: " + userType);
        }
    }
}
