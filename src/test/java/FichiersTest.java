import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Jobs 3, 15 and 17: loading, saving and importing the data files. */
class FichiersTest extends TempoCas {

   String commentaire() {
      return cell(tempo.data.listJour, 0, ListeJour.COMMENT);
   }

   void redemarre() {
      edt(() -> tempo.dispose());
      demarre();
   }

   @Test
   void leBinaireEstLuSaufSiLeTexteEstPlusRecentOuIllisible() throws Exception {
      ecrit("Tempo.txt", PointeuseTest.TYPES + "%J " + date(-1) + "\r\n%T Ouvré\r\n%C binaire\r\n\r\n");
      demarre();
      clic("Sauvegarder");
      String texte = PointeuseTest.TYPES + "%J " + date(-1) + "\r\n%T Ouvré\r\n%C texte\r\n\r\n";
      ecrit("Tempo.txt", texte);
      File txt = new File("Tempo.txt"), bin = new File("Tempo.bin");
      txt.setLastModified(bin.lastModified() - 10000);
      redemarre();
      assertEquals("binaire", commentaire());
      txt.setLastModified(bin.lastModified() + 10000);
      redemarre();
      assertEquals("texte", commentaire());
      assertTrue(bouton("Sauvegarder").isEnabled());
      // Un binaire d'une autre version, puis un binaire illisible : le texte est relu.
      ecrit("Tempo.bin", "TP00");
      bin.setLastModified(txt.lastModified() + 10000);
      redemarre();
      assertEquals("texte", commentaire());
      ecrit("Tempo.bin", "TP01\u0001\u0000\u0000\u0000\u00c8x");
      bin.setLastModified(txt.lastModified() + 10000);
      repond(JOptionPane.OK_OPTION);
      redemarre();
      assertTrue(messages.get(0).startsWith("La lecture binaire est impossible."));
      assertEquals("texte", commentaire());
      assertEquals(1, tempo.data.listJour.size());
   }

   @Test
   void leTexteRelitLesAccentsEtLaDureeDUnType() throws Exception {
      demarre();
      ListeType types = tempo.data.listType;
      clic("Insérer");
      edt(() -> types.setValueAt("VertFoncé", 1, ListeType.COLOR));
      edt(() -> types.inserer());
      edt(() -> types.setValueAt("Mission", 5, ListeType.ID));
      edt(() -> types.setValueAt("07:30", 5, ListeType.DUREE));
      edt(() -> types.setValueAt("07:30", 5, ListeType.REF));
      edt(() -> tempo.data.listConges.inserer());
      edt(() -> tempo.data.listConges.setValueAt("Congés d'été", 0, ListeConge.COMMENT));
      // Une description effacée s'écrit vide.
      edt(() -> tempo.data.listConges.inserer());
      edt(() -> tempo.data.listConges.setValueAt("", 1, ListeConge.COMMENT));
      edt(() -> choixType().setSelectedItem("Congé"));
      selectionne(tempo.data.listJour, 0, 0);
      clic("Insérer");
      edt(() -> tempo.data.listJour.setValueAt("fériée", 1, ListeJour.COMMENT));
      String avant = tout();
      clic("Sauvegarder");
      new File("Tempo.bin").delete();
      redemarre();
      assertEquals(avant, tout());
      assertEquals(Type.getCouleur("VertFoncé"), ((Jour) tempo.data.listJour.list.get(1)).getType().getColor());
   }

   /** Every cell of the three tables. */
   String tout() {
      StringBuilder s = new StringBuilder();
      for (Liste l : new Liste[] { tempo.data.listType, tempo.data.listConges, tempo.data.listJour })
         for (int row = 0; row < l.getRowCount(); row++) s.append(JourneesTest.ligne(l, row)).append('\n');
      return s.toString();
   }

