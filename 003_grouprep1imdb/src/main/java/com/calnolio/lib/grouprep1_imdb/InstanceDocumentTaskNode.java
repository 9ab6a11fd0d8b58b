/*
 * Keeps one report unit's task for a single process stage as a persistent tree node, and derives
 * from it a task state, a tree view, panel data and an XML form. Every persistent value goes
 * through readField and writeField, which shift a local index by 10 past the fields Node owns and
 * pass it to the transaction's change manager. The private fields below are only the storage slots
 * that the _ln_ accessors fill and read. A node starts with nil days and an empty milestone list.
 * assignProcess then binds the stage and report unit, and update refreshes the name, days and
 * milestones from a task container; getTaskState reads the bound unit's state each time it is
 * called.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskMilestoneContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskTreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.ProcessType;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task of one report unit in one task stage (collect, approve, send). It lies in the task
 * folder of the report unit's folder, carries the stage's days and, for collecting, the book's
 * milestones, and is done once the report unit has passed the stage.
 * <p>
 * Persistent fields 0 to 9 belong to {@link Node}; this class adds its own from 10.
 */
public class InstanceDocumentTaskNode extends Node implements DefaultObjectGraphMember
{
	/**
	 * Storage for persistent field 10, read and written only through _ln_getFieldValue and
	 * _ln_setFieldValue; the other code reaches it via readField(PROCESS_INDEX) and the change
	 * manager.
	 */
	private ProcessType processType;
	private AbstractInstanceDocument instanceDocument;
	private Date startDay;
	private Date endDay;
	private PersistentList<InstanceDocumentTaskMilestone> milestones;

	/**
	 * Local indices 0 to 4, which readField and writeField turn into persistent fields 10 to 14;
	 * FIELD_COUNT must equal the number of cases in the _ln_ switches.
	 */
	private static int PROCESS_INDEX = 0;
	private static int DOCUMENT_INDEX = 1;
	private static int START_INDEX = 2;
	private static int END_INDEX = 3;
	private static int MILESTONES_INDEX = 4;
	private static int FIELD_COUNT = 5;

	/**
	 * Process and report unit stay null here, so getTaskState answers OPEN until assignProcess is
	 * called.
	 */
	public InstanceDocumentTaskNode(@NotNull NameData name)
	{
		super();
		setNameWithoutFiring(name);
		initFields();
	}

	/**
	 * The process and report unit come with the import's task finalizer; the days and milestones
	 * with the next update.
	 */
	public InstanceDocumentTaskNode(LNElement element)
	{
		super(element);
		// initFields runs first, so a document without a startDay attribute keeps nil days; when
		// startDay is present, endDay is read as well.
		initFields();
		Transaction txn = Transaction.current();
		if (XMLUtil.containsAttribute(element, "startDay"))
		{
			writeField(Encodings.decodeFromXML(XMLUtil.getString(element, "startDay")), START_INDEX, txn);
			writeField(Encodings.decodeFromXML(XMLUtil.getString(element, "endDay")), END_INDEX, txn);
		}
	}

	/**
	 * These two constructors do not call initFields.
	 */
	public InstanceDocumentTaskNode(LogConstructorElement element)
	{
		super(element);
	}

	public InstanceDocumentTaskNode(InstanceConstructorElement element)
	{
		super(element);
	}

	/**
	 * Gives the days nil values and creates a fresh, empty milestone list, so getMilestones never
	 * returns null after construction and update can clear it in place.
	 */
	private void initFields()
	{
		Transaction txn = Transaction.current();
		writeField(Date.NIL, START_INDEX, txn);
		writeField(Date.NIL, END_INDEX, txn);
		writeField(new PersistentArrayList<InstanceDocumentTaskMilestone>(), MILESTONES_INDEX, txn);
	}

	/**
	 * Null until a process is assigned.
	 */
	@Nullable
	public ProcessType getProcessType()
	{
		return (ProcessType) readField(PROCESS_INDEX, Transaction.current());
	}

	/**
	 * Makes this node the task of the report unit in the stage.
	 */
	public void assignProcess(ProcessType processType, AbstractInstanceDocument instanceDocument)
	{
		// Both fields are written in the same transaction before the single edit event, so
		// listeners see the stage and report unit change together.
		Transaction txn = Transaction.current();
		writeField(processType, PROCESS_INDEX, txn);
		writeField(instanceDocument, DOCUMENT_INDEX, txn);
		scheduleModelEditEvent();
	}

