/*
 * Holds two exchange rates, instant and duration, as persistent double slots 0 and 1, and reads
 * and writes them through the current transaction's change manager rather than through the fields
 * directly. Instances come from the no-argument constructor, from an XML element carrying
 * instantRate and durationRate attributes, or as a copy of another instance. toXMLElement writes
 * the same two attribute names, so its output can be read back by the XML constructor. Values sit
 * in the slots boxed as Double and are unboxed by the getters.
 */
package com.calnolio.lib.grouprep1_imdb;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Container for the currency-specific part of the report data.
 * 
 */
@Persistent
public class CurrencyConversionRates
	extends DefaultPersistentObject
	implements DefaultObjectGraphMember
{
	private double instantRate;

	private double durationRate;

	CurrencyConversionRates()
	{
		super();
	}
	
	CurrencyConversionRates(LNElement loadFromXML)
	{
		super();
		Transaction transaction = Transaction.current();
		// The static index fields are initialised when the class loads, before any constructor
		// runs, so instantRateIndex is 0 and durationRateIndex is 1 here even though they are
		// declared further down.
		setRateValue(XMLUtil.getDouble(loadFromXML, "instantRate"), instantRateIndex, transaction);
		setRateValue(XMLUtil.getDouble(loadFromXML, "durationRate"), durationRateIndex, transaction);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other The instance to copy from
	 */
	CurrencyConversionRates(CurrencyConversionRates other)
	{
		super();
		Transaction transaction = Transaction.current();
		// Both of the other instance's rates are read in the same current transaction that writes
		// them into this one.
		setRateValue(((Double) other.getRateValue(instantRateIndex, transaction)).doubleValue(), instantRateIndex, transaction);
		setRateValue(((Double) other.getRateValue(durationRateIndex, transaction)).doubleValue(), durationRateIndex, transaction);
	}

	double getInstantRate()
	{
		Transaction transaction = Transaction.current();
		return ((Double) getRateValue(instantRateIndex, transaction)).doubleValue();
	}

	void setInstantRate(double instantRate)
	{
		Transaction transaction = Transaction.current();
		setRateValue(instantRate, instantRateIndex, transaction);
	}

	double getDurationRate()
	{
		Transaction transaction = Transaction.current();
		return ((Double) getRateValue(durationRateIndex, transaction)).doubleValue();
	}

	void setDurationRate(double durationRate)
	{
		Transaction transaction = Transaction.current();
		setRateValue(durationRate, durationRateIndex, transaction);
	}

	LNElement toXMLElement(String name)
	{
		Transaction transaction = Transaction.current();
		LNElement rates = new LNElement(name);
		// Each rate becomes an attribute of the new element; the names must match those the
		// LNElement constructor reads.
		rates.setAttribute("instantRate", XMLUtil.toString(((Double) getRateValue(instantRateIndex, transaction)).doubleValue()));
		rates.setAttribute("durationRate", XMLUtil.toString(((Double) getRateValue(durationRateIndex, transaction)).doubleValue()));
		return rates;
	}

	/**
	 * Class-relative slot numbers. getRateValue and setRateValue add 0 because this class has no
	 * inherited slots, so instantRate is slot 0 and durationRate slot 1, matching the hard-coded
	 * cases below.
	 */
	private static int instantRateIndex = 0;
	private static int durationRateIndex = (instantRateIndex + 1) ;
	private static int spareIndex = (durationRateIndex + 1) ;
	
	@Override
	public Object _ln_getFieldValue(int index)
	{
		switch (index) {
			case 0: return this.instantRate;
			case 1: return this.durationRate;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public void _ln_setFieldValue(int index, Object value)
	{
		switch (index) {
			// The Double cast is unboxed into the primitive field, so the value must be a non-null
			// Double: null throws NullPointerException and any other type throws
			// ClassCastException.
			case 0: this.instantRate = (Double)value; return;
			case 1: this.durationRate = (Double)value; return;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount()
	{
		return 0+2;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		switch (index) {
			case 0: return "instantRate";
			case 1: return "durationRate";
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		switch (index) {
			case 0: return false;
			case 1: return false;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}


	private Object getRateValue(int index, Transaction transaction) {
		return _ln_getChangeManager(transaction).getFieldValue(this, index+0, transaction);
	}

	private void setRateValue(Object value, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index+0, value, transaction);
	}

	private Object readRateSwapValue(int index, Transaction transaction) {
		return transaction.readSwapData(this, index+super._ln_getFieldCount());
	}

	private void writeRateSwapValue(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index+super._ln_getFieldCount(), (Data) value);
	}

	public CurrencyConversionRates(LogConstructorElement c) { super(c); }

	public CurrencyConversionRates(InstanceConstructorElement c) { super(c); }

} // class CurrencyConversionRates

// EOF
