package beldetia.formats;

import java.io.IOException;

/** Thrown when a molecule or a peptide can't be read from a string. */
public class MolFormatException extends IOException {
	public MolFormatException(String message) {
		super(message);
	}

	public MolFormatException(String message, Throwable cause) {
		// Keeps the underlying failure, such as an unknown residue, as the cause.
		super(message, cause);
	}
}
