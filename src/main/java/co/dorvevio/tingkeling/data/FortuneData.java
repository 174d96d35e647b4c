/*
 * Holds one fortune entry's date, two messages and good and bad comments, read as strings from the
 * keys DATE, MSG1, MSG2, GOOD and BAD.
 */
package co.dorvevio.tingkeling.data;

import org.json.JSONObject;

public class FortuneData extends DataClassBase {
	private String date;
	private String msg1;
	private String msg2;
	private String good_comment;
	private String bad_comment;

	public void init(final JSONObject fortuneData) {
		// A null object clears every field to null, so a reused instance never keeps an earlier
		// entry; absent keys also yield null through getString.
		if (fortuneData == null) {
			this.date = null;
			this.msg1 = null;
			this.msg2 = null;
			this.good_comment = null;
			this.bad_comment = null;
		} else {
			this.date = getString(fortuneData,"DATE",null);
			this.msg1 = getString(fortuneData,"MSG1",null);
			this.msg2 = getString(fortuneData,"MSG2",null);
			this.good_comment = getString(fortuneData,"GOOD",null);
			this.bad_comment = getString(fortuneData,"BAD",null);
		}
	}
	
	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the msg1
	 */
	public String getMsg1() {
		return msg1;
	}

	/**
	 * @return the msg2
	 */
	public String getMsg2() {
		return msg2;
	}

	/**
	 * @return the good_comment
	 */
	public String getGood_comment() {
		return good_comment;
	}

	/**
	 * @return the bad_comment
	 */
	public String getBad_comment() {
		return bad_comment;
	}
}
