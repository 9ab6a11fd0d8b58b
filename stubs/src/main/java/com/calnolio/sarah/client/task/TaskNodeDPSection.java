// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.task;

import javax.swing.JLabel;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;

/** The section of a task node: its name. */
public class TaskNodeDPSection extends DPSection {

    private final JLabel name = new JLabel();

    @Override
    @SuppressWarnings("rawtypes")
    public Class getDPSectionModelClass() {
        return TaskNodeDPSectionModel.class;
    }

    @Override
    public void initDPSection() {
        add(name);
        name.setText(String.valueOf((Object) getDPSectionModel().get("name")));
    }
}
