// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

/** A bulleted or numbered list. */
public class ListBlock implements MediaBlock {

    private final boolean numbered;
    private final List<ListBulletBlock> bullets = new ArrayList<>();

    public ListBlock(boolean numbered) {
        this.numbered = numbered;
    }

    public void addBullet(ListBulletBlock bullet) {
        bullets.add(bullet);
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append(numbered ? "<ol>" : "<ul>");
        bullets.forEach(b -> b.appendHTML(html));
        html.append(numbered ? "</ol>" : "</ul>");
    }
}
