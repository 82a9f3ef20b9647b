/*
 * Renders a label with an arrow that toggles a popup list of the chat groups the current user
 * created. The constructor inflates the layout and immediately posts the request that fills
 * groups; the popup reads groups each time it opens, so before the response arrives the list is
 * empty. Picking an entry writes its group id to the "groupId" preferences, shows its name in the
 * label, and closes the popup. popupWindow being null is the single flag for "closed", and both
 * the click toggle and the popup's dismiss listener rely on it.
 */
package com.belvezo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvezo.R;
import com.belvezo.bean.im.IMGroupDto;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.Logger;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义下拉列表组件
 */
@SuppressLint("NewApi")
public class XCDropDownListView extends LinearLayout {

	private ImageView arrowIcon; // 下拉图片
	private TextView label; // 下拉文本
	private PopupWindow popupWindow = null;
	/**
	 * Set only by setItemsData, which uses it just for the label text; the popup lists groups, not
	 * these strings.
	 */
	private ArrayList<String> items = new ArrayList<String>(); // 下拉数据集合
	/**
	 * Null until loadGroups succeeds, which the adapter treats as zero rows.
	 */
	private List<IMGroupDto.Data> groups;

	public XCDropDownListView(Context context) {
		this(context, null);
	}

	public XCDropDownListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XCDropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		loadGroups(); // 请求数据
	}

	// 展开，下拉
	private void showPopup() {
		View view =
				((LayoutInflater) this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dropdownlist_popupwindow, null, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new GroupAdapter());
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow = null;
			}
		});
		popupWindow.showAsDropDown(this);
	}

	// 关闭，收起
	private void dismissPopup() {
		// Call only while a popup is showing, since dismiss is invoked on the field without a null
		// check.
		popupWindow.dismiss();
		popupWindow = null;
	}

	/**
	 * listView的每条data定义
	 */
	static class ViewHolder {
		public TextView text;
		public LinearLayout layout;
	}

	/**
	 * ListView下拉选择项的适配器 PopupWindow中的ListView的adapter
	 */
	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_list, null);
				View.inflate(getContext(), R.layout.dropdown_list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.tv_local_name);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Appending "" turns a null name into the text "null" instead of failing.
			holder.text.setText(groups.get(position).getName() + "");
			holder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A null group id is stored as the string "null". commit writes synchronously,
					// so a reader right after selection sees the new id.
					String groupId = groups.get(position).getGroupId();
					SharedPreferences db = getContext().getSharedPreferences("groupId",
							Context.MODE_PRIVATE);
					db.edit().putString("groupId", groupId + "").commit();
					String name = groups.get(position).getName();
					label.setText(name + "");
					dismissPopup();
				}

			});

			return convertView;
		}
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.dropdownlist_view, XCDropDownListView.this, true);
		label = (TextView) findViewById(R.id.text);
		arrowIcon = (ImageView) findViewById(R.id.btn);

		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the whole view and the arrow toggle the popup through the same null check.
				if (popupWindow == null)
					showPopup();
				else
					dismissPopup();
			}
		});

		arrowIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null)
					showPopup();
				else
					dismissPopup();
			}
		});
	}

	/**
	 * 获取用户创建群数据
	 */
	public void loadGroups() {
		ApiClient.getInstance().post("/im/group/getCreateGroups", null, true, new RequestCallback2() {
			@Override
			public void Success(final String response) {
				Logger.info(response);
				IMGroupDto group = JsonUtils.fromJson(response, IMGroupDto.class);
				groups = group.getData();
			}

			@Override
			public void Fail(String error) {
				Logger.error(error);
				DialogUtils.showDialog(getContext(), "提示", getResources().getString(R.string.system_error));
			}
		});
	}

	/**
	 * items must be non-empty, because the label shows the first entry; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void setItemsData(ArrayList<String> items) {
		this.items = items;
		// 设置显示item(0),即显示第一个
		label.setText(items.get(0).toString());
	}
}
