/*
 * Parses linear peptide strings in one- or three-letter amino acid notation into molecules whose
 * residues become SGroup atoms. The string first passes PeptideRecognizer in convert. OrderName
 * then normalises its termini, direction and separators, and findAminoAcids splits it into tokens.
 * build joins residue structures from AminoAcidSource between a leading hydrogen and a trailing
 * oxygen atom. Residues are read through readAbbrev, which fills the shared AminoAcidSource cache
 * and hands out clones; the public methods fuse the result into the caller's molecule.
 */
package beldetia.marvin.io.formats.peptide;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.formats.recognizer.PeptideRecognizer;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.smiles.CxsmilesImport;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class PeptideReader {
	/**
	 * Configuration codes for setConfiguration; residues read from the table are treated as
	 * STEREO_L, and STEREO_DL clears chirality values instead of swapping them.
	 */
	public static final int STEREO_D = 2;
	public static final int STEREO_L = 1;
	public static final int STEREO_DL = 0;
	

	
	
	
	/**
	 * Converts the <code>peptide</code> given in three-letter notation
	 * into its corresponding SGroup atoms and fuses them into
	 * <code>molecule</code>.
	 *
	 * @param peptide String encoded linear peptide in three letter notation
	 *
	 * @throws MolFormatException if <code>peptide</code> is not a correct
	 * name of a supported amino acid or peptide
	 *
	 * @return the SGroup atoms representing the amino acids of <code>peptide</code>
	 */
	public SgroupAtom[] threeLetterStrToSgroup(Molecule molecule,String peptide) throws MolFormatException {
		Molecule mol = new Molecule();
		convert(mol, peptide,false);
		// convert lays the chain out as H, residues, O, so residues sit at indices 1 to count-2;
		// the cast relies on each residue having been contracted into one SgroupAtom.
		SgroupAtom atomlist[] = new SgroupAtom[mol.getAtomCount() - 2];
                for (int i = 1; i < mol.getAtomCount() - 1; i++) {
                  atomlist[i - 1] = (SgroupAtom) mol.getAtom(i);
                }

                molecule.fuse(mol);
                return atomlist;
	}
	/**
	 * Builds one residue from its three-letter name. Chirality is changed while the SGroups are
	 * expanded so their inner atoms are visited, then they are contracted again so atom 0 is the
	 * residue's SgroupAtom.
	 */
	public SgroupAtom threeLetterStrToSgroup(Molecule molecule, String peptide, int configuration)throws MolFormatException {
		Molecule mol= buildSinglePeptide(peptide,false);
		mol.expandSgroups();
		setConfiguration(mol, STEREO_L, configuration);
		mol.contractSgroups();
		
		SgroupAtom atom =(SgroupAtom) mol.getAtom(0);
		molecule.fuse(mol);
		return atom;
	}
	/**
	 * Searches the set of values in <code>array</code> for a value
	 * equal to <code>str</code> and returns its index, or -1 if not found.
	 *
	 */
	private static int indexOf(String[] array, String str) {
                if (str == null) {
                  return -1;
                }
                for (int i = 0; i < array.length; i++) {
                  if (str.equals(array[i])) {
                    return i;
                  }
                }
                return -1;
	}
	/**
	 * Creates a molecule for a single amino acid
	 * (which will be packed into an SGroup later)
	 */
	private Molecule buildSinglePeptide(String peptide, boolean shortDescription) throws MolFormatException{

		AminoAcidSource aas = AminoAcidSource.getInstance();
		// Lookups are exact and case-sensitive, returning the first matching index.
		int aaIdx = shortDescription ? indexOf(aas.getImportNamesWithOneLetter(), peptide) : indexOf(aas.getImportNamesWithThreeLetters(), peptide);

		if (aaIdx < 0) {
			throw new MolFormatException("Incorrect peptide format: " + peptide +
					"\n Use " + "all uppercase for one letter peptides and \"AlaTyrGly\"" +
					" format for three-letter notation.");
		}
		
		int firstLink = aas.getImportFirtsAttachPoints()[aaIdx];
		int secondLink = aas.getImportSecondAttachPoints()[aaIdx];
		// Tab-separated record of name, SMILES, first and second attach point; readAbbrev keys its
		// cache on the name part.
		String abbrev = aas.getImportNamesWithThreeLetters()[aaIdx] + "\t" + aas.getSMILESVector().get(aaIdx) + "\t" + firstLink + "\t" + secondLink;
		Molecule mol = readAbbrev(abbrev);
		mol.valenceCheck();
		mol.clean(2, null);
		return mol;
	}
  public void convert(Molecule mol,String peptideStr, boolean shortDescription)
          throws MolFormatException {
    // Null and empty input fall through to the format error below.
    boolean isCorrectFormat = peptideStr != null && !peptideStr.equals("");
    if (isCorrectFormat) {
      if (shortDescription) {
        isCorrectFormat = PeptideRecognizer.
                canBe1LetterPeptide(peptideStr);
      }
      else {
        isCorrectFormat = PeptideRecognizer.
                canBe3LetterPeptide(peptideStr);
      }
    }

    if (isCorrectFormat) {
      // OrderName returns null when reversing fails, e.g. a chunk of the wrong length.
      peptideStr = OrderName(peptideStr, shortDescription);
      if (peptideStr != null) {
        Vector<String> aaStr;
        try {
          aaStr = findAminoAcids(peptideStr, shortDescription);
        }
        catch (IOException ioex) {
          throw new MolFormatException("Could not find aminacid in peptide string " +
                                       peptideStr, ioex);
        }
        if (aaStr != null) {
          build(mol, aaStr, shortDescription);
        }
        return;
      }
      else {
        throw new MolFormatException("Could not reorder peptide string " + peptideStr);
      }
    }

    else {
      // Long input is cut to 50 characters plus "..." so the message stays readable.
      int maxReportLength = 50;
      if (peptideStr != null && peptideStr.length() > maxReportLength) {
        peptideStr = peptideStr.substring(0, maxReportLength) + "...";
      }
      throw new MolFormatException("Incorrect peptide format: " + peptideStr +
                                   "\n Use " +
                                   "all uppercase for one letter peptides and \"AlaTyrGly\"" +
                                   " format for three-letter notation.");
    }
  }

  /**
   * Normalises a peptide to "H-...-OH" with one dash after each residue. An "OH-"/"HO-" prefix or
   * a "-H" suffix marks a string written from the C-terminus, which is reversed chunk by chunk.
   */
  private String OrderName(String name, boolean shortDescription) {

		int letterNum = shortDescription ? 1 : 3;

		boolean reversed = false;
		if (name.startsWith("H-") || name.startsWith("h-")) {
			name = name.substring(2);
		}
		if (name.startsWith("OH-") || name.startsWith("oh-") || name.startsWith("HO-") || name.startsWith("ho-")) {
			name = name.substring(3);
			reversed = true;
		}
		if (name.endsWith("-H") || name.endsWith("-h")) {
			name = name.substring(0, name.length() - 2);
			reversed = true;
		}
		if (name.endsWith("-OH") || name.endsWith("-oh") || name.endsWith("-HO") || name.endsWith("-ho")) {
			name = name.substring(0, name.length() - 3);
		}
		String orderedName = name;
		// Example: "OH-Gly-Ala-H" becomes "Gly-Ala" with reversed set; reading three-letter chunks
		// from the end gives "Ala", the kept dash, then "Gly", so "Ala-Gly".
		if (reversed) {
			orderedName = "";
			try{
			for (int i = name.length(); i > 0;) {
				orderedName += name.substring(i - letterNum, i);
				i -= letterNum;
				if (i > 0 && name.charAt(i - 1) == '-') {
					orderedName += "-";
					i--;
				}
			}
        }catch(Exception ex){
			return null;
        }
		}
		// From here the name always has both H- and -OH ends, so the first and last dash bound the
		// residue part.
		orderedName = CreateEndings(orderedName);
		// One-letter: "AG" becomes "H-AG-OH", and each letter gets its own dash, giving
		// "H-A-G-OH".
		if (letterNum == 1) {
			int start = orderedName.indexOf('-') + 1;
			int end = orderedName.lastIndexOf('-');

			StringBuilder newName=new StringBuilder();
			newName.append(orderedName.substring(0, start));

			char ch;
			for (int ci = start; ci < end; ci++) {
				ch = orderedName.charAt(ci);
				// An X(...) residue is copied whole up to its closing parenthesis, followed by one
				// dash.
				if (ch == 'X' & orderedName.charAt(ci+1) == '(') {
					// modified aminocid
					do {
						newName.append(ch);
						if (ch==')') {
							break;
						}
						ci++;
						ch = orderedName.charAt(ci);
					} while (ci < end);
					newName.append("-");
					continue;
				}
				if (ch != '-') {
					newName.append(ch);
					newName.append("-");
				} else {
					newName.append(ch);
				}
			}
			newName.append(orderedName.substring(end+1));
			orderedName=newName.toString();
		} else {
			// 3 letter short descriptor handling
			int start = orderedName.indexOf('-') + 1;
			int end = orderedName.lastIndexOf('-');

			// Three-letter: "H-AlaGly-OH" gives "H-Ala-Gly-OH". Input that already has dashes,
			// such as "H-Ala-Gly-OH", gives "H-Ala--Gly-OH"; the tokenizer in findAminoAcids skips
			// the empty token.
			StringBuilder newName=new StringBuilder(orderedName.substring(0, start));

			char ch;
			for (int ci = start; ci < end; ci++) {
				ch = orderedName.charAt(ci);
				if (ch=='X' && ci<end-1 && orderedName.charAt(ci+1) == '(') {
					// modified aminocid
					newName.append(ch);
					do {
						ci++;
						ch = orderedName.charAt(ci);
						newName.append(ch);
						if (ch==')') {
							break;
						}

					} while (ci < end);
					newName.append("-");
					continue;
				}
				// A non-dash character starts a residue, and it is copied with the next two
				// characters.
				if (ch != '-') {
					newName.append(ch);
					ci++;
					newName.append(orderedName.charAt(ci));
					ci++;
					newName.append(orderedName.charAt(ci));
					newName.append("-");
				} else {
					newName.append(ch);
				}
			}
			newName.append(orderedName.substring(end+1));
			orderedName=newName.toString();
		}
		return orderedName;
	}
	/**
	 * Adds "-OH" and "H-" only when missing, so calling it twice changes nothing.
	 */
	private static String CreateEndings(String str) {
		String ret = str;
		if (str.length()<3 || !str.substring(str.length() - 3).equals("-OH")) {
			/* name has no end */
			ret = ret + "-OH";
		}
		if (str.length()<2 || !str.substring(0, 2).equals("H-")) {
			/* name has no beginig */
			ret = "H-"+ret;
		}
		return ret;
	}
	private Vector<String> findAminoAcids(String str, boolean shortDescription)
			throws MolFormatException {
		Vector<String> abbrevStr = new Vector<String>();

		str=escapeCustomAminoAcids(str);

		StringTokenizer st = new StringTokenizer(str, "-");

		String[] NAMES= shortDescription ? AminoAcidSource.getInstance().getImportNamesWithOneLetter() :
			AminoAcidSource.getInstance().getImportNamesWithThreeLetters();

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			if(token.length()==1)
				token = token.toUpperCase();
			// Three-letter tokens are title-cased, so "ALA" or "ala" match "Ala"; X(...) tokens
			// keep their case.
			if(!shortDescription && token.length() > 2 && !token.startsWith("X(") && !token.startsWith("x(")){
				token = token.toLowerCase();
				token = token.substring(0, 1).toUpperCase() + token.substring(1);
			}
			token=token.replace('.', '-');

			// The terminal tokens "H" and "OH" are accepted alongside table names; anything else
			// aborts the whole parse.
			if (indexOf(NAMES,token) > -1 || token.equals("OH")|| token.equals("H")) {
				abbrevStr.add(token);
			}else{
				throw new MolFormatException("Unknown amino acid "+token);
			}
		}
		return abbrevStr;
	}
	private String escapeCustomAminoAcids(String str){
		if (!str.contains("x(") && !str.contains("X(")){
			return str;
		}
		// Only the span between the first dash and the last dash is escaped; the terminal tokens
		// outside it hold no X(...).
		int start = str.indexOf('-') + 1;
		int end = str.lastIndexOf('-')+1;

		StringBuilder newName=new StringBuilder(str.substring(0, start));

		char ch;
		for (int ci = start; ci < end; ci++) {
			ch = str.charAt(ci);
			if (ch == 'X') {
				// X aminocid
				newName.append(ch);
				do {
					ci++;
					ch = str.charAt(ci);
					if(ch == '-')
						newName.append('.');
					else
						newName.append(ch);
				} while (ch!=')' && ci < end);
				continue;
			}
			newName.append(ch);
		}
		str = newName.append(str.substring(end + 1)).toString();
		return str;
	}
	/**
	 * Chains residues left to right. Each residue's first attach atom is bonded to the previous
	 * residue's second attach atom, or to the starting hydrogen. Index 0 of aaStr is the "H" token
	 * already represented by that atom, and the last token "OH" becomes a single oxygen.
	 */
	private Molecule build(Molecule mol, Vector<String> aaStr, boolean shortDescription) throws MolFormatException {
		AminoAcidSource aas = AminoAcidSource.getInstance();

		String[] NAMES= shortDescription ? aas.getImportNamesWithOneLetter() :
			aas.getImportNamesWithThreeLetters();
		// only 'H' and 'OH' means there is no peptide to build
		if (aaStr.size() > 2) {
			mol.clear();
			mol.setDim(0);
			// Atomic number 1, the N-terminal hydrogen that the first residue bonds to.
			mol.add(new MolAtom(1));
			MolAtom rightAtom = mol.getAtom(0);

			for (int i = 1; i < aaStr.size(); i++) {
				Molecule aa = new Molecule();
				int firstLink = -1;
				int secondLink = -1;
				if (i == 0 || i == aaStr.size() - 1) {
					if (i == aaStr.size() - 1) {
						readMol(aa, "O");
						// The oxygen is the fragment's only atom, so both links point to it.
						firstLink = 1;
						secondLink = 1;
					}
				} else {
					String abbrev = aaStr.elementAt(i);
					int aaIdx = indexOf(NAMES, abbrev);
					firstLink = aas.getImportFirtsAttachPoints()[aaIdx];
					secondLink = aas.getImportSecondAttachPoints()[aaIdx];

					String abbrevStr = aas.getImportNamesWithThreeLetters()[aaIdx] + "\t" + aas.getSMILESVector().get(aaIdx) + "\t" + firstLink + "\t" + secondLink;

					aa = readAbbrev(abbrevStr);

                    /* for hibrid peptides qAttach numbering is local */
					for (int j = 0; j < aa.getAtomCount(); j++) {
						MolAtom atom = aa.getAtom(j);
						switch (atom.getAttach()) {
							case 1:
								firstLink = j+1;
								break;
							case 2:
								secondLink = j+1;
								break;
						}
					}
				}
				MolAtom leftAtom=aa.getAtom(firstLink - 1);
				mol.fuse(aa);
				if(leftAtom !=null && rightAtom != null)mol.add(new MolBond(leftAtom, rightAtom));
				// Read after fuse, this is the atom the next residue (or the final oxygen) bonds
				// to.
				rightAtom = aa.getAtom(secondLink - 1);
			}
		}
		// Also runs when aaStr holds only "H" and "OH"; then mol is left as passed in.
		mol.contractSgroups();
		return mol;
	}
	private static Molecule readAbbrev(String str)
			throws MolFormatException {
		Molecule mol;
		String name=str.substring(0,str.indexOf('\t'));
		// Cached residues are returned as clones so callers can change the result without altering
		// the cache; new ones are stored under the same name.
		if((mol=AminoAcidSource.getInstance().getFromCache(name)) != null){
			return mol.cloneMolecule();
		}else{
			// Query properties are cleared before caching so every clone starts without them.
			mol = MolImporter.importMol(str, "abbrevgroup");
			for (int i = 0; i < mol.getAtomCount(); i++) {
				MolAtom atom=mol.getAtom(i);
				atom.clearQProps();
			}
			mol.valenceCheck();
			AminoAcidSource.getInstance().storePeptide(name,mol.cloneMolecule());
		}
		return mol;
	}
	private static void readMol(Molecule mol, String str) {
		try {
			// Parses the text as CXSMILES into mol. Any exception is printed and not rethrown, so
			// the caller gets whatever mol held.
			MolInputStream mis = new MolInputStream(new ByteArrayInputStream(
					str.getBytes()), "cxsmiles");
			MolImportModule mii = new CxsmilesImport();
			mii.initMolImport(mis);
			mii.readMol(mol);
		} catch (Exception e) {
			System.out.println("Exception in readMol");
		}
	}
 /*
 * Chooses the appropriate chirality in the molecule:
 * swaps the two chirality values 8 and 16, or clears them for STEREO_DL
 */
	private void setConfiguration(Molecule mol, int oldConfig, int newConfig) {

		// A matching configuration or an unknown code leaves the molecule untouched; e.g. L to D
		// turns each 8 into 16 and each 16 into 8.
		if (oldConfig == newConfig)
			return;
		if (newConfig != STEREO_L && newConfig != STEREO_D && newConfig != STEREO_DL)
			return;
		for (int i = 0; i < mol.getAtomCount(); i++) {
			if (mol.getChirality(i) == 8) {
				mol.setChirality(i, newConfig == STEREO_DL ? 0 : 16);
			} else if (mol.getChirality(i) == 16) {
				mol.setChirality(i, newConfig == STEREO_DL ? 0 : 8);
			}
		}
	}
}
