package unnamed;

/**
 * Bit list built from 64-bit words chained through next. Index i of 64 or more is stored in the
 * next word as i-64. Indices must not be negative.
 */
public final class GrowableBitSet {
    public GrowableBitSet next = null;
    public long bits = 0;

    public final void clearBit(int index) {
        if (index >= 64) {
            GrowableBitSet growableBitSet = this.next;
            if (growableBitSet != null) {
                growableBitSet.clearBit(index - 64);
                return;
            }
            return;
        }
        this.bits &= ~(1L << index);
    }

    /**
     * Counts set bits strictly below index. For bits 0b1011 and index 3, the mask is 0b111 and the
     * count is 2.
     */
    public final int countBitsBefore(int index) {
        GrowableBitSet other = this.next;
        if (other == null) {
            long b = this.bits;
            if (index >= 64) {
                return Long.bitCount(b);
            }
            return Long.bitCount((b & ((1L << index) - 1)) + 0);
        }
        if (index < 64) {
            return Long.bitCount((this.bits & ((1L << index) - 1)) + 0);
        }
        return other.countBitsBefore(index - 64) + Long.bitCount(this.bits);
    }

    public final void ensureNext() {
        if (this.next == null) {
            this.next = new GrowableBitSet();
        }
    }

    /**
     * Reading past the last word adds empty words, so reading can grow the chain.
     */
    public final boolean getBit(int index) {
        if (index >= 64) {
            ensureNext();
            return this.next.getBit(index - 64);
        }
        return (this.bits & (1L << index)) != 0;
    }

    public final void insertBit(int index, boolean z) {
        boolean needsNext = index >= 64;
        if (needsNext) {
            ensureNext();
            this.next.insertBit(index - 64, z);
            return;
        }
        long j = this.bits;
        boolean z2 = (Long.MIN_VALUE & j) != 0;
        long j2 = (1L << index) - 1;
        // Shifts the bits at index and above up by one and frees the bit at index. For example,
        // inserting at 2 into 0b1011 gives 0b10011 before the new bit is written.
        this.bits = ((j & (~j2)) << 1) | (j & j2);
        if (z) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // Bit 63, which was shifted out, becomes bit 0 of the next word. If a next word already
        // exists, its bits also have to shift, even when the carry is 0.
        if (z2 || this.next != null) {
            ensureNext();
            this.next.insertBit(0, z2);
        }
    }

    public final boolean removeBit(int index) {
        if (index >= 64) {
            ensureNext();
            return this.next.removeBit(index - 64);
        }
        long j = 1L << index;
        long j2 = this.bits & j;
        long j3 = (this.bits & (~j)) | 0;
        this.bits = j3;
        long j4 = j - 1;
        // The removed bit is already cleared, so this rotation never wraps a set bit into bit 63.
        this.bits = Long.rotateRight((~j4) & j3, 1) | (this.bits & j4);
        GrowableBitSet growableBitSet = this.next;
        if (growableBitSet != null) {
            // Bit 0 of the next word moves into bit 63 here, which keeps the chain contiguous.
            if (growableBitSet.getBit(0)) {
                setBit(63);
            }
            this.next.removeBit(0);
        }
        return j2 != 0;
    }

    public final void reset() {
        this.bits = 0L;
        GrowableBitSet growableBitSet = this.next;
        if (growableBitSet != null) {
            growableBitSet.reset();
        }
    }

    public final void setBit(int index) {
        if (index >= 64) {
            ensureNext();
            this.next.setBit(index - 64);
        } else {
            this.bits |= 1L << index;
        }
    }

    public final String toString() {
        if (this.next == null) {
            return Long.toBinaryString(this.bits);
        }
        // Higher words are printed first, each separated by "xx".
        return ((Object) this.next.toString()) + "xx" + Long.toBinaryString(this.bits);
    }
}
