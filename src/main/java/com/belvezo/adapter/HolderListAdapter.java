/*
 * Base class for ListView adapters that reuse item views through a holder object kept in each
 * view's tag. getView inflates the subclass layout only when no recycled view is given, and
 * creates the holder by reflection from holderClass. It then lets initHolder look up the widgets
 * once and calls bindItem for every row with the item at that position.
 */
package com.belvezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvezo.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：<b>ListView适配器基类<br>
 * <b>使用方法：<b>1.实例化Adapter对象时将存放item控件的对象的class<br>
 *                 传递进构造方法，实现getLayoutId方法返回item布局文件的id<br>
 *              2.实现bindItem方法处理item绑定数据和点击事件<br>
 *              3.外部调用setItems方法为Adapter设置数据，不用则不设置
 *                <br>
 *              4.调用:<br>
 *                customAdapter = new CustomAdapter(this,<br>
 *                                  ItemHolder.class);<br>
 *                optionListView.setAdapter(customAdapter);<br>
 *                customAdapter.setItems(items);<br>
 * 注：V为存放控件的类
 */

public abstract class HolderListAdapter<T, V> extends BaseAdapter {

    /** Android上下文 */
    protected Context context;

    /**
     * Starts empty, so the list shows no rows until setItems stores the caller's own list.
     * setItems does not call notifyDataSetChanged.
     */
    protected List<T> items = new ArrayList<>();

    /** 存放item控件的对象 */
    protected Class<V> holderClass;

    /**
     * 功能描述：初始化方法，传入存放item控件的对象的class<br>
     * 参数列表：context 上下文<br>
     *          holderClass 存放item控件的对象的class
     */
    public HolderListAdapter(Context context, Class<V> holderClass) {
        this.context = context;
        this.holderClass = holderClass;
    }

    /**
     * 功能描述：获取该item的布局<br>
     * 参数列表：<br>
     * 返回：item的布局文件Id<br>
     */
    protected abstract int getLayoutId();

    /**
     * 功能描述：初始化ListHolder（包含item内部的各个控件）<br>
     * 参数列表：view</br>
     *          holder<br>
     */
    protected abstract void initHolder(View view, V holder);

    /**
     * 功能描述：将实体类中的数据绑定到item内部的各个控件<br>
     * 参数列表：holder 持有item除根视图外所有控件的对象<br>
     *          position 当前item位置<br>
     *          item 当前item位置对应实体<br>
     * <b>备注：<b>设置item内各控件点击事件也在此方法<br>
     */
    protected abstract void bindItem(V holder, int position, T item);

    /** 设置显示的item数据 */
    public void setItems(List<T> items) { this.items = items; }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int i) { return items.get(i); }

    /**
     * The row id is simply its position.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View result = convertView;

        try {

            V holder = null;

            if (result != null)
                holder = (V) result.getTag();

            else {

                result = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);

                // Reflection needs a holder class with a no-argument constructor it can call;
                // otherwise the exceptions below are caught.
                holder = holderClass.newInstance();

                initHolder(result, holder);

                result.setTag(holder);
            }

            // Runs for new and recycled rows alike, so bindItem has to set every widget state that
            // a recycled row may still carry.
            bindItem(holder, position, items.get(position));


            return result;

        } catch (InstantiationException | IllegalAccessException e) {

            // Reflection is only used on a fresh inflate. On failure, that new view is returned
            // with no holder tag and no data bound.
            Logger.error("Adapter获取View失败");

            return result;
        }
    }
}
