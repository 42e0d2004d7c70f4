/*
 * Holds one restaurant's details as a serializable bean. Each private field is read and written
 * only through its own getter and setter, with no checks, defaults or derived values. Almost every
 * field, including coordinates, cost bounds and yes/no flags, is kept as a String exactly as
 * given. Only distance (int) and starLevel (double) are numeric, so a caller must parse the others
 * itself. An unset String field reads back as null, and the two numbers read back as 0 and 0.0.
 */
package com.welnelio.restaurant.view.comm;

import java.io.Serializable;

/**
 * 餐厅信息
 *
 */
public class RestaurantInfo implements Serializable {

    /**
     * Fixing the ID keeps older serialized instances readable when fields are only added. Removing
     * or retyping a field still breaks reading older streams, and changing this value makes every
     * older stream unreadable.
     */
    private static final long serialVersionUID = 3L;
    private String reserveRoomDesc;
    private String parkingDesc;
    private String name;
    /**
     * Both cost bounds are Strings, so comparing lowAverageCost with higtAverageCost needs parsing
     * first; nothing here checks that the low value does not exceed the high one.
     */
    private String lowAverageCost;
    private String introduce;
    private String imageById;
    private String higtAverageCost;
    /**
     * Coordinates are kept as text and nothing in this class converts or validates them, so an
     * empty or malformed value only shows up when a caller parses it.
     */
    private String gpsY;
    private String gpsX;
    private String cuisineFirstName;
    private String cityName;
    private String cardDesc;
    private String buisnessAreaId;
    private String bookingStatus;
    private String bookPhoneNumber;
    private String address;
    private String restaurantId;
    private String specialty;
    private String trafficRoute;
    /**
     * An unset distance reads as 0, which callers cannot tell apart from a real zero; starLevel
     * behaves the same way at 0.0.
     */
    private int distance;
    private double starLevel;
    private String districtName;
    /**
     * These is-prefixed flags, like couponFlag, are Strings rather than booleans, so their
     * accepted values are whatever the data source supplies; compare them as text and expect null
     * when unset.
     */
    private String isParking;
    private String isReserveRoom;
    private String isServiceCharge;
    private String isSupportCard;
    private String couponFlag;//是否有优惠券
    private String provinceCode;
    private String cityCode;

    public String getCouponFlag() {
		return couponFlag;
	}

	public void setCouponFlag(String couponFlag) {
		this.couponFlag = couponFlag;
	}

	public String getIsParking() {
        return isParking;
    }

    public void setIsParking(String isParking) {
        this.isParking = isParking;
    }

    public String getIsReserveRoom() {
        return isReserveRoom;
    }

    public void setIsReserveRoom(String isReserveRoom) {
        this.isReserveRoom = isReserveRoom;
    }

    public String getIsServiceCharge() {
        return isServiceCharge;
    }

    public void setIsServiceCharge(String isServiceCharge) {
        this.isServiceCharge = isServiceCharge;
    }

    public String getIsSupportCard() {
        return isSupportCard;
    }

    public void setIsSupportCard(String isSupportCard) {
        this.isSupportCard = isSupportCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBookPhoneNumber() {
        return bookPhoneNumber;
    }

    public void setBookPhoneNumber(String bookPhoneNumber) {
        this.bookPhoneNumber = bookPhoneNumber;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getBuisnessAreaId() {
        return buisnessAreaId;
    }

    public void setBuisnessAreaId(String buisnessAreaId) {
        this.buisnessAreaId = buisnessAreaId;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCuisineFirstName() {
        return cuisineFirstName;
    }

    public void setCuisineFirstName(String cuisineFirstName) {
        this.cuisineFirstName = cuisineFirstName;
    }

    public String getGpsX() {
        return gpsX;
    }

    public void setGpsX(String gpsX) {
        this.gpsX = gpsX;
    }

    public String getGpsY() {
        return gpsY;
    }

    public void setGpsY(String gpsY) {
        this.gpsY = gpsY;
    }

    public String getHigtAverageCost() {
        return higtAverageCost;
    }

    public void setHigtAverageCost(String higtAverageCost) {
        this.higtAverageCost = higtAverageCost;
    }

    public String getImageById() {
        return imageById;
    }

    public void setImageById(String imageById) {
        this.imageById = imageById;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLowAverageCost() {
        return lowAverageCost;
    }

    public void setLowAverageCost(String lowAverageCost) {
        this.lowAverageCost = lowAverageCost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParkingDesc() {
        return parkingDesc;
    }

    public void setParkingDesc(String parkingDesc) {
        this.parkingDesc = parkingDesc;
    }

    public String getReserveRoomDesc() {
        return reserveRoomDesc;
    }

    public void setReserveRoomDesc(String reserveRoomDesc) {
        this.reserveRoomDesc = reserveRoomDesc;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getTrafficRoute() {
        return trafficRoute;
    }

    public void setTrafficRoute(String trafficRoute) {
        this.trafficRoute = trafficRoute;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(double starLevel) {
        this.starLevel = starLevel;
    }

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
    
}
