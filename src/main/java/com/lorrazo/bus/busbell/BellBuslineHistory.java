/*
 * Returns the fixed key string for bus-line query history by overriding its base class's
 * getHistoryKey.
 */
package com.lorrazo.bus.busbell;

import com.lorrazo.ba.util.helpers.HistoryHelper;

public final class BellBuslineHistory extends HistoryHelper
{
    @Override
    public final String getHistoryKey()
    {
        return "bell_busline_query_history";
    }
}
