/*
 * Read-only record of one user address. AddressUtils.getAddressContent joins province, city,
 * district and address with single spaces and skips the empty parts.
 */
package cn.drabevex.android.user.address;

/**
 * A user address: addressType 1 is a postal address, 2 a virtual account kept in address.
 */
public class Address {
    private String addressId;
    private int addressType;
    private String title;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    /**
     * For example, province "A", an empty city, district "B" and address "C" give
     * getAddressContent the result "A B C".
     */
    private String address;

    public String getAddressId() {
        return addressId;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
