/*
 * Holds a persisted choice of source, branch, revision, main class and program id, and turns that
 * choice into a program the user can download. All persistent values are read and written through
 * readField and writeField. These pass a field index to the change manager of the current
 * Transaction, so each method sees the state of the transaction active when it is called. Values
 * come in from an XML element or a panel map and go out through fillPanelData, fillXMLElement and
 * createCopy. downloadExecutable checks that a revision and a main class are set, has the
 * ExecutableSource build a program tree, writes it to a temp file and registers that file for
 * download. It returns a ProgramContainer holding the log and, on success, the download key.
 */
package com.calnolio.lib.app_repository_imdb.ide.build;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lib.app_repository_imdb.RepositoryUtil;
import com.calnolio.lib.app_repository_shared.ProgramContainer;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.sarah.database.apps.ExecutableSource;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.uri.URI;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The business methods never touch the five Java fields directly; every access goes through a
 * field index so that reads and writes take part in the current transaction.
 */
@Persistent
public class BuildConfiguration extends DefaultPersistentObject implements ExecutableDownload, DefaultObjectGraphMember {
    /** the project to compile */
    private ExecutableSource executableSource;
    /** the id of the branch to build, else UUID.NIL */
    private UUID branchID;
    /** the number of the revision to build, else Int32.NIL */
    private Int32 revisionNumber;
    /** the main class of the application to build */
    private UUID mainClassID;
    /** the program id to build */
    private URI programID;

    /**
     * @param executableSource the executable source
     */
    public BuildConfiguration(ExecutableSource executableSource) {
        super();

        // One transaction lookup serves all five writes below.
        final Transaction currentTransaction = Transaction.current();
        {
            // Optional fields start at their NIL values so later code can test isNIL instead of
            // null; downloadExecutable, for example, rejects a NIL revision number or main class
            // id.
            this.writeField(UUID.NIL, BuildConfiguration.branchIDIndex, currentTransaction);
            this.writeField(Int32.NIL, BuildConfiguration.revisionNumberIndex, currentTransaction);
            this.writeField(UUID.NIL, BuildConfiguration.mainClassIDIndex, currentTransaction);
            this.writeField(URI.NIL, BuildConfiguration.programIDIndex, currentTransaction);
            this.writeField(executableSource, BuildConfiguration.executableSourceIndex, currentTransaction);
        }
    }

    /**
     * @param executableSource the executable source
     * @param element the attributes have the build revision ('revision'), the branch id ('branch'), main class id ('mainClassID') and program id ('programID')
     */
    public BuildConfiguration(ExecutableSource executableSource, LNElement element) {
        // The delegated constructor first sets every field to its NIL default; the attributes read
        // below then overwrite four of them.
        this(executableSource);

        final Transaction currentTransaction = Transaction.current();
        // The revision and main class id are required, so IllegalStateException::new is passed as
        // the exception factory for a missing value.
        this.writeField(RepositoryUtil.getDataOrElseThrow(Int32.TYPE, element, "revision", IllegalStateException::new), BuildConfiguration.revisionNumberIndex, currentTransaction);
        // The head-revision branch is the default when the element has no branch. Java evaluates
        // that argument before the call, so executableSource must be non-null even when the
        // attribute is present.
        this.writeField(RepositoryUtil.getDataOrDefault(UUID.TYPE, element, "branch", executableSource.getHeadRevision().getRevisionID().getBranchID()), BuildConfiguration.branchIDIndex, currentTransaction);
        this.writeField(RepositoryUtil.getDataOrElseThrow(UUID.TYPE, element, "mainClassID", IllegalStateException::new), BuildConfiguration.mainClassIDIndex, currentTransaction);
        this.writeField(RepositoryUtil.getData(URI.TYPE, element, "programID"), BuildConfiguration.programIDIndex, currentTransaction);
    }

