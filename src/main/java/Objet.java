/*
 * Base type for stored objects: each subclass writes itself to a RandomAccessFile, reads from and
 * copies into a Buf, and reports its size.
 */
import java.io.RandomAccessFile;

public abstract class Objet {

  protected static boolean test() {return true;}
  public static void main(String[] args) {
    if (!test()) System.out.println("Test unitaire erronée !");
    else System.out.println("Test unitaire ok !");
  }

  protected abstract void write(RandomAccessFile file) throws Exception;
  protected abstract void readBinary(Buf buff);
  protected abstract void memoBinary(Buf buff);
  protected abstract int sizeOf();
  
}
