package app.core;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import nornefen.gourmate4g.VECodeReader;

import java.util.concurrent.ConcurrentHashMap;

public final class ReaderHolder implements ZBarScannerView.ResultHandler {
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

	/**
	 * A scan result becomes the reader node's value ("vc") and completes the reader. ZBar drops
	 * its result handler after each result, so it is set again for the next scan.
	 */
	@Override
	public void handleResult(Result result) {
		VECodeReader reader = (VECodeReader) value;
		((WidgetNode) reader.getTag()).setValue(result.getContents(), false);
		reader.setState(5);
		reader.scanner.setResultHandler(this);
	}
}