    /**
     * puts all data of this build configuration into the given map
     */
    public void fillPanelData(Map<String, Object> scopeMap) {
        Transaction currentTransaction = Transaction.current();
        // A null source maps to null; otherwise the panel receives an identifiable view of the
        // source, not the source itself.
        scopeMap.put("keyBuildProject", this.readField(BuildConfiguration.executableSourceIndex, currentTransaction) == null ? null : ((ExecutableSource)this.readField(BuildConfiguration.executableSourceIndex, currentTransaction)).createIdentifiableView());
        // A NIL revision number maps to null. Otherwise the container is looked up from the stored
        // pair, e.g. branch B and revision 7 give getRevisionContainer(new RevisionID(B, 7)); this
        // needs a non-null source.
        scopeMap.put("keyBuildRevisionContainer", ((Int32)this.readField(BuildConfiguration.revisionNumberIndex, currentTransaction)).isNIL() ? null : ((ExecutableSource)this.readField(BuildConfiguration.executableSourceIndex, currentTransaction)).getRevisionContainer(new RevisionID((UUID)this.readField(BuildConfiguration.branchIDIndex, currentTransaction), (Int32)this.readField(BuildConfiguration.revisionNumberIndex, currentTransaction))));
        // The main class id and program id go into the map as stored, NIL included.
        scopeMap.put("keyBuildMainClass", this.readField(BuildConfiguration.mainClassIDIndex, currentTransaction));
        scopeMap.put("keyBuildProgramID", this.readField(BuildConfiguration.programIDIndex, currentTransaction));
    }

    /**
     * sets the data of the build configuration from the given map
     */
    public void setPanelData(Map<String, Object> scopeMap) {
        Transaction currentTransaction = Transaction.current();
        // Mirrors fillPanelData, using the same map keys.
        RevisionContainer revisionContainer = (RevisionContainer)scopeMap.get("keyBuildRevisionContainer");
        // A null container resets both branch and revision to NIL, so the two values are always
        // set or cleared together.
        this.writeField(revisionContainer == null ? UUID.NIL : revisionContainer.getRevisionID().getBranchID(), BuildConfiguration.branchIDIndex, currentTransaction);
        this.writeField(revisionContainer == null ? Int32.NIL : revisionContainer.getRevisionID().getRevisionNumber(), BuildConfiguration.revisionNumberIndex, currentTransaction);
        this.writeField((ExecutableSource)scopeMap.get("keyBuildProject"), BuildConfiguration.executableSourceIndex, currentTransaction);
        // The casts require the map values to have these exact types; any other type throws
        // ClassCastException.
        this.writeField((UUID)scopeMap.get("keyBuildMainClass"), BuildConfiguration.mainClassIDIndex, currentTransaction);
        this.writeField((URI)scopeMap.get("keyBuildProgramID"), BuildConfiguration.programIDIndex, currentTransaction);
    }

    /**
     * @return returns the executable source (module)
     */
    public ExecutableSource getExecutableSource() {
        final Transaction currentTransaction = Transaction.current();
        return (ExecutableSource)this.readField(BuildConfiguration.executableSourceIndex, currentTransaction);
    }

    /**
     * sets the executable source (module)
     */
    public void setExecutableSource(ExecutableSource executableSource) {
        final Transaction currentTransaction = Transaction.current();
        this.writeField(executableSource, BuildConfiguration.executableSourceIndex, currentTransaction);
    }

    /**
     * Creates a copy of this build configuration.
     */
    public BuildConfiguration createCopy() {
        Transaction currentTransaction = Transaction.current();
        // The constructor gives the copy the same source and NIL defaults, then the four other
        // fields are copied in the same transaction.
        BuildConfiguration entryCopy = new BuildConfiguration((ExecutableSource)this.readField(BuildConfiguration.executableSourceIndex, currentTransaction));
        entryCopy.writeField(this.readField(BuildConfiguration.branchIDIndex, currentTransaction), BuildConfiguration.branchIDIndex, currentTransaction);
        entryCopy.writeField(this.readField(BuildConfiguration.revisionNumberIndex, currentTransaction), BuildConfiguration.revisionNumberIndex, currentTransaction);
        entryCopy.writeField(this.readField(BuildConfiguration.mainClassIDIndex, currentTransaction), BuildConfiguration.mainClassIDIndex, currentTransaction);
        entryCopy.writeField(this.readField(BuildConfiguration.programIDIndex, currentTransaction), BuildConfiguration.programIDIndex, currentTransaction);
        return entryCopy;
    }

    /**
     * Creates an ln element with the given name and stores the build data in it.
     */
    public LNElement createXMLElement(String elementName) {
        LNElement buildElement = new LNElement(elementName);
        // The returned element holds only the four attributes written by fillXMLElement.
        this.fillXMLElement(buildElement);
        return buildElement;
    }

