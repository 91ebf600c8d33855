package src.schimi.dsotimer.data.gutscheine;

/**
 * One voucher code from the server with its date (yyyyMMdd) and its votes.
 */
public class GutscheinItem {

	private String code;
	/**
	 * Packed as yyyyMMdd in one int, so a larger value is always a later day.
	 */
	private int date;
	private int goodVotes;
	private int badVotes;

	public GutscheinItem(String code, int date, int goodVotes, int badVotes) {
		this.code = code;
		this.date = date;
		this.goodVotes = goodVotes;
		this.badVotes = badVotes;
	}

	public String getCode() {
		return code;
	}

	public int getDate() {
		return date;
	}

	public int getGoodVotes() {
		return goodVotes;
	}

	public int getBadVotes() {
		return badVotes;
	}
}
