import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the tests: each one starts the real Tempo in the working folder (target/test-data, set
 * by Surefire), emptied of its data files first, and fails on any exception thrown on the event
 * thread.
 */
abstract class TempoCas {

   static final String[] FICHIERS = { "Tempo.txt", "Tempo.bin", "Tempo1.txt", "Tempo2.txt",
         "Tempo3.txt", "TEMPO.DAT", "TEMPOJ.DAT" };
   static final DateTimeFormatter JJMMAAAA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

   Tempo tempo;
   final List<Throwable> erreurs = new ArrayList<>();
   final List<String> messages = new ArrayList<>();

   @BeforeEach
   void dossierVide() {
      for (String f : FICHIERS) new File(f).delete();
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> erreurs.add(e));
   }

   @AfterEach
   void ferme() {
      if (tempo != null) edt(() -> tempo.dispose());
      assertEquals(List.of(), erreurs, "exceptions sur le fil Swing");
   }

   /** Starts Tempo as main does, in the current folder. */
   Tempo demarre() {
      edt(() -> tempo = new Tempo());
      return tempo;
   }

   /** Runs r on the event thread, then lets the events it posted run. */
   static void edt(Runnable r) {
      try {
         SwingUtilities.invokeAndWait(r);
         SwingUtilities.invokeAndWait(() -> { });
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** Answers the next JOptionPane with option, and keeps its message. */
   void repond(int option) {
      Thread t = new Thread(() -> {
         while (true) {
            for (Window w : Window.getWindows())
               if (w instanceof JDialog && w.isShowing()
                     && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                  JOptionPane p = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                  messages.add(String.valueOf(p.getMessage()));
                  SwingUtilities.invokeLater(() -> p.setValue(option));
                  return;
               }
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
         }
      });
      t.setDaemon(true);
      t.start();
   }

   /** Writes a data file as Tempo writes it, one byte per char. */
   static void ecrit(String nom, String contenu) throws Exception {
      Files.write(new File(nom).toPath(), contenu.getBytes(StandardCharsets.ISO_8859_1));
   }

   static String lit(String nom) throws Exception {
      return new String(Files.readAllBytes(new File(nom).toPath()), StandardCharsets.ISO_8859_1);
   }

   /** Today's date as MyDate counts days, shifted by n days. */
   static String date(int n) {
      return LocalDate.now(ZoneOffset.UTC).plusDays(n).format(JJMMAAAA);
   }

   static String cell(Liste l, int row, int col) {
      return String.valueOf(l.getValueAt(row, col));
   }

   /** Selects rows deb to fin of a table as a user would, the model's flags included. */
   void selectionne(Liste l, int deb, int fin) {
      edt(() -> l.setSelectionInterval(deb, fin));
   }

   /** The button or menu item of tempo whose text starts with texte. */
   AbstractButton bouton(String texte) {
      AbstractButton b = cherche(tempo.getContentPane(), texte);
      for (int i = 0; b == null && i < tempo.getJMenuBar().getMenuCount(); i++) {
         JMenu m = tempo.getJMenuBar().getMenu(i);
         for (int j = 0; j < m.getItemCount(); j++)
            if (m.getItem(j).getText().startsWith(texte)) b = m.getItem(j);
      }
      return b;
   }

   private static AbstractButton cherche(Container c, String texte) {
      for (Component k : c.getComponents()) {
         if (k instanceof AbstractButton
               && ((AbstractButton) k).getText().replaceAll("<[^>]*>", "").startsWith(texte))
            return (AbstractButton) k;
         if (k instanceof Container) {
            AbstractButton b = cherche((Container) k, texte);
            if (b != null) return b;
         }
      }
      return null;
   }

   /** The "Journée type" chooser of the Pointeuse. */
   javax.swing.JComboBox<?> choixType() {
      return (javax.swing.JComboBox<?>) ((Container) bouton("Modifier").getParent().getComponent(3)).getComponent(1);
   }

   void clic(String texte) {
      AbstractButton b = bouton(texte);
      edt(() -> b.doClick());
   }

   /** The header: overtime, then "Il vous reste :" and the leave balances. */
   String entete() {
      StringBuilder s = new StringBuilder(tempo.reliquat.getText().replaceAll("<[^>]*>", ""));
      for (Component k : tempo.infoPanelConges.getComponents())
         s.append(' ').append(((javax.swing.JLabel) k).getText());
      return s.toString().trim();
   }
}
