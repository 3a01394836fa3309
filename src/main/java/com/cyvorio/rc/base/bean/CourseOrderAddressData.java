/*
 * Extends the sale-schedule response with a contact address and the class length in minutes, both
 * read from the same "data" object; AddressInfo converts that address to and from a
 * LivingAddressInfo bean.
 */
package com.cyvorio.rc.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseOrderAddressData extends CourseSaleSchedule implements Serializable {
    public AddressInfo addressInfo;

    @Override
    public void parse(JSONObject jsonObject) {
        // The parent parse runs first, so the schedule lists are filled before the address fields
        // are read from the same "data" object.
        super.parse(jsonObject);
        // As in the parent parse, a null response or one without a "data" object is skipped.
        JSONObject data = jsonObject != null ? jsonObject.optJSONObject("data") : null;
        if (data != null) {
            addressInfo = new AddressInfo(data);
            classMinutes = data.optInt("classMinutes");
        }
    }

    /**
     * 地址信息
     */
    public static class AddressInfo implements Serializable {
        public String name = ""; //姓名
        public String mobile = ""; //手机号
        public String province = ""; //省份
        public String city = ""; //市
        public String district = ""; //区
        public String address = ""; //详细地址

        /**
         * Copies from a LivingAddressInfo whose district field is named distinct; a null info
         * throws.
         */
        public AddressInfo(LivingAddressInfo info) {
            name = info.name;
            mobile = info.mobile;
            province = info.province;
            city = info.city;
            district = info.distinct;
            address = info.address;
        }

        /**
         * Fields keep their empty-string defaults unless an "addressInfo" object is present, and
         * the district value comes from the JSON key "distinct"; a null jsonObject throws.
         */
        public AddressInfo(JSONObject jsonObject) {
            if (jsonObject.has("addressInfo")) {
                JSONObject addressInfo = jsonObject.optJSONObject("addressInfo");
                if (addressInfo != null) {
                    name = addressInfo.optString("name");
                    mobile = addressInfo.optString("mobile");
                    province = addressInfo.optString("province");
                    city = addressInfo.optString("city");
                    district = addressInfo.optString("distinct");
                    address = addressInfo.optString("address");
                }
            }
        }

        /**
         * Builds a new LivingAddressInfo from these fields, the reverse of the LivingAddressInfo
         * constructor.
         */
        public LivingAddressInfo toAddressBean() {
            LivingAddressInfo addressInfo = new LivingAddressInfo();
            addressInfo.name = name;
            addressInfo.mobile = mobile;
            addressInfo.province = province;
            addressInfo.city = city;
            addressInfo.distinct = district;
            addressInfo.address = address;
            return addressInfo;
        }
    }
    public int classMinutes; //课时分钟数
}
