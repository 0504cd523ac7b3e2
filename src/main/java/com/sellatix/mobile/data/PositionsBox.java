/*
 * Serializable item with an id, a label that toString returns, and a rank. getItemById scans the
 * list in order, returns the first entry with a matching id, and throws IndexOutOfBoundsException
 * if none matches.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;
import java.util.List;

public class PositionsBox implements Serializable
{
	public long id;
	public String bezeichnung;
	public Long rank;

	@Override
	public String toString()
	{
		return bezeichnung;
	}
	
	public static PositionsBox getItemById(long id, List<PositionsBox> list) {
		for(PositionsBox pb: list) {
			if(pb.id == id) { return pb; }
		}
		
		throw new IndexOutOfBoundsException("Could not find element with id "+id);
	}
}
