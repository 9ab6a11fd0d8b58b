package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.conflicts.PropertyConflict;
import com.calnolio.common.ide.conflicts.PropertyConflictUtils;
import com.calnolio.common.ide.conflicts.ResolutionPoint;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.property.DependencyContext;
import com.calnolio.common.ide.nodes.property.Property;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.UpdateChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.conflict.Conflict;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Custom update handling, to create resolvable revision conflicts where their conflicting properties are part of the revisions changeset
 */
public class PropertyConflictUpdateStrategy extends SimpleOverridingUpdateStrategy<UpdateChangeHandler<Module>> {

    /**
     * Static, so every strategy instance shares one dependency context.
     */
    private static final DependencyContext dependencyContext = new DependencyContext();

    /**
     * Create the Strategy
     *
     * @param owner   of this instance
     * @param handler the UpdateChangeHandler to use
     */
    public PropertyConflictUpdateStrategy(Module owner, UpdateChangeHandler<Module> handler) {
        super(owner, handler);
    }

    /**
     * Turns a revision conflict into resolution points, but only when every conflicting property
     * is known. Otherwise the default handling keeps the conflict.
     */
    @Override
    protected void handleRevisionConflict(Conflict conflict) {
        assert conflict.getType() == Conflict.ConflictType.REVISION;

        Map<Property,PropertyConflict> conflicts = PropertyConflictUtils.getPropertyConflicts(conflict.getChipID(), conflict.getLocalChip().getProperties(), conflict.getRemoteChipProperties());
        // getProperty yields null for an unknown key. The HashSet keeps that null so it can be
        // detected below. Duplicate properties collapse.
        HashSet<Property> conflictingProperties = conflicts.keySet().stream()
                .map(IDENodeEditController::getProperty)
                .collect(Collectors.toCollection(HashSet::new));

        // A single unknown property sends the whole conflict to the default handling, so conflicts
        // are never partly resolved.
        if(conflictingProperties.contains(null)) {
            // a conflicting property is unknown, so the revision conflict is kept
            super.handleRevisionConflict(conflict);
            return;
        }

        // create resolution points for the conflicting properties
        Collection<ResolutionPoint> resolvePoints = PropertyConflictUtils.getResolutionPoints(dependencyContext, conflictingProperties);
        // Each point is filled from the full conflict map before the points are registered on the
        // local chip.
        resolvePoints.forEach(resolutionPoint -> resolutionPoint.fillValues(conflicts));
        getChangeHandler().addUnresolvedConflicts(conflict.getLocalChip(), resolvePoints);
    }
}
