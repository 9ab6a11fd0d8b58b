package com.calnolio.lib.grouprep1_client.importdialog.error;

import com.calnolio.lib.grouprep1_shared.etl.ReportUnitImportErrorType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List which is used to collect different errors connected to {@link com.calnolio.lib.grouprep1_client.importdialog.ReportUnitTableEntry}'s
 *
 *
 */
public class ErrorList {

   /**
    * Constant String which represents a column key for all errors according to a multi dimensional (List of fieldIDs) import
    */
   private static final String MULTI_DIMENSION_ERROR_COLUMN = "__multiDimensionErrorColumn";
   /**
    * Constant String which represents a column key for all errors according to a detail outline import
    */
   private static final String DETAIL_OUTLINE_ERROR_COLUMN = "__detailOutlineErrorColumn";
   /**
    * Map which connects for each row index a map from column key to the corresponding {@link ReportUnitColumnError}
    * (for multi dimensional and detail outline use constant column keys {@link ErrorList#MULTI_DIMENSION_ERROR_COLUMN} and {@link ErrorList#DETAIL_OUTLINE_ERROR_COLUMN})
    */
   private Map<Integer, Map<String, ReportUnitColumnError>> columnErrors = new HashMap<>();
   /**
    * Map which represents a row index as a key and a boolean indicates if for the corresponding row contains a critical error
    */
   private Map<Integer, Boolean> criticalRowIndices = new HashMap<>();
   /**
    * States if the whole errorList contains an IC relevant warning
    */
   private boolean icRelevantWarning;

   /**
    * Indicator if this list contains errors or not
    */
   private boolean hasErrors;

   /**
    * Add an error and corresponding row, column and description without stored parameters for this column
    *
    * @param rowIndex row which contains the error
    * @param columnKey column key which contains the error
    * @param errorType error which occurred
    */
   public void addColumnError(int rowIndex, String columnKey, ReportUnitImportErrorType errorType) {
      // Passes Text.NIL as the parameter. If the cell already has an error, its earlier parameter
      // is kept, because setErrorParameter ignores NIL.
      addColumnError(rowIndex, columnKey, errorType, Text.NIL);
   }

   /**
    * Add an error occurred by multi dimensional import and corresponding row
    *
    * @param rowIndex row index which contains the error
    */
   public void addMultiDimensionError(int rowIndex) {
      // Uses a fixed column key, so every multi-dimension error of a row lands in one
      // ReportUnitColumnError that no real column key can collide with.
      addColumnError(rowIndex, MULTI_DIMENSION_ERROR_COLUMN, ReportUnitImportErrorType.MULTI_DIMENSIONAL_ERROR);
   }

   /**
    * Add an error occurred by detail outline import and corresponding row
    *
    * @param rowIndex row index which contains the error
    */
   public void addDetailOutlineError(int rowIndex){
      // Uses a fixed column key, so every detail outline error of a row lands in one
      // ReportUnitColumnError, kept apart from real column keys.
      addColumnError(rowIndex, DETAIL_OUTLINE_ERROR_COLUMN, ReportUnitImportErrorType.DETAIL_OUTLINE_ERROR);
   }

   /**
    * Add an error and corresponding row, column and description with stored parameter for this column
    *
    * @param rowIndex    row which contains the error
    * @param columnKey   column key which contains the error
    * @param errorType   error which occurred
    * @param errorParameter parameter which is used for the error description
    */
   public void addColumnError(int rowIndex, String columnKey, ReportUnitImportErrorType errorType, @NotNull Data errorParameter) {
      /*
       * Add error
       */
      Map<String, ReportUnitColumnError> errorMap = columnErrors.get(rowIndex);
      // This flag is sticky. Once any IC-relevant type is added, it stays true, since nothing in
      // this class resets it.
      this.icRelevantWarning |= errorType.isIcRelevant();

      /*
        Set hasErrors true
       */
      hasErrors = true;

      // The per-row map is created on the first error for that row, so a row without errors has no
      // map at all.
      if (errorMap == null) {
         errorMap = new HashMap<>();
         columnErrors.put(rowIndex, errorMap);
      }


      // A second error for the same cell does not replace the first. The types accumulate and the
      // highest priority one is reported. The parameter is replaced only when the new one is not
      // NIL.
      ReportUnitColumnError reportUnitError = errorMap.get(columnKey);
      if (reportUnitError == null) {
         errorMap.put(columnKey, new ReportUnitColumnError(rowIndex, errorType, errorParameter));
      } else {
         reportUnitError.addError(errorType);
         reportUnitError.setErrorParameter(errorParameter);
      }

      /*
       * Store a critical error (regardless of column)
       */
      if (errorType.isCritical()) {
         // Only critical errors create an entry here, and the stored value is always true. Callers
         // test the presence of the key, not the value.
         this.criticalRowIndices.put(rowIndex, errorType.isCritical());
      }
   }

