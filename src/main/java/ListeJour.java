/*
 * Table model and Swing view for a list of day records (Jour), kept sorted by day number so that
 * list positions and table rows match. Each editing action (move earlier or later, delete,
 * duplicate, insert, retype, cell edit) follows the same order: record undo with
 * tempo.data.memoUndo, change the list, call tempo.data.resume, reselect rows through
 * setSelectionInterval, then mark the data modified. Each Jour carries a selected flag that
 * mirrors the table selection. resumeCumul walks days and leave entries together to fill running
 * overtime and remaining-day balances. MyRenderer styles cells from each day's type and values.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

final public class ListeJour extends Liste {

	/**
	 * Column indices into TABLENAME and TABLEWIDTH; getValueAt, setValueAt, isCellEditable and the
	 * renderer switch on them, so their order must match those arrays.
	 */
	final static int SEMAINE = 0;
	final static int JOUR = 1;
	final static int DATE = 2;
	final static int TYPE = 3;
	final static int DEBUT = 4;
	final static int FIN = 5;
	final static int PAUSE = 6;
	final static int DUREE = 7;
	final static int REF = 8;
	final static int DIFF = 9;
	final static int CUMUL = 10;
	final static int CONGES = 11;
	final static int COMMENT = 12;

	final static String[] TABLENAME = { "<html>Semai<br>ne</html>", "Jour",
			"Date", "<html>Type<br>de jour</html>", "Début", "Fin", "Pause",
			"Temps", "<html>Réf<br>horaire<html>", "Diff",
			"<html>Heures<br>sup.", "<html>Jours<br>restants<html>",
			"Commentaire" };

	/**
	 * Pixel widths per column; createTable fixes min and max to these for every column but the
	 * last, so only the comment column takes the leftover width.
	 */
	final static int[] TABLEWIDTH = { 40, 40, 100, 80, 60, 60, 60, 60, 60, 60,
			60, 80, 200 };
	/**
	 * Reference types that received leave in the last resumeCumul pass, in the order they were
	 * first met.
	 */
	protected ArrayList<Type> typeRefC = new ArrayList<Type>(10);

	protected ListeJour(Tempo tempo) {
		super(tempo);
	}

	protected Objet newObjet() {
		return (new Jour());
	}

	protected JTable createTable() {
		table = new JTable(this);
		table.setGridColor(Color.lightGray);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The selection is copied into the Jour flags when the mouse is released, not on each
		// selection change.
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				souris();
			}
		});
		MyRenderer myRenderer = new MyRenderer();
		myRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		for (int i = 0; i < ListeJour.TABLEWIDTH.length; i++) {
			TableColumn tableColonne = table.getColumnModel().getColumn(i);
			if (i < ListeJour.TABLEWIDTH.length - 1) {
				tableColonne.setMaxWidth(ListeJour.TABLEWIDTH[i]);
				tableColonne.setMinWidth(ListeJour.TABLEWIDTH[i]);
			}
			table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);
			// Only the type column gets a combo box editor; if building it throws, the error is
			// swallowed and the default editor stays.
			if (i == ListeJour.TYPE) {
				try {
					tableColonne
							.setCellEditor(new MyComboBoxEditor(tempo.data.listType));
				} catch (Exception ex) {
				}
			}
		}
		table.setPreferredScrollableViewportSize(new Dimension(Tempo.LARGEUR, Tempo.HAUTEUR));
		return table;
	}

	/**
	 * Clears every day's flag first, so a day that is no longer selected does not keep a stale
	 * flag.
	 */
	protected void souris() {
		tempo.panelPointeuse.resumeButtons();
		resetSelection();
		for (int i : table.getSelectedRows())
			((Jour) list.get(i)).setSelected(true);
	}

	protected void resetSelection() {
		for (Iterator it = this.iterator(); it.hasNext();) {
			Jour jour = (Jour) it.next();
			jour.setSelected(false);
		}
	}

	/**
	 * Returns -1 when there is no table or no selected row; otherwise the year of the first
	 * selected row, computed from its date divided by MyDate.MSY.
	 */
	protected int getAnneeSelection() {
		if (table == null)
			return (-1);
		int i = table.getSelectedRow();
		if (i == -1)
			return (-1);
		return (MyDate.getYear(((Jour) list.get(i)).date / MyDate.MSY));
	}

	/**
	 * Linear scan returning the position in iteration order, or -1; because the list is kept
	 * sorted, that position is also the table row.
	 */
	protected int findJour(int nbJour) {
		int i = 0;
		for (Iterator it = this.iterator(); it.hasNext();) {
			Jour jour = (Jour) it.next();
			if (jour.getNbJour() == nbJour)
				return (i);
			i++;
		}
		return (-1);
	}

	protected void avant() {
		avant(false);
	}

	/**
	 * Shifts the selected block one day earlier. Example: rows holding days 100 to 102 become 99
	 * to 101 unless day 99 exists. Rows before the block hold days below the first day minus one,
	 * and the block keeps its order, so no collision occurs and no re-sort is needed. With test
	 * true it only reports whether the move is possible.
	 */
	protected boolean avant(boolean test) {
		int[] sl = table.getSelectedRows();
		if (sl.length == 0)
			return (false);
		if (findJour(((Jour) list.get(sl[0])).getNbJour() - 1) >= 0)
			return (false);
		if (test)
			return (true);
		tempo.data.memoUndo();
		for (int i = sl[0]; i <= sl[sl.length - 1]; i++) {
			Jour jour = (Jour) list.get(i);
			jour.setNbJour(jour.getNbJour() - 1);
		}
		tempo.data.resume();
		setSelectionInterval(sl[0], sl[sl.length - 1]);
		tempo.data.setSaveMode(Data.MODIF);
		return (true);
	}

	protected void apres() {
		apres(false);
	}

	/**
	 * Mirror of avant: the block moves one day later if the day after its last day is free,
	 * iterating from the last row back.
	 */
	protected boolean apres(boolean test) {
		if (size() == 0)
			return (false);
		int[] sl = table.getSelectedRows();
		if (sl.length == 0)
			return (false);
		if (findJour(((Jour) list.get(sl[sl.length - 1])).getNbJour() + 1) >= 0)
			return (false);
		if (test)
			return (true);
		tempo.data.memoUndo();
		for (int i = sl[sl.length - 1]; i >= sl[0]; i--) {
			Jour jour = (Jour) list.get(i);
			jour.setNbJour(jour.getNbJour() + 1);
		}
		tempo.data.resume();
		setSelectionInterval(sl[0], sl[sl.length - 1]);
		tempo.data.setSaveMode(Data.MODIF);
		return (true);
	}

	protected void supprimer() {
		tempo.data.memoUndo();
		int[] sl = table.getSelectedRows();
		// Each removal shifts later rows up by one, hence the minus i; rows 3, 4, 5 are removed as
		// 3, 3, 3.
		for (int i = 0; i < sl.length; i++)
			list.remove(sl[i] - i);
		tempo.data.resume();
		setSelectionApresSuppression(sl[0]);
		tempo.data.setSaveMode(Data.MODIF);
	}

	protected void dupliquer() {
		dupliquer(false);
	}

	/**
	 * With one selected row, copies it to the first free day after it. With several rows, copies
	 * the block forward by whole weeks, and refuses if any target day is taken. With test true it
	 * only reports feasibility, and canDuplique relies on that.
	 */
	protected boolean dupliquer(boolean test) {
		int n, nbJour, deb, fin;
		Jour jour;
		int[] sl = table.getSelectedRows();
		if (sl.length == 0)
			return (false);

		deb = fin = 0;
		if (sl.length == 1) {
			// On cherche les prochains jour
			if (test)
				return (true);
			tempo.data.memoUndo();
			jour = (Jour) list.get(sl[0]);
			nbJour = jour.getNbJour() + 1;
			// A day of the default type is copied only onto days Data.isJourneeOuvree accepts;
			// other types take the very next free day.
			boolean ouvre = jour.getType() == tempo.data.listType
					.getDefaultType();
			while (true) {
				if ((!ouvre || Data.isJourneeOuvree(nbJour))
						&& findJour(nbJour) < 0) {
					Jour nv = jour.copy();
					nv.setNbJour(nbJour);
					list.add(nv);
					// The copy is sorted in before indexOf, so deb and fin are its real row.
					tri();
					fin = deb = list.indexOf(nv);
					break;
				}
				nbJour++;
			}
		} else {
			// On regarde si on peut dupliquer le bloc
			nbJour = ((Jour) list.get(sl[0])).getNbJour();
			// n is the number of weeks spanned, rounded up by the integer division. Days 10 to 16
			// give n = 1 + 6/7 = 1 (offset 7); days 10 to 23 give n = 1 + 13/7 = 2 (offset 14), so
			// the copy never overlaps the source.
			n = 1 + (((Jour) list.get(sl[sl.length - 1])).getNbJour() - nbJour) / 7; // Nb de semaine sep.
			for (int i = 0; i < sl.length; i++)
				if (findJour(((Jour) list.get(sl[i])).getNbJour() + n * 7) >= 0)
					return (false);
			if (test)
				return (true);

			// On duplique le bloc
			tempo.data.memoUndo();
			for (int i = 0; i < sl.length; i++) {
				jour = (Jour) list.get(sl[i]);
				Jour nv = jour.copy();
				nv.setNbJour(jour.getNbJour() + n * 7);
				list.add(nv);
				tri();
				// deb comes from the first copy and fin from the last; the list is re-sorted after
				// each add.
				if (i == 0)
					deb = list.indexOf(nv);
				fin = list.indexOf(nv);
			}
		}
		tempo.data.resume();
		setSelectionInterval(deb, fin);
		tempo.data.setSaveMode(Data.MODIF);
		return (true);
	}

	/**
	 * Inserts new days of the current type, or of the default type when none is current. With no
	 * selection it inserts one day at today or the next free day. With k selected rows it inserts
	 * k days starting the day after the last selected one, and stops at the first day that already
	 * exists.
	 */
	protected void inserer() {
		Jour jour = null;
		int[] sl = table.getSelectedRows();
		int nbAjout, deb;

		nbAjout = 1;
		deb = -1;

		Type type = tempo.data.listType.getDefaultType();
		Type aType = tempo.data.listType.getCurrentType();
		// sélecteur type
		if (aType == null)
			aType = type;
		// When the inserted type is the default one, days rejected by Data.isJourneeOuvree are
		// skipped.
		boolean ouvre = type == aType;
		int nbJour;

		// Recherche du nb de jour (du premier) :
		if (sl.length <= 0) {
			// Aucune sélection, on insère aujourd'hui
			nbJour = (int) MyDate.getToday();
			while ((ouvre && !Data.isJourneeOuvree(nbJour))
					|| findJour(nbJour) >= 0)
				nbJour++;
		} else {
			// Insertion à la suite de la sélection
			nbAjout = sl.length;
			// The new days follow the last selected day, so after sorting they start right below
			// the selection.
			deb = sl[sl.length - 1] + 1;
			nbJour = ((Jour) list.get(sl[nbAjout - 1])).getNbJour() + 1;
			// Only a single-row selection skips forward past taken or non-working days; a
			// multi-row insertion starts exactly at the next day.
			if (sl.length == 1) {
				while ((ouvre && !Data.isJourneeOuvree(nbJour))
						|| findJour(nbJour) >= 0)
					nbJour++;
			}
		}

		// insertion
		tempo.data.memoUndo();
		for (int i = 0; i < nbAjout; i++, nbJour++) {
			jour = new Jour(aType);
			jour.setNbJour(nbJour);
			if (findJour(jour.getNbJour()) >= 0)
				break;
			list.add(jour);
		}
		tri();
		tempo.data.resume();
		if (deb == -1) {
			deb = list.indexOf(jour);
		}
		setSelectionInterval(deb, deb + nbAjout - 1);
		tempo.data.setSaveMode(Data.MODIF);
	}

	/**
	 * Runs later on the event thread, then applies the selection to the table and the Jour flags,
	 * scrolls the last row into view and refreshes the buttons.
	 */
	protected void setSelectionInterval(final int deb, final int fin) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.getSelectionModel().setSelectionInterval(deb, fin);
				resetSelection();
				for (int i = deb; i <= fin; i++)
					((Jour) list.get(i)).setSelected(true);
				table.scrollRectToVisible(table.getCellRect(fin, 0, true));
				tempo.panelPointeuse.resumeButtons();
			}
		});
	}

	protected void showToday() {
		showToday(false);
	}

	/**
	 * Walks back from today until a listed day is found or the first day's number is reached,
	 * falling back to row 0. Example: the list starts at day 100, today is 105, and only 103
	 * exists nearby, so 103 is chosen. Returns false when that row is already selected.
	 */
	protected boolean showToday(boolean test) {
		if (size() == 0)
			return (false);
		int nbJour0 = ((Jour) list.get(0)).getNbJour();
		int today = (int) MyDate.getToday();
		int i = 0;
		while (today > nbJour0 && (i = findJour(today)) < 0)
			today--;
		if (i == -1)
			i = 0;
		if (table.getSelectedRow() == i)
			return (false);
		if (test)
			return (true);
		setSelectionInterval(i, i);
		return (true);
	}

	protected void showJour(Jour jour) {
		int i;
		// Switches to the agenda tab before selecting the day's row.
		tempo.tab.setSelectedIndex(Tempo.PANELAGENDA);
		i = list.indexOf(jour);
		setSelectionInterval(i, i);
	}

	/**
	 * Applies the current type to every selected day.
	 */
	protected void modifier() {
		if (table == null)
			return;
		int[] sl = table.getSelectedRows();
		if (sl.length == 0)
			return;
		tempo.data.memoUndo();
		int i;
		Type type = tempo.data.listType.getCurrentType();
		for (i = 0; i < sl.length; i++) {
			Jour jour = (Jour) list.get(sl[i]);
			// reset runs before setType, so choosing the type a day already has clears its other
			// edits.
			if (jour.getType() == type)
				// si on ne change pas le type de jour
				// on annule toute les autres modifications
				jour.reset();
			jour.setType(type);
		}
		tempo.data.resume();
		setSelectionInterval(sl[0], sl[sl.length - 1]);
		tempo.data.setSaveMode(Data.MODIF);
	}

	/**
	 * True when the day after the last selected one is free.
	 */
	protected boolean canInsert() {
		int[] sl = table.getSelectedRows();
		if (sl.length == 0)
			return (false);
		int nbJour = ((Jour) list.get(sl[sl.length - 1])).getNbJour() + 1;
		return (findJour(nbJour) < 0);
	}

	protected boolean canDuplique() {
		return (dupliquer(true));
	}

	public String getColumnName(int col) {
		return (TABLENAME[col]);
	}

	public int getColumnCount() {
		return (TABLENAME.length);
	}

	/**
	 * True when the row's week number differs from the previous row's. Row 0 has no previous row,
	 * so the lookup throws and the method returns false.
	 */
	private boolean firstJourSem(int row) {
		try {
			Jour jour = (Jour) list.get(row);
			Jour left = (Jour) list.get(row - 1);
			return MyDate.getWeekOfYear(jour.getNbJour()) != MyDate
					.getWeekOfYear(left.getNbJour());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Time values are returned as text; any exception is printed and the cell shows null.
	 */
	public Object getValueAt(int row, int col) {
		Jour jour = (Jour) list.get(row);
		try {
			switch (col) {
			case SEMAINE:
				return (this.firstJourSem(row) ? jour.getInfoWeek() : "");
			case JOUR:
				return (jour.getJourSemaine());
			case DATE:
				return (jour.getDate());
			case TYPE:
				return (jour.getType().getId());
			case DEBUT:
				return (jour.getDebut().toString());
			case FIN:
				return (jour.getFin().toString());
			case PAUSE:
				return (jour.getPause().toString());
			case DUREE:
				return (jour.getDuree().toString());
			case REF:
				return (jour.getRef().toString());
			case DIFF:
				return (jour.getDiff().toString());
			case CUMUL:
				return (jour.getCumulDuree().toString());
			case CONGES:
				return (jour.getCumulJour());
			case COMMENT:
				return (jour.getComment());
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return (null);
	}

	/**
	 * The week, weekday, difference, overtime total and remaining-days columns are computed, so
	 * they are read-only.
	 */
	public boolean isCellEditable(int row, int col) {
		return (col != ListeJour.SEMAINE && col != ListeJour.JOUR
				&& col != ListeJour.DIFF && col != ListeJour.CUMUL && col != ListeJour.CONGES);
	}

	/**
	 * Records undo for every edit, then restores the selection that was active before the edit.
	 */
	public void setValueAt(Object value, int row, int col) {
		int[] sl = table.getSelectedRows();
		tempo.data.memoUndo();
		String val = (String) value;
		Jour jour = (Jour) list.get(row);
		try {
			switch (col) {
			case DATE:
				jour.setDate(val);
				// Changing a date can move the row, so the list is re-sorted at once.
				tri();
				break;
			case TYPE:
				if (!val.equals(jour.getType())) {
					jour.setType(tempo.data.listType.getType(val));
				}
				break;
			case DEBUT:
				// Compares the normalized text of the typed time with the current one, so the
				// setter runs only on a real change.
				if (!(new Heure(val)).toString().equals(
						jour.getDebut().toString()))
					jour.setDebut(val);
				break;
			case FIN:
				if (!(new Heure(val)).toString().equals(jour.getFin().toString()))
					jour.setFin(val);
				break;
			case PAUSE:
				if (!(new Heure(val)).toString().equals(
						jour.getPause().toString()))
					jour.setPause(val);
				break;
			case DUREE:
				if (!(new Heure(val)).toString().equals(
						jour.getDuree().toString()))
					jour.setDuree(val);
				break;
			case REF:
				if (!(new Heure(val)).toString().equals(jour.getRef().toString()))
					jour.setRef(val);
				break;
			case COMMENT:
				jour.setComment(val);
				break;
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		super.setValueAt(value, row, col);
		setSelectionInterval(sl[0], sl[sl.length - 1]);
	}

	/**
	 * Keeps the list in Jour.getComparator order, which findJour and every row index rely on.
	 */
	protected void tri() {
		Collections.sort(list, Jour.getComparator());
	}

	protected Iterator<Type> getTypeRefC() {
		return (typeRefC.iterator());
	}

	/**
	 * Merges days and leave entries in one ordered pass, which counts correctly only if listConges
	 * iterates by ascending day. Each leave entry dated on or before the current day adds getVac
	 * to its reference type. Each day whose type has a reference type then subtracts getRefC and
	 * stores the new balance. Example: leave of 2.0 on day 5 for type R, and day 5 of a type
	 * referring to R with getRefC 1, give R 1.0 and a shown balance of 1. Diff values add up into
	 * the running overtime.
	 */
	protected void resumeCumul() {
		int dif = 0;

		typeRefC.clear();
		// Every type's counter restarts at zero, because the pass rebuilds all balances from the
		// start.
		for (Iterator itL = tempo.data.listType.iterator(); itL.hasNext();)
			((Type) itL.next()).nbConges = 0.0;
		Iterator itC = tempo.data.listConges.iterator();
		Conge conge = itC.hasNext() ? (Conge) itC.next() : null;
		for (Iterator itJ = this.iterator(); itJ.hasNext();) {
			Jour jour = (Jour) itJ.next();
			// Décompte des congés
			while (conge != null && jour.getNbJour() >= conge.getNbJour()) {
				Type type = conge.getTypeRefC();
				if (type != null) {
					if (!typeRefC.contains(type))
						typeRefC.add(type);
					type.nbConges += conge.getVac();
				}
				conge = itC.hasNext() ? (Conge) itC.next() : null;
			}

			// Cumul des heures supplémentaires
			Type type = jour.getType();
			Type refC = type.getTypeRefC();
			if (refC != null) {
				refC.nbConges -= type.getRefC();
				jour.setCumulJour(refC.nbConges);
			}
			Heure diff = jour.getDiff();
			if (diff != null && diff.isDefined())
				dif += diff.getDuree();
			jour.setCumulDuree(dif);
		}

		Iterator<Type> itT = this.getTypeRefC();
		while (itT.hasNext()) {
			Type type = itT.next();
			type.setLabelConges(type.nbConges);
		}
		// The final overtime total goes to the main window.
		tempo.resumeHeureSup(dif);
	}

	/**
	 * Shows at least six rows in the drop-down, or every type when there are more.
	 */
	public class MyComboBoxEditor extends DefaultCellEditor {
		public MyComboBoxEditor(ListeType listType) {
			super( new JComboBox(listType) );
			((JComboBox)this.getComponent()).setMaximumRowCount(listType
						.getSize() < 6 ? 6 : listType.getSize());
		}
	}

	class MyRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component component = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			if (component instanceof JLabel) {
				Jour jour = (Jour) list.get(row);
				Type type = jour.getType();

				// Chaque cellule a sa valeur et comment s'afficher...
				JLabel label = (JLabel) component;
				Color couleur = Color.black;
				int fontStyle = Font.PLAIN;
				try {
					// Weekday, date and type cells of a day with a non-empty type id are bold and
					// take the type's color; errors here leave plain black.
					if (type.getId().length() > 0
							&& (column == ListeJour.JOUR || column == ListeJour.DATE || column == ListeJour.TYPE)) {
						fontStyle = Font.BOLD;
						couleur = type.getColor();
					}
				} catch (Exception e) {
				}

				if (column == ListeJour.DUREE) // le temps total en gras
					fontStyle = Font.BOLD;

				// semaine, référence, diff et cumul en italique
				if (column == ListeJour.SEMAINE || column == ListeJour.REF
						|| column == ListeJour.DIFF || column == ListeJour.CUMUL)
					fontStyle = Font.ITALIC;

				// The difference is red when negative and dark green otherwise, overriding the
				// type color.
				if (column == ListeJour.DIFF) {
					// s'il reste des heures à faire en rouge, sinon en vert
					if (jour.getDiff().getDuree() < 0)
						couleur = Color.red;
					else
						couleur = Color.green.darker();
				} else if (column == ListeJour.CUMUL) {
					// Si heures supplémentaire restantes en rouge
					if (jour.getCumulDuree().getDuree() < 0)
						couleur = Color.red;
				} else if (column == ListeJour.CONGES) {
					// Si jours restants négatifs en rouge
					String s = jour.getCumulJour();
					// A negative remaining-days value is detected by its leading minus sign in the
					// text.
					if (s.length() > 0 && s.charAt(0) == '-')
						couleur = Color.red;
				}

				label.setForeground(couleur);
				label.setFont(label.getFont().deriveFont(fontStyle));

				// affiche une ligne sur le jour qui commence la semaine
				if (firstJourSem(row)) {
					label.setBorder(BorderFactory.createMatteBorder(1, 0, 0,
							0, Util.GREEN));
				} else {
					label.setBorder(BorderFactory.createEmptyBorder());
				}
			}
			return component;
		}
	}

}
