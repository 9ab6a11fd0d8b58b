package com.calnolio.lib.grouprep1_client.importdialog.error;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Class which stores for each row fieldIDs
 * Note: FieldKeys are identified by a document UUID and a UUID-Array
 * Multi dimensional fields are identified by the optional int index
 *
 *
 */
public class RowSourceFieldCache {

   /**
    * Separator which is used in order to split the value up into several fieldIDs
    */
   public final static String FIELD_ID_SEPARATOR = "_FieldIDSeparator_";

   /**
    * Map which stores for each row (technical ID as key) field id's of the columns
    */
   private Map<CacheKey, FieldIdEntry> fieldIdEntries = new HashMap<>();

   /**
    * Helper method
    *
    * Sets or adds a new fieldID
    *
    * @param rowID     techical row id
    * @param document  document part of the FieldKey
    * @param combination combination part of the FieldKey
    * @param fieldID  fieldID which can be stored in combination with a fieldKey
    * @return the {@link FieldIdEntry}
    */
   public FieldIdEntry setOrAddField(long rowID, UUID document, UUID[] combination, String fieldID) {
      // Index -1 marks a single-dimension field. The same row, document and combination with index
      // 0 is a separate entry.
      return setOrAddField(rowID, document, combination, -1, fieldID);
   }

   /**
    * Helper method
    *
    * Sets or adds a new fieldID
    *
    * @param rowID     techical row id
    * @param document  document part of the FieldKey
    * @param combination combination part of the FieldKey
    * @param index     index of multi dimensional field
    * @param fieldID  fieldID which can be stored in combination with a fieldKey
    * @return the {@link FieldIdEntry}
    */
   public FieldIdEntry setOrAddField(long rowID, UUID document, UUID[] combination, int index, String fieldID) {
      // The key compares the combination array by content, so a fresh array with the same UUIDs
      // finds the existing entry.
      CacheKey cacheKey = new CacheKey(rowID, document, combination, index);
      FieldIdEntry fieldIdEntry = fieldIdEntries.get(cacheKey);

      if (fieldIdEntry == null) {
         // The first fieldID becomes the one returned by getSourceField. Later IDs for the same
         // key are only appended to the list.
         fieldIdEntry = new FieldIdEntry(fieldID);
         fieldIdEntries.put(cacheKey, fieldIdEntry);
      } else {
         fieldIdEntry.addFurtherFieldID(fieldID);
      }

      return fieldIdEntry;
   }


   /**
    * Returns all fieldIDs (one for single dimension and more than one for multi dimensions)
    * Multiple fieldIDs will be separated by {@link RowSourceFieldCache#FIELD_ID_SEPARATOR}
    *
    * @param rowID     techical row id
    * @param document  document part of the FieldKey
    * @param combination combination part of the FieldKey
    * @return all fieldIDs (one for single dimension and more than one for multi dimensions)
    */
   public String getSourceFields(long rowID, UUID document, UUID[] combination) {
      return getSourceFields(rowID, document, combination, -1);
   }

   /**
    * Returns all fieldIDs for the corresponding index (one for single dimension and more than one for multi dimensions)
    * Multiple fieldIDs will be separated by {@link RowSourceFieldCache#FIELD_ID_SEPARATOR}
    *
    * @param rowID     techical row id
    * @param document  document part of the FieldKey
    * @param combination combination part of the FieldKey
    * @param index index of the multi dimension in order to identify a subfield of all fieldIDs
    * @return all fieldIDs for the corresponding index (one for single dimension and more than one for multi dimensions)
    */
   public String getSourceFields(long rowID, UUID document, UUID[] combination, int index) {
      CacheKey cacheKey = new CacheKey(rowID, document, combination, index);
      FieldIdEntry fieldIdEntry = fieldIdEntries.get(cacheKey);

      // Requires an entry for this key. If none was added, fieldIdEntry is null and this throws
      // NullPointerException.
      return fieldIdEntry.getAllFieldIDsString();
   }

   /**
    * Returns the fieldID which was first stored for a single dimension field
    *
    * @param rowID     techical row id
    * @param document  document part of the FieldKey
    * @param combination combination part of the FieldKey
    * @return the fieldID which was first stored for a single dimension field
    */
   public String getSourceField(Long rowID, UUID document, UUID[] combination) {
      return getSourceField(rowID, document, combination, -1);
   }


