/*
 * Passes values in sequence through a 256-byte direct buffer in native byte order, with one shared
 * cursor that every get and put advances. Strings are kept in a side array, and the buffer carries
 * only the slot index as an int. Reset rewinds the cursor before reuse, and writing past 256 bytes
 * throws BufferOverflowException.
 */
package com.jaltatra.mobile.amp.runtime;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MemoryBlock
{
	public static final int BYTE_BUFFER_SIZE = 256;
	public static final int STRING_BUFFER_SIZE = 256;
	
	private ByteBuffer byteBuffer = null;
	/**
	 * 256/32 gives 8 slots, so indexes must be 0 to 7.
	 */
	private Object[] stringArray = new Object[MemoryBlock.STRING_BUFFER_SIZE / 32];
	
	public MemoryBlock ()
	{
		byteBuffer = ByteBuffer.allocateDirect(BYTE_BUFFER_SIZE);
		// Multi-byte values use the platform's byte order.
		byteBuffer.order(ByteOrder.nativeOrder());
	}
	
	public void Reset()
	{
		((Buffer) byteBuffer).position(0);
	}
	
	public int Position()
	{
		return byteBuffer.position();
	}
	
	public char getChar()
	{
		return byteBuffer.getChar();
	}
	
	public void putChar(char value)
	{
		byteBuffer.putChar(value);
	}
	
	public short getShort()
	{
		return byteBuffer.getShort();
	}
	
	public void putShort(short value)
	{
		byteBuffer.putShort(value);
	}
	
	public int getInt()
	{
		return byteBuffer.getInt();
	}
	
	public void putInt(int value)
	{
		byteBuffer.putInt(value);
	}
	
	public long getLong()
	{
		return byteBuffer.getLong();
	}
	
	public void putLong(long value)
	{
		byteBuffer.putLong(value);
	}
	
	public float getFloat()
	{
		return byteBuffer.getFloat();
	}
	
	public void putFloat(float value)
	{
		byteBuffer.putFloat(value);
	}
	
	public double getDouble()
	{
		return byteBuffer.getDouble();
	}
	
	public void putDouble(double value)
	{
		byteBuffer.putDouble(value);
	}
	
	public String getString()
	{
		// Uses 4 bytes of the buffer for the slot index.
		int index = byteBuffer.getInt();
		return (String) stringArray[index];
	}
	
	/**
	 * Fills the slot and also writes its index to the buffer, so getString can read it back.
	 */
	public void JavaPutString(int index, Object value)
	{
		stringArray[index] = value;
		byteBuffer.putInt(index);
	}
	
	public void putString(int index, String value)
	{
		// Fills the slot only; the buffer position is unchanged.
		stringArray[index] = value;
	}
	
	public Object getString(int index)
	{
		return stringArray[index];
	}

	public Object getByteBufferObject()
	{
		return byteBuffer;
	}
}
