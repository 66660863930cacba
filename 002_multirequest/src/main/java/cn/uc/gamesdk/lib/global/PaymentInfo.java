/*
 * Holds one payment order as plain mutable fields that the game fills in through setters before a
 * payment starts; nothing here checks the values. Each String field starts as an empty string, so
 * its getter returns "" until a setter stores something else, including null.
 */
package cn.uc.gamesdk.lib.global;

/**
 * The game's order, set by the game before it starts a payment.
 */
public class PaymentInfo {
	private String roleId = "";
	private String roleName = "";
	private String grade = "";
	private String customInfo = "";
	/**
	 * allowContinuousPay starts as false and amount starts at 0.
	 */
	private boolean allowContinuousPay;
	private String notifyUrl = "";
	private String transactionNumCP = "";
	private float amount = 0;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public boolean isAllowContinuousPay() {
		return allowContinuousPay;
	}

	public void setAllowContinuousPay(boolean allowContinuousPay) {
		this.allowContinuousPay = allowContinuousPay;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getTransactionNumCP() {
		return transactionNumCP;
	}

	public void setTransactionNumCP(String transactionNumCP) {
		this.transactionNumCP = transactionNumCP;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		// The summary holds only five fields: customInfo, notifyUrl and allowContinuousPay are
		// left out.
		return "PaymentInfo[roleId=" + roleId + ", roleName=" + roleName + ", grade=" + grade + ", amount=" + amount
				+ ", transactionNumCP=" + transactionNumCP + "]";
	}
}
