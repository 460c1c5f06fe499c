/*
 * Holds the list of day types and presents it three ways: as the editable model of the day-type
 * table, as a combo box of type ids for picking the current type, and through a second combo model
 * limited to types where isConge is true. inserer, supprimer and setValueAt each record an undo
 * point with tempo.data.memoUndo before changing anything, and inserer and supprimer then mark the
 * data as modified. After the list changes, resumeList must run so that the shared JComboBox and
 * vraiList are rebuilt from it.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableCellRenderer;

public final class ListeType extends Liste implements ComboBoxModel {

  /**
   * Column indices; getValueAt, setValueAt, createTable and the renderer rely on them following
   * the order of TABLENAME.
   */
  static final int ID=0;
  static final int DEBUT=1;
  static final int FIN=2;
  static final int PAUSE=3;
  static final int DUREE=4;
  static final int REF=5;
  static final int CONGES=6;
  static final int COLOR=7;
  static final int COMMENT=8;

  static String[] TABLENAME = {"<html>Types de<br>journée</html>","Début","Fin",
                                "Pause","Durée","<html>Ref.<br>horaire</html>",
                                "<html>Congés<br>décomptés</html>","Couleur",
                                "Description"};
  /**
   * Pixel widths per column. createTable's loop stops before the last index, so it fixes the width
   * of columns 0 to 7 only, and Description keeps the table's default sizing.
   */
  static final int[] TABLEWIDTH = {110,50,50,50,50,50,80,80,300};

  /**
   * Created lazily by resumeComboBox and reused afterwards; its items are type ids added with
   * addItem, kept apart from this class's own ComboBoxModel methods.
   */
  private JComboBox comboBox=null;
  /**
   * Types not defined through another type: getTypeRefC is null or the type itself. Rebuilt by
   * resumeVraiList.
   */
  protected ArrayList<Type> vraiList=null;
  private int selectedItem=0;
  
  
  protected ListeType(Tempo tempo) {
    super(tempo);
  }

  @Override
  protected Objet newObjet() {
    return new Type();
  }
  
  private void resumeVraiList() {
    if (vraiList==null) vraiList = new ArrayList<Type>();
    else vraiList.clear();
    for (Iterator it=iterator();it.hasNext();) {
      Type type=(Type)it.next();
      Type typeRefC=type.getTypeRefC();
      if (typeRefC==null || typeRefC==type)
        vraiList.add(type);
    }
  }

  /**
   * An empty list is first seeded with the five built-in types, so list.get(0) is then Ouvré.
   */
  protected Type getDefaultType() {
    if (size()==0) addDefaultTypes();
    return (Type)list.get(0);
  }

  private void addDefaultTypes() {
    Type type=new Type();
    type.setId("Ouvré");
    type.setDebut("9:00");
    type.setFin("18:00");
    type.setPause("1:30");
    type.setRef("7:30");
    type.setComment("Jour ouvré normal");
    list.add(type);
    Type type2=new Type();
    type2.setId("Congé");
    type2.setRefC("1");
    type2.setComment("Jour de congé");
    type2.setCouleur("Vert");
    list.add(type2);
    Type type2b=new Type();
    type2b.setId("Demi-congé");
    // setRefC receives this list together with text naming Congé, which is already in the list
    // because it was added just above.
    type2b.setRefC("0.5 Congé",this);
    type2b.setComment("Demi-jour de congé");
    type2b.setCouleur("Vert");
    list.add(type2b);
    Type type3=new Type();
    type3.setId("Maladie");
    type3.setComment("Jour de maladie");
    type3.setCouleur("Rouge");
    list.add(type3);
    Type type4=new Type();
    type4.setId("Férié");
    type4.setComment("Jour férié");
    type4.setCouleur("Cyan");
    list.add(type4);
    resumeList();
  }

  /**
   * The combo must already exist (resumeList or getTypePanelChooser creates it); with no
   * selection, getType receives null and returns null.
   */
  protected Type getCurrentType() {
    return getType((String)comboBox.getSelectedItem());
  }

  protected void resumeList() {
    resumeComboBox();
    resumeVraiList();
  }

  protected void resumeComboBox() {
    // Remembers the selection before the items are cleared; for example, index 4 selected and a
    // list shrunk to three types gives index 2 after refilling.
    int saveSelected=comboBox==null?0:comboBox.getSelectedIndex();
    Iterator it=iterator();
    if (comboBox==null) {
      comboBox=new JComboBox();
      comboBox.setMaximumRowCount(15);
    }
    else comboBox.removeAllItems();
    while (it.hasNext()) {
      Type type=(Type)it.next();
      comboBox.addItem(type.getId());
    }
    // Skipped when the list is empty, since there is no index to select.
    // The index is kept within the refilled combo; no selection gives the first type.
    if (comboBox.getItemCount()>0)
      comboBox.setSelectedIndex(Math.max(0,Math.min(saveSelected,comboBox.getItemCount()-1)));
  }

  protected JPanel getTypePanelChooser() {
    JPanel typePanelChooser = new JPanel();
    typePanelChooser.add(new JLabel("Journée type:"));
    // The combo is built on first use; later calls put the same combo into a new panel, which in
    // Swing detaches it from any earlier panel.
    if (comboBox==null) resumeList();
    typePanelChooser.add(comboBox);
    return typePanelChooser;
  }

  /**
   * Delegates to the first type; an empty list or any other exception yields an empty array.
   */
  protected String[] getListAnnees() {
    try {
      return ((Type)list.get(0)).getListAnnees();
    }
    catch (Exception e) {
      return new String[0];
    }
  }

  /**
   * Linear scan comparing ids regardless of case, returning the first match; a missing id is
   * printed to standard output and gives null, as does a null id.
   */
  protected Type getType(String id) {
    if (id==null) return null;
    int nb=list.size();
    Type type=null;
    for (int i=0;i<nb;i++) {
      type=(Type)list.get(i);
      if (id.equalsIgnoreCase(type.getId())) return type;
    }
    System.out.println("*** TYPE introuvable ["+id+"]");
    return null;
  }

  /**
   * Single-row selection; releasing the mouse refreshes the type panel's buttons to match the new
   * selection.
   */
  protected JTable createTable() {
    table=new JTable(this);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent event) {
        tempo.panelType.resumeButtons();
      }
    });
    table.setPreferredScrollableViewportSize(new Dimension(680, 360));
    MyRenderer myRenderer = new MyRenderer();
    myRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    for (int i = 0; i < TABLEWIDTH.length-1; i++) {
      if (i!=COMMENT) {
        table.getColumnModel().getColumn(i).setMinWidth(TABLEWIDTH[i]);
        table.getColumnModel().getColumn(i).setMaxWidth(TABLEWIDTH[i]);
      }
      if (i!=ID && i!=COMMENT)
        table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);
    }
    return table;
  }

  /**
   * The undo point comes first so undo restores the list as it was before the blank type is added;
   * the new row is then found with indexOf and selected.
   */
  protected void inserer() {
    tempo.data.memoUndo();
    Type type=new Type();
    add(type);
    fireTableDataChanged();
    int r=list.indexOf(type);
    setSelectionInterval(r,r);
    tempo.panelType.resumeButtons();
    tempo.data.setSaveMode(Data.MODIF);
  }

  /**
   * Expects at least one selected row, since rows[0] is read after the loop. getSelectedRows gives
   * ascending indices and each removal shifts later rows up, so the i-th removal subtracts i: rows
   * {2,5} remove index 2, then index 4.
   */
  protected void supprimer() {
    tempo.data.memoUndo();
    int[] rows=table.getSelectedRows();
    for (int i=0;i<rows.length;i++) {
      list.remove(rows[i]-i);
    }
    tempo.data.resume();
    setSelectionApresSuppression(rows[0]);
    tempo.panelType.resumeButtons();
    tempo.data.setSaveMode(Data.MODIF);
  }

  // TableModel

  public String getColumnName(int col) {
    return TABLENAME[col];
  }

  public int getColumnCount() {
    return TABLENAME.length;
  }

  /**
   * Time columns are converted with toString; if a getter or the conversion throws, the trace is
   * printed and the cell shows null.
   */
  public Object getValueAt(int i, int j) {
    Object rval=null;
    Type type=(Type)list.get(i);
    try {
      switch (j) {
      case ID: rval=type.getId(); break;
      case DEBUT: rval=type.getDebut().toString(); break;
      case FIN: rval=type.getFin().toString(); break;
      case PAUSE: rval=type.getPause().toString(); break;
      case DUREE: rval=type.getDuree().toString(); break;
      case REF: rval=type.getRef().toString(); break;
      case CONGES: rval=type.getRefConges(); break;
      case COLOR: rval=type.getCouleur(); break;
      case COMMENT: rval=type.getComment(); break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rval;
  }

  public boolean isCellEditable(int i, int j) {
      return true;
  }

  /**
   * Records an undo point before the edit; a failing setter is only printed, and super.setValueAt
   * still runs.
   */
  public void setValueAt(Object x, int i, int j) {
    tempo.data.memoUndo();
    String chaine=(String)x;
    Type type=(Type)list.get(i);
    try {
      switch (j) {
      case ID: type.setId(chaine); break;
      case DEBUT: type.setDebut(chaine); break;
      case FIN: type.setFin(chaine); break;
      case PAUSE: type.setPause(chaine); break;
      case DUREE: type.setDuree(chaine); break;
      case REF: type.setRef(chaine); break;
      case CONGES: type.setRefC(chaine,this); break;
      case COLOR: type.setCouleur(chaine); break;
      case COMMENT: type.setComment(chaine); break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.setValueAt(x,i,j);
  }

  // ComboBoxModel

  public Object getSelectedItem() {
    return getElementAt(selectedItem);
  }

  public Object getElementAt(int index) {
    return ((Type)list.get(index)).getId();
  }

  /**
   * Matches ids exactly, case included, unlike getType; an unknown id leaves the selection
   * unchanged, and x must be a non-null String.
   */
  public void setSelectedItem(Object x) {
    String id=(String)x;
    for (int i=0;i<size();i++) {
      if (id.equals(((Type)list.get(i)).getId())) {
        selectedItem=i;
        return;
      }
    }
  }

  public int getSize() {
    return size();
  }

  public void addListDataListener(ListDataListener l) {
  }

  public void removeListDataListener(ListDataListener l) {
  }

  class MyRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      Component c = super.
          getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                                        column);
      if (c instanceof JLabel) {
        JLabel label = (JLabel)c;
        Color color = Color.black;
          if (column == COLOR)
          color = ( (Type) list.get(row)).getColor();
        label.setForeground(color);
      }
      return c;
    }
  }

  protected ComboBoxModel getModelConge() {
    return new ComboModelConge();
  }

  /**
   * Lists only the types whose isConge is true, in list order; getElementAt and getSize walk the
   * whole list on each call.
   */
  class ComboModelConge implements ComboBoxModel {

    int selectedItem=0;
    
    public Object getSelectedItem() {
      return ((Type)list.get(selectedItem)).getId();
    }

    public Object getElementAt(int index) {
      // Counts congé types until the index-th is reached: with congé types at list positions 1 and
      // 3, index 1 returns the id at position 3; an index past the last gives null.
      int nb=-1;
      for (int i=0;i<size();i++) {
        Type type=(Type)list.get(i);
        if (type.isConge()) {
          nb++;
          if (nb==index) return type.getId();
        }
      }
      return null;
    }

    public void setSelectedItem(Object x) {
      String id=(String)x;
      for (int i=0;i<size();i++) {
        if (id.equals(((Type)list.get(i)).getId())) {
          selectedItem=i;
          return;
        }
      }
    }

    public void addListDataListener(ListDataListener l) {
    }

    public void removeListDataListener(ListDataListener l) {
    }

    public int getSize() {
      int nb=0;
      for (Iterator it=iterator();it.hasNext();) {
        Type type=(Type)it.next();
        if (type.isConge()) nb++;
      }
      return nb;
    }

  }
  
}