    /**
     * store this build config in the given ln element.
     */
    public void fillXMLElement(LNElement element) {
        final Transaction currentTransaction = Transaction.current();
        // The attribute names match those read by the LNElement constructor, so an element written
        // here can be read back. The executable source is not stored, because that constructor
        // takes it as a separate argument.
        element.setAttribute("revision", XMLUtil.toString(((Int32)this.readField(BuildConfiguration.revisionNumberIndex, currentTransaction)).encode()));
        element.setAttribute("branch", XMLUtil.toString(((UUID)this.readField(BuildConfiguration.branchIDIndex, currentTransaction)).encode()));
        element.setAttribute("mainClassID", XMLUtil.toString(((UUID)this.readField(BuildConfiguration.mainClassIDIndex, currentTransaction)).encode()));
        element.setAttribute("programID", XMLUtil.toString(((URI)this.readField(BuildConfiguration.programIDIndex, currentTransaction)).encode()));
    }

    @Override
    public ProgramContainer downloadExecutable() {
        final Transaction currentTransaction = Transaction.current();
        // The module name is the display string of the source's name; this name later becomes the
        // download file name, moduleName + ".lnapp".
        return this.downloadExecutable(DisplayDataFormatContextManager.toDisplayString(((ExecutableSource)this.readField(BuildConfiguration.executableSourceIndex, currentTransaction)).getNameData()), new RevisionID((UUID)this.readField(BuildConfiguration.branchIDIndex, currentTransaction), (Int32)this.readField(BuildConfiguration.revisionNumberIndex, currentTransaction)), (UUID)this.readField(BuildConfiguration.mainClassIDIndex, currentTransaction));
    }

    @Override
    public ProgramContainer downloadExecutable(String moduleName, RevisionID revisionID, UUID mainClassID) {
        Transaction currentTransaction = Transaction.current();
        // The buffered logger gathers every message, including those from sub-processes, and each
        // returned ProgramContainer carries it.
        ProcessLogger logger = new StringBufferProcessLogger();

        try {
            // The logger starts before the checks, so their error messages are recorded too.
            logger.start();

            // Both checks return before any temp file is created, so an incomplete configuration
            // produces only a failed result with a logged message.
            if (revisionID.getRevisionNumber().isNIL()) {
                logger.logError(UIText.DE("Bitte wählen Sie eine Revision!"));
                return ProgramContainer.buildFailed(logger);
            }

            if (mainClassID.isNIL()) {
                logger.logError(UIText.DE("Bitte wählen Sie ein Startelement!"));
                return ProgramContainer.buildFailed(logger);
            }

            logger.logInfo(UIText.DE("Temporäre Datei erzeugen"));
            // The current time in milliseconds goes into the temp file name; the temp manager's
            // path is converted to a java.io.File for the writer.
            File programFile = JdkFileBridge.toJdkPath(DefaultTempDirManager.getInstance().createTempFile("IDEProgram" + System.currentTimeMillis() + "lnapp").getFilePath()).toFile();

            //build the program
            IDERootNode program = ((ExecutableSource)this.readField(BuildConfiguration.executableSourceIndex, currentTransaction)).createExecutable(revisionID, mainClassID, logger.logProcess(UIText.DE("Projekt bauen")));
            // A null tree means the build failed; the builder has already logged the reasons to
            // its sub-logger.
            if (program == null) return ProgramContainer.buildFailed(logger);
            ProcessLogger writerLogger = logger.logProcess(UIText.DE("Datei erzeugen"));

            // Writing reports success as a boolean; false falls through to the failed result
            // below.
            if (IDESerializationUtil.writeIDEProgramToFile(programFile, writerLogger, program, mainClassID, revisionID.getRevisionNumber())) {
                writerLogger.logInfo(UIText.DE("Datei zum Download bereitstellen"));

                // A random UUID makes the key unique. The current session must be a
                // CalnoLioClientSession, otherwise the cast throws.
                String downloadKey = "download_" + DataUtils.createUUID().encode();
                ((CalnoLioClientSession) SessionManager.currentSession()).getDownloadManager().createDownload(downloadKey, programFile, moduleName + ".lnapp", true);

                // On success the caller gets the download key that fetches the file registered
                // above.
                return ProgramContainer.buildSuccessful(logger, downloadKey);
            }
            return ProgramContainer.buildFailed(logger);
        } catch (CompilerException | IOException | UserAbortedException ex) {
            logger.logError(ex);
        }
        return ProgramContainer.buildFailed(logger);
    }

