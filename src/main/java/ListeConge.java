/*
 * Serves the leave records as a four-column Swing table with single-row selection. Each edit,
 * insertion or deletion first calls memoUndo and ends by refreshing the data and marking the data
 * modified. The list is re-sorted after date edits and insertions. The type column is shown and
 * edited only when at least two leave types exist, and getVacParAnnee totals one type's days for a
 * given year.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
* Affichage de la table des congés 
* 
*/

public final class ListeConge extends Liste {
protected ListeConge(Tempo tempo) { super(tempo); }

protected Objet newObjet() { return new Conge(); }

/**
 * These indexes follow the order of TABLENAME and TABLEWIDTH.
 */
static final int DATE=0, N=1, TYPE=2, COMMENT=3;
static String[] TABLENAME= {
	"<html>Date<br>d'application</html>",
	"<html>Nbre<br>de jours</html>",
	"<html>Type<br>de congés</html>",
	"Description"
	};

/**
 * Every column except the description gets a fixed width, so the description takes the remaining
 * space.
 */
static final int[] TABLEWIDTH={ 120, 50, 100, 300 };

protected JTable createTable() {
	table=new JTable(this);
	// une seule ligne sélectionnée ici
	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	table.addMouseListener(new MouseAdapter() {
       public void mouseReleased(MouseEvent e) {
           // Releasing the mouse refreshes the leave panel's buttons to match the new selection.
           tempo.panelConge.resumeButtons();
           }
       });  		

	table.setPreferredScrollableViewportSize(new Dimension(680, 360));

	MyRenderer mr=new MyRenderer();
	mr.setHorizontalAlignment(SwingConstants.CENTER);

	for (int i=0; i<TABLEWIDTH.length; i++) {
		TableColumn c=table.getColumnModel().getColumn(i);
		if (i!=COMMENT) {
			c.setMinWidth(TABLEWIDTH[i]);
			c.setMaxWidth(TABLEWIDTH[i]);
			}
		c.setCellRenderer(mr);
		if (i==TYPE) {
			// If building the editor throws, the column keeps the default text editor.
			try { c.setCellEditor(new MyComboBoxEditor(tempo.data.listType.getModelConge())); }
			catch (Exception e) {}
			}
		}
		
	return table;
	} 

protected void tri() {
	Collections.sort(list, Conge.getComparator());
	}

public String getColumnName(int col) { return TABLENAME[col]; }

public int getColumnCount() { return TABLENAME.length; }

public Object getValueAt(int row, int col) {
	Conge c=(Conge)list.get(row);
	try {
		switch(col) {
			case DATE: return c.getDate();
			case N: return c.getVacances();
			// With fewer than two leave types there is nothing to choose, so "-" is shown.
			case TYPE: return (tempo.data.listType.getModelConge().getSize()<2) ? "-" : c.getTypeConges();
			case COMMENT: return c.getComment();
			}
		}
	catch (Exception e) { e.printStackTrace(); }
	return null;
	}

// le type de congés n'est modifiable que s'il existe plusieurs types de congés
public boolean isCellEditable(int row, int col) {
	if (col==TYPE && tempo.data.listType.getModelConge().getSize()<2) return false;
	return true;
	}

public void setValueAt(Object value, int row, int col) {
	tempo.data.memoUndo();
	Conge c=(Conge)list.get(row);
	// The editor always supplies a String, which is trimmed before parsing.
	String s=((String)value).trim();
	try {
		switch (col) {
			// A date edit re-sorts the list, so the edited row may move.
			case DATE: c.setDate(s); tri(); break;
			case N: c.setVac(s); break;
			case TYPE: c.setTypeC(tempo.data.listType.getType(s)); break;
			case COMMENT: c.setComment(s); break;
			}
		}
	catch (Exception e) { e.printStackTrace(); }
	super.setValueAt(value, row, col); // appelle aussi tempo.data.resume() par le parent
	}
																		
protected void inserer() {
	tempo.data.memoUndo();
	Conge c=new Conge();
	// A new leave starts on today's date, scaled the same way as Jour dates.
	c.date=MyDate.getToday()*MyDate.MSY;
	// Takes the first leave type (the default types are made on first use); with several, the
	// column lets the user choose another one.
	ListeType lt=tempo.data.listType;
	lt.getDefaultType();
	c.setTypeC(lt.getType((String)lt.getModelConge().getElementAt(0)));
	add(c);
	tri();
	fireTableDataChanged();
	// Sorting may move the new leave, so its index is looked up before selecting it.
	int i=list.indexOf(c);
	setSelectionInterval(i, i);
	
	tempo.panelConge.resumeButtons();
	tempo.data.setSaveMode(Data.MODIF);
   	}

protected void supprimer() {
	tempo.data.memoUndo();
	int[] rows=table.getSelectedRows();
	// getSelectedRows is ascending, and each removal shifts later rows down by one: selecting rows
	// 2 and 5 removes index 2, then index 4.
	for (int i=0; i<rows.length; i++)
		list.remove(rows[i]-i);
				
	tempo.data.resume();

	// Selects the row now at the first removed position, or the last row.
	setSelectionApresSuppression(rows[0]);
	tempo.panelConge.resumeButtons();
	tempo.data.setSaveMode(Data.MODIF);
	}

protected double getVacParAnnee(Type type, int annee) {
	double total=0.0;
	for (Iterator i=iterator(); i.hasNext();) {
		Conge c=(Conge)i.next();
		// Types are compared by reference, and the year comes from the date divided by MSY.
		if (c.getTypeRefC()!=type) continue;
		if (MyDate.getYear(c.date/MyDate.MSY)!=annee) continue;
		total+=c.getVac();
		}
	return total;
	}
		
class MyRenderer extends DefaultTableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
	    Component tmp=super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);

		if (!(tmp instanceof JLabel)) return tmp;

		JLabel l=(JLabel)tmp;

		int style=Font.PLAIN;
		// Description cells are italic and left-aligned with a 10-pixel indent, day counts are
		// bold, and the rest are plain and centered. Each style is set on every call because the
		// renderer component is reused across cells.
		if (colIndex==COMMENT) style=Font.ITALIC;
		else if (colIndex==N) style=Font.BOLD;

		l.setFont(l.getFont().deriveFont(style));
			
		if (colIndex==COMMENT) l.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		else l.setBorder(BorderFactory.createEmptyBorder());

		if (colIndex==COMMENT) l.setHorizontalAlignment(JLabel.LEFT);
		else l.setHorizontalAlignment(JLabel.CENTER);

		return tmp;
	    }
	}

class MyComboBoxEditor extends DefaultCellEditor {
	public MyComboBoxEditor(ComboBoxModel comboBoxModel) {
		super(new JComboBox(comboBoxModel));
		((JComboBox)getComponent()).setMaximumRowCount((comboBoxModel.getSize()<6) ? 6 : comboBoxModel.getSize());
		}
 	}


}
