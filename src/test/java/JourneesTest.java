/*
 * Exercises the Journées tab through ListeType: the five default types, two new types edited cell
 * by cell and then used in the Pointeuse, and where the selection lands after deletes.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 14: the Journées tab. */
class JourneesTest extends TempoCas {

   /**
    * Joins every column of a row, each followed by '|', so empty cells still show as separators;
    * FichiersTest compares whole tables with it.
    */
   static String ligne(Liste l, int row) {
      StringBuilder s = new StringBuilder();
      for (int col = 0; col < l.getColumnCount(); col++) s.append(cell(l, row, col)).append('|');
      return s.toString();
   }

   @Test
   void lesTypesParDefautPuisDeuxNouveauxTypes() {
      demarre();
      ListeType types = tempo.data.listType;
      clic("Insérer");
      assertEquals("Ouvré|09:00|18:00|01:30||07:30|||Jour ouvré normal|", ligne(types, 0));
      assertEquals("Demi-congé||||||0.5 Congé|Vert|Demi-jour de congé|", ligne(types, 2));
      assertEquals("Congé Maladie Férié", cell(types, 1, 0) + " " + cell(types, 3, 0) + " " + cell(types, 4, 0));
      // Deux Insérer de suite, avant de nommer le premier.
      edt(() -> types.inserer());
      edt(() -> types.inserer());
      assertEquals(7, types.size());
      // Two inserts in a row both add a type, giving 7, and the selection follows the latest one
      // at row 6.
      assertArrayEquals(new int[] { 6 }, types.getTable().getSelectedRows());
      String[] formation = { "Formation", "08:00", "12:00", "00:15", "", "03:30", "0.5 Congé", "Orange", "Matin" };
      for (int col = 0; col < formation.length; col++) {
         int c = col;
         // The array follows the table's column order, so index col is also the column written; c
         // is an effectively final copy for the lambda.
         edt(() -> types.setValueAt(formation[c], 5, c));
      }
      edt(() -> types.setValueAt("Astreinte", 6, ListeType.ID));
      edt(() -> types.setValueAt("04:00", 6, ListeType.DUREE));
      edt(() -> types.setValueAt("VertFoncé", 6, ListeType.COLOR));
      assertEquals("Formation|08:00|12:00|00:15||03:30|0.5 Congé|Orange|Matin|", ligne(types, 5));
      assertEquals("Astreinte||||04:00|||VertFoncé||", ligne(types, 6));
      assertEquals(Type.getCouleur("VertFoncé"), types.getType("Astreinte").getColor());
      // Les deux s'emploient dans la Pointeuse.
      ListeJour jours = tempo.data.listJour;
      edt(() -> choixType().setSelectedItem("Formation"));
      selectionne(jours, 0, 0);
      clic("Insérer");
      // Formation's times give 12:00 - 08:00 - 00:15 = 03:45 of work against its 03:30 reference,
      // so the difference is 00:15.
      assertEquals("Formation 03:45 00:15", cell(jours, 1, ListeJour.TYPE) + " "
            + cell(jours, 1, ListeJour.DUREE) + " " + cell(jours, 1, ListeJour.DIFF));
      edt(() -> choixType().setSelectedItem("Astreinte"));
      selectionne(jours, 1, 1);
      clic("Insérer");
      // Astreinte has only a duration, which the day takes as it is.
      assertEquals("Astreinte 04:00", cell(jours, 2, ListeJour.TYPE) + " " + cell(jours, 2, ListeJour.DUREE));
      // Supprimer (après la confirmation) le type Maladie.
      selectionne(types, 3, 3);
      edt(() -> types.supprimer());
      assertEquals("Férié", cell(types, 3, 0));
      // Deleting row 3 moves Férié up into it, and the selection stays on row 3.
      assertArrayEquals(new int[] { 3 }, types.getTable().getSelectedRows());
      // Le dernier type supprimé, le nouveau dernier est sélectionné.
      selectionne(types, 5, 5);
      edt(() -> types.supprimer());
      // Six types are left, so row 5 was the last one and the selection moves back to row 4.
      assertArrayEquals(new int[] { 4 }, types.getTable().getSelectedRows());
   }
}
