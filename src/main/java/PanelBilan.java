/*
 * Shows a yearly summary table with one row per entry of listType.getListAnnees(). The first
 * column holds that label and there is one more column per type in vraiList; the last row holds
 * each type's total. MyTable.getValueAt builds each cell from the days counted for the type and
 * the days granted in listConges, and MyRenderer styles the label column and the total row. The
 * outer class and both inner classes share tableName and model, so tableChanged refreshes
 * tableName before firing the structure change. A double-click on a row jumps to that year in the
 * calendar tab.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class PanelBilan extends JPanel
{

  private Tempo tempo;
  private JTable table = null;
  /**
   * Row labels read from getListAnnees(); the model and the renderer both treat the last index as
   * the total row.
   */
  private String[] tableName;


  public PanelBilan(Tempo tempo)
  {
    this.tempo = tempo;
    setLayout(new BorderLayout());
    add(getTablePanel(), BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
  }


  // la tabel
  private JPanel getTablePanel()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    // Calls createTable directly, which also sets the table field, so getTable later returns this
    // same instance.
    tablePanel.add(new JScrollPane(createTable()), BorderLayout.CENTER);
    return tablePanel;
  }


  protected void help()
  {
    JOptionPane.showMessageDialog(this,
            "Vous êtes dans le tableau du bilan.\n\n\n" +
            "Le bilan indique pour chaque année le nombre de types de journées.\n" +
            "Par exemple, pour 2008, 9 jours de RTT, 3 jours de maladie...\n\n" +
            "Dans le cas de types de journée correspondants à des congés (congés\n" +
            "classiques, RTT...), le nombre de jours octroyés et la différence évenutuelle\n" +
            "sont également affichés.\n");
  }


  /**
   * After the constructor has run, table is already set, so this returns the displayed table
   * rather than building another.
   */
  protected JTable getTable()
  {
    if (table == null) table = createTable();
    return table;
  }


  /**
   * Reads the years and the types again: the columns are rebuilt and take back the shared renderer.
   */
  protected void tableChanged()
  {
    // Read before the structure change, because the rebuilt columns come back with the default
    // renderer.
    TableCellRenderer r = table.getColumnModel().getColumn(0).getCellRenderer();
    tableName = tempo.data.listType.getListAnnees();
    model.fireTableStructureChanged();
    // Covers columns 0 to vraiList.size() inclusive, which matches getColumnCount().
    for (int i = 0; i <= tempo.data.listType.vraiList.size(); i++)
      table.getColumnModel().getColumn(i).setCellRenderer(r);
  }


  /**
   * Created in createTable, then read by souris and tableChanged.
   */
  MyTable model;


  protected JTable createTable()
  {
    tableName = tempo.data.listType.getListAnnees();
    table = new JTable(model = new MyTable());


    table.addMouseListener(new MouseAdapter()
            {
              public void mouseReleased(MouseEvent evt)
              {
                // Only a double-click acts; a single click just selects the row.
                if (evt.getClickCount() == 2) souris(evt);
              }
            });


    table.setRowHeight(25);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setPreferredScrollableViewportSize(new Dimension(680, 360));


    MyRenderer r = new MyRenderer();
    r.setHorizontalAlignment(SwingConstants.CENTER);
    // The same renderer instance serves every column, so tableChanged can fetch it back from
    // column 0.
    for (int i = 0; i <= tempo.data.listType.vraiList.size(); i++)
      table.getColumnModel().getColumn(i).setCellRenderer(r);
    return table;
  }


  private void souris(MouseEvent evt)
  {
    try
    {
      Point p = new Point(evt.getX(), evt.getY());
      int index = table.rowAtPoint(p);
      // Column 0 holds the row label; if it does not parse as a number, the exception is caught
      // below before the tab changes.
      int annee = Integer.parseInt((String) model.getValueAt(index, 0));
      tempo.tab.setSelectedIndex(Tempo.PANELCALENDRIER);
      tempo.panelCalendrier.showAnnee(annee);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  class MyRenderer extends DefaultTableCellRenderer
  {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
      Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      if (!(renderer instanceof JLabel)) return renderer;
      JLabel lb = (JLabel) renderer;
      int style = Font.PLAIN;
      // One renderer paints all cells, so the font style and border are set on every call instead
      // of being left over from the previous cell.
      if ((col == 0) || (row == tableName.length - 1)) style = Font.BOLD;
      lb.setFont(lb.getFont().deriveFont(style));
      if (row == tableName.length - 1)
      {
        lb.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Util.GREEN));
      }
      else
      {
        lb.setBorder(BorderFactory.createEmptyBorder());
      }


      // Applied after the style, so the cell keeps both the bold style and the 14 pt size.
      lb.setFont(lb.getFont().deriveFont(14f));
      return renderer;
    }
  }


  class MyTable extends AbstractTableModel
  {

    public Class getColumnClass(int col)
    {
      return String.class;
    }


    public String getColumnName(int col)
    {
      return (col == 0) ? "" : tempo.data.listType.vraiList.get(col - 1).getId();
    }


    public int getRowCount()
    {
      return tableName.length;
    }


    public int getColumnCount()
    {
      return tempo.data.listType.vraiList.size() + 1;
    }


    public Object getValueAt(int row, int col)
    {
      try
      {
        if (col == 0) return tableName[row];
        Type type = tempo.data.listType.vraiList.get(col - 1);
        double nbJour = 0;
        double nbVac = 0;
        // The last row shows the type's overall total instead of a per-year count.
        if (row == tableName.length - 1) return type.getTotal();
        int annee = Integer.parseInt(tableName[row]);
        nbJour = type.getNbAnnee(annee);
        // Granted days are looked up only for types with a getTypeRefC() reference; for other
        // types nbVac stays 0.
        if (type.getTypeRefC() != null) nbVac = tempo.data.listConges.getVacParAnnee(type, annee);
        // With neither taken nor granted days, the cell stays blank.
        if ((nbJour == 0) && (nbVac == 0)) return "";
        // Whole values print without decimals: 9.0 gives 9, while 2.5 stays 2.5.
        StringBuffer buf = new StringBuffer("<html>" + ((nbJour == (int) nbJour) ? ("" + (int) nbJour) : ("" + nbJour)));
        if (nbVac != 0)
        {
          buf.append("<font color=gray>/" + ((nbVac == (int) nbVac) ? ("" + (int) nbVac) : ("" + nbVac)) + "</font>");
          // The difference is shown only when it is not zero. For example, 9 days taken against 11
          // granted gives 9/11 followed by -2 in green; 12 against 11 gives +1 in red.
          if (nbVac != nbJour)
          {
            double diff = nbJour - nbVac;
            buf.append(" " + ((diff > 0) ? "<font size=2 color=red>+" : "<font size=2 color=green>") + ((diff == (int) diff) ? ("" + (int) diff) : ("" + diff)) + "</font>");
          }
        }
        buf.append("</html>");
        return buf.toString();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return "";
    }


    public boolean isCellEditable(int row, int col)
    {return false;}


    public void setValueAt(Object value, int row, int col){}

  }
}
