/*
 * Plain holder of one payment's outcome: order id, amount, pay way code and its name, filled from
 * the payNotifyCp arguments and handed to the game's pay callback.
 */
package cn.uc.gamesdk.lib.pay;

/**
 * 支付结果，交给游戏的支付回调
 */
public class PayResult {
	private String orderId;
	private float orderAmount;
	private int payWay;
	private String payWayName;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public int getPayWay() {
		return payWay;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public String getPayWayName() {
		return payWayName;
	}

	public void setPayWayName(String payWayName) {
		this.payWayName = payWayName;
	}
}
