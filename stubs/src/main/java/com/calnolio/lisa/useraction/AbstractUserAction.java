// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.useraction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** A user action: its name and symbol; running it calls doExecute. */
public abstract class AbstractUserAction extends AbstractAction {

    private Data name;
    private Symbol symbol;

    protected AbstractUserAction(Data name, Symbol symbol) {
        this.name = name;
        this.symbol = symbol;
        putValue(NAME, String.valueOf(name));
    }

    protected AbstractUserAction(Data name) {
        this(name, Symbol.NIL);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        doExecute(e);
    }

    protected abstract void doExecute(ActionEvent e);

    public void executeNow(ActionEvent e) {
        doExecute(e);
    }

    public Data getName() {
        return name;
    }

    public void setName(Data name) {
        this.name = name;
        putValue(NAME, String.valueOf(name));
    }

    public Symbol getSymbol() {
        return symbol;
    }
}
