/*
 * Hosts the day-by-day table supplied by listJour, with a control bar below it. Each button
 * forwards to one listJour action. The type chooser from listType sits in the same bar, and the
 * Modifier tooltip ties that button to it. resumeButtons sets every button's enabled state from
 * listJour queries. Each time the panel is shown, show() copies the selected flag of each Jour
 * back into the table selection.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PanelPointeuse extends JPanel
{

  protected JTextField filtre;
  private Tempo tempo;
  private JButton inserer;
  private JButton modifier;
  private JButton dupliquer;
  private JButton supprimer;
  private JButton avant;
  private JButton apres;
  private JButton aujourdhui;


  public PanelPointeuse(Tempo tempo)
  {
    this.tempo = tempo;
    setLayout(new BorderLayout());
    add(getTablePanel(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
  }


  // la table
  private JPanel getTablePanel()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(new JScrollPane(tempo.data.listJour.getTable()), BorderLayout.CENTER);
    return tablePanel;
  }


  public void show()
  {
    super.show();
    ListeJour liste = tempo.data.listJour;
    // -1 means that no selected day has been found yet.
    int debut = -1;
    int fin = -1;
    for (int i = 0; i < liste.size(); i++)
    {
      Jour jour = (Jour) liste.list.get(i);
      // debut keeps the first selected index, while fin is overwritten until it holds the last
      // one.
      if (debut == -1 && jour.isSelected()) debut = i;
      if (jour.isSelected()) fin = i;
    }
    // If no day is flagged as selected, the current table selection is kept.
    if (debut == -1) return;
    // A single interval is set, so unselected days lying between the first and last selected ones
    // become selected too.
    tempo.data.listJour.setSelectionInterval(debut, fin);
  }


  protected void resumeButtons()
  {
    ListeJour liste = tempo.data.listJour;
    // The boolean forms are used here only for their result, which decides whether each shift
    // button is enabled; the buttons themselves call the no-argument forms.
    avant.setEnabled(liste.avant(true));
    apres.setEnabled(liste.apres(true));
    // Insertion is offered when nothing is selected, or when a selection exists and canInsert()
    // allows it.
    inserer.setEnabled((!liste.hasSelection() || liste.canInsert()));
    modifier.setEnabled(liste.hasSelection());
    dupliquer.setEnabled(liste.canDuplique());
    supprimer.setEnabled(liste.hasSelection());
    // Same pattern as the shift buttons: the boolean form of showToday gives the enabled state,
    // while the button calls the no-argument form.
    aujourdhui.setEnabled(liste.showToday(true));
  }


  // les boutons
  private JPanel getButtonPanel()
  {
    JPanel boutons = new JPanel();
    avant = new JButton("^");
    avant.setToolTipText("<html>Décale au jour d'avant</html>");
    avant.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listJour.avant();
              }
            });
    boutons.add(avant);
    apres = new JButton("v");
    apres.setToolTipText("<html>Décale au jour d'après</html>");
    apres.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listJour.apres();
              }
            });
    boutons.add(apres);
    inserer = new JButton("<html>Insérer <font color=gray size=2> - INS</font></html>");
    inserer.setToolTipText("<html>Insère une nouvelle journée à la prochaine date libre</html>");
    inserer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listJour.inserer();
              }
            });
    boutons.add(inserer);
    // The chooser sits next to Modifier, whose tooltip says that it changes the selected days
    // according to this selector.
    boutons.add(tempo.data.listType.getTypePanelChooser());
    modifier = new JButton("Modifier");
    modifier.setToolTipText("<html>Modifie le type des journées<br>en fonction du sélecteur</html>");
    modifier.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listJour.modifier();
              }
            });
    boutons.add(modifier);
    dupliquer = new JButton("Dupliquer");
    dupliquer.setToolTipText("<html>Duplique à la semaine suivante</html>");
    dupliquer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listJour.dupliquer();
              }
            });
    boutons.add(dupliquer);
    supprimer = new JButton("<html>Supprimer <font color=gray size=2> - SUP</font></html>");
    supprimer.setToolTipText("<html>Supprime la journée</html>");
    supprimer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent e)
              {
                // Runs at once, without the confirmation dialog that PanelConge and PanelType show
                // before deleting.
                tempo.data.listJour.supprimer();
              }
            });
    boutons.add(supprimer);
    aujourdhui = new JButton("Aujoud'hui");
    aujourdhui.setToolTipText("<html>Se positionne à la date d'aujourd'hui</html>");
    aujourdhui.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent e)
              {
                tempo.data.listJour.showToday();
              }
            });
    boutons.add(aujourdhui);
    return boutons;
  }


  protected void help()
  {
    JOptionPane.showMessageDialog(this,
            "Vous êtes dans le formulaire de \"pointage\".\n" +
            "Ce formulaire vous présente l'ensemble des journées que vous devez renseigner au jour le jour:\n\n" +
            "Ainsi pour chaque journée, vous disposez:\n" +
            "- des informations de dates : n° de la semaine dans l'année/le mois, le jour de la semaine, la date;\n" +
            "- du type de journée : ouvré, congé, maladie...\n" +
            "- des informations sur la durée: début,fin,pause ou durée globale, en fonction d'une référence horaire;\n" +
            "- des compteurs sur votre solde en heures et en congés;\n" +
            "- un éventuel commentaire (ex: Noël, conférence...)\n\n" +
            "Le bandeau de contrôle situé en bas vous permet d'ajouter, de supprimer,\n" +
            "de modifier ou de décaler des journées de votre agenda.\n\n" +
            "Au-dessus du formulaire s'affiche le récapitulatif de\n" +
            "votre solde en heures et en congés.");
  }
}
