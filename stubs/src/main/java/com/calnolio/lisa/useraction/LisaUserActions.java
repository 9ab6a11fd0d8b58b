// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.useraction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.imageio.ImageIO;

import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExporter;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.util.print.AbstractAppFrameViewConfigScalablePrintHandler;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;

import calnolio.service.excel.ExcelVersion;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** The application's print and export actions. */
public final class LisaUserActions {

    private LisaUserActions() {
    }

    /** Prints the handler's component. */
    public static class PrintUserAction extends AbstractUserAction {

        private final AbstractAppFrameViewConfigScalablePrintHandler handler;

        public PrintUserAction(UIContext context, AbstractAppFrameViewConfigScalablePrintHandler handler, LNKeyStroke keyStroke) {
            super(UIText.DE("Drucken..."), Symbol.PRINT_16);
            this.handler = handler;
            if (keyStroke != null) {
                setAccelerator(keyStroke);
            }
        }

        @Override
        protected void execute(ActionEvent e) {
            try {
                handler.print();
            } catch (java.awt.print.PrinterException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /** Saves the handler's component as a PNG file the user chooses. */
    public static class SaveAsGraphicUserAction extends AbstractUserAction {

        private final UIContext context;
        private final AbstractAppFrameViewConfigScalablePrintHandler handler;

        public SaveAsGraphicUserAction(UIContext context, AbstractAppFrameViewConfigScalablePrintHandler handler) {
            super(UIText.DE("Als Grafik speichern..."));
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected void execute(ActionEvent e) {
            File file = LisaFileSupport.displaySaveFileChooser("Grafik.png", UIText.DE("Als Grafik speichern"), context.getXWindow());
            if (file != null) {
                try {
                    ImageIO.write(handler.createImage(), "png", file);
                } catch (java.io.IOException ex) {
                    LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Die Grafik kann nicht gespeichert werden."), UIText.GLOBAL(String.valueOf(ex.getMessage())));
                }
            }
        }
    }

    /** Copies the handler's component as an image to the clipboard. */
    public static class CopyGraphicToClipboardUserAction extends AbstractUserAction {

        private final AbstractAppFrameViewConfigScalablePrintHandler handler;

        public CopyGraphicToClipboardUserAction(UIContext context, AbstractAppFrameViewConfigScalablePrintHandler handler) {
            super(UIText.DE("Grafik in die Zwischenablage kopieren"));
            this.handler = handler;
        }

        @Override
        protected void execute(ActionEvent e) {
            java.awt.image.BufferedImage image = handler.createImage();
            if (java.awt.GraphicsEnvironment.isHeadless()) {
                return;
            }
            java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.Transferable() {
                @Override
                public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                    return new java.awt.datatransfer.DataFlavor[] {java.awt.datatransfer.DataFlavor.imageFlavor};
                }

                @Override
                public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                    return java.awt.datatransfer.DataFlavor.imageFlavor.equals(flavor);
                }

                @Override
                public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) {
                    return image;
                }
            }, null);
        }
    }

    /** Writes the export object to an Excel workbook the user chooses. */
    public static class ExportToExcelUserAction extends AbstractUserAction {

        private final UIContext context;
        private final ExcelExportObject export;

        public ExportToExcelUserAction(UIContext context, ExcelExportObject export) {
            super(UIText.DE("Nach Excel exportieren..."));
            this.context = context;
            this.export = export;
        }

        @Override
        protected void execute(ActionEvent e) {
            File file = LisaFileSupport.displaySaveFileChooser(export.getSheetName() + ".xlsx", UIText.DE("Nach Excel exportieren"), context.getXWindow());
            if (file != null) {
                try {
                    ExcelExporter.createExporter(ExcelVersion.EXCEL_2007, true).execute(new ExcelExportObject[] {export}, file, false, true);
                } catch (calnolio.service.excel.ExcelException ex) {
                    LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Der Export ist fehlgeschlagen."), UIText.GLOBAL(String.valueOf(ex.getMessage())));
                }
            }
        }
    }
}
