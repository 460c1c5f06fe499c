import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
* Comportement des tables abstraites d'objets 
* 
*/

public abstract class Liste extends AbstractTableModel  {
protected ArrayList<Objet> list;
protected JTable table;
protected Tempo tempo;
private int[] defaultTableSelection=null;
 
protected Liste(Tempo tempo) {
    this.tempo=tempo;
    list=new ArrayList<Objet>(100);
    }

protected Iterator<Objet> iterator() { return list.iterator(); }

protected void clear() { list.clear(); }

protected int size() { return list.size(); }

protected void add(Objet o) { list.add(o); }

protected abstract Objet newObjet();

protected JTable getTable() {
	if (table==null) table=createTable();
    return table;
    }

protected abstract JTable createTable();

public Class getColumnClass(int col) { return String.class; }

public int getRowCount() { return list.size(); }

/**
 * Subclasses apply the edit, then call this to refresh the data and set save mode MODIF.
 */
public void setValueAt(Object value, int row, int col) {
    tempo.data.resume(); 
	tempo.data.setSaveMode(Data.MODIF);
	}

// sélection de lignes en cours ?
protected boolean hasSelection() {
	return table.getSelectedRows().length>0;
	}

// méthodes pour sauvegarde / chargement

protected void writeParfile(RandomAccessFile f) throws Exception {
	for (Iterator i=iterator(); i.hasNext();) ((Objet)i.next()).write(f);    
	}

/**
 * A count followed by each object. readBinary expects the same order and replaces the list
 * contents.
 */
protected void memoBinary(Buf b) {
	b.memoInteger(size());
	for (Iterator i=iterator(); i.hasNext();) ((Objet)i.next()).memoBinary(b);    
	}

protected void readBinary(Buf b) {
	int taille=b.readInteger();
	if (list==null) list=new ArrayList<Objet>(taille+10);
	else list.clear();
	for (int i=0; i<taille; i++) {
		Objet o=newObjet();
		o.readBinary(b);
		add(o);
		}
	}

protected int sizeOf() {
	int result=4;
	for (Iterator i=iterator(); i.hasNext();)
		result+=((Objet)i.next()).sizeOf();
	return result;
	}

protected void memoBinaryInterface(Buf b) {
	b.memoArrayOfInteger((table==null) ? new int[0] : table.getSelectedRows());
	}

/**
 * Kept until validDefaultTableSelection applies it.
 */
protected void readBinaryInterface(Buf b) {
	defaultTableSelection=b.readArrayOfInteger();
	}

protected int sizeOfInterface() {
	return Buf.sizeOf((table==null) ? new int[0] : table.getSelectedRows());
	}

// Interface
protected void validDefaultTableSelection() {
	if (defaultTableSelection==null || defaultTableSelection.length==0) return;
	setSelectionInterval(defaultTableSelection[0], defaultTableSelection[defaultTableSelection.length-1]);
	}

protected void setSelectionInterval(int deb, int fin) {
	table.getSelectionModel().setSelectionInterval(deb, fin);
	}

/**
 * After a removal: selects the row that now sits at row, else the new last row; nothing when the
 * list is empty.
 */
protected void setSelectionApresSuppression(int row) {
	if (size()>0) setSelectionInterval(Math.min(row, size()-1), Math.min(row, size()-1));
	}

}

/**
I/J/T/P/D/F/R/S/C
I Id
J jour
T type
P pause
D debut
F fin
S duree 
R reference
C commentaire
*/