	@Nullable
	public AbstractInstanceDocument getInstanceDocument()
	{
		return (AbstractInstanceDocument) readField(DOCUMENT_INDEX, Transaction.current());
	}

	@SuppressWarnings("unchecked")
	public List<InstanceDocumentTaskMilestone> getMilestones()
	{
		// The list is the persistent one, so changes to it are recorded in the current
		// transaction.
		return (PersistentList<InstanceDocumentTaskMilestone>) readField(MILESTONES_INDEX, Transaction.current());
	}

	/**
	 * Takes the name of the report unit and the days of the stage; a collect task takes the
	 * book's milestones, each reached where the report unit's valuation of it is 0.
	 */
	void update(NameData name, InstanceDocumentCollectionTaskContainer taskContainer, InstanceDocumentTaskUsersContainer users)
	{
		Transaction txn = Transaction.current();
		// The name is set only when it differs, which avoids a needless write on repeated updates.
		if (!name.equals(getNameData()))
		{
			setNameWithoutFiring(name);
		}
		writeField(taskContainer.getStartDay(), START_INDEX, txn);
		writeField(taskContainer.getEndDay(), END_INDEX, txn);
		// The milestones are rebuilt from scratch on every update; a container without milestone
		// support, or with a null milestone container, leaves the list empty.
		PersistentList<InstanceDocumentTaskMilestone> list = (PersistentList<InstanceDocumentTaskMilestone>) getMilestones();
		list.clear();
		if (taskContainer instanceof InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport
				&& ((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) taskContainer).getMilestoneContainer() != null)
		{
			// Positions follow the container's iteration order starting at 0. For example,
			// milestones with valuations 2, 0 and none get indices 0, 1 and 2, and only index 1 is
			// marked reached.
			int index = 0;
			AbstractInstanceDocument document = getInstanceDocument();
			for (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer milestone
					: ((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) taskContainer).getMilestoneContainer())
			{
				// With no report unit bound, every valuation is null, so no milestone counts as
				// reached; a missing date becomes Date.NIL.
				Integer valuation = document == null ? null : document.getMilestoneValuationFor(milestone.getUuid());
				list.add(new InstanceDocumentTaskMilestone(new InstanceDocumentTaskMilestoneContainer(index, milestone.getUuid(),
						milestone.getDate() == null ? Date.NIL : milestone.getDate(), milestone.getMilestoneName(), valuation != null && valuation == 0), index));
				index++;
			}
		}
		// Fired once, after all fields and milestones are written.
		scheduleModelEditEvent();
	}

	/**
	 * Open until the report unit has passed the stage.
	 */
	public TaskState getTaskState()
	{
		AbstractInstanceDocument document = getInstanceDocument();
		// An unassigned task, one with no report unit or no process, is always open.
		if (document == null || getProcessType() == null)
		{
			return TaskState.OPEN;
		}
		InstanceDocumentState state = document.getInstanceDocumentState();
		switch (getProcessType())
		{
			// A collect task is done as soon as the report unit leaves OPEN, whereas approve and
			// send tasks stay open until it reaches SEND.
			case COLLECT:
				return state != InstanceDocumentState.OPEN ? TaskState.DONE : TaskState.OPEN;
			case APPROVE:
			case SEND:
				return state == InstanceDocumentState.SEND ? TaskState.DONE : TaskState.OPEN;
			default:
				return TaskState.OPEN;
		}
	}

	@Override
	public NodeID getNodeID()
	{
		return NodeIDs.INSTANCE_DOCUMENT_TASK_NODE;
	}

	@Override
	public Symbol getSymbol()
	{
		return Symbol.TASK_OPEN_16;
	}

	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames()
	{
		return DPSectionJavaClassNameInfo.create("com.calnolio.lib.grouprep1_client.task.InstanceDocumentTaskNodeDPSection");
	}

	/**
	 * A task is not copied; the copied report unit gets its own tasks.
	 */
	@Override
	protected HierarchyElement newInstance(CopyContext copyContext)
	{
		return new InstanceDocumentTaskNode(getNameData());
	}

