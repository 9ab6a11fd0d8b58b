package com.calnolio.lib.app_repository_client.chipbase;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.sarah.client.dialogs.AbstractCreateOKCancelDialogCreator;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is used in CreateRepositoryUserAction
 */
public class NewRepositoryDialogContent extends AbstractCreateOKCancelDialogCreator {

    /**
     * The chooser accepts app and program files, matching the two extensions in getFileExtensions.
     */
    NewRepositoryDialogContent(UIContext uiContext) {
        // Create a file chooser
        super(uiContext,
                LNFileNameEditor.createOpenFileNameEditorEmbedded(
                        UIText.DE("LNAPP-Datei wählen"), UIText.DE("LNAPP-Datei wählen"),
                        List.of(LisaFileSupport.APP_FILE_FILTER, LisaFileSupport.PROGRAM_FILE_FILTER)));

    }


    /**
     * Returns the name of the repository resp. the file
     *
     * @return repository name
     */
    String getRepositoryName() {
        // Empty mode uses the typed name. File mode uses the chosen file's name with its
        // extension, so "plan.lnapp" gives a repository named "plan.lnapp".
        if (isEmptyScriptMode()) {
            return getNewElementName();
        } else if (getFileToUpload() != null) {
            return getFileToUpload().getName();
        }
        // A null here makes CreateRepositoryUserAction return without creating anything.
        return null;
    }


    @Override
    protected void updateResultMap(@NotNull ResultMap<String> result) {
        // CreateRepositoryUserAction reads all three entries.
        result.set("name", getRepositoryName());
        result.set("isEmptyScriptMode", isEmptyScriptMode());
        result.set("fileToUpload", getFileToUpload());
    }


    /**
     * Return helpID
     * @return the helpID
     */
    @Nullable
    @Override
    public HelpID getHelpID() {

        return HelpID.create("CreateRepositoryDialog");
    }


    /**
     * Returns the empty Script RB text
     * @return text
     */
    @Override
    @NotNull
    protected Data getEmptyRBText() {

        return UIText.DE("Neues Repository");
    }


    /**
     * Returns the based on File RB text
     * @return text
     */
    @Override
    @NotNull
    protected Data getBasedOnFileRBText() {

        return UIText.DE("Auf Basis einer LNAPP-Datei");
    }


    /**
     * Returns file extensions to be used
     * @return extensions
     */
    @Override
    @NotNull
    protected List<String> getFileExtensions() {
        // A new mutable list is returned on each call, and the extensions keep their leading dot.
        List<String> fileExtensions = new ArrayList<>();
        fileExtensions.add(".lnprg");
        fileExtensions.add(".lnapp");
        return fileExtensions;
    }

    /**
     * Returns text for file error message
     * @return text
     */
    @Override
    @NotNull
    protected Data getFileErrorMessage() {

        return UIText.DE("Bitte wählen Sie eine LNAPP-Datei!");
    }


    /**
     * Returns the icon text label
     * @return text
     */
    @Override
    @NotNull
    protected Data getIconTextLabel() {

        return UIText.DE("Repository");
    }
}
