/*
 * Maps a short phoneme code, such as "iy" or "sh", to its symbol in one of five notations. The
 * static block fills a fixed list of Phoneme rows once, and getPhoneme scans that list in
 * insertion order, using one of the int constants below to pick a column. Nothing changes the list
 * after class loading.
 */
package com.lanvatia.cube.util.constant;

import java.util.ArrayList;
import java.util.List;

public class PhonemeGroup {
	/**
	 * These are the values for getPhoneme's phonogram argument, and each one picks a constructor
	 * column in the same order: INTERNATIONAL the second argument, IPA88 the third, IPA88UK the
	 * fourth, KK the fifth and KKUS the sixth.
	 */
	public static final int INTERNATIONAL = 0;
	public static final int IPA88 = 1;
	public static final int IPA88UK = 2;
	public static final int KK = 3;
	public static final int KKUS = 4;

	/**
	 * Rows are kept in order, and a lookup takes the first row whose code matches, so a later row
	 * with the same code is never reached.
	 */
	private static List<Phoneme> phonemeMap = new ArrayList<Phoneme>();
	static {
		phonemeMap.add(new Phoneme("ih", "ɪ", "ɪ", "[ɪ]", "ɪ", "[ɪ]"));
		phonemeMap.add(new Phoneme("ax", "\u0259", "\u0259", "[\u04d9]", "\u0259", "[\u0259]"));
		phonemeMap.add(new Phoneme("oh", "ɒ", "ɒ", "[ɒ]", "ɑ", "[ɔ]"));
		phonemeMap.add(new Phoneme("uh", "ʊ", "ʊ", "[ʊ]", "ʊ", "[ʊ]"));
		phonemeMap.add(new Phoneme("ah", "ʌ", "ʌ", "[ʌ]", "ʌ", "[ʌ]"));
		phonemeMap.add(new Phoneme("eh", "e", "e", "[e]", "ɛ", "[ɛ]"));
		phonemeMap.add(new Phoneme("ae", "æ", "æ", "[æ]", "æ", "[æ]"));
		phonemeMap.add(new Phoneme("iy", "i", "i:", "[i:]", "i", "[i]"));
		// Some rows hold empty strings in some columns, so a lookup can return "" rather than
		// null, and callers that test only for null will get an empty symbol.
		phonemeMap.add(new Phoneme("axr", "ɚ", "", "", "", ""));
		phonemeMap.add(new Phoneme("ao", "\u0254", "\u0254\u02d0", "[\u0254\u02d0]", "\u0254", "[\u0254]"));
		phonemeMap.add(new Phoneme("uw", "u", "u\u02d0", "[u\u02d0]", "u", "[u]"));
		phonemeMap.add(new Phoneme("aa", "\u0251", "\u0251\u02d0", "[\u0251:]", "\u0251", "[\u0251]"));
		phonemeMap.add(new Phoneme("ey", "eɪ", "eɪ", "[eɪ]", "e", "[e]"));
		phonemeMap.add(new Phoneme("ay", "a\u026a", "a\u026a", "[a\u026a]", "a\u026a", "[a\u026a]"));
		phonemeMap.add(new Phoneme("oy", "ɔɪ", "ɔɪ", "[ɔɪ]", "ɔɪ", "[ɔɪ]"));
		phonemeMap.add(new Phoneme("aw", "aʊ", "aʊ", "[aʊ]","aʊ", "[aʊ]"));
		phonemeMap.add(new Phoneme("ow", "\u04d9\u028a", "\u04d9\u028a", "[\u04d9\u028a]", "o", "[o]"));
		phonemeMap.add(new Phoneme("ia", "\u026a\u0259", "\u026a\u0259", "[\u026a\u0259]", "\u026ar", "[\u026a\u04d9]"));
		phonemeMap.add(new Phoneme("ea", "\u025b\u04d9", "e\u0259", "[e\u0259]", "\u025br", ""));
		phonemeMap.add(new Phoneme("ua", "\u028a\u0259", "\u028a\u0259", "[\u028a\u0259]", "\u028a\u0259", ""));
		// Consonant rows leave the IPA88UK and KKUS columns empty, while the vowel rows above fill
		// them with bracketed forms.
		phonemeMap.add(new Phoneme("p", "p", "p", "", "p", ""));
		phonemeMap.add(new Phoneme("b", "b", "b", "", "b", ""));
		phonemeMap.add(new Phoneme("t", "t", "t", "", "t", ""));
		phonemeMap.add(new Phoneme("d", "d", "d", "", "d", ""));
		phonemeMap.add(new Phoneme("k", "k", "k", "", "k", ""));
		phonemeMap.add(new Phoneme("g", "g", "g", "", "g", ""));
		phonemeMap.add(new Phoneme("f", "f", "f", "", "f", ""));
		phonemeMap.add(new Phoneme("v", "v", "v", "", "v", ""));
		phonemeMap.add(new Phoneme("th", "θ", "θ", "", "θ", ""));
		phonemeMap.add(new Phoneme("dh", "ð", "ð", "", "ð", ""));
		phonemeMap.add(new Phoneme("dh", "ð", "ð", "", "ð", ""));
		phonemeMap.add(new Phoneme("s", "s", "s", "", "s", ""));
		phonemeMap.add(new Phoneme("z", "z", "z", "", "z", ""));
		phonemeMap.add(new Phoneme("sh", "ʃ", "ʃ", "", "ʃ", ""));
		phonemeMap.add(new Phoneme("zh", "ʒ", "ʒ", "", "ʒ", ""));
		phonemeMap.add(new Phoneme("ch", "tʃ", "tʃ", "", "tʃ", ""));
		phonemeMap.add(new Phoneme("jh", "dʒ", "dʒ", "", "dʒ", ""));
		phonemeMap.add(new Phoneme("hh", "h", "h", "", "h", ""));
		phonemeMap.add(new Phoneme("m", "m", "m", "", "m", ""));
		phonemeMap.add(new Phoneme("n", "n", "n", "", "n", ""));
		phonemeMap.add(new Phoneme("ng", "ŋ", "ŋ", "", "ŋ", ""));
		phonemeMap.add(new Phoneme("l", "l", "l", "", "l", ""));
		phonemeMap.add(new Phoneme("r", "r", "r", "", "r", ""));
		phonemeMap.add(new Phoneme("y", "j", "j", "", "j", ""));
		phonemeMap.add(new Phoneme("w", "w", "w", "", "w", ""));
	}

