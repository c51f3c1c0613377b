package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** A molecule: atoms, bonds, and superatom S-groups that show contracted or expanded. */
public class Molecule {
	/**
	 * Real atoms only; an SgroupAtom is never stored here and appears only through shown().
	 */
	final List<MolAtom> atoms = new ArrayList<>();
	final List<MolBond> bonds = new ArrayList<>();
	private int dim;

	public void clear() {
		atoms.clear();
		bonds.clear();
	}

	public void setDim(int dim) {
		this.dim = dim;
	}

	public void add(MolAtom atom) {
		atoms.add(atom);
	}

	public void add(MolBond bond) {
		bonds.add(bond);
	}

	/** The atoms as shown: a contracted S-group stands in the place of its first atom. */
	private List<MolAtom> shown() {
		List<MolAtom> shown = new ArrayList<>();
		for (MolAtom a : atoms) {
			MolAtom s = a.sgroup != null && a.sgroup.contracted ? a.sgroup : a;
			// contains is linear, so listing is quadratic in atom count, and getAtom rebuilds the
			// list on every call.
			if (s == a || !shown.contains(s)) {
				shown.add(s);
			}
		}
		return shown;
	}

	public int getAtomCount() {
		return shown().size();
	}

	public MolAtom getAtom(int i) {
		// Indexes depend on contraction: an index taken while contracted points elsewhere once
		// expanded.
		return shown().get(i);
	}

	/** Adds the atoms and bonds of <code>mol</code> to this molecule; <code>mol</code> keeps them too. */
	public void fuse(Molecule mol) {
		// The same atom objects, not copies, so a change to an atom shows in both molecules.
		atoms.addAll(mol.atoms);
		bonds.addAll(mol.bonds);
	}

	/** Returns a deep copy, with S-groups of its own. */
	public Molecule cloneMolecule() {
		Molecule m = new Molecule();
		Map<MolAtom, MolAtom> copies = new HashMap<>();
		// One copy per original, so a group atom or neighbour shared by several atoms stays
		// shared; a null stereo entry, the own hydrogen, stays null.
		Function<MolAtom, MolAtom> copy = a -> a == null ? null : copies.computeIfAbsent(a, MolAtom::copy);
		for (MolAtom a : atoms) {
			MolAtom c = copy.apply(a);
			c.sgroup = copy.apply(a.sgroup);
			if (a.stereo != null) {
				c.stereo = Arrays.stream(a.stereo).map(copy).toArray(MolAtom[]::new);
			}
			m.atoms.add(c);
		}
		for (MolBond b : bonds) {
			m.bonds.add(new MolBond(copy.apply(b.a1), copy.apply(b.a2), b.order));
		}
		m.dim = dim;
		return m;
	}

	public void expandSgroups() {
		showContracted(false);
	}

	public void contractSgroups() {
		showContracted(true);
	}

	private void showContracted(boolean contracted) {
		for (MolAtom a : atoms) {
			if (a.sgroup != null) {
				// Groups are reached through their members; a group with no member atoms keeps its
				// state.
				a.sgroup.contracted = contracted;
			}
		}
	}

	/** Works out the implicit hydrogens from standard valences, an attachment point counting as a bond. */
	public void valenceCheck() {
		for (MolAtom a : atoms) {
			if (!a.fixedH) {
				// C 4; B, N and P 3; O and S 2; any other element 1. E.g. N with one single bond
				// and an attachment point gets 3 - 1 - 1 = 1 hydrogen.
				int v = a.atno == 6 ? 4 : a.atno == 5 || a.atno == 7 || a.atno == 15 ? 3 : a.atno == 8 || a.atno == 16 ? 2 : 1;
				v -= Math.min(a.attach, 1);
				for (MolBond b : bonds) {
					v -= b.other(a) != null ? b.order : 0;
				}
				// Clamped so an over-bonded atom gets 0, not a negative count.
				a.hcount = Math.max(v, 0);
			}
		}
	}

	/**
	 * Lays the atoms out in 2D, the only dimension supported: each atom 1.5 from the one it is
	 * reached from, its branches fanned out; unconnected parts side by side. No options are read.
	 */
	public void clean(int dim, String opts) {
		Set<MolAtom> placed = new HashSet<>();
		double left = 0;
		for (MolAtom a : atoms) {
			if (placed.add(a)) {
				a.x = left;
				a.y = 0;
				place(a, 0, placed);
				// The next unconnected part starts 3 to the right of the rightmost atom placed.
				left = placed.stream().mapToDouble(p -> p.x).max().getAsDouble() + 3;
			}
		}
		this.dim = 2;
	}

