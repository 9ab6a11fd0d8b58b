/*
 * Shows one HTML editor bound to the MediaDocument stored under the "keyDescription" key of a
 * PanelModel. The nested document source adapts the model to the editor: it reads the document
 * from the model and writes valid editor changes back. It also relays model property changes to
 * the editor, muting them while it writes itself. Embedded files are fetched through a server
 * download key and the file download service, images through DescriptionImageSource and the access
 * bridge. Hyperlinks clicked in the editor are opened through the UI controller's hyperlink user
 * action.
 */
package com.calnolio.lib.grouprep1_client.task;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.embedded.MediaDocumentImage;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.EnumSet;
import java.util.Set;

public class DescriptionPanel extends InnerFormPanel {
    /**
     * Key under which the document is read and written in the PanelModel.
     * HTMLEditorDialogCreator.setData stores its value under this same key.
     */
    public static final String DESCRIPTION = "keyDescription"; //$NON-NLS-1$

    private final EditableHTMLEditor editor;

    public DescriptionPanel(UIContext uiContext, PanelModel panelModel) {
        // This one object serves as both the editor's document source and its HTMLEditorConfig, as
        // the constructor call below shows.
        DescriptionDocumentSource documentSource = new DescriptionDocumentSource(panelModel, DESCRIPTION);
        documentSource.setHyperlinkHandler(new MediaDocumentSourceHyperlinkHandler() {
            @Override
            public boolean isHyperlinkNavigationAvailable() {
                return true;
            }

            @Override
            public void handleHyperlink(UIContext ui, String hyperlink) {
                // Uses the context of the currently active UI container, not the ui argument the
                // editor passes in.
                UIContext currentUIContext = UIController.getInstance()
                        .getCurrentUIContainer()
                        .getUIContext();
                AbstractUserAction userAction = UIController.getInstance()
                        .createOpenHyperlinkUserAction(currentUIContext,
                                hyperlink, false);
                // createOpenHyperlinkUserAction may yield null, for example when no action matches
                // the link. In that case the click does nothing.
                if (userAction != null) {
                    userAction.executeNow(null);
                }
            }
        });

        this.editor = new EditableHTMLEditor(uiContext, documentSource,
                documentSource);
        this.editor.setUsable(true);
        buildLayout();
    }

    private void buildLayout() {
        // A single cell at 0,0 fills both directions, and column 0 and row 0 take any spare space,
        // so the editor grows with the panel.
        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, editor, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }

    private static SarahAccessBridge getSarahAccessBridge() {
        // Runs SarahAccessBridge.getInstance inside doPrivileged, so the lookup is checked only
        // against this class's permissions.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private static final class DescriptionDocumentSource extends AbstractMediaDocumentSource
            implements HTMLEditorConfig {
        private final PanelModel model;
        private final String key;
        /**
         * Cleared only while changedByEditor writes to the model, so the editor is not told about
         * a change it produced itself.
         */
        private boolean notifyChanges = true;

        private DescriptionDocumentSource(PanelModel model, String key) {
            this.model = model;
            this.key = key;
            // The listener reacts to every property change of the model, whatever key changed, and
            // re-announces the document source.
            model.getPropertyChangeFacade().addPropertyChangeListener(e -> {
                if (notifyChanges) {
                    fireDocumentSourceChanged();
                }
            });
            fireDocumentSourceChanged();
        }

        @Override
        public MediaDocument getMediaDocument() {
            // Casts whatever is stored under the key. Null passes through, while a value of
            // another type would throw ClassCastException.
            return (MediaDocument) model.get(key);
        }

        @Override
        public void changedByEditor(MediaDocumentSource.EditorCallback editorCallback) {
            // An invalid callback is ignored, and the model keeps its previous document.
            if (editorCallback.isValid()) {
                notifyChanges = false;
                // model.set fires a property change. With notifyChanges false, the listener above
                // does not echo it back to the editor.
                model.set(key, editorCallback.createMediaDocument(false));
                notifyChanges = true;
            }
        }

        @Override
        public boolean isFatObjectsAllowed() {
            return true;
        }

        @Override
        public void loadAsynchronously(MediaDocumentFile file, File destinationFile,
                FileLoaderObserver loaderObserver) {
            try {
                // The download uses the synchronous service call, and succeeded is reported only
                // after it returns.
                final MiscServlet servlet = ServletAccess.get(MiscServlet.class);
                // The server turns the model file name, original name and original size into a
                // download key. This local key shadows the field holding the model key.
                final String key = servlet.readDownloadKey(file.getModelFileName(), file.getOriginalFileName(),
                        file.getOriginalFileSize());
                getSarahAccessBridge().getFileDownloadService().downloadFromServerSynchronously(loaderObserver.getUIContext(), key, destinationFile, true);
                loaderObserver.succeeded(destinationFile);

            } catch (ServerAccessException e) {
                // Server errors are shown to the user and also reported to the observer, wrapped
                // in an IOException with the same message. A plain IOException (catch below) goes
                // only to the observer, with no dialog.
                ServerAccessUIUtil.showErrorMessage(loaderObserver.getUIContext(), e);
                loaderObserver.failed(new IOException(e.getMessage()));
            } catch (IOException e) {
                loaderObserver.failed(e);
            }
        }

        @Override
        public void loadAsynchronously(AbstractMediaDocumentImage image) {
            // Only stored MediaDocumentImage instances can be loaded. Any other image kind throws,
            // as the message says, because references are not allowed.
            if (image instanceof MediaDocumentImage) {
                load(new DescriptionImageSource((MediaDocumentImage) image), image);
            } else {
                throw new UnsupportedOperationException("No references allowed!"); //$NON-NLS-1$
            }
        }

        @Override
        public FileAvailability getMediaDocumentFileAvailability() {
            return FileAvailability.YES_LOAD_NOW_AUTOMATICALLY;
        }

        @Override
        public byte getMediaDocumentIconAvailableType() {
            return 3;
        }

        @Override
        public Set<HTMLEditorElement> getAvailableElementsToCreate() {
            final EnumSet allPossible = EnumSet.allOf(HTMLEditorElement.class);
            allPossible.remove(HTMLEditorElement.TEXT_TEMPLATE);
            allPossible.remove(HTMLEditorElement.DOT);
            allPossible.remove(HTMLEditorElement.TODO);
            return allPossible;
        }

        @Override
        public boolean shouldShowButtonsPanel() {
            return true;
        }

        @Override
        public TextTemplate getTextTemplate(String templateName) {
            return null;
        }

        @Override
        public TextTemplate showTextTemplateEditor(UIContext uiContext) {
            return null;
        }
    }

    /**
     * Loads one embedded image's bytes from the server, identified by its model file name and
     * checksum.
     */
    private static class DescriptionImageSource implements AbstractMediaDocumentSource.ImageSource {
        private MediaDocumentImage image;

        private DescriptionImageSource(MediaDocumentImage image) {
            this.image = image;
        }

        @Override
        public byte[] load() {
            final String modelFileName = image.getModelFileName();
            final String checksum = image.getChecksum();

            return getSarahAccessBridge().getImage(modelFileName, checksum);
        }
    }

}
