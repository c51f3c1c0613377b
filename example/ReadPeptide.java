/*
 * Reads one peptide, prints each residue pseudo atom shown while its groups are contracted and the
 * atom count once expanded, then builds the first residue alone in D form and prints the R or S
 * label of each labelled atom.
 */
import beldetia.marvin.io.formats.peptide.PeptideReader;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;

/** Reads the peptide given (one-letter after -1), prints its residues, then the labels of its first residue as D. */
public class ReadPeptide {
	public static void main(String[] args) throws Exception {
		PeptideReader reader = new PeptideReader();
		Molecule mol = new Molecule();
		reader.convert(mol, args[args.length - 1], args[0].equals("-1"));
		String first = null;
		// Before expansion each residue counts as one shown atom, so this loop meets the pseudo
		// atoms themselves.
		for (int i = 0; i < mol.getAtomCount(); i++) {
			if (mol.getAtom(i) instanceof SgroupAtom) {
				String name = ((SgroupAtom) mol.getAtom(i)).getName();
				System.out.println(name);
				first = first == null ? name : first;
			}
		}
		mol.expandSgroups();
		System.out.println(mol.getAtomCount() + " atoms expanded");

		Molecule residue = new Molecule();
		reader.threeLetterStrToSgroup(residue, first, PeptideReader.STEREO_D);
		residue.expandSgroups();
		System.out.print("D-" + first + ":");
		for (int i = 0; i < residue.getAtomCount(); i++) {
			int chirality = residue.getChirality(i);
			if (chirality != 0) {
				// getChirality gives 16 for R and 8 for S; atom numbers are printed 1-based.
				System.out.print(" atom " + (i + 1) + " " + (chirality == 16 ? "R" : "S"));
			}
		}
		System.out.println();
	}
}
