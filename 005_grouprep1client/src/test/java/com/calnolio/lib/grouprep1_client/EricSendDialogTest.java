package com.calnolio.lib.grouprep1_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/**
 * G16: the send dialog of a report unit writes its XBRL document and has it validated by the e-filing
 * service (a stand-in on this machine that answers as ERiC does).
 */
class EricSendDialogTest {

    private ServerSocket eric;

    @AfterEach
    void tearDown() {
        HeadlessUser.set(null);
        System.clearProperty("calnolio.ericHost");
        if (eric != null) {
            try {
                eric.close();
            } catch (java.io.IOException e) {
                // already closed
            }
        }
    }

    @Test
    void xbrlOfTheReportUnitIsValidatedByTheService() throws Exception {
        Map<String, String> received = new HashMap<>();
        eric = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread service = new Thread(() -> {
            try (Socket socket = eric.accept()) {
                Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(readBody(socket.getInputStream()))).getDocumentElement();
                for (String name : new String[]{"command", "version", "data", "dataSupplier"}) {
                    received.put(name, request.getAttribute(name));
                }
                String answer = "<EricResponse ericReturnCode=\"0\" ericLog=\"" + base64("Validierung ok") + "\"/>";
                byte[] body = ("<ERIC_RESPONSE><ERIC_XML>" + base64(answer) + "</ERIC_XML></ERIC_RESPONSE>").getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (Exception e) {
                received.put("failure", String.valueOf(e));
            }
        });
        service.setDaemon(true);
        service.start();
        System.setProperty("calnolio.ericHost", "http://127.0.0.1:" + eric.getLocalPort() + "/eric");

        // The stand-in's licence allows no report unit in an e-balance book, so the unit is one of a
        // group-reporting book, with the e-balance taxonomy's elements it needs.
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        book.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.book);
            collection.setEricVersion("2024");
            DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            NamespaceRootElement namespaces = taxonomy.getChildByClassType(NamespaceRootElement.class);
            NamespaceElement gaap = new NamespaceElement();
            namespaces.addChild(context, gaap);
            gaap.getEditController().setValue(null, "keyPrefix", "de-gaap-ci");
            gaap.getEditController().setValue(null, "keyNamespace", "http://www.xbrl.de/taxonomies/de-gaap-ci-2020-04-01");
            ConceptRootElement concepts = taxonomy.getChildByClassType(ConceptRootElement.class);
            TaxonomyContainerElement balanceSheet = new TaxonomyContainerElement();
            concepts.addChild(context, balanceSheet);
            balanceSheet.setIdentifier(context, "LN_Bilanz");
            balanceSheet.getEditController().setValue(null, "keyNamespaceElement", gaap);
            ConceptElement assets = new ConceptElement();
            assets.getEditController().setValue(null, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
            balanceSheet.addChild(context, assets);
            assets.setIdentifier(context, "bs.ass");
            TestBook.concept(concepts, "genInfo.report.period.fiscalYearBegin", DataType.DATE, context);
            TestBook.concept(concepts, "genInfo.report.period.fiscalYearEnd", DataType.DATE, context);
            TestBook.concept(concepts, "genInfo.company.id.idNo.type.companyId.ST13", DataType.SINGLE_LINE_TEXT, context);
            TestBook.concept(concepts, "genInfo.company.id.name", DataType.SINGLE_LINE_TEXT, context);
            collection.storeTaxonomy(taxonomy, false);
            return null;
        });
        book.importFacts("ReportUnitID\tFieldID\tValue", book.mother + "\tbs.ass\t1000", book.mother + "\tgenInfo.report.period.fiscalYearBegin\t01.01.2024",
                book.mother + "\tgenInfo.report.period.fiscalYearEnd\t31.12.2024", book.mother + "\tgenInfo.company.id.idNo.type.companyId.ST13\t5133081508159",
                book.mother + "\tgenInfo.company.id.name\tMutter AG");

        // "Validieren" is chosen when the dialog opens; the user starts it
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                ((XDialog) question).commit();
            }
            return null;
        });
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) book.servlet.readTaxonomyElement(book.mother);
        EricSendDialog.ShowResult result = EricSendDialog.showDialog(book.ui, unit);

        assertTrue(result.getResult().isSuccess());
        assertEquals("Validierung ok", result.getResult().getLog());
        assertEquals("VALIDATE", received.get("command"));
        assertEquals("2024", received.get("version"));
        assertEquals("Mutter AG", received.get("dataSupplier"));
        Element xbrl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(Base64.getDecoder().decode(received.get("data")))).getDocumentElement();
        Element fact = (Element) xbrl.getElementsByTagName("de-gaap-ci:bs.ass").item(0);
        assertEquals("1000.00", fact.getTextContent());
        assertEquals("EUR", fact.getAttribute("unitRef"));
        assertTrue(new String(Base64.getDecoder().decode(received.get("data")), "ISO-8859-15").contains("5133081508159"));
    }

    /** The body of an HTTP request (by its Content-Length). */
    private static byte[] readBody(InputStream in) throws java.io.IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        int length = 0;
        for (String line : head.toString().split("\r\n")) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring("content-length:".length()).trim());
            }
        }
        return in.readNBytes(length);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
