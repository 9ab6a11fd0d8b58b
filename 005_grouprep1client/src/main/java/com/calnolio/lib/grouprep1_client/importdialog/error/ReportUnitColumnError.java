package com.calnolio.lib.grouprep1_client.importdialog.error;

import com.calnolio.lib.grouprep1_shared.etl.ReportUnitImportErrorType;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents an error according to a {@link ReportUnitTableEntry}. Each error is connected to a table cell. It can be overwritten which means
 * the error will not be deleted. Instead another error is added and hence the most important error will be returned. In addition to that, further parameter
 * can be stored here which will be used for creating the descriptions connected to errors
 *
 *
 */
public class ReportUnitColumnError {

   /**
    * The row index of the corresponding {@link ReportUnitTableEntry}
    */
   private final int rowIndex;

   /**
    * Parameter which should be handed over to the error description
    */
   @NotNull
   private Data errorParameter;


   /**
    * Set sorted by priority which contains all errors according to this {@link ReportUnitColumnError}
    */
   private final TreeSet<ReportUnitImportErrorType> errorTypes = new TreeSet<>(Comparator.comparingInt(ReportUnitImportErrorType::getPriority));


   /**
    * The set starts with exactly one type and nothing removes types, so it is never empty and
    * last() cannot throw.
    */
   protected ReportUnitColumnError(int rowIndex, ReportUnitImportErrorType error, @NotNull Data errorParameter) {
      this.rowIndex = rowIndex;
      this.errorTypes.add(error);
      this.errorParameter = errorParameter;
   }

   public int getRowIndex() {
      return rowIndex;
   }

   public Set<ReportUnitImportErrorType> getErrorTypes() {
      // Returns the live set. Changes made by the caller change this error.
      return errorTypes;
   }

   public void addError(ReportUnitImportErrorType error) {
      // The set compares by priority only. A type with the same priority as one already present is
      // not added.
      this.errorTypes.add(error);
   }

   public void setErrorParameter(@NotNull Data errorParameter) {
      // NIL is ignored, so an error added without a parameter keeps the parameter of an earlier
      // error for this cell.
      if(!errorParameter.isNIL()) {
         this.errorParameter = errorParameter;
      }
   }

   /**
    * Returns the most important error
    * @return the most important error
    */
   @Nullable
   public ReportUnitImportErrorType getMostImportantError() {
      // last() is the type with the highest getPriority value. For example, with priorities 1 and
      // 5, the type with 5 is returned.
      return errorTypes.last();
   }

   /**
    * Returns the description for the {@link ReportUnitTableEntry}
    * @return the description for the {@link ReportUnitTableEntry}
    */
   @NotNull
   public Data getMostImportantErrorDescription() {
      ReportUnitImportErrorType mostImportantError = getMostImportantError();
      if(mostImportantError == null){
         return Text.NIL;
      } else {
         return mostImportantError.getShortDescription(this.errorParameter);
      }
   }
}
