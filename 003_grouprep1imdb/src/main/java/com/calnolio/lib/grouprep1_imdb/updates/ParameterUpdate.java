/*
 * Base for updates that rewrite a script node's user-defined parameters. The constructor looks up
 * the script variable handler for the wrapper's script node and model file once. apply takes the
 * parameter list from the wrapper's container, lets the subclass's processParameter change each
 * entry in place, and returns a new wrapper for the same script node built from that list.
 */
package com.calnolio.lib.grouprep1_imdb.updates;

import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.summa.database.PersistentUserDefinedParameterWrapper;
import com.calnolio.summa.database.model.script.ScriptVariableHandler;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;

import java.util.List;

import ln.base_data.other.UUID;

abstract class ParameterUpdate {

	private final PersistentUserDefinedParameterWrapper wrapper;
	private final ScriptVariableHandler scriptVariableHandler;

	ParameterUpdate(PersistentUserDefinedParameterWrapper wrapper) {
		this.wrapper = wrapper;
		scriptVariableHandler = ScriptVariableHandler.getScriptVariableHandler(
				wrapper.getScriptNode().getObjectID(),
				wrapper.getScriptNode().getScriptNodeConfig().getModelFile()
		);
	}

	public final PersistentUserDefinedParameterWrapper apply() {
		final List<DOMParameter> parameterList = wrapper.createContainer().getScriptParameterList();

		// Subclasses change the DOMParameter objects directly; the list itself is reused for the
		// result.
		parameterList.forEach(this::processParameter);

		return new PersistentUserDefinedParameterWrapper(wrapper.getScriptNode(), parameterList);
	}

	abstract void processParameter(DOMParameter parameter);

	ScriptElement resolveParameterElement(DOMParameter parameter) {
		// A parameter's element is found through its variable ID in the script held by the
		// handler.
		return getScriptElement(parameter.getVariableID());
	}

	ScriptElement getScriptElement(UUID id) {
		return scriptVariableHandler.getScript().getVariable(id);
	}
}
