/*
 * Drives the Bilan and Calendrier tabs of a running Tempo through the TempoCas helpers, which run
 * each step on the event thread. The first test builds days in the Pointeuse and reads the Bilan
 * model, which has one row per year and a Total row, and one column per type. It then expects a
 * double-click on a year to open the Calendrier on that year. The second test writes a data file,
 * checks one day's colour inside its month cell, and expects a click on that day to open the
 * Pointeuse with the day selected.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.ZoneOffset;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Jobs 11 and 13: the Calendrier and the Bilan. */
class BilanCalendrierTest extends TempoCas {

   /**
    * Sends a lone MOUSE_RELEASED, with no press before it, at table coordinates x,y; clics is the
    * click count, so 2 stands for a double-click, and both tables must react to the release alone.
    */
   static void relache(JTable t, int x, int y, int clics) {
      edt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, clics, false)));
   }

   /** The row of the calendar that holds January of annee. */
   int ligneJanvier(int annee) {
      // Assumes the calendar starts with the January thirty years back, with twelve months per
      // year laid out NBCOL to a row; with four columns, the current year gives 30 * 12 / 4 = 90.
      return (30 + annee - LocalDate.now().getYear()) * 12 / tempo.panelCalendrier.NBCOL;
   }

   @Test
   void leBilanSuitLesAnneesEtLesTypes() {
      demarre();
      PanelBilan.MyTable bilan = tempo.panelBilan.model;
      ListeJour jours = tempo.data.listJour;
      clic("Insérer");
      edt(() -> jours.setValueAt("10/06/2020", 0, ListeJour.DATE));
      edt(() -> choixType().setSelectedItem("Congé"));
      selectionne(jours, 0, 0);
      clic("Insérer");
      edt(() -> tempo.tab.setSelectedIndex(Tempo.PANELBILAN));
      assertEquals(2, bilan.getRowCount());
      // The first Insérer gets 10/06/2020 and the Congé day follows it in the same year, so row 0
      // is 2020 and row 1 is the Total, with each count wrapped in html.
      assertEquals("2020 <html>1</html> <html>1</html> Total: 1 1", bilan.getValueAt(0, 0) + " "
            + bilan.getValueAt(0, 1) + " " + bilan.getValueAt(0, 2) + " " + bilan.getValueAt(1, 0) + " "
            + bilan.getValueAt(1, 1) + " " + bilan.getValueAt(1, 2));
      assertEquals("Congé", bilan.getColumnName(2));
      // Un jour Ouvré d'une autre année, puis un nouveau type donné à un jour.
      edt(() -> choixType().setSelectedItem("Ouvré"));
      selectionne(jours, 1, 1);
      clic("Insérer");
      selectionne(jours, 2, 2);
      edt(() -> jours.setValueAt("02/01/2019", 2, ListeJour.DATE));
      // Moving row 2 into 2019 adds a year row, and years sort before the Total row.
      assertEquals("2019 2020 Total:", bilan.getValueAt(0, 0) + " " + bilan.getValueAt(1, 0) + " "
            + bilan.getValueAt(2, 0));
      edt(() -> tempo.data.listType.inserer());
      edt(() -> tempo.data.listType.setValueAt("Formation", 5, ListeType.ID));
      selectionne(jours, 2, 2);
      edt(() -> jours.setValueAt("Formation", 2, ListeJour.TYPE));
      assertEquals("Formation", bilan.getColumnName(5));
      assertEquals("<html>1</html>", bilan.getValueAt(1, 5));
      JTable table = tempo.panelBilan.getTable();
      for (int i = 0; i < table.getColumnCount(); i++)
         assertTrue(table.getColumnModel().getColumn(i).getCellRenderer() instanceof PanelBilan.MyRenderer);
      // Row 2 is now the Total row, and its rendered font must be bold.
      Component total = table.prepareRenderer(table.getCellRenderer(2, 1), 2, 1);
      assertTrue(total.getFont().isBold());
      // Un double-clic sur une année ouvre le Calendrier sur cette année.
      relache(table, 5, 5, 2);
      assertEquals(Tempo.PANELCALENDRIER, tempo.tab.getSelectedIndex());
      JTable cal = tempo.panelCalendrier.getTable();
      // Rows ligneJanvier to ligneJanvier + 2 hold the twelve months of 2019 at four per row, and
      // seeing any of them is enough.
      assertTrue(cal.getVisibleRect().intersects(cal.getCellRect(ligneJanvier(2019), 0, true)
            .union(cal.getCellRect(ligneJanvier(2019) + 2, 0, true))));
   }

   @Test
   void leCalendrierColoreLesJoursEtOuvreLaPointeuse() throws Exception {
      LocalDate jour = LocalDate.now(ZoneOffset.UTC).minusYears(2).withDayOfMonth(10);
      ecrit("Tempo.txt", PointeuseTest.TYPES + PointeuseTest.jour(jour.format(JJMMAAAA), "Congé")
            + PointeuseTest.jour(date(-1), "Ouvré"));
      demarre();
      selectionne(tempo.data.listJour, 0, 0);
      edt(() -> tempo.tab.setSelectedIndex(Tempo.PANELCALENDRIER));
      JTable cal = tempo.panelCalendrier.getTable();
      int ligne = ligneJanvier(jour.getYear()) + (jour.getMonthValue() - 1) / 4, col = (jour.getMonthValue() - 1) % 4;
      assertTrue(cal.getVisibleRect().intersects(cal.getCellRect(ligne, col, true)));
      // Le 10 du mois, en vert comme son type.
      Mois mois = (Mois) cal.getValueAt(ligne, col);
      // This is the grid index of the 10th: the weekday of the 1st, with Monday as 0, plus nine. A
      // month starting on a Wednesday gives 2 + 9 = 11, which is column 4 of the second week and
      // child 18 after the seven leading ones.
      int i = jour.withDayOfMonth(1).getDayOfWeek().getValue() - 1 + 9;
      JLabel label = (JLabel) ((java.awt.Container) mois.getComponent(1)).getComponent(7 + i);
      assertEquals("10", label.getText());
      assertEquals(Type.getCouleur("Vert"), label.getForeground());
      // Un clic sur ce jour ouvre la Pointeuse sur lui.
      edt(() -> tempo.data.listJour.getTable().clearSelection());
      Rectangle r = cal.getCellRect(ligne, col, false);
      // Un clic au-dessus des jours ne touche aucun jour.
      relache(cal, r.x + 10, r.y + 5, 1);
      assertEquals(Tempo.PANELCALENDRIER, tempo.tab.getSelectedIndex());
      // Aims at the centre of that day: column i % 7 of seven, and week row i / 7 pushed down one
      // row, so i = 11 aims at 2.5 sevenths of the cell height.
      relache(cal, r.x + (int) ((i % 7 + 0.5) * r.width / 7), r.y + 5 + (int) ((i / 7 + 1.5) * r.height / 7), 1);
      assertEquals(Tempo.PANELAGENDA, tempo.tab.getSelectedIndex());
      assertArrayEquals(new int[] { 0 }, tempo.data.listJour.getTable().getSelectedRows());
   }
}
