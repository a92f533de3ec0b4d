/*
 * Shows a grid of recommended foods fetched page by page from the server. The list is filtered by
 * a food type picked in a drop-down popup and ordered by protein or fat toggles. A full-screen
 * search popup lists food names sorted by pinyin initial. Every filter change, search pick or
 * load-more press goes through getDietData, which reads the shared fields page, more, food_type,
 * proteinorder and fatorder plus the stored last_food_id preference. Tapping a grid cell fetches
 * that food's detail and shows it in a DietToast.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.adapter.DietRecomAdapter;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MToast;
import com.fenvozo.util.XJsonHttpResponseHandler;
import com.fenvozo.util.XSharedPreferences;
import com.custom.view.DietToast;
import com.custom.view.LoginToast;
import com.loopj.android.http.RequestParams;
import com.main.Constant;
import com.sort.view.CharacterParser;
import com.sort.view.PinyinComparator;
import com.sort.view.SideBar;
import com.sort.view.SortAdapter;
import com.sort.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饮食推荐
 * 
 */
public class DietRecomActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	/** 饮食推荐右上角--搜索*/
	private TextView tvCommonRight;
	/**
	 * Anchor under which the food-type popup drops down when the food-select checkbox becomes
	 * checked.
	 */
	private View viewFoods;
	/** 蛋白 序 */
	private CheckBox cbProteinOrder;
	/** 脂肪 序 */
	private CheckBox cbFatOrder;
	/** 食材 选择 */
	private CheckBox cbFoodsSelect;
	
	//弹出框
	/** 饮食选择下拉框 */
	private PopupWindow popFoodsSelect;
	/**
	 * Radio buttons of the food-type popup; onClick maps them to food_type -1, 0, 1 and 2 in that
	 * order.
	 */
	private RadioButton popBtn1;
	private RadioButton popBtn2;
	private RadioButton popBtn3;
	private RadioButton popBtn4;
	
	private GridView gvFoods;
	/** 加载更多 */
	private Button btnLoadMore;
	private View lineBottom;
	
	/**
	 * Screen size in pixels, read in initView before either popup is built, since both popups size
	 * themselves from it.
	 */
	private int mWindowWith;//获取当前屏幕宽度
	private int mWindowHeight;//获取当前屏幕高度
	
	/**
	 * page is the page sent by the next request; more is set only by the load-more button so that
	 * getDietData keeps the incremented page instead of resetting it to 1.
	 */
	int page = 1;//页面参数
	boolean more;
	/**
	 * Taken from the last successful list response and still 0 until one arrives.
	 */
	private int totalpages;
	/** 当前可见的最后一个条目位置 */
	private int lastItem;
	
	/** 食物类型 */
	int food_type = -1;
	/** 是否按蛋白含量排序 */
	int proteinorder = 0;
	/** 是否按脂肪含量排序 */
	int fatorder = 0;
	
	//搜索框
	/** 食物搜索的下拉框 */
	private PopupWindow popFoodsSearch;
	/** 下拉框--搜索框-取消 */
	private TextView popTvCancle;
	
	/**
	 * 右侧字母和汉字排序
	 */
	/** 右侧边栏 */
	private SideBar sideBar;
	/**
	 * Letter overlay that the side bar shows while a letter is being touched.
	 */
	private TextView dialog;
	/** 中文 转 拼音 */
	private CharacterParser characterParser;
	/** 源数据 */
	private List<SortModel> SourceDateList;
	/** 排序 */
	private PinyinComparator pinyinComparator;
	/** 数据源 的 适配器 */
	private SortAdapter adapter;
	/** 搜索 列表 */
	private ListView foodsListView;
	/** 输入搜索的内容 */
	private EditText mClearEditText;
	/** 清楚搜索记录 */
	private Button btnCleanRecord;
	
	boolean isOpenPop;
	boolean isOpenFoods;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foods_recommendation);
		initView();
		initPop();
		initPopSearch();
		initEvent();
		
		//请求饮食的数据
		getDietData("");
		
		// Runs after initPopSearch because its listeners need the side bar, list, adapter and edit
		// text created there.
		initEventPop();
	}
	
	/**
	 * 初始化--搜索的下拉框
	 */
	private void initPopSearch(){
		// The search popup's names come from the foods_data string array; each name gets a sort
		// letter and the list is sorted by pinyin before the SortAdapter receives it, and
		// filterData and the side bar later reuse this adapter.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		View popView = LayoutInflater.from(this)
				.inflate(R.layout.pop_foods_search, null);
		// Full screen width and the screen height less 45 pixels; the true argument makes the
		// popup focusable so the filter field can take keyboard input.
		popFoodsSearch = new PopupWindow(popView,
				mWindowWith , mWindowHeight - 45 , true);
		
		popTvCancle = (TextView) popView.findViewById(R.id.tv_cancle);
		
		//右侧排序
		sideBar = (SideBar) popView.findViewById(R.id.sidrbar);
		
		dialog = (TextView) popView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		foodsListView = (ListView) popView.findViewById(R.id.lv_foods);

		
		mClearEditText = (EditText) popView.findViewById(R.id.filter_edit);
		
		//清楚搜索记录按钮
		btnCleanRecord = (Button) popView.findViewById(R.id.btn_clean_record);
		
		
		String[] mStringArray = getResources().getStringArray(R.array.foods_data);
		//根据a-z进行排序源数据
		SourceDateList = filledData(mStringArray);
		// Sorted once here; filterData sorts each filtered subset again with the same comparator.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		foodsListView.setAdapter(adapter);

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.white_corner);
		// The rounded white bitmap becomes the popup background, and outside touches are set not
		// to close it, so outside taps leave it open and the cancel text closes it.
		Drawable drawable = new BitmapDrawable(bitmap);
		// 设置下拉框的背景
		popFoodsSearch.setBackgroundDrawable(drawable);
		// 设置点击窗口外边窗口不消失
		popFoodsSearch.setOutsideTouchable(false);
		//设置动画
		popFoodsSearch.setAnimationStyle(R.style.PopupAnimation);
		
		 // 点击取消关闭搜索框
		popTvCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (popFoodsSearch != null && popFoodsSearch.isShowing()) {
					popFoodsSearch.dismiss();
				}
			}
		});
	}
	
	/**
	 * 输入汉字获取首字母
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		// Each name becomes a SortModel whose sort letter is the upper-cased first pinyin
		// character, or "#" when that character is not A to Z; for example, a name whose pinyin
		// starts with "x" gets "X". The input order is kept.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// The pinyin must be non-empty, otherwise substring(0, 1) throws.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetter(sortString.toUpperCase());
			} else {
				sortModel.setSortLetter("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}
	
	/**
	 * 获取饮食推荐的数据
	 */
	private void getDietData(String foodName){
		// Unless the load-more button set more, every request starts again at page 1, and more is
		// then cleared. Example: on page 2 of 5, load more sends page 3, and a later protein
		// toggle sends page 1.
		if(!more){
			page = 1;
		}
		more = false;
		RequestParams params = new RequestParams();
		//参数
		params.put("page", page);
		// A search sends the name with last_food_id 0; a plain listing sends the id saved by the
		// previous successful response, which the type picks reset to 0.
		if(!TextUtils.isEmpty(foodName)){
			params.put("searchcont", foodName);
			params.put("last_food_id", 0);
		}else{
			params.put("last_food_id", XSharedPreferences.getIntData(this, "last_food_id"));
		}
		params.put("food_type", food_type);
		params.put("proteinorder", proteinorder);
		params.put("fatorder", fatorder);
		
		
		// rbcode -1 only shows a toast. rbcode 0 stores last_food_id and totalpages, then replaces
		// the grid adapter with a new one holding just this response's list. Other codes do
		// nothing, and a JSON error is only printed.
		HttpUtil.post(Constant.SERVER_DIETREC_LIST,params, new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				System.out.println("food------"+response);
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -1:
						MToast.show(DietRecomActivity.this, "请重新登录！");
						break;
					case 0:
						int last_food_id = response.getInt("last_food_id");
						totalpages = response.getInt("totalpages");
						//保存食品最后一条记录的ID
						XSharedPreferences.saveIntData(DietRecomActivity.this, "last_food_id", last_food_id);
						
						JSONArray jsonArray = response.getJSONArray("list");
						List<JSONObject> ents = new ArrayList<JSONObject>();
						for (int i = 0; i < jsonArray.length(); i++) {
							ents.add(jsonArray.getJSONObject(i));
						}
						DietRecomAdapter adapter = new DietRecomAdapter(DietRecomActivity.this, ents);
						gvFoods.setAdapter(adapter);
						btnLoadMore.setVisibility(View.GONE);//隐藏加载更多
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Builds the food-type popup at a third of the screen width and height, focusable, and closing
	 * on outside touches.
	 */
	private void initPop(){
		//下拉框--食材选择
		View popView = LayoutInflater.from(this)
				.inflate(R.layout.pop_foods_select, null);
		popFoodsSelect = new PopupWindow(popView,
				mWindowWith / 3 , mWindowHeight / 3 , true);
		
		popBtn1 = (RadioButton) popView.findViewById(R.id.pop1);
		popBtn2 = (RadioButton) popView.findViewById(R.id.pop2);
		popBtn3 = (RadioButton) popView.findViewById(R.id.pop3);
		popBtn4 = (RadioButton) popView.findViewById(R.id.pop4);
		
		// 设置下拉框的背景
		popFoodsSelect.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popFoodsSelect.setOutsideTouchable(true);	
		//设置动画
		popFoodsSelect.setAnimationStyle(R.style.PopupAnimation);
		
		 // 监听dismiss事件
		popFoodsSelect.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("关闭");
				isOpenPop = false;
				// Any dismissal unchecks the food-select box, so its check state follows the
				// popup; the onCheckedChanged call this triggers finds the popup already closed.
				cbFoodsSelect.setChecked(false);
			}
		});
	}
	
	/**
	 * Dismisses only while showing, so repeated calls from the checkbox or the type picks do
	 * nothing once it is closed.
	 */
	private void closePop(){
		if (popFoodsSelect != null && popFoodsSelect.isShowing()) {
			System.out.println("关闭");
			popFoodsSelect.dismiss();
		}
	}

	/**
	 * Reads the screen size first because initPop and initPopSearch size their popups from it;
	 * getWidth and getHeight return pixels.
	 */
	private void initView() {
		//获取手机窗口的大小
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		mWindowWith = display.getWidth();// 手机屏幕宽度
		mWindowHeight = display.getHeight();// 手机屏幕高度
		
		((TextView) findViewById(R.id.tv_title)).setText("饮食推荐");

		//饮食推荐右上角--搜索
		tvCommonRight = (TextView) findViewById(R.id.tv_common_right);
		// The right-hand header text shows a search icon, and onClick opens the search popup from
		// it.
		tvCommonRight.setBackgroundResource(R.drawable.search_white_icon);

		//蛋白序
		cbProteinOrder = (CheckBox) findViewById(R.id.cb_protein_order);
		//脂肪序
		cbFatOrder = (CheckBox) findViewById(R.id.cb_fat_order);
		//饮食选择
		cbFoodsSelect = (CheckBox) findViewById(R.id.cb_foods_select);
		//食材选择下拉框的显示位置
		viewFoods = findViewById(R.id.view_foods);

		gvFoods = (GridView) findViewById(R.id.gv_foods);
		//加载更多
		btnLoadMore = (Button) findViewById(R.id.btn_load_more);

		// Used only as the parent view when the search popup is shown centred.
		lineBottom = findViewById(R.id.line_bottom);
	}

	/**
	 * The popup radio buttons must already exist here, so initPop has to run before this method.
	 */
	private void initEvent() {
		tvCommonRight.setOnClickListener(this);

		btnLoadMore.setOnClickListener(this);
		
		//蛋白、脂肪、食材选择 - 改变监听
		cbProteinOrder.setOnCheckedChangeListener(this);
		cbFatOrder.setOnCheckedChangeListener(this);
		cbFoodsSelect.setOnCheckedChangeListener(this);
		
		//食材下拉选择框的点击事件
		popBtn1.setOnClickListener(this);
		popBtn2.setOnClickListener(this);
		popBtn3.setOnClickListener(this);
		popBtn4.setOnClickListener(this);
		
		//查询某种食物的详细介绍信息
		gvFoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jsonObj = (JSONObject) parent.getItemAtPosition(position);
				try {
					int foodId = jsonObj.getInt("food_id");
					getDietDetail(foodId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// onScroll keeps lastItem as one past the last visible position. When the scroll state
		// changes, the checks run in order and the last match sets the load-more button. Example:
		// with 20 items, first visible 12 and 8 visible, lastItem is 20 and the button shows;
		// first visible 4 gives 12 and hides it.
		gvFoods.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//只有滑到GridView的最后一个条目时，才显示 加载更多
				if(null != gvFoods){
					if(gvFoods.getCount() < 10){//如果当前的GridView的条目小于10,则不显示加载更多
						System.out.println("当前页面条数：" + gvFoods.getCount());
						btnLoadMore.setVisibility(View.GONE);
					}
					if(lastItem == gvFoods.getCount()){
						btnLoadMore.setVisibility(View.VISIBLE);
					}
					if(lastItem < gvFoods.getCount()){//否则，隐藏加载更多
						btnLoadMore.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}
	
	/**
	 * The side bar jumps the list to a letter, a list tap runs a search, and typing filters the
	 * list.
	 */
	private void initEventPop(){
		//右侧排序
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					foodsListView.setSelection(position);
				}
				
			}
		});
        
        //listView的点击事件
        foodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String foodName = ((SortModel) adapter.getItem(position)).getName();
				MToast.show(DietRecomActivity.this, foodName);
				
				if (popFoodsSearch != null && popFoodsSearch.isShowing()) {
					popFoodsSearch.dismiss();
				}
				
				//API获取 饮食信息
				getDietData(foodName);
				
			}
		});
        
        mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on each text change against the full SourceDateList, not against
				// the previous result.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
    }
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// An empty filter shows the whole source list. Otherwise a name matches when it contains
		// the text, ignoring case, or when its pinyin starts with it; for example, "ji" matches a
		// name whose pinyin is "jidan" but not one whose pinyin is "xiangjiao".
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel:SourceDateList){
				 String name = sortModel.getName();  
                 if (name.toUpperCase().indexOf(  
                		 filterStr.toString().toUpperCase()) != -1  
                         || characterParser.getSelling(name).toUpperCase()  
                               .startsWith(filterStr.toString().toUpperCase())) {  
                	 filterDateList.add(sortModel);  
                 }  
			}
		}
		
		//根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The result is sorted again before the adapter is updated; with an empty filter this
		// sorts SourceDateList itself.
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * 获取详情--食品
	 */
	private void getDietDetail(int foodId){
		// Fetches one food by id with GET. rbcode -3 and -2 show toasts, -1 opens the login
		// prompt, and 0 shows the info object in a DietToast; other codes are ignored.
		RequestParams params = new RequestParams();
		params.put("food_id", foodId);
		HttpUtil.get(Constant.SERVER_DIETREC_DETAIL, params, new XJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int rbcode = response.getInt("rbcode");
					switch (rbcode) {
					case -3:
						MToast.show(DietRecomActivity.this, "不存在");
						break;
					case -2:
						MToast.show(DietRecomActivity.this, "参数错误");
						break;
					case -1:
						new LoginToast(DietRecomActivity.this).show();
						break;
					case 0:
						JSONObject info = response.getJSONObject("info");
						new DietToast(DietRecomActivity.this, info).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search popup opens centred in the window, and lineBottom supplies only the window it
		// attaches to.
		case R.id.tv_common_right:
			// 设置popupwindow显示的位置
			popFoodsSearch.showAtLocation(lineBottom, Gravity.CENTER, 0, 0);
			
			break;
			
		case R.id.cb_foods_select:
			System.out.println("----"+isOpenFoods);
			// isOpenFoods alternates between showing the type popup under the checkbox and closing
			// it.
			if(isOpenFoods==false){
				popFoodsSelect.showAsDropDown(cbFoodsSelect);
				isOpenFoods = true;
			}else{
				closePop();
				isOpenFoods = false;
			}
			break;
			
		case R.id.btn_load_more:
			System.out.println("加载更多");
			System.out.println("加载更多");
			// Load more works only while page is below totalpages. For example, page 2 of 3 moves
			// to 3 and fetches, while page 3 of 3 shows the last-page toast. Before any response,
			// totalpages is 0, so the toast always shows.
			if(page < totalpages){
				page++;
				more = true;
				getDietData("");
			}else{
				MToast.show(this, "已经是最后一页了！");
			}
			break;
			
		case R.id.pop1:
			// Each type pick closes the popup, sets food_type, clears the stored last_food_id so
			// the listing starts fresh, and refetches from page 1.
			closePop();
			cbFoodsSelect.setChecked(false);
			isOpenPop = false;
			food_type = -1;
			XSharedPreferences.saveIntData(this, "last_food_id", 0);
			getDietData("");
			break;
		case R.id.pop2:
			closePop();
			cbFoodsSelect.setChecked(false);
			isOpenPop = false;
			food_type = 0;
			XSharedPreferences.saveIntData(this, "last_food_id", 0);
			getDietData("");
			break;
		case R.id.pop3:
			closePop();
			cbFoodsSelect.setChecked(false);
			isOpenPop = false;
			food_type = 1;
			XSharedPreferences.saveIntData(this, "last_food_id", 0);
			getDietData("");
			break;
		case R.id.pop4:
			closePop();
			cbFoodsSelect.setChecked(false);
			isOpenPop = false;
			food_type = 2;
			XSharedPreferences.saveIntData(this, "last_food_id", 0);
			getDietData("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each sort toggle sets its flag to 1 or 0 and refetches from page 1, and both flags are
		// sent together. The food-select box shows the popup under viewFoods when checked and
		// closes it when unchecked.
		switch (buttonView.getId()) {
		case R.id.cb_protein_order:
			if(isChecked){
				proteinorder = 1;
				getDietData("");
			}else{
				proteinorder = 0;
				getDietData("");
			}
			break;
		case R.id.cb_fat_order:
			if(isChecked){
				fatorder = 1;
				getDietData("");
			}else{
				fatorder = 0;
				getDietData("");
			}
			break;
		case R.id.cb_foods_select:
			if(isChecked){
				popFoodsSelect.showAsDropDown(viewFoods);
			}else{
				closePop();
			}
			break;

		default:
			break;
		}
	}

}
