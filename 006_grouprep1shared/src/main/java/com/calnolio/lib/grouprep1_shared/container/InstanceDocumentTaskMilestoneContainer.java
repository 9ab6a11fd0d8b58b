/*
 * Extends the task milestone container with a UUID that takes part in equality and hashing
 * alongside the inherited state.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;

import java.util.Objects;

import ln.base_data.other.UUID;
import ln.base_data.text.TextData;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentTaskMilestoneContainer extends TaskMilestoneContainer {
    private final UUID uuid;

    public InstanceDocumentTaskMilestoneContainer(int milestoneID, final UUID uuid, Date dueDate, @NotNull
            TextData description, boolean milestoneReached) {
        super(milestoneID, dueDate, description, milestoneReached);
        this.uuid = uuid;
    }

    @NotNull
    @Override
    public TextData getDescription() {
        return super.getDescription();
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so an instance of a subclass can compare equal. The inherited equals
        // must also agree before the UUIDs are compared.
        if (!(o instanceof InstanceDocumentTaskMilestoneContainer)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final InstanceDocumentTaskMilestoneContainer that = (InstanceDocumentTaskMilestoneContainer) o;
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        // Mixes the inherited hash with the UUID, so two objects that are equal by equals also
        // hash alike.
        return Objects.hash(super.hashCode(), uuid);
    }
}
