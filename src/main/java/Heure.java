/**
 * Holds a signed duration in minutes, with Integer.MIN_VALUE marking an undefined value. toMinute
 * parses text such as "HH:MM" or "XXhYY" through the indexOfNum and indexOfSep scanners. toString
 * prints "HH:MM" and getFullString prints "XhYmn". plus and moins only combine two defined values,
 * and main runs a parse-then-print self-test.
 */
public class Heure {
	/**
	 * Integer.MIN_VALUE is the undefined sentinel, so the no-argument constructor leaves the value
	 * undefined.
	 */
	private int minute = Integer.MIN_VALUE;

	public Heure() {
	}

	public Heure(String dur) {
		set(dur);
	}

	public Heure(int minute) {
		this.minute = minute;
	}

	public Heure(Heure v) {
		this.minute = v.minute;
	}

	protected Heure copy() {
		return new Heure(minute);
	}

	public void set(String duree) {
		minute = toMinute(duree);
	}

	/**
	 * An undefined value reads as 0 here, while getVal returns the raw sentinel.
	 */
	public int getDuree() {
		return !isDefined() ? 0 : minute;
	}
	
	public int getVal() {
		return minute;
	}

	public String getFullString() {
		return getFullString(false);
	}

	public String getFullString(boolean sansSigne) {
		if (!isDefined() || minute == 0) return "";

		int h = Math.abs(minute)/60;
		int m = Math.abs(minute)%60;

		// The text starts with "- " or "+" unless sansSigne; -90 gives "- 1h30mn".
		return (sansSigne ? "" : (minute<0 ? "- ":"+")) +
		(h==0 ? "" : h+"h")+
		(m==0 ? "" : m+"mn");
	}

	@Override
	public String toString() {
		return toString(false, false);
	}

	public String toString(boolean sansSigne, boolean showZero) {
		if (!isDefined()) return "";
		if( !showZero && minute==0 ) return "";

		// With sansSigne the minus is dropped; "-7:30" prints as "- 07:30" by default.
		return (minute<0 && !sansSigne ? "- " : "") +
			deuxDigits(Math.abs(minute)/60) + ":" +
			deuxDigits(Math.abs(minute)%60);
	}

	/**
	 * If either side is undefined, nothing is changed.
	 */
	public void moins(Heure v) {
		if (isDefined() && v.isDefined()) minute -= v.minute;
	}

	public void plus(Heure v) {
		if (isDefined() && v.isDefined())  minute += v.minute;
	}

	public boolean isDefined() {
		return minute != Integer.MIN_VALUE;
	}

	/**
	 * Null or blank text gives 0, not undefined; a parse failure, hours above 24 or minutes above
	 * 59 give the sentinel. "-7:30": the leading '-' sets the sign, the first digit is at index 1,
	 * the separator at 2, so h=7 and m=30, giving -450.
	 */
	private int toMinute(String v) {
		// Durée indéfinie => durée nulle
		if (v==null || v.trim().length() == 0) return 0;

		int signe = 1;
		int h = 0;
		int m = 0;

		try {
			boolean sepExist = true;
			// On extrait le signe
			signe = isNeg(v) ? -1 : 1;

			// Dans une chaîne XXhYYmn, on extrait XX
			int indexNum = indexOfNum(v, 0);
			int indexSep = indexOfSep(v, indexNum + 1);
			// With no separator the whole digit run is hours, so "8" gives 480.
			if (indexSep == -1) {
				sepExist = false;
				indexSep = v.length();
			}
			h = Integer.parseInt(v.substring(indexNum, indexSep));

			// On extrait YY 
			if( sepExist ) {
				int indexNum2 = indexOfNum(v, indexSep);
				// If no digit follows the separator, minutes stay 0: "xx23gg" gives 23:00.
				if( indexNum2>-1 ) {
					indexSep = indexOfSep(v, indexNum2 + 1);
					if( indexSep==-1 ) indexSep = v.length();
					m = Integer.parseInt(v.substring(indexNum2, indexSep));
				}
			}
			// Vérification de la cohérence des données
			if (h < 0 || h > 24) return Integer.MIN_VALUE;
			if (m < 0 || m > 59) return Integer.MIN_VALUE;
		} 
		// Une erreur à la conversion ?
		catch (Exception e) {
			return Integer.MIN_VALUE;
		}
		return signe*(h*60 + m);
	}

	private static boolean isNeg(String chaine) {
		try {
			return chaine.trim().charAt(0) == '-';
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Running past the end throws, which is caught and returns -1.
	 */
	private static int indexOfNum(String chaine, int i) {
		try {
			while (!Character.isDigit(chaine.charAt(i)))
				i++;
		} catch (Exception e) {
			return -1;
		}
		return i;
	}

	/**
	 * Returns -1 when the digits reach the end of the string; toMinute then uses the length.
	 */
	private static int indexOfSep(String chaine, int i) {
		try {
			while (Character.isDigit(chaine.charAt(i)))
				i++;
		} catch (Exception e) {
			return -1;
		}
		return i;
	}

	private static String deuxDigits(int v) {
		if (v < 10) return "0" + v;
		else return v + "";
	}
	
	/**
	 * "00:00" prints "" because zero is hidden by default, and "10:67" and "34:10" print ""
	 * because they are undefined.
	 */
	private static final String[] TEST = new String[] { "03:45", "00:00", "23:59", "8", "15h10", "-7:30", "xx23gg", "10:67", "34:10" };
	private static final String[] OK = new String[] { "03:45", "", "23:59", "08:00", "15:10", "- 07:30", "23:00", "", "" };

	/**
	 * Returns false as soon as any printed result differs from its expected text.
	 */
	private static boolean test() {
		boolean ok = true;
		for (int i = 0; i < TEST.length; i++) {
			Heure v = new Heure(TEST[i]);
			System.out.println(TEST[i] + " => " + v.getDuree()+"mn => "+v);
			if( v.toString().equals(OK[i])==false ) ok = false;
		}
		return ok;
	}

	public static void main(String[] args) {
		if( test()==false ) System.out.println("Test unitaire erronée !");
		else System.out.println("Test unitaire ok !");
	}
}
