/*
 * Date helpers built on day numbers, milliseconds since the epoch divided by MSY, with weekdays
 * counted from Monday as 0. The static block records today's year, 0-based month, day and day
 * number once, and makeDate uses them to complete partial dates. Most methods set the one static
 * Calendar before reading it, and date with a time of 0 formats whatever it last held.
 */
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>
 * Attention Lu=0</p>
 */

public final class MyDate {

  /**
   * Milliseconds per day, 86,400,000; dividing a time in milliseconds by it gives the day number.
   */
  protected static long MSY = 24*60*60*1000L;

  private static SimpleDateFormat SDF = new SimpleDateFormat("dd/MM/yyyy");

  static int YEAR;
  static int MONTH;
  static int DAY;
  static long NBJOUR;
  static Calendar cal;

  static {
    SDF.setTimeZone(TimeZone.getDefault());
    cal = Calendar.getInstance(TimeZone.getDefault());
    Date date = new Date();
    YEAR = cal.get(cal.YEAR);
    MONTH = cal.get(cal.MONTH);
    DAY = cal.get(cal.DAY_OF_MONTH);
    NBJOUR = date.getTime() / MSY;
    SEMAINE = new String[]{"Lun","Mar","Mer","Jeu","Ven","Sam","Dim"};
  }

  protected static long getToday() {return NBJOUR;}
  
  // Calcul jour/mois/année à partir d'un nombre de jour

  protected static int getYear(long nbjour) {
    cal.setTime(new Date(nbjour*MSY));
    return cal.get(cal.YEAR);
  }

  protected static int getMonth(long nbjour) {
    cal.setTime(new Date(nbjour*MSY));
    return cal.get(cal.MONTH);
  }

  protected static int getDay(long nbjour) {
    cal.setTime(new Date(nbjour*MSY));
    return cal.get(cal.DAY_OF_MONTH);
  }

  protected static int getWeekOfYear(long nbjour) {
    cal.setTime(new Date(nbjour*MSY));
    return cal.get(cal.WEEK_OF_YEAR);
  }

  protected static int getWeekOfMonth(long nbjour) {
    cal.setTime(new Date(nbjour*MSY));
    return cal.get(cal.WEEK_OF_MONTH);
  }

  // Calcul de jours de la semaine

  protected static int getSem(long nbjour) {
    // Takes milliseconds, since getNbjour divides by MSY. Day 0, 1 January 1970, was a Thursday,
    // and +3 maps it to 3, Jeu when Monday is 0.
    nbjour=getNbjour(nbjour)+3;
    return (int)(nbjour%7);
  }

  private static String[] SEMAINE;

  protected static String getSemaine(long nbjour) {
    return SEMAINE[getSem(nbjour)];
  }

  // Fin du mois
  
  protected static long finDuMois(long nbjour) {
    // Keeps the input's time of day and returns the day number of the month's last day.
    cal.setTime(new Date(nbjour * MSY));
    cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    return cal.getTime().getTime()/MSY;
  }

  // Creation chaines date

  public static String date() {
    return date(0L);
  }

  public static String date(long time) {
    return date(time,(SimpleDateFormat)null);
  }

  public static String date(String pattern) {
    return date(0L,pattern);
  }

  public static String date(long time,String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    sdf.setTimeZone(TimeZone.getDefault());
    return date(time,sdf);
  }

  public static String date(long time,SimpleDateFormat sdf) {
    if (sdf==null) sdf=SDF;
    // A time of 0 leaves the shared calendar as it is, so date() formats its current value, which
    // is the class-load moment until another method sets it.
    if (time!=0L) cal.setTime(new Date(time));
    return sdf.format(cal.getTime());
  }

  // Calcul jours

  public static long getNbjour(long date) {
      return date/MSY;
  }

  public static long getDate(long nbjour) {
    return nbjour*MSY + 40000000;
  }

  public static String getDateFromNbjour(long nbjour) {
      return date(nbjour*MSY);
  }

  // flexible date parser
  
  public static long getNbjour(String date) {
    return makeDate(date) / MSY;
  }

  /**
   * Reads up to three digit runs, each ended by any single non-digit: day, 1-based month, year; a
   * missing day becomes today's. "5/3/24" gives 5 March 2024, returned in milliseconds that keep
   * the current time of day.
   */
  protected static long makeDate(String date) {
    char[] dates=date.toCharArray();
    int idx=0;
    int d=-1,m=-1,a=-1;
    // Lecture jour
    d=DAY;
    for (;idx<dates.length;idx++) {
      if (!Character.isDigit(dates[idx])) break;
    }
    if (idx>0) d=Integer.parseInt(new String(dates,0,idx));
    // Lecture mois
    int i=++idx;
    for (;idx<dates.length;idx++) {
      if (!Character.isDigit(dates[idx])) break;
    }
    if (idx>i) m=Integer.parseInt(new String(dates,i,idx-i)) - 1;
    // Lecture année
    i=++idx;
    for (;idx<dates.length;idx++) {
      if (!Character.isDigit(dates[idx])) break;
    }
    if (idx>i) {
      a=Integer.parseInt(new String(dates,i,idx-i));
      // Two-digit years below 50 go to the 2000s, the others to the 1900s: 24 gives 2024, 75 gives
      // 1975.
      if (a<100) {
        if (a<50) a+=2000;
        else a+=1900;
      }
    }
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    // With no month, the day is tried in this month, last month, and both a year earlier; the date
    // nearest today wins. Month -1 rolls into December of the year before.
    if (m==-1) {
      long nb=Long.MAX_VALUE;
      long net=0;
      int aa=YEAR;
      int mm=MONTH;
      // La plus proche
      cal.set(aa,mm,d);
      net=Math.abs(NBJOUR-cal.getTime().getTime()/MSY);
      if (net<nb) {nb=net;}
      cal.set(YEAR,MONTH-1,d);
      net=Math.abs(NBJOUR-cal.getTime().getTime()/MSY);
      if (net<nb) {nb=net;aa=YEAR;mm=MONTH-1;}
      cal.set(YEAR-1,MONTH,d);
      net=Math.abs(NBJOUR-cal.getTime().getTime()/MSY);
      if (net<nb) {nb=net;aa=YEAR-1;mm=MONTH;}
      cal.set(YEAR-1,MONTH-1,d);
      net=Math.abs(NBJOUR-cal.getTime().getTime()/MSY);
      if (net<nb) {nb=net;aa=YEAR-1;mm=MONTH-1;}
      a=aa;m=mm;
    }
    else if (a==-1) {
      // A month without a year takes this year or last year, whichever date is nearer today; a tie
      // keeps this year.
      cal.set(YEAR,m,d);
      long nb=Math.abs(NBJOUR-cal.getTime().getTime()/MSY);
      cal.set(YEAR-1,m,d);
      a=Math.abs(NBJOUR-cal.getTime().getTime()/MSY)<nb?YEAR-1:YEAR;
    }
    cal.set(a,m,d);
    return cal.getTime().getTime();
  }

}
