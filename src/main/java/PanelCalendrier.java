/*
 * Shows 60 years of months as a grid of four columns, where each cell is a Mois component that
 * draws itself. The grid is centred on the year in which the panel was created. MyTable maps a
 * cell to its month, MyRenderer hands that Mois back as the cell component, and the mouse listener
 * turns a click position into a Jour and opens it through listJour. showAnnee scrolls to a year
 * using the same index arithmetic as the model.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class PanelCalendrier extends JPanel
{

  private Tempo tempo;
  /**
   * Fixed when the panel is built; the grid covers anneeCourante - 30 to anneeCourante + 29.
   */
  private int anneeCourante = MyDate.getYear(MyDate.getToday());
  private JTable table = null;
  int NBCOL = 4;

  public PanelCalendrier(Tempo tempo)
  {
    this.tempo = tempo;
    setLayout(new BorderLayout(0, 0));
    add(getTablePanel(), BorderLayout.CENTER);
  }


  private JPanel getTablePanel()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(new JScrollPane(getTable()), BorderLayout.CENTER);
    return tablePanel;
  }


  protected JTable getTable()
  {
    if (table == null) table = createTable();
    return table;
  }


  protected JTable createTable()
  {
    table = new JTable(new MyTable());
    // All rows share this height, which the click handler relies on to find the position inside a
    // cell.
    table.setRowHeight(192);
    // Grid lines take the panel background colour, so they do not show between months.
    table.setGridColor(getBackground());
    table.setPreferredScrollableViewportSize(new Dimension(680, 360));
    table.addMouseListener(new MouseAdapter()
            {


              public void mouseReleased(MouseEvent evt)
              {
                Point p = new Point(evt.getX(), evt.getY());
                int row = table.rowAtPoint(p);
                int col = table.columnAtPoint(p);
                // getValueAt builds a new Mois on each call, so this instance only serves to
                // locate the day.
                Mois m = (Mois) table.getValueAt(row, col);
                int x = 0;
                // Sums the widths of the columns to the left to get the cell's x origin.
                for (int i = 0; i < col; i++) x += table.getColumnModel().getColumn(i).getWidth();
                // Because every row has the same height, the remainder of y gives the position
                // inside the clicked row.
                Jour jour = m.getJourAt(evt.getX() - x, evt.getY() % table.getRowHeight(), table.getColumnModel().getColumn(col).getWidth(), table.getRowHeight());
                if (jour != null) tempo.data.listJour.showJour(jour);
              }
            });


    MyRenderer r = new MyRenderer();
    for (int i = 0; i < NBCOL; i++)
      table.getColumnModel().getColumn(i).setCellRenderer(r);
    return table;
  }


  public void show()
  {
    super.show();
    // Each time the panel is shown, it scrolls to the year selected in listJour.
    showAnneeCourante();
  }


  protected void showAnneeCourante()
  {
    showAnnee(tempo.data.listJour.getAnneeSelection());
  }


  protected void showAnnee(int annee)
  {
    // Index of the year in the grid, where 30 is the current year; -1 is taken as the current
    // year.
    int nb = 30 + ((annee == -1) ? 0 : annee - anneeCourante);
    // A year spans three rows starting at nb * 3, and this aims at the last of them. For example,
    // next year gives nb 31 and row 95.
    int row = (nb * 12) / NBCOL + 2;
    table.scrollRectToVisible(table.getCellRect(row, 0, true));
  }


  protected void help()
  {
    JOptionPane.showMessageDialog(this,
            "Vous êtes dans le calendrier.\n\n" +
            "Ce formulaire permet de visualiser d'un coup d'oeil une année complète.\n" +
            "Le code des couleurs permet de repérer aisément vos journées travaillées\n" +
            "de congés, etc...\n\n" +
            "Un clic souris sur un jour non grisé affiche\n" +
            "l'agenda pour le jour correspondant.");
  }


  class MyTable extends AbstractTableModel
  {

    public Class getColumnClass(int columnIndex)
    {
      return Mois.class;
    }


    public String getColumnName(int col)
    {
      return "";
    }


    public int getRowCount()
    {
      // 720 months, or 60 years, at four months per row gives 180 rows.
      return 720 / NBCOL;
    }


    public int getColumnCount()
    {
      return NBCOL;
    }


    public Object getValueAt(int row, int col)
    {
      // Linear month index: row 2, col 1 gives nb 9, which is October of anneeCourante - 30.
      int nb = (row * NBCOL) + col;
      return new Mois(tempo,
              (anneeCourante - 30) + nb / 12,
              (nb % 12) + 1);
    }


    public boolean isCellEditable(int row, int col)
    {return false;}


    public void setValueAt(Object value,
            int row,
            int col)
    {}
  }


  final class MyRenderer implements TableCellRenderer
  {

    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
    {
      // The Mois value is itself the component that gets painted.
      return (Mois) value;
    }


  }
}
