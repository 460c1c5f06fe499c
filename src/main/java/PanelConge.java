/*
 * Lays out the table of leave grants, which listConges supplies, above an insert button and a
 * delete button that both forward to listConges. resumeButtons enables the delete button only
 * while listConges has a selection; nothing here disables the insert button. Delete first asks for
 * a yes/no confirmation. help lists the fields each grant needs: date, number of days, type and
 * description.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelConge extends JPanel
{

  private Tempo tempo;
  private JButton inserer;
  private JButton supprimer;


  public PanelConge(Tempo tempo)
  {
    this.tempo = tempo;
    setLayout(new BorderLayout());
    add(getTablePanel(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
    setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
  }


  // la table
  private JPanel getTablePanel()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    // The table comes from listConges, so this panel only wraps it in a scroll pane and leaves the
    // model to listConges.
    tablePanel.add(new JScrollPane(tempo.data.listConges.getTable()), BorderLayout.CENTER);
    return tablePanel;
  }


  protected void resumeButtons()
  {
    // Recomputed on each call, so it must be called again after the selection changes for the
    // button to follow it.
    supprimer.setEnabled(tempo.data.listConges.hasSelection());
  }


  // les boutons
  private JPanel getButtonPanel()
  {
    JPanel boutons = new JPanel();
    inserer = new JButton("<html>Insérer <font color=gray size=2> - INS</font></html>");
    inserer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent evt)
              {
                tempo.data.listConges.inserer();
              }
            });
    boutons.add(inserer);
    supprimer = new JButton("<html>Supprimer <font color=gray size=2> - DEL</font></html>");
    supprimer.addActionListener(new ActionListener()
            {


              public void actionPerformed(ActionEvent e)
              {
                // Anything other than Yes, including closing the dialog, returns without removing
                // any grant.
                if (JOptionPane.showConfirmDialog(tempo, "Voulez-vous réellement supprimer\nles congés sélectionnés ?", "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
                tempo.data.listConges.supprimer();
              }
            });
    boutons.add(supprimer);
    return boutons;
  }


  protected void help()
  {
    JOptionPane.showMessageDialog(this,
            "Vous êtes dans le formulaire des congés.\n\n" +
            "Ce formulaire est destiné à mémoriser vos octrois de congés, RTT, etc.\n\n" +
            "Vous devez saisir pour chaque nouveau congé :\n" +
            " - La date d'application (ex: 1/1/2010 pour les congés de l'année 2010);\n" +
            " - Le nombre de jours octroyés;\n" +
            " - Le type de congés (ex: RTT...);\n" +
            " - Une description.\n");
  }
}
