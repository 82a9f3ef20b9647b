/*
 * Shows a dialog at the bottom of the screen where the user picks a place from three cascading
 * lists, each fetched from the server one level at a time. show() builds the dialog and one
 * AreaAdapter per list, chained so each adapter holds the adapter of the next list, then loads the
 * first list. Tapping an entry clears every deeper list and, if the entry has children, loadAreas
 * fetches them into the next list. Both buttons collect the consecutive selections from the first
 * list down and pass them, with two level numbers, to the listener given to show(). All view
 * references live in static fields that each show() call overwrites.
 */
package com.belvezo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvezo.R;
import com.belvezo.bean.Address;
import com.belvezo.utils.ApiClient;
import com.belvezo.utils.DialogUtils;
import com.belvezo.utils.JsonUtils;
import com.belvezo.utils.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDialog {

    /**
     * Static, so the button handlers read whatever the most recent show() stored in these fields.
     */
    private static Dialog dialog;
    private static View contentView;
    private static List<ListView> listViews;
    private static List<TextView> tabViews;
    private static TextView confirmView;
    private static TextView cancelView;

    /**
     * Turns the selection chain into a depth number, where picking an all-item counts as stopping
     * one list higher. An empty chain or the "全国" item gives 4, a first-list entry 1, a
     * second-list entry 2 and a third-list entry 3. For example, [P, "全省"] gives 1 and [P, C,
     * "全市"] gives 2.
     */
    private static int getSelectedLevel(List<Area> selected) {

        int size = selected.size();
        if(size == 0){
            return 4;
        }

        // Only the last item matters, because an all-item can only be the deepest selection:
        // tapping it empties every list below, so nothing deeper can be selected.
        String name = selected.get(size - 1).getName();

        switch (size){
            case 3: {
                if("全市".equals(name)){
                    return 2;
                }else {
                    return 3;
                }
            }
            case 2: {
                if("全省".equals(name)){
                    return 1;
                }else {
                    return 2;
                }
            }

            case 1: {
                if("全国".equals(name)){
                    return 4;
                }else {
                    return 1;
                }
            }

        }

        // Reached only with more than three selections, which the three lists cannot produce.
        return 0;
    }

    /**
     * Builds the extra first entry of a list: level 0, 1 or 2 gives "全国", "全省" or "全市". It has no
     * id and hasCity false, so tapping it clears the lists below without loading anything.
     */
    private static Area createAllItem(String name, int level){

        Area area = new Area();
        area.setHasCity(false);
        String allItemName = "";

        switch (level){
            case 0:{
                allItemName = "全国";
                break;
            }
            case 1:{
                allItemName = "全省";
                break;
            }
            case 2:{
                allItemName = "全市";
                break;
            }
            default:{
                // Any other level yields an item whose name stays null.
                return area;
            }
        }

        area.setName(allItemName);

        return area;
    }

    /**
     * Requires an Activity context, because the adapters cast it to post list refreshes to the UI
     * thread. Each call builds a fresh dialog and fresh adapters, and starts loading the first
     * list before the dialog is shown.
     */
    public static void show(final Context context, final OnAddressSelectListener listener) {

        {   // a new dialog for each show: its buttons report to this call's listener, in this call's activity
            dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_address, null, false);

            // init tab texts.
            tabViews = new ArrayList<>();
            // Index 0, 1, 2 follows the order added here; the tab and the list at the same index
            // belong together, and both the handlers and the adapter chain rely on that pairing.
            tabViews.add((TextView) contentView.findViewById(R.id.tv_province));
            tabViews.add((TextView) contentView.findViewById(R.id.tv_city));
            tabViews.add((TextView) contentView.findViewById(R.id.tv_region));

            // init list view.
            listViews = new ArrayList<>();
            listViews.add((ListView) contentView.findViewById(R.id.lv_province));
            listViews.add((ListView) contentView.findViewById(R.id.lv_city));
            listViews.add((ListView) contentView.findViewById(R.id.lv_region));

            // init confirm TextView.
            confirmView = (TextView) contentView.findViewById(R.id.tv_ok);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int level = -2;

                    List<Area> selected = new ArrayList<>();

                    // Walks the lists from the top and stops at the first one without a selection,
                    // so a gap ends the chain. level becomes that list's index minus one, which is
                    // the deepest selected index, or -1 when the first list has no selection.
                    for(int i =0 ;i< listViews.size(); i++){
                        AreaAdapter adapter = (AreaAdapter)listViews.get(i).getAdapter();
                        if(adapter.getSelected() != null) {
                            selected.add(adapter.getSelected());
                        }else{
                            level = i-1;//级别
                            break;
                        }
                    }

                    // -2 means the loop never broke, so all three lists have a selection and the
                    // deepest index is 2. For example, selecting only in the first list gives
                    // level 0 and one area.
                    if(level == -2){
                        level = 2;
                    }

                    int selectLevel = getSelectedLevel(selected);

                    // The listener receives the selected areas in list order, the deepest selected
                    // list index and the number from getSelectedLevel.
                    listener.onConfirm(selected, level, selectLevel);
                    dialog.dismiss();
                }
            });

            // init cancel TextView.
            cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the selection the same way as the confirm button; only the listener
                    // method differs, so the caller still gets the current choice on cancel.
                    int level = -2;

                    List<Area> selected = new ArrayList<>();

                    for(int i =0 ;i< listViews.size(); i++){
                        AreaAdapter adapter = (AreaAdapter)listViews.get(i).getAdapter();
                        if(adapter.getSelected() != null) {
                            selected.add(adapter.getSelected());
                        }else{
                            level = i-1;//级别
                            break;
                        }
                    }

                    if(level == -2){
                        level = 2;
                    }
                    int selectLevel = getSelectedLevel(selected);

                    listener.onCancel(selected, level, selectLevel);
                    dialog.dismiss();
                }
            });

            dialog.setContentView(contentView);
        }

        // Built from the last list up, so each adapter can be handed the already-created adapter
        // of the next list. The last adapter gets null, so taps in it end the cascade.
        for (int i = listViews.size() - 1; i >= 0; i--) {
            AreaAdapter areaAdapter = new AreaAdapter(context, new ArrayList<Area>(), tabViews.get(i),
                    i == listViews.size() - 1 ? null : (AreaAdapter) listViews.get(i + 1).getAdapter(), i);
            listViews.get(i).setAdapter(areaAdapter);
        }

        // Only the first list is fetched up front, using loadAreas' default id for null and with
        // the "全国" item first; the deeper lists stay empty until a tap.
        loadAreas(context, null, (AreaAdapter)listViews.get(0).getAdapter(),createAllItem(null,0));

        // Anchors the dialog to the bottom edge, full width and only as tall as its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 0;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Requests the children of id. On status 0 it replaces the adapter's items with parent (the
     * all-item) followed by one Area per returned entry. Any other status, or a failed request,
     * shows a message and leaves the list as it is, which after a tap is the emptied list.
     */
    private static void loadAreas(final Context context, String id, final AreaAdapter adapter, final Area parent) {
        if (id == null) {
            id = "1";
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cityId", id);
        ApiClient.getInstance().post("/address/getAreas", params, true, new RequestCallback2() {
            @Override
            public void Success(String json) {
                Address address = JsonUtils.fromJson(json, Address.class);
                if (address.getHeader().getStatus() == 0) {
                    List<Area> items = new ArrayList<>();
                    if (parent != null) {
                        items.add(parent);//全国,全省,全市
                    }
                    for (final Address.DataBean i : address.getData()) {
                        // Double-brace initialization: an anonymous Area subclass whose
                        // initializer copies id, name and hasCity from the response entry.
                        items.add(new Area() {{
                            setId(i.getAreaId());
                            setName(i.getAreaName());
                            setHasCity(i.isHasCity());
                        }});
                    }

                    // setItems posts its refresh to the UI thread, so it works whichever thread
                    // runs this callback.
                    adapter.setItems(items);
                } else {
                    DialogUtils.showMessage(context, R.string.tip_title, address.getHeader().getMsg());
                }
            }

            @Override
            public void Fail(String error) {
                DialogUtils.showMessage(context, R.string.tip_title, "获取行政区划失败");
            }
        });
    }

    /**
     * Backs one list and reaches the next list's adapter through parent, forming a chain from the
     * first list to the last. selected holds the tapped entry, and textView is the tab that shows
     * its name.
     */
    private static class AreaAdapter extends BaseAdapter {

        private Context context;
        private List<Area> items;
        private TextView textView;
        private AreaAdapter parent;
        private Area selected;
        private int level;

        public AreaAdapter(Context context, List<Area> items, TextView textView, AreaAdapter parent, int level) {
            this.context = context;
            this.items = items;
            this.textView = textView;
            this.parent = parent;
            this.level = level;//0全国；1全省；2全市
        }

        public List<Area> getItems() {
            return items;
        }

        /**
         * Replaces the list reference rather than copying it, then refreshes through the
         * Activity's UI thread, so context must be an Activity.
         */
        public void setItems(List<Area> items) {
            this.items = items;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public Area getSelected() {
            return selected;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Area area = items.get(position);
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.add_dialog_list_layout, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tvAddName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(area.getName());

            // Set again on every bind, so a recycled row always selects the area at its current
            // position.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = area;
                    textView.setText(selected.getName());
                    // A tap resets every deeper list before any new load, clearing its items,
                    // selection and tab text, so an old deeper choice cannot be confirmed together
                    // with a new upper one.
                    if (AreaAdapter.this.parent != null) {
                        AreaAdapter adapter = AreaAdapter.this.parent;
                        while (adapter != null) {
                            adapter.getItems().clear();
                            adapter.selected = null;
                            adapter.textView.setText("");
                            // This copy is needed because the loop variable changes and the
                            // anonymous Runnable can only capture an effectively final local.
                            final AreaAdapter target = adapter;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    target.notifyDataSetChanged();
                                }
                            });
                            adapter = adapter.parent;
                        }
                        // Children load only into the next list. level + 1 picks the all-item
                        // placed first there; for example, a tap in list 0 adds "全省".
                        if (area.isHasCity()) {
                            loadAreas(context, area.getId(), AreaAdapter.this.parent, createAllItem(area.getName(),level+1));
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            private TextView nameView;
        }
    }

    /**
     * Holds the data for one list entry; hasCity decides whether tapping it fetches a deeper list.
     */
    public static class Area {

        private String id;
        private String name;
        private boolean hasCity;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setHasCity(boolean hasCity) {
            this.hasCity = hasCity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isHasCity() {
            return hasCity;
        }
    }

    /**
     * Both callbacks get the same arguments, built the same way by the two buttons, and the dialog
     * is dismissed right after either call.
     */
    public interface OnAddressSelectListener {
        void onConfirm(List<Area> areas, int level, int selectedLevel);
        void onCancel(List<Area> areas, int level, int selectedLevel);
    }
}
