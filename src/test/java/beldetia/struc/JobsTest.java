/*
 * Runs PeptideReader on peptide strings and checks what it builds: the atoms shown while residues
 * are contracted, the count and bonds once expanded, the cache entry of a modified residue, stereo
 * labels and layout per configuration, and the start of each refusal message. The helpers shown
 * and bonded work by shown index, so their indexes mean other atoms once groups are expanded;
 * being in this package lets them reach atno and bonds.
 */
package beldetia.struc;

import static beldetia.marvin.io.formats.peptide.PeptideReader.STEREO_D;
import static beldetia.marvin.io.formats.peptide.PeptideReader.STEREO_DL;
import static beldetia.marvin.io.formats.peptide.PeptideReader.STEREO_L;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.formats.peptide.AminoAcidSource;
import beldetia.marvin.io.formats.peptide.PeptideReader;
import beldetia.struc.sgroup.SgroupAtom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** One test a job of ../shared/JOBS.md, through PeptideReader; in this package to see the bonds. */
public class JobsTest {
	/**
	 * JUnit 4 makes a new test instance for each test method, so each test gets its own reader.
	 */
	private final PeptideReader reader = new PeptideReader();

	/** The atoms as shown: residues by name, other atoms by atomic number. */
	static List<String> shown(Molecule mol) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < mol.getAtomCount(); i++) {
			MolAtom a = mol.getAtom(i);
			// The H and OH ends show as "1" and "8", the atomic numbers of hydrogen and oxygen.
			shown.add(a instanceof SgroupAtom ? ((SgroupAtom) a).getName() : "" + a.atno);
		}
		return shown;
	}

	private static boolean bonded(Molecule mol, int i, int j) {
		MolAtom a = mol.getAtom(i), b = mol.getAtom(j);
		// other returns the far end from either side, so the order of i and j does not matter.
		return mol.bonds.stream().anyMatch(bond -> bond.other(a) == b);
	}

	@Test
	public void threeLetterPeptide() throws Exception {
		// Strings starting with OH- or ending in -H are expected in the same N to C order as the
		// others.
		for (String s : new String[] {"H-Ala-Gly-OH", "AlaGly", "ala-GLY", "Ala-Gly-OH", "OH-Gly-Ala", "Gly-Ala-H"}) {
			Molecule mol = new Molecule();
			reader.convert(mol, s, false);
			assertEquals(s, List.of("1", "Ala", "Gly", "8"), shown(mol));
			mol.expandSgroups();
			assertEquals(11, mol.getAtomCount());
			assertTrue(s, bonded(mol, 0, 1) && bonded(mol, 4, 6) && bonded(mol, 8, 10));
		}
	}

	@Test
	public void oneLetterPeptide() throws Exception {
		for (String s : new String[] {"AGY", "H-AGY-OH", "OH-YGA"}) {
			Molecule mol = new Molecule();
			reader.convert(mol, s, true);
			assertEquals(s, List.of("1", "Ala", "Gly", "Tyr", "8"), shown(mol));
		}
	}

	@Test
	public void modifiedResidue() throws Exception {
		Molecule three = new Molecule(), one = new Molecule();
		reader.convert(three, "Ala-X(beta-Ala)-Gly", false);
		reader.convert(one, "AX(beta-Ala)G", true);
		assertEquals(List.of("1", "Ala", "X(beta-Ala)", "Gly", "8"), shown(three));
		assertEquals(shown(three), shown(one));
		assertNotNull(AminoAcidSource.getInstance().getFromCache("X(beta-Ala)"));
	}

	@Test
	public void residuesIntoMolecule() throws Exception {
		Molecule target = new Molecule();
		SgroupAtom[] residues = reader.threeLetterStrToSgroup(target, "AlaCysGly");
		assertEquals(List.of("1", "Ala", "Cys", "Gly", "8"), shown(target));
		// The returned pseudo atoms must be the very objects shown after the H end, in input
		// order.
		assertEquals(List.of(residues[0], residues[1], residues[2]), List.of(target.getAtom(1), target.getAtom(2), target.getAtom(3)));
	}

	@Test
	public void residueInConfiguration() throws Exception {
		// Thr: alpha carbon, then beta carbon
		int[][] labels = {{STEREO_D, 16, 8}, {STEREO_L, 8, 16}, {STEREO_DL, 0, 0}};
		for (int[] expected : labels) {
			Molecule target = new Molecule();
			assertEquals("Thr", reader.threeLetterStrToSgroup(target, "Thr", expected[0]).getName());
			target.expandSgroups();
			assertEquals(expected[1], target.getChirality(1));
			assertEquals(expected[2], target.getChirality(2));
			Set<String> points = new HashSet<>();
			// Equal coordinates collapse into one string, so 7 entries means no two of the stored
			// atoms share a position.
			target.atoms.forEach(a -> points.add(a.x + " " + a.y));
			assertEquals(7, points.size());
		}
	}

	@Test
	public void badInputIsRefused() {
		// 17 times "Ala" is 51 characters, plus "1" makes 52, over 50, so the message keeps the
		// first 50 and adds "...".
		String tooLong = "Ala".repeat(17) + "1";
		String[][] refused = {{"", ""}, {"Ala1", "Ala1"}, {"AlaGl", "AlaGl"}, {tooLong, tooLong.substring(0, 50) + "..."}};
		for (String[] r : refused) {
			assertTrue(message(() -> reader.convert(new Molecule(), r[0], false)).startsWith("Incorrect peptide format: " + r[1] + "\n"));
		}
		assertTrue(message(() -> reader.convert(new Molecule(), "ag", true)).startsWith("Incorrect peptide format: ag\n"));
		assertTrue(message(() -> reader.threeLetterStrToSgroup(new Molecule(), "Xyz", STEREO_L)).startsWith("Incorrect peptide format: Xyz\n"));
		// AlaXyz has a valid shape, unlike the strings above, and is expected to fail on lookup
		// instead: the message shows the string with ends and hyphens added, and the cause names
		// the residue.
		MolFormatException e = assertThrows(MolFormatException.class, () -> reader.convert(new Molecule(), "AlaXyz", false));
		assertEquals("Could not find aminacid in peptide string H-Ala-Xyz-OH", e.getMessage());
		assertEquals("Unknown amino acid Xyz", e.getCause().getMessage());
	}

	private static String message(org.junit.function.ThrowingRunnable run) {
		return assertThrows(MolFormatException.class, run).getMessage();
	}
}
