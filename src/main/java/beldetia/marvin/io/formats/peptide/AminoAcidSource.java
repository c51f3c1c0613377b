package beldetia.marvin.io.formats.peptide;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * The amino acid library, read once from aminoacids.tsv beside this class: names, SMILES of the
 * L residues and their attachment points, at the same index in each array; and a residue cache.
 */
public class AminoAcidSource {
	/**
	 * Built when the class loads; an IOException then surfaces as an initializer error on first
	 * use.
	 */
	private static final AminoAcidSource INSTANCE = new AminoAcidSource();
	private final String[] oneLetter, threeLetters;
	private final Vector<String> smiles = new Vector<>();
	private final int[] firstAttach, secondAttach;
	private final Map<String, Molecule> cache = new HashMap<>();

	private AminoAcidSource() {
		List<String[]> rows;
		try (InputStream in = AminoAcidSource.class.getResourceAsStream("aminoacids.tsv")) {
			// The first line is a header; each other line holds one-letter name, three-letter
			// name, SMILES, first and second attachment index, tab-separated. A short row or a
			// non-integer index fails here.
			rows = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().skip(1)
					.map(line -> line.split("\t")).collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Row i fills index i of every array and of smiles, which keeps them aligned.
		int n = rows.size();
		oneLetter = new String[n];
		threeLetters = new String[n];
		firstAttach = new int[n];
		secondAttach = new int[n];
		for (int i = 0; i < n; i++) {
			String[] row = rows.get(i);
			oneLetter[i] = row[0];
			threeLetters[i] = row[1];
			smiles.add(row[2]);
			firstAttach[i] = Integer.parseInt(row[3]);
			secondAttach[i] = Integer.parseInt(row[4]);
		}
	}

	public static AminoAcidSource getInstance() {
		return INSTANCE;
	}

	public String[] getImportNamesWithOneLetter() {
		// Returns the array itself, not a copy, so a write to it reaches every caller.
		return oneLetter;
	}

	public String[] getImportNamesWithThreeLetters() {
		return threeLetters;
	}

	/** Returns the 1-based index of each residue's first attachment atom in its SMILES. */
	public int[] getImportFirtsAttachPoints() {
		return firstAttach;
	}

	/** Returns the 1-based index of each residue's second attachment atom in its SMILES. */
	public int[] getImportSecondAttachPoints() {
		return secondAttach;
	}

	public Vector<String> getSMILESVector() {
		return smiles;
	}

	/** Returns the residue stored under <code>name</code>, or null. */
	public Molecule getFromCache(String name) {
		return cache.get(name);
	}

	public void storePeptide(String name, Molecule mol) {
		// Replaces any residue already stored under name; nothing is ever evicted.
		cache.put(name, mol);
	}
}
