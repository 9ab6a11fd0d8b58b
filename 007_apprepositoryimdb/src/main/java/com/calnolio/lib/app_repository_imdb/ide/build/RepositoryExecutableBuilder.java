package com.calnolio.lib.app_repository_imdb.ide.build;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencySet;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLJavaEnvironment;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lib.app_repository_imdb.ide.Repository;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.communication.framework.internal.CustomerProgramServerFileManager;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;

/**
 * Class responsible for creating the executable program out of a ide repository.
 */
public class RepositoryExecutableBuilder {

    private final Repository documentModel;
    private final UUID chipID;
    private final RevisionID revisionID;

    /**
     * @param model the repository to build
     * @param information the information about the ide repository we want to build
     * @param chipID the chip id of the executable
     */
    public RepositoryExecutableBuilder(Repository model, RevisionID information, UUID chipID) {
        this.documentModel = model;
        this.chipID = chipID;
        this.revisionID = information;
    }

    /**
     * Tries to create the repository executable.<br>
     * If there where any compilation errors or some ide model elements where invalid, null is returned.<br>
     * The messages are written to the given process logger.
     *
     * @param processLogger the process logger, possible with sub process loggers.
     * @return the ide program, or null if it could not be built
     * @throws UserAbortedException if the user aborted the action
     * @throws CompilerException if a serious compilation error occurred
     */
    public IDERootNode createExecutable(ProcessLogger processLogger) throws UserAbortedException, CompilerException {

        // The module is looked up by chip id within the given revision.
        com.calnolio.lib.app_repository_imdb.ide.Module module = this.documentModel.getPartitionByChipID(this.revisionID, chipID);

        if (module == null) {
            processLogger.logError(UIText.DE("Das gewählte ausführbare Element wurde im Repository nicht gefunden!"));
            return null;
        }

        // The closure adds every module the selected one depends on, so the checkout can compile.
        Collection<ModuleContainer> moduleClosure = collectModuleClosure(this.documentModel, Collections.singleton(module.getModuleContainer()), revisionID);

        processLogger.logInfo(UIText.DE("Repository auschecken"));
        IDECheckout checkout = this.documentModel.getCheckout(revisionID, moduleClosure, true);
        // Must run before createTree, because the tree is built from this serialized form. The
        // execution configuration list thus never reaches the built program.
        removeExecutionConfiguration(checkout.getSerializedTree());
        IDERootNode rootNode = (IDERootNode) IDESerializationUtil.createTree(IDESerializationUtil.createCurrentVersionTree(checkout.getSerializedTree()));

        ProcessLogger compileLogger = processLogger.logProcess(UIText.DE("Repository kompilieren"));
        // No session exists during a build, so killSession on this manager throws.
        IDEExternalAccessManager externalAccessManager = new BuildExternalAccessManager();
        rootNode.setNodeResolver(externalAccessManager.getNodeResolver());
        List customerProgramFilesForCompilation = CustomerProgramServerFileManager.getInstance().getCustomerProgramFilesForCompilation();
        rootNode.getJavaEnvironment().initiateCompilation(compileLogger, JavaSourceCodeHolder.EMPTY_NOTIFICATION_HELPER, externalAccessManager, customerProgramFilesForCompilation, false);
        User currentUser = UserModel.currentUser();

        // Without a current user, null is returned with nothing logged, even though Java
        // compilation has already run.
        if (currentUser == null) return null;
        String userLogin = currentUser.getName().stringValue();

        RQLJavaEnvironment.compileRQLSchemaNodes(rootNode, externalAccessManager, RQLJavaEnvironment.CREATE_JAR_CONSUMER, JavaSourceCodeHolder.EMPTY_NOTIFICATION_HELPER, compileLogger, userLogin);

        ProcessLogger validateLogger = processLogger.logProcess(UIText.DE("Repository validieren"));
        // The state is read after both the Java and the RQL compilation.
        boolean validated = rootNode.getJavaEnvironment().getState() == DynamicIDEJavaEnvironment.CompilationState.VALID;

        Map<IDENode, ValidationResult> validationResultMap = NodeManager.validateTree(externalAccessManager, rootNode);
        // Any validation entry counts as a failure, even one whose messages are neither
        // INVALID_VERSION nor ERROR.
        boolean noErrors = validationResultMap.isEmpty();

        for (Map.Entry<IDENode, ValidationResult> entry : validationResultMap.entrySet()) {
            ProcessLogger subLogger = validateLogger.logProcess(TextBlock.safeValueOf(entry.getKey().toString()));

            List<Data> allMessages = new ArrayList<>();
            ValidationResult result = entry.getValue();

            allMessages.addAll(result.getValidationMessageTexts(IDENodeValidationState.INVALID_VERSION));
            allMessages.forEach(subLogger::logError);
            // Cleared so the INVALID_VERSION messages are not logged a second time together with
            // the ERROR messages.
            allMessages.clear();

            allMessages.addAll(result.getValidationMessageTexts(IDENodeValidationState.ERROR));
            allMessages.forEach(subLogger::logError);
        }

        // Null when compilation is not VALID or any node has a validation result. The reasons are
        // in the logger.
        return validated && noErrors ? rootNode : null;
    }

    private Collection<ModuleContainer> collectModuleClosure(Repository documentModel, Collection<ModuleContainer> selectedModules, RevisionID information) {
        Collection moduleDependencies = documentModel.getModuleDependencies(information);
        return new ModuleDependencySet(moduleDependencies, selectedModules).getClosure();
    }

    private void removeExecutionConfiguration(IDESerializedTree serializedTree) {
        //is in the root, so we may remove it directly from root
        Map rootPropertyMap = (Map) serializedTree.getSerializedProperties().get(serializedTree.getRootID());
        // The root must have a property map, otherwise this throws NullPointerException.
        rootPropertyMap.remove("executionConfigurationList");
    }
}
