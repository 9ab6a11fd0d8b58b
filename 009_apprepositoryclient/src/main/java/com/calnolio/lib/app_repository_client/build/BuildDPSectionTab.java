/*
 * A detail-panel tab for building an executable from a project revision. The user picks a revision
 * and then a main class, and the tab shows the resulting program URI. A chain of section-model
 * listeners keeps these in step: a new revision reloads the main class tree, a new main class sets
 * the program id, and a new program id updates the URI field. BuildDPSectionConfiguration performs
 * the actual build and download.
 */
package com.calnolio.lib.app_repository_client.build;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.widgets.IDEMainClassesTreeSelection;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import java.awt.Component;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.uri.URI;

public class BuildDPSectionTab extends DPSectionTab {

   /**
    * Shown in place of the main class tree until a revision is selected; updateVisibility toggles
    * the two.
    */
   private final LNLabel selectionHintLabel = LNLabel.createText(UIText.DE("Bitte wählen Sie eine Revision!"));
   private final PanelComboBoxModel revisionComboModel = new PanelComboBoxModel();
   private final ListSelectionField revisionSelectionField = new ListSelectionField(revisionComboModel);

   private final IDEMainClassesTreeSelection mainClassesTreeSelection = new IDEMainClassesTreeSelection();
   private final LNHyperlink createExecutableLink = new LNHyperlink(UIText.DE("Ausführbare Datei erzeugen"));

   private final StringField uriField = new StringField();
   private final LNButton copyButton = LNButton.createToolbarButton(Text.NIL, Symbol.COPY_16, UIText.DE("In die Zwischenablage kopieren"));

   private final BuildDPSectionConfiguration configuration = new BuildDPSectionConfiguration(this);
   private DetailPanelContext<IdentifiableView> detailPanelContext;
   private DPSectionModel sectionModel;

   public BuildDPSectionTab() {
      super(BuildDPSectionConfiguration.TITLE);
   }

   @Override
   public boolean shouldSetUsable(Usable usable, boolean preliminaryUsable) {
      if (usable == createExecutableLink) {
         // Building needs a section the user is not editing and a chosen main class. A NIL id
         // means none is chosen.
         return !preliminaryUsable && sectionModel != null
                 && !((UUID) sectionModel.getValue("keyBuildMainClass")).isNIL();
      } else if (usable == copyButton) {
         // Copying is possible whenever the section is not being edited.
         return !preliminaryUsable;
      }
      else if (usable == uriField) {
         // The URI field is never usable; it only displays the derived program id.
         return false;
      }
      else {
         return preliminaryUsable;
      }
   }

   @Override
   protected void initDPSection(DPSection dpSection) {
      // Context and model must be set before the listeners and the refresh calls below read them.
      detailPanelContext = dpSection.getDetailPanelContext();
      sectionModel = dpSection.getDPSectionModel();

      configuration.initialise(dpSection);

      // Copies the field's current text, i.e. the encoded program URI.
      copyButton.addActionListener(actionEvent -> new StringClipboardContent(uriField.getText()).toClipboard());
      uriField.setEditable(false);

      FormLayout layout = getFormLayout();

      layout.add(0, 0, LNLabel.createCaption(UIText.DE("Revision:")));
      layout.add(1, 0, revisionSelectionField);

      layout.add(0, 1, LNLabel.createCaption(UIText.DE("Element für den Programmstart:")));
      // Hint and tree share a cell; only one is visible at a time.
      layout.add(1, 1, selectionHintLabel);
      layout.add(1, 1, mainClassesTreeSelection.getComponent());

      layout.add(0, 2, LNLabel.createCaption(UIText.DE("URI:")));
      layout.add(1, 2, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{uriField, copyButton}));

      layout.add(0, 3, 2, 1, createExecutableLink);

      createExecutableLink.addActionListener(actionEvent -> {
            configuration.createExecutable();
         });

      // Binds the combo box selection to "keyBuildRevisionContainer" in the section model, which
      // the listener below reacts to.
      revisionComboModel.setModelAndKey(sectionModel, "keyBuildRevisionContainer");

