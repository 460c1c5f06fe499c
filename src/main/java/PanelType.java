/*
 * Lays out the day-type table, which listType supplies, above an insert button and a delete button
 * that both forward to listType. Delete asks for a yes/no confirmation first, and resumeButtons
 * enables it only while listType has a selection. help explains the fields of a type. It dwells on
 * the counted-leave column, which links a half-day type such as 0.5 RTT to a leave type created
 * beforehand.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelType extends JPanel
{

  private Tempo tempo;
  private JButton inserer;
  private JButton supprimer;


  public PanelType(Tempo tempo)
  {
    this.tempo = tempo;
    setLayout(new BorderLayout());
    add(getTablePanel(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
    setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
  }


  protected void resumeButtons()
  {
    // Recomputed on each call, so it has to be called again after the selection changes; the
    // insert button is never disabled here.
    supprimer.setEnabled(tempo.data.listType.hasSelection());
  }


  // les boutons
  private JPanel getButtonPanel()
  {
    JPanel p = new JPanel();
    inserer = new JButton("<html>Insérer <font color=gray size=2> - INS</font></html>");
    inserer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listType.inserer();
              }
            });
    p.add(inserer);
    supprimer = new JButton("<html>Supprimer <font color=gray size=2> - DEL</font></html>");
    supprimer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent e)
              {
                // Only an explicit Yes goes on; No or closing the dialog returns without deleting
                // the type.
                if (JOptionPane.showConfirmDialog(tempo,
                        "Voulez-vous réellement supprimer\nle type de journée sélectionné ?",
                        "",
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
                tempo.data.listType.supprimer();
              }
            });
    p.add(supprimer);
    return p;
  }


  // la table
  private JPanel getTablePanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    // Uses the table that listType provides, so this panel only adds the scroll pane around it.
    panel.add(new JScrollPane(tempo.data.listType.getTable()), BorderLayout.CENTER);
    return panel;
  }


  protected void help()
  {
    JOptionPane.showMessageDialog(this,
            "Vous êtes dans le formulaire des types de journées.\n\n" +
            "Ce formulaire vous permet de définir des types spécifiques de journée\n" +
            "tels que ouvré, congé, RTT, maladie, garde malade...\n\n" +
            "Pour chacun d'eux, vous pourrez renseigner:\n" +
            " - Un identifiant (un mot non ambigu, exemple : Ouvré);\n" +
            " - Des horaires par défaut (debut,fin,pause,durée);\n" +
            " - Un durée de référence (ex: 7:30 pour une journée ouvrée);\n" +
            " - Un nombre de jours décomptés en cas de congés (voir ci-dessous);\n" +
            " - Un code couleur;\n" +
            " - Une description.\n\n" +
            "La colonne \"Congés décomptés\" est importante car elle détermine le nombre et le type\n" +
            "de journée décomptée comme congés (ex: congés classiques, RTT,...). Elle a pour valeur\n" +
            "\"1\" pour toutes les journées de congés. Elle prendra toute\n" +
            "son importance dans le cas de \"demi-journée\", par exemple \"demi-journée de RTT\".\n" +
            "Dans ce cas, il sera nécessaire de spécifier \"0.5 RTT\" en faisant référence au\n" +
            "type de journée \"RTT\" qui aura préalablement été créé.");
  }
}
