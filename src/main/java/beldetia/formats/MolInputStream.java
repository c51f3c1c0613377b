package beldetia.formats;

import java.io.FilterInputStream;
import java.io.InputStream;

/** A stream of molecules, read by the import module it is handed to. */
public class MolInputStream extends FilterInputStream {
	/** @param format the name of the format the stream holds, e.g. "cxsmiles" */
	public MolInputStream(InputStream in, String format) {
		// The format name is not kept; the module the stream is handed to decides how to read it.
		super(in);
	}
}
