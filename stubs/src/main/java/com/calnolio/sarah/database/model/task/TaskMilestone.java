// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.task;

import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;

import ln.base_data.text.TextData;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** A milestone of a task: id, due day, description, reached. Fields 0 to 3. */
public abstract class TaskMilestone extends DefaultPersistentObject {

    private int id;
    private Date dueDay;
    private TextData description;
    private boolean finished;

    protected TaskMilestone(int id, Date dueDay, TextData description, boolean finished) {
        set(0, id);
        set(1, dueDay);
        set(2, description);
        set(3, finished);
    }

    protected TaskMilestone(LNElement element) {
        this(XMLUtil.getInteger(element, "id"), (Date) Encodings.decodeFromXML(XMLUtil.getString(element, "dueDay")),
                (TextData) Encodings.decodeFromXML(XMLUtil.getString(element, "description")), XMLUtil.getBoolean(element, "finished", false));
    }

    protected TaskMilestone(LogConstructorElement element) {
        super(element);
    }

    protected TaskMilestone(InstanceConstructorElement element) {
        super(element);
    }

    private Object get(int index) {
        Transaction transaction = Transaction.current();
        return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
    }

    private void set(int index, Object value) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
    }

    public int getId() {
        return (Integer) get(0);
    }

    public Date getDueDay() {
        return (Date) get(1);
    }

    public TextData getDescription() {
        return (TextData) get(2);
    }

    public boolean isFinished() {
        return (Boolean) get(3);
    }

    public void setDescriptionLegacy(TextData description) {
        set(2, description);
    }

    public void fillXMLElement(LNElement element) {
        element.setAttribute("id", XMLUtil.toString(getId()));
        element.setAttribute("dueDay", Encodings.encodeToXML(getDueDay()));
        element.setAttribute("description", Encodings.encodeToXML(getDescription()));
        element.setAttribute("finished", XMLUtil.toString(isFinished()));
    }

    public TaskMilestoneContainer createContainer() {
        return new TaskMilestoneContainer(getId(), getDueDay(), getDescription(), isFinished());
    }

    public abstract TaskMilestone createCopy();

    @Override
    public int _ln_getFieldCount() {
        return 4;
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0: return id;
            case 1: return dueDay;
            case 2: return description;
            case 3: return finished;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0: id = (Integer) value; return;
            case 1: dueDay = (Date) value; return;
            case 2: description = (TextData) value; return;
            case 3: finished = (Boolean) value; return;
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0: return "id";
            case 1: return "dueDay";
            case 2: return "description";
            case 3: return "finished";
            default: throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 0 || index > 3) {
            throw new IllegalStateException("wrong index: " + index);
        }
        return false;
    }
}
