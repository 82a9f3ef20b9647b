/*
 * Attachment created for types 15 and 20 that carries a title, content, a target account id, a
 * group-buying id and a product list. packData flattens each ProductsBean into an object in the
 * "products" array with keys id, name, pic, price and unit. parseData rebuilds the list from the
 * same keys, so the two methods must change together.
 */
package com.belvezo.im.attachment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TeamRedBulkAttachment extends CustomAttachment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ACCID = "targetUserAccId";
    private static final String KEY_BUYID = "groupBuyingId";
    private static final String KEY_PROD = "products";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PIC = "pic";
    private static final String KEY_PRICE = "price";
    private static final String KEY_UNIT = "unit";
    private String content;
    private String title;
    private String targetUserAccId;
    private String groupBuyingId;
    /**
     * getProducts and setProducts pass this list by reference, so outside changes to it show up in
     * the next packData.
     */
    private List<ProductsBean> products;

    public TeamRedBulkAttachment() {
        // A type-20 message parsed into this class still holds 15 here, so toJson writes 15 back.
        super(CustomAttachmentType.QRRedBulkPacket);
    }

    public String getContent() {
        return content;
    }

    public String getGroupBuyingId() {
        return groupBuyingId;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    public String getTargetUserAccId() {
        return targetUserAccId;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupBuyingId(String groupBuyingId) {
        this.groupBuyingId = groupBuyingId;
    }

    public void setProducts(List<ProductsBean> products) {
        this.products = products;
    }

    public void setTargetUserAccId(String targetUserAccId) {
        this.targetUserAccId = targetUserAccId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(KEY_CONTENT, this.content);
        object.put(KEY_TITLE, this.title);
        object.put(KEY_ACCID, this.targetUserAccId);
        object.put(KEY_BUYID, this.groupBuyingId);

        JSONArray array=new JSONArray();
        // Requires products to be set before packing; an empty list writes an empty array.
        for (int i = 0; i < products.size(); i++) {
            JSONObject prd = new JSONObject();
            prd.put(KEY_ID, this.products.get(i).getId());
            prd.put(KEY_NAME, this.products.get(i).getName());
            prd.put(KEY_PIC, this.products.get(i).getPic());
            prd.put(KEY_PRICE, this.products.get(i).getPrice());
            prd.put(KEY_UNIT, this.products.get(i).getUnit());
            array.add(prd);
        }
        object.put(KEY_PROD, array);
        return object;
    }

    @Override
    protected void parseData(JSONObject data) {
        this.content = data.getString(KEY_CONTENT);
        this.title = data.getString(KEY_TITLE);
        this.targetUserAccId = data.getString(KEY_ACCID);
        this.groupBuyingId = data.getString(KEY_BUYID);
        // A missing "products" key gives null here, and size() then throws. The parser catches
        // that and substitutes a DefaultCustomAttachment.
        JSONArray array = data.getJSONArray(KEY_PROD);
        // The new list is assigned only after every entry is read. A failure midway leaves
        // products unchanged, while the string fields above have already been overwritten.
        List<ProductsBean> productsBeans = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            ProductsBean bean=new ProductsBean();
            bean.setId(jsonObject.getString(KEY_ID));
            bean.setName(jsonObject.getString(KEY_NAME));
            bean.setPic(jsonObject.getString(KEY_PIC));
            // getLong converts a numeric or numeric-string price to a Long and gives null when the
            // key is absent.
            bean.setPrice(jsonObject.getLong(KEY_PRICE));
            bean.setUnit(jsonObject.getString(KEY_UNIT));
            productsBeans.add(bean);
        }
        this.products = productsBeans;
    }

    /**
     * Holder for one product entry; price is a nullable Long, so an absent price stays null rather
     * than becoming 0.
     */
    public static class ProductsBean {

        private String id;
        private String name;
        private String pic;
        private Long price;
        private String unit;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public Long getPrice() {
            return price;
        }

        public String getUnit() {
            return unit;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setPrice(Long price) {
            this.price = price;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
