/*
 * Tests the parts the peptide jobs rest on: which strings PeptideRecognizer accepts, how
 * CxsmilesImport builds bonds and the neighbour order behind stereo, the hydrogens valenceCheck
 * gives, and the CIP labels of every library residue built as L.
 */
package beldetia.struc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.formats.recognizer.PeptideRecognizer;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.peptide.AminoAcidSource;
import beldetia.marvin.io.formats.peptide.PeptideReader;
import beldetia.marvin.io.formats.smiles.CxsmilesImport;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The rules the jobs rest on: the recognizer, the SMILES reader and the CIP labels. */
public class RulesTest {
	@Test
	public void recognizer() {
		for (String s : new String[] {"AlaGly", "ALA-gly", "h-Ala-Gly-oh", "OH-Gly-Ala-H", "HO-Gly-Ala", "Ala-X(beta-Ala)-Gly"}) {
			assertTrue(s, PeptideRecognizer.canBe3LetterPeptide(s));
		}
		// H-Ala-Gly-H mixes the two end styles: H- pairs only with -OH, and -H only with OH- or
		// HO-.
		for (String s : new String[] {"AlaGl", "Ala1", "H-Ala-Gly-H", "Ala-X(beta-Ala"}) {
			assertFalse(s, PeptideRecognizer.canBe3LetterPeptide(s));
		}
		for (String s : new String[] {"AGY", "H-A-G-Y-OH", "OH-YGA", "AX(beta-Ala)G"}) {
			assertTrue(s, PeptideRecognizer.canBe1LetterPeptide(s));
		}
		// One-letter residues must be upper case, and at most one '-' may join two residues.
		for (String s : new String[] {"ag", "A1G", "A--G"}) {
			assertFalse(s, PeptideRecognizer.canBe1LetterPeptide(s));
		}
	}

	private static Molecule read(String smiles) throws MolFormatException {
		Molecule mol = new Molecule();
		MolImportModule module = new CxsmilesImport();
		module.initMolImport(new MolInputStream(new ByteArrayInputStream(smiles.getBytes()), "cxsmiles"));
		module.readMol(mol);
		// Fills the implicit hydrogens of atoms not written in brackets, which the hcount checks
		// and the sphere ranking use.
		mol.valenceCheck();
		return mol;
	}

	@Test
	public void smilesReader() throws Exception {
		Molecule ring = read("C1CC1");
		assertEquals(3, ring.bonds.size());
		// Each ring carbon has two single bonds, so 4 - 2 = 2 hydrogens; the O of C=O below gets 2
		// - 2 = 0.
		assertEquals(2, ring.getAtom(0).hcount);
		Molecule carbonyl = read("C=O");
		assertEquals(2, carbonyl.bonds.get(0).order);
		assertEquals(0, carbonyl.getAtom(1).hcount);
		// The own H comes first on the first atom: N and H swapped from N[C@@H](C)C=O, which is S.
		assertEquals(8, read("N[C@@H](C)C=O").getChirality(1));
		// With the centre written first there is no preceding atom, so its own H leads the
		// neighbour list.
		assertEquals(16, read("[C@@H](N)(C)C=O").getChirality(0));
		// L-Pro with the ring opened at the centre: the ring bond stands where its digit is written.
		assertEquals(8, read("O=C[C@@H]1CCCN1").getChirality(2));
		// '%' is not an atom, bond, branch or digit; C1CC leaves ring 1 open.
		assertThrows(MolFormatException.class, () -> read("C%C"));
		assertThrows(MolFormatException.class, () -> read("C1CC"));
	}

	@Test
	public void libraryStereoCentres() throws Exception {
		// A name not in the map is expected to carry one S label.
		Map<String, String> labels = Map.of("Cys", "[16]", "Thr", "[8, 16]", "Ile", "[8, 8]", "Gly", "[]", "X(beta-Ala)", "[]");
		for (String name : AminoAcidSource.getInstance().getImportNamesWithThreeLetters()) {
			Molecule target = new Molecule();
			new PeptideReader().threeLetterStrToSgroup(target, name, PeptideReader.STEREO_L);
			target.expandSgroups();
			List<Integer> found = new ArrayList<>();
			for (int i = 0; i < target.getAtomCount(); i++) {
				if (target.getChirality(i) != 0) {
					found.add(target.getChirality(i));
				}
			}
			assertEquals(name, labels.getOrDefault(name, "[8]"), found.toString());
		}
	}
}
