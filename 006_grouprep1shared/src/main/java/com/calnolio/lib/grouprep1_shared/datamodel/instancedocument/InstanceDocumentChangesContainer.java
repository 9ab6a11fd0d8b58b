/*
 * Collects the changes made to an instance document within one revision: changed field keys and
 * table keys grouped by concept UUID, changed comment keys, the changing user, an optional new
 * state and whether the changes came from an import. update merges a later container into this
 * one. It starts over when the revision differs and accumulates when the revision matches. The
 * maps and sets belong to the container, and the getters return unmodifiable views, so callers see
 * later merges but cannot change the data.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.summa.shared.SummaKeys;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentChangesContainer implements Serializable {

    /**
     * Revision that the collected changes belong to; update compares it to choose between
     * replacing and merging.
     */
    private int revision;
    private Name changingUser;
    @Nullable
    private SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState newState;
    /**
     * Within one revision this stays true once any merged container was an import.
     */
    private boolean imported;

    private final Map<UUID, Set<FieldKey>> changedFields = new HashMap<>();
    private final Map<UUID, Set<TableKey>> changedTables = new HashMap<>();
    private final Set<FieldKey> changedCommentKeys = new HashSet<>();


    public InstanceDocumentChangesContainer(int revision, Name changingUser)
    {
        this(revision, changingUser, null);
    }

    public InstanceDocumentChangesContainer(int revision, Name changingUser, @Nullable SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState newState)
    {
        // This constructor starts with no changed keys, so isEmpty is true even when a new state
        // is given.
        this(revision, changingUser, newState, Collections.emptyMap(), Collections.emptyMap(), Collections.emptySet(), false);
    }

    public InstanceDocumentChangesContainer(int revision, Name changingUser, @Nullable SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState newState, Map<UUID, Set<FieldKey>> changedFields, Map<UUID, Set<TableKey>> changedTables, @NotNull Set<FieldKey> changedCommentKeys, boolean imported)
    {
        this.revision = revision;
        this.changingUser = changingUser;
        this.newState = newState;
        this.imported = imported;
        // The outer maps and their set values are copied, so a later merge that adds into them
        // never changes the caller's sets.
        addChanges(this.changedFields, changedFields);
        addChanges(this.changedTables, changedTables);
        this.changedCommentKeys.addAll(changedCommentKeys);
    }

    public void update(@NotNull InstanceDocumentChangesContainer newContainer)
    {
        // Example: if revision 3 holds field A and revision 4 holds field B, merging leaves only
        // B. It also takes revision 4's state, user and import flag, a null state included.
        if (this.revision != newContainer.revision)
        {
            this.revision = newContainer.revision;
            this.newState = newContainer.newState;
            this.changingUser = newContainer.changingUser;
            this.imported = newContainer.imported;

            this.changedFields.clear();
            addChanges(this.changedFields, newContainer.changedFields);
            this.changedTables.clear();
            addChanges(this.changedTables, newContainer.changedTables);
            this.changedCommentKeys.clear();
            this.changedCommentKeys.addAll(newContainer.changedCommentKeys);
        }
        else
        {
            // For the same revision the user always comes from the newer container, a null new
            // state keeps the old one, and the key sets are unioned.
            this.changingUser = newContainer.changingUser;

            if (newContainer.newState != null)
            {
                this.newState = newContainer.newState;
            }

            this.imported = this.imported || newContainer.imported;

            addChanges(this.changedFields, newContainer.changedFields);
            addChanges(this.changedTables, newContainer.changedTables);

            this.changedCommentKeys.addAll(newContainer.changedCommentKeys);
        }

    }

    /**
     * Adds the changes per concept into a set of this container's own, so the incoming sets are
     * never stored or changed.
     */
    private static <K> void addChanges(Map<UUID, Set<K>> into, Map<UUID, Set<K>> changes)
    {
        // Example: merging {u1:{b}, u2:{c}} into {u1:{a}} gives {u1:{a,b}, u2:{c}}. A concept with
        // an empty key set still gets an entry, and isEmpty then reports false.
        changes.forEach((conceptUUID, keys) -> into.computeIfAbsent(conceptUUID, uuid -> new HashSet<>()).addAll(keys));
    }

    public boolean isEmpty()
    {
        // Only the key collections count, so a container that carries just a new state or the
        // import flag reports empty.
        return changedFields.isEmpty() && changedTables.isEmpty() && changedCommentKeys.isEmpty();
    }

    public boolean isImport()
    {
        return imported;
    }

    public Name getChangingUser()
    {
        return changingUser;
    }

    @Nullable
    public SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState getNewState()
    {
        return newState;
    }

    public Map<UUID, Set<FieldKey>> getChangedFields()
    {
        return Collections.unmodifiableMap(changedFields);
    }

    public Map<UUID, Set<TableKey>> getChangedTables()
    {
        return Collections.unmodifiableMap(changedTables);
    }

    public Set<FieldKey> getChangedCommentKeys()
    {
        return Collections.unmodifiableSet(changedCommentKeys);
    }
}
