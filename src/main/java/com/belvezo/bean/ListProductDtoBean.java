/*
 * Holds one product's fixed details plus the two values the buyer changes, checked and number.
 * Because it is Serializable, an instance can be written out with those choices in it.
 */
package com.belvezo.bean;

import java.io.Serializable;

/**
 * One product of a group-buying (money in fen), with the buyer's choice: checked and number.
 */
public class ListProductDtoBean implements Serializable {

    /**
     * id, name, pic, price and remark have getters only, so this class offers no method to change
     * them once they are filled.
     */
    private String id;
    private String name;
    private String pic;
    private int price;
    private String unit;
    private String remark;
    /**
     * number starts at 0 and checked at false until their setters record the buyer's pick.
     */
    private int number;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRemark() {
        return remark;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
