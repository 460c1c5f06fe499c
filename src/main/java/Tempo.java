/*
 * Main window: it builds the shared Data object, loads it, then lays out a header with the time
 * balance and the remaining leave, a menu bar and five tabs, each panel receiving this frame to
 * reach data. Tab switches, menu items and key bindings all go back to data (resume, save, undo,
 * redo, insert, delete), while resumeMenu, resumeHeureSup and resumeInfoPanelConge refresh the
 * controls from it. Closing the window or choosing Quit saves before exiting; only the other quit
 * entry exits without saving. main can instead run the class self-tests and exit.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Le logiciel
 */
public class Tempo extends JFrame implements ChangeListener {
   
   // Macro
   static final String VERSION = "v2.03";
   static final String COPYRIGHT = "par Jean Dupont";
   static final int LARGEUR = 900;
   static final int HAUTEUR = 500;
   /**
    * Background colour shared by the content pane and the header panels.
    */
   static final Color BRUN  = Util.BKGD;
   
   // Composants graphiques
   protected JTabbedPane tab;                 // Parties
   
   /**
    * Tab panels, kept so help() and the key bindings can address or compare against the selected
    * tab.
    */
   protected PanelPointeuse  panelPointeuse;  // Pointeuse
   protected PanelCalendrier panelCalendrier; // Calendrier
   protected PanelType       panelType;       // Types
   protected PanelConge      panelConge;      // Conges
   protected PanelBilan      panelBilan;      // Bilan
   
   /**
    * Menu items kept so resumeMenu can enable or disable them.
    */
   private JMenuItem menuSave;                // Sauvegarder au plus vite
   private JMenuItem menuAnnuler;             // Annuler dernière action
   private JMenuItem menuRefaire;             // Refaire dernière action
   
   /**
    * Created and loaded by initData before any panel is built; panels and listeners reach the
    * model through it.
    */
   protected Data data;                       // Les données
   
   // Macros
   protected static final int PANELAGENDA      = 0;
   /**
    * Tab indices used by help(); they hold only because initInterface adds the tabs in this same
    * order.
    */
   protected static final int PANELCALENDRIER  = 1;
   protected static final int PANELCONGE       = 2;
   protected static final int PANELBILAN       = 3;
   protected static final int PANELTYPE        = 4;
   
   /**
    * Header label for the time balance; null until getInfoPanel runs, which resumeHeureSup checks.
    */
   protected JLabel reliquat;                       // Heures en avant/arrière
   /**
    * Font size in points for the header labels.
    */
   static final float SIZEVALUE = 16;
   
   protected JPanel infoPanel = null;
   /**
    * Remaining-leave panel, created once and refilled in place so its slot in the header stays the
    * same.
    */
   protected JPanel infoPanelConges = null;
   
   Tempo() {
      
      // Needed for processWindowEvent to receive window events such as the close button.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      
      // Data must exist before initInterface, since the leave header reads data.listJour while it
      // is built; resumeMenu likewise needs the menu items created there.
      initData();
      
      initInterface();
      data.resume();
      data.listJour.showToday();
      
      // Mise en place de la fenetre
      setTitle("Tempo "+VERSION+" - "+COPYRIGHT);
      pack();
      // The packed size is clamped to the screen, and the window is placed a third of the free
      // space from the top left: a 900x500 window on a 1920x1080 screen goes to (340, 193).
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dimSize = getSize();
      if( dimSize.height>dim.height ) dimSize.height=dim.height;
      if( dimSize.width>dim.width ) dimSize.width=dim.width;
      setLocation((dim.width-dimSize.width)/3,(dim.height-dimSize.height)/3);
      resumeMenu();
      setVisible(true);
   }
   