   @Test
   void sauvegarderGardeTroisCopiesEtLesMenusSuivent() throws Exception {
      demarre();
      assertFalse(bouton("Sauvegarder").isEnabled());
      assertFalse(bouton("Annuler").isEnabled());
      for (int i = 1; i <= 5; i++) {
         clic("Insérer");
         assertTrue(bouton("Sauvegarder").isEnabled());
         edt(() -> tempo.getJMenuBar().getMenu(0).getItem(1).doClick());
         assertFalse(bouton("Sauvegarder").isEnabled());
      }
      for (int i = 0; i <= 3; i++) {
         String nom = i == 0 ? "Tempo.txt" : "Tempo" + i + ".txt";
         assertEquals(5 - i, lit(nom).split("%J ").length - 1, nom);
      }
      assertTrue(new File("Tempo.bin").length() > 4);
      // Quitter sans sauvegarder demande d'abord ; Non laisse Tempo ouvert.
      repond(JOptionPane.NO_OPTION);
      clic("Quitter sans");
      assertTrue(messages.get(0).contains("sans sauvegarder"));
      assertTrue(tempo.isShowing());
   }

   @Test
   void lesDonneesDeLaVersionPrecedenteSontImportees() throws Exception {
      ByteBuffer b = ByteBuffer.allocate(211 + 3 * 12).order(ByteOrder.LITTLE_ENDIAN);
      b.position(211);
      // Jour, début, fin, pause, durée, type : 5881 est le 6/2/2000.
      for (int[] j : new int[][] { { 5881, 540, 1050, 60, 450, 0 }, { 5882, 0, 0, 0, 0, 2 }, { 5883, 0, 0, 0, 0, 3 } })
         for (int v : j) b.putShort((short) v);
      Files.write(new File("TEMPO.DAT").toPath(), b.array());
      ecrit("TEMPOJ.DAT", "25 Conges 2000\n10 RTT 2000\n");
      repond(JOptionPane.YES_OPTION);
      demarre();
      assertTrue(messages.get(0).startsWith("Vous ne disposez pas encore de données compatibles"));
      ListeJour jours = tempo.data.listJour;
      assertEquals("06/02/2000 Ouvré 07:30 | 07/02/2000 Congé | 08/02/2000 Mission 07:30 ",
            cell(jours, 0, ListeJour.DATE) + " " + cell(jours, 0, ListeJour.TYPE) + " " + cell(jours, 0, ListeJour.DUREE)
            + cell(jours, 0, ListeJour.DIFF) + " | " + cell(jours, 1, ListeJour.DATE) + " " + cell(jours, 1, ListeJour.TYPE)
            + " | " + cell(jours, 2, ListeJour.DATE) + " " + cell(jours, 2, ListeJour.TYPE) + " "
            + cell(jours, 2, ListeJour.DUREE) + " " + cell(jours, 2, ListeJour.DIFF));
      assertEquals(11, tempo.data.listType.size());
      assertEquals("25 Congé 10 RTT", cell(tempo.data.listConges, 0, ListeConge.N) + " "
            + cell(tempo.data.listConges, 0, ListeConge.TYPE) + " " + cell(tempo.data.listConges, 1, ListeConge.N)
            + " " + cell(tempo.data.listConges, 1, ListeConge.TYPE));
      assertEquals("Il vous reste : 24 Congés 10 RTT", entete());
      assertTrue(bouton("Sauvegarder").isEnabled());
   }

   @Test
   void lesOctroisSeulsSontImportesAvecLesAnciensTypes() throws Exception {
      ecrit("TEMPOJ.DAT", "10 RTT 2009\n");
      repond(JOptionPane.YES_OPTION);
      demarre();
      assertEquals(11, tempo.data.listType.size());
      assertEquals("01/01/2009 10 RTT", cell(tempo.data.listConges, 0, ListeConge.DATE) + " "
            + cell(tempo.data.listConges, 0, ListeConge.N) + " " + cell(tempo.data.listConges, 0, ListeConge.TYPE));
      assertTrue(bouton("Sauvegarder").isEnabled());
   }
}
