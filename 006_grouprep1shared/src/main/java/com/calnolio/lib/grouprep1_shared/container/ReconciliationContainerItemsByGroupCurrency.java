/*
 * Collects the reconciliation values of one element on an own side and an other side, and reports
 * them either in local currency or converted into the group currency. Containers arrive through
 * addOwnValue and addOtherValue and are filed in two maps keyed by field UUID. Every query looks a
 * list up by a concept's element ID, then filters, sums or converts it. Conversion picks the
 * instant or duration rate from the concept's period type, rounds each container, and rescales it
 * to the decimal digits of the group currency, which getGroupCurrency finds once and caches until
 * taxonomyChanged. Differences are the signed sum of the own and other converted totals, checked
 * either against zero or against the element's absolute and relative limits.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each value list holds LocalCurrencyContainer entries, so every container passed in must be of
 * that type. The per-currency long getters of the base type are not supported by this class.
 */
public class ReconciliationContainerItemsByGroupCurrency extends ReconciliationContainerItems
{
    /**
     * Remember own and other Reconciliation items and group them by element UUID.
     */
    private final Map<UUID, List<LocalCurrencyContainer>> ownContainers = new HashMap<UUID, List<LocalCurrencyContainer>>();
    /**
     * Not final because copyOtherValuesFrom replaces it with another instance's map. After that
     * both instances share one map, so adds and clears through either one are seen by both.
     */
    private Map<UUID, List<LocalCurrencyContainer>> otherContainers = new HashMap<UUID, List<LocalCurrencyContainer>>();
    /**
     * Holds the result of getGroupCurrency. Being transient, it is not serialized and starts as
     * null after deserialization. taxonomyChanged also resets it to null, so the next lookup scans
     * the currency list again.
     */
    private transient InstanceDocumentCurrency groupCurrency;


    /**
     * Package-private. The element and node go straight to the base class, and both maps start
     * empty.
     */
    ReconciliationContainerItemsByGroupCurrency( AbstractReconciliationElement element, InstanceDocumentTreeDataNode node )
    {
        super( element, node );
    }

    /**
     * @param element              the element for which to check the difference
     * @param fieldType            the type of field for which to check
     * @param includeOtherFacts    the instance document currencies
     * @param applyDifferenceLimit whether the element's difference limits are applied
     * @return true if there is a difference at the specified field type
     */
    @Override
    public boolean containsDifference( AbstractReconciliationElement element, ReconciliationFieldType fieldType, List<InstanceDocumentCurrency> includeOtherFacts, boolean applyDifferenceLimit )
    {
        // The limits apply only when the caller asks for them and the element allows differences.
        // In every other case any non-zero difference counts, even 1 in the smallest unit.
        // Whatever its name, the list argument is the set of instance document currencies used for
        // conversion.
        if ( applyDifferenceLimit && element.areDifferencesAllowed() )
        {
            return exceedsDifferenceThreshold( element, fieldType, includeOtherFacts );
        }
        else
        {
            return getAbsoluteDifference( element, fieldType, includeOtherFacts ) != 0;
        }
    }

    @Override
    public void addOwnValue( ReconciliationItemContainer container )
    {
        // The cast means any other container type fails with ClassCastException. A list is created
        // the first time a field UUID is seen, and values are appended, never replaced, so adding
        // the same container twice makes it count twice in every sum.
        getOrCreateContainers( ownContainers, container.getFieldUUID() ).add( (LocalCurrencyContainer) container );
    }

    @Override
    public void addOtherValue( ReconciliationItemContainer container )
    {
        //noinspection SuspiciousMethodCalls
        getOrCreateContainers( otherContainers, container.getFieldUUID() ).add( (LocalCurrencyContainer) container );
    }

