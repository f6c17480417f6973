/*
 * Maps int keys to objects in two parallel arrays whose first mSize keys stay in ascending order,
 * so lookups can binary-search. put appends when the key exceeds the last key and otherwise calls
 * insertKeyValue. insertKeyValue overwrites a match, reuses a REMOVED slot, or shifts the tail.
 * When full, the arrays grow to (2^n - 12)/4 slots for the smallest n that fits.
 */
package unnamed;

import java.util.Arrays;

public final class SparseObjectArray implements Cloneable {
   public int[] mKeys;
   public Object[] mValues;
   public int mSize;

   public SparseObjectArray() {
      // room for ten ints, rounded up to an allocation size of 2^n - 12 bytes
      int shift = 4;
      int bytes;
      while (true) {
         bytes = 40;
         if (shift >= 32) {
            break;
         }
         bytes = (1 << shift) - 12;
         if (40 <= bytes) {
            break;
         }
         shift++;
      }
      // The loop stops at shift 6, since 16-12 and 32-12 fall below 40, giving 52 bytes and 13
      // slots.
      int capacity = bytes / 4;
      this.mKeys = new int[capacity];
      this.mValues = new Object[capacity];
   }

   public final void put(int key, Object value) {
      int size = this.mSize;
      // Only a key at or below the current last key needs the sorted insert; any larger key can go
      // straight on the end.
      if (size != 0 && key <= this.mKeys[size - 1]) {
         this.insertKeyValue(key, value);
      } else {
         if (size >= this.mKeys.length) {
            // Example: a full array of 13 needs 56 bytes; 52 is too small and 116 fits, so both
            // arrays grow to 29 slots.
            int bytes = (size + 1) * 4;
            for (int shift = 4; shift < 32; shift++) {
               int candidate = (1 << shift) - 12;
               if (bytes <= candidate) {
                  bytes = candidate;
                  break;
               }
            }
            int capacity = bytes / 4;
            this.mKeys = Arrays.copyOf(this.mKeys, capacity);
            this.mValues = Arrays.copyOf(this.mValues, capacity);
         }

         this.mKeys[size] = key;
         this.mValues[size] = value;
         this.mSize = size + 1;
      }

   }

   @Override
   public final SparseObjectArray clone() {
      try {
         // Each array is cloned so the copy can change independently, while the stored values stay
         // shared.
         SparseObjectArray copy = (SparseObjectArray) super.clone();
         copy.mKeys = (int[]) this.mKeys.clone();
         copy.mValues = (Object[]) this.mValues.clone();
         return copy;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   public final void insertKeyValue(int key, Object value) {
      int[] keys = this.mKeys;
      // Returns the match index, or the bitwise complement of the insertion point when the key is
      // absent.
      int index = ShapeTreatment.binarySearch(this.mSize, key, keys);
      if (index >= 0) {
         this.mValues[index] = value;
      } else {
         int insertAt = ~index;
         int size = this.mSize;
         if (insertAt < size) {
            Object[] values = this.mValues;
            // The insertion point lies between a smaller key and this slot's larger key, so a slot
            // marked REMOVED can take the new key without breaking the order or shifting.
            if (values[insertAt] == ChangeEvent.REMOVED) {
               this.mKeys[insertAt] = key;
               values[insertAt] = value;
               return;
            }
         }

         if (size >= this.mKeys.length) {
            int bytes = (size + 1) * 4;
            for (int shift = 4; shift < 32; shift++) {
               int candidate = (1 << shift) - 12;
               if (bytes <= candidate) {
                  bytes = candidate;
                  break;
               }
            }
            int capacity = bytes / 4;
            this.mKeys = Arrays.copyOf(this.mKeys, capacity);
            this.mValues = Arrays.copyOf(this.mValues, capacity);
         }

         int count = this.mSize;
         // Moves keys and values at insertAt and beyond up one slot to open insertAt; this is
         // skipped when inserting at the end.
         if (count - insertAt != 0) {
            int[] shiftedKeys = this.mKeys;
            int next = insertAt + 1;
            ArrayCopies.copyInts(next, insertAt, count, shiftedKeys, shiftedKeys);
            Object[] shiftedValues = this.mValues;
            ArrayCopies.copyObjects(next, insertAt, this.mSize, shiftedValues, shiftedValues);
         }

         this.mKeys[insertAt] = key;
         this.mValues[insertAt] = value;
         this.mSize++;
      }

   }

   @Override
   public final String toString() {
      int size = this.mSize;
      if (size <= 0) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder(size * 28);
         builder.append('{');
         int count = this.mSize;

         for (int i = 0; i < count; ++i) {
            if (i > 0) {
               builder.append(", ");
            }

            builder.append(this.mKeys[i]);
            builder.append('=');
            Object value = this.mValues[i];
            // A map that holds itself as a value prints a placeholder instead of recursing without
            // end.
            if (value != this) {
               builder.append(value);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         return builder.toString();
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
