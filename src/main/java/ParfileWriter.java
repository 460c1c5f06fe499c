/*
 * Saves all of tempo.data to the file at path, in the format ParfileReader parses, writing the
 * types, then the leave, then the days.
 */
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Ecriture d'un fichier Parfile
 */
public final class ParfileWriter {
   
   private Tempo tempo;
   private RandomAccessFile rf;
   
   /** Constructeur */
   public ParfileWriter(Tempo tempo,String path) throws Exception {
      this.tempo=tempo;
      Date t1 = new Date();
      File srcFile = new File(path);
      // Opening in "rw" mode keeps an existing file's length, so without the delete, old trailing
      // bytes would survive a shorter write.
      srcFile.delete();
      rf = new RandomAccessFile(srcFile,"rw");
      this.tempo.data.listType.writeParfile(rf);
      this.tempo.data.listConges.writeParfile(rf);
      this.tempo.data.listJour.writeParfile(rf);
      rf.close();
      long t2 = (new Date()).getTime();
      
      System.out.println("Ecriture ASCII en "+((t2-t1.getTime())/1000.)+"s");
   }
   
}