   /**
    * Returns the highest priority {@link ReportUnitImportErrorType} from {@link ErrorList} according to the indices
    *
    * @param rowIndex  row index
    * @param columnKey column key
    * @return the highest priority {@link ReportUnitImportErrorType}
    */
   @Nullable
   public ReportUnitImportErrorType getHighestColumnError(int rowIndex, String columnKey) {
      Map<String, ReportUnitColumnError> errorMap = this.columnErrors.get(rowIndex);
      if (errorMap != null) {
         ReportUnitColumnError reportUnitColumnError = errorMap.get(columnKey);
         if(reportUnitColumnError != null) {
            return reportUnitColumnError.getMostImportantError();
         }
      }

      return null;
   }

   /**
    * Returns true, if this report unit data contains a critical error for the corresponding row and column index. Otherwise returns false
    *
    * @param rowIndex  row index
    * @param columnKey column key
    * @return true, if report unit data contains a crucial error for the corresponding row and column index. Otherwise returns false
    */
   public boolean hasCriticalColumnError(int rowIndex, String columnKey) {
      // Only the highest-priority type of the cell is checked. A critical type with lower priority
      // than a non-critical one does not count here, although hasCriticalRowError still reports
      // it.
      ReportUnitImportErrorType highestError = getHighestColumnError(rowIndex, columnKey);

      if (highestError != null) {
         return highestError.isCritical();
      } else {
         return false;
      }
   }

   /**
    * Returns true, if this report unit data contains a critical error for the row index. Otherwise returns false
    *
    * @param rowIndex row index
    * @return true, if this report unit data contains a critical error for the row index. Otherwise returns false
    */
   public boolean hasCriticalRowError(int rowIndex) {
      // A row counts as critical if any column ever received a critical type, whatever that
      // column's highest-priority type is now.
      return criticalRowIndices.containsKey(rowIndex);
   }

   /**
    * Returns true, if the errorList contains any critical error for any row
    *
    * @return true, if the errorList contains any critical error
    */
   public boolean hasCriticalError(){
      // True as soon as any critical error was added for any row.
      return !criticalRowIndices.isEmpty();
   }

   public boolean hasIcRelevantWarning() {
      return icRelevantWarning;
   }

   /**
    * Returns the whole map which maps the column keys to the corresponding errors
    *
    * @param rowIndex row index
    * @return the whole map which maps the column keys to the corresponding errors
    */
   @Nullable
   public Map<String, ReportUnitColumnError> getColumnErrorAndWarning(int rowIndex) {
      Map<String, ReportUnitColumnError> stringReportUnitErrorMap = columnErrors.get(rowIndex);
      // Callers get null instead of an empty map, so a null check is enough to mean "no errors in
      // this row".
      if (stringReportUnitErrorMap != null && !stringReportUnitErrorMap.isEmpty()) {
         return stringReportUnitErrorMap;
      } else {
         return null;
      }
   }

   /**
    * Returns the {@link ReportUnitColumnError}, which is connected to the row and column index
    *
    * @param rowIndex  row index
    * @param columnKey column key
    * @return the {@link ReportUnitColumnError}, which is connected to the row and column index
    */
   public ReportUnitColumnError getColumnError(int rowIndex, String columnKey) {
      Map<String, ReportUnitColumnError> stringReportUnitErrorMap = columnErrors.get(rowIndex);
      if (stringReportUnitErrorMap != null) {
         return stringReportUnitErrorMap.get(columnKey);
      } else {
         return null;
      }
   }

   /**
    * Returns true, if this error list contains no errors
    * @return true, if this error list contains no errors
    */
   public boolean isEmpty() {
      // Set by every add call and never reset, so a list is empty only if nothing was ever added.
      return !hasErrors;
   }

   /**
    * Returns true, if this error list contains an error for the row which was caused by a multi dimensional import
    * @return true, if this error list contains an error for the row which was caused by a multi dimensional import
    */
   public boolean hasMultiDimensionError(int rowIndex){
      Map<String, ReportUnitColumnError> columnErrorAndWarning = getColumnErrorAndWarning(rowIndex);
      if(columnErrorAndWarning == null) {
         return false;
      } else {
         // Scans all columns of the row, not just the multi-dimension column, so the type is found
         // wherever it was added.
         for (ReportUnitColumnError reportUnitColumnError : columnErrorAndWarning.values()) {
            Set<ReportUnitImportErrorType> errorTypes = reportUnitColumnError.getErrorTypes();

            for (ReportUnitImportErrorType errorType : errorTypes) {
               if(errorType == ReportUnitImportErrorType.MULTI_DIMENSIONAL_ERROR) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Returns true, if this error list contains an error for the row which was caused by a detail outline import
    * @return true, if this error list contains an error for the row which was caused by a detail outline import
    */
   public boolean hasDetailOutlineError(int rowIndex){
      Map<String, ReportUnitColumnError> columnErrorAndWarning = getColumnErrorAndWarning(rowIndex);
      if(columnErrorAndWarning == null){
         return false;
      } else {
         for (ReportUnitColumnError columnError : columnErrorAndWarning.values()) {
            Set<ReportUnitImportErrorType> errorTypes = columnError.getErrorTypes();
            // The set is ordered by priority, so contains matches any type whose priority equals
            // that of DETAIL_OUTLINE_ERROR.
            if(errorTypes.contains(ReportUnitImportErrorType.DETAIL_OUTLINE_ERROR)){
               return true;
            }
         }
      }

      return false;
   }
}
