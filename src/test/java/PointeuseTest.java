/*
 * Covers the Pointeuse tab: inserting, editing, duplicating, deleting and shifting days, and the
 * type chooser. Each test either starts with no data or writes Tempo.txt from TYPES and jour
 * blocks before demarre. It then acts through buttons, key actions or ListeJour.setValueAt, and
 * reads the results back as cell strings. Dates are built in UTC, as date() builds them, so they
 * match what Tempo shows.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/** Jobs 4 to 10: the Pointeuse tab. */
class PointeuseTest extends TempoCas {

   /**
    * Three type blocks in the text data format, each line ending in CRLF and each block in an
    * empty line; Ouvré, Congé and Mission end up at rows 0, 1 and 2.
    */
   static final String TYPES = "%T Ouvré\r\n%D 09:00\r\n%F 18:00\r\n%P 01:30\r\n%R 07:30\r\n\r\n"
         + "%T Congé\r\n%V 1 Congé\r\n%Z Vert\r\n\r\n"
         + "%T Mission\r\n%S 07:30\r\n%R 07:30\r\n%Z BrunFoncé\r\n\r\n";

   /**
    * A day block holding only a date and a type name.
    */
   static String jour(String date, String type) {
      return "%J " + date + "\r\n%T " + type + "\r\n\r\n";
   }

