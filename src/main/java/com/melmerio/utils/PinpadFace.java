/*
 * Holds a row, a column, a 64-byte screen buffer and an attribute, and packs them into the fixed
 * 76-byte layout returned by getDatas; getSize reports that length.
 */
package com.melmerio.utils;

public class PinpadFace {
	
	public int row;
	public int col;
	/**
	 * getDatas copies exactly 64 bytes from this buffer, so an array passed to setScrBuf needs at
	 * least 64 bytes.
	 */
	public byte[] ScrBuf = new byte[64];
	public int atr;

	public PinpadFace() {
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public byte[] getScrBuf() {
		return ScrBuf;
	}

	public void setScrBuf(byte[] scrBuf) {
		ScrBuf = scrBuf;
	}

	public int getAtr() {
		return atr;
	}

	public void setAtr(int atr) {
		this.atr = atr;
	}

	public int getSize() {
		return 76;
	}

	public byte[] getDatas() {
		byte[] datas = new byte[76];
		int pos = 0;
		// Each int is written least significant byte first, so row 0x0102 becomes 02 01 00 00. The
		// byte cast keeps only the low 8 bits, so the sign extension from the top mask does no
		// harm.
		datas[pos++] = (byte)((row & 0xff)<<0);
		datas[pos++] = (byte)((row & 0xff00)>>8);
		datas[pos++] = (byte)((row & 0xff0000)>>16);
		datas[pos++] = (byte)((row & 0xff000000)>>24);
		datas[pos++] = (byte)((col & 0xff)<<0);
		datas[pos++] = (byte)((col & 0xff00)>>8);
		datas[pos++] = (byte)((col & 0xff0000)>>16);
		datas[pos++] = (byte)((col & 0xff000000)>>24);
		System.arraycopy(ScrBuf, 0, datas, pos, 64);
		pos+=64;
		datas[pos++] = (byte)((atr & 0xff)<<0);
		datas[pos++] = (byte)((atr & 0xff00)>>8);
		datas[pos++] = (byte)((atr & 0xff0000)>>16);
		datas[pos++] = (byte)((atr & 0xff000000)>>24);
		return datas;
	}
	
}
