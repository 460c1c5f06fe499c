/*
 * Cette classe permet juste la lecture/écriture de types de base (chaines, int, long ...)
 *  dans un tableau d'octets.
 */
public final  class Buf {
	/**
	 * Backing array shared by every memo and read method; the byte[] constructor stores the
	 * caller's array itself, so writes land in that array.
	 */
	protected byte[] buf ;
	/**
	 * Single cursor used for both writing and reading: each call advances it by the bytes it
	 * touched, so reset() is needed before reading back what was just written.
	 */
	protected int offset ;

	public Buf (int size) {
		buf = new byte[size] ;
		offset = 0 ;
	}

	public Buf (byte[] bytes) {
		buf = bytes ;
		offset = 0 ;
	}

	public int size() { return buf.length ; }

	/**
	 * Compares only array length and contents, ignoring offset, so two buffers at different cursor
	 * positions can be equal.
	 */
	public boolean equals (Object o) {
		if (o == this) return true ;
		if (!(o instanceof Buf)) return false ;
		Buf that = (Buf)o ;
		if (that.buf.length != this.buf.length) return false ;
		for (int i = 0 ; i < this.buf.length; ++i) {
			if (this.buf[i] != that.buf[i]) return false ;
		}
		return true ;
	}

	// Pour la lecture séquentielle du buffeur
	protected boolean hasNext() { return offset < buf.length ; }
	protected int getOffset() { return offset ; }
	protected void reset() { offset = 0 ; }

	// Pour calculer facilement les tailles de blocs
	protected static int sizeOf (String s) { return 1 + s.getBytes().length ; }
	protected static int sizeOf (int[] t) { return 4 + 4 * t.length ; }

	// Méthodes de memorisation de types de base
	protected void memoString (String s) {
		// The string is encoded with the platform default charset, and its length prefix is one
		// byte masked to 0..255, which is the range readString can recover.
		byte[] b = s.getBytes() ;
		buf[offset++] = (byte)(b.length & 0xff) ;
		System.arraycopy(b, 0, buf, offset, b.length) ;
		offset += b.length ;
	}

	protected void memoBoolean (boolean x) { buf[offset++] = (byte)(x ? 1 : 0) ; }
	protected void memoByte (byte i) { buf[offset++] = i ; }

	protected void memoArrayOfInteger (int[] t) {
		memoInteger(t.length) ;
		for (int i = 0 ; i < t.length; ++i) memoInteger(t[i]) ;
	}

	/**
	 * Little-endian, low byte first: 0x01020304 is stored as 04 03 02 01.
	 */
	protected void memoInteger (int i) {
		buf[offset++] = (byte)(i & 0xff) ;
		buf[offset++] = (byte)((i >> 8) & 0xff) ;
		buf[offset++] = (byte)((i >> 16) & 0xff) ;
		buf[offset++] = (byte)((i >> 24) & 0xff) ;
	}

	protected void memoLong (long i) {
		buf[offset++] = (byte)(i & 0xff) ;
		buf[offset++] = (byte)((i >> 8) & 0xff) ;
		buf[offset++] = (byte)((i >> 16) & 0xff) ;
		buf[offset++] = (byte)((i >> 24) & 0xff) ;
		buf[offset++] = (byte)((i >> 32) & 0xff) ;
		buf[offset++] = (byte)((i >> 40) & 0xff) ;
		buf[offset++] = (byte)((i >> 48) & 0xff) ;
		buf[offset++] = (byte)((i >> 56) & 0xff) ;
	}

	// Méthodes de relecture de types de base
	protected String readString () {
		// Masking with 0xff turns the signed byte into a length from 0 to 255.
		int size = buf[offset++] & 0xff ;
		String s = new String(buf, offset, size) ;
		offset += size ;
		return s ;
	}

	protected boolean readBoolean () { return buf[offset++] != 0 ; }
	protected byte readByte () { return buf[offset++] ; }
	protected void skip (int delta) { offset += delta ; }
	
	protected void readBytes (byte[] bytes) { readBytes(bytes, 0, bytes.length) ; }
	/**
	 * The parameter offset is the destination index in bytes, not the cursor field; the field
	 * still advances through readByte.
	 */
	protected void readBytes (byte[] bytes, int offset, int len) {
		for (int i = 0 ; i < len; ++i)
			bytes[offset + i] = readByte() ;
	}

	/**
	 * Reads two little-endian bytes without sign extension, giving 0..65535.
	 */
	protected int readShort () {
		int i = 0 ;
		for (int shift = 0 ; shift < 16 ;  shift += 8)
			i |= ((buf[offset++] & 0xff) << shift) ;
		return i ;
	}

	/**
	 * The element count comes first, as written by memoArrayOfInteger; a negative count makes the
	 * array allocation throw.
	 */
	protected int[] readArrayOfInteger () {
		int size = readInteger() ;
		int[] t = new int[size] ;
		for (int i = 0 ; i < t.length; ++i) t[i] = readInteger() ;
		return t ;
	}

	protected int readInteger () {
		int i = 0 ;
		for (int shift = 0 ; shift < 32 ;  shift += 8)
			i |= ((buf[offset++] & 0xff) << shift) ;
		return i ;
	}

	/**
	 * Each byte is widened to long before shifting, because an int shift count is taken mod 32 and
	 * bytes 5 to 8 would otherwise fold back onto the low bits.
	 */
	protected long readLong () {
		long i = 0L ;
		for (int shift = 0 ; shift < 64 ;  shift += 8)
			i |= (((long)(buf[offset++] & 0xff)) << shift) ;
		return i ;
	}
}
