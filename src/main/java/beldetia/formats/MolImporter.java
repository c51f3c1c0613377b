package beldetia.formats;

import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.smiles.CxsmilesImport;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Reads molecules from strings. */
public class MolImporter {
	/**
	 * Reads <code>str</code> in <code>format</code>. The one format known is "abbrevgroup":
	 * "name TAB SMILES TAB first TAB second", read as one superatom S-group of that name, shown
	 * expanded, whose atoms at the 1-based indexes first and second are attachment points 1 and 2.
	 *
	 * @throws MolFormatException if <code>str</code> can't be read in <code>format</code>
	 */
	public static Molecule importMol(String str, String format) throws MolFormatException {
		String[] fields = str.split("\t");
		// split drops trailing empty fields, so an empty last field also fails the count of four.
		if (!format.equals("abbrevgroup") || fields.length != 4) {
			throw new MolFormatException("Cannot read as " + format + ": " + str);
		}
		Molecule mol = new Molecule();
		MolImportModule smiles = new CxsmilesImport();
		smiles.initMolImport(new MolInputStream(new ByteArrayInputStream(fields[1].getBytes(StandardCharsets.UTF_8)), "cxsmiles"));
		smiles.readMol(mol);
		// Every atom joins this one group, which starts expanded, so getAtom below indexes atoms
		// in SMILES reading order.
		SgroupAtom group = new SgroupAtom(fields[0]);
		for (int i = 0; i < mol.getAtomCount(); i++) {
			mol.getAtom(i).setSgroup(group);
		}
		try {
			// A non-number or an index outside 1 to the atom count both arrive as RuntimeException
			// and are rethrown as MolFormatException; equal indexes leave only point 2.
			mol.getAtom(Integer.parseInt(fields[2]) - 1).setAttach(1);
			mol.getAtom(Integer.parseInt(fields[3]) - 1).setAttach(2);
		} catch (RuntimeException e) {
			throw new MolFormatException("Bad attachment point in " + str, e);
		}
		return mol;
	}
}
