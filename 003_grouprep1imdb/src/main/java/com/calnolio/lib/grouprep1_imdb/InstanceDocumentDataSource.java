/*
 * Persists a taxonomy data source that links a script (with its user-defined parameter values) and
 * an assignment table to either every instance document or an explicit list of them. All state
 * lives in four persistent slots that are read and written through the current transaction's
 * change manager, at indices 12 to 15 after the superclass's twelve. Panel, XML, copy and listener
 * methods all go through these slots. Copies and XML imports are built in two steps: the object is
 * created with defaults, and its cross-references are filled in later by a post-access runner or
 * an import finalizer.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.identifiable.database.model.listener.PersistentPropertyChangeListener;
import com.calnolio.identifiable.database.model.listener.PropertyChangeEvent;
import com.calnolio.identifiable.database.model.util.usage.ElementUser;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_imdb.updates.DEMTemplateCopyUpdate;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SoftwareVersion;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.server.model.util.validation.Validatable;
import com.calnolio.sarah.server.model.util.validation.ValidatableHelper;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.database.PersistentUserDefinedParameterWrapper;
import com.calnolio.summa.database.model.script.ScriptNode;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentDataSource extends AbstractTaxonomyElement implements Navigatable, ElementUser, KillingVetoer, Validatable, PersistentPropertyChangeListener, DefaultObjectGraphMember {

   /**
    * Backing slot 12: the script plus its parameter values; null means no script is chosen, which
    * fails validation and makes isAvailableFor return false.
    */
   private @Nullable PersistentUserDefinedParameterWrapper scriptNodeWrapper;
   /**
    * Backing slot 13: the assignment table, which is meant to belong to the same parent collection
    * as this source; copying and property changes clear it when it does not.
    */
   private @Nullable InstanceDocumentAssignmentTable assignmentTable;
   /**
    * Backing slot 14: when true, every instance document qualifies, and instanceDocumentList is
    * ignored by isAvailableFor.
    */
   private boolean useAllInstanceDocument;
   /**
    * Backing slot 15: the explicitly chosen documents, consulted only when useAllInstanceDocument
    * is false.
    */
   private PersistentList<AbstractInstanceDocument> instanceDocumentList;
   /**
    * Offsets passed to readField and writeField, which add 12; for example WRAPPER_INDEX 0 maps to
    * slot 12 and LIST_INDEX 3 maps to slot 15.
    */
   private static int WRAPPER_INDEX = 0;
   private static int TABLE_INDEX = 1;
   private static int USE_ALL_INDEX = 2;
   private static int LIST_INDEX = 3;
   private static int RESERVED_INDEX = 4;

   /**
    * A new source starts with "use all documents" set and an empty list, and emits a creation
    * change event.
    */
   public InstanceDocumentDataSource(TaxonomyWorkspaceType workspaceType) {
      super(workspaceType);
      Transaction txn = Transaction.current();
      this.writeField(true, InstanceDocumentDataSource.USE_ALL_INDEX, txn);
      this.writeField(new PersistentArrayList(), InstanceDocumentDataSource.LIST_INDEX, txn);
      this.setRowFormatID(Resources.FORMAT_CONTENT_BLUE);
      ChangeEventService.get().create(this, this, 1005, new ChangeEventParameter[0]);
   }

   /**
    * Imports from XML: defaults are written first so the list exists before the deferred finalizer
    * in readScriptNodeXml appends documents to it.
    */
   public InstanceDocumentDataSource(LNElement element) {
      super(element);
      Transaction txn = Transaction.current();
      this.writeField(true, InstanceDocumentDataSource.USE_ALL_INDEX, txn);
      this.writeField(new PersistentArrayList(), InstanceDocumentDataSource.LIST_INDEX, txn);
      this.readScriptNodeXml(element);
   }

   /**
    * Writes only defaults; doNewInstance's post-access runner later copies the table, wrapper,
    * list and flag from the source.
    */
   public InstanceDocumentDataSource(InstanceDocumentDataSource toClone) {
      super(toClone);
      Transaction txn = Transaction.current();
      this.writeField(true, InstanceDocumentDataSource.USE_ALL_INDEX, txn);
      this.writeField(new PersistentArrayList(), InstanceDocumentDataSource.LIST_INDEX, txn);
   }

   public NodeID getNodeID() {
      return NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE;
   }

   /**
    * Copies the element's name onto the newly created tree node without firing change
    * notifications.
    */
   protected void configureNode(@NotNull CopyContext copyContext, @NotNull Node newNode) {
      super.configureNode(copyContext, newNode);
      newNode.setNameWithoutFiring(this.getNameData());
   }

   /**
    * The copy is attached to the parent folder immediately, but the template adjustment of its
    * script wrapper runs after database access, on the wrapper and table that doNewInstance's
    * runner writes onto the copy.
    */
   public AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder parentCopyFolder, CopyContext copyContext) {
      InstanceDocumentDataSource copyDataSource = this.doNewInstance(copyContext);
      parentCopyFolder.addChild(copyDataSource);
      DatabaseAccess.current().addPostDatabaseAccessRunner("templateCopyInstanceDocumentDataSource_" + this.getObjectID(), () -> {
         Transaction txn = Transaction.current();
         this.applyTemplateCopy(copyDataSource, copyContext);
         InstanceDocumentAssignmentTable table = copyDataSource.getAssignmentTable();
         // A table from a different collection than the copy's is dropped, so the copy never
         // points outside its own collection.
         if (table != null && table.getParentCollectionOID() != copyDataSource.getParentCollectionOID()) {
            copyDataSource.writeField(null, TABLE_INDEX, txn);
         }

         // Tells the listener machinery that the copy's references changed, so its subject
         // registrations are refreshed.
         copyDataSource.fireListenerModified();
      });
      return copyDataSource;
   }

   @NotNull
   public Symbol getSymbol() {
      // Shows the data-source symbol, turned into a warning symbol when validation reports
      // problems.
      return ValidatableHelper.createWarningSymbol(this, Symbol.SUSAPARSER_16);
   }

   public int getRowFormatID() {
      return ValidatableHelper.createWarningRowFormatID(this, Resources.FORMAT_CONTENT_BLUE);
   }

   @NotNull
   public Map<String, Object> getPanelData() {
      Transaction txn = Transaction.current();
      Map<String, Object> map = super.getPanelData();
      InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(this);
      TreeDataNode scriptNode = this.readField(WRAPPER_INDEX, txn) != null && ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode() != null ? ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode().createIdentifiableView() : null;
      map.put("scriptNodes", scriptNode);
      String scriptVersionString = this.readField(WRAPPER_INDEX, txn) != null && ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode() != null ? ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode().getVersionString() : null;
      map.put("scriptVersionString", scriptVersionString);
      ScriptParameterContainer userDefinedParameterContainer = this.readField(WRAPPER_INDEX, txn) != null ? ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).createContainer() : null;
      map.put("userDefinedParameterContainer", userDefinedParameterContainer);
      TreeDataNode assignmentTable = this.readField(TABLE_INDEX, txn) != null ? ((InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn)).createIdentifiableView() : null;
      map.put("assignmentTable", assignmentTable);
      map.put("assignmentTableRootFolder", collection.getAssignmentTableRootFolder().createIdentifiableView());
      AssignmentTableContainer assignmentTableContainer = this.readField(TABLE_INDEX, txn) != null ? ((InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn)).createAssignmentTableContainer() : null;
      map.put("assignmentTableContainer", assignmentTableContainer);
      map.put("parentCollection", collection.createIdentifiableView());
      map.put("instanceDocumentRootFolder", collection.getReportUnitRootFolder().createIdentifiableView());
      map.put("allInstanceDocuments", ((Boolean)this.readField(USE_ALL_INDEX, txn)).booleanValue());
      map.put("instanceDocumentList", this.createDocumentViews());
      map.put("validationMediaDocument", ValidatableHelper.createValidationDocument(this));
      map.put("parentCollectionState", collection.getDocumentCollectionState());
      Object licenseKeys = this.readField(WRAPPER_INDEX, txn) != null && ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode() != null ? ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode().getValidatedLicenseKeys() : Collections.emptySet();
      ((Map)map).put("validForLicenseKeys", licenseKeys);
      return map;
   }

   /**
    * Applies edits from the panel, using the same keys as getPanelData, and replaces the wrapper,
    * table, flag and list as a whole.
    */
   public void setPanelData(Map<String, Object> panelData) {
      Transaction txn = Transaction.current();
      super.setPanelData(panelData);
      this.setNameWithoutFiring((NameData)panelData.get("name"));
      ScriptNode scriptNode = (ScriptNode)panelData.get("scriptNodes");
      ScriptParameterContainer userDefinedParameterContainer = (ScriptParameterContainer)panelData.get("userDefinedParameterContainer");
      // A parameter container that belongs to a different script is discarded. For example,
      // switching from script A to script B builds a wrapper for B without A's parameter values.
      if (userDefinedParameterContainer != null && scriptNode != null && userDefinedParameterContainer.getScriptNode().getObjectID() != scriptNode.getObjectID()) {
         userDefinedParameterContainer = null;
      }

      PersistentUserDefinedParameterWrapper wrapper = scriptNode != null ? (userDefinedParameterContainer == null ? new PersistentUserDefinedParameterWrapper(scriptNode) : new PersistentUserDefinedParameterWrapper(scriptNode, userDefinedParameterContainer.getScriptParameterList())) : null;
      this.writeField(wrapper, WRAPPER_INDEX, txn);
      this.writeField((InstanceDocumentAssignmentTable)panelData.get("assignmentTable"), TABLE_INDEX, txn);
      // The value under allInstanceDocuments is unboxed, so the panel must always send it; a
      // missing value would throw.
      this.writeField(((Boolean)panelData.get("allInstanceDocuments")).booleanValue(), USE_ALL_INDEX, txn);
      ((PersistentList)this.readField(LIST_INDEX, txn)).clear();
      // The list is cleared in every case and refilled only in explicit mode, so switching to "use
      // all" drops the previous selection.
      if (!(Boolean)this.readField(USE_ALL_INDEX, txn)) {
         ((PersistentList)this.readField(LIST_INDEX, txn)).addAll((List)panelData.get("instanceDocumentList"));
      }

      // Vetoer and listener registrations are refreshed after the writes, so fillKillingVetos and
      // register see the new script and table.
      this.fireVetoerModified();
      this.fireListenerModified();
      ChangeEventService.get().create(this, this, 1007, new ChangeEventParameter[0]);
      this.scheduleModelEditEvent();
   }

   /**
    * Collects ancestor names root first by inserting each one at the front. For example, root R
    * containing folder F containing this source gives [R, F]; an element without a parent gives an
    * empty list.
    */
   public List<NameData> getPathToParent() {
      Node parentNode = this.getParent();
      List path = new ArrayList();

      while(parentNode != null) {
         path.add(0, parentNode.getNameData());
         parentNode = parentNode.getParent();
      }

      return path;
   }

   /**
    * Reports the script node and the assignment table as objects this element uses; either one is
    * left out when it is unset.
    */
   public Set<UsageOwner> getUsedObjects() {
      Transaction txn = Transaction.current();
      Set<UsageOwner> usedObject = new HashSet();
      if (this.readField(WRAPPER_INDEX, txn) != null) {
         usedObject.add(((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode());
      }

      if (this.readField(TABLE_INDEX, txn) != null) {
         usedObject.add((InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn));
      }

      return usedObject;
   }

   /**
    * Only the script node is added as a killing veto; the assignment table is not.
    */
   public void fillKillingVetos(KillingVetoableSet vetoableSet) {
      Transaction txn = Transaction.current();
      if (this.readField(WRAPPER_INDEX, txn) != null) {
         vetoableSet.add(((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode());
      }

   }

   /**
    * Adds a German error text for each required reference that is missing, one for the script and
    * one for the table.
    */
   public void validateNode(List<Data> errors) {
      Transaction txn = Transaction.current();
      if (this.readField(WRAPPER_INDEX, txn) == null) {
         errors.add(UIText.DE("Bitte geben Sie ein Skript an!"));
      }

      if (this.readField(TABLE_INDEX, txn) == null) {
         errors.add(UIText.DE("Bitte geben Sie eine Zuordnungstabelle an!"));
      }

   }

   /**
    * The key is compared by identity with the current table. Any other notification is taken to
    * come from a script node, since register subscribes only to the script node and the table.
    */
   public void propertyChange(PersistentNotificationKey key, PropertyChangeEvent event) {
      Transaction txn = Transaction.current();
      if (key == this.readField(TABLE_INDEX, txn)) {
         // When the table now lies in another collection than this source, the reference is
         // cleared and the listener is marked as modified so the subscription can be dropped.
         if (!InstanceDocumentUtil.getParentCollection(this).equals(InstanceDocumentUtil.getParentCollection((InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn)))) {
            this.writeField(null, TABLE_INDEX, txn);
            this.fireListenerModified();
         }
      } else {
         ScriptNode scriptNode = (ScriptNode)event.getOwner();
         // Forwards the event to the wrapper only when it concerns the script currently wrapped,
         // letting the wrapper adjust its stored parameters.
         if (this.readField(WRAPPER_INDEX, txn) != null && ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode().equals(scriptNode)) {
            ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).propertyChange(event);
         }
      }

      // A model edit event is scheduled for every notification, including ones that change nothing
      // here.
      this.scheduleModelEditEvent();
   }

   /**
    * Subscribes to the script node and the table; these are the subjects whose events reach
    * propertyChange.
    */
   public void register(ListenerRegistrationHelper helper) {
      Transaction txn = Transaction.current();
      if (this.readField(WRAPPER_INDEX, txn) != null) {
         helper.register(((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode());
      }

      if (this.readField(TABLE_INDEX, txn) != null) {
         helper.register((InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn));
      }

   }

   public void subjectKilled(PersistentListenerSubject subject) {
   }

   /**
    * Removes the document from the explicit list only; the "use all" flag is left unchanged.
    */
   public void deleteInstanceDocument(AbstractInstanceDocument instanceDoc) {
      Transaction txn = Transaction.current();
      ((PersistentList)this.readField(LIST_INDEX, txn)).remove(instanceDoc);
   }

   protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
      return DPSectionJavaClassNameInfo.create(new String[]{"com.calnolio.lib.grouprep1_client.InstanceDocumentDataSourceDPSection"});
   }

   protected AddableChildrenConfig getAddableChildrenConfig() {
      return AddableChildrenConfig.empty();
   }

   /**
    * Creates a copy with default fields, then rewires references after database access, once the
    * copy context knows every copied identifiable.
    */
   protected InstanceDocumentDataSource doNewInstance(final CopyContext copyContext) {
      final InstanceDocumentDataSource copy = new InstanceDocumentDataSource(this);
      DatabaseAccess.current().addPostDatabaseAccessRunner("copyInstanceDocumentDataSource_" + this.getObjectID(), () -> {
         Transaction txn = Transaction.current();
         // With the hasNoAssignmentTables flag set, the copy gets no table at all.
         if (copyContext.containsCopyFlag("hasNoAssignmentTables")) {
            copy.writeField(null, InstanceDocumentDataSource.TABLE_INDEX, txn);
         } else {
            // When the table was copied in the same operation, the copy points at the table's
            // copy; otherwise it keeps the original table.
            InstanceDocumentAssignmentTable copyTable = this.readField(InstanceDocumentDataSource.TABLE_INDEX, txn) != null && copyContext.containsCopyContext(((InstanceDocumentAssignmentTable)this.readField(InstanceDocumentDataSource.TABLE_INDEX, txn)).getObjectID()) ? (InstanceDocumentAssignmentTable)copyContext.getCopiedIdentifiable(((InstanceDocumentAssignmentTable)this.readField(InstanceDocumentDataSource.TABLE_INDEX, txn)).getObjectID()) : (InstanceDocumentAssignmentTable)this.readField(InstanceDocumentDataSource.TABLE_INDEX, txn);
            copy.writeField(copyTable, InstanceDocumentDataSource.TABLE_INDEX, txn);
         }

         // The wrapper is duplicated rather than shared, so the copy's parameter values can change
         // independently.
         PersistentUserDefinedParameterWrapper wrapper = this.readField(InstanceDocumentDataSource.WRAPPER_INDEX, txn) == null ? null : ((PersistentUserDefinedParameterWrapper)this.readField(InstanceDocumentDataSource.WRAPPER_INDEX, txn)).createCopy();
         copy.writeField(wrapper, InstanceDocumentDataSource.WRAPPER_INDEX, txn);
         copy.writeField(new PersistentArrayList(), InstanceDocumentDataSource.LIST_INDEX, txn);
         Iterator iterator = ((PersistentList)this.readField(InstanceDocumentDataSource.LIST_INDEX, txn)).iterator();

         // Each listed document is replaced by its copy when one exists. For example, if D1 was
         // copied as D1' and D2 was not, the list [D1, D2] becomes [D1', D2].
         while(iterator.hasNext()) {
            AbstractInstanceDocument instanceDoc = (AbstractInstanceDocument)iterator.next();
            if (copyContext.getCopiedIdentifiable(instanceDoc.getObjectID()) != null) {
               ((PersistentList)copy.readField(InstanceDocumentDataSource.LIST_INDEX, txn)).add((AbstractInstanceDocument)copyContext.getCopiedIdentifiable(instanceDoc.getObjectID()));
            } else {
               ((PersistentList)copy.readField(InstanceDocumentDataSource.LIST_INDEX, txn)).add(instanceDoc);
            }
         }

         copy.writeField(((Boolean)this.readField(InstanceDocumentDataSource.USE_ALL_INDEX, txn)).booleanValue(), InstanceDocumentDataSource.USE_ALL_INDEX, txn);
         copy.fireListenerModified();
      });
      return copy;
   }

   protected boolean isKillAllowed() {
      return true;
   }

   @Nullable
   public InstanceDocumentAssignmentTable getAssignmentTable() {
      Transaction txn = Transaction.current();
      return (InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn);
   }

   @Override
   List<MediaBlock> getMediaBlocks() {
      return Collections.emptyList();
   }

   /**
    * The source applies to a document only when a script and a table are both set. Then either
    * "use all" is true or the document is in the list. For example, with a script and a table,
    * "use all" false and the list [D1], the result is true for D1 and false for D2.
    */
   public boolean isAvailableFor(AbstractInstanceDocument reportUnit) {
      Transaction txn = Transaction.current();
      if (this.readField(WRAPPER_INDEX, txn) != null && ((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getScriptNode() != null) {
         return this.readField(TABLE_INDEX, txn) != null && ((Boolean)this.readField(USE_ALL_INDEX, txn) || ((PersistentList)this.readField(LIST_INDEX, txn)).contains(reportUnit));
      } else {
         return false;
      }
   }

   /**
    * Serializes the script as a ScriptNode child, the table and the documents as object IDs, and
    * the flag as an attribute; resolveXMLReferences reads back the same names.
    */
   protected void fillXMLElement2(LNElement xmlProvider) {
      Transaction txn = Transaction.current();
      super.fillXMLElement2(xmlProvider);
      if (this.readField(WRAPPER_INDEX, txn) != null) {
         xmlProvider.addChild(((PersistentUserDefinedParameterWrapper)this.readField(WRAPPER_INDEX, txn)).getXMLElement("ScriptNode"));
      }

      if (this.readField(TABLE_INDEX, txn) != null) {
         xmlProvider.setAttribute("assignmentTableOID", XMLUtil.toString(((InstanceDocumentAssignmentTable)this.readField(TABLE_INDEX, txn)).getObjectID()));
      }

      if (!((PersistentList)this.readField(LIST_INDEX, txn)).isEmpty()) {
         Iterator iterator = ((PersistentList)this.readField(LIST_INDEX, txn)).iterator();

         while(iterator.hasNext()) {
            AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)iterator.next();
            LNElement instancDocElement = new LNElement("instanceDocElement");
            instancDocElement.setAttribute("documentOID", XMLUtil.toString(instanceDocument.getObjectID()));
            xmlProvider.addChild(instancDocElement);
         }
      }

      xmlProvider.setAttribute("useAllInstanceDocument", XMLUtil.toString(((Boolean)this.readField(USE_ALL_INDEX, txn)).booleanValue()));
   }

   protected TreeDataNode doCreateTreeDataNode() {
      return new TaxonomyElementTreeDataNode(this.getObjectID(), this.getNameData(), this.getClass().getName(), this.getWorkspaceType(), IdentifiableUtil.getURIPath(this), TaxonomyElementTreeDataNode.Type.DATA_SOURCE);
   }

   /**
    * Runs the template-copy update on the copy's wrapper and stores the result, if a wrapper is
    * set.
    */
   private void applyTemplateCopy(InstanceDocumentDataSource copyDataSource, CopyContext copyContext) {
      Transaction txn = Transaction.current();
      if (copyDataSource.readField(WRAPPER_INDEX, txn) != null) {
         copyDataSource.writeField((new DEMTemplateCopyUpdate((PersistentUserDefinedParameterWrapper)copyDataSource.readField(WRAPPER_INDEX, txn), copyContext)).apply(), WRAPPER_INDEX, txn);
      }

   }

   /**
    * Turns each listed document into a view, keeping the list order.
    */
   private List<IdentifiableView> createDocumentViews() {
      Transaction txn = Transaction.current();
      List<IdentifiableView> list = new ArrayList(((PersistentList)this.readField(LIST_INDEX, txn)).size());
      Iterator iterator = ((PersistentList)this.readField(LIST_INDEX, txn)).iterator();

      while(iterator.hasNext()) {
         AbstractInstanceDocument document = (AbstractInstanceDocument)iterator.next();
         list.add(document.createIdentifiableView());
      }

      return list;
   }

   /**
    * The script wrapper can be built straight from its child element. Table and document IDs are
    * resolved in a global import finalizer, so the objects they refer to can be looked up after
    * the import has created them.
    */
   private void readScriptNodeXml(final LNElement xmlProvider) {
      Transaction txn = Transaction.current();
      final LNElement scriptNode = xmlProvider.getChild("ScriptNode");
      if (scriptNode != null) {
         this.writeField(new PersistentUserDefinedParameterWrapper(scriptNode), InstanceDocumentDataSource.WRAPPER_INDEX, txn);
      }

      XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
         this.resolveXMLReferences(xmlProvider);
      });
   }

   /**
    * For legacy restore files, IDs are looked up among the elements of the parent collection, and
    * an ID not found there is skipped. Otherwise they go through IdentifiableManager, which throws
    * a runtime exception for unknown IDs.
    */
   private void resolveXMLReferences(LNElement xmlProvider) {
      Transaction txn = Transaction.current();
      Optional<IdentifiableIndex> identifiableIndex = XMLRestoreContext.exists() ? IdentifiableIndex.forLegacyVersion(XMLRestoreContext.getRestoreFileSoftwareVersion(), this) : Optional.empty();
      if (XMLUtil.containsAttribute(xmlProvider, "assignmentTableOID")) {
         long assignmentTableOID = XMLUtil.getLong(xmlProvider, "assignmentTableOID");
         identifiableIndex.ifPresentOrElse((index) -> {
            index.withIdentifiable(assignmentTableOID, (identifiable) -> {
               Transaction currentTxn = Transaction.current();
               this.writeField((InstanceDocumentAssignmentTable)identifiable, TABLE_INDEX, currentTxn);
            });
         }, () -> {
            Transaction currentTxn = Transaction.current();
            this.writeField((InstanceDocumentAssignmentTable)IdentifiableManager.current().getIdentifiableThrowRuntimeException(assignmentTableOID, this), TABLE_INDEX, currentTxn);
         });
      }

      // Appends to the list created by the constructor, in XML order, without clearing it first.
      Iterator iterator = xmlProvider.getChildren("instanceDocElement").iterator();

      while(iterator.hasNext()) {
         LNElement instanceDocElement = (LNElement)iterator.next();
         long instanceDocumentOID = XMLUtil.getLong(instanceDocElement, "documentOID");
         identifiableIndex.ifPresentOrElse((index) -> {
            index.withIdentifiable(instanceDocumentOID, (identifiable) -> {
               Transaction currentTxn = Transaction.current();
               ((PersistentList)this.readField(LIST_INDEX, currentTxn)).add((AbstractInstanceDocument)identifiable);
            });
         }, () -> {
            Transaction currentTxn = Transaction.current();
            ((PersistentList)this.readField(LIST_INDEX, currentTxn)).add((AbstractInstanceDocument)IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentOID, this));
         });
      }

      // When the flag attribute is absent, it defaults to whether the resolved list is empty. No
      // listed documents gives "use all"; one or more gives explicit mode.
      this.writeField(XMLUtil.getBoolean(xmlProvider, "useAllInstanceDocument", ((PersistentList)this.readField(LIST_INDEX, txn)).isEmpty()), USE_ALL_INDEX, txn);
   }

   /**
    * Slots below 12 belong to the superclass. For example, index 13 maps to case 1, the assignment
    * table, and anything from 16 up throws.
    */
   public Object _ln_getFieldValue(int fieldIndex) {
      if (fieldIndex < 12) {
         return super._ln_getFieldValue(fieldIndex);
      } else {
         switch(fieldIndex - 12) {
            case 0:
               return this.scriptNodeWrapper;
            case 1:
               return this.assignmentTable;
            case 2:
               return this.useAllInstanceDocument;
            case 3:
               return this.instanceDocumentList;
            default:
               throw new IllegalStateException("wrong index: " + fieldIndex);
         }
      }
   }

   public void _ln_setFieldValue(int fieldIndex, Object value) {
      if (fieldIndex < 12) {
         super._ln_setFieldValue(fieldIndex, value);
      } else {
         switch(fieldIndex - 12) {
            case 0:
               this.scriptNodeWrapper = (PersistentUserDefinedParameterWrapper)value;
               return;
            case 1:
               this.assignmentTable = (InstanceDocumentAssignmentTable)value;
               return;
            case 2:
               this.useAllInstanceDocument = (Boolean)value;
               return;
            case 3:
               this.instanceDocumentList = (PersistentList)value;
               return;
            default:
               throw new IllegalStateException("wrong index: " + fieldIndex);
         }
      }
   }

   /**
    * Twelve inherited slots plus the four declared here.
    */
   public int _ln_getFieldCount() {
      return 16;
   }

   public String _ln_getFieldName(int fieldIndex) {
      if (fieldIndex < 12) {
         return super._ln_getFieldName(fieldIndex);
      } else {
         switch(fieldIndex - 12) {
            case 0:
               return "scriptNodeWrapper";
            case 1:
               return "assignmentTable";
            case 2:
               return "useAllInstanceDocument";
            case 3:
               return "instanceDocumentList";
            default:
               throw new IllegalStateException("wrong index: " + fieldIndex);
         }
      }
   }

   /**
    * None of this class's four slots is marked as swapped.
    */
   public boolean _ln_isSwappedField(int fieldIndex) {
      if (fieldIndex < 12) {
         return super._ln_isSwappedField(fieldIndex);
      } else {
         switch(fieldIndex - 12) {
            case 0:
               return false;
            case 1:
               return false;
            case 2:
               return false;
            case 3:
               return false;
            default:
               throw new IllegalStateException("wrong index: " + fieldIndex);
         }
      }
   }

   // Own persistent fields follow the 12 fields of the superclass.
   private Object readField(int idx, Transaction txn) {
      // Reads through the transaction's change manager rather than the plain Java field, so the
      // value matches what this transaction sees.
      return this._ln_getChangeManager(txn).getFieldValue(this, idx + 12, txn);
   }

   private void writeField(Object value, int idx, Transaction txn) {
      this._ln_getChangeManager(txn).setFieldValue(this, idx + 12, value, txn);
   }

   private Object readSwapField(int idx, Transaction txn) {
      return txn.readSwapData(this, idx + super._ln_getFieldCount());
   }

   private void writeSwapField(Object value, int idx, Transaction txn) {
      txn.writeSwapData(this, idx + super._ln_getFieldCount(), (Data)value);
   }

   /**
    * Unlike the other constructors, this one writes no defaults; it only passes the element to the
    * superclass.
    */
   public InstanceDocumentDataSource(LogConstructorElement xmlProvider) {
      super(xmlProvider);
   }

   /**
    * Like the log constructor, this one only delegates to the superclass and writes no defaults.
    */
   public InstanceDocumentDataSource(InstanceConstructorElement xmlProvider) {
      super(xmlProvider);
   }

   /**
    * Index of all elements in the data source's parent collection tree, keyed by object ID.
    */
   private static class IdentifiableIndex {

      private final Map<Long, Identifiable> byObjectId = new HashMap<>();

      // Files restored from the listed software versions get their references resolved through the parent collection.
      private static Optional<IdentifiableIndex> forLegacyVersion(SoftwareVersion softwareVersion, InstanceDocumentDataSource dataSource) {
         // Matches any major version below 1909, version 1909.0 up to service release 4, and
         // majors 1910 and 1911 up to the given build IDs. The build ID is parsed as an integer,
         // so a non-numeric ID throws for those two majors.
         boolean resolveAssignmentTables = (softwareVersion.getMajorVersion() < 1811 )
               || (softwareVersion.getMajorVersion() == 1811 && softwareVersion.getMinorVersion() == 0 && softwareVersion.getServiceRelease() <= 81)
               || (softwareVersion.getMajorVersion() < 1909)
               || (softwareVersion.getMajorVersion() == 1909 && softwareVersion.getMinorVersion() == 0 && softwareVersion.getServiceRelease() <= 4)
               || (softwareVersion.getMajorVersion() == 1910 && Integer.parseInt(softwareVersion.getBuildID()) <= 176)
               || (softwareVersion.getMajorVersion() == 1911 && Integer.parseInt(softwareVersion.getBuildID()) <= 50);
         return resolveAssignmentTables ? Optional.of(new IdentifiableIndex(dataSource)) : Optional.empty();
      }

      private IdentifiableIndex(InstanceDocumentDataSource dataSource) {
         // Walks the whole tree of the parent collection once, so each lookup afterwards is a
         // single map access.
         final InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(dataSource);
         collection.getTreeIterator().forEachRemaining((element) -> {
            byObjectId.put(element.getObjectID(), element);
         });
      }

      <E extends Identifiable> void withIdentifiable(long objectId, Consumer<E> action) {
         // An unknown ID simply skips the action. The element is cast unchecked to the consumer's
         // type, so a mismatch surfaces as a ClassCastException inside the action.
         Identifiable element = this.byObjectId.get(objectId);
         Optional.ofNullable(element).ifPresent((Consumer<? super Identifiable>) action);
      }
   }
}