	@Override
	public InstanceDocumentTaskTreeDataNode createIdentifiableView()
	{
		Transaction txn = Transaction.current();
		Node parent = getParent();
		// The days are read directly rather than from the backing fields, which may not reflect
		// the transaction; a node with no parent reports 0 as the parent ID.
		InstanceDocumentTaskTreeDataNode node = new InstanceDocumentTaskTreeDataNode(getObjectID(), getNameData(), getNameAsString(), (byte) 1, null,
				parent == null ? 0L : parent.getObjectID(), new DateInterval((Date) readField(START_INDEX, txn), (Date) readField(END_INDEX, txn)),
				getTaskState(), getProcessType(), IdentifiableUtil.getURIPath(this));
		AbstractInstanceDocument document = getInstanceDocument();
		// A report unit that is being killed gets no nested view, so the tree node is built
		// without a taskable.
		if (document != null && !document.isKillingInProgress())
		{
			node.setTaskable(document.createIdentifiableView());
		}
		return node;
	}

	/**
	 * Process, report unit and the book's name for the task's panel.
	 */
	@Override
	public Map<String, Object> getPanelData()
	{
		Map<String, Object> panelData = super.getPanelData();
		AbstractInstanceDocument document = getInstanceDocument();
		panelData.put("task_processType", getProcessType());
		panelData.put("task_instanceDocument", document == null ? Name.NIL : document.getNameData());
		// The book's name is given only when the report unit has a parent collection; otherwise
		// Name.NIL is used, just as for a missing report unit.
		panelData.put("task_instanceDocumentCollection", document == null || !InstanceDocumentUtil.hasParentCollection(document) ? Name.NIL
				: document.getInstanceDocumentCollection().getNameData());
		return panelData;
	}

	@Override
	protected void fillXMLElement2(LNElement element)
	{
		Transaction txn = Transaction.current();
		super.fillXMLElement2(element);
		// Only the days are written, and the XML constructor reads them back under the same
		// attribute names.
		element.setAttribute("startDay", Encodings.encodeToXML((Date) readField(START_INDEX, txn)));
		element.setAttribute("endDay", Encodings.encodeToXML((Date) readField(END_INDEX, txn)));
	}

	@Override
	public Object _ln_getFieldValue(int index)
	{
		// Indices 0 to 9 belong to Node. Index 12, for example, gives 12 - 10 = 2, which is
		// startDay, and anything from 15 upward throws.
		if (index < 10)
		{
			return super._ln_getFieldValue(index);
		}
		switch (index - 10)
		{
			case 0: return processType;
			case 1: return instanceDocument;
			case 2: return startDay;
			case 3: return endDay;
			case 4: return milestones;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value)
	{
		if (index < 10)
		{
			super._ln_setFieldValue(index, value);
			return;
		}
		switch (index - 10)
		{
			case 0: processType = (ProcessType) value; return;
			case 1: instanceDocument = (AbstractInstanceDocument) value; return;
			case 2: startDay = (Date) value; return;
			case 3: endDay = (Date) value; return;
			case 4: milestones = (PersistentList<InstanceDocumentTaskMilestone>) value; return;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		// 10 inherited fields plus 5 local ones, so valid indices run from 0 to 14.
		return 10 + FIELD_COUNT;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		if (index < 10)
		{
			return super._ln_getFieldName(index);
		}
		switch (index - 10)
		{
			case 0: return "processType";
			case 1: return "instanceDocument";
			case 2: return "startDay";
			case 3: return "endDay";
			case 4: return "milestones";
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		if (index < 10)
		{
			return super._ln_isSwappedField(index);
		}
		// None of this class's fields is swapped, so the swap accessors below are never reached
		// through this check.
		if (index - 10 < FIELD_COUNT)
		{
			return false;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	private Object readField(int index, Transaction txn)
	{
		// Converts a local index such as START_INDEX (2) to persistent field 12 and reads the
		// value the transaction sees rather than the backing field.
		return _ln_getChangeManager(txn).getFieldValue(this, index + 10, txn);
	}

	private void writeField(Object value, int index, Transaction txn)
	{
		// Writes through the change manager so the value is tracked by the transaction, which ends
		// up setting the slot via _ln_setFieldValue.
		_ln_getChangeManager(txn).setFieldValue(this, index + 10, value, txn);
	}

	private Object readSwapField(int index, Transaction txn)
	{
		return txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int index, Transaction txn)
	{
		txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}
}