    /**
     * @param listOfElements elements to check for other values.
     * @return true if any element has other value
     */
    @Override
    public boolean containsOtherValues( List<ConceptElement> listOfElements )
    {
        for ( ConceptElement element : listOfElements )
        {
            // Lists are filed by field UUID but read here by element ID, so an element finds its
            // values only when the two match. A non-empty list counts even if every value in it is
            // zero.
            List<LocalCurrencyContainer> containerList = otherContainers.get( element.getElementID() );
            if ( containerList != null && !containerList.isEmpty() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param listOfElements elements to check for other values.
     * @return true if any element has a non-zero other value
     */
    public boolean containsOtherValuesToDisplayLine( List<ConceptElement> listOfElements )
    {
        for ( ConceptElement element : listOfElements )
        {
            List<LocalCurrencyContainer> containerList = otherContainers.get( element.getElementID() );
            // Unlike containsOtherValues, a line is shown only when some container holds a
            // non-zero local value. A list holding only zeros gives false for that element, and
            // the loop moves on to the next one.
            if ( containerList != null && !containerList.isEmpty() && hasNonZeroValue( containerList ) )
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getOwnLongValue( @NotNull ConceptElement element,
                                 @Nullable InstanceDocumentCurrency instanceDocumentCurrencyToCompareTo,
                                 @NotNull Name taxonomyElementPrefix )
    {
        // Always throws. Callers must use the local or group currency getters of this class
        // instead.
        throw new UnsupportedOperationException(
            "snh - in group currency reconciliation there are no other currency values than the total group currency value" );
    }

    @Override
    public long getOtherLongValue( @NotNull ConceptElement element,
                                   @Nullable InstanceDocumentCurrency instanceDocumentCurrencyToCompareTo,
                                   @NotNull Name taxonomyElementPrefix )
    {
        throw new UnsupportedOperationException(
            "snh - in group currency reconciliation there are no other currency values than the total group currency value" );
    }

    @Nullable
    public FormattedNumber getTotalDifferenceInGroupCurrency( AbstractReconciliationElement element,
                                                            ReconciliationFieldType fieldType,
                                                            List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        // Signed total of own plus other values in group currency, formatted with the group
        // currency resolved from the same list.
        long totalSignedForGroupCurrency = getTotalDifferenceSignedForGroupCurrency( element, fieldType, instanceDocumentCurrencies );
        return getFormattedNumber( totalSignedForGroupCurrency, getGroupCurrency( instanceDocumentCurrencies ) );
    }

    @Nullable
    public String getTotalDifferenceDebitCreditInGroupCurrency( AbstractReconciliationElement element,
                                                            ReconciliationFieldType fieldType,
                                                            List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        // Derived from the same signed total as getTotalDifferenceInGroupCurrency, so both
        // describe the same number.
        return InstanceDocumentEditorUtil.getDebitCreditValue(
            getTotalDifferenceSignedForGroupCurrency( element, fieldType, instanceDocumentCurrencies ) );
    }

    public List<ValuePerTransactionCurrencyContainer> getOwnTransactionCurrencyContainer( ConceptElement conceptElement )
    {
        // A concept with no own list yields an empty list. Otherwise only transaction-currency
        // containers are kept, merged per currency.
        return combineByTransactionCurrency( ownContainers.get( conceptElement.getElementID() ) );
    }

    public List<ValuePerTransactionCurrencyContainer> getOtherTransactionCurrencyContainer( ConceptElement conceptElement )
    {
        return combineByTransactionCurrency( otherContainers.get( conceptElement.getElementID() ) );
    }

    public List<SingleDocumentContainer> getOwnSingleDocumentContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = ownContainers.get( conceptElement.getElementID() );
        return filterSingleDocumentContainers( containerList );
    }

    public List<SingleDocumentContainer> getOtherSingleDocumentContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = otherContainers.get( conceptElement.getElementID() );
        return filterSingleDocumentContainers( containerList );
    }

    /**
     * @return sum of the own local values for the specified concept, formatted with the specified currency
     */
    @Nullable
    public FormattedNumber getOwnLocalCurrencyValue( ConceptElement element, InstanceDocumentCurrency localCurrency )
    {
        // Local values are added as stored, with no conversion and no check of each container's
        // own local currency. The currency passed in is used only to format the sum. An absent
        // list gives 0.
        long sumOfLocalValues = sumLocalValues( ownContainers.get( element.getElementID() ) );
        return getFormattedNumber( sumOfLocalValues, localCurrency );
    }

    public long getOwnLocalLongValue( ConceptElement element )
    {
        // Same unconverted sum as getOwnLocalCurrencyValue, returned as a raw long. It is 0 when
        // the concept has no own values.
        return sumLocalValues( ownContainers.get( element.getElementID() ) );
    }

    @Nullable
    public String getOwnLocalDebitCreditValue( ConceptElement element )
    {
        return InstanceDocumentEditorUtil.getDebitCreditValue(
            sumLocalValues( ownContainers.get( element.getElementID() ) ) );
    }

    @Nullable
    public FormattedNumber getOtherLocalCurrencyValue( ConceptElement element, InstanceDocumentCurrency localCurrency )
    {
        // Mirrors getOwnLocalCurrencyValue on the other map: a plain sum of stored local values,
        // formatted with the currency passed in.
        long sumOfLocalValues = sumLocalValues( otherContainers.get( element.getElementID() ) );
        return getFormattedNumber( sumOfLocalValues, localCurrency );
    }

    public long getOtherLocalLongValue( ConceptElement element )
    {
        return sumLocalValues( otherContainers.get( element.getElementID() ) );
    }

    @Nullable
    public String getOtherLocalDebitCreditValue( ConceptElement element )
    {
        return InstanceDocumentEditorUtil.getDebitCreditValue(
            sumLocalValues( otherContainers.get( element.getElementID() ) ) );
    }

    @Nullable
    public FormattedNumber getOwnGroupCurrencyValue( ConceptElement element, List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        List< LocalCurrencyContainer > localCurrencyContainers = ownContainers.get( element.getElementID() );
        // Only INSTANT_TYPE concepts use the instant rate; every other period type uses the
        // duration rate.
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        // Each container is converted with its own local currency's rate and rounded before the
        // results are added.
        long resultGroupCurrency = sumConvertedValues( localCurrencyContainers, instanceDocumentCurrencies, isInstantType );
        return getFormattedNumber( resultGroupCurrency, getGroupCurrency( instanceDocumentCurrencies ) );
    }

    public long getOwnGroupCurrencyLongValue( ConceptElement element, List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        List< LocalCurrencyContainer > localCurrencyContainers = ownContainers.get( element.getElementID() );
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        return sumConvertedValues( localCurrencyContainers, instanceDocumentCurrencies, isInstantType );
    }

    @Nullable
    public String getOwnGroupCurrencyDebitCreditValue( ConceptElement element, List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        // The debit/credit text is derived from the same converted sum that
        // getOwnGroupCurrencyLongValue returns.
        List< LocalCurrencyContainer > localCurrencyContainers = ownContainers.get( element.getElementID() );
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        return InstanceDocumentEditorUtil.getDebitCreditValue(
            sumConvertedValues( localCurrencyContainers, instanceDocumentCurrencies, isInstantType ) );
    }

    @Nullable
    public FormattedNumber getOtherGroupCurrencyValue( ConceptElement element, List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        List< LocalCurrencyContainer > localCurrencyContainers = otherContainers.get( element.getElementID() );
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        long resultGroupCurrency = sumConvertedValues( localCurrencyContainers, instanceDocumentCurrencies, isInstantType );
        return getFormattedNumber( resultGroupCurrency, getGroupCurrency( instanceDocumentCurrencies ) );
    }

    public long getOtherGroupCurrencyLongValue( ConceptElement element, List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        // Same conversion as the own variants, but read from the other map, which may be shared
        // through copyOtherValuesFrom.
        List<LocalCurrencyContainer> localCurrencyContainers = otherContainers.get( element.getElementID() );
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        return sumConvertedValues( localCurrencyContainers, instanceDocumentCurrencies, isInstantType );
    }

    @Nullable
    public String getOtherGroupCurrencyDebitCreditValue( ConceptElement element, List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        List< LocalCurrencyContainer > localCurrencyContainers = otherContainers.get( element.getElementID() );
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        return InstanceDocumentEditorUtil.getDebitCreditValue(
            sumConvertedValues( localCurrencyContainers, instanceDocumentCurrencies, isInstantType ) );
    }

    /**
     * Caches the first currency in list order that is flagged as the group currency. Later calls
     * return the cached value whatever list they pass, until taxonomyChanged clears it. If no
     * currency is flagged, the result is null and the list is scanned again on the next call.
     */
    public InstanceDocumentCurrency getGroupCurrency( List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        if ( groupCurrency == null )
        {
            for ( InstanceDocumentCurrency doc : instanceDocumentCurrencies )
            {
                if ( doc.isGroupCurrency() )
                {
                    groupCurrency = doc;
                    break;
                }
            }
        }
        return groupCurrency;
    }

    @Nullable
    public FormattedNumber getGroupCurrencyValue( ConceptElement element,
                                                LocalCurrencyContainer valueContainer,
                                                List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        boolean isInstantType = element.getPeriodType() == PeriodTypeEnum.INSTANT_TYPE;
        // Converts one container rather than a list. Its local currency is looked up by UUID in
        // the passed currencies and converted at the rate for the concept's period type. For
        // example, a local value of 1000 at rate 1.1 with equal decimal digits gives round(1100.0)
        // = 1100 before formatting.
        final InstanceDocumentCurrency instanceDocumentLocalCurrency = getCurrency( valueContainer.getLocalCurrencyUUID(), instanceDocumentCurrencies );

        long finalValue = convertLocalValue( instanceDocumentLocalCurrency, valueContainer.getLocalCurrencyValue(), isInstantType,
                                             getGroupCurrency( instanceDocumentCurrencies ) );

        return getFormattedNumber( finalValue, getGroupCurrency( instanceDocumentCurrencies ) );
    }

    public InstanceDocumentCurrency getTransactionCurrency( ValuePerTransactionCurrencyContainer valueContainer,
                                                            List<InstanceDocumentCurrency> instanceDocumentCurrencies )
    {
        // Resolves the container's transaction currency UUID against the same currency list that
        // is used for conversion.
        return getCurrency( valueContainer.getTransactionCurrencyUUID(), instanceDocumentCurrencies );
    }

    public List<ValuePerAccountContainer> getOwnValuePerAccountContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = ownContainers.get( conceptElement.getElementID() );
        // Only ValuePerAccountContainer instances are kept; other kinds of container in the same
        // list are dropped.
        return filterValuePerAccountContainers( containerList );
    }

    public List<ValuePerAccountContainer> getOtherValuePerAccountContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = otherContainers.get( conceptElement.getElementID() );
        return filterValuePerAccountContainers( containerList );
    }

    public List<ValuePerAccountPerTransactionCurrencyContainer> getOwnValuePerAccountPerTransactionCurrencyContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = ownContainers.get( conceptElement.getElementID() );
        // Filters by runtime type, so a container that is an instance of several requested types
        // appears in each matching result.
        return filterValuePerAccountPerTransactionCurrencyContainers( containerList );
    }

