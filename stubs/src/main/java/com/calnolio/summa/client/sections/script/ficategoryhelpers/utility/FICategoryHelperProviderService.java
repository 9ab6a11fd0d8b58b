// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.ficategoryhelpers.utility;

import java.util.Map;
import java.util.function.BiFunction;

import calnolio.api.dashboard.fidataaccess.ExternalParameterHandler;
import calnolio.api.dashboard.fidataaccess.FICategory;

import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.summa.client.sections.fi.modelaccess.AbstractSummaFICategoryHelper;

import ln.base_data.identifier.OID;

/** A plug-in's category helpers and selection-field creators. */
@SuppressWarnings("rawtypes")
public interface FICategoryHelperProviderService {

    Map<FICategory, AbstractSummaFICategoryHelper<OID>> getFICategoryMap(FICategoryHelperOIDUtility util);

    Map<String, BiFunction<ExternalParameterHandler, Map<FICategory, AbstractSummaFICategoryHelper>, SelectionField>> getSelectionFieldCreatorMap();
    /** Stand-in internal: the category helpers of every plug-in that provides them. */
    static Map<FICategory, AbstractSummaFICategoryHelper<OID>> getAllFICategoryHelpers(FICategoryHelperOIDUtility util) {
        Map<FICategory, AbstractSummaFICategoryHelper<OID>> helpers = new java.util.EnumMap<>(FICategory.class);
        java.util.ServiceLoader.load(FICategoryHelperProviderService.class).forEach(service -> helpers.putAll(service.getFICategoryMap(util)));
        return helpers;
    }
}