   /**
    * Returns the fieldID which was first stored for a multi dimension field at the given index
    *
    * @param rowID     techical row id
    * @param document  document part of the FieldKey
    * @param combination combination part of the FieldKey
    * @param index index of the multi dimension
    * @return the fieldID which was first stored for a multi dimension field at the given index
    */
   public String getSourceField(Long rowID, UUID document, UUID[] combination, int index) {
      CacheKey cacheKey = new CacheKey(rowID, document, combination, index);
      FieldIdEntry fieldIdEntry = fieldIdEntries.get(cacheKey);

      // Requires an entry for this key. If none was added, this throws NullPointerException.
      return fieldIdEntry.getFieldID();
   }

   /**
    * Entry which is used as a map key.
    * equals and hashCode compare all attributes
    */
   private class CacheKey {
      /**
       * Technical row id
       */
      private long rowId;
      /**
       * Document part of the FieldKey
       */
      private UUID uuid;
      /**
       * Combination part of the FieldKey
       */
      private UUID[] uuids;
      /**
       * Index of multi dimensional field
       */
      private int index = -1;

      public CacheKey(long rowId, UUID uuid, UUID[] uuids, int index) {
         this.rowId = rowId;
         this.uuid = uuid;
         this.uuids = uuids;
         this.index = index;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }

         if (!(o instanceof CacheKey)) {
            return false;
         }

         CacheKey cacheKey = (CacheKey) o;
         // Arrays.equals compares the combination element by element, not by reference.
         return rowId == cacheKey.rowId &&
                 index == cacheKey.index &&
                 Objects.equals(uuid, cacheKey.uuid) &&
                 Arrays.equals(uuids, cacheKey.uuids);
      }

      @Override
      public int hashCode() {

         // The hash includes the content hash of the array, to match equals. The array is stored
         // by reference, so changing it after insertion breaks lookups of that entry.
         int result = Objects.hash(rowId, uuid, index);
         result = 31 * result + Arrays.hashCode(uuids);
         return result;
      }
   }

   /**
    * Each {@link FieldIdEntry} can store multiple fieldIDs
    * Helper class to store field IDs
    */
   private class FieldIdEntry {
      /**
       * The fieldID which was set when this entry was created
       */
      private String fieldID;
      /**
       * All fieldIDs incl. the current one are collected in a list
       */
      private List<String> fieldIDs = new ArrayList<>();


      /**
       * Sets the current fieldID
       * @param fieldID the current fieldID
       */
      public FieldIdEntry(String fieldID){
         setFieldID(fieldID);
      }


      /**
       * Adds a further fieldID to the total list
       * @param fieldID further fieldID, ignored if null
       */
      public void addFurtherFieldID(@Nullable String fieldID) {
         addFieldID(fieldID);
      }


      /**
       * Returns the current fieldID
       * @return the current fieldID
       */
      @Nullable
      public String getFieldID() {
         return fieldID;
      }

      /**
       * Returns all existing fieldIDs in a assembled string with the separator {@link RowSourceFieldCache#FIELD_ID_SEPARATOR}
       * @return all existing fieldIDs in a assembled string
       */
      public String getAllFieldIDsString() {
         // For IDs "A" and "B" this yields "A_FieldIDSeparator_B". A single ID gets no separator,
         // and no IDs give an empty string.
         StringBuilder stringBuilder = new StringBuilder();
         Iterator<String> iterator = fieldIDs.iterator();

         while (iterator.hasNext()) {
            stringBuilder.append(iterator.next());
            if (iterator.hasNext()){
               stringBuilder.append(FIELD_ID_SEPARATOR);
            }
         }

         return stringBuilder.toString();
      }

      /**
       * Sets the actual fieldID
       * @param fieldID actual fieldID
       */
      public void setFieldID(@Nullable String fieldID) {
         // Besides replacing the current ID, this also appends it to the list. Calling it again
         // therefore grows the list.
         this.fieldID = fieldID;
         addFieldID(fieldID);
      }

      private void addFieldID(String fieldID) {
         // A null ID may become the current fieldID but never enters the list, so it never shows
         // up in the joined string.
         if (fieldID != null) {
            this.fieldIDs.add(fieldID);
         }
      }
   }
}
