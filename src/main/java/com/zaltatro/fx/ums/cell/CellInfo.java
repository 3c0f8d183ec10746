/*
 * Plain holder of cell-tower fields; ClientDataReporter reads only mccMnc.
 */
package com.zaltatro.fx.ums.cell;

/**
 * 基站信息
 *
 */
public class CellInfo {
	
	public int lac = 0;
	public int mccMnc = 0;
	public int cellId = 0;
	public int signalStrength = 0;
	public int type = 0;
	
	public CellInfo() {
		
	}

}
