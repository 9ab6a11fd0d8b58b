/*
 * Extends the collection task settings with a media document holding the task description and an
 * optional list of milestones. Each TaskMilestoneContainer carries an ID, a name, a media
 * document, a date and two flags, and picks its label from those flags. The setters here follow
 * the base class rule of storing only changed values and returning whether they did.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.time.point.Date;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport extends
    com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer {

  private MediaDocument descriptionMediaDocument;
  private List<TaskMilestoneContainer> milestoneContainers;

  /**
   * Leaves the milestone list null, so getMilestoneContainer returns null rather than an empty
   * list for objects built this way.
   */
  public InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport(ProcessType processType,
                                                                         TreeDataNode taskProjectFolder, @NotNull Date startDay, @NotNull Date endDay,
                                                                         MediaDocument descriptionMediaDocument) {
    super(processType, taskProjectFolder, startDay, endDay);
    this.descriptionMediaDocument = descriptionMediaDocument;
  }

  public InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport(ProcessType processType,
                                                                         TreeDataNode taskProjectFolder, @NotNull Date startDay, @NotNull Date endDay,
                                                                         MediaDocument descriptionMediaDocument, List<? extends TaskMilestoneContainer> milestoneContainers) {
    super(processType, taskProjectFolder, startDay, endDay);
    this.descriptionMediaDocument = descriptionMediaDocument;
    // Copies the given list into a new ArrayList, so the caller's list can change afterwards
    // without affecting this object; a null argument throws NullPointerException.
    this.milestoneContainers = new ArrayList<>(milestoneContainers);
  }

  /**
   * Returns the stored list itself, so callers share it and can modify it.
   */
  public List<TaskMilestoneContainer> getMilestoneContainer() {
    return this.milestoneContainers;
  }

  public MediaDocument getDescriptionMediaDocument() {
    return this.descriptionMediaDocument;
  }

  public boolean setDescriptionMediaDocument(MediaDocument descriptionMediaDocument) {
    if (Util.equals(this.descriptionMediaDocument, descriptionMediaDocument)) {
      return false;
    } else {
      this.descriptionMediaDocument = descriptionMediaDocument;
      return true;
    }
  }

  /**
   * The fields are package-private, and only the date has a setter.
   */
  public static class TaskMilestoneContainer implements Serializable {

    String name;
    MediaDocument mediaDocument;
    Date date;
    boolean icCollected;
    boolean icApproved;
    UUID uuid;

    public TaskMilestoneContainer(UUID uuid, String name, MediaDocument mediaDocument, Date date, boolean icCollected,
        boolean icApproved) {
      this.name = name;
      this.mediaDocument = mediaDocument;
      this.date = date;
      this.uuid = uuid;
      this.icApproved = icApproved;
      this.icCollected = icCollected;
    }

    public UUID getUuid() {
      return this.uuid;
    }

    public String getName() {
      return this.name;
    }

    /**
     * A collected milestone takes precedence: icCollected gives the fixed collection text even
     * when icApproved is also set, and the stored name is shown only when neither flag is set.
     */
    public UIText getMilestoneName() {
      if (this.isICCollected()) {
        return UIText.DE("IC-Datenerfassung beendet");
      } else {
        return this.isICApproved() ? UIText.DE("IC-Abstimmung beendet") : UIText.GLOBAL(this.getName());
      }
    }

    public MediaDocument getMediaDocument() {
      return this.mediaDocument;
    }

    public Date getDate() {
      return this.date;
    }

    /**
     * Compares the dates with Util.equals and returns true only when the date was replaced.
     */
    public boolean setDate(Date date) {
      if (!Util.equals(date, this.date)) {
        this.date = date;
        return true;
      } else {
        return false;
      }
    }

    public boolean isICCollected() {
      return this.icCollected;
    }

    public boolean isICApproved() {
      return this.icApproved;
    }
  }
}
