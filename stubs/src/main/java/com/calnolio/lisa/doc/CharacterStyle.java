// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import java.awt.Color;

import ln.base_data.Data;

/** A character format of a style sheet: its id, colour and weight. */
public class CharacterStyle {

    private final Data name;
    private final String id;
    private Color foreground = Color.BLACK;
    private boolean bold;
    private boolean italic;

    public CharacterStyle(Data name, String id, Object base) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }
}
