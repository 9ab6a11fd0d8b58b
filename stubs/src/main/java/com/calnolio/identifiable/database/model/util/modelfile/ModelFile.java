// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.util.modelfile;

import java.io.Serializable;
import java.util.Base64;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/** A file kept in the model: its name and content. */
public final class ModelFile implements Serializable {

    private final String fileName;
    private final byte[] content;

    public ModelFile(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content.clone();
    }

    public ModelFile(LNElement element) {
        this(XMLUtil.getString(element, "fileName"), Base64.getDecoder().decode(XMLUtil.getString(element, "content")));
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content.clone();
    }

    public LNElement getXMLElement(String name) {
        LNElement element = new LNElement(name);
        element.setAttribute("fileName", fileName);
        element.setAttribute("content", Base64.getEncoder().encodeToString(content));
        return element;
    }
}
