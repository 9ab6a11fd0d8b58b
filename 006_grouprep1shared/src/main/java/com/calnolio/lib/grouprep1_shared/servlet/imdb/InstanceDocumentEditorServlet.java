/*
 * Declares the remote calls an instance document editor uses to fetch its data from a reporting
 * package or reporting unit node: user lists, conflicts, PDF export settings, export values,
 * currencies, load data, value manager setup, XBRL data and the revision string. Each method
 * carries its own method key and a read or update kind, takes node OIDs as long, and reports
 * server failures as ServerAccessException. updatePDFExportInformation is the only update call;
 * all the others are reads.
 */
package com.calnolio.lib.grouprep1_shared.servlet.imdb;

import com.calnolio.common.dom.taxonomy.container.ConflictContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentXBRLContainer;
import com.calnolio.lib.grouprep1_shared.container.LoadDataContainer;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

@Servlet(585)
public interface InstanceDocumentEditorServlet extends PackagedResponseServlet {
	/**
	 * Marked NotNull, so callers can iterate the collect users without a null check;
	 * readInstanceDocumentApproveUserList keeps the same contract for approvers.
	 */
	@Read
	@MethodKey(586)
	@NotNull
	List<UserTreeDataNode> readInstanceDocumentCollectUserList(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	@Read
	@MethodKey(587)
	@NotNull
	ConflictContainer readConflictContainer(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	@Read
	@MethodKey(588)
	@NotNull
	List<UserTreeDataNode> readInstanceDocumentApproveUserList(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	@Read
	@MethodKey(589)
	@NotNull
	PDFExportInformationContainer readPDFExportInformationContainerFromParent(final long instanceDocumentReportingPackageOID) throws ServerAccessException;

	/**
	 * Unlike the FromParent variant, this takes an object port OID plus a flag choosing whether
	 * defaults are included in the returned settings.
	 */
	@Read
	@MethodKey(6210)
	@NotNull
	PDFExportInformationContainer readPDFExportInformationContainer(final long objectPortOid, final boolean includeDefaults) throws ServerAccessException;

	/**
	 * The only write call here; settings read through either PDF read method can be edited and
	 * sent back for a reporting unit.
	 */
	@Update
	@MethodKey(6209)
	void updatePDFExportInformation(long reportingUnitOID, PDFExportInformationContainer newSettings) throws ServerAccessException;


	/**
	 * 
	 * @return Map of the dimension uuids as key and the export value as value. The uuid can not be null because of the 
	 *         nature of the export value. If the uuid is not in the provided Map then the export value of that dimension
	 *         is the one which is used in the upload process
	 */
	@Read
	@MethodKey(590)
	@NotNull
	Map<UUID, ExportValues> readExportValuesFromParent(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	@Read
	@MethodKey(591)
	boolean readIsExportIndividual(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	@Read
	@MethodKey(592)
	@NotNull
	List<InstanceDocumentCurrency> readCurrencyList(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	/**
	 * Carries no NotNull mark, unlike most reads in this interface, so the contract does not
	 * exclude a null result; the same holds for readXBRLContainer and readRevisionString.
	 */
	@Read
	@MethodKey(593)
	LoadDataContainer readLoadDataContainer(final long reportingUnitOID) throws ServerAccessException;
	
	@Read
	@MethodKey(594)
	@NotNull
	ValueManagerCreationContainer readValueManagerContainer(final long instanceDocumentReportingPackageOID) throws ServerAccessException;
	
	@Read
	@MethodKey(1834)
	InstanceDocumentXBRLContainer readXBRLContainer(final long reportingUnitParentOid) throws ServerAccessException;

	/**
	 * Shares its name with readRevisionString on InstanceDocumentCollectionServlet, but belongs to
	 * a different servlet, has its own method key and takes a reporting unit OID.
	 */
	@Read
	@MethodKey(5974)
    String readRevisionString(final long reportingUnitOID) throws ServerAccessException;
}
