/*
 * Reads one named attribute of an XML element and decodes it with a given DataType. The three
 * methods differ only in how a missing attribute is handled: getData yields the type's NIL value,
 * getDataOrDefault yields a value the caller supplies, and getDataOrElseThrow throws an exception
 * the caller builds.
 */
package com.calnolio.lib.app_repository_imdb;

import java.io.IOException;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_encode.DecodingException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryUtil {
	
	private RepositoryUtil() {
		// Stops instantiation even through reflection.
		throw new AssertionError();
	}
	
	@NotNull
	public static <T extends Data> T getData(@NotNull DataType<T> type, @NotNull LNElement xml, @Nullable String name) {
		return getDataOrDefault(type, xml, name, type.NIL());
	}
	
	@NotNull
	public static <T extends Data> T getDataOrDefault(@NotNull DataType<T> type, @NotNull LNElement xml, @Nullable String name, @NotNull T defaultValue) {
		try {
			if(!XMLUtil.containsAttribute(xml, name)) {
				return defaultValue;
			}
			return type.decode(XMLUtil.getString(xml, name));
		} catch (DecodingException e) {
			return defaultValue;
		}
	}
	
	@NotNull
	public static <T extends Data, X extends Throwable> T getDataOrElseThrow(@NotNull DataType<T> type, @NotNull LNElement xml, @Nullable String name, @NotNull Function<IOException, ? extends X> exceptionSupplier) throws X {
		try {
			if(!XMLUtil.containsAttribute(xml, name)) {
				throw exceptionSupplier.apply(new IOException("could not find property: " + name));
			}
			return type.decode(XMLUtil.getString(xml, name));
		} catch (IOException e) {
			// Any IOException from reading or decoding goes to the same supplier, so callers only
			// ever see type X.
			throw exceptionSupplier.apply(e);
		}
	}
	
	

}
