/*
 * Static little-endian helpers that read and write integers and length-prefixed UTF-16 strings on
 * streams.
 */
package com.evleria.maplet.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOToolSet {
	public static int readInt(InputStream is) throws IOException{
		int[] buffer=new int[4];
		for(int i=0;i<4;i++){
			// At end of stream read() returns -1, and the mask turns that into a 0xFF byte instead
			// of an error.
			buffer[i]=is.read();
		}
		return (buffer[0]&0xff)|((buffer[1]&0xff)<<8)|((buffer[2]&0xff)<<16)|((buffer[3]&0xff)<<24);
	}
	
	public static int readShort(InputStream is) throws IOException{
		int[] buffer=new int[2];
		for(int i=0;i<2;i++){
			buffer[i]=is.read();
		}
		return (buffer[0]&0xff)|((buffer[1]&0xff)<<8);
	}
	
	public static void writeByte(OutputStream file, int data) throws IOException{
		file.write(data);
	}
	
	/**
	 * Writes the low three bytes, low byte first; OutputStream.write keeps only the low 8 bits, so
	 * the shifts need no mask.
	 */
	public static void writeTrid(OutputStream file, int data) throws IOException{
		file.write(data);
		file.write(data>>8);
		file.write(data>>16);
	}
	
	public static void writeShort(OutputStream file, int data) throws IOException{
		file.write(data);
		file.write(data>>8);
	}
	
	
	public static void writeInt(OutputStream file, int data) throws IOException{
		file.write(data);
		file.write(data>>8);
		file.write(data>>16);
		file.write(data>>24);
	}
	
	public static void writeLong(OutputStream file, long data) throws IOException{
		// Each byte is shifted down and masked, low byte first, for all eight bytes.
		for (int i=0;i<8;i++) file.write((int)((data>>i*8)&0xFF));
		
	}
	
	/**
	 * Writes a one-byte char count capped at 255, then each char as two bytes low first; longer
	 * strings are truncated, and null or empty strings write a single 0 byte.
	 */
	public static void marshalUNIString(OutputStream raf, String content) throws IOException{
		int namelength=0;
		if(content==null||content.length()==0){
			raf.write(namelength);
			return;
		}else{
			namelength=Math.min(content.length(),255);
			raf.write(namelength);
		}
		for(int i=0;i<namelength;i++){
			IOToolSet.writeShort(raf,content.charAt(i));
		}
	}

}
