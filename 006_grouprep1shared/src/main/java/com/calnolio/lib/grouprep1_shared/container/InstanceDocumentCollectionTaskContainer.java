/*
 * Holds the settings for a collection task: a process type, a task project folder node, and a
 * start and end day. Each setter stores the new value only when it differs from the current one
 * under Util.equals, and its return value reports whether it did.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.io.Serializable;

import ln.base_data.time.point.Date;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentCollectionTaskContainer implements Serializable {

  private ProcessType processType;
  private TreeDataNode taskProjectFolder;
  private Date startDay;
  private Date endDay;

  /**
   * Stores the arguments as given; no ordering between the start and end day is enforced.
   */
  public InstanceDocumentCollectionTaskContainer(ProcessType processType, TreeDataNode taskProjectFolder,
      @NotNull Date startDay, @NotNull Date endDay) {
    this.startDay = Date.NIL;
    this.endDay = Date.NIL;
    this.processType = processType;
    this.taskProjectFolder = taskProjectFolder;
    this.startDay = startDay;
    this.endDay = endDay;
  }

  public ProcessType getProcessType() {
    return this.processType;
  }

  public TreeDataNode getTaskProjectFolder() {
    return this.taskProjectFolder;
  }

  /**
   * Returns true only when the folder actually changed; the two day setters follow the same rule.
   */
  public boolean setTaskProjectFolder(TreeDataNode taskProjectFolder) {
    if (Util.equals(this.taskProjectFolder, taskProjectFolder)) {
      return false;
    } else {
      this.taskProjectFolder = taskProjectFolder;
      return true;
    }
  }

  @NotNull
  public Date getStartDay() {
    return this.startDay;
  }

  public boolean setStartDay(@NotNull Date startDay) {
    if (Util.equals(this.startDay, startDay)) {
      return false;
    } else {
      this.startDay = startDay;
      return true;
    }
  }

  @NotNull
  public Date getEndDay() {
    return this.endDay;
  }

  public boolean setEndDay(@NotNull Date endDay) {
    if (Util.equals(this.endDay, endDay)) {
      return false;
    } else {
      this.endDay = endDay;
      return true;
    }
  }

}
