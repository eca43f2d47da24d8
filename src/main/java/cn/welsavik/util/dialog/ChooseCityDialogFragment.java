/*
 * Shows a province, city and borough picker in an AlertDialog. show() packs the three lists from
 * the map into the fragment arguments, and onCreateDialog reads them back, builds three stacked
 * Spinners and chains them. Picking a province calls showCities, which rebuilds shownCities and
 * the city spinner and then calls showBoroughs for the first city; picking a city calls
 * showBoroughs. On 确定 the three selected positions index provinceList, shownCities and
 * shownBoroughs, so those lists must stay in the same order as the names given to each adapter.
 */
package cn.welsavik.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Province;

/**
 * 类功能说明：省市区选择对话框<br/>
 * 数据为MemberAddressQueryService.queryPCB()的结果（"provinceList"、"cityList"、"boroughList"）。选省后只列出该省的市，
 * 选市后只列出该市的区；点击确定时回调页面的DialogListener.IChooseCityListener。
 */
public class ChooseCityDialogFragment extends DialogFragment {

	/**
	 * Tag under which show() adds the fragment to the activity's fragment manager.
	 */
	private static final String TAG = "choose_city_dialog";
	private static final String ARG_TITLE = "title";

	/**
	 * These start empty, so with an absent argument the loops below run over nothing instead of
	 * failing.
	 */
	private List<Province> provinceList = new ArrayList<Province>();
	private List<City> cityList = new ArrayList<City>();
	private List<Borough> boroughList = new ArrayList<Borough>();

	// 当前可选的市、区
	private final List<City> shownCities = new ArrayList<City>();
	/**
	 * Rebuilt only by showCities and showBoroughs; the borough spinner's position b is index b
	 * here.
	 */
	private final List<Borough> shownBoroughs = new ArrayList<Borough>();

	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner boroughSpinner;

	/**
	 * 显示省市区选择对话框
	 * 
	 * @param activity 页面，实现DialogListener.IChooseCityListener
	 * @param title 标题
	 * @param hashMap 省市区数据
	 */
	public static void show(FragmentActivity activity, String title, HashMap<String, List> hashMap) {
		// A key missing from the map gives null, which is stored as null; onCreateDialog then
		// keeps its empty default list for that key.
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		// 省市区数据放在参数里，页面被系统重建时随对话框一起恢复
		args.putSerializable("provinceList", (Serializable) hashMap.get("provinceList"));
		args.putSerializable("cityList", (Serializable) hashMap.get("cityList"));
		args.putSerializable("boroughList", (Serializable) hashMap.get("boroughList"));
		ChooseCityDialogFragment fragment = new ChooseCityDialogFragment();
		fragment.setArguments(args);
		// Showing commits a fragment transaction; onCreateDialog runs later, when the fragment
		// manager creates the dialog.
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires the arguments that show() sets; each list is taken only when present.
		if (getArguments().getSerializable("provinceList") != null) {
			provinceList = (List<Province>) getArguments().getSerializable("provinceList");
		}
		if (getArguments().getSerializable("cityList") != null) {
			cityList = (List<City>) getArguments().getSerializable("cityList");
		}
		if (getArguments().getSerializable("boroughList") != null) {
			boroughList = (List<Borough>) getArguments().getSerializable("boroughList");
		}
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		provinceSpinner = new Spinner(getActivity());
		citySpinner = new Spinner(getActivity());
		boroughSpinner = new Spinner(getActivity());
		layout.addView(provinceSpinner);
		layout.addView(citySpinner);
		layout.addView(boroughSpinner);

		// Names are added in list order, so spinner position p is provinceList index p.
		List<String> provinceNames = new ArrayList<String>();
		for (Province province : provinceList) {
			provinceNames.add(province.getProvinceName());
		}
		provinceSpinner.setAdapter(createAdapter(provinceNames));
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities(provinceList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A city position indexes shownCities, which showCities fills in the same order as the
		// names it hands the adapter.
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showBoroughs(shownCities.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Fills the city and borough spinners for the first province before the dialog opens; with
		// no provinces they get no adapter and report no selection.
		if (!provinceList.isEmpty()) {
			showCities(provinceList.get(0));
		}

		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(ARG_TITLE)).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getSelectedItemPosition gives -1 for a spinner with no items, e.g. a
						// province without cities makes c = -1, so the check below returns without
						// a callback and the button still closes the dialog.
						int p = provinceSpinner.getSelectedItemPosition();
						int c = citySpinner.getSelectedItemPosition();
						int b = boroughSpinner.getSelectedItemPosition();
						// 省市区都已选定时回调
						if (p < 0 || p >= provinceList.size() || c < 0 || c >= shownCities.size() || b < 0
								|| b >= shownBoroughs.size()) {
							return;
						}
						// A host activity that does not implement IChooseCityListener gets no
						// callback, and the choice is dropped.
						if (getActivity() instanceof DialogListener.IChooseCityListener) {
							((DialogListener.IChooseCityListener) getActivity()).onChooseCitySelected(
									provinceList.get(p), shownCities.get(c), shownBoroughs.get(b));
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/**
	 * 列出该省的市
	 */
	private void showCities(Province province) {
		// Cleared first so the cities of the previously chosen province do not remain.
		shownCities.clear();
		List<String> names = new ArrayList<String>();
		for (City city : cityList) {
			// String.valueOf turns the city's province id into text before comparing, so an id 44
			// matches a province id "44"; a null province id matches no city.
			if (city.getProvinceId() != null && String.valueOf(city.getProvinceId()).equals(province.getProvinceId())) {
				shownCities.add(city);
				names.add(city.getCityName());
			}
		}
		citySpinner.setAdapter(createAdapter(names));
		// With no cities, the boroughs are cleared as well, so the borough spinner cannot keep the
		// previous province's boroughs.
		if (!shownCities.isEmpty()) {
			showBoroughs(shownCities.get(0));
		} else {
			shownBoroughs.clear();
			boroughSpinner.setAdapter(createAdapter(new ArrayList<String>()));
		}
	}

	/**
	 * 列出该市的区
	 */
	private void showBoroughs(City city) {
		// Unlike showCities, the ids are compared with equals and no text conversion, so a borough
		// matches only when both ids are equal values of the same type.
		shownBoroughs.clear();
		List<String> names = new ArrayList<String>();
		for (Borough borough : boroughList) {
			if (borough.getCityId() != null && borough.getCityId().equals(city.getCityId())) {
				shownBoroughs.add(borough);
				names.add(borough.getBorougName());
			}
		}
		boroughSpinner.setAdapter(createAdapter(names));
	}

	/**
	 * Each call wraps the given names in a new adapter that uses the platform spinner item and
	 * dropdown layouts.
	 */
	private ArrayAdapter<String> createAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
