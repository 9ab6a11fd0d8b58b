/*
 * Adds a task UUID to a task milestone as one extra persistent field placed after the superclass's
 * fields. Constructors, getters, copies, container conversion and XML output all read and write
 * this UUID through the change manager of the current transaction. The field index they use is
 * offset by the superclass field count. The _ln_ accessors extend the superclass's indexed field
 * scheme by that one slot, named "uuid". Each copy keeps the id, due day, description, finished
 * flag and UUID, apart from the one value it replaces.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskMilestoneContainer;
import com.calnolio.sarah.database.model.task.TaskMilestone;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.TextData;
import ln.base_data.time.point.Date;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentTaskMilestone extends TaskMilestone implements DefaultObjectGraphMember
{
  public InstanceDocumentTaskMilestone(InstanceDocumentTaskMilestoneContainer container, int index)
  {
    // The index argument becomes the milestone id, and the remaining values come from the
    // container; the UUID is then written into the transaction.
    super(index, container.getDueDay(), container.getDescription(), container.isFinished());
    Transaction t = Transaction.current();
    writeUUID(container.getUUID(), uuidIndex, t);
  }

  public InstanceDocumentTaskMilestone(int id, Date dueDay, @NotNull TextData description, boolean finished, UUID taskUUID)
  {
    super(id, dueDay, description, finished);
    Transaction t = Transaction.current();
    writeUUID(taskUUID, uuidIndex, t);
  }

  public InstanceDocumentTaskMilestone(LNElement from) {
    super(from);
    Transaction t = Transaction.current();
    // The UUID is read from the "taskUUID" attribute, with a NIL UUID when it is absent, matching
    // what fillXMLElement writes.
    UUID taskUUID = XMLUtil.getUUIDOrNIL(from, "taskUUID");
    writeUUID(taskUUID, uuidIndex, t);
  }
  
  public UUID getUUUID() {
      Transaction t = Transaction.current();
      return (UUID)readUUID(uuidIndex, t);
  }

  /**
   * This raw field is touched only by _ln_getFieldValue and _ln_setFieldValue; the other methods
   * reach the UUID through the change manager.
   */
  private UUID uuid;
  @Override
  public void fillXMLElement(LNElement toFill) {
      Transaction t = Transaction.current();
      super.fillXMLElement(toFill);

      // The attribute name must stay "taskUUID" so the XML constructor can read the value back.
      toFill.setAttribute("taskUUID", XMLUtil.toString((UUID) readUUID(uuidIndex, t)));
  }

  @Override
  public void setDescriptionLegacy(@NotNull TextData description) {
    super.setDescriptionLegacy(description);
  }

  void setUUID(@NotNull UUID uuid) {
    Transaction t = Transaction.current();
    writeUUID(uuid, uuidIndex, t);
  }

  @Override
  public InstanceDocumentTaskMilestoneContainer createContainer() {
    Transaction t = Transaction.current();
    return new InstanceDocumentTaskMilestoneContainer(
            this.getId(), (UUID) readUUID(uuidIndex, t), this.getDueDay(), this.getDescription(), this.isFinished());
  }

  /**
   * Builds a new milestone with the same values, including the UUID read from the current
   * transaction.
   */
  public TaskMilestone createCopy() {
      Transaction t = Transaction.current();
      InstanceDocumentTaskMilestone ret = new InstanceDocumentTaskMilestone(this.getId(), this.getDueDay(),
              this.getDescription(), this.isFinished(), (UUID) readUUID(uuidIndex, t));
    return ret;
  }

  /**
   * Same as createCopy(), except that the due day is replaced.
   */
  public TaskMilestone createCopy(ln.base_data.time.point.Date dueDay) {
      Transaction t = Transaction.current();
      InstanceDocumentTaskMilestone ret = new InstanceDocumentTaskMilestone(this.getId(), dueDay, this.getDescription(),
              this.isFinished(), (UUID) readUUID(uuidIndex, t));
      return ret;
  }

  /**
   * Same as createCopy(), except that the finished flag is replaced.
   */
  public TaskMilestone createCopy(boolean finished) {
      Transaction t = Transaction.current();
      InstanceDocumentTaskMilestone ret = new InstanceDocumentTaskMilestone(this.getId(), this.getDueDay(),
              this.getDescription(), finished, (UUID) readUUID(uuidIndex, t));
      return ret;
  }

  @Override public Object _ln_getFieldValue(int i) {
    if (i < super._ln_getFieldCount())
      return super._ln_getFieldValue(i);
    // If the superclass has n fields, index n maps to case 0 and returns uuid; n+1 or higher
    // throws.
    switch (i - super._ln_getFieldCount()) {
      case 0:
        return this.uuid;
    }
    throw new IllegalStateException("wrong index: " + i);
  }

  @Override public void _ln_setFieldValue(int i, Object value) {
    if (i < super._ln_getFieldCount()) {
      super._ln_setFieldValue(i, value);
      return ;
    }
    switch (i - super._ln_getFieldCount()) {
      case 0:
        this.uuid = (UUID)value;
        return ;
    }
    throw new IllegalStateException("wrong index: " + i);
  }

  @Override public int _ln_getFieldCount() {
    // Exactly one slot, the UUID, is added to the superclass's field count.
    return super._ln_getFieldCount() + 1;
  }

  @Override public String _ln_getFieldName(int i) {
    if (i < super._ln_getFieldCount())
      return super._ln_getFieldName(i);
    switch (i - super._ln_getFieldCount()) {
      case 0:
        return "uuid";
    }
    throw new IllegalStateException("wrong index: " + i);
  }

  @Override public boolean _ln_isSwappedField(int i) {
    if (i < super._ln_getFieldCount())
      return super._ln_isSwappedField(i);
    switch (i - super._ln_getFieldCount()) {
      case 0:
        // The UUID slot is not a swapped field.
        return false;
    }
    throw new IllegalStateException("wrong index: " + i);
  }

  private Object readUUID(int fieldIndex, @NotNull Transaction t) {
    // fieldIndex is relative to this class: uuidIndex 0 becomes absolute index
    // super._ln_getFieldCount(), the same slot the _ln_ accessors map to uuid.
    return _ln_getChangeManager(t).getFieldValue(this, fieldIndex + super._ln_getFieldCount(), t);
  }

  private void writeUUID(Object value, int fieldIndex, @NotNull Transaction t) {
    _ln_getChangeManager(t).setFieldValue(this, fieldIndex + super._ln_getFieldCount(), value, t);
  }

  /**
   * The swap helpers apply the same offset as the UUID helpers, relative to the superclass field
   * count.
   */
  private Object readSwapValue(int i, @NotNull Transaction t) {
    return t.readSwapData(this, i + super._ln_getFieldCount());
  }

  private void writeSwapValue(Object value, int i, @NotNull Transaction t) {
    t.writeSwapData(this, i + super._ln_getFieldCount(), (Data)value);
  }

  public InstanceDocumentTaskMilestone(LogConstructorElement creator) {
    super(creator);
  }

  public InstanceDocumentTaskMilestone(InstanceConstructorElement creator) {
    super(creator);
  }
   /**
    * Relative index of the UUID among this class's own fields; it is added to the superclass field
    * count.
    */
   private static final int uuidIndex = 0;
   private static final int swapIndex = 1;
}
