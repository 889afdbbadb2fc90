/*
 * Records one queried bus line as a history entry, keeping its name, code, city code, direction
 * and remark in the inherited HistoryItem fields and exposing them through its getters.
 */
package com.lorrazo.bus.busline;

import com.lorrazo.ba.util.helpers.HistoryItem;

public final class BusLineHistory extends HistoryItem
{
	public BusLineHistory(String code, String name, String cityCode,
			String direction, String remark)
	{
		// The id passes the code and the name, plus a fixed "0", to BusLineInfo.buildKey.
		id = BusLineInfo.buildKey(code, name, "0");
		this.name = name;
		this.code = code;
		// key also holds the code, so getKey returns the code.
		this.key = code;
		this.remark = remark;
		this.cityCode = cityCode;
		// Direction has no field of its own, so it goes into extra.
		this.extra = direction;
	}
  
	public BusLineHistory()
	{
	}
  
	public final String getName()
	{
		return this.name;
	}
  
	public final String getCityCode()
	{
		return this.cityCode;
	}
  
	public final String getDisplayName()
	{
		return this.name;
	}
  
	public final String getKey()
	{
		return this.key;
	}
  
	@Override
	public final String getItemName()
	{
		return this.name;
	}
  
	@Override
	public final String getItemKey()
	{
		return this.key;
	}
  
	@Override
	public final String getHistoryName()
	{
		return "busline_query_history";
	}
  
	@Override
	public final String toString()
	{
		return this.name + " - " + this.key + "   " + this.remark;
	}
}
