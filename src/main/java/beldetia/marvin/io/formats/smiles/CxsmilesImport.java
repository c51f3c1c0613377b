package beldetia.marvin.io.formats.smiles;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SMILES line a molecule; a CXSMILES extension after a space is skipped. It reads
 * organic-subset atoms, bracket atoms with hydrogen count and @ or @@, the bonds - = #,
 * branches and ring closures, and adds atoms and bonds in the order they are written.
 */
public class CxsmilesImport extends MolImportModule {
	private static final List<String> ELEMENTS = List.of(("H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe"
			+ " Co Ni Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I").split(" "));
	/**
	 * Cl and Br are tried before the one-letter symbols so "Cl" is not read as C. A bracket atom
	 * holds a symbol, up to two @ and H with at most one digit; charges, isotopes and lower-case
	 * aromatic atoms are not read.
	 */
	private static final Pattern ATOM = Pattern.compile("Cl|Br|[BCNOPSFI]|\\[([A-Z][a-z]?)(@{0,2})(H(\\d?))?]");
	private BufferedReader reader;

	@Override
	public void initMolImport(MolInputStream in) {
		reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	@Override
	public void readMol(Molecule mol) throws MolFormatException {
		String s;
		try {
			s = reader.readLine();
		} catch (IOException e) {
			throw new MolFormatException("Could not read SMILES", e);
		}
		if (s == null) {
			throw new MolFormatException("No SMILES left to read");
		}
		// An empty line gives an empty molecule without error.
		s = s.split(" ")[0];
		// Each atom's neighbours in the order written: an open ring's digit until it closes, null for the own H.
		Map<MolAtom, List<Object>> written = new HashMap<>();
		Map<MolAtom, Integer> parity = new HashMap<>();
		// Keyed by the ring digit: the opening atom and the bond order written before the digit.
		// Only single-digit ring labels are read.
		Map<Character, Object[]> rings = new HashMap<>();
		Deque<MolAtom> branches = new ArrayDeque<>();
		MolAtom prev = null;
		int order = 1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			Matcher m = ATOM.matcher(s).region(i, s.length());
			// Group 1 is null for an organic-subset atom, whose whole match is the symbol; an
			// unknown symbol gives 0 and falls to the error branch.
			int z = m.lookingAt() ? ELEMENTS.indexOf(m.group(1) == null ? m.group() : m.group(1)) + 1 : 0;
			if ("-=#".indexOf(c) >= 0) {
				order = "-=#".indexOf(c) + 1;
			} else if (c == '(' && prev != null) {
				// A '(' before any atom, a ')' with no open branch, or a digit before any atom all
				// reach the error branch.
				branches.push(prev);
			} else if (c == ')' && !branches.isEmpty()) {
				prev = branches.pop();
			} else if (Character.isDigit(c) && prev != null) {
				// Removing the entry lets a digit open a new ring once its first ring has closed.
				Object[] open = rings.remove(c);
				if (open == null) {
					rings.put(c, new Object[] {prev, order});
					written.get(prev).add(c);
				} else {
					MolAtom o = (MolAtom) open[0];
					List<Object> l = written.get(o);
					// The closing atom takes the place of the digit, so the ring bond keeps the
					// position where its digit was written.
					l.set(l.indexOf(c), prev);
					written.get(prev).add(o);
					// The higher of the two written orders wins: "C=1CC1" closes with a double
					// bond.
					mol.add(new MolBond(o, prev, Math.max(order, (Integer) open[1])));
				}
				order = 1;
			} else if (z > 0) {
				MolAtom a = new MolAtom(z);
				mol.add(a);
				written.put(a, new ArrayList<>());
				if (prev != null) {
					mol.add(new MolBond(prev, a, order));
					written.get(prev).add(a);
					written.get(a).add(prev);
				}
				if (m.group(1) != null) {
					// "H" alone means 1 and "H3" means 3; a bracket atom without H fixes 0.
					int h = m.group(3) == null ? 0 : m.group(4).isEmpty() ? 1 : Integer.parseInt(m.group(4));
					a.setHcount(h);
					if (h == 1) {
						// the own hydrogen comes right after the preceding atom, or first when there is none
						written.get(a).add(null);
					}
					if (!m.group(2).isEmpty()) {
						parity.put(a, m.group(2).length());
					}
				}
				prev = a;
				order = 1;
				// Skips the rest of the match; the loop adds one more.
				i = m.end() - 1;
			} else {
				throw new MolFormatException("Cannot read SMILES " + s + " at '" + c + "'");
			}
		}
		if (!rings.isEmpty() || !branches.isEmpty()) {
			throw new MolFormatException("Unclosed ring or branch in SMILES " + s);
		}
		// Runs after every ring has closed, so no digit is left in any neighbour list.
		parity.forEach((a, p) -> a.setStereo(p, written.get(a).toArray(new MolAtom[0])));
	}
}
