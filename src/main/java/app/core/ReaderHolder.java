package app.core;

import nornefen.gourmate4g.VECodeReader;
import v4.ValueHolder;

import java.util.concurrent.ConcurrentHashMap;

public final class ReaderHolder implements ValueHolder {
	public final Object value;

	/**
	 * With no reader, value is an empty ConcurrentHashMap.
	 */
	public ReaderHolder() {
		value = new ConcurrentHashMap<>();
	}

	public ReaderHolder(VECodeReader reader) {
		value = reader;
	}
}
