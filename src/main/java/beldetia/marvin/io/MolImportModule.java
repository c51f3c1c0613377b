package beldetia.marvin.io;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

/** Reads molecules of one format from a {@link MolInputStream}. */
public abstract class MolImportModule {
	/** Sets the stream that readMol reads from. */
	public abstract void initMolImport(MolInputStream in);

	/** Reads the next molecule of the stream into <code>mol</code>. */
	public abstract void readMol(Molecule mol) throws MolFormatException;
}
