/*
 * Cursor-based reader and writer over a fixed byte array, little-endian unless order changes it. A
 * single offset advances with every get and put, so calls must follow the data layout in sequence.
 * A read that would run past the end returns 0 and a write that would run past the end does
 * nothing, and in both cases the offset stays where it was.
 */
package com.evleria.maplet.tools;

public class ByteBuffer{
	/**
	 * The wrapped array itself, not a copy, so puts are visible to whoever holds the array and
	 * array() returns it.
	 */
	private final byte[]	m_bytes;
	private ByteOrder		m_eOrder	= ByteOrder.LITTLE_ENDIAN;
	private int				m_iOffset;
	
	private ByteBuffer(byte[] bytes){
		m_bytes = bytes;
		m_iOffset = 0;
	}
	
	public static final ByteBuffer wrap(byte[] array){
		return new ByteBuffer(array);
	}
	
	public int get(){
		int value = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length){
			// Masked to an unsigned value from 0 to 255.
			value = (m_bytes[m_iOffset] & 0xFF);
			++m_iOffset;
		}
		return value;
	}
	
	public int getShort(){
		int value = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 2 <= m_bytes.length){
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN){
				// The low byte is masked but the high byte keeps its sign, so the result is a
				// signed 16-bit value: FF FF gives -1 and 01 00 gives 1.
				value = (m_bytes[m_iOffset] & 0xFF) + (m_bytes[m_iOffset + 1] << 8);
			}else{
				value = (m_bytes[m_iOffset] << 8) + (m_bytes[m_iOffset + 1] & 0xFF);
			}
			m_iOffset += 2;
		}
		
		return value;
	}
	
	public int getReverseShort(){
		int value = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 2 <= m_bytes.length){
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN){
				// Reads the two bytes in the opposite order from getShort under the same setting:
				// little-endian 01 02 gives 258.
				value = (m_bytes[m_iOffset + 1] & 0xFF) + (m_bytes[m_iOffset] << 8);
			}else{
				value = (m_bytes[m_iOffset + 1] << 8) + (m_bytes[m_iOffset] & 0xFF);
			}
			m_iOffset += 2;
		}
		
		return value;
	}
	
	public int getInt(){
		int value = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 4 <= m_bytes.length){
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN){
				value = (m_bytes[m_iOffset] & 0xFF) + ((m_bytes[m_iOffset + 1] & 0xFF) << 8) + ((m_bytes[m_iOffset + 2] & 0xFF) << 16)
						+ ((m_bytes[m_iOffset + 3] & 0xFF) << 24);
			}else{
				value = (m_bytes[m_iOffset] << 24) + ((m_bytes[m_iOffset + 1] & 0xFF) << 16) + ((m_bytes[m_iOffset + 2] & 0xFF) << 8)
						+ (m_bytes[m_iOffset + 3] & 0xFF);
			}
			m_iOffset += 4;
		}
		
		return value;
	}
	
	public long getLong(){
		long value = 0;
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 8 <= m_bytes.length){
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN){
				// Each byte is cast to long before shifting, because an int shift count wraps at
				// 32 and shifts of 32 to 56 would otherwise be lost.
				value = (m_bytes[m_iOffset] & 0xFF) + ((long)((m_bytes[m_iOffset + 1] & 0xFF)) << 8)
						+ ((long)((m_bytes[m_iOffset + 2] & 0xFF)) << 16) + ((long)((m_bytes[m_iOffset + 3] & 0xFF)) << 24)
						+ ((long)((m_bytes[m_iOffset + 4] & 0xFF)) << 32) + ((long)((m_bytes[m_iOffset + 5] & 0xFF)) << 40)
						+ ((long)((m_bytes[m_iOffset + 6] & 0xFF)) << 48) + ((long)((m_bytes[m_iOffset + 7] & 0xFF)) << 56);
			}else{
				value = ((long)(m_bytes[m_iOffset]) << 56) + ((long)(m_bytes[m_iOffset + 1] & 0xFF) << 48) + ((long)((m_bytes[m_iOffset + 2] & 0xFF)) << 40)
						+ ((long)((m_bytes[m_iOffset + 3] & 0xFF)) << 32) + ((long)((m_bytes[m_iOffset + 4] & 0xFF)) << 24) + ((long)((m_bytes[m_iOffset + 5] & 0xFF)) << 16)
						+ ((long)((m_bytes[m_iOffset + 6] & 0xFF)) << 8) + ((m_bytes[m_iOffset + 7] & 0xFF));
			}
			m_iOffset += 8;
		}
		
		return value;
	}

	public void put(int val){
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length){
			// Only the low 8 bits of val are stored.
			m_bytes[m_iOffset] = (byte)val;
			++m_iOffset;
		}
	}
	
	public void putShort(int value){
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 2 <= m_bytes.length){
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN){
				m_bytes[m_iOffset] = (byte)value;
				m_bytes[m_iOffset + 1] = (byte)(value >> 8);
			}else{
				m_bytes[m_iOffset] = (byte)(value >> 8);
				m_bytes[m_iOffset + 1] = (byte)value;
			}
			m_iOffset += 2;
		}
	}
	
	public void putInt(int value){
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + 4 <= m_bytes.length){
			if(m_eOrder == ByteOrder.LITTLE_ENDIAN){
				m_bytes[m_iOffset] = (byte)value;
				m_bytes[m_iOffset + 1] = (byte)(value >> 8);
				m_bytes[m_iOffset + 2] = (byte)(value >> 16);
				m_bytes[m_iOffset + 3] = (byte)(value >> 24);
			}else{
				m_bytes[m_iOffset] = (byte)(value >> 24);
				m_bytes[m_iOffset + 1] = (byte)(value >> 16);
				m_bytes[m_iOffset + 2] = (byte)(value >> 8);
				m_bytes[m_iOffset + 3] = (byte)value;
			}
			m_iOffset += 4;
		}
	}
	
	
	public final void order(ByteOrder endian){
		m_eOrder = endian;
	}
	
	/**
	 * Reads namelength 16-bit units through getShort and uses each one as a char, which matches
	 * the chars that IOToolSet.marshalUNIString writes after its length byte; 41 00 gives "A", and
	 * a length of zero gives null.
	 */
	public String getUNIString(int namelength){
		if(namelength==0)return null;
		char[] reschar=new char[namelength];
		for(int i=0;i<namelength;i++){
			reschar[i]=(char)getShort();
		}
		return new String(reschar);
	}
	
	/**
	 * No bounds check: past the end, later gets return 0, puts do nothing and hasRemaining is
	 * false.
	 */
	public void skip(int size){
		m_iOffset+=size;
	}
	
	public void put(byte[] src,int offset,int length){
		// The whole block is copied or nothing is copied.
		if(m_iOffset >= 0 && m_iOffset < m_bytes.length && m_iOffset + length <= m_bytes.length){
			System.arraycopy(src,offset,m_bytes,m_iOffset,length);
			m_iOffset+=length;
		}
	}
	
	public void put(byte[] buf){
		put(buf,0,buf.length);
	}
	
	
	
	public void reset() {
		m_iOffset = 0;
	}

	
	public int offset(){
		return m_iOffset;
	}
	
	/**
	 * True even with a single byte left, so a multi-byte get can still return 0.
	 */
	public boolean hasRemaining() {
		return m_iOffset < m_bytes.length;
	}
	
	public byte[] array(){
		return m_bytes;
	}
}
