/*
 * Starts Tempo and checks the window as a whole: its title, tab titles and header from a prepared
 * file, and the built-in self-tests run in child JVMs. It also checks the undo and redo stack
 * across the day, type and grant tables, and the help text chosen by the current tab.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 16 and 18: the window, the self-tests, undo and redo, the help. */
class DemarrageTest extends TempoCas {

   @Test
   void laFenetreMontreSesOngletsEtLEntete() throws Exception {
      // The grant of 25 nine days back covers yesterday's Congé, leaving 24; the advance in the
      // header comes from the Ouvré day two days back.
      ecrit("Tempo.txt", PointeuseTest.TYPES + "%V 25\r\n%D " + date(-9) + "\r\n%T Congé\r\n\r\n"
            + "%J " + date(-2) + "\r\n%T Ouvré\r\n%D 08:00\r\n%F 18:00\r\n%R 07:30\r\n\r\n"
            + PointeuseTest.jour(date(-1), "Congé"));
      demarre();
      assertEquals("Tempo v2.03 - par Jean Dupont", tempo.getTitle());
      StringBuilder onglets = new StringBuilder();
      for (int i = 0; i < tempo.tab.getTabCount(); i++)
         onglets.append(tempo.tab.getTitleAt(i).replaceAll("<[^>]*>", "")).append('|');
      assertEquals("Pointeuse  - F2|Calendrier  - F3|Congés  - F4|Bilan  - F5|Journées  - F6|", onglets.toString());
      assertEquals("Vous avez 2 heures d'avance ! Il vous reste : 24 Congés", entete());
   }

   @Test
   void lesAutoTestsPassent() throws Exception {
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      // Each entry is a main class and its arguments, each run with this test's own classpath.
      String[][] lancements = { { "Tempo", "-test" }, { "Heure" }, { "Type" }, { "Objet" } };
      for (String[] l : lancements) {
         ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"));
         pb.command().addAll(List.of(l));
         Process p = pb.redirectErrorStream(true).start();
         // Reading all output before waitFor keeps the child from blocking on a full pipe.
         String sortie = new String(p.getInputStream().readAllBytes());
         assertEquals(0, p.waitFor());
         if (l.length == 2) {
            assertTrue(sortie.contains("Test Unitaire de la classe Type..."), sortie);
            assertTrue(sortie.contains("Test Unitaire de la classe Congés..."), sortie);
            assertTrue(sortie.endsWith("TOUT EST BON DANS LE COCHON\n"), sortie);
         } else assertTrue(sortie.endsWith("Test unitaire ok !\n"), sortie);
      }
   }

   @Test
   void annulerEtRefaireDansLesTroisTables() {
      demarre();
      clic("Insérer");
      edt(() -> tempo.data.listConges.inserer());
      edt(() -> tempo.data.listConges.setValueAt("25", 0, ListeConge.N));
      edt(() -> tempo.data.listType.inserer());
      edt(() -> choixType().setSelectedItem("Congé"));
      selectionne(tempo.data.listJour, 0, 0);
      clic("Insérer");
      assertEquals("Il vous reste : 24 Congés", entete());
      // Each Annuler reverts one action, newest first: the Congé day, then the type insert, then
      // the grant's 25, which leaves a balance of 0.
      clic("Annuler");
      assertEquals("Il vous reste : 25 Congés", entete());
      assertEquals(1, tempo.data.listJour.size());
      clic("Annuler");
      assertEquals(5, tempo.data.listType.size());
      clic("Annuler");
      assertEquals("Il vous reste : 0 Congés", entete());
      clic("Refaire");
      clic("Refaire");
      clic("Refaire");
      assertEquals("Il vous reste : 24 Congés", entete());
      assertEquals(6, tempo.data.listType.size());
      // After three redos the stack is back at its top, so only Annuler stays enabled.
      assertFalse(bouton("Refaire").isEnabled());
      assertTrue(bouton("Annuler").isEnabled());
   }

   @Test
   void lAideSuitLOngletCourant() {
      demarre();
      String[] textes = { "formulaire de \"pointage\"", "calendrier", "formulaire des congés", "tableau du bilan",
            "formulaire des types de journées" };
      for (int i = 0; i < textes.length; i++) {
         int onglet = i;
         edt(() -> tempo.tab.setSelectedIndex(onglet));
         // The help dialog is modal and clic waits on the event thread, so the answering thread
         // has to start before the click.
         repond(JOptionPane.OK_OPTION);
         clic("Aide à propos");
         assertTrue(messages.get(i).startsWith("Vous êtes dans le " + textes[i]), messages.get(i));
      }
      repond(JOptionPane.OK_OPTION);
      clic("A propos");
      assertTrue(messages.get(5).startsWith("Tempo v2.03\na été élaboré"));
   }
}