   private void initData() {
      data = new Data(this);
      
      // On failure the trace is printed, a dialog is shown and startup goes on with whatever data
      // holds.
      try { data.clear(); data.load(); }
      catch(Exception e) {
         e.printStackTrace();
         JOptionPane.showMessageDialog(this,"La lecture des données de Tempo est impossible !","Erreur de lecture",JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * Builds the content pane: the menu, the header at the top and the tabs in the centre, then the
    * key bindings; a failure to set the look and feel is ignored.
    */
   private void initInterface() {
      
      // Look
      try { UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"); }
      catch (Exception e) { }
      
      // La fenetre principale
      JPanel box = (JPanel) getContentPane();
      box.setBackground(BRUN);
      box.setBorder(BorderFactory.createEmptyBorder( 0, 10, 10, 10 ));
      box.setLayout(new BorderLayout());
      
      createMenu();
      box.add(getInfoPanel(),BorderLayout.NORTH);
      tab = new JTabbedPane();
      // Every tab change calls stateChanged, which refreshes from data.
      tab.addChangeListener(this);
      // Insertion order fixes the tab indices 0 to 4 that the PANEL constants and help() rely on.
      tab.add("<html>Pointeuse <font color=gray size=2> - F2</font></html>",panelPointeuse  = new PanelPointeuse(this) );
      tab.add("<html>Calendrier <font color=gray size=2> - F3</font></html>",panelCalendrier = new PanelCalendrier(this) );
      tab.add("<html>Congés <font color=gray size=2> - F4</font></html>",panelConge = new PanelConge(this) );
      tab.add("<html>Bilan <font color=gray size=2> - F5</font></html>", panelBilan = new PanelBilan(this) );
      tab.add("<html>Journées <font color=gray size=2> - F6</font></html>",panelType = new PanelType(this) );
      
      box.add(tab,BorderLayout.CENTER);
      
      clavier();
   }
   
   /**
    * Shows the balance aR, taken as minutes (it is divided by 60 for hours), as whole days of the
    * default type's reference value plus whole hours, in green if positive and red otherwise. E.g.
    * aR=-1000 with a reference of 480 gives 2 days and 40 left over, shown as "2 jours de retard"
    * since 40 gives 0 hours.
    */
   protected void resumeHeureSup(int aR) {
      if( reliquat==null ) return;
      boolean avant = aR>0;
      aR = Math.abs(aR);
      // Under one hour either way, the label is emptied.
      if( aR/60==0 ) { reliquat.setText(""); return; }
      int j=0;
      int h=0;
      try {
         // If the default type or its reference is missing, or the value is 0, the exception is
         // swallowed and j stays 0, so the whole amount is shown in hours.
         int jd = data.listType.getDefaultType().getRef().getVal();
         j=aR/jd;
         aR-=j*jd;
      } catch( Exception e ) { }
      h = aR/60;
      String col = avant?"green":"red";
      StringBuffer buf = new StringBuffer("<html>Vous avez <font color="+col+">");
      // The plural s is added only for more than one, and " et " only when both parts are shown.
      if( j>0 ) { buf.append(j+"</font> jour"); } 
      if( j>1 ) buf.append("s");
      if( j>0 && h>0 ) buf.append(" et ");
      if( h>0 ) buf.append("<font color="+col+">"+h+"</font> heure");
      if( h>1 ) buf.append("s");
      buf.append((avant?" d'avance !":" de retard !")+"</html>");
      reliquat.setText(buf.toString());
   }
   
   private JPanel getInfoPanel() {
      
      JPanel infoPanel = new JPanel();
      infoPanel.setBackground(BRUN);
      
      JLabel label;
      
      label = new JLabel("");
      reliquat = label;
      label.setFont(label.getFont().deriveFont(SIZEVALUE));
      label.setBorder(BorderFactory.createEmptyBorder(0,50,0,50));
      infoPanel.add(label);
      
      createInfoPanelConge();
      infoPanel.add(infoPanelConges);
      
      return infoPanel;
   }
   
   protected void resumeInfoPanelConge() {
      // Rebuilt every time: the leave types may change without their number changing (a grant's
      // type, an undo that makes new Type objects).
      createInfoPanelConge();
      // Lays out the refilled panel again so the new labels appear.
      infoPanelConges.validate();
   }
   
   private void createInfoPanelConge() {
      // Reused after the first call, so the panel already added to the header is updated rather
      // than replaced.
      if( infoPanelConges==null ) infoPanelConges = new JPanel();
      else infoPanelConges.removeAll();
      infoPanelConges.setBackground(BRUN);
      
      JLabel label;
      
      label = new JLabel("Il vous reste :");
      label.setFont(label.getFont().deriveFont(SIZEVALUE));
      label.setBorder(BorderFactory.createEmptyBorder(0,50,0,5));
      infoPanelConges.add(label);
      
      // Inside a JFrame the simple name Type means java.awt.Window.Type, so the project's Type is
      // reached through inferred types.
      var it = data.listJour.getTypeRefC();
      // With no leave types, the "Il vous reste" heading is blanked.
      if( !it.hasNext() ) label.setText("");
      while( it.hasNext() ) {
         var t = it.next();
         // Each leave type adds its remaining-amount label in green, followed by its full id.
         label = t.getLabelConges();
         label.setFont(label.getFont().deriveFont(SIZEVALUE));
         label.setForeground(Util.GREEN);
         infoPanelConges.add(label);
         label = new JLabel(t.getFullId());
         label.setFont(label.getFont().deriveFont(SIZEVALUE));
         label.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
         infoPanelConges.add(label);
      }
      
   }
   
   /** Ajout du menu général */
   private void createMenu() {
      // Accelerators: Ctrl+S saves, Ctrl+Q quits, Ctrl+Z undoes, Shift+Ctrl+Z redoes and F1 opens
      // help for the current tab.
      JMenuItem item;
      final JMenuBar menuBar = new JMenuBar();
      setJMenuBar(menuBar);
      
      // MENU FICHIER
      JMenu menu = new JMenu("Fichier");
      menuBar.add(menu);
      menu.add( item = new JMenuItem("Quitter sans sauvegarder...") );
      item.addActionListener( new ActionListener() {
         public void actionPerformed(ActionEvent e) { quitteSansSauvegarder(); } });
      menu.add( menuSave=item = new JMenuItem("Sauvegarder immédiatement...") );
      item.setAccelerator( KeyStroke.getKeyStroke("control S") );
      item.addActionListener( new ActionListener() {
         public void actionPerformed(ActionEvent e) { data.save(); } });
      menu.add( item = new JMenuItem("Quitter") );
      item.setAccelerator( KeyStroke.getKeyStroke("control Q") );
      item.addActionListener( new ActionListener() {
         public void actionPerformed(ActionEvent e) { quitte(e); } });
         
         // MENU EDITER
         menu = new JMenu("Editer");
         menuBar.add(menu);
         menu.add( menuAnnuler=item = new JMenuItem("Annuler") );
         item.setAccelerator( KeyStroke.getKeyStroke("control Z") );
         item.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) { data.undo(); } });
         menu.add( menuRefaire=item = new JMenuItem("Refaire") );
         item.setAccelerator( KeyStroke.getKeyStroke("shift control Z") );
         item.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) { data.redo(); } });
            
            // MENU AIDES
            menu = new JMenu("Aide");
            menuBar.add(menu);
            menu.add( item = new JMenuItem("Aide à propos du formulaire courant...") );
            item.setAccelerator( KeyStroke.getKeyStroke("F1") );
            item.addActionListener( new ActionListener() {
               public void actionPerformed(ActionEvent e) { help(); } });
               
               menu.add( item = new JMenuItem("A propos") );
               item.addActionListener( new ActionListener() {
                  public void actionPerformed(ActionEvent e) { aPropos(); } });
   }
   
   protected void help() {
      // Dispatches on the selected tab index; an index with no case does nothing.
      switch( tab.getSelectedIndex() ) {
         case PANELAGENDA: panelPointeuse.help(); break;
         case PANELCALENDRIER: panelCalendrier.help(); break;
         case PANELCONGE: panelConge.help(); break;
         case PANELBILAN: panelBilan.help(); break;
         case PANELTYPE: panelType.help(); break;
      }
   }
   
   /**
    * Shows the about text in a modal information dialog.
    */
   public void aPropos() {
      JOptionPane.showMessageDialog(this,
	  "Tempo "+VERSION+"\na été élaboré et écrit par Jean Dupont.\n \n"+
	  "Ce logiciel est gratuit mais ses droits sont réservés\n"+
	  "au bénéfice de l'auteur. L'auteur ne pourra être tenu\n"+
	  "pour responsable des pertes ou des dégats éventuels survenus\n"+
	  "sur les données de l'utilisateur.\n \n"+
	  "Aucun service \"après-vente\" ne sera fourni, même en insistant !\n"+
	  "Si Tempo vous donne satisfaction l'auteur ne refusera pas\n"+
	  "une bonne bouteille.\n \n"+
	  "Jean Dupont - 1 place du Marché\n"+
	  "00000 Villeneuve  - jean.dupont@tempo.example");
   }
   
   /** L'utilisateur veut quitter l'application */
   private void quitte(ActionEvent e) {
      // Saving always precedes the exit; the Quit item and the window close button both come here,
      // the latter with a null event.
      data.save();
      System.exit(0);
   }
   
   /** L'utilisateur veut quitter l'application sans sauvegarder les modifs */
   public void quitteSansSauvegarder() {
      int rep = JOptionPane.showConfirmDialog(this,
      "Voulez-vous réellement quitter Tempo\nsans sauvegarder les modifications\nque vous venez d'effectuer ?","",
      JOptionPane.YES_NO_OPTION);
      // Only YES exits. NO, or closing the dialog, keeps the application open.
      if( rep!=JOptionPane.YES_OPTION ) return;
      System.exit(0);
   }
   
   /** Re-configure le menu en fonction du modèle */
   protected void resumeMenu() {
      // Each item mirrors a model flag: pending changes, undo available, redo available.
      menuSave.setEnabled(data.shouldSaved());
      menuAnnuler.setEnabled(data.canUndo());
      menuRefaire.setEnabled(data.canRedo());
   }
   
   /** Mise en place des KeyListeners */
   private void clavier() {
      
      // INSERT: insertion d'une ligne dans le tableau courant
      getRootPane().registerKeyboardAction(new ActionListener() {
         // WHEN_IN_FOCUSED_WINDOW makes Insert work whatever has the focus; only the day, leave
         // and type tabs react, and the other two ignore it.
         public void actionPerformed(ActionEvent e) {
            Component focus = tab.getSelectedComponent();
            if(      focus==panelPointeuse ) data.listJour.inserer();
            else if( focus==panelConge ) data.listConges.inserer();
            else if( focus==panelType ) data.listType.inserer();
         }}, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
      
      // DELETE: Supprimer la ligne courante d'un tableau
      getRootPane().registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Same dispatch for Delete, acting on the current row.
            Component focus = tab.getSelectedComponent();
            if(      focus==panelPointeuse ) data.listJour.supprimer();
            else if( focus==panelConge ) data.listConges.supprimer();
            else if( focus==panelType ) data.listType.supprimer();
         }}, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
      
      // F2: Pointeuse
      getRootPane().registerKeyboardAction(new ActionListener() {
         // F2 to F6 select the tabs in their display order.
         public void actionPerformed(ActionEvent e) { tab.setSelectedComponent(panelPointeuse); }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F2,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
      
      // F3: Calendrier
      getRootPane().registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) { tab.setSelectedComponent(panelCalendrier); }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F3,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
      // F4: Congés
      getRootPane().registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) { tab.setSelectedComponent(panelConge); }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F4,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
      // F5: Bilan
      getRootPane().registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) { tab.setSelectedComponent(panelBilan); }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F5,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
      // F6: Types
      getRootPane().registerKeyboardAction(new ActionListener() {
         public void actionPerformed(ActionEvent e) { tab.setSelectedComponent(panelType); }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_F6,0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
   }
   
   /** Action sur la fermeture de la fenêtre par le [x] */
   protected void processWindowEvent(WindowEvent e) {
      // quitte ends the JVM, so super only runs for other event kinds.
      if( e.getID()==WindowEvent.WINDOW_CLOSING ) quitte(null);
      super.processWindowEvent(e);
   }
   
   /** A chaque fois que l'on change de page */
   public void stateChanged(ChangeEvent e) {
      // Runs on every tab switch so the newly shown tab reflects the current data.
      data.resume();
   }
   
   // Lance les tests des classes, affiche le résultat et quitte
   private static void test() {
      // Each test runs only if the previous ones passed, so the first failure stops the chain; the
      // JVM then exits with status 0 either way.
      boolean ok=true;
      // Test des classes
      if( ok ) ok=Jour.test();
      if( ok ) ok=new Jour().getType().test(); // static call through an expression of the project's Type
      if( ok ) ok=Conge.test();
      
      if( !ok ) System.out.println("IL Y A UN PROBLEME !!");
      else System.out.println("TOUT EST BON DANS LE COCHON");
      
      System.exit(0);
   }
   
   /** Programme principal */
   public static void main(String[] args) {
      // "-test" as the first argument runs the self-tests and exits before any window is built.
      boolean test=args.length>0 && args[0].equals("-test");
      if( test ) test();
      
      try {
         // Metal is tried first, with the system look and feel as the fallback; if both fail, the
         // trace is printed and Swing's default stays.
         UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } catch (Exception e) {
         try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      // The constructor builds, loads and shows the window.
      new Tempo();
   }
}
