/*
 * Draws one month as a panel: a bold italic title with the month and year above a 7x7 grid whose
 * first row holds weekday names from Monday and whose 42 other cells cover six weeks. The
 * constructor builds the labels once and calls update, which numbers the days and styles each from
 * the matching Jour in tempo.data.listJour. getJourAt maps a pixel in the grid to the Jour that
 * update stored for that cell.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Mois extends JPanel {

  private static final String[] J = {
      "Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di"
  };

  private static final String[] M = {
      "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
      "Août", "Septembre", "Octobre", "Novembre", "Décembre"
  };


  public int annee;
  public int mois;
  public long time;

  private Tempo tempo;
  private JLabel[] c = new JLabel[42];
  private Jour[] jour=new Jour[42];

  public Mois(Tempo t,int a,int m) {
    super();
    tempo=t;
    annee=a;
    mois=m;
    setLayout(new BorderLayout(0,0));
    JLabel label;
    JPanel panelTop=new JPanel();
    panelTop.add(label=new JLabel(M[m-1]+" "+a));
    panelTop.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
    label.setFont(label.getFont().deriveFont(Font.BOLD|Font.ITALIC));
    add(panelTop,BorderLayout.NORTH);
    JPanel p0=new JPanel(new GridLayout(7,7,0,0));
    p0.setBackground(Color.white);
    p0.setBorder(BorderFactory.createEtchedBorder());
    p0.setOpaque(true);
    for (int i=0;i<49;i++) {
      if (i<7) {
      p0.add(label=new JLabel(J[i],SwingConstants.CENTER));
        label.setOpaque(true);
        label.setBackground(Util.CBLEUTE);
      }
      else {
        c[i-7]=label=new JLabel("",SwingConstants.CENTER);
        p0.add(label);
        label.setOpaque(true);
        label.setBackground(Color.white);
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
      }
    }
    add(p0,BorderLayout.CENTER);
    update();
  }

  private void update() {
    // anbj is the day number of the 1st, so day k has number anbj+k-1.
    long nbjour=MyDate.makeDate("1/"+mois+"/"+annee);
    int anbj=(int)MyDate.getNbjour(nbjour);
    // Weekday of the 1st with Monday as 0, made 1-based: a month starting on Wednesday gives asem
    // 3, so cells 0 and 1 stay blank and day 1 lands in cell 2.
    int asem=MyDate.getSem(nbjour) + 1;
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    cal.set(Calendar.DAY_OF_MONTH,1);
    cal.set(Calendar.YEAR,annee);
    cal.set(Calendar.MONTH,mois-1);
    // One past the last day, so for a 30-day month finJour is 31 and k runs 1 to 30.
    int finJour=cal.getActualMaximum(Calendar.DAY_OF_MONTH)+1;
    int k=1;
    Jour lejour=null;
    for (int i=0;i<c.length;i++) {
      if (i<asem-1 || k>=finJour) c[i].setText("");
      else {
        c[i].setText(""+(k));
        int index=tempo.data.listJour.findJour(anbj+k-1);
        // A day with a Jour is bold in its type's colour; one without is light grey italic and its
        // jour[i] stays null.
        if (index>=0) {
          lejour=(Jour)tempo.data.listJour.list.get(index);
          Type type=lejour.getType();
          c[i].setForeground(type.getColor());
          // Positionne fond selectionné si besoin
          c[i].setBackground(lejour.isSelected()?Util.CSELEC:Color.white);
          c[i].setFont(c[i].getFont().deriveFont(Font.BOLD));
          jour[i]=lejour;
        }
        else {
          c[i].setFont(c[i].getFont().deriveFont(Font.ITALIC));
          c[i].setForeground(Color.lightGray);
        }
        k++;
      }
    }
  }

  /**
   * w and h are the grid's size: rows are h/7 high below a 5-pixel offset, so h=140 and y=45 give
   * 40/20-1 = week row 1. Blank cells return null.
   */
  protected Jour getJourAt(int x,int y,int w,int h) {
    // The -1 skips the day-name row; a click above the days hits none.
    int iy=(int)((y-5)/(h/7d))-1;
    int ix=(int)(x/(w/7d));
    return iy<0 ? null : jour[iy*7+ix];
  }

}