   /** First working day from d on, as Insérer looks for it. */
   static String ouvre(LocalDate d) {
      // Only weekends are skipped here; no holiday is taken into account.
      while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY)
         d = d.plusDays(1);
      return d.format(JJMMAAAA);
   }

   ListeJour jours() {
      return tempo.data.listJour;
   }

   @Test
   void insererPrendLeTypeEtLeJourLibreSuivant() {
      demarre();
      clic("Insérer");
      assertEquals(1, jours().size());
      // The first Insérer on empty data takes the first working day from today on.
      String premier = ouvre(LocalDate.now(ZoneOffset.UTC));
      assertEquals(premier, cell(jours(), 0, ListeJour.DATE));
      assertEquals("Ouvré", cell(jours(), 0, ListeJour.TYPE));
      // The Ouvré type's 09:00 to 18:00, less its 01:30 pause, gives the 07:30 duration, which
      // equals its 07:30 reference.
      assertEquals("09:00 18:00 01:30 07:30 07:30", cell(jours(), 0, ListeJour.DEBUT) + " "
            + cell(jours(), 0, ListeJour.FIN) + " " + cell(jours(), 0, ListeJour.PAUSE) + " "
            + cell(jours(), 0, ListeJour.DUREE) + " " + cell(jours(), 0, ListeJour.REF));
      // Sans sélection, la touche INS ajoute le jour ouvré libre suivant et le sélectionne.
      edt(() -> jours().getTable().clearSelection());
      // Runs the action bound to the INS key in the root pane, as a key press would, with a null
      // event.
      edt(() -> tempo.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0))
            .actionPerformed(null));
      assertEquals(2, jours().size());
      // Expects the next free working day after the first one, so a Friday leads to the Monday
      // after it.
      assertEquals(ouvre(LocalDate.parse(premier, JJMMAAAA).plusDays(1)), cell(jours(), 1, ListeJour.DATE));
      assertArrayEquals(new int[] { 1 }, jours().getTable().getSelectedRows());
   }

   @Test
   void unJourDeMissionPrendLaDureeDeSonType() throws Exception {
      ecrit("Tempo.txt", TYPES + jour(date(-1), "Ouvré"));
      demarre();
      edt(() -> choixType().setSelectedItem("Mission"));
      selectionne(jours(), 0, 0);
      clic("Insérer");
      assertEquals("Mission", cell(jours(), 1, ListeJour.TYPE));
      assertEquals("07:30", cell(jours(), 1, ListeJour.DUREE));
      assertEquals("", cell(jours(), 1, ListeJour.DIFF));
      assertEquals("", cell(jours(), 1, ListeJour.CUMUL));
   }

   @Test
   void editerLesCellulesRecalculeTempsDiffEtCumul() throws Exception {
      ecrit("Tempo.txt", TYPES + "%V 25\r\n%D " + date(-10) + "\r\n%T Congé\r\n\r\n"
            + jour(date(-2), "Ouvré") + jour(date(-1), "Ouvré"));
      demarre();
      selectionne(jours(), 0, 0);
      edt(() -> jours().setValueAt("08:00", 0, ListeJour.DEBUT));
      edt(() -> jours().setValueAt("17:00", 0, ListeJour.FIN));
      edt(() -> jours().setValueAt("00:30", 0, ListeJour.PAUSE));
      edt(() -> jours().setValueAt("07:30", 0, ListeJour.REF));
      edt(() -> jours().setValueAt("réunion", 0, ListeJour.COMMENT));
      // 08:00 to 17:00 less 00:30 gives 08:30, which is 01:00 ahead of the 07:30 reference, and as
      // the first day its cumul is the same 01:00.
      assertEquals("08:30 01:00 01:00 réunion", cell(jours(), 0, ListeJour.DUREE) + " "
            + cell(jours(), 0, ListeJour.DIFF) + " " + cell(jours(), 0, ListeJour.CUMUL) + " "
            + cell(jours(), 0, ListeJour.COMMENT));
      assertEquals("Vous avez 1 heure d'avance ! Il vous reste : 25 Congés", entete());
      // Une durée saisie l'emporte sur début, fin et pause.
      edt(() -> jours().setValueAt("05:30", 0, ListeJour.DUREE));
      // A duration of 05:30 against the 07:30 reference is two hours short.
      assertEquals("- 02:00", cell(jours(), 0, ListeJour.DIFF));
      assertEquals("Vous avez 2 heures de retard ! Il vous reste : 25 Congés", entete());
      selectionne(jours(), 1, 1);
      // Row 1 falls after the grant dated ten days back, so turning it into a Congé leaves 25 - 1
      // = 24.
      edt(() -> jours().setValueAt("Congé", 1, ListeJour.TYPE));
      assertEquals("24 Congés", cell(jours(), 1, ListeJour.CONGES));
      assertEquals("Vous avez 2 heures de retard ! Il vous reste : 24 Congés", entete());
      edt(() -> jours().setValueAt(date(-5), 1, ListeJour.DATE));
      // Moving row 1 to five days back puts it before row 0's date, so the table re-sorts and it
      // becomes row 0.
      assertEquals(date(-5), cell(jours(), 0, ListeJour.DATE));
      assertEquals("Congé", cell(jours(), 0, ListeJour.TYPE));
   }

   @Test
   void modifierDonneLeTypeChoisiDesLePremierDemarrage() throws Exception {
      demarre();
      clic("Insérer");
      assertEquals("Ouvré", tempo.data.listType.getCurrentType().getId());
      edt(() -> jours().setValueAt("07:00", 0, ListeJour.DEBUT));
      // The current type is still Ouvré, so Modifier puts its 09:00 start back over the edited
      // 07:00.
      clic("Modifier");
      // Le même type remet les horaires du type.
      assertEquals("Ouvré 09:00", cell(jours(), 0, ListeJour.TYPE) + " " + cell(jours(), 0, ListeJour.DEBUT));
      edt(() -> choixType().setSelectedItem("Maladie"));
      clic("Modifier");
      assertEquals("Maladie", cell(jours(), 0, ListeJour.TYPE));
      clic("Sauvegarder");
      // Saving writes the text file with the changed type, and writes a binary file as well.
      assertTrue(lit("Tempo.txt").contains("%J " + ouvre(LocalDate.now(ZoneOffset.UTC)) + "\r\n%T Maladie"));
      assertTrue(new java.io.File("Tempo.bin").exists());
   }

   @Test
   void lChoixDuTypeResteValideQuandUnTypeEstSupprime() throws Exception {
      ecrit("Tempo.txt", TYPES);
      demarre();
      edt(() -> choixType().setSelectedIndex(2));
      selectionne(tempo.data.listType, 1, 1);
      edt(() -> tempo.data.listType.supprimer());
      assertEquals(2, tempo.data.listType.size());
      // Row 1 is Congé; after it is deleted, the chooser still names Mission, which is now at
      // index 1.
      assertEquals("Mission", tempo.data.listType.getCurrentType().getId());
   }

   @Test
   void dupliquerUnJourPuisUnBloc() throws Exception {
      // Du lundi au mardi d'une semaine passée.
      LocalDate lundi = LocalDate.now(ZoneOffset.UTC).minusWeeks(3).with(DayOfWeek.MONDAY);
      String lu = lundi.format(JJMMAAAA), ma = lundi.plusDays(1).format(JJMMAAAA);
      ecrit("Tempo.txt", TYPES + jour(lu, "Ouvré") + jour(ma, "Ouvré"));
      demarre();
      selectionne(jours(), 1, 1);
      clic("Dupliquer");
      // A single day is copied to the next day, so Tuesday goes to Wednesday.
      assertEquals(lundi.plusDays(2).format(JJMMAAAA), cell(jours(), 2, ListeJour.DATE));
      // Un bloc est copié une semaine plus tard, sauf si un jour cible existe.
      selectionne(jours(), 0, 2);
      clic("Dupliquer");
      // Monday to Wednesday are copied seven days later, to rows 3 to 5, and the selection moves
      // to the copies.
      assertEquals(6, jours().size());
      assertEquals(lundi.plusDays(7).format(JJMMAAAA), cell(jours(), 3, ListeJour.DATE));
      assertArrayEquals(new int[] { 3, 4, 5 }, jours().getTable().getSelectedRows());
      selectionne(jours(), 0, 2);
      // Copying the first block again would land on the days just created.
      assertFalse(bouton("Dupliquer").isEnabled());
      // Un vendredi Ouvré se copie au lundi suivant.
      ecrit("Tempo.txt", TYPES + jour(lundi.plusDays(4).format(JJMMAAAA), "Ouvré"));
      edt(() -> tempo.dispose());
      demarre();
      selectionne(jours(), 0, 0);
      clic("Dupliquer");
      // Friday, lundi + 4, becomes Monday, lundi + 7, skipping the weekend.
      assertEquals(lundi.plusDays(7).format(JJMMAAAA), cell(jours(), 1, ListeJour.DATE));
      // Un vendredi et un mardi sur trois semaines : le bloc est copié deux semaines plus tard.
      selectionne(jours(), 1, 1);
      edt(() -> jours().setValueAt(lundi.plusDays(15).format(JJMMAAAA), 1, ListeJour.DATE));
      selectionne(jours(), 0, 1);
      clic("Dupliquer");
      // Both days move by fourteen days: 4 + 14 = 18 and 15 + 14 = 29.
      assertEquals(lundi.plusDays(18).format(JJMMAAAA) + " " + lundi.plusDays(29).format(JJMMAAAA),
            cell(jours(), 2, ListeJour.DATE) + " " + cell(jours(), 3, ListeJour.DATE));
   }

   @Test
   void supprimerLeDernierJourSelectionneLePrecedent() throws Exception {
      ecrit("Tempo.txt", TYPES + jour(date(-3), "Ouvré") + jour(date(-2), "Ouvré"));
      demarre();
      selectionne(jours(), 1, 1);
      edt(() -> tempo.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0))
            .actionPerformed(null));
      assertEquals(1, jours().size());
      // The Delete key removes the last row, and the selection moves to the row before it.
      assertArrayEquals(new int[] { 0 }, jours().getTable().getSelectedRows());
      clic("Supprimer");
      assertEquals(0, jours().size());
      // With the table empty there is nothing left to delete, so the button is disabled.
      assertFalse(bouton("Supprimer").isEnabled());
   }

   @Test
   void decalerUnJourAvantOuApres() throws Exception {
      ecrit("Tempo.txt", TYPES + "%V 25\r\n%D " + date(-5) + "\r\n%T Congé\r\n\r\n"
            + jour(date(-5), "Congé") + jour(date(-3), "Ouvré"));
      demarre();
      selectionne(jours(), 0, 0);
      clic("v");
      // v moves the selected day one day later, from five days back to four.
      assertEquals(date(-4), cell(jours(), 0, ListeJour.DATE));
      // Le jour d'après existe : refusé.
      assertFalse(bouton("v").isEnabled());
      clic("^");
      clic("^");
      // Each ^ moves it one day earlier, so two of them go from -4 to -6.
      assertEquals(date(-6), cell(jours(), 0, ListeJour.DATE));
      // Avant l'octroi, le congé n'est plus couvert.
      assertEquals("-1 Congés", cell(jours(), 0, ListeJour.CONGES));
      assertArrayEquals(new int[] { 0 }, jours().getTable().getSelectedRows());
   }

   @Test
   void aujourdhuiSelectionneLeJourLePlusProcheAvant() throws Exception {
      ecrit("Tempo.txt", TYPES + jour(date(-4), "Ouvré") + jour(date(-2), "Ouvré") + jour(date(3), "Ouvré"));
      demarre();
      // Au démarrage, puis par le bouton.
      assertArrayEquals(new int[] { 1 }, jours().getTable().getSelectedRows());
      selectionne(jours(), 2, 2);
      clic("Aujoud'hui");
      assertArrayEquals(new int[] { 1 }, jours().getTable().getSelectedRows());
   }
}
