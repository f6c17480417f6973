/*
 * Stores an unbounded sequence of bits as a linked chain of 64-bit words: this node holds bits 0
 * to 63 and next holds the rest, shifted down by 64. Every operation recurses along the chain,
 * subtracting 64 from the index at each step. insertBit and removeBit shift all later bits up or
 * down, carrying one bit across each word boundary, and countBitsBefore gives the number of set
 * bits below an index. getBit, setBit, insertBit and removeBit create nodes on demand, while
 * clearBit never does.
 */
package unnamed;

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

    public final int countBitsBefore(int index) {
        GrowableBitSet other = this.next;
        if (other == null) {
            long word = this.bits;
            if (index >= 64) {
                return Long.bitCount(word);
            }
            // The mask keeps only the bits below index. For example, index 3 gives mask 0b111, so
            // word 0b1011 counts 2.
            return Long.bitCount((word & ((1L << index) - 1)) + 0);
        }
        if (index < 64) {
            return Long.bitCount((this.bits & ((1L << index) - 1)) + 0);
        }
        // Past this word, all 64 of its bits count, plus the count from the next word.
        return other.countBitsBefore(index - 64) + Long.bitCount(this.bits);
    }

    public final void ensureNext() {
        if (this.next == null) {
            this.next = new GrowableBitSet();
        }
    }

    public final boolean getBit(int index) {
        if (index >= 64) {
            ensureNext();
            // Reading past the end allocates empty nodes and returns false.
            return this.next.getBit(index - 64);
        }
        return (this.bits & (1L << index)) != 0;
    }

    public final void insertBit(int index, boolean value) {
        boolean needsNext = index >= 64;
        if (needsNext) {
            ensureNext();
            this.next.insertBit(index - 64, value);
            return;
        }
        long word = this.bits;
        // The insert pushes the top bit out of this word, so it is kept as a carry for the next
        // word.
        boolean carry = (Long.MIN_VALUE & word) != 0;
        long lowMask = (1L << index) - 1;
        // Bits at or above index shift up one and lower bits stay put. For example, word 0b101
        // with index 1 becomes 0b1001 before the new bit is written at 1.
        this.bits = ((word & (~lowMask)) << 1) | (word & lowMask);
        if (value) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // A next word must shift even when there is no carry, so a 0 is then inserted at its
        // front.
        if (carry || this.next != null) {
            ensureNext();
            this.next.insertBit(0, carry);
        }
    }

    public final boolean removeBit(int index) {
        if (index >= 64) {
            ensureNext();
            return this.next.removeBit(index - 64);
        }
        long mask = 1L << index;
        long removed = this.bits & mask;
        long cleared = (this.bits & (~mask)) | 0;
        this.bits = cleared;
        long lowMask = mask - 1;
        // Bits above index move down one. Because the removed bit was cleared first, the rotate
        // brings 0 into bit 63, leaving that bit free for the borrow below. For example, 0b1101
        // with index 2 becomes 0b101.
        this.bits = Long.rotateRight((~lowMask) & cleared, 1) | (this.bits & lowMask);
        GrowableBitSet growableBitSet = this.next;
        if (growableBitSet != null) {
            // Bit 0 of the next word moves into bit 63 here and is then removed from the next
            // word, so its bits shift down as well. Nodes are never dropped from the chain.
            if (growableBitSet.getBit(0)) {
                setBit(63);
            }
            this.next.removeBit(0);
        }
        return removed != 0;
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
        // Higher words are printed first, joined by "xx", each without leading zeros.
        return this.next.toString() + "xx" + Long.toBinaryString(this.bits);
    }
}
