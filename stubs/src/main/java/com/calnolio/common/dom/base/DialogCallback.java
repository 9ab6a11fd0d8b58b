// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

/** Told how a DOM dialog ends; canCommit may keep it open. */
public interface DialogCallback<C> {

    void dialogCanceled();

    void dialogCommitted();

    boolean canCommit(C context);
}
