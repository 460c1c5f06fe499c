/*
 * Checks leave grants in the Congés tab and the balances they drive, both in the Pointeuse's
 * CONGES column and in the header read by entete(). Grants are added through ListeConge directly,
 * and days through the Pointeuse buttons.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Job 12: the Congés tab, and the leave balances it feeds. */
class CongesTest extends TempoCas {

   ListeConge conges() {
      return tempo.data.listConges;
   }

   @Test
   void unOctroiCompteDesLePremierDemarrage() throws Exception {
      demarre();
      clic("Insérer");
      edt(() -> conges().inserer());
      assertEquals(date(0), cell(conges(), 0, ListeConge.DATE));
      edt(() -> conges().setValueAt("25", 0, ListeConge.N));
      edt(() -> conges().setValueAt("Octroi annuel", 0, ListeConge.COMMENT));
      assertEquals("Il vous reste : 25 Congés", entete());
      // Un Congé puis un Demi-congé après la date de l'octroi.
      ListeJour jours = tempo.data.listJour;
      edt(() -> choixType().setSelectedItem("Congé"));
      selectionne(jours, 0, 0);
      clic("Insérer");
      // The grant is dated today, so the Congé day inserted after row 0 is covered: 25 - 1 = 24,
      // and the Demi-congé then takes 0.5 more.
      assertEquals("24 Congés", cell(jours, 1, ListeJour.CONGES));
      assertEquals("Il vous reste : 24 Congés", entete());
      edt(() -> choixType().setSelectedItem("Demi-congé"));
      selectionne(jours, 1, 1);
      clic("Insérer");
      assertEquals("23.5 Congés", cell(jours, 2, ListeJour.CONGES));
      assertEquals("Il vous reste : 23.5 Congés", entete());
      // Demi-congé compte pour un demi Congé, aussi après une sauvegarde et un redémarrage.
      assertEquals("0.5 Congé", cell(tempo.data.listType, 2, ListeType.CONGES));
      clic("Sauvegarder");
      edt(() -> tempo.dispose());
      demarre();
      assertEquals("0.5 Congé", cell(tempo.data.listType, 2, ListeType.CONGES));
      assertEquals("Il vous reste : 23.5 Congés", entete());
      // Supprimer l'octroi (après la confirmation).
      selectionne(conges(), 0, 0);
      edt(() -> conges().supprimer());
      // With no grant the balance runs from zero, 0 - 1 - 0.5 = -1.5, and the header loses its
      // balance text.
      assertEquals("-1.5 Congés", cell(tempo.data.listJour, 2, ListeJour.CONGES));
      assertEquals("", entete());
      assertFalse(conges().hasSelection());
   }

   @Test
   void avecDeuxTypesDeCongesLeTypeSeChoisit() throws Exception {
      ecrit("Tempo.txt", PointeuseTest.TYPES + "%T RTT\r\n%V 1\r\n\r\n"
            + PointeuseTest.jour(date(1), "RTT"));
      demarre();
      edt(() -> conges().inserer());
      assertEquals("Congé", cell(conges(), 0, ListeConge.TYPE));
      edt(() -> conges().setValueAt("10", 0, ListeConge.N));
      assertEquals("Il vous reste : 10 Congés", entete());
      // The RTT day dated tomorrow falls after today's grant, so switching the grant's type to RTT
      // gives 10 - 1 = 9.
      edt(() -> conges().setValueAt("RTT", 0, ListeConge.TYPE));
      assertEquals("Il vous reste : 9 RTT", entete());
   }
}
