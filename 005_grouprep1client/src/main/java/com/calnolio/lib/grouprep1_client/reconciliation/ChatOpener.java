/*
 * Shows a dialog with the chat history for one reconciliation item and an editor for writing new
 * messages to it. show() builds the opener, which creates both editors, loads the history and
 * registers its listeners before the dialog exists; it then builds the dialog and stores it. When
 * the dialog opens, the chat is marked read. Later data-model events either reload the history or
 * find the item's node again in the rebuilt tree. Closing the dialog removes every listener that
 * was registered. Sending and marking as read both go through the upload servlet under the lock
 * given to show().
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItems;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModelEvent;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationUpdateOperation;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.ParagraphStyle;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.HTMLEditorStateListener;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.splitpane.TopDownSplitPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JScrollBar;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.time.point.DateTime;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

final class ChatOpener implements DataModelListener
{
  private static final String RIGHT_MASTER_STYLE_ID = "p_h_right_master";
  private static final String LEFT_MASTER_STYLE_ID = "p_h_left_master";

  private final ReconciliationItemDPSectionModel sectionModel;
  private final InstanceDocumentTreeDataNode instanceDocumentNode;
  private final ReconciliationContainerItems containerItems;
  private final ReconciliationChatKeyContainer chatKey;
  /**
   * Not final because dataModelChanged swaps in a rebuilt node with the same chat key;
   * markChatAsRead reads from this node, while chatKey and containerItems keep the values taken at
   * construction.
   */
  private AbstractReconciliationItemNode dataPointNode;
  /**
   * Null until show() assigns it after the constructor has returned, so UPDATE events that arrive
   * before then are ignored.
   */
  private XOKCancelDialog dialog;
  private final UIContext uiContext;
  private final boolean readOnly;
  private final Lock lock;

  private final InnerFormPanel formPanel = new InnerFormPanel();
  private final SimpleMediaDocumentSource historySource = new ChatMediaDocumentSource();
  private final SimpleMediaDocumentSource inputSource = new ChatMediaDocumentSource();
  private final EditableHTMLEditor historyEditor;
  private final EditableHTMLEditor inputEditor;
  private final LNButton sendButton = new LNButton(UIText.DE("Senden"));
  /**
   * Whenever the history source reports a change, the view scrolls so the newest messages stay
   * visible.
   */
  private final MediaDocumentSource.ChangeListener changeListener = this::scrollToBottom;
  private final ActionListener sendActionListener;
  private final HTMLEditorStateListener editorStateListener;
  private final ReconciliationDataModel dataModel;

  /**
   * Only show() calls this constructor. Listeners are registered before buildLayout, so the first
   * history load already runs with them in place.
   */
  private ChatOpener(AbstractReconciliationItemNode dataPointNode, UIContext uiContext, Lock lock)
  {
    this.dataPointNode = dataPointNode;
    sectionModel = dataPointNode.getDPSectionModel();
    instanceDocumentNode = sectionModel.getInstanceDocument();
    containerItems = dataPointNode.getItems();
    this.uiContext = uiContext;
    readOnly = sectionModel.isReadOnly();
    this.lock = lock;
    // Enter sends the message; Shift+Enter is passed on without the modifier so the editor inserts a line break
    Function<KeyEvent, KeyEvent> parser = event -> {
       // Returning null swallows the key, but only when the send button is usable. An Enter with
       // no text, or in read-only mode, reaches the editor unchanged. Any modifier mix other than
       // Shift alone, such as Ctrl+Enter, also sends.
       if (event.getKeyCode() == LNKeyStroke.ENTER.getKeyCode() && event.getModifiersEx() != InputEvent.SHIFT_DOWN_MASK)
       {
         if (sendButton.isUsable())
         {
           sendMessage();
           return null;
         }
       }
       else if (event.getKeyCode() == LNKeyStroke.ENTER.getKeyCode() && event.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK)
       {
         return new KeyEvent(event.getComponent(), event.getID(), event.getWhen(), 0, event.getKeyCode(), event.getKeyChar());
       }
       return event;
    };
    chatKey = dataPointNode.getChatKeyContainer();
    // The history pane always uses a read-only config. The input pane is editable only when the
    // section is not read-only.
    historyEditor = new EditableHTMLEditor(UIController.getInstance().getCurrentUIContainer().getUIContext(),
                                           historySource, new ReadOnlyHTMLEditorConfig());
    inputEditor = new EditableHTMLEditor(UIController.getInstance().getCurrentUIContainer().getUIContext(),
                                         inputSource, readOnly ? new ReadOnlyHTMLEditorConfig() : new MinimalHTMLEditorConfig(),
                                         null, parser);
    sendActionListener = actionEvent -> {
      sendMessage();
      inputEditor.getHTMLEditor().requestFocusInWindow();
    };
    editorStateListener = state -> {
       // The button is enabled only while the input holds text. sendMessage checks the same
       // condition again, because sendActionListener calls it without looking at the button state.
       sendButton.setUsable(!inputSource.getMediaDocument().getTextBlock().isNIL());
    };
    // The data model is keyed by the instance document's object ID, so this listener receives the
    // reconciliation events for the whole document, not just this item.
    final ObjectDataModelGeneratorParameter parameter = new ObjectDataModelGeneratorParameter(
        ReconciliationDelegatingDataModelGenerator.class, instanceDocumentNode.getObjectID());
    dataModel = DataModelAccess.get(ReconciliationDelegatingDataModelGenerator.class, parameter);
    registerListeners();
    buildLayout();
  }

  @Override
  public void dataModelChanged(DataModelEvent dataModelEvent)
  {
    if (dataModelEvent instanceof ReconciliationDataModelEvent)
    {
      final ReconciliationUpdateOperation.ReconciliationUpdateType icType = ((ReconciliationDataModelEvent) dataModelEvent).getICType();
      // Chat events replace the whole history from loadChatMessages and clear the unread state.
      // Messages sent from this dialog also appear through this path, because sendMessage never
      // touches the history itself.
      if (icType == ReconciliationUpdateOperation.ReconciliationUpdateType.IC_CHAT)
      {
        reloadChatMessages();
        markChatAsRead();
      }
      else if (icType == ReconciliationUpdateOperation.ReconciliationUpdateType.UPDATE && dialog != null)
      {
        // The item is kept only if its container items are still among those the section would
        // show with its current element, field type, differences filter and currencies. Otherwise
        // the dialog closes.
        if (sectionModel.getContainer().getItems(sectionModel.getCurrentReconciliationElement(),
                                                 sectionModel.getReconciliationFieldType(),
                                                 sectionModel.isShowDifferencesOnly(), true,
                                                 sectionModel.getTransactionCurrencies()).contains(containerItems))
        {
          // The tree may have been rebuilt, so the sibling whose chat key equals the stored one is
          // adopted. requireNonNull throws if the node has been detached from its parent.
          List<TreeDataNode> children = Objects.requireNonNull(dataPointNode.getParent()).getChildren();
          boolean found = false;
          for (TreeDataNode child : children)
          {
            if (child instanceof AbstractReconciliationItemNode)
            {
              AbstractReconciliationItemNode item = (AbstractReconciliationItemNode) child;
              if (item.getChatKeyContainer().equals(chatKey))
              {
                dataPointNode = item;
                dialog.setTitleData(item.getTitle());
                found = true;
                break;
              }
            }
          }
          // The item's container is still listed, but no sibling carries the chat key, so there is
          // no node left to show.
          if (!found)
          {
            dialog.close();
          }
        }
        else
        {
          dialog.close();
        }
      }
    }
  }

  /**
   * The OK button is hidden and disabled, so the dialog ends only through cancel or close. The
   * send button sits next to it, and focus starts in the input editor.
   */
  static void show(AbstractReconciliationItemNode dataPointNode, UIContext uiContext, Lock lock)
  {
    ChatOpener opener = new ChatOpener(dataPointNode, uiContext, lock);
    XOKCancelDialog dialog = DialogBuilder.forOKCancel(dataPointNode.getContext())
                                          .owner(dataPointNode.getContext())
                                          .content(opener.formPanel)
                                          .okayButtonHidden()
                                          .okayButtonDisabled()
                                          .withAdditionalRightComponent(opener.sendButton)
                                          .minimumSize(700, 600)
                                          .onShow(opener::refreshThenRun)
                                          .focusedComponentOnShow(
                                              opener.inputEditor.getHTMLEditor())
                                          .onClose(opener::onClose)
                                          .title(dataPointNode.getTitle())
                                          .create();
    // The dialog is assigned before show(), which lets dataModelChanged retitle or close it from
    // the first event after opening.
    opener.dialog = dialog;
    dialog.show();
  }

  /**
   * The chat is marked read before the dialog's own show step continues.
   */
  private void refreshThenRun(Runnable runnable)
  {
    markChatAsRead();
    runnable.run();
  }

  private void onClose()
  {
    unregisterListeners();
  }

  private void buildLayout()
  {
    historyEditor.setFakePreferredSize(false, false);
    // Heights scale with the editor's first line height. For a 16 px line, the history asks for
    // 160 px and the input for 48 px, and each can shrink to a single line.
    historyEditor.setPreferredSize(
        new Dimension(500, historyEditor.getFirstLineSize().getHeight() * 10));
    historyEditor.setMinimumSize(
        new Dimension(100, historyEditor.getFirstLineSize().getHeight()));
    inputEditor.setFakePreferredSize(false, false);
    inputEditor.setPreferredSize(
        new Dimension(500, inputEditor.getFirstLineSize().getHeight() * 3));
    inputEditor.setMinimumSize(new Dimension(100, inputEditor.getFirstLineSize().getHeight()));
    inputEditor.setUsable(!readOnly);
    TopDownSplitPane splitPane = new TopDownSplitPane();
    splitPane.setTopComponent(historyEditor);
    splitPane.setBottomComponent(inputEditor);
    splitPane.setVerticalDividerLocation(315);
    splitPane.setResizePrimaryComponentFirst(true);
    VerticalFormFlowLayout.createDefault(formPanel).addFillableRow(splitPane);
    // A fresh ChatMediaDocumentSource supplies an empty document with the chat style sheet, into
    // which the history is written.
    MediaDocument mediaDocument = new ChatMediaDocumentSource().getMediaDocument();
    appendChatMessages(mediaDocument, loadChatMessages());
    historySource.setMediaDocument(mediaDocument);
    // The scroll is deferred until Swing has laid out and sized the new document.
    LNSwingUtilities.invokeLater(this::scrollToBottom);
    // The input starts empty, so sending is disabled until editorStateListener sees text.
    sendButton.setUsable(false);
  }

  private void appendChatMessages(MediaDocument mediaDocument, List<ReconciliationChatMessageEntryContainer> entryContainers)
  {
    for (ReconciliationChatMessageEntryContainer entryContainer : entryContainers)
    {
      final DateTime localDateTime = entryContainer.getUtc().toLocalDateTime();
      final DataFormatContext dataFormatContext = UILocaleManager.getInstance().getDataFormatContext();
      final String style;
      // Messages sent by this instance document's own reporting unit are right-aligned and all
      // others left-aligned. The master flag picks the berry-colored variant on either side.
      if (entryContainer.getSenderReportingUnitOID() == instanceDocumentNode.getObjectID())
      {
        style = entryContainer.isMasterFormatting() ? RIGHT_MASTER_STYLE_ID : "p_h_right";
      }
      else
      {
        style = entryContainer.isMasterFormatting() ? LEFT_MASTER_STYLE_ID : MediaDocumentSource.ID_P_NORMAL;
      }
      // Each message starts with a bold header of local time, date and user name, for example
      // "time - date name". The UTC timestamp is converted to local time first.
      mediaDocument.addBlock(new ParagraphBlock(style, new TextContent(
          localDateTime.getTimeOfDay().format(dataFormatContext) + " - " + localDateTime.getDate()
              .format(dataFormatContext) + " " + entryContainer.getUsername(),
          "c_strong")));

      // Each message block is copied as a new paragraph that keeps its content but takes the
      // sender style, so the original block style is dropped.
      for (MediaBlock mediaBlock : entryContainer.getMessage().getBlockChildren())
      {
        mediaDocument.addBlock(
            new ParagraphBlock(style, mediaBlock.getContentChildren()));
      }
      // An empty paragraph in the same style separates one message from the next.
      mediaDocument.addBlock(new ParagraphBlock(style));
    }
  }

  private List<ReconciliationChatMessageEntryContainer> loadChatMessages()
  {
    List<ReconciliationChatMessageEntryContainer> chatHistory = containerItems
        .getChatHistory(chatKey);
    // The cached history in the container items is used when it is not empty. An empty cache
    // causes a server read on every load, including each reload.
    if (chatHistory.isEmpty())
    {
      try
      {
        return ServletAccess.get(TaxonomyElementUploadServlet.class, lock, false).readChatHistory(
            instanceDocumentNode.getObjectID(), chatKey);
      }
      catch (ServerAccessException e)
      {
        ServerAccessUIUtil.showErrorMessage(uiContext, e);
        // After an error message is shown, the empty cached list is returned, so the history shows
        // no messages instead of failing.
        return chatHistory;
      }
    }
    return chatHistory;
  }

  private void scrollToBottom()
  {
    // changeListener is bound during field initialisation, before this field is assigned. The
    // scroll pane can also be missing before the editor is shown.
    if (historyEditor != null)
    {
      LNScrollPane scrollPane = historyEditor.getHTMLEditor().getScrollPane();
      if (scrollPane != null)
      {
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        scrollBar.setValue(scrollBar.getMaximum());
      }
    }
  }

  /**
   * The input is cleared inside the servlet call, after the write has returned. A failed send
   * therefore leaves the typed text in place for another try.
   */
  private void sendMessage()
  {
    if (!inputSource.getMediaDocument().getTextBlock().isNIL())
    {
      try
      {
        MediaDocument mediaDocument = inputSource.getMediaDocument();
        TaxonomyUserActionUtil.executeServlet(instanceDocumentNode.getWorkspaceType(),
                                              TaxonomyUserActionUtil.PleaseWaitDialogType.UPDATE_CHATDATA, uiContext, () -> {
          ServletAccess.get(TaxonomyElementUploadServlet.class, lock, false)
              .executeWritingSaveReconciliationChatData(instanceDocumentNode.getObjectID(), chatKey, mediaDocument);
          inputSource.setMediaDocument(new MediaDocument());
          return null;
        });
      }
      catch (ServerAccessException e)
      {
        ServerAccessUIUtil.showErrorMessage(uiContext, e);
      }
    }
  }

  /**
   * The history is rebuilt from scratch, not appended to, so it always matches what
   * loadChatMessages returns.
   */
  private void reloadChatMessages()
  {
    MediaDocument mediaDocument = new ChatMediaDocumentSource().getMediaDocument();
    appendChatMessages(mediaDocument, loadChatMessages());
    historySource.setMediaDocument(mediaDocument);
    scrollToBottom();
  }

  /**
   * All four registrations are reversed in unregisterListeners. The two methods must stay paired,
   * or the data model keeps calling a closed dialog.
   */
  private void registerListeners()
  {
    DataModelAccess.addDataModelListener(dataModel, this);
    historySource.addStateListener(changeListener);
    sendButton.addActionListener(sendActionListener);
    inputEditor.getHTMLEditor().addHTMLEditorStateListener(editorStateListener);
  }

  private void unregisterListeners()
  {
    DataModelAccess.removeDataModelListener(dataModel, this);
    historySource.removeStateListener(changeListener);
    sendButton.removeActionListener(sendActionListener);
    inputEditor.getHTMLEditor().removeHTMLEditorStateListener(editorStateListener);
  }

  private void markChatAsRead()
  {
    // The server is contacted only when the current node's container reports unread messages for
    // its own chat key.
    if (dataPointNode.getItems().containsUnreadMessages(dataPointNode.getChatKeyContainer()))
    {
      try
      {
        TaxonomyUserActionUtil.executeServlet(instanceDocumentNode.getWorkspaceType(),
                                              TaxonomyUserActionUtil.PleaseWaitDialogType.UPDATE_CHATDATA, uiContext, () -> {
          ServletAccess.get(TaxonomyElementUploadServlet.class, lock, false)
              .executeWritingSaveReconciliationChatIsRead(instanceDocumentNode.getObjectID(), dataPointNode.getChatKeyContainer());
          return null;
        });
      }
      catch (ServerAccessException e)
      {
        ServerAccessUIUtil.showErrorMessage(uiContext, e);
      }
    }
  }

  /**
   * Turns off file handling, the button panel, templates, paragraph styles and all structural
   * actions, leaving plain text entry for chat input.
   */
  private static final class MinimalHTMLEditorConfig implements HTMLEditorConfig
  {
    @Override
    public FileAvailability getMediaDocumentFileAvailability()
    {
      return FileAvailability.NO;
    }

    @Override
    public byte getMediaDocumentIconAvailableType()
    {
      return 0;
    }

    @Override
    public boolean shouldShowButtonsPanel()
    {
      return false;
    }

    @Override
    public TextTemplate getTextTemplate(String templateId)
    {
      return null;
    }

    @Override
    public TextTemplate showTextTemplateEditor(UIContext uiContext)
    {
      return null;
    }

    @Override
    public boolean isParagraphStylesAvailable()
    {
      return false;
    }

    @Override
    public boolean isEditDocumentPropertiesAvailableInToolbar()
    {
      return false;
    }

    @Override
    public boolean isOnlineHelpAvailableInToolbar()
    {
      return false;
    }

    @Override
    public boolean isConvertActionsAvailable()
    {
      return false;
    }

    @Override
    public boolean isAddPageBreakActionsAvailable()
    {
      return false;
    }

    @Override
    public boolean isSelectBlockActionsAvailable()
    {
      return false;
    }

    @Override
    public Set<HTMLEditorElement> getAvailableElementsToCreate()
    {
      return Collections.emptySet();
    }
  }

  private static final class ChatMediaDocumentSource extends SimpleMediaDocumentSource
  {
    @Override
    public void changedByEditor(MediaDocumentSource.EditorCallback callback)
    {
      // The editor's document is adopted only when the callback is valid. This is the only path by
      // which typed text reaches inputSource, where sendMessage reads it.
      if (callback.isValid())
      {
        mediaDocument = callback.createMediaDocument(false);
      }
    }

    // Master messages get berry-colored variants of the right and left paragraph styles
    @Override
    public void updateStyleSheet(UIScaleContext uiScaleContext)
    {
      super.updateStyleSheet(uiScaleContext);
      // The own-message style is recolored blue before the master variants are added.
      ParagraphStyle paragraphStyle = getParagraphStyle("editor", "p_h_right");
      paragraphStyle.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
      paragraphStyle = new ParagraphStyle(UIText.DE("Rechtsb\u00fcndig"),
                                          RIGHT_MASTER_STYLE_ID,
                                          true,
                                          true,
                                          null);
      // The master styles copy the margins of the base right and left styles, so master messages
      // line up with ordinary ones.
      paragraphStyle.setMargin(getParagraphStyle("editor", "p_h_right").getMargin());
      paragraphStyle.setHorizontalAlignment((byte) 3);
      paragraphStyle.setForeground(LookAndFeel.COLOR_FOREGROUND_BERRY);
      addParagraphStyle("editor", paragraphStyle);
      paragraphStyle = new ParagraphStyle(UIText.DE("Linksb\u00fcndig"),
                                          LEFT_MASTER_STYLE_ID,
                                          true,
                                          true,
                                          null);
      paragraphStyle.setMargin(getParagraphStyle("editor", "p_h_left").getMargin());
      paragraphStyle.setHorizontalAlignment((byte) 1);
      paragraphStyle.setForeground(LookAndFeel.COLOR_FOREGROUND_BERRY);
      addParagraphStyle("editor", paragraphStyle);
    }
  }
}
