/*
 * Bean that carries what is shown about one restaurant: identity and name, coordinates, average
 * cost and star rating, cuisine and business area, booking phone and directions, facility flags,
 * address, hours, discount and a distance. It only stores values. Callers fill it and read it
 * back, and no field is computed from another.
 */
package com.welnelio.restaurant.entity;

public class RestaurantInfo {
	private String restaurantId;
	private String name;
	/**
	 * Coordinates are Strings, so the caller must turn them into numbers for maps or distances,
	 * including handling null and malformed text.
	 */
	private String gpsX;
	private String gpsY;
	/**
	 * A whole number that defaults to 0 when never set, which reads the same as a real zero.
	 */
	private int averageCost;
	/**
	 * The flag fields, such as opFlag, foodCardFlag and the is-prefixed ones, are Strings rather
	 * than booleans. Tests on them are text comparisons, and null means not set.
	 */
	private String opFlag;
	private String imageId;
	/**
	 * A double, so fractional ratings are kept as given; no range is enforced.
	 */
	private double star;
	private String cuisineFirstName;
	private String foodCardFlag;
	private String businessAreaName;
	/**
	 * Because the type is String, the accessors are getIsTakeout and setIsTakeout rather than
	 * isTakeout. The same holds for the other is-prefixed fields.
	 */
	private String isTakeout;
	private String bookPhoneNumber;
	private String trafficRoute;
	private String introduce;
	private String isParking;
	private String parkingDesc;
	private String isServiceCharge;
	private String specialty;
	private String isSupportCard;
	private String isReserveRoom;
	private String address;
	private String businessTime;
	/**
	 * Discount is free text; nothing parses it into a rate.
	 */
	private String discount;
	/**
	 * Stored, not calculated from gpsX and gpsY. Whatever sets it decides the unit, and it reads 0
	 * until set.
	 */
	private int distance;

	public String getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getAverageCost() {
		return averageCost;
	}

	public void setAverageCost(int averageCost) {
		this.averageCost = averageCost;
	}

	public String getOpFlag() {
		return opFlag;
	}

	public void setOpFlag(String opFlag) {
		this.opFlag = opFlag;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public double getStar() {
		return star;
	}

	public void setStar(double star) {
		this.star = star;
	}

	public String getCuisineFirstName() {
		return cuisineFirstName;
	}

	public void setCuisineFirstName(String cuisineFirstName) {
		this.cuisineFirstName = cuisineFirstName;
	}

	public String getFoodCardFlag() {
		return foodCardFlag;
	}

	public void setFoodCardFlag(String foodCardFlag) {
		this.foodCardFlag = foodCardFlag;
	}

	public String getBusinessAreaName() {
		return businessAreaName;
	}

	public void setBusinessAreaName(String businessAreaName) {
		this.businessAreaName = businessAreaName;
	}

	public String getIsTakeout() {
		return isTakeout;
	}

	public void setIsTakeout(String isTakeout) {
		this.isTakeout = isTakeout;
	}

	public String getBookPhoneNumber() {
		return bookPhoneNumber;
	}

	public void setBookPhoneNumber(String bookPhoneNumber) {
		this.bookPhoneNumber = bookPhoneNumber;
	}

	public String getTrafficRoute() {
		return trafficRoute;
	}

	public void setTrafficRoute(String trafficRoute) {
		this.trafficRoute = trafficRoute;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getIsParking() {
		return isParking;
	}

	public void setIsParking(String isParking) {
		this.isParking = isParking;
	}

	public String getParkingDesc() {
		return parkingDesc;
	}

	public void setParkingDesc(String parkingDesc) {
		this.parkingDesc = parkingDesc;
	}

	public void setIsServiceCharge(String isServiceCharge) {
		this.isServiceCharge = isServiceCharge;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getIsSupportCard() {
		return isSupportCard;
	}

	public void setIsSupportCard(String isSupportCard) {
		this.isSupportCard = isSupportCard;
	}

	public String getIsReserveRoom() {
		return isReserveRoom;
	}

	public void setIsReserveRoom(String isReserveRoom) {
		this.isReserveRoom = isReserveRoom;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
