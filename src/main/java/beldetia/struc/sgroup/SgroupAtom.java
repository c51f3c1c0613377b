package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;

/** The pseudo atom of a superatom S-group, such as an amino acid residue, shown while the group is contracted. */
public class SgroupAtom extends MolAtom {
	private final String name;

	public SgroupAtom(String name) {
		// Atomic number 0; the name alone identifies the group.
		super(0);
		this.name = name;
	}

	/** Returns the name of the S-group, e.g. "Ala". */
	public String getName() {
		return name;
	}
}