	private void place(MolAtom a, double direction, Set<MolAtom> placed) {
		List<MolAtom> next = new ArrayList<>();
		for (MolBond b : bonds) {
			MolAtom o = b.other(a);
			// Marked placed before recursing so a ring is not walked twice.
			if (o != null && placed.add(o)) {
				next.add(o);
			}
		}
		for (int k = 0; k < next.size(); k++) {
			// The k-th of n neighbours goes at direction + (k - (n - 1) / 2) * 60 degrees; three
			// neighbours fan out at -60, 0 and +60.
			double t = direction + (k - (next.size() - 1) / 2.0) * Math.PI / 3;
			MolAtom o = next.get(k);
			o.x = a.x + 1.5 * Math.cos(t);
			o.y = a.y + 1.5 * Math.sin(t);
			place(o, t, placed);
		}
	}

	/** Returns the CIP label of atom <code>i</code>: 8 for S, 16 for R, 0 for none. */
	public int getChirality(int i) {
		MolAtom a = getAtom(i);
		// Goes through getAtom, so a contracted group atom gives 0; a centre needs four
		// neighbours, the own hydrogen counting as one.
		if (a.parity == 0 || a.stereo.length != 4) {
			return 0;
		}
		MolAtom[] n = new MolAtom[4];
		for (int k = 0; k < 4; k++) {
			n[k] = a.stereo[k] == null ? new MolAtom(1) : a.stereo[k];
		}
		List<MolAtom> ranked = new ArrayList<>(List.of(n));
		ranked.sort((p, q) -> compareBranches(a, p, q));
		int odd = 0;
		for (int j = 0; j < 4; j++) {
			// Two equally ranked neighbours mean no centre.
			if (j < 3 && compareBranches(a, ranked.get(j), ranked.get(j + 1)) == 0) {
				return 0;
			}
			for (int k = j + 1; k < 4; k++) {
				// Counts inversions between written order and rank order, so odd is the parity of
				// that permutation.
				odd ^= ranked.indexOf(n[j]) > ranked.indexOf(n[k]) ? 1 : 0;
			}
		}
		// Neighbours written from the lowest to the highest rank, @ gives S; each swap inverts that.
		return (a.parity == 1) == (odd == 0) ? 8 : 16;
	}

	/** Sets the label of atom <code>i</code>: 0 clears the centre, the other one of 8 (S) and 16 (R) inverts it. */
	public void setChirality(int i, int chirality) {
		MolAtom a = getAtom(i);
		if (chirality == 0) {
			a.parity = 0;
		} else if (getChirality(i) == (chirality == 8 ? 16 : 8)) {
			// Flips 1 and 2 only when the current label is the other one; an unlabelled or already
			// matching centre is left as it is.
			a.parity = 3 - a.parity;
		}
	}

	/** Compares the branches from centre <code>c</code> through <code>p</code> and <code>q</code> by atomic numbers, sphere by sphere. */
	private int compareBranches(MolAtom c, MolAtom p, MolAtom q) {
		List<MolAtom[]> sp = List.<MolAtom[]>of(new MolAtom[] {c, p}), sq = List.<MolAtom[]>of(new MolAtom[] {c, q});
		// Stops after as many spheres as atoms and calls the branches equal.
		for (int d = 0; d < atoms.size(); d++, sp = nextSphere(sp), sq = nextSphere(sq)) {
			// Lexicographic, and a shorter array that is a prefix ranks lower.
			int r = Arrays.compare(numbers(sp), numbers(sq));
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}

	/** Each atom's neighbours but the one it was reached from, a duplicate for each extra bond order, and its hydrogens. */
	private List<MolAtom[]> nextSphere(List<MolAtom[]> sphere) {
		List<MolAtom[]> next = new ArrayList<>();
		for (MolAtom[] n : sphere) {
			for (int h = 0; h < n[1].hcount; h++) {
				// Hydrogens and bond-order duplicates are fresh atoms with no bonds or hydrogens,
				// so they end their path.
				next.add(new MolAtom[] {n[1], new MolAtom(1)});
			}
			for (MolBond b : bonds) {
				MolAtom o = b.other(n[1]);
				if (o != null && o != n[0]) {
					next.add(new MolAtom[] {n[1], o});
				}
				for (int k = 1; o != null && k < b.order; k++) {
					next.add(new MolAtom[] {n[1], new MolAtom(o.atno)});
				}
			}
		}
		return next;
	}

	/** The atomic numbers of a sphere, highest first. */
	private static int[] numbers(List<MolAtom[]> sphere) {
		// E.g. a sphere of C, H and O gives [8, 6, 1].
		return sphere.stream().mapToInt(n -> -n[1].atno).sorted().map(z -> -z).toArray();
	}
}
