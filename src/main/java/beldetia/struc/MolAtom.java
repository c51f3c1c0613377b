package beldetia.struc;

import beldetia.struc.sgroup.SgroupAtom;

/** An atom of a {@link Molecule}. */
public class MolAtom implements Cloneable {
	final int atno;
	/**
	 * 0, or 1 or 2 for the attachment point the atom holds.
	 */
	int attach;
	/** Implicit hydrogens; a fixed count (a SMILES bracket atom's) is kept by valenceCheck. */
	int hcount;
	/**
	 * Set only by setHcount.
	 */
	boolean fixedH;
	/** 1 (SMILES @) or 2 (@@) seen along <code>stereo</code>, where null is the own hydrogen; 0 for none. */
	int parity;
	MolAtom[] stereo;
	/**
	 * 2D coordinates, set by Molecule.clean.
	 */
	double x, y;
	/** The SgroupAtom of the S-group this atom belongs to, or null. */
	MolAtom sgroup;
	/** On an SgroupAtom: true while its S-group shows contracted. */
	boolean contracted;

	public MolAtom(int atomicNumber) {
		atno = atomicNumber;
	}

	/** Returns 1 for the first attachment point of its S-group, 2 for the second, otherwise 0. */
	public int getAttach() {
		return attach;
	}

	public void setAttach(int attach) {
		this.attach = attach;
	}

	/** Clears the query properties of the atom; the readers here set none, so there is nothing to clear. */
	public void clearQProps() {
	}

	/** Sets the number of hydrogens, which valenceCheck then keeps. */
	public void setHcount(int hcount) {
		this.hcount = hcount;
		fixedH = true;
	}

	/**
	 * Makes the atom a stereo centre: parity 1 when, seen from the first neighbour, the others run
	 * anticlockwise (SMILES @), 2 when clockwise (@@); a null neighbour is the atom's own hydrogen.
	 */
	public void setStereo(int parity, MolAtom[] neighbours) {
		this.parity = parity;
		stereo = neighbours;
	}

	public void setSgroup(SgroupAtom group) {
		sgroup = group;
	}

	MolAtom copy() {
		try {
			// A shallow copy: stereo and sgroup still refer to the originals until cloneMolecule
			// replaces them. Cloneable is implemented, so the catch cannot run.
			return (MolAtom) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
