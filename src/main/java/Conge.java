/*
 * Holds one leave entry (a number of days, a start date, a type and a comment) and saves it either
 * as tagged text lines in a RandomAccessFile or as binary data in a Buf. memoBinary writes four
 * fields in a fixed order. readBinary reads them back in that same order, and sizeOf predicts the
 * byte count memoBinary produces. readBinary keeps the type id only as a string in tmpTypeRefC and
 * does not set typeRefC. An instance also acts as a Comparator that orders entries by the day
 * number of their date.
 */
import java.io.RandomAccessFile;
import java.util.Comparator;

/*
 * Cette classe représente un congé
 * Ca peut être un RTT, un CP ...
 * 
 *=====%D = date debut
 *=====%V = nombre de jours de vacances
 *=====%T = id du type de congé (RTT/CP)
 *=====%C = commentaire
 */

public final class Conge  extends Objet implements Comparator {
	protected long date ;	// date à partir de laquelle s'applique le congé

	private double nbVac ;
	protected Type typeRefC ;
	private String comment ;


	/**
	 * A fresh instance is returned purely to serve as the comparator; its own fields play no part.
	 */
	protected static Comparator getComparator () {
		return new Conge () ;
	}
	
	/**
	 * Orders by the difference of day numbers, narrowed to int.
	 */
	public int compare (Object o1, Object o2) {
		return (int)(((Conge)o1).getNbJour() - ((Conge)o2).getNbJour()) ;
	}

	public Conge () { date = 0L ; nbVac = 0 ; }
	protected void setDate (String ligne) { date = MyDate.makeDate(ligne) ; }
	
	protected void setVac (String ligne) {
		nbVac = Double.valueOf(ligne);

	}

	protected void setTypeC (Type typeRefC) { this.typeRefC = typeRefC ; }
	
	protected void setComment (String comment) { this.comment = comment ; }
	protected void setVac (double vac) { nbVac = vac ; }


	protected String getDate () { return  (date == 0L ? "" : MyDate.date(date)) ; }
	protected double getVac () { return nbVac ; }
	protected Type getTypeRefC () { return typeRefC ; }
	protected String getComment () { return comment != null ? comment : "" ; }
	protected long getNbJour() { return  MyDate.getNbjour(date) ; }

	// Accesseurs des identifiants de types de congés
	protected String tmpTypeRefC = null;

	protected void setTypeConges (String tmpTypeRefC) { this.tmpTypeRefC = tmpTypeRefC ; }
	protected String getTypeConges () { return  (typeRefC == null) ? "" : getTypeRefC().getId() ; }

	/**
	 * Drops the fraction when it is zero: 3.0 gives "3", 2.5 gives "2.5".
	 */
	protected String getVacances () { return (nbVac == (int)nbVac) ? ((int)nbVac) + "" :  nbVac + "" ; }

	protected void write (RandomAccessFile file) throws Exception {
		// The %V line is always written; the other tags only when their field is set, and a blank
		// line ends the entry.
		file.writeBytes("%V " + nbVac + "\r\n") ;
		if (date != 0L) 	file.writeBytes("%D " + getDate() + "\r\n") ;
		if (typeRefC != null) 	file.writeBytes("%T " + getTypeConges() + "\r\n") ;
		if (comment != null) 	file.writeBytes("%C " + comment + "\r\n") ;
		file.writeBytes("\r\n") ;
	}

	protected void memoBinary (Buf buf) {
		// Days are stored in tenths: 30.5 becomes 305 and readBinary divides by 10.0 to get 30.5
		// back, while 0.25 becomes 2 and reads back as 0.2.
		buf.memoInteger((int)(nbVac * 10)) ;
		buf.memoInteger((int)getNbJour()) ;
		// This is the id of typeRefC, or "" when no Type is attached.
		buf.memoString(getTypeConges()) ;
		buf.memoString(getComment()) ;
	}
	
	protected void readBinary (Buf buf) {
		nbVac = buf.readInteger() / 10.0 ;
		date = MyDate.getDate(buf.readInteger()) ;
		setTypeConges(buf.readString()) ;
		// getComment writes "" for a null comment, so an empty string read back is restored to
		// null and write() then emits no %C line.
		comment = buf.readString() ;
		if (comment.length() == 0) comment = null ;
	}

	protected int sizeOf () {
		// Two 4-byte ints, plus a 1-byte length prefix and the encoded bytes for each of the two
		// strings, matching memoBinary field for field.
		return 4 + 4 + Buf.sizeOf(getTypeConges()) + Buf.sizeOf(getComment()) ;
	}

	public String toString () {
		return "Congés de " + getVac() + " jours"
		+ " à partir de " + getDate()
		+ " concernant [" + getTypeConges() + "]"
		+ " " + getComment() 
		;
	}

	// Méthode pour les tests unitaires
	protected static boolean test() {
		System.out.println("Test Unitaire de la classe Congés...") ;
		boolean succes = true ;
		
		Conge c = new Conge() ;
		Type t = new Type() ;
		t.setId("RTT") ;
		c.setTypeConges("RTT") ;
		c.setVac(30.5) ;
		c.setDate("1/1/2009") ;
		c.setComment("Congés annuels") ;
		
		System.out.println("==>" + c) ;
		
		Buf b = new Buf (1000) ;
		c.memoBinary(b) ;
		
		// After memoBinary the cursor equals the number of bytes written, so it must match
		// sizeOf().
		if (b.getOffset() != c.sizeOf()) {
			System.out.println("sizeOf erroné !") ;
			succes = false ;
		}
		// Rewinds the cursor so readBinary starts at the first written byte.
		b.reset() ;
	
		Conge cb = new Conge() ;
		cb.readBinary(b) ;

		System.out.println("==>" + cb) ;
		
		// The two entries are compared through toString, which covers days, date, type id and
		// comment.
		if (! c.toString().equals(cb.toString())) {
			System.out.println("Sauvegarde/rechargement binaire erroné") ;
			succes = false ;
		}
		
		return succes ;
	}
}
