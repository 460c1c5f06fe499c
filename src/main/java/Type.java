/*
 * Describes one kind of working day: either a time span (start, end, pause) or a plain duration,
 * plus a reference time, a leave allowance and a display colour. Setters parse text values; a
 * leave allowance can name another type, which is resolved through a ListeType now or kept as
 * pending text. Per-year leave counters and a lazily built label show running balances. Records go
 * out as tagged text lines or through Buf, where memoBinary, readBinary and sizeOf must keep the
 * same field order and sizes, as test() checks.
 */
import java.awt.Color;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;

// Définit le type/horaire d'une journée
public final class Type extends Objet
{
private String id;
private String comment;
protected Heure debut;
protected Heure fin;
protected Heure pause;
protected Heure duree;
protected Heure ref;
protected Type typeRefC;
/**
 * Leave allowance counted per use of this type; zero means none, and both write and getRefConges
 * then omit it.
 */
private double refC = 0.0D;

private String couleur;
private Color c = Color.black;

protected double nbConges = 0.0D;
/**
 * Keys are years; values are accumulated by incrNbParAnnee and cleared by resetCompteurs.
 */
private Hashtable<Integer, Double> nbParAnnee = new Hashtable(); // cumul par année
protected double total = 0.0D;

/**
 * Name of the referenced type while it is still unresolved; null once a ListeType has found it.
 */
protected String tmpTypeRefC = null;

/**
 * Shared value returned by the getters whenever a time is missing, so callers never receive null.
 */
static Heure HZERO = new Heure();

private JLabel labelConges = null;

protected void setId(String s)
{
  this.id = s;
}

protected void setComment(String s) {
  this.comment = s;
}

protected void setDebut(String s) {
  // A blank value leaves the field unchanged; a start, end or pause drops any plain duration, as
  // the two forms are exclusive.
  if (s.trim().length() == 0) return;
  this.debut = new Heure(s);
  this.duree = null;
}

protected void setFin(String s) {
  if (s.trim().length() == 0) return;
  this.fin = new Heure(s);
  this.duree = null;
}

protected void setPause(String s) {
  if (s.trim().length() == 0) return;
  this.pause = new Heure(s);
  this.duree = null;
}

protected void setDuree(String s) {
  if (s.trim().length() == 0) return;
  // A plain duration replaces the time span, so start, end and pause are all cleared.
  this.duree = new Heure(s);
  this.pause = null;
  this.fin = null;
  this.debut = null;
}

protected void setRef(String s) {
  if (s.trim().length() == 0) return;
  this.ref = new Heure(s);
}

protected void setRefC(String s) {
  setRefC(s, null);
}

protected void setRefC(String s, ListeType lt) {
  s = s.trim();
  if (s.length() == 0) return;
  int i = s.indexOf(' ');

  if (i == -1) {
    this.refC = Double.parseDouble(s);
    this.typeRefC = this;
  }
  else {
    this.refC = Double.parseDouble(s.substring(0, i));

    this.tmpTypeRefC = s.substring(i + 1).trim();

    if (lt != null) {
      // If the lookup fails, or no list is given, the name stays in tmpTypeRefC for later
      // resolution.
      this.typeRefC = lt.getType(this.tmpTypeRefC);
      if (this.typeRefC != null) this.tmpTypeRefC = null;
    }
  }
}

protected void setCouleur(String s) {
  this.couleur = s; this.c = getCouleur(s);
}

protected void setLabelConges(double nb) {
  this.nbConges = nb;
  // Whole numbers are shown without decimals: 2.0 gives "2" and 1.5 stays "1.5"; a negative
  // balance turns red.
  String s = this.nbConges == (int)this.nbConges ? (int)this.nbConges + "" : this.nbConges + "";
  JLabel lab = getLabelConges();
  lab.setText(s);
  if (this.nbConges >= 0.0D)  lab.setForeground(Util.GREEN); else
    lab.setForeground(Color.red);
}

protected String getId() {
  return this.id == null ? "" : this.id;
}

protected String getFullId() {
  String fid = getId();
  char c = fid.charAt(fid.length() - 1);
  // Adds a plural "s" only after a lowercase final letter other than s or x: "Congé" becomes
  // "Congés", while "RTT" and "Repos" stay unchanged.
  if ((c != 's') && (c != 'x') && (Character.isLowerCase(c)))
    fid = fid + "s";
  return fid;
}

protected String getComment() {
  return this.comment == null ? "" : this.comment;
}

protected Heure getRef() {
  // A reference of zero duration is treated like a missing one.
  return (this.ref == null) || (this.ref.getDuree() == 0) ? HZERO : this.ref;
}

protected double getRefC() {
  return this.refC;
}

protected Type getTypeRefC() {
  return this.typeRefC;
}

protected String getRefConges() {
  if (this.refC == 0.0D) return "";
  // Gives for example "0.5 RTT"; when no type is linked, the type's own id is used.
  String s = this.refC == (int)this.refC ? (int)this.refC + "" : this.refC + "";
  return s + " " + (this.typeRefC == null ? getId() : this.typeRefC.getId());
}

protected Heure getDebut() {
  return this.debut == null ? HZERO : this.debut;
}

protected Heure getFin() {
  return this.fin == null ? HZERO : this.fin;
}

protected Heure getPause() {
  return this.pause == null ? HZERO : this.pause;
}

protected Heure getDuree() {
  return this.duree == null ? HZERO : this.duree; 
}

protected String getCouleur(){
  return this.couleur == null ? "" : this.couleur;
}

protected String getTotal() {
  return (this.total == 0.0D ? "" : this.total == (int)this.total ? "" + (int)this.total : this.total + "");
}

protected boolean isConge() {
  // True only when the allowance points back to this type itself.
  return this.typeRefC == this;
}

protected Color getColor() {
  return this.c;
}

protected double getNbAnnee(int y) {
  Double db = this.nbParAnnee.get(Integer.valueOf(y));
  return db == null ? 0.0D : db.doubleValue();
}

protected JLabel getLabelConges() {
  // The label is created on first use and reused afterwards, so balance updates reach the same
  // component.
  if (this.labelConges == null) this.labelConges = new JLabel("--");
  return this.labelConges;
}

protected void resetCompteurs() {
  this.nbParAnnee.clear();
  this.nbConges = 0.0D;
  this.total = 0.0D;
}

protected void incrNbParAnnee(int an, double val) {
  Double db = this.nbParAnnee.get(Integer.valueOf(an));
  double a = db == null ? 0.0D : db.doubleValue();
  this.nbParAnnee.put(Integer.valueOf(an), Double.valueOf(a + val));
}

protected String[] getListAnnees() {
  // Returns the years as sorted strings followed by a final "Total:" entry; the sort skips that
  // last slot so it stays at the end.
  Set c = this.nbParAnnee.keySet();
  String[] t = new String[c.size() + 1];
  Iterator i = c.iterator();
  int j = 0;
  while (i.hasNext()) { Object obj = i.next(); t[j++] = obj + ""; }
  t[t.length - 1] = "Total:";

  Arrays.sort(t, 0, t.length - 1);
  return t;
}

public boolean equals(Object o)
{
  if (o == this) return true;
  // Ids are compared ignoring case; a type whose id is not set yet equals no other type.
  return this.id != null && this.id.equalsIgnoreCase(((Type)o).id);
}

protected void write(RandomAccessFile rf) throws Exception
{
  // Each record starts with "%T id", writes only the values that are set, and ends with a blank
  // line.
  rf.writeBytes("%T " + getId() + "\r\n");
  if ((this.debut != null) && (this.debut.isDefined())) rf.writeBytes("%D " + this.debut + "\r\n");
  if ((this.fin != null) && (this.fin.isDefined())) rf.writeBytes("%F " + this.fin + "\r\n");
  if ((this.pause != null) && (this.pause.isDefined())) rf.writeBytes("%P " + this.pause + "\r\n");
  if ((this.duree != null) && (this.duree.isDefined())) rf.writeBytes("%S " + this.duree + "\r\n");
  if ((this.ref != null) && (this.ref.isDefined())) rf.writeBytes("%R " + this.ref + "\r\n");
  if (this.refC != 0.0D) rf.writeBytes("%V " + getRefConges() + "\r\n");
  if (this.comment != null) rf.writeBytes("%C " + this.comment + "\r\n");
  // The colour is written only when its name maps to a colour other than black.
  if (this.c != Color.black) rf.writeBytes("%Z " + this.couleur + "\r\n");
  rf.writeBytes("\r\n");
}

protected void memoBinary(Buf buf)
{
  buf.memoString(getId());
  buf.memoInteger(getDebut().getVal());
  buf.memoInteger(getFin().getVal());
  buf.memoInteger(getPause().getVal());
  buf.memoInteger(getDuree().getVal());
  buf.memoInteger(getRef().getVal());
  buf.memoString(getRefConges());
  buf.memoString(getComment());
  buf.memoString(getCouleur());
}

protected void readBinary(Buf buf) {
  this.id = buf.readString();
  this.debut = new Heure(buf.readInteger());
  // Times that are not defined go back to null, so the getters fall back to HZERO.
  if (!this.debut.isDefined()) this.debut = null;

  this.fin = new Heure(buf.readInteger());
  if (!this.fin.isDefined()) this.fin = null;

  this.pause = new Heure(buf.readInteger());
  if (!this.pause.isDefined()) this.pause = null;

  this.duree = new Heure(buf.readInteger());
  if (!this.duree.isDefined()) this.duree = null;

  this.ref = new Heure(buf.readInteger());
  if (!this.ref.isDefined()) this.ref = null;

  // No list is passed here, so an allowance naming another type stays pending in tmpTypeRefC.
  setRefC(buf.readString());

  this.comment = buf.readString();
  if (this.comment.length() == 0) this.comment = null;

  this.couleur = buf.readString();
  // setCouleur also recomputes the Color; an empty name keeps the default black.
  if (this.couleur.length() > 0) setCouleur(this.couleur) ;
}

protected int sizeOf() {
  // Each of the five times takes 4 bytes, and the strings are sized by Buf.
  return Buf.sizeOf(getId()) + 4 + 4 + 4 + 4 + 4 + Buf.sizeOf(getRefConges()) + 
    Buf.sizeOf(getComment()) + Buf.sizeOf(getCouleur());
}

public String toString() {
  return getId() + " de " + getDebut() + " à " + getFin() + " pause de " + getPause() + " prévu " + getRef() + " " + getComment()+
    " ["+getCouleur()+"] ["+getRefConges()+"]";
}

static Color getCouleur(String sc){
  // Matching ignores case, so "VertFoncé" gives the darker green; an unknown name gives black.
  String s = sc.toLowerCase();
  if(s.equals("rouge")) return Color.red;
  if(s.equals("vert"))  return Color.green.darker();
  if(s.equals("vertfoncé")) return Color.green.darker().darker();
  if(s.equals("orange")) return Color.orange;
  if(s.equals("brun")) return Color.orange.darker();
  if(s.equals("brunfoncé")) return Color.orange.darker().darker();
  if(s.equals("bleu")) return Color.blue;
  if(s.equals("cyan")) return Color.cyan;
  if(s.equals("jaune")) return Color.yellow;
  if(s.equals("gris")) return Color.gray;
  if(s.equals("magenta")) return Color.magenta;
  if(s.equals("rose")) return Color.pink;
  return Color.black;
}

// ------------------------------------------
//               Tests unitaires
// ------------------------------------------
protected static boolean test()
{
 // Round-trips two types through Buf: a leave type with only a reference and allowance, and a
 // timed day with a colour. Each checks that the bytes written equal sizeOf and that toString
 // survives reloading.
 System.out.println("Test Unitaire de la classe Type...");

 boolean ok = true;
 Type t1 = new Type();
 t1.setId("Demi-RTT");
 t1.setRef("3:45");
 t1.setRefC("0.5");
 System.out.println("==>"+t1);
 
 Buf b = new Buf(1000);
 t1.memoBinary(b);
 if( b.getOffset() != t1.sizeOf() ) { System.out.println("sizeOf erroné !"); ok = false; }  
 b.reset();
 Type t2 = new Type();
 t2.readBinary(b);
 System.out.println("==>"+t2); 
 if(!t1.toString().equals(t2.toString())) { System.out.println("Sauvegarde/rechargement binaire erroné"); ok = false; }
 
 Type t3 = new Type();
 t3.setId("NOR");
 t3.setDebut("9:00");
 t3.setFin("17:30");
 t3.setRef("7:30");
 t3.setComment("Journée classique");
 t3.setCouleur("Vert");
 System.out.println("==>"+t3);
 
 Buf b2 = new Buf(1000);
 t3.memoBinary(b2);
 if( b2.getOffset() != t3.sizeOf() ) { System.out.println("sizeOf erroné !"); ok = false; }  
 b2.reset();
 Type t4 = new Type();
 t4.readBinary(b2);
 System.out.println("==>"+t4); 
 if(!t3.toString().equals(t4.toString())) { System.out.println("Sauvegarde/rechargement binaire erroné"); ok = false; }
 
 return ok;
}

public static void main(String[] args)
{
  boolean ok = test();
  if( !ok ) System.out.println("Test unitaire erronée !");
    else System.out.println("Test unitaire ok !");
}
}