	/**
	 * Returns the symbol for code phon in the notation chosen by phonogram. It returns null when
	 * phon is null or empty, when no row matches, or when phonogram is not one of the five
	 * constants. Matching is case-sensitive. For example, getPhoneme("iy", IPA88) finds the "iy"
	 * row and returns its third constructor argument.
	 */
	public static String getPhoneme(String phon, int phonogram) {
		if (phon == null || "".equals(phon)) {
			return null;
		}

		for (Phoneme phoneme : phonemeMap) {
			if (phon.equals(phoneme.getPhoneme())) {
				// The switch has no default branch, so an unknown phonogram leaves it without
				// returning. The scan then goes on through later rows and the method ends at the
				// final null.
				switch (phonogram) {
				case INTERNATIONAL:
					return phoneme.getInternational();
				case IPA88:
					return phoneme.getIPA88();
				case IPA88UK:
					return phoneme.getIPA88UK();
				case KK:
					return phoneme.getKK();
				case KKUS:
					return phoneme.getKKUS();
				}
			}
		}

		return null;
	}

	/**
	 * Holds one lookup code and its five notation strings; the setters are called only from the
	 * constructor here.
	 */
	private static class Phoneme {
		private String phoneme;
		private String international;
		private String ipa88;
		private String ipa88uk;
		private String kk;
		private String kkus;

		public Phoneme(String phoneme, String international, String ipa88,	String ipa88uk, String kk, String kkus) {
			setPhoneme(phoneme);
			setInternational(international);
			setIPA88(ipa88);
			setIPA88UK(ipa88uk);
			setKK(kk);
			setKKUS(kkus);
		}

		public String getPhoneme() {
			return phoneme;
		}

		public void setPhoneme(String phoneme) {
			this.phoneme = phoneme;
		}

		public String getInternational() {
			return international;
		}

		public void setInternational(String international) {
			this.international = international;
		}

		public String getIPA88() {
			return ipa88;
		}

		public void setIPA88(String ipa88) {
			this.ipa88 = ipa88;
		}

		public String getIPA88UK() {
			return ipa88uk;
		}

		public void setIPA88UK(String ipa88uk) {
			this.ipa88uk = ipa88uk;
		}

		public String getKK() {
			return kk;
		}

		public void setKK(String kk) {
			this.kk = kk;
		}

		public String getKKUS() {
			return kkus;
		}

		public void setKKUS(String kkus) {
			this.kkus = kkus;
		}
	}
}