      PropertyChangeFacade propertyChangeFacade = sectionModel.getPropertyChangeFacade();
      propertyChangeFacade.addPropertyChangeListener("keyBuildRevisionContainer", propertyChangeEvent -> onRevisionChanged());
      // A new main class id updates "keyBuildProgramID", which the next listener turns into the
      // URI text.
      propertyChangeFacade.addPropertyChangeListener("keyBuildMainClass", propertyChangeEvent -> onMainClassChanged());
      propertyChangeFacade.addPropertyChangeListener("keyBuildProgramID", propertyChangeEvent -> updateUri());

      // A user pick in the tree is written to the model as an id, so it flows through the main
      // class listener.
      mainClassesTreeSelection.mainClassSelected(dialogMainClass -> onMainClassSelected(dialogMainClass));
      // Initial sync: toggle hint and tree, then show the current URI, then load the main classes
      // for the stored revision.
      updateVisibility();
      updateUri();
      refreshMainClasses();
   }

   @Override
   protected void activate() {
      // Revisions are reloaded on every activation, so the combo box reflects the project's
      // current state.
      revisionComboModel.setItemList(configuration.getRevisionList());
      refreshMainClasses();

      revisionSelectionField.activate();
      mainClassesTreeSelection.activate();
   }

   protected void deactivate() {
      revisionSelectionField.deactivate();
      mainClassesTreeSelection.deactivate();
   }

   @Override
   protected void initUI() {
   }

   private void onRevisionChanged() {
      refreshMainClasses();

      UUID mainClassID = (UUID) sectionModel.getValue("keyBuildMainClass");
      // If the new revision has no main class with the stored id, the id is reset to NIL. This
      // leaves the build link unusable until another class is picked.
      if (!mainClassesTreeSelection.containsMainClass(mainClassID)) {
         sectionModel.set("keyBuildMainClass", UUID.NIL);
      }

      updateVisibility();
   }

   private void updateVisibility() {
      // A null revision means none is selected yet.
      boolean isRevisionSelected = sectionModel.getValue("keyBuildRevisionContainer") != null;
      mainClassesTreeSelection.setVisible(isRevisionSelected);
      selectionHintLabel.setVisible(!isRevisionSelected);
   }

   private void refreshMainClasses() {
      RevisionContainer revisionContainer = (RevisionContainer) sectionModel.getValue("keyBuildRevisionContainer");
      UUID mainClassID = (UUID) sectionModel.getValue("keyBuildMainClass");

      // Main classes are grouped by module for the current explorer node and chosen revision; the
      // tree is rebuilt from that map.
      Map mainClasses = ExecutableProgramAccessor.getMainClassesGroupingByModule(
              detailPanelContext,
              DefaultDPSectionModel.getCurrentExplorerNode(detailPanelContext.getCurrentExplorerNode()),
              revisionContainer
      );

      mainClassesTreeSelection.updateTree(mainClasses);
      // Re-selects the stored id in the rebuilt tree and writes that id back to the model.
      mainClassesTreeSelection.setSelectedMainClass(mainClassID);
      sectionModel.set("keyBuildMainClass", mainClassID);
   }

   private void updateUri() {
      URI uri = (URI) sectionModel.getValue("keyBuildProgramID");
      // Encodes the stored URI for display; this runs whenever "keyBuildProgramID" changes and
      // once during init.
      uriField.setValue(uri.encode());
   }

   private void onMainClassChanged() {
      UUID mainClassID = (UUID) sectionModel.getValue("keyBuildMainClass");
      IDEMainClass ideMainClass = mainClassesTreeSelection.setSelectedMainClass(mainClassID);

      // An id the tree does not contain, such as NIL, gives URI.NIL as the program id.
      URI uri = ideMainClass != null ? ideMainClass.getProgramID() : URI.NIL;
      sectionModel.set("keyBuildProgramID", uri);
   }

   private void onMainClassSelected(IDEMainClass mainClass) {
      // A cleared selection (null) is stored as UUID.NIL, which disables the build link.
      sectionModel.set(
              "keyBuildMainClass",
              mainClass == null ? UUID.NIL : mainClass.getUUID());
   }
}
