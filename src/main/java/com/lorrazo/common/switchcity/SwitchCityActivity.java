/*
 * onCreate builds the screen, then the CityListLoader fetches rows and calls showRows, which keeps
 * all rows, binds the list and rebuilds the letter index. Search text runs filter over the kept
 * rows, and a tapped row goes to chooseCity.
 */
package com.lorrazo.common.switchcity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Letter-grouped list of rows (NAME, LETTER) from a CVT. In its own mode it lists the cities of
 * CVT 610061 and choosing one makes it the current city; subclasses set cvtId, layoutId and
 * switchCityMode before onCreate and bind their own rows in setListData.
 */
public class SwitchCityActivity extends Activity {
	public boolean switchCityMode = true;
	public int cvtId = 610061;
	/**
	 * setContentView reads this in onCreate, so a subclass must set it, along with cvtId and
	 * switchCityMode, before calling super.onCreate.
	 */
	public int layoutId = R.layout.act_comm_switch_city;
	public View headerView;
	public TextView titleView;
	public View searchLayout;
	public ListView listView;
	/**
	 * Maps each letter to its first row; sections holds each row's heading letter. Both are
	 * rebuilt by every CityListAdapter.
	 */
	public Map<String, Integer> letterIndexMap = new HashMap<String, Integer>();
	public String[] sections = new String[0];
	public CityListLoader listLoader = new CityListLoader();
	ListView letterList;
	/**
	 * The unfiltered rows from the last load; filter always starts from these.
	 */
	List<Map<String, String>> allRows = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		new ActivityHelper().init(this);
		headerView = findViewById(R.id.header);
		titleView = (TextView) findViewById(R.id.middle_title);
		searchLayout = findViewById(R.id.layout_search);
		listView = (ListView) findViewById(R.id.list_view);
		letterList = (ListView) findViewById(R.id.MyLetterListView01);
		if (letterList != null)
			letterList.setOnItemClickListener(new LetterClickListener(this));
		if (switchCityMode)
			initViews();
		// Loading comes last because its callback binds rows into listView, which must already
		// have been found.
		listLoader.load(this);
	}

	/**
	 * The city switch's own views: title, current city, search and the choice of a row.
	 */
	protected void initViews() {
		titleView.setText("切换城市");
		TextView current = (TextView) findViewById(R.id.current_city_text);
		if (current != null)
			current.setText("当前城市：" + UserApp.getInstance().getCityName());
		EditText search = (EditText) findViewById(R.id.search);
		if (search != null)
			search.addTextChangedListener(new CitySearchWatcher(this));
		if (switchCityMode) // a subclass's rows (e.g. metro stations) are no cities to switch to
			listView.setOnItemClickListener(new CityChoiceListener(this));
	}

	public void setListData(List<Map<String, String>> resultList) {
		// A subclass that replaces this method leaves the letter index as it was, since only
		// CityListAdapter rebuilds it.
		listView.setAdapter(new CityListAdapter(this, resultList));
	}

	/**
	 * Shows all rows; called by the list loader.
	 */
	void showRows(List<Map<String, String>> rows) {
		allRows = rows;
		setListData(rows);
		showLetters();
	}

	void showLetters() {
		if (letterList != null)
			letterList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					new ArrayList<String>(new TreeSet<String>(letterIndexMap.keySet()))));
	}

	/**
	 * Rows whose name contains the text or whose letter is the text.
	 */
	void filter(String text) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : allRows) {
			String name = row.get("NAME");
			// Name matching is case-sensitive and letter matching is not, and empty text keeps
			// every row. Example: the text b keeps a row whose LETTER is B.
			if (text.length() == 0 || (name != null && name.contains(text)) || text.equalsIgnoreCase(row.get("LETTER")))
				rows.add(row);
		}
		setListData(rows);
		showLetters();
	}

	void chooseCity(Map<String, String> city) {
		UserApp.getInstance().setCurrentCity(city);
		// RESULT_OK tells a caller that used startActivityForResult that the city changed.
		setResult(RESULT_OK);
		finish();
	}
}
