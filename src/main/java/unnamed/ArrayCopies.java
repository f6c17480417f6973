/*
 * Copies ranges [start, end) between arrays via System.arraycopy; one variant picks its start from
 * a flag.
 */
package unnamed;

public abstract class ArrayCopies extends ChangeEvent {
  public static void copyObjectsFrom(int start, int end, int mask, Object[] source, Object[] destination)
  {
    int from = 0;
    // Bit 0x4 set starts at 0: start 3, end 5 copies two elements, mask 4 copies five, always to
    // index 0.
    if ((mask & 0x4) == 0) {
      from = start;
    }
    copyObjects(0, from, end, source, destination);
  }
  
  public static void copyObjects(int destinationOffset, int start, int end, Object[] source, Object[] destination){
    System.arraycopy(source, start, destination, destinationOffset, end - start);
  }

  public static void copyInts(int destinationOffset, int start, int end, int[] source, int[] destination){
    System.arraycopy(source, start, destination, destinationOffset, end - start);
  }
}
