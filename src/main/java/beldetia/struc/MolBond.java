package beldetia.struc;

/** A bond of order 1, 2 or 3 between two atoms. */
public class MolBond {
	final MolAtom a1, a2;
	/**
	 * Not checked here; valenceCheck and CIP ranking read it as 1 to 3.
	 */
	final int order;

	/** Creates a single bond. */
	public MolBond(MolAtom a1, MolAtom a2) {
		this(a1, a2, 1);
	}

	public MolBond(MolAtom a1, MolAtom a2, int order) {
		this.a1 = a1;
		this.a2 = a2;
		this.order = order;
	}

	/** Returns the atom at the other end from <code>a</code>, or null when <code>a</code> is not in this bond. */
	MolAtom other(MolAtom a) {
		// Serves both to test whether a bond touches a and to walk to the neighbour.
		return a == a1 ? a2 : a == a2 ? a1 : null;
	}
}
