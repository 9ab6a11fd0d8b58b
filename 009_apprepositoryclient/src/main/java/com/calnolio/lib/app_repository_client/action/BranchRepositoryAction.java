package com.calnolio.lib.app_repository_client.action;

import com.calnolio.common.ide.conflicts.ResolutionPoint;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.lib.app_repository_client.branch.BranchDPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.servlet.Lock;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * An Action to be executed in the context of a branch repository. Implements the
 * Methods {@link #executeServletAccess(Lock, ServerAccessCall)}, {@link #handleResult(IDECommitResult)} 
 * and its sub-methods.
 */
abstract class BranchRepositoryAction extends AbstractRepositoryAction {

	/**
	 * The title of the error messages shown by this Action.
	 */
	private final UIText errorTitle;
	
	/**
	 * Constructor.
	 * 
	 * @param section
	 *            the section the Action runs in, must not be null.
	 * @param errorTitle
	 *            The title of the error display, if the servlet access fails
	 */
	protected BranchRepositoryAction(DPSection section, @NotNull UIText errorTitle) {
		super(section);
		
		// Like the base class check, this assert is only evaluated when assertions are enabled.
		assert section instanceof BranchDPSection;
		this.errorTitle = errorTitle;
	}

	/**
	 * Executes the given {@link ServerAccessCall} and returns its result, or
	 * null, if the servlet access failed.
	 * 
	 * @param lock
	 *            the {@link Lock} under which the servlet call is executed
	 * @param servletAccess
	 *            the {@link ServerAccessCall} to execute
	 * @return The {@link IDECommitResult} returned by the call, or null, if a
	 *         {@link ServerAccessException} occurred
	 */
	protected IDECommitResult executeServletAccess(@NotNull Lock lock, @NotNull ServerAccessCall<IDECommitResult> servletAccess) {

		try {
			return servletAccess.call();

		} catch (ServerAccessException e) {
			// This releases every object held by this lock, not only the repository node. Callers
			// then receive null.
			lock.unlockAllObjects();
			showErrorWithException(errorTitle, e);
			return null;
		}
	}

	/**
	 * @return The OID of the parent Repository
	 */
	protected Long getParentRepositoryOID() {
		// The model value must be a Long, otherwise the cast throws ClassCastException.
		return (Long) getDPSectionModel().get("parentRepository");
	}
	
	/**
	 * Handles the given {@link IDECommitResult}, by showing an error message or
	 * a success message, depending on the successfulness of the commit.
	 * 
	 * @param commitResult
	 *            The CommitResult to handle
	 */
	protected void handleResult(IDECommitResult commitResult) {
		// A null result means the servlet access already failed and was reported, so nothing more
		// is shown.
		if (commitResult != null) {

			if (commitResult.wasSuccessful()) {
				LNOptionPane.showInformationMessage(getContext().getXWindow(), Text.NIL, UIText.DE("Die Aktion wurde erfolgreich ausgef\u00fchrt."));
			} else {
				switch (commitResult.getErrorCode()) {
				case CONFLICTS:

					// Each conflicting chip is formatted by formatConflict, and chips are
					// separated by a blank line.
					showErrorMessage(errorTitle, TextBlock
							.safeValueOf(commitResult.getResolutionPoints().entrySet().stream().map(this::formatConflict)
									.collect(Collectors.joining("\n\n"))));

					break;
				case ERROR:
				case UNNECESSARY_UPDATE:
				case WRONG_REVISION:

					showErrorMessage(errorTitle, commitResult.getErrorMessage());

					break;
				// Any other error code ends without a message.
				default:
					break;
				}
			}
		}
	}

	/**
	 * Formats the ResolutionPoints set for a chip.
	 * 
	 * @param entry
	 *            The collection of conflicts for a chip, represented as a
	 *            {@link Map.Entry}, mapping the {@link UUID} of the chip to a
	 *            collection of {@link ResolutionPoint}
	 * @return The created string
	 */
	private String formatConflict(Map.Entry<UUID, Collection<ResolutionPoint>> entry) {
		
		// For key A with points p1 and p2 this yields "A:\np1\n\t* p2\n". An empty collection
		// yields "A:\n\n".
		return entry.getKey().stringValue() + entry.getValue().stream().map(ResolutionPoint::toString)
				.collect(Collectors.joining("\n\t* ", ":\n", "\n"));
	}

}
