/*
 * Reads a whole text file into memory and turns it, with a byte-by-byte state machine, into day,
 * type and leave records that are appended to the lists held by tempo.data. A record is a run of
 * lines "%NAME value", where the first name of each record also chooses its kind (J, T or V), and
 * records are separated by a blank line; lines beginning with '#' between records are skipped.
 * parseParfile drives startRecord, setField, memoValue, addMemoValue, setValue and endRecord,
 * which share the current record, field name and pending value through instance fields.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Lecture d'un fichier Parfile
 */
public final class ParfileReader {
    
   /**
    * Record kinds kept in recordType; UNKNOWN makes setValue and endRecord ignore the record.
    */
   static final int UNKNOWN     = 0;
   static final int JOUR        = 1;
   static final int TYPE        = 2;
   static final int CONGE       = 3;
   
   /**
    * Kind of the record being parsed, set by startRecord from the record's first field name.
    */
   private int recordType;
   /**
    * The Jour, Type or Conge under construction; it is only cast after recordType says which class
    * it is.
    */
   private Object obj;
   /**
    * Per-kind counts of records started, printed by the constructor; a record never closed by a
    * blank line is counted but not added.
    */
   private int jourCount;
   private int congeCount;
   private int typeCount;
   /**
    * Name of the field whose value is being read, e.g. "D" for "%D 08:30".
    */
   private String field;
   private Tempo tempo;
   /**
    * Pending text of the current field's value, built up over its lines and null once it has been
    * handed to setValue.
    */
   StringBuffer memo;
      
   /** Constructeur */
   public ParfileReader(String fileName,Tempo tempo) throws Exception {
      this.tempo=tempo;
      typeCount=0;
      congeCount=0;
      jourCount=0;
      // The whole file is loaded into one array sized from its length, so the parser can cut names
      // and values straight out of it by offset.
      File srcFile = new File(fileName);
      try {
         RandomAccessFile rf = new RandomAccessFile(srcFile,"r");
         byte content[] = new byte[(int)rf.length()];
         rf.readFully(content);
         rf.close();
         
         // Only the parsing is timed; the printed figure is in seconds, e.g. 1500 ms elapsed
         // prints 1.5.
         Date t1 = new Date();
         parseParfile(content);
         long t2 = (new Date()).getTime();
         
         System.out.println("Lecture en ASCII "+((t2-t1.getTime())/1000.)+"s de\n"+
                            jourCount+" jours, "+typeCount+" types, "+congeCount+" congés");
         
      } catch(Exception e) { e.printStackTrace(); }
   }
   
   /**
    * Called once per record with its first field name: J, T and V start a Jour, Type or Conge and
    * bump its counter; anything else marks the record UNKNOWN, so its fields are dropped.
    */
   private void startRecord(String type) {
      if( type.equals("J") ) { recordType=JOUR; obj=new Jour(); jourCount++; }
      else if( type.equals("T") ) { recordType=TYPE; obj=new Type(); typeCount++; }
      else if( type.equals("V") ) { recordType=CONGE; obj=new Conge(); congeCount++; }
      else recordType=UNKNOWN;
   }
   
   /**
    * Field names are decoded with the platform default charset, unlike values.
    */
   private void setField(byte buf[],int firstChar,int length) {
      field = new String(buf,firstChar,length);
   }
   
   /**
    * Clears memo after use so endRecord does not apply the same value a second time; a null memo
    * gives an empty value.
    */
   private void setValue() {
      setValue(memo==null ? "" : memo.toString());
      memo=null;
   }
   
   private void setValue(byte buf[],int firstChar,int length) {
      setValue(new String(buf,firstChar,length));
   }
   
   /**
    * Any exception from a setter is printed and skipped, so one bad value leaves that field unset
    * and parsing goes on.
    */
   private void setValue(String str) {
      
      try {
         
         switch( recordType ) {
            case JOUR:
               Jour j = (Jour)obj;
               // A day's T value is looked up in the type list as it stands while reading, which
               // holds only types from earlier records; ParfileWriter writes all type records
               // first.
               if(    field.equals("J") ) j.setDate(str);
               else if( field.equals("T") ) j.setType(tempo.data.listType.getType(str));
               else if( field.equals("D") ) j.setDebut(str);
               else if( field.equals("F") ) j.setFin(str);
               else if( field.equals("P") ) j.setPause(str);
               else if( field.equals("S") ) j.setDuree(str);
               else if( field.equals("R") ) j.setRef(str);
               else if( field.equals("C") ) j.setComment(str);
               break;
            case TYPE:
               Type t = (Type)obj;
               if(    field.equals("T") ) t.setId(str);
               else if( field.equals("D") ) t.setDebut(str);
               else if( field.equals("F") ) t.setFin(str);
               else if( field.equals("P") ) t.setPause(str);
               else if( field.equals("S") ) t.setDuree(str);
               else if( field.equals("R") ) t.setRef(str);
               else if( field.equals("V") ) t.setRefC(str);
               else if( field.equals("C") ) t.setComment(str);
               else if( field.equals("Z") ) t.setCouleur(str);
               break;
            case CONGE:
               Conge v = (Conge) obj;
               if(    field.equals("D") ) v.setDate(str);
               else if( field.equals("V") ) v.setVac(str);
               else if( field.equals("T") ) v.setTypeConges(str);
               else if( field.equals("C") ) v.setComment(str);
               break;
            default:
         }
      } catch(Exception e) { System.out.println(e); }
   }
   
