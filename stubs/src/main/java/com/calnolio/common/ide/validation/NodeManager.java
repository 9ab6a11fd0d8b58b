// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.validation;

import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import ln.base_data.i18n.UIText;

public final class NodeManager {

    private NodeManager() {
    }

    /**
     * The nodes with findings: a type the model does not know is an error, a project stored at a
     * newer language level than this one an invalid version.
     */
    public static Map<IDENode, ValidationResult> validateTree(IDEExternalAccessManager externalAccessManager, IDENode root) {
        Map<IDENode, ValidationResult> results = new LinkedHashMap<>();
        validate(root, results);
        return results;
    }

    private static void validate(IDENode node, Map<IDENode, ValidationResult> results) {
        ValidationResult result = new ValidationResult();
        if (node.getMetaInfoID() == null || IDENodeMetaInfo.getNodeMetaInfo(node.getMetaInfoID()) == null) {
            result.add(IDENodeValidationState.ERROR, UIText.DE("Unbekannter Knotentyp " + node.getMetaInfoID()));
        }
        if (node.getProperties().containsKey("languageLevel")
                && IDESerializationUtil.getProjectVersion(node.getProperties()).compareTo(IDEVersion.getCurrentVersion()) > 0) {
            result.add(IDENodeValidationState.INVALID_VERSION, UIText.DE("Neuere Sprachversion als " + IDEVersion.getCurrentVersion()));
        }
        if (!result.getValidationMessageTexts(IDENodeValidationState.ERROR).isEmpty()
                || !result.getValidationMessageTexts(IDENodeValidationState.INVALID_VERSION).isEmpty()) {
            results.put(node, result);
        }
        node.getChildren().forEach(child -> validate(child, results));
    }

    public static boolean containsNodeWithInvalidVersion(IDENode root) {
        return validateTree(null, root).values().stream()
                .anyMatch(result -> !result.getValidationMessageTexts(IDENodeValidationState.INVALID_VERSION).isEmpty());
    }
}
