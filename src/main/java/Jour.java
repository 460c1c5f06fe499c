/*
 * Holds one day's time-tracking entry: the day, its type, start, end and pause times, or an
 * explicit duration, plus a reference time and a comment. Setting a start, end or pause clears the
 * explicit duration, and setting a duration clears all three, so getDuree either returns the
 * stored value or computes end minus start minus pause. getDiff compares that duration with the
 * reference. The entry is saved as tagged text by write, or in binary by memoBinary and
 * readBinary, whose byte count sizeOf must match.
 */
import java.io.RandomAccessFile;
import java.util.Comparator;

/**
* Composant des pointages sur une période
* 
*/

public final class Jour extends Objet implements Comparator {
/**
 * Shared placeholder returned by the getters whenever a time is null, so callers must not modify
 * it; getDiff copies before subtracting for that reason.
 */
private static Heure HZERO=new Heure();

/**
 * Day number multiplied by MyDate.MSY; getNbJour and getAnnee undo that scaling.
 */
protected long date;
private Type type;
private Heure debut, fin, pause, duree, ref;
private String comment;
private Heure heureSup;
private double congesRestants;
private boolean isSelected=false;

/**
 * readBinary stores only the type id string here and leaves the type field itself unset.
 */
protected String tmpType=null; //sert uniquement à la sauvegarde / chargement

/**
 * A bare Jour is enough, because compare reads only its arguments.
 */
protected static Comparator getComparator() { return new Jour(); }
public Jour() { }

public Jour(Type type) {
	date=MyDate.getToday()*MyDate.MSY;
	this.type=type;
	reset();
	}

protected void setDate(String s) {
	date=MyDate.makeDate(s);
	}

protected void setComment(String s) {
	// A blank or whitespace-only comment is stored as null, so getComment gives "" and write emits
	// no %C line.
	if (s.trim().length()==0) s=null;
	this.comment=s;
	}

protected void setDebut(String s) {
	debut=new Heure(s);
	// Clearing the explicit duration makes getDuree recompute from the times.
	duree=null;
	}

protected void setFin(String s) {
	fin=new Heure(s);
	duree=null;
	}

protected void setPause(String s) {
	pause=new Heure(s);
	duree=null;
	}

protected void setDuree(String s) {
	duree=new Heure(s);
	// An explicit duration and start/end/pause times are mutually exclusive.
	pause=fin=debut=null;
	}
	
protected void setRef(String s) {
	ref=new Heure(s);
	}

protected void setType(Type t) {
	this.type=t;
	} 

protected void setDebut(int v) {
	debut=new Heure(v);
	duree=null;
	}

protected void setFin(int v) {
	fin=new Heure(v);
	duree=null;
	}

protected void setPause(int v) {
	pause=new Heure(v);
	duree=null;
	}

protected void setDuree(int v) {
	duree=new Heure(v);
	pause=fin=debut=null;
	}
	
protected void setRef(int v) {
	ref=new Heure(v);
	}
	
protected void setCumulDuree(int v) {
	heureSup=new Heure(v);
	}

protected void setCumulJour(double d) {
	congesRestants=d;
	}

protected void setNbJour(int nbJour) {
	date=nbJour*MyDate.MSY;
	}

protected void setSelected(boolean selected) {
	isSelected=selected;
	}	

protected String getDate() { return MyDate.date(date); }

protected long getRealDate() { return date; }

protected int getNbJour() { return (int)MyDate.getNbjour(date); }

protected int getAnnee() { return MyDate.getYear(date/MyDate.MSY); }

protected String getJourSemaine() { return MyDate.getSemaine(date); }

protected String getComment() { return (comment==null) ? "" : comment; }

protected Heure getDebut() { return (debut==null) ? HZERO : debut; }

protected Heure getFin() { return (fin==null) ? HZERO : fin; }

protected Heure getPause() { return (pause==null) ? HZERO : pause; }

protected Heure getRef() { return (ref==null) ? HZERO : ref; }

protected Heure getCumulDuree() { return (heureSup==null) ? HZERO : heureSup; }

protected Type getType() { return type; }

/**
 * Empty when the type has no getTypeRefC; whole amounts drop the decimals, so 2.0 gives "2" and
 * 2.5 gives "2.5", followed by that reference's full id.
 */
protected String getCumulJour() {
	if (getType().getTypeRefC()==null) return "";
	String stmp = ((int)congesRestants == congesRestants) ?
			"" + (int)congesRestants :
			"" + congesRestants;
	return stmp + " " + getType().getTypeRefC().getFullId();
	}

protected boolean isSelected() { return isSelected; }

/**
 * An explicit duration wins; otherwise both end and start must be defined, and a defined pause is
 * subtracted. For example, 9:10 to 17:35 with a 0:45 pause gives 7:40.
 */
protected Heure getDuree() {
	if (duree!=null) return duree;
	if (fin==null || !fin.isDefined()) return HZERO;
	if (debut==null || !debut.isDefined()) return HZERO;
	int tmp=fin.getDuree()-debut.getDuree();
	if (pause!=null && pause.isDefined()) tmp-=pause.getDuree();
	return new Heure(tmp);
	}

/**
 * The reference is subtracted only when it is defined and nonzero, so 7:40 against 7:30 gives
 * 0:10. The copy keeps the subtraction from altering the stored duration or HZERO.
 */
protected Heure getDiff() {
	Heure tmp=getDuree().copy();
	if (tmp==null || !tmp.isDefined())
		tmp=new Heure(0);
	if (ref!=null && ref.isDefined() && ref.getVal()!=0) tmp.moins(ref);
	return tmp;
	}

protected String getInfoWeek() {
	int j=getNbJour();
	return MyDate.getWeekOfYear(j)+"."+MyDate.getWeekOfMonth(j);
	}
  
/**
 * Undefined times become null in the copy, and the type is shared. heureSup, congesRestants and
 * isSelected keep their defaults.
 */
protected Jour copy() {
	Jour tmp=new Jour();
	tmp.date=date;
	tmp.type=type;
	tmp.debut=(debut!=null && debut.isDefined()) ? debut.copy(): null;
	tmp.fin=(fin!=null && fin.isDefined()) ? fin.copy() : null;
	tmp.pause=(pause!=null && pause.isDefined()) ? pause.copy() : null;
	tmp.duree=(duree!=null && duree.isDefined()) ? duree.copy() : null;
	tmp.ref=(ref!=null && ref.isDefined()) ? ref.copy() : null;
	tmp.comment=comment;
	return tmp;
	}

protected void reset() {
	reset(type);
	}

/**
 * Loads the type's default times and drops the comment; type must be non-null because its fields
 * are read directly.
 */
protected void reset(Type type) {
	debut=(type.debut!=null && type.debut.isDefined()) ? type.debut.copy(): null;
	fin=(type.fin!=null && type.fin.isDefined()) ? type.fin.copy() : null;
	pause=(type.pause!=null && type.pause.isDefined()) ? type.pause.copy() : null;
	duree=(type.duree!=null && type.duree.isDefined()) ? type.duree.copy() : null;
	ref=(type.ref!=null && type.ref.isDefined()) ? type.ref.copy() : null;
	comment=null;
	}

/**
 * Orders entries by ascending day number; both arguments must be Jour instances.
 */
public int compare(Object o1, Object o2) {
	return ((Jour)o1).getNbJour()-((Jour)o2).getNbJour();
	}	
	
/**
 * Writes one record of tagged lines in which the %J date and %T type id always appear, other tags
 * appear only for defined values, and a blank line ends the record.
 */
protected void write(RandomAccessFile f) throws Exception {
	f.writeBytes("%J "+getDate()+"\r\n");
	f.writeBytes("%T "+type.getId()+"\r\n");
	if (duree!=null && duree.isDefined()) f.writeBytes("%S "+duree.toString(false,true)+"\r\n");
	if (debut!=null && debut.isDefined()) f.writeBytes("%D "+debut.toString(false,true)+"\r\n");
	if (fin!=null && fin.isDefined()) f.writeBytes("%F "+fin.toString(false,true)+"\r\n");
	if (pause!=null && pause.isDefined()) f.writeBytes("%P "+pause.toString(false,true)+"\r\n");
	if (ref!=null && ref.isDefined()) f.writeBytes("%R "+ref.toString(false,true)+"\r\n");
	if (comment!=null) f.writeBytes("%C "+comment+"\r\n");
	f.writeBytes("\r\n");
	}

/**
 * Null fields go out through the getters as HZERO's value, and the duration goes out as computed.
 * After readBinary, it therefore comes back as an explicit value alongside the times.
 */
protected void memoBinary(Buf b) {
	b.memoInteger(getNbJour());
	b.memoString(type.getId());
	b.memoInteger(getDebut().getVal());
	b.memoInteger(getFin().getVal());
	b.memoInteger(getPause().getVal());
	b.memoInteger(getDuree().getVal());
	b.memoInteger(getRef().getVal());
	b.memoString(getComment());
	}
	
protected void readBinary(Buf b) {
	// Fields are read in exactly the order memoBinary wrote them, and any undefined value is
	// turned back into null.
	date=MyDate.getDate(b.readInteger());
	tmpType=b.readString();
	debut=new Heure(b.readInteger());
	if (!debut.isDefined()) debut=null;
	fin=new Heure(b.readInteger());
	if (!fin.isDefined()) fin=null;
	pause=new Heure(b.readInteger());
	if (!pause.isDefined()) pause=null;
	duree=new Heure(b.readInteger());
	if (!duree.isDefined()) duree=null;
	ref=new Heure(b.readInteger());
	if (!ref.isDefined()) ref=null;
	comment=b.readString();
	if (comment.length()==0) comment=null;
	}

protected int sizeOf() {
	// Counts one int for the day, the type id string, five ints for the times and the comment
	// string; this must equal the bytes memoBinary writes.
	return 4+Buf.sizeOf(type.getId())+4+4+4+4+4+Buf.sizeOf(getComment());
	}

public String toString() {
	return getDate()+" de "+getDebut()+" à "+getFin()+" pause de "+getPause()+" "+getDuree()+"/"+getRef()+" "+getComment();
	}
    
/** autotest **/

protected static boolean test() {
	// Both cases write an entry, compare the buffer offset with sizeOf, read it back and require
	// identical toString output; the first uses start, end and pause, and the second an explicit
	// duration.
	System.out.println("Test Unitaire de la classe Jour...");
	boolean reussite=true;
	Jour tmp1=new Jour();
	tmp1.setDate("9/5/80");
	Type a=new Type();
	a.setId("NOR");
	tmp1.type=a;
	tmp1.setDebut("9:10");
	tmp1.setFin("17:35");
	tmp1.setPause("00:45");
	tmp1.setRef("7:30");
	System.out.println("==>"+tmp1);
	Buf b=new Buf(1000);
	tmp1.memoBinary(b);
	if (b.getOffset()!=tmp1.sizeOf()) { System.out.println("sizeOf erroné !"); reussite=false; }
	b.reset();
	Jour tmp2=new Jour();
	tmp2.readBinary(b);
	System.out.println("==>"+tmp2);
	if (!tmp1.toString().equals(tmp2.toString())) {
		System.out.println("Sauvegarde/rechargement binaire erroné");
		reussite=false;
		}

	tmp1=new Jour();
	tmp1.setDate("9/5/10");
	a=new Type();
	a.setId("DRTT");
	tmp1.type=a;
	tmp1.setDuree("5:10");
	tmp1.setRef("3:00");
	System.out.println("==>"+tmp1);
	b=new Buf(1000);
	tmp1.memoBinary(b);
	if (b.getOffset()!=tmp1.sizeOf()) { System.out.println("sizeOf erroné !"); reussite=false; }
	b.reset();
	tmp2=new Jour();
	tmp2.readBinary(b);
	System.out.println("==>"+tmp2);
	if (!tmp1.toString().equals(tmp2.toString())) {
		System.out.println("Sauvegarde/rechargement binaire erroné");
		reussite=false;
		}

	return reussite;
	}

}