    // field indices and change-manager accessors of the persistent fields

    private static int executableSourceIndex = 0;
    /**
     * These indices must match the switch cases in the _ln_ methods and the value
     * _ln_getFieldCount returns; changing one means changing all of them.
     */
    private static int branchIDIndex = 1;
    private static int revisionNumberIndex = 2;
    private static int mainClassIDIndex = 3;
    private static int programIDIndex = 4;

    private static int unusedIndex = 5;

    /**
     * The change manager resolves the value for this object and index in the given transaction,
     * rather than reading the Java field.
     */
    private Object readField(int index, Transaction currentTransaction) { Object fieldValue; fieldValue = this._ln_getChangeManager(currentTransaction).getFieldValue(this, index + 0, currentTransaction); return fieldValue; }

    private void writeField(Object value, int index, Transaction currentTransaction) { this._ln_getChangeManager(currentTransaction).setFieldValue(this, index + 0, value, currentTransaction); }

    /**
     * Swap slots are numbered after the superclass's fields, so index 0 here becomes
     * super._ln_getFieldCount().
     */
    private Object readSwapField(int index, Transaction currentTransaction) { Object fieldValue; fieldValue = currentTransaction.readSwapData(this, index + super._ln_getFieldCount()); return fieldValue; }

    /**
     * The value is cast to Data, so any other type throws ClassCastException.
     */
    private void writeSwapField(Object value, int index, Transaction currentTransaction) { currentTransaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value); }

    /**
     * Rebuilds an instance from a log stream. It does not write NIL defaults; the field values
     * come from the persistence layer.
     */
    public BuildConfiguration(LogConstructorElement eReadStream) {
        super(eReadStream);
    }

    /**
     * Builds an instance from a snapshot element and, like the log constructor, leaves the field
     * values to the superclass.
     */
    public BuildConfiguration(InstanceConstructorElement eConstructInstance) {
        super(eConstructInstance);
    }

    @Override
    public int _ln_getFieldCount() {
        // Five persistent fields, indices 0 to 4.
        return 5;
    }

    /**
     * Reads the raw Java fields, without the transaction, for the persistence layer; any index
     * outside 0 to 4 throws IllegalStateException.
     */
    public Object _ln_getFieldValue(int fieldNo) {
        switch(fieldNo) {
         case 0:
             return this.executableSource;
         case 1:
             return this.branchID;
         case 2:
             return this.revisionNumber;
         case 3:
             return this.mainClassID;
         case 4:
             return this.programID;
        default:
            throw new IllegalStateException("wrong index: " + fieldNo);
    }
    }

    /**
     * Each cast must match the field's declared type, or ClassCastException follows.
     */
    public void _ln_setFieldValue(int fieldNo, Object fieldValue) {
        switch(fieldNo) {
         case 0:
             this.executableSource = (ExecutableSource)fieldValue;
             break;
         case 1:
             this.branchID = (UUID)fieldValue;
             break;
         case 2:
             this.revisionNumber = (Int32)fieldValue;
             break;
         case 3:
             this.mainClassID = (UUID)fieldValue;
             break;
         case 4:
             this.programID = (URI)fieldValue;
             break;
        default:
            throw new IllegalStateException("wrong index: " + fieldNo);
    }
    }

    /**
     * Returns the declared Java field names, matching the index order above.
     */
    public String _ln_getFieldName(int fieldNo) {
        switch(fieldNo) {
         case 0:
             return "executableSource";
         case 1:
             return "branchID";
         case 2:
             return "revisionNumber";
         case 3:
             return "mainClassID";
         case 4:
             return "programID";
        default:
            throw new IllegalStateException("wrong index: " + fieldNo);
    }
    }

    /**
     * Every field returns false, so none of them is held in swap storage; an unknown index throws.
     */
    public boolean _ln_isSwappedField(int fieldNo) {
    	switch(fieldNo) { 
     case 0:
     		return false; 
     case 1:
     		return false; 
     case 2:
     		return false; 
     case 3:
     		return false; 
     case 4:
     		return false; 
        default:
           throw new IllegalStateException("wrong index: " + fieldNo);
    }
    }

}