    public List<ValuePerAccountPerTransactionCurrencyContainer> getOtherValuePerAccountPerTransactionCurrencyContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = otherContainers.get( conceptElement.getElementID() );
        return filterValuePerAccountPerTransactionCurrencyContainers( containerList );
    }

    public List<SingleItemContainer> getOwnSingleItemContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = ownContainers.get( conceptElement.getElementID() );
        // A fresh filtered list, in the order in which the values were added.
        return filterByClass( containerList, SingleItemContainer.class );
    }

    public List<SingleItemContainer> getOtherSingleItemContainers( ConceptElement conceptElement )
    {
        List<LocalCurrencyContainer> containerList = otherContainers.get( conceptElement.getElementID() );
        return filterByClass( containerList, SingleItemContainer.class );
    }

    /**
     * @param fieldElements elements to check for own values.
     * @return true if any element has own value
     */
    @Override
    public boolean containsOwnValues( List<ConceptElement> fieldElements )
    {
        for ( ConceptElement element : fieldElements )
        {
            // Mirrors containsOtherValues on the own map: a non-empty list counts even if all its
            // values are zero.
            List<LocalCurrencyContainer> containerList = this.ownContainers.get( element.getElementID() );
            if ( containerList != null && !containerList.isEmpty() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param fieldElements elements to check for own values.
     * @return true if any element has a non-zero own value
     */
    public boolean containsOwnValuesToDisplayLine( List<ConceptElement> fieldElements )
    {
        for ( ConceptElement element : fieldElements )
        {
            List<LocalCurrencyContainer> containerList = this.ownContainers.get( element.getElementID() );
            // Requires at least one non-zero own value, matching containsOtherValuesToDisplayLine.
            if ( containerList != null && !containerList.isEmpty() && hasNonZeroValue( containerList ))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    void clearOwnValues()
    {
        // Only the own map is emptied. Other values and the cached group currency stay.
        ownContainers.clear();
    }

    @Override
    void clearOtherValues()
    {
        // If the map was taken over from another instance by copyOtherValuesFrom, this clears the
        // shared map for both instances.
        otherContainers.clear();
    }

    @Override
    void removeOwnValuesForField( UUID uuid )
    {
        // Drops every own container filed under this field UUID. Other values for the same field
        // stay.
        ownContainers.remove( uuid );
    }

    /**
     * Takes the source's map itself, not a copy, and the cast requires the source to be a
     * ReconciliationContainerItemsByGroupCurrency or a ClassCastException follows. Values added or
     * cleared later on either side appear on both.
     */
    @Override
    void copyOtherValuesFrom( ReconciliationContainerItems value )
    {
        //noinspection unchecked
        otherContainers = ( ( ReconciliationContainerItemsByGroupCurrency ) value ).otherContainers;
    }

    @Override
    protected void taxonomyChanged()
    {
        // Makes getGroupCurrency rescan on its next call, because a different currency may be
        // flagged as the group currency after the taxonomy changes.
        groupCurrency = null;
    }

    private boolean exceedsDifferenceThreshold( AbstractReconciliationElement element,
                                                ReconciliationFieldType fieldType,
                                                List<InstanceDocumentCurrency> includeOtherFacts )
    {
        // Both limits are looked up by the group currency's ID, so the group currency must be
        // resolvable from the passed list.
        InstanceDocumentCurrency groupCurrency = getGroupCurrency( includeOtherFacts );

        long differenceThresholdAbsolute = element.getDifferenceValue( groupCurrency.getCurrencyID() ).longValue();
        long differenceThresholdRelative = element.getPercentageDifferenceValue( groupCurrency.getCurrencyID() ).longValue();
        // A difference counts only if it exceeds the absolute limit and, when a relative limit is
        // set, the percentage exceeds it too. A relative limit of 0 leaves only the absolute
        // check, and a negative one makes the result false. For example, an absolute limit of 50,
        // a relative limit of 0, own 1000 and other -900 give a difference of 100, which exceeds
        // 50, so the result is true.
        long actualDifferenceAbsolute = getAbsoluteDifference( element, fieldType, includeOtherFacts );

        //first check absolute difference - cheap, then check relative
        if ( actualDifferenceAbsolute > differenceThresholdAbsolute
            && ( differenceThresholdRelative == 0
            || ( differenceThresholdRelative > 0
            && getPercentageDifference( element, fieldType, includeOtherFacts ) > differenceThresholdRelative ) ) )
        {
            return true;
        }
        else
            return false;
    }

    private List<LocalCurrencyContainer> getOrCreateContainers( Map<UUID, List<LocalCurrencyContainer>> containerMap,
                                                                UUID fieldUUID )
    {
        // The new list is stored in the map before it is returned, so the caller's add lands in
        // the map.
        List<LocalCurrencyContainer> containerList = containerMap.get( fieldUUID );
        if ( containerList == null )
        {
            containerList = new ArrayList<LocalCurrencyContainer>();
            containerMap.put( fieldUUID, containerList );
        }
        return containerList;
    }

    private long convertLocalValue( InstanceDocumentCurrency localCurrency,
                                  long localValueTransRounded,
                                  boolean isInstantType,
                                  InstanceDocumentCurrency targetCurrency )
    {
        // Instant concepts take the instant rate and all others the duration rate.
        double conversionRate = isInstantType ? localCurrency.getInstantCurrencyConversionRate()
                                              : localCurrency.getDurationCurrencyConversionRate();
        // Rounds once, in the local currency's scale, then MathUtil.convert rescales from the
        // local currency's decimal digits to the target's. For example, 1000 at rate 1.5 rounds to
        // 1500 before it is rescaled.
        long groupValueTransRounded = MathUtil.round( localValueTransRounded * conversionRate );
        long groupValueFinal = MathUtil.convert( groupValueTransRounded, localCurrency.getDecimalDigits(),
                                                 targetCurrency.getDecimalDigits() );
        return groupValueFinal;
    }

    private long sumConvertedValues( List<LocalCurrencyContainer> valueCurrencyContainers,
                                   List<InstanceDocumentCurrency> instanceDocumentCurrencies,
                                   boolean isInstantType )
    {
        // A concept without a list contributes 0, so sums over several fields simply pass over it.
        if ( valueCurrencyContainers == null ) return 0;
        long resultValueGroupCurrency = 0;

        // Resolved once per call. Only its decimal digits are used, as the target scale for every
        // container.
        InstanceDocumentCurrency groupCurrency = getGroupCurrency( instanceDocumentCurrencies );
        for ( LocalCurrencyContainer valueContainer : valueCurrencyContainers )
        {
            // Each container may carry a different local currency, so the currency and its rate
            // are looked up per container.
            final InstanceDocumentCurrency instanceDocumentLocalCurrency = getCurrency( valueContainer.getLocalCurrencyUUID(), instanceDocumentCurrencies );
            double conversionRate = isInstantType ? instanceDocumentLocalCurrency.getInstantCurrencyConversionRate()
                                                  : instanceDocumentLocalCurrency.getDurationCurrencyConversionRate();
            long localValueTransRounded = valueContainer.getLocalCurrencyValue();
            // Same steps as convertLocalValue with the group currency as the target. Each product
            // is rounded before it is added, so the total is a sum of rounded parts, not a
            // rounding of the exact sum.
            resultValueGroupCurrency += MathUtil.convert( MathUtil.round( localValueTransRounded * conversionRate ),
                                                          instanceDocumentLocalCurrency.getDecimalDigits(),
                                                          groupCurrency.getDecimalDigits() );
        }

        return resultValueGroupCurrency;
    }

    private long getPercentageDifference( AbstractReconciliationElement element,
                                          ReconciliationFieldType fieldType,
                                          List<InstanceDocumentCurrency> includeOtherFacts )
    {
        // For RECEIVER, own values come from the receiver fields and other values from the
        // supplier fields. SUPPLIER swaps the two sides, and PAIR reads the same pair fields on
        // both. The element is cast to the type matching the field type, so a mismatch throws
        // ClassCastException.
        long totalValueOwn = 0;
        long totalValueOther = 0;
        switch ( fieldType )
        {
            case RECEIVER:
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getReceiverFields() )
                {
                    totalValueOwn += sumConvertedValues( ownContainers.get( field.getElementID() ),
                                                         includeOtherFacts, field.getPeriodType() ==
                                                                            PeriodTypeEnum.INSTANT_TYPE );
                }
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getSupplierFields() )
                {
                    totalValueOther += sumConvertedValues( otherContainers.get( field.getElementID() ),
                                                           includeOtherFacts, field.getPeriodType() ==
                                                                              PeriodTypeEnum.INSTANT_TYPE );
                }
                break;
            case SUPPLIER:
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getSupplierFields() )
                {
                    totalValueOwn += sumConvertedValues( ownContainers.get( field.getElementID() ),
                                                         includeOtherFacts, field.getPeriodType() ==
                                                                            PeriodTypeEnum.INSTANT_TYPE );
                }
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getReceiverFields() )
                {
                    totalValueOther += sumConvertedValues( otherContainers.get( field.getElementID() ),
                                                           includeOtherFacts, field.getPeriodType() ==
                                                                              PeriodTypeEnum.INSTANT_TYPE );
                }
                break;
            case PAIR:
                for( ConceptElement field : ( ( PairRelationshipReconciliationElement ) element ).getPairFields() )
                {
                    totalValueOwn += sumConvertedValues( ownContainers.get( field.getElementID() ),
                                                         includeOtherFacts, field.getPeriodType() ==
                                                                            PeriodTypeEnum.INSTANT_TYPE );
                    totalValueOther += sumConvertedValues( otherContainers.get( field.getElementID() ),
                                                           includeOtherFacts, field.getPeriodType() ==
                                                                              PeriodTypeEnum.INSTANT_TYPE );
                }
                break;
            default:
                // Any field type other than the three handled above is rejected.
                throw new IllegalArgumentException( "snh: illegal ReconciliationFieldType" );
        }

        // The signed totals are added, so when own and other carry opposite signs this is the gap
        // between them. It is then divided by the larger absolute total.
        double absDifference = ( totalValueOwn + totalValueOther );
        double maxBase = Math.max( Math.abs( totalValueOwn ), Math.abs( totalValueOther ) );
        // For example, own 1000 and other -990 give 10 / 1000 = 0.01, and times 10^4 that is 100.
        // exceedsDifferenceThreshold compares this number with the relative limit.
        double ratio = absDifference / maxBase;
        // percentage represented as whole number with four decimal digits
        double valueWholeNumberRepresentedAsPercentage = ratio * StrictMath.pow( 10, 4 );
        // If both totals are 0, 0/0 is NaN and Math.round returns 0, so no relative difference is
        // reported.
        return Math.round( Math.abs( valueWholeNumberRepresentedAsPercentage ) );
    }

    private long getAbsoluteDifference( AbstractReconciliationElement element,
                                        ReconciliationFieldType fieldType,
                                        List<InstanceDocumentCurrency> includeOtherFacts )
    {
        // Absolute value of the signed total, so a surplus on either side counts the same.
        return Math.abs( getTotalDifferenceSignedForGroupCurrency( element, fieldType, includeOtherFacts ) );
    }

    /**
     * Adds the own and other converted totals into one signed value, which is 0 only when the two
     * sides cancel, as with own 500 and other -500. The field roles per type match
     * getPercentageDifference. Public so callers can show the signed total, which drives both the
     * formatted and the debit/credit output.
     */
    public long getTotalDifferenceSignedForGroupCurrency( AbstractReconciliationElement element, ReconciliationFieldType fieldType, List<InstanceDocumentCurrency> includeOtherFacts )
    {
        long totalValue = 0;
        switch ( fieldType )
        {
            case RECEIVER:
                // Each field picks the instant or duration rate from its own period type, so one
                // total can mix both rates.
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getReceiverFields() )
                {
                    totalValue += sumConvertedValues( ownContainers.get( field.getElementID() ),
                                                      includeOtherFacts, field.getPeriodType() ==
                                                                         PeriodTypeEnum.INSTANT_TYPE );
                }
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getSupplierFields() )
                {
                    totalValue += sumConvertedValues( otherContainers.get( field.getElementID() ),
                                                      includeOtherFacts, field.getPeriodType() ==
                                                                         PeriodTypeEnum.INSTANT_TYPE );
                }
                break;
            case SUPPLIER:
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getSupplierFields() )
                {
                    totalValue += sumConvertedValues( ownContainers.get( field.getElementID() ),
                                                      includeOtherFacts, field.getPeriodType() ==
                                                                         PeriodTypeEnum.INSTANT_TYPE );
                }
                for ( ConceptElement field : ( ( ReconciliationElement ) element ).getReceiverFields() )
                {
                    totalValue += sumConvertedValues( otherContainers.get( field.getElementID() ),
                                                      includeOtherFacts, field.getPeriodType() ==
                                                                         PeriodTypeEnum.INSTANT_TYPE );
                }
                break;
            case PAIR:
                for( ConceptElement field : ( ( PairRelationshipReconciliationElement ) element ).getPairFields() )
                {
                    totalValue += sumConvertedValues( ownContainers.get( field.getElementID() ),
                                                      includeOtherFacts, field.getPeriodType() ==
                                                                         PeriodTypeEnum.INSTANT_TYPE );
                }
                // Own and other pair values are summed in two separate loops over the same fields.
                // The total equals adding both sides field by field.
                for( ConceptElement field : ( ( PairRelationshipReconciliationElement ) element ).getPairFields() )
                {
                    totalValue += sumConvertedValues( otherContainers.get( field.getElementID() ),
                                                      includeOtherFacts, field.getPeriodType() ==
                                                                         PeriodTypeEnum.INSTANT_TYPE );
                }
                break;
            default:
                throw new IllegalArgumentException( "snh: illegal ReconciliationFieldType" );
        }
        return totalValue;
    }

    /**
     * @return totalLocalValue of the respective local currency i.e. not sum converted to group currency
     */
    private long sumLocalValues( List<LocalCurrencyContainer> containers )
    {
        // A null list gives 0. Values are added in their stored local units, with no currency
        // lookup.
        if ( containers == null ) return 0;
        long totalValue = 0;
        for ( LocalCurrencyContainer container : containers )
        {
            totalValue += container.getLocalCurrencyValue();
        }
        return totalValue;
    }

    /**
     * Returns a fresh list in the original order. The unchecked cast cannot fail because
     * isInstance is checked first. A null list gives Collections.emptyList(), which is immutable,
     * so callers must not add to the result.
     */
    private <T> List<T> filterByClass( List<LocalCurrencyContainer> containerList, Class<T> clazz )
    {
        if ( containerList == null ) return Collections.emptyList();

        List<T> resultList = new ArrayList<T>();
        for ( LocalCurrencyContainer container : containerList )
        {
            if ( clazz.isInstance( container ) )
            {
                resultList.add( ( T ) container );
            }
        }
        return resultList;
    }

    private List<ValuePerTransactionCurrencyContainer> combineByTransactionCurrency( List<LocalCurrencyContainer> containerList )
    {
        // Merges containers that share a transaction currency UUID. The first one seen is stored,
        // and each later one replaces the entry with the result of combine on the stored entry.
        // LinkedHashMap keeps first-seen order, so USD, EUR, USD yields two entries with USD
        // first.
        if ( containerList == null ) return Collections.emptyList();

        Map<UUID, ValuePerTransactionCurrencyContainer> combinedTransactionCurrencyContainer =
            new LinkedHashMap<UUID, ValuePerTransactionCurrencyContainer>();
        List<ValuePerTransactionCurrencyContainer> filteredContainers =
            filterByClass( containerList, ValuePerTransactionCurrencyContainer.class );
        for ( ValuePerTransactionCurrencyContainer container : filteredContainers )
        {
            ValuePerTransactionCurrencyContainer tempContainer =
                combinedTransactionCurrencyContainer.get( container.getTransactionCurrencyUUID() );
            if ( tempContainer != null )
            {
                combinedTransactionCurrencyContainer.put( container.getTransactionCurrencyUUID(), tempContainer.combine( container ) );
            }
            else
            {
                combinedTransactionCurrencyContainer.put( container.getTransactionCurrencyUUID(), container );
            }
        }
        // A new list copied from the map's values, not a view of the map.
        List<ValuePerTransactionCurrencyContainer> resultList =
            new ArrayList<ValuePerTransactionCurrencyContainer>( combinedTransactionCurrencyContainer.values() );
        return resultList;
    }

    private List<SingleDocumentContainer> filterSingleDocumentContainers(
        List<LocalCurrencyContainer> containerList )
    {
        // Same effect as filterByClass with SingleDocumentContainer, written with instanceof.
        if ( containerList == null ) return Collections.emptyList();

        List<SingleDocumentContainer> resultList = new ArrayList<SingleDocumentContainer>();
        for ( LocalCurrencyContainer container : containerList )
        {
            if ( container instanceof SingleDocumentContainer )
            {
                resultList.add( (SingleDocumentContainer) container );
            }
        }
        return resultList;
    }

    private List<ValuePerAccountContainer> filterValuePerAccountContainers(
        List<LocalCurrencyContainer> containerList )
    {
        // This null check repeats the one in filterByClass and gives the same empty list.
        if ( containerList == null ) return Collections.emptyList();

        return filterByClass( containerList, ValuePerAccountContainer.class );
    }

    private List<ValuePerAccountPerTransactionCurrencyContainer> filterValuePerAccountPerTransactionCurrencyContainers( List<LocalCurrencyContainer> containerList )
    {
        if ( containerList == null ) return Collections.emptyList();

        return filterByClass( containerList, ValuePerAccountPerTransactionCurrencyContainer.class );
    }

    /**
     * Returns true at the first non-zero entry and passes over null entries. Entries are not
     * summed, so 5 and -5 together still count as non-zero.
     */
    private boolean hasNonZeroValue( List<LocalCurrencyContainer> containerList )
    {
        if( containerList != null )
        {
            for (LocalCurrencyContainer localCurrencyContainer : containerList)
            {
                if( localCurrencyContainer != null && localCurrencyContainer.getLocalCurrencyValue() != 0 )
                {
                    return true;
                }
            }
        }
        return false;
    }
}
