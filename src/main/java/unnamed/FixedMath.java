package unnamed;

/**
 * Simple fixed math library.<br>
 *
 * <b>Fixed-Point Notation:</b>
 * <pre>
 *
 * - 12 bits for the fractional part
 * - the remaining bits for the integral part and the sign.
 *
 * Example:
 * 00000000000000000010.100110000000b = 2.59375
 * </pre>
 */
public abstract class FixedMath {
    private FixedMath() {
    }
    
    /**
     * The integer must lie within about ±524288, or the 12-bit shift overflows. Example: 3 gives
     * 12288.
     */
    public static int toFixed(int integer) {
        return integer << 12;
    }
    
    /**
     * Rounds to the nearest integer, with halves going away from zero. Example: 2.5 (10240) gives
     * 3, and -2.5 (-10240 + 2047 = -8193) shifts down to -3.
     */
    public static int toInt(int fixed) {
        if(fixed >= 0)
            fixed += 2048;
        else
            fixed += 2047;
        
        return fixed >> 12;
    }

    /**
     * Divides two fixed point integers. Large dividends are shifted
     * before dividing to reduce overflow.
     */
    public static int divide(int a, int b) {
        // Only the dividend's sign is stripped; a negative divisor still flips the result through
        // the division itself.
        boolean signed=false;
        
        if(a < 0)
        {
            a = -a;
            signed = true;
        }
        
        int bitsToShift=0;
        
        // Larger dividends trade fraction bits for headroom: a is shifted left by 12 - bitsToShift
        // and b right by bitsToShift. Example: 6.0 / 2.0 uses no shift, and 100663296 / 8192 gives
        // 12288, which is 3.0.
        if(a > 413695)  bitsToShift = 3;
        if(a > 4100095) bitsToShift = 4;
        if(a > 8257535) bitsToShift = 6;
        if(a > 32833535) bitsToShift = 8;
        if(a > 132120575) bitsToShift = 10;
        
        if( bitsToShift > 0 )
        {
            int halfShift = 2 << (bitsToShift-1);
            a += halfShift;
            b += halfShift;
        }
        
    final int aShifted = a << (12-bitsToShift);
    // A divisor whose magnitude is below 2^bitsToShift, or a zero divisor, becomes zero here, and
    // the division throws ArithmeticException.
    final int bShifted = b >> bitsToShift;
    
        int result = aShifted / bShifted;
        return signed ? -result : result;
    }

    /**
     * Multiplies two fixed point integers.
     *
     * @param a A fixed point integer.
     * @param b A fixed point integer.
     * @return A fixed point integer.
     * @throws ArithmeticException if the result overflows.
     */
    public static int multiply(int a, int b) {
        boolean neg = false;
        // A whole-number operand needs no fraction handling. Example: 2.0 * 1.5 = 2 * 6144 =
        // 12288.
        if((a&0xFFF)==0)
        {
             return (a>>12)*(b);
        }

        if((b&0xFFF)==0)
        {
             return (a)*(b>>12);
        }


    // The sign is taken from the original operands before both are made non-negative.
    if( a<0 && b>0 || a>0 && b<0 )
    {
        neg = true;
    }

    if( a < 0 ) a=-a;
    if( b < 0 ) b=-b;

        int result;
    int shift = 0;

    // Large operands lose low bits to keep the partial products inside int range.
    if( a>413695 || b>413695 ) shift=2;
    if( a>4100095 || b>4100095 ) shift=4;
    if( a>41025535 || b>41025535 ) shift=6;

    if( shift > 0 )
    {
        int nShift = 2 << (shift-1);
        a += nShift;
        b += nShift;
    }

        // This sums the four partial products of integer and fraction parts, each scaled back to
        // 12 fraction bits. Because both operands are non-negative here, a negative total is
        // treated as overflow.
        if( (result = ((a>>12)*(b>>12)<<12) + (((a&0xfffff000)>>shift)*((b&0x00000fff)>>shift)>>(12-(shift<<1))) + (((a&0x00000fff)>>shift)*((b&0xfffff000)>>shift)>>(12-(shift<<1))) + (((a&0x00000fff)*(b&0x00000fff)>>12)) ) < 0 )
        {
            throw new ArithmeticException("Overflow");
        }
        return neg?-result:result;
    }


    /**
     * Subtract two fixed point integers.
     *
     * @param a The first fixed point integer.
     * @param b The second fixed point integer.
     *
     * @return  The fixed point integer.
     */
    public static int subtract(int a, int b) {
        return a - b;
    }
}
