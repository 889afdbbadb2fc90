package com.lorrazo.bus.busline;

import com.lorrazo.ba.util.helpers.HistoryItem;

public final class BusLineHistory extends HistoryItem
{
	public BusLineHistory(String paramString1, String paramString2, String paramString3,
			String paramString4, String paramString5)
	{
		// The id comes from the code, the name and a fixed "0".
		id = BusLineInfo.buildKey(paramString1, paramString2, "0");
		this.name = paramString2;
		this.code = paramString1;
		// code and key both hold paramString1, so getKey returns the code.
		this.key = paramString1;
		this.remark = paramString5;
		this.cityCode = paramString3;
		this.extra = paramString4;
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
		// All entries share this one history name.
		return "busline_query_history";
	}
  
	@Override
	public final String toString()
	{
		// For example, name "1", key "K" and remark "R" give "1 - K   R".
		return this.name + " - " + this.key + "   " + this.remark;
	}
}
