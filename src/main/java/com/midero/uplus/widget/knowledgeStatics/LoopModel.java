/*
 * Serializable slice of a ring chart: percent share and fill color.
 */
package com.midero.uplus.widget.knowledgeStatics;

import java.io.Serializable;

public class LoopModel implements Serializable{
	private static final long serialVersionUID = 6386137852208492754L;
	public int percent;
	public int color;
	public String descroption;
}