   /**
    * Also called with length 0 when the name is directly followed by a line break, so memo is
    * non-null even for an empty value.
    */
   private void memoValue(byte buf[],int firstChar,int length) {
      memo = new StringBuffer(2*1024);
      // Values are decoded as the writers write them, one byte per char (RandomAccessFile.writeBytes).
      memo.append(new String(buf,firstChar,length,StandardCharsets.ISO_8859_1));
   }
   
   /**
    * memo is always set here, because state 31 is only reached through state 4, and every move to
    * state 4 comes with a memoValue call.
    */
   private void addMemoValue(byte buf[],int firstChar,int length) {
      memo.append("\n"+new String(buf,firstChar,length,StandardCharsets.ISO_8859_1));
   }
   
   /**
    * Applies the last pending value, then appends the finished object to its list in tempo.data.
    */
   private void endRecord() {
      if( memo!=null ) setValue();
      switch( recordType ) {
         case JOUR: tempo.data.listJour.add((Jour)obj); break;
         case TYPE: tempo.data.listType.add((Type)obj); break;
         case CONGE: tempo.data.listConges.add((Conge)obj); break;
         default:
      }
   }
   
   /**
    * States: 0 between records, 1 field name, 2 blanks after the name, 3 first value line, 4
    * blanks at the start of the next line, 5 deciding what that line is, 31 a continuation line,
    * -1 a '#' comment line.
    */
   private void parseParfile(byte buffer[]) {
      int state=0;
      int first=0;
      boolean isFirst=true;
      for( int i=0; i<buffer.length; i++) {
         char c = (char)buffer[i];
         // Carriage returns are skipped so CRLF files parse like LF ones; the length computations
         // below still look back one byte to drop a CR just before the line break.
         if( c=='\r' ) continue;
         
         switch( state ) {
            
            case 0: // IDLE
               if( c=='%' ) { state=1; first=i+1; }
               if( c=='#' ) state=-1;
               break;
               
            case 1:  // FIELD NAME
               if( c==' ' || c=='\n' ) {
                  state=2;
                  // The first name both chooses the record kind and is stored as a field, so in
                  // "%J value" the J starts a Jour and the value goes to its J field.
                  if( isFirst ) { startRecord(new String(buffer,first,i-first)); isFirst=false; }
                  setField(buffer,first,i-first);
                  // A line break right after the name ends an empty value.
                  if( c=='\n' ) { state=4; memoValue(buffer,i,0); }
               }
               break;
               
            case 2:   // SPACE BEFORE THE VALUE
               // A line break after the spaces ends an empty value.
               if( c=='\n' ) { state=4; memoValue(buffer,i,0); }
               else if( c!=' ' ) {state=3; first=i; }
               break;
               
            case 3:  // FIRST LINE OF THE VALUE
               if( c=='\n' ) {
                  state=4;
                  // E.g. "%D 08:30\r\n" with first on the 0: i-first is 6, minus 1 for the CR,
                  // giving the 5 characters "08:30".
                  memoValue(buffer,first,i-first-(buffer[i-1]=='\r'?1:0));
               }
               break;
               
            case 4: // BEFORE CONTINUE STREAM
               // No break follows, so a character other than a blank falls through to state 5 and
               // is handled at once.
               if( c=='\t' || c==' ' ) break;
               state=5;
               
            case 5: // CLOSE THE VALUE OR NEW FIELD
               // An empty line, after any indentation, closes the record.
               if( c=='\n' ) {
                  endRecord();
                  isFirst=true;
                  state=0;
               } else if( c=='%' ) {
                  // A new '%' line first stores the previous field's value, then starts reading
                  // the next name.
                  setValue();
                  state=1;
                  first=i+1;
                  
               } else {
                  // Any other character starts a continuation line, so "%C un\n  deux\n\n" gives
                  // the value "un\ndeux" with the indentation stripped.
                  first=i;
                  state=31;
               }
               break;
               
            case 31: // CONTINUE STREAM
               if( c=='\n' ) {
                  state=4;
                  addMemoValue(buffer,first,i-first-(buffer[i-1]=='\r'?1:0));
               }
               break;
               
            case -1: // ln comment
               // '#' is only recognised between records.
               if( c=='\n' ) state=0;
         }
      }
   }
}
