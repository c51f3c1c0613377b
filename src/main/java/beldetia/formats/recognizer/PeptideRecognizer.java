package beldetia.formats.recognizer;

/** Tells whether a string can be a linear peptide in one-letter or three-letter notation. */
public class PeptideRecognizer {
	/** A modified residue: X and a name in brackets, which may hold '-'. */
	private static final String MODIFIED = "X\\([^()]+\\)";

	/** True for upper-case one-letter residues or X(...), joined with '-' or not, with optional ends. */
	public static boolean canBe1LetterPeptide(String str) {
		// Upper case only, so "ag" is refused; a bare X also counts as a residue.
		return canBe(str, MODIFIED + "|[A-Z]");
	}

	/** True for three-letter residues in any case or X(...), joined with '-' or not, with optional ends. */
	public static boolean canBe3LetterPeptide(String str) {
		return canBe(str, MODIFIED + "|[A-Za-z]{3}");
	}

	/** The ends: "H-" and "-OH", or from the C-terminal end "OH-" or "HO-" and "-H", in either case. */
	private static boolean canBe(String str, String residue) {
		// At most one '-' between residues and at least one residue, so "" and "A--G" fail.
		String chain = "(" + residue + ")(-?(" + residue + "))*";
		// Each form allows only its own pair of ends, so "H-Ala-Gly-H" fails.
		return str.matches("(?i:H-)?" + chain + "(?i:-OH)?") || str.matches("(?i:OH-|HO-)?" + chain + "(?i:-H)?");
	}
}
