// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;

/** Prints a component (scaled to the page) or draws it as an image; its settings are kept under a key. */
public abstract class AbstractAppFrameViewConfigScalablePrintHandler {

    private final String key;
    private final AppFrameViewConfig viewConfig;

    protected AbstractAppFrameViewConfigScalablePrintHandler(String key, AppFrameViewConfig viewConfig) {
        this.key = key;
        this.viewConfig = viewConfig;
    }

    public abstract PrintableComponent getPrintableComponent();

    public HeaderFooter getHeader() {
        return new HeaderFooter(true);
    }

    /** The component drawn at its preferred size. */
    public BufferedImage createImage() {
        Component component = getPrintableComponent().getPrintComponent();
        java.awt.Dimension size = component.getPreferredSize();
        component.setSize(size);
        component.doLayout();
        BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        component.printAll(g);
        g.dispose();
        return image;
    }

    /** Prints the image of the component on the printer the user chooses. */
    public void print() throws PrinterException {
        BufferedImage image = createImage();
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(getHeader().toString());
        job.setPrintable((g, format, page) -> {
            if (page > 0) {
                return java.awt.print.Printable.NO_SUCH_PAGE;
            }
            double scale = Math.min(1, Math.min(format.getImageableWidth() / image.getWidth(), format.getImageableHeight() / image.getHeight()));
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(format.getImageableX(), format.getImageableY());
            g2.scale(scale, scale);
            g2.drawImage(image, 0, 0, null);
            return java.awt.print.Printable.PAGE_EXISTS;
        });
        if (job.printDialog()) {
            job.print();
        }
    }

    public String getKey() {
        return key;
    }
}
