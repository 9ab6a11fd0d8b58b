// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.sections.folder;

import java.awt.FlowLayout;

import javax.swing.JLabel;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;

/** A folder's panel: its name. */
public class FolderDPSection extends NonScrollingDPSection {

    private final JLabel name = new JLabel();

    public FolderDPSection() {
        setLayout(new FlowLayout(FlowLayout.LEADING));
        add(new JLabel("Ordner:"));
        add(name);
    }

    @Override
    public void initDPSection() {
        name.setText(String.valueOf((Object) model.get("name")));
    }
}
