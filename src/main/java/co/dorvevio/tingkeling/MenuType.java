/*
 * Lists the side menu entries, each carrying an int position that indexes two parallel arrays of
 * icon and title resources. Because each enum constant is a single shared instance, setValue
 * changes the position for every user of that constant.
 */
package co.dorvevio.tingkeling;

public enum MenuType {
	CURRENT(0),
	HISTORY1(1),
	HISTORY2(2),
	HISTORY3(3),
	HISTORY4(4),
	HISTORY5(5),
	SEARCH(6),
	WARN(7),
	NOTIFICATION(8),
	SPECIAL_LINKS(9),
	ABOUT(10),
	FEEDBACK(11),
	SHARE(12),
	CLOSE_SCHOOL(13),
	MARKET_LINK(14);


	/**
	 * Overwritten by the constructor with the declared position.
	 */
	private int value = 0;
	private MenuType(int value) {
		setValue(value);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isCurrent(){
		return CURRENT == this;
	}

	// アイコン
	private static final int[] iconResIdList = {
		R.drawable.sidemenu_gps,
		R.drawable.sidemenu_history,
		R.drawable.sidemenu_history,
		R.drawable.sidemenu_history,
		R.drawable.sidemenu_history,
		R.drawable.sidemenu_history,
		R.drawable.sidemenu_search,
		R.drawable.sidemenu_content,
		R.drawable.sidemenu_content,
		R.drawable.sidemenu_content,
		R.drawable.sidemenu_content,
		R.drawable.sidemenu_content,
		R.drawable.sidemenu_content
	};

	// タイトル
	private static final int[] titleStrList = {
		R.string.current_position,
		R.string.current_position,
		R.string.current_position,
		R.string.current_position,
		R.string.current_position,
		R.string.current_position,
		R.string.search_area,
		R.string.title_warn,
		R.string.title_notification_setting,
		R.string.special_links,
		R.string.title_about,
		R.string.title_feedback,
		R.string.share
	};
	
	/**
	 * The position picks the entry at the same index, e.g. SEARCH (6) gives sidemenu_search and
	 * the search_area title, while HISTORY1 to HISTORY5 all share the history icon and the
	 * current_position title.
	 */
	public int getIconResId(){
		return iconResIdList[value];
	}
	
	public int getTitleResId(){
		return titleStrList[value];
	}
	
}
